/*
 * Declares the mod's items as static RegistryObject fields, each backed by a supplier queued on
 * the one DeferredRegister ITEMS under the melvadex namespace. No Item is built when the class
 * loads. Forge runs each supplier during item registration, and only after that does a field's
 * get() return its item. Each entry that ITEMS registers builds a fresh Item.Properties chain and
 * passes it to an item constructor. Armor goes through the private armor helper, which adds one
 * extra call for two materials. Spawn eggs take their entity types as suppliers, so an entity type
 * does not have to exist when its egg item is created.
 */
package com.melvadex.registry;

import com.melvadex.MelvaDexMod;
import com.melvadex.item.AstrolabeItem;
import com.melvadex.item.AureliaArmorItem;
import com.melvadex.item.CrestShieldItem;
import com.melvadex.item.DawnlessBowItem;
import com.melvadex.item.DraughtItem;
import com.melvadex.item.FerryLanternItem;
import com.melvadex.item.HollowHelmItem;
import com.melvadex.item.KeepersLanternItem;
import com.melvadex.item.LoreItem;
import com.melvadex.item.LumenFlaskItem;
import com.melvadex.item.LumenHornItem;
import com.melvadex.item.MaskItem;
import com.melvadex.item.MirrorCatalystItem;
import com.melvadex.item.MirrorShardItem;
import com.melvadex.item.ModArmorMaterials;
import com.melvadex.item.ModTiers;
import com.melvadex.item.PackWhistleItem;
import com.melvadex.item.PeinetaItem;
import com.melvadex.item.PerihelionItem;
import com.melvadex.item.RequiemBloomItem;
import com.melvadex.item.SextonsSpadeItem;
import com.melvadex.item.ShrineBellItem;
import com.melvadex.item.SkillSwordItem;
import com.melvadex.item.ThresholdChartItem;
import com.melvadex.item.TideheartItem;
import com.melvadex.item.WatchmansBillItem;
import com.melvadex.item.WintersVigilItem;
import com.melvadex.item.skill.BladeSkills;
import com.melvadex.item.skill.TideSkills;
import com.melvadex.item.story.GuidingWickItem;
import com.melvadex.item.story.LinnetsTaperItem;
import com.melvadex.item.story.NpcEggItem;
import com.melvadex.item.story.PilgrimsJournalItem;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Other code reaches items through these fields' get(), which fails until Forge has run the
 * matching supplier, so reading an item during class loading or earlier setup does not work.
 */
public final class ModItems {
    /**
     * The private constructor keeps the class a holder of static fields only; it is never
     * instantiated.
     */
    private ModItems() {}

    /**
     * Static fields initialize top to bottom, so this must stay above every register call,
     * including those made inside armor. Each name given to register becomes the path under the
     * melvadex namespace, and registering the same name twice throws IllegalArgumentException.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "melvadex");

    /**
     * ForgeSpawnEggItem takes the entity type as a supplier, then two RGB colors (the egg's base,
     * then its spots), then the properties.
     */
    public static final RegistryObject<Item> CRIMSON_WITCH_SPAWN_EGG = ITEMS.register("crimson_witch_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CRIMSON_WITCH,
                    0x2E203B, 0xE82222, new Item.Properties()));

    /**
     * Each Properties call returns the same builder, so the chain reads left to right into one
     * Properties object handed to MirrorShardItem.
     */
    public static final RegistryObject<Item> MIRROR_SHARD = ITEMS.register("mirror_shard",
            () -> new MirrorShardItem(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(16)));

    /**
     * A plain Item carries no logic of its own beyond what its Properties chain sets; here that is
     * EPIC rarity with m_41487_(1) and m_41486_().
     */
    public static final RegistryObject<Item> VERMILION_KEY = ITEMS.register("vermilion_key",
            () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    /**
     * Same Properties chain as VERMILION_KEY, but built as a RequiemBloomItem.
     */
    public static final RegistryObject<Item> REQUIEM_BLOOM = ITEMS.register("requiem_bloom",
            () -> new RequiemBloomItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    /**
     * Bare Properties leaves the vanilla defaults in place: common rarity and a stack of 64.
     */
    public static final RegistryObject<Item> LUMEN_SHARD = ITEMS.register("lumen_shard",
            () -> new Item(new Item.Properties()));

    // --- Sennen entities ---
    public static final RegistryObject<Item> RIME_SHARD = ITEMS.register("rime_shard",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> EMBER_SHARD = ITEMS.register("ember_shard",
            () -> new Item(new Item.Properties()));

    /**
     * The colors are hex RGB: 0xFF8FA8 splits into red 0xFF, green 0x8F and blue 0xA8, and the
     * second color is read the same way.
     */
    public static final RegistryObject<Item> PETAL_WISP_SPAWN_EGG = ITEMS.register("petal_wisp_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.PETAL_WISP,
                    0xFF8FA8, 0xFFF0D0, new Item.Properties()));
    public static final RegistryObject<Item> EMBER_WRAITH_SPAWN_EGG = ITEMS.register("ember_wraith_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.EMBER_WRAITH,
                    0x2E221F, 0xFF6A1A, new Item.Properties()));
    public static final RegistryObject<Item> FROST_WEAVER_SPAWN_EGG = ITEMS.register("frost_weaver_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.FROST_WEAVER,
                    0x8CC0E0, 0x1E3A5A, new Item.Properties()));
    public static final RegistryObject<Item> STAR_JELLY_SPAWN_EGG = ITEMS.register("star_jelly_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.STAR_JELLY,
                    0x4A4FA8, 0xC9D8FF, new Item.Properties()));
    public static final RegistryObject<Item> VERMILION_SENTINEL_SPAWN_EGG = ITEMS.register("vermilion_sentinel_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.VERMILION_SENTINEL,
                    0xB0142A, 0xF2C53D, new Item.Properties()));
    /**
     * Like every ForgeSpawnEggItem entry, this passes only the entity supplier, two colors and
     * bare Properties, so none of the eggs set a rarity.
     */
    public static final RegistryObject<Item> BOG_LURKER_SPAWN_EGG = ITEMS.register("bog_lurker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BOG_LURKER,
                    0x5E7848, 0xE8F060, new Item.Properties()));

    // --- Grim Hallows: spawn eggs ---
    public static final RegistryObject<Item> CHOIR_SKELETON_SPAWN_EGG = ITEMS.register("choir_skeleton_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CHOIR_SKELETON,
                    0xDCD2B8, 0xC8A85A, new Item.Properties()));
    public static final RegistryObject<Item> OSSUARY_CRAWLER_SPAWN_EGG = ITEMS.register("ossuary_crawler_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.OSSUARY_CRAWLER,
                    0xBDB18F, 0x4A4332, new Item.Properties()));
    public static final RegistryObject<Item> RELIQUARY_MIMIC_SPAWN_EGG = ITEMS.register("reliquary_mimic_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.RELIQUARY_MIMIC,
                    0x765224, 0x8E3348, new Item.Properties()));
    public static final RegistryObject<Item> KNIGHT_CAPTAIN_SPAWN_EGG = ITEMS.register("knight_captain_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.KNIGHT_CAPTAIN,
                    0x7A1218, 0xFF9A3C, new Item.Properties()));

    // --- Aurelian: spawn eggs ---
    public static final RegistryObject<Item> TIDEBOUND_COLOSSUS_SPAWN_EGG = ITEMS.register("tidebound_colossus_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TIDEBOUND_COLOSSUS,
                    0x4A8A80, 0x8FFFF0, new Item.Properties()));
    public static final RegistryObject<Item> CRYPT_KEEPER_SPAWN_EGG = ITEMS.register("crypt_keeper_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.CRYPT_KEEPER,
                    0x2C2836, 0x74C858, new Item.Properties()));
    public static final RegistryObject<Item> SCARLET_HUNTRESS_SPAWN_EGG = ITEMS.register("scarlet_huntress_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SCARLET_HUNTRESS,
                    0x7A0A1C, 0xF4E2D8, new Item.Properties()));
    public static final RegistryObject<Item> ISVARD_SPAWN_EGG = ITEMS.register("isvard_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ISVARD,
                    0x3B4856, 0x8FE9F2, new Item.Properties()));
    public static final RegistryObject<Item> PALE_STAG_SPAWN_EGG = ITEMS.register("pale_stag_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.PALE_STAG,
                    0xDFF6FF, 0x5CFFB0, new Item.Properties()));

    /**
     * LoreItem comes in a one-argument and a two-argument form; this toll uses the one-argument
     * form, while entries such as the lenses add true.
     */
    public static final RegistryObject<Item> PILGRIM_TOLL = ITEMS.register("pilgrim_toll",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));

    // --- Heavens ---
    public static final RegistryObject<Item> FERRYMAN_TOLL = ITEMS.register("ferryman_toll",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));
    public static final RegistryObject<Item> GARDEN_TOLL = ITEMS.register("garden_toll",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));
    /**
     * Same rarity as the tolls, but the stack limit given to m_41487_ is 16 rather than 1.
     */
    public static final RegistryObject<Item> THRESHOLD_CHART = ITEMS.register("threshold_chart",
            () -> new ThresholdChartItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(16)));
    public static final RegistryObject<Item> VIGIL_RIME = ITEMS.register("vigil_rime",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * Takes m_41503_(1400) and makes no m_41487_ call. MIRROR_CATALYST, STARLESS_ASTROLABE,
     * BROKEN_CREST and DAWNLESS follow the same pattern with 900, 600, 620 and 640.
     */
    public static final RegistryObject<Item> WINTERS_VIGIL = ITEMS.register("winters_vigil",
            () -> new WintersVigilItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41503_(1400).m_41486_()));
    public static final RegistryObject<Item> FERRY_LANTERN = ITEMS.register("ferry_lantern",
            () -> new FerryLanternItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    /**
     * The five lens entries differ only in registry name; each is a LoreItem with identical
     * Properties and the extra true argument.
     */
    public static final RegistryObject<Item> LENS_OF_EMBERS = ITEMS.register("lens_of_embers",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_(), true));
    public static final RegistryObject<Item> LENS_OF_TIDES = ITEMS.register("lens_of_tides",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_(), true));
    public static final RegistryObject<Item> LENS_OF_VERDURE = ITEMS.register("lens_of_verdure",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_(), true));
    public static final RegistryObject<Item> LENS_OF_THE_VOID = ITEMS.register("lens_of_the_void",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_(), true));
    public static final RegistryObject<Item> LENS_OF_DAWN = ITEMS.register("lens_of_dawn",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_(), true));
    /**
     * PerihelionItem gets EPIC rarity and m_41486_() but no m_41487_ call, so any stack limit is
     * left to the defaults or to the class itself.
     */
    public static final RegistryObject<Item> PERIHELION = ITEMS.register("perihelion",
            () -> new PerihelionItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Uses the same two-argument LoreItem form as the lenses, but without the m_41487_(1) call
     * they make.
     */
    public static final RegistryObject<Item> COLLAPSED_STAR = ITEMS.register("collapsed_star",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(), true));
    public static final RegistryObject<Item> RIFT_SHARD = ITEMS.register("rift_shard",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * The entity is read from ModEntities through the supplier, so the egg item can exist before
     * the entity type does.
     */
    public static final RegistryObject<Item> ASTRARCH_SPAWN_EGG = ITEMS.register("astrarch_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ASTRARCH,
                    0x15131C, 0xFF2A30, new Item.Properties()));
    public static final RegistryObject<Item> ASTRAL_CONSTRUCT_SPAWN_EGG = ITEMS.register("astral_construct_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ASTRAL_CONSTRUCT,
                    0x1C1A2A, 0xD9B04A, new Item.Properties()));
    public static final RegistryObject<Item> MERIDIAN_SENTRY_SPAWN_EGG = ITEMS.register("meridian_sentry_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MERIDIAN_SENTRY,
                    0x7A5A1C, 0xFF3038, new Item.Properties()));
    public static final RegistryObject<Item> ORDER_DUELIST_SPAWN_EGG = ITEMS.register("order_duelist_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ORDER_DUELIST,
                    0x1A1A28, 0xFF7A30, new Item.Properties()));
    public static final RegistryObject<Item> ORDER_ASTRONOMER_SPAWN_EGG = ITEMS.register("order_astronomer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ORDER_ASTRONOMER,
                    0x101A34, 0x3CB8C8, new Item.Properties()));
    public static final RegistryObject<Item> ORDER_BLADEMASTER_SPAWN_EGG = ITEMS.register("order_blademaster_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ORDER_BLADEMASTER,
                    0x2A0A10, 0xFFE08A, new Item.Properties()));
    public static final RegistryObject<Item> ASTRARCH_ECHO_SPAWN_EGG = ITEMS.register("astrarch_echo_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ASTRARCH_ECHO,
                    0x2A1240, 0xB060FF, new Item.Properties()));

    /**
     * PeinetaItem receives the same EPIC, single-stack, m_41486_() chain used by several other
     * unique items in this class.
     */
    public static final RegistryObject<Item> ASHEN_PEINETA = ITEMS.register("ashen_peineta",
            () -> new PeinetaItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    /**
     * RecordItem takes the comparator signal a jukebox gives while playing it (13), the sound
     * supplier, the properties and the length in ticks. 3420 ticks at 20 per second is 171
     * seconds, or 2 minutes 51.
     */
    public static final RegistryObject<Item> MUSIC_DISC_UNFINISHED_WALTZ = ITEMS.register("music_disc_unfinished_waltz",
            () -> new RecordItem(13, ModSounds.MUSIC_UNFINISHED_WALTZ,
                    new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1).m_41486_(),
                    3420));

    /**
     * Same two-argument LoreItem form as COLLAPSED_STAR, with identical Properties.
     */
    public static final RegistryObject<Item> RIMEFIRE_CORE = ITEMS.register("rimefire_core",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(), true));

    public static final RegistryObject<Item> CAPTAINS_INSIGNIA = ITEMS.register("captains_insignia",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> TIDEGLASS_SHARD = ITEMS.register("tideglass_shard",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE)));

    // --- Lore weapons ---
    public static final RegistryObject<Item> LUMEN_BLADE = ITEMS.register("lumen_blade",
            () -> new SkillSwordItem(ModTiers.AURELITE, 4, -2.4f,
                    new Item.Properties().m_41497_(Rarity.UNCOMMON),
                    "radiant_arc", 120,
                    BladeSkills::radiantArc, BladeSkills::lumenPassive));

    /**
     * SkillSwordItem receives a tier, an int, a float, the properties, a skill id string, a number
     * and two BladeSkills method references. Passing the methods by reference lets one class carry
     * different behaviour per sword, and the second reference of each pair is the one named with
     * Passive.
     */
    public static final RegistryObject<Item> RIMEFANG = ITEMS.register("rimefang",
            () -> new SkillSwordItem(ModTiers.AURELITE, 5, -2.4f,
                    new Item.Properties().m_41497_(Rarity.RARE),
                    "glacial_path", 200,
                    BladeSkills::glacialPath, BladeSkills::rimePassive));

    /**
     * Besides REQUIEM, this is the only BladeSkills sword whose Properties include m_41486_().
     */
    public static final RegistryObject<Item> EMBERBRAND = ITEMS.register("emberbrand",
            () -> new SkillSwordItem(ModTiers.AURELITE, 7, -3.0f,
                    new Item.Properties().m_41497_(Rarity.RARE).m_41486_(),
                    "ashfall_leap", 240,
                    BladeSkills::ashfallLeap, BladeSkills::emberPassive));

    /**
     * Follows the same argument order as RIMEFANG; only the values and the BladeSkills pair
     * differ.
     */
    public static final RegistryObject<Item> ALDRICS_OATH = ITEMS.register("aldrics_oath",
            () -> new SkillSwordItem(ModTiers.AURELITE, 6, -2.8f,
                    new Item.Properties().m_41497_(Rarity.RARE),
                    "captains_charge", 180,
                    BladeSkills::captainsCharge, BladeSkills::oathPassive));

    /**
     * This is the only sword on ModTiers.RIMEFIRE; every other SkillSwordItem here uses
     * ModTiers.AURELITE.
     */
    public static final RegistryObject<Item> REQUIEM = ITEMS.register("requiem",
            () -> new SkillSwordItem(ModTiers.RIMEFIRE, 6, -2.3f,
                    new Item.Properties().m_41497_(Rarity.EPIC).m_41486_(),
                    "rimefire_waltz", 160,
                    BladeSkills::rimefireWaltz, BladeSkills::requiemPassive));

    /**
     * Here m_41503_ comes before the rarity call; because both act on one builder, the order of
     * the two makes no difference to the result.
     */
    public static final RegistryObject<Item> MIRROR_CATALYST = ITEMS.register("mirror_catalyst",
            () -> new MirrorCatalystItem(new Item.Properties().m_41503_(900).m_41497_(Rarity.RARE)));

    // --- Lore armor: Aurelian and Regalia ---
    public static final RegistryObject<Item> AURELIAN_HELMET = armor("aurelian_helmet", ModArmorMaterials.AURELIAN, ArmorItem.Type.HELMET, Rarity.UNCOMMON);
    /**
     * Each armor field passes only name, material, slot type and rarity; the helper decides any
     * further properties.
     */
    public static final RegistryObject<Item> AURELIAN_CHESTPLATE = armor("aurelian_chestplate", ModArmorMaterials.AURELIAN, ArmorItem.Type.CHESTPLATE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> AURELIAN_LEGGINGS = armor("aurelian_leggings", ModArmorMaterials.AURELIAN, ArmorItem.Type.LEGGINGS, Rarity.UNCOMMON);
    public static final RegistryObject<Item> AURELIAN_BOOTS = armor("aurelian_boots", ModArmorMaterials.AURELIAN, ArmorItem.Type.BOOTS, Rarity.UNCOMMON);
    /**
     * Regalia pieces pass EPIC, and because the material is REGALIA the helper also adds
     * m_41486_().
     */
    public static final RegistryObject<Item> REGALIA_CROWN = armor("regalia_crown", ModArmorMaterials.REGALIA, ArmorItem.Type.HELMET, Rarity.EPIC);
    public static final RegistryObject<Item> REGALIA_GOWN = armor("regalia_gown", ModArmorMaterials.REGALIA, ArmorItem.Type.CHESTPLATE, Rarity.EPIC);
    public static final RegistryObject<Item> REGALIA_GREAVES = armor("regalia_greaves", ModArmorMaterials.REGALIA, ArmorItem.Type.LEGGINGS, Rarity.EPIC);
    public static final RegistryObject<Item> REGALIA_SLIPPERS = armor("regalia_slippers", ModArmorMaterials.REGALIA, ArmorItem.Type.BOOTS, Rarity.EPIC);

    // Regalia and Starless pieces are fire resistant.
    private static RegistryObject<Item> armor(String name,
            ArmorMaterial material,
            ArmorItem.Type type, Rarity rarity) {
        // The lambda captures the arguments, so the Properties are built when Forge runs the
        // supplier, not when armor is called. Calling this static method from field initializers
        // works because ITEMS is already set by then.
        return ITEMS.register(name, () -> {
            // Rarity comes from the caller: UNCOMMON for the Aurelian pieces and EPIC for Regalia
            // and Starless.
            Item.Properties props = new Item.Properties().m_41497_(rarity);
            // Materials are compared by identity against the two constants, so AURELIAN or any
            // other material gets no extra call. The call acts on props itself before props is
            // passed on.
            if (material == ModArmorMaterials.REGALIA || material == ModArmorMaterials.STARLESS) props.m_41486_();
            // Every piece becomes an AureliaArmorItem whatever its material, and the slot comes
            // from type.
            return new AureliaArmorItem(material, type, props);
        });
    }

    // --- Draughts and fruit ---
    public static final RegistryObject<Item> LUMEN_FLASK = ITEMS.register("lumen_flask",
            () -> new LumenFlaskItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    /**
     * DraughtItem receives a ModEffects entry and the number 3600; both draughts share that value
     * and a stack of 16, and differ only in the effect.
     */
    public static final RegistryObject<Item> RIMEWARD_DRAUGHT = ITEMS.register("rimeward_draught",
            () -> new DraughtItem(new Item.Properties().m_41487_(16), ModEffects.RIMEWARD, 3600));
    public static final RegistryObject<Item> EMBERWARD_DRAUGHT = ITEMS.register("emberward_draught",
            () -> new DraughtItem(new Item.Properties().m_41487_(16), ModEffects.EMBERWARD, 3600));
    /**
     * Forge's effect overload takes a supplier plus a probability, and 1.0f means the effect
     * applies every time the fruit is eaten. MobEffectInstance takes a duration in ticks and a
     * zero-based amplifier: 200 ticks is 10 seconds at level II, and 2400 ticks is 2 minutes at
     * level I.
     */
    public static final RegistryObject<Item> EVERBLOOM_FRUIT = ITEMS.register("everbloom_fruit",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(new FoodProperties.Builder()
                    .m_38760_(6).m_38758_(1.0f).m_38765_()
                    .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 200, 1), 1.0f)
                    .effect(() -> new MobEffectInstance(MobEffects.f_19617_, 2400, 0), 1.0f)
                    .m_38767_())));
    /**
     * ShrineBellItem sets no rarity, so only the stack limit of 16 differs from the defaults.
     */
    public static final RegistryObject<Item> SHRINE_BELL = ITEMS.register("shrine_bell",
            () -> new ShrineBellItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> LUMEN_HORN = ITEMS.register("lumen_horn",
            () -> new LumenHornItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    // --- The Starless Vigil ---
    public static final RegistryObject<Item> STARLESS_HOOD = armor("starless_hood", ModArmorMaterials.STARLESS, ArmorItem.Type.HELMET, Rarity.EPIC);
    /**
     * Starless pieces are EPIC and, like Regalia, get m_41486_() from the helper.
     */
    public static final RegistryObject<Item> STARLESS_MANTLE = armor("starless_mantle", ModArmorMaterials.STARLESS, ArmorItem.Type.CHESTPLATE, Rarity.EPIC);
    public static final RegistryObject<Item> STARLESS_GREAVES = armor("starless_greaves", ModArmorMaterials.STARLESS, ArmorItem.Type.LEGGINGS, Rarity.EPIC);
    public static final RegistryObject<Item> STARLESS_TREADS = armor("starless_treads", ModArmorMaterials.STARLESS, ArmorItem.Type.BOOTS, Rarity.EPIC);
    /**
     * AstrolabeItem pairs m_41503_(600) with m_41486_(), the same pattern as WINTERS_VIGIL and
     * BROKEN_CREST.
     */
    public static final RegistryObject<Item> STARLESS_ASTROLABE = ITEMS.register("starless_astrolabe",
            () -> new AstrolabeItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41503_(600).m_41486_()));
    public static final RegistryObject<Item> STARLESS_MASK = ITEMS.register("starless_mask",
            () -> new MaskItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    // --- Sennen Districts ---
    public static final RegistryObject<Item> OATH_CINDER = ITEMS.register("oath_cinder",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE).m_41486_(), true));
    /**
     * CrestShieldItem takes m_41503_(620) and no stack limit.
     */
    public static final RegistryObject<Item> BROKEN_CREST = ITEMS.register("broken_crest",
            () -> new CrestShieldItem(new Item.Properties().m_41497_(Rarity.RARE).m_41503_(620).m_41486_()));
    public static final RegistryObject<Item> HOLLOW_HELM = ITEMS.register("hollow_helm",
            () -> new HollowHelmItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> TIDAL_CORE = ITEMS.register("tidal_core",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE), true));

    // --- The Sunken Meridian ---
    public static final RegistryObject<Item> OATHBREAKER = ITEMS.register("oathbreaker",
            () -> new SkillSwordItem(ModTiers.AURELITE, 9, -3.3f,
                    new Item.Properties().m_41497_(Rarity.RARE),
                    "breaker", 200, TideSkills::breaker, TideSkills::passive));
    /**
     * TideheartItem gets EPIC rarity and a stack of 1 but, unlike most EPIC entries, no
     * m_41486_().
     */
    public static final RegistryObject<Item> TIDEHEART = ITEMS.register("tideheart",
            () -> new TideheartItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1)));

    // --- Grim Hallows: the Living Catacomb ---
    public static final RegistryObject<Item> SEXTON_KEY = ITEMS.register("sexton_key",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1)));
    public static final RegistryObject<Item> GRAVEWICK = ITEMS.register("gravewick",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * KeepersLanternItem follows the EPIC, single-stack, m_41486_() pattern also used by
     * FERRY_LANTERN.
     */
    public static final RegistryObject<Item> KEEPERS_LANTERN = ITEMS.register("keepers_lantern",
            () -> new KeepersLanternItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));

    // --- The Sexton ---
    public static final RegistryObject<Item> SEXTONS_SPADE = ITEMS.register("sextons_spade",
            () -> new SextonsSpadeItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * QUARRY_THREAD and TIDAL_CORE both use the two-argument LoreItem form without m_41486_().
     */
    public static final RegistryObject<Item> QUARRY_THREAD = ITEMS.register("quarry_thread",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE), true));

    /**
     * DawnlessBowItem takes m_41503_(640) along with m_41486_().
     */
    public static final RegistryObject<Item> DAWNLESS = ITEMS.register("dawnless",
            () -> new DawnlessBowItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41503_(640).m_41486_()));
    public static final RegistryObject<Item> PACK_WHISTLE = ITEMS.register("pack_whistle",
            () -> new PackWhistleItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41487_(1).m_41486_()));
    /**
     * This one is built on vanilla Tiers.IRON rather than a mod tier. The int and float follow the
     * tier in the same order as in the SkillSwordItem entries.
     */
    public static final RegistryObject<Item> WATCHMANS_BILL = ITEMS.register("watchmans_bill",
            () -> new WatchmansBillItem(Tiers.IRON, 3, -2.9f,
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * A LoreItem is made edible through the food builder, and both effects again use probability
     * 1.0f. 900 ticks is 45 seconds and 300 ticks is 15 seconds, both at amplifier 0, which is
     * level I.
     */
    public static final RegistryObject<Item> LURE_BULB = ITEMS.register("lure_bulb",
            () -> new LoreItem(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(1).m_38758_(0.1f).m_38765_()
                    .effect(() -> new MobEffectInstance(MobEffects.f_19611_, 900, 0), 1.0f)
                    .effect(() -> new MobEffectInstance(MobEffects.f_19619_, 300, 0), 1.0f)
                    .m_38767_())));
    public static final RegistryObject<Item> RIME_SILK = ITEMS.register("rime_silk",
            () -> new LoreItem(new Item.Properties()));
    // Usable as furnace fuel.
    public static final RegistryObject<Item> CINDER_HEART = ITEMS.register("cinder_heart",
            () -> new LoreItem(new Item.Properties().m_41486_()) {
                // The anonymous subclass keeps LoreItem's behaviour and adds only the fuel
                // override. It ignores both the stack and the recipe type, so every furnace kind
                // that asks gets the same time.
                @Override
                public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> type) {
                    // Burn time is in ticks: 2400 is 120 seconds, which at a vanilla furnace's 200
                    // ticks per item smelts 12 items, against 8 for coal's 1600.
                    return 2400;
                }
            });
    public static final RegistryObject<Item> ADJUTANTS_SEAL = ITEMS.register("adjutants_seal",
            () -> new LoreItem(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1).m_41486_()));

    // --- "A Pilgrim's Way" ---
    public static final RegistryObject<Item> PILGRIMS_JOURNAL = ITEMS.register("pilgrims_journal",
            () -> new PilgrimsJournalItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));
    /**
     * GuidingWickItem and PILGRIMS_JOURNAL share the same UNCOMMON, single-stack Properties.
     */
    public static final RegistryObject<Item> GUIDING_WICK = ITEMS.register("guiding_wick",
            () -> new GuidingWickItem(new Item.Properties().m_41497_(Rarity.UNCOMMON).m_41487_(1)));
    public static final RegistryObject<Item> LINNETS_TAPER = ITEMS.register("linnets_taper",
            () -> new LinnetsTaperItem(new Item.Properties().m_41497_(Rarity.RARE).m_41487_(1).m_41486_()));
    /**
     * NpcEggItem takes a string id rather than an entity supplier, unlike the ForgeSpawnEggItem
     * entries; the two colors are hex RGB in the same way.
     */
    public static final RegistryObject<Item> WAYFARER_SPAWN_EGG = ITEMS.register("wayfarer_spawn_egg",
            () -> new NpcEggItem("wayfarer", 0x26304E, 0xFFD27A, new Item.Properties()));
    public static final RegistryObject<Item> KEEPER_SPAWN_EGG = ITEMS.register("keeper_spawn_egg",
            () -> new NpcEggItem("keeper", 0x3A3A44, 0xB9C2CC, new Item.Properties()));

    // Not registered here; only looked up by id in the item registry.
    public static final RegistryObject<Item> STARLIGHT_TEAR = RegistryObject.create(
            MelvaDexMod.id("starlight_tear"),
            ForgeRegistries.ITEMS);
}
