/*
 * Declares the mod's entity types through one Forge DeferredRegister under the melvadex namespace,
 * each as a public RegistryObject constant. Each entry hands the register a lambda that runs its
 * EntityType.Builder chain only when Forge fires the registry event, not when this class loads.
 * None of these types exist until ENTITY_TYPES has been attached to an event bus. Calling get() on
 * a constant is only valid after that event has filled it. Entries differ only in the class
 * constructed, the MobCategory and the arguments to the builder calls.
 */
package com.melvadex.registry;

import com.melvadex.entity.CameraShakeEntity;
import com.melvadex.entity.FrostSpikeEntity;
import com.melvadex.entity.LegacyShell;
import com.melvadex.entity.LumenSteedEntity;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.astrarch.AstrarchEchoEntity;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.DebrisEntity;
import com.melvadex.entity.astrarch.MeridianSentryEntity;
import com.melvadex.entity.astrarch.OrderEntities;
import com.melvadex.entity.astrarch.ThrownSaberEntity;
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
import com.melvadex.entity.projectile.CryoOrbEntity;
import com.melvadex.entity.projectile.EmberRoseEntity;
import com.melvadex.fight.beacon.CounterBeacon;
import com.melvadex.fight.prop.FightProp;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A holder of static constants only; the private constructor keeps it from being instantiated.
 */
public final class ModEntities {
    private ModEntities() {}

    /**
     * Must stay above every register call, because Java runs static initializers in textual order.
     * Moved below them, the later initializers would call register on a null field and
     * initialization of this class would fail. The "melvadex" namespace is prefixed onto each id,
     * so the first entry becomes melvadex:crimson_witch.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "melvadex");

    /**
     * The explicit type argument on m_20704_ fixes the builder's generic type, so the finished
     * EntityType matches RegistryObject<EntityType<DamaEntity>>. The register id and the argument
     * to m_20712_ are the same string here and in every entry below. Saved entities and commands
     * refer to a type by this id, so renaming one leaves existing worlds pointing at an unknown
     * id.
     */
    public static final RegistryObject<EntityType<DamaEntity>> CRIMSON_WITCH = ENTITY_TYPES.register("crimson_witch",
            () -> EntityType.Builder.<DamaEntity>m_20704_(DamaEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 3.3f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20712_("crimson_witch"));

    /**
     * CRIMSON_WITCH_ILLUSION, METEOR and NOVA_RING all construct LegacyShell with the same builder
     * chain and arguments, so they differ only in id. Code that must tell them apart has to
     * compare the EntityType, since their instances share one Java class.
     */
    public static final RegistryObject<EntityType<LegacyShell>> CRIMSON_WITCH_ILLUSION = ENTITY_TYPES.register("crimson_witch_illusion",
            () -> EntityType.Builder.<LegacyShell>m_20704_(LegacyShell::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(1)
                    .m_20712_("crimson_witch_illusion"));

    /**
     * EMBER_ROSE and CRYO_ORB add m_20717_, which the LegacyShell entries leave out. EMBER_ROSE
     * passes 2 and CRYO_ORB passes 1, while both use MISC like every projectile-style entry here.
     */
    public static final RegistryObject<EntityType<EmberRoseEntity>> EMBER_ROSE = ENTITY_TYPES.register("ember_rose",
            () -> EntityType.Builder.<EmberRoseEntity>m_20704_(EmberRoseEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 0.7f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("ember_rose"));

    public static final RegistryObject<EntityType<CryoOrbEntity>> CRYO_ORB = ENTITY_TYPES.register("cryo_orb",
            () -> EntityType.Builder.<CryoOrbEntity>m_20704_(CryoOrbEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f)
                    .m_20719_()
                    .m_20702_(12)
                    .m_20717_(1)
                    .m_20712_("cryo_orb"));

    /**
     * FROST_SPIKE and CAMERA_SHAKE are the only entries passing 20 to m_20717_; every other entry
     * passes 1 or 2, or omits the call and keeps the builder's default.
     */
    public static final RegistryObject<EntityType<FrostSpikeEntity>> FROST_SPIKE = ENTITY_TYPES.register("frost_spike",
            () -> EntityType.Builder.<FrostSpikeEntity>m_20704_(FrostSpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 1.1f)
                    .m_20698_()
                    .m_20719_()
                    .m_20702_(12)
                    .m_20717_(20)
                    .m_20712_("frost_spike"));

    /**
     * Same LegacyShell chain as CRIMSON_WITCH_ILLUSION; only the id differs.
     */
    public static final RegistryObject<EntityType<LegacyShell>> METEOR = ENTITY_TYPES.register("meteor",
            () -> EntityType.Builder.<LegacyShell>m_20704_(LegacyShell::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(1)
                    .m_20712_("meteor"));

    /**
     * Same LegacyShell chain again; a third id backed by one class.
     */
    public static final RegistryObject<EntityType<LegacyShell>> NOVA_RING = ENTITY_TYPES.register("nova_ring",
            () -> EntityType.Builder.<LegacyShell>m_20704_(LegacyShell::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(1)
                    .m_20712_("nova_ring"));

    /**
     * The only entry in MobCategory.CREATURE. The other living mobs use MONSTER, and the remaining
     * types use MISC.
     */
    public static final RegistryObject<EntityType<LumenSteedEntity>> LUMEN_STEED = ENTITY_TYPES.register("lumen_steed",
            () -> EntityType.Builder.<LumenSteedEntity>m_20704_(LumenSteedEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.3964844f, 1.6f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("lumen_steed"));

    /**
     * The compact chains from here through BOG_LURKER omit m_20717_, so these types keep the
     * builder's default for it. Of this group, only EMBER_WRAITH calls m_20719_.
     */
    public static final RegistryObject<EntityType<PetalWispEntity>> PETAL_WISP = ENTITY_TYPES.register("petal_wisp",
            () -> EntityType.Builder.<PetalWispEntity>m_20704_(PetalWispEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 0.8f).m_20702_(8).m_20712_("petal_wisp"));

    public static final RegistryObject<EntityType<EmberWraithEntity>> EMBER_WRAITH = ENTITY_TYPES.register("ember_wraith",
            () -> EntityType.Builder.<EmberWraithEntity>m_20704_(EmberWraithEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 1.95f).m_20719_().m_20702_(8).m_20712_("ember_wraith"));

    public static final RegistryObject<EntityType<FrostWeaverEntity>> FROST_WEAVER = ENTITY_TYPES.register("frost_weaver",
            () -> EntityType.Builder.<FrostWeaverEntity>m_20704_(FrostWeaverEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3f, 1.5f).m_20702_(8).m_20712_("frost_weaver"));
    public static final RegistryObject<EntityType<StarJellyEntity>> STAR_JELLY = ENTITY_TYPES.register("star_jelly",
            () -> EntityType.Builder.<StarJellyEntity>m_20704_(StarJellyEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0f, 1.0f).m_20702_(10).m_20712_("star_jelly"));

    public static final RegistryObject<EntityType<VermilionSentinelEntity>> VERMILION_SENTINEL = ENTITY_TYPES.register("vermilion_sentinel",
            () -> EntityType.Builder.<VermilionSentinelEntity>m_20704_(VermilionSentinelEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.05f).m_20702_(8).m_20712_("vermilion_sentinel"));
    public static final RegistryObject<EntityType<BogLurkerEntity>> BOG_LURKER = ENTITY_TYPES.register("bog_lurker",
            () -> EntityType.Builder.<BogLurkerEntity>m_20704_(BogLurkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.3f, 0.85f).m_20702_(8).m_20712_("bog_lurker"));

    /**
     * The id choir_skeleton is backed by HollowChoristerEntity, so a search for the class name
     * will not find the id. The three crypt entries that follow all pass 8 to m_20702_ and 2 to
     * m_20717_.
     */
    public static final RegistryObject<EntityType<HollowChoristerEntity>> CHOIR_SKELETON = ENTITY_TYPES.register("choir_skeleton",
            () -> EntityType.Builder.<HollowChoristerEntity>m_20704_(HollowChoristerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.99f).m_20702_(8).m_20717_(2).m_20712_("choir_skeleton"));
    public static final RegistryObject<EntityType<OssuaryCrawlerEntity>> OSSUARY_CRAWLER = ENTITY_TYPES.register("ossuary_crawler",
            () -> EntityType.Builder.<OssuaryCrawlerEntity>m_20704_(OssuaryCrawlerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 0.6f).m_20702_(8).m_20717_(2).m_20712_("ossuary_crawler"));
    public static final RegistryObject<EntityType<ReliquaryMimicEntity>> RELIQUARY_MIMIC = ENTITY_TYPES.register("reliquary_mimic",
            () -> EntityType.Builder.<ReliquaryMimicEntity>m_20704_(ReliquaryMimicEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.88f, 0.9f).m_20702_(8).m_20717_(2).m_20712_("reliquary_mimic"));

    /**
     * Field name and id say knight_captain, but the class is HollowAldricEntity. Changing the id
     * to match the class would break existing saves that store the old id.
     */
    public static final RegistryObject<EntityType<HollowAldricEntity>> KNIGHT_CAPTAIN = ENTITY_TYPES.register("knight_captain",
            () -> EntityType.Builder.<HollowAldricEntity>m_20704_(HollowAldricEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2f, 3.1f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("knight_captain"));

    /**
     * TIDEBOUND_COLOSSUS has the largest first arguments to m_20699_ in this register (2.4f, 5.6f)
     * and, unlike the other large bosses, does not call m_20719_.
     */
    public static final RegistryObject<EntityType<TideboundColossusEntity>> TIDEBOUND_COLOSSUS = ENTITY_TYPES.register("tidebound_colossus",
            () -> EntityType.Builder.<TideboundColossusEntity>m_20704_(TideboundColossusEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.4f, 5.6f).m_20702_(12).m_20717_(1).m_20712_("tidebound_colossus"));

    public static final RegistryObject<EntityType<CryptKeeperEntity>> CRYPT_KEEPER = ENTITY_TYPES.register("crypt_keeper",
            () -> EntityType.Builder.<CryptKeeperEntity>m_20704_(CryptKeeperEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0f, 3.6f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("crypt_keeper"));

    public static final RegistryObject<EntityType<ScarletHuntressEntity>> SCARLET_HUNTRESS = ENTITY_TYPES.register("scarlet_huntress",
            () -> EntityType.Builder.<ScarletHuntressEntity>m_20704_(ScarletHuntressEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8f, 2.9f).m_20702_(12).m_20717_(1).m_20712_("scarlet_huntress"));

    /**
     * ISVARD and ASTRARCH are the only entries passing 20 to m_20702_; all others pass 16 or less.
     */
    public static final RegistryObject<EntityType<IsvardEntity>> ISVARD = ENTITY_TYPES.register("isvard",
            () -> EntityType.Builder.<IsvardEntity>m_20704_(IsvardEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.5f, 3.8f).m_20719_().m_20702_(20).m_20717_(1).m_20712_("isvard"));
    /**
     * PALE_STAG sits in the isvard package alongside ISVARD but uses its own class and smaller
     * arguments.
     */
    public static final RegistryObject<EntityType<PaleStagEntity>> PALE_STAG = ENTITY_TYPES.register("pale_stag",
            () -> EntityType.Builder.<PaleStagEntity>m_20704_(PaleStagEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 2.0f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("pale_stag"));

    public static final RegistryObject<EntityType<BloodHoundEntity>> BLOOD_HOUND = ENTITY_TYPES.register("blood_hound",
            () -> EntityType.Builder.<BloodHoundEntity>m_20704_(BloodHoundEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 0.9f).m_20702_(10).m_20717_(1).m_20712_("blood_hound"));

    /**
     * ASTRARCH and ASTRARCH_ECHO pass the same values to m_20699_ (0.9f, 2.9f). They differ in
     * class and in m_20702_, which is 20 against 16.
     */
    public static final RegistryObject<EntityType<AstrarchEntity>> ASTRARCH = ENTITY_TYPES.register("astrarch",
            () -> EntityType.Builder.<AstrarchEntity>m_20704_(AstrarchEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.9f).m_20719_().m_20702_(20).m_20717_(1).m_20712_("astrarch"));
    public static final RegistryObject<EntityType<AstrarchEchoEntity>> ASTRARCH_ECHO = ENTITY_TYPES.register("astrarch_echo",
            () -> EntityType.Builder.<AstrarchEchoEntity>m_20704_(AstrarchEchoEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.9f).m_20719_().m_20702_(16).m_20717_(1).m_20712_("astrarch_echo"));
    /**
     * The three order entries register nested classes of OrderEntities under separate ids. Duelist
     * and Astronomer share every argument and differ only in class, while Blademaster passes
     * larger values (0.8f, 2.55f).
     */
    public static final RegistryObject<EntityType<OrderEntities.Duelist>> ORDER_DUELIST = ENTITY_TYPES.register("order_duelist",
            () -> EntityType.Builder.<OrderEntities.Duelist>m_20704_(OrderEntities.Duelist::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.25f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("order_duelist"));
    public static final RegistryObject<EntityType<OrderEntities.Astronomer>> ORDER_ASTRONOMER = ENTITY_TYPES.register("order_astronomer",
            () -> EntityType.Builder.<OrderEntities.Astronomer>m_20704_(OrderEntities.Astronomer::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 2.25f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("order_astronomer"));
    public static final RegistryObject<EntityType<OrderEntities.Blademaster>> ORDER_BLADEMASTER = ENTITY_TYPES.register("order_blademaster",
            () -> EntityType.Builder.<OrderEntities.Blademaster>m_20704_(OrderEntities.Blademaster::new, MobCategory.MONSTER)
                    .m_20699_(0.8f, 2.55f).m_20719_().m_20702_(12).m_20717_(1).m_20712_("order_blademaster"));
    /**
     * ASTRAL_CONSTRUCT is the only MONSTER entry in the astrarch group passing 2 to m_20717_.
     */
    public static final RegistryObject<EntityType<AstralConstructEntity>> ASTRAL_CONSTRUCT = ENTITY_TYPES.register("astral_construct",
            () -> EntityType.Builder.<AstralConstructEntity>m_20704_(AstralConstructEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.1f, 1.5f).m_20719_().m_20702_(10).m_20717_(2).m_20712_("astral_construct"));
    public static final RegistryObject<EntityType<MeridianSentryEntity>> MERIDIAN_SENTRY = ENTITY_TYPES.register("meridian_sentry",
            () -> EntityType.Builder.<MeridianSentryEntity>m_20704_(MeridianSentryEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 2.0f).m_20719_().m_20702_(10).m_20717_(1).m_20712_("meridian_sentry"));

    /**
     * THROWN_SABER and DEBRIS follow the LegacyShell pattern of MISC with both m_20719_ and
     * m_20698_. They pass 16 to m_20702_ and 1 to m_20717_.
     */
    public static final RegistryObject<EntityType<ThrownSaberEntity>> THROWN_SABER = ENTITY_TYPES.register("thrown_saber",
            () -> EntityType.Builder.<ThrownSaberEntity>m_20704_(ThrownSaberEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 0.6f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20712_("thrown_saber"));

    public static final RegistryObject<EntityType<DebrisEntity>> DEBRIS = ENTITY_TYPES.register("debris",
            () -> EntityType.Builder.<DebrisEntity>m_20704_(DebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.9f, 0.9f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20712_("debris"));

    /**
     * The only entry calling Forge's setShouldReceiveVelocityUpdates(true). Any such extra call
     * must come before m_20712_: that call has to stay last, since the supplier must return an
     * EntityType<FightProp> and m_20712_ is what ends the chain with one.
     */
    public static final RegistryObject<EntityType<FightProp>> FIGHT_PROP = ENTITY_TYPES.register("fight_prop",
            () -> EntityType.Builder.<FightProp>m_20704_(FightProp::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(8)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("fight_prop"));

    /**
     * COUNTER_BEACON and FIGHT_PROP are the two entries calling m_20716_. They are registered in
     * this file even though their classes live under the fight package rather than entity.
     */
    public static final RegistryObject<EntityType<CounterBeacon>> COUNTER_BEACON = ENTITY_TYPES.register("counter_beacon",
            () -> EntityType.Builder.<CounterBeacon>m_20704_(CounterBeacon::new, MobCategory.MISC)
                    .m_20699_(0.95f, 1.5f)
                    .m_20719_()
                    .m_20698_()
                    .m_20716_()
                    .m_20702_(8)
                    .m_20717_(2)
                    .m_20712_("counter_beacon"));

    /**
     * CAMERA_SHAKE passes the smallest values here to m_20699_ (0.1f) and to m_20702_ (4).
     */
    public static final RegistryObject<EntityType<CameraShakeEntity>> CAMERA_SHAKE = ENTITY_TYPES.register("camera_shake",
            () -> EntityType.Builder.<CameraShakeEntity>m_20704_(CameraShakeEntity::new, MobCategory.MISC)
                    .m_20699_(0.1f, 0.1f)
                    .m_20719_()
                    .m_20698_()
                    .m_20702_(4)
                    .m_20717_(20)
                    .m_20712_("camera_shake"));

    /**
     * NPC is MISC like the projectile types. Unlike most MISC entries, it does not call m_20698_.
     */
    public static final RegistryObject<EntityType<NpcEntity>> NPC = ENTITY_TYPES.register("npc",
            () -> EntityType.Builder.<NpcEntity>m_20704_(NpcEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("npc"));
}
