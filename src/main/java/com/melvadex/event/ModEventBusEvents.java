/*
 * Registers the attribute sets of 26 of this mod's entity types when the attribute creation event
 * fires. Each call finishes the builder from a class's static factory and stores the result under
 * its registered type. BossHealth.apply reads the max-health attribute from these sets, so a boss
 * type missing here would leave it nothing to change.
 */
package com.melvadex.event;

import com.melvadex.entity.LumenSteedEntity;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.astrarch.AstrarchEchoEntity;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.MeridianSentryEntity;
import com.melvadex.entity.astrarch.OrderEntities;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.crypt.HollowChoristerEntity;
import com.melvadex.entity.crypt.OssuaryCrawlerEntity;
import com.melvadex.entity.crypt.ReliquaryMimicEntity;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.entity.huntress.BloodHoundEntity;
import com.melvadex.entity.huntress.ScarletHuntressEntity;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.entity.isvard.PaleStagEntity;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.entity.mob.BogLurkerEntity;
import com.melvadex.entity.mob.EmberWraithEntity;
import com.melvadex.entity.mob.FrostWeaverEntity;
import com.melvadex.entity.mob.PetalWispEntity;
import com.melvadex.entity.mob.StarJellyEntity;
import com.melvadex.entity.mob.VermilionSentinelEntity;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModEntities;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the mod bus, where attribute creation is fired, not on the game bus that
 * BossHealth.onJoin uses.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEventBusEvents {

    private ModEventBusEvents() {}

    @SubscribeEvent
    public static void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Each pair puts the registered type on the left and the class whose factory supplies its
        // values on the right. The two names need not match, as this line shows.
        event.put(ModEntities.CRIMSON_WITCH.get(),     DamaEntity.createAttributes().m_22265_());
        event.put(ModEntities.LUMEN_STEED.get(),       LumenSteedEntity.createAttributes().m_22265_());

        // These are common mobs. BossHealth.wanted lists none of them, so their max health stays
        // as these sets give it.
        event.put(ModEntities.PETAL_WISP.get(),        PetalWispEntity.createAttributes().m_22265_());
        event.put(ModEntities.EMBER_WRAITH.get(),      EmberWraithEntity.createAttributes().m_22265_());
        event.put(ModEntities.FROST_WEAVER.get(),      FrostWeaverEntity.createAttributes().m_22265_());
        event.put(ModEntities.STAR_JELLY.get(),        StarJellyEntity.createAttributes().m_22265_());
        event.put(ModEntities.VERMILION_SENTINEL.get(),VermilionSentinelEntity.createAttributes().m_22265_());
        event.put(ModEntities.BOG_LURKER.get(),        BogLurkerEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHOIR_SKELETON.get(),    HollowChoristerEntity.createAttributes().m_22265_());
        event.put(ModEntities.OSSUARY_CRAWLER.get(),   OssuaryCrawlerEntity.createAttributes().m_22265_());
        event.put(ModEntities.RELIQUARY_MIMIC.get(),   ReliquaryMimicEntity.createAttributes().m_22265_());

        // These are bosses and their helpers. The seven boss types here that BossHealth.wanted
        // checks have their base max health overwritten from config after joining a level. Values
        // set here for those bosses therefore hold only when the override is zero or less.
        event.put(ModEntities.KNIGHT_CAPTAIN.get(),    HollowAldricEntity.createAttributes().m_22265_());
        event.put(ModEntities.TIDEBOUND_COLOSSUS.get(), TideboundColossusEntity.createAttributes().m_22265_());
        event.put(ModEntities.CRYPT_KEEPER.get(),      CryptKeeperEntity.createAttributes().m_22265_());
        event.put(ModEntities.ASTRARCH.get(),          AstrarchEntity.createAttributes().m_22265_());
        // The echo is the one entry built from a differently named factory, createEchoAttributes.
        event.put(ModEntities.ASTRARCH_ECHO.get(),     AstrarchEchoEntity.createEchoAttributes().m_22265_());
        // Three types come from classes nested in OrderEntities, and only the Blademaster has a
        // config override.
        event.put(ModEntities.ORDER_DUELIST.get(),     OrderEntities.Duelist.createAttributes().m_22265_());
        event.put(ModEntities.ORDER_ASTRONOMER.get(),  OrderEntities.Astronomer.createAttributes().m_22265_());
        event.put(ModEntities.ORDER_BLADEMASTER.get(), OrderEntities.Blademaster.createAttributes().m_22265_());
        event.put(ModEntities.ASTRAL_CONSTRUCT.get(),  AstralConstructEntity.createAttributes().m_22265_());
        event.put(ModEntities.MERIDIAN_SENTRY.get(),   MeridianSentryEntity.createAttributes().m_22265_());
        event.put(ModEntities.SCARLET_HUNTRESS.get(),  ScarletHuntressEntity.createAttributes().m_22265_());
        event.put(ModEntities.BLOOD_HOUND.get(),       BloodHoundEntity.createAttributes().m_22265_());
        event.put(ModEntities.ISVARD.get(),            IsvardEntity.createAttributes().m_22265_());
        event.put(ModEntities.PALE_STAG.get(),         PaleStagEntity.createAttributes().m_22265_());

        // The NPC type is registered here as well and has no config override.
        event.put(ModEntities.NPC.get(),               NpcEntity.createAttributes().m_22265_());
    }
}
