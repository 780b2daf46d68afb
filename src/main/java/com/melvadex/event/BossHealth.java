/*
 * Overrides the base max-health value of eight boss entity types with numbers read from
 * MelvaDexConfig. wanted maps a type to its configured value, and apply writes that value while
 * keeping the share of health left. Two entry points drive apply: onJoin for living entities
 * entering a level, and Reload.onReload, which re-runs apply over loaded entities after this mod's
 * config reloads.
 */
package com.melvadex.event;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.registry.ModEntities;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Applies the configured {@code health} to every boss as it joins the world. */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossHealth {

    private BossHealth() {}

    /** The max health this server wants for {@code type}, or {@code 0} when it has no such override. */
    public static double wanted(EntityType<?> type) {
        // Types are compared by identity against the registered instances and the first match
        // wins; a config value of zero or below is later treated like no override.
        if (type == ModEntities.CRIMSON_WITCH.get()) return MelvaDexConfig.health(MelvaDexConfig.SERAPHINE_HEALTH);
        if (type == ModEntities.ASTRARCH.get())      return MelvaDexConfig.health(MelvaDexConfig.APHELION_HEALTH);
        if (type == ModEntities.TIDEBOUND_COLOSSUS.get()) return MelvaDexConfig.health(MelvaDexConfig.TIDEBOUND_COLOSSUS_HEALTH);
        if (type == ModEntities.KNIGHT_CAPTAIN.get())     return MelvaDexConfig.health(MelvaDexConfig.HOLLOW_ALDRIC_HEALTH);
        if (type == ModEntities.CRYPT_KEEPER.get())       return MelvaDexConfig.health(MelvaDexConfig.CRYPT_KEEPER_HEALTH);
        if (type == ModEntities.SCARLET_HUNTRESS.get())   return MelvaDexConfig.health(MelvaDexConfig.SCARLET_HUNTRESS_HEALTH);
        if (type == ModEntities.ISVARD.get())             return MelvaDexConfig.health(MelvaDexConfig.ISVARD_HEALTH);
        if (type == ModEntities.ORDER_BLADEMASTER.get())  return MelvaDexConfig.health(MelvaDexConfig.BLADEMASTER_HEALTH);
        return 0.0;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity living)) return;
        apply(living);
    }

    /** Sets the max health, keeping the fraction of health left. @return whether max health changed. */
    public static boolean apply(LivingEntity living) {
        double want = wanted(living.m_6095_());
        // Zero means no override, so the attribute is not looked up and apply returns false.
        AttributeInstance attribute = want > 0 ? living.m_21051_(Attributes.f_22276_) : null;
        // Returns false when the base already equals the target within 1e-4, so repeated joins or
        // reloads leave health untouched.
        if (attribute == null || Math.abs(attribute.m_22115_() - want) < 1.0E-4) return false;
        float before = living.m_21233_();
        // Example: 50 of 200 health gives a share of 0.25, and with want at 400 health becomes
        // 100. A max of zero gives a share of 1, and the clamp keeps the share between 0 and 1.
        float share  = before > 0 ? Mth.m_14036_(living.m_21223_() / before, 0.0F, 1.0F) : 1.0F;
        attribute.m_22100_(want);
        // Health is rescaled only for living entities, and the max is read again after the base
        // changes.
        if (living.m_6084_()) living.m_21153_(living.m_21233_() * share);
        return true;
    }

    /** Re-applies after a config reload to every living entity already loaded. */
    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {

        private Reload() {}

        @SubscribeEvent
        public static void onReload(ModConfigEvent.Reloading event) {
            // Reloads of other config files are ignored.
            if (event.getConfig().getSpec() != MelvaDexConfig.SPEC) return;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return;
            // The walk is queued onto the server's own thread rather than run on the thread that
            // delivered the reload event.
            server.execute(() -> {
                for (ServerLevel level : server.m_129785_()) {
                    for (Entity entity : level.m_8583_()) {
                        if (entity instanceof LivingEntity living) apply(living);
                    }
                }
            });
        }
    }
}
