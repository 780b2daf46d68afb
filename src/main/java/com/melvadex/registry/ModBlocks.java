/*
 * Declares every block of the melvadex mod as a static RegistryObject in one DeferredRegister.
 * Each block's settings are built inside a supplier that Forge runs later, during block
 * registration. Most fields go through block(), which also records the block in WITH_ITEMS and
 * registers a BlockItem of the same name in ModItems.ITEMS; five blocks call BLOCKS.register
 * directly and get neither. Small private helpers return the base settings for each material
 * family, and callers chain further calls onto them. Static fields initialize top to bottom, so
 * BLOCKS and WITH_ITEMS must stay above the first block() call, and suppliers that name other
 * blocks read them only when run.
 */
package com.melvadex.registry;

import com.melvadex.block.AureliaFlowerBlock;
import com.melvadex.block.AurelianPortalBlock;
import com.melvadex.block.BladeTrapBlock;
import com.melvadex.block.BloodAltarBlock;
import com.melvadex.block.BloodstainBlock;
import com.melvadex.block.CrackedWallBlock;
import com.melvadex.block.CrimsonPetalsBlock;
import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.block.CryptGateBlock;
import com.melvadex.block.EmberScarBlock;
import com.melvadex.block.EverwoodLogBlock;
import com.melvadex.block.FallenPilgrimBlock;
import com.melvadex.block.FlameVentBlock;
import com.melvadex.block.FogGateBlock;
import com.melvadex.block.FrostGlyphBlock;
import com.melvadex.block.GoldenLeavesBlock;
import com.melvadex.block.GraveGlowBlock;
import com.melvadex.block.HuntReliefBlock;
import com.melvadex.block.IllusoryWallBlock;
import com.melvadex.block.LoreTabletBlock;
import com.melvadex.block.LumenShrineBlock;
import com.melvadex.block.OathAnchorBlock;
import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.block.PlantedCrestBlock;
import com.melvadex.block.RuinLeverBlock;
import com.melvadex.block.ShapedBlock;
import com.melvadex.block.StarlightTearBlock;
import com.melvadex.block.ThresholdBlocks;
import com.melvadex.block.TidePoolBlock;
import com.melvadex.block.TollstoneBlock;
import com.melvadex.block.TombSlabBlock;
import com.melvadex.block.VermilionGateBlock;
import com.melvadex.block.WaymarkBlock;
import com.melvadex.block.WitchAltarBlock;
import com.melvadex.block.hearth.CandleShrineBlock;
import com.melvadex.block.hearth.DeedBannerBlock;
import com.melvadex.block.hearth.LetterBlock;
import com.melvadex.block.hearth.NoticeBoardBlock;
import com.melvadex.block.hearth.OfferingBowlBlock;
import com.melvadex.block.hearth.PropBlock;
import com.melvadex.block.hearth.ResidentSeatBlock;
import com.melvadex.block.hearth.SignpostBlock;
import com.melvadex.block.hearth.StrongroomDoorBlock;
import com.melvadex.block.hearth.WindChimesBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry fields and private helpers. Loading this class runs every block()
 * call in field order, which fills WITH_ITEMS and queues the matching item entries in
 * ModItems.ITEMS.
 */
public final class ModBlocks {
    /**
     * Private and empty, so no instance can be made and all access goes through the static fields.
     */
    private ModBlocks() {}

    /**
     * Every block supplier in this class is queued here under the mod id melvadex. The suppliers
     * run only when Forge fires block registration, so get() on any field before then cannot yield
     * a block. It must stay above the first block() call, because block() registers into it while
     * the static initializer is running.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "melvadex");

    /** blocks that get a BlockItem */
    public static final List<RegistryObject<? extends Block>> WITH_ITEMS = new ArrayList<>();

    // ---- aurelite ----
    public static final RegistryObject<Block> AURELITE = block("aurelite", () ->
            new Block(stone()));
    /**
     * Takes the same stone() settings as AURELITE, so in this file only the registry name tells
     * the two apart.
     */
    public static final RegistryObject<Block> POLISHED_AURELITE = block("polished_aurelite", () ->
            new Block(stone()));
    /**
     * bricks() is the base for most of the aurelite family, including the stairs, slab and wall
     * below, so editing that helper changes all of them at once.
     */
    public static final RegistryObject<Block> AURELITE_BRICKS = block("aurelite_bricks", () ->
            new Block(bricks()));
    public static final RegistryObject<Block> CRACKED_AURELITE_BRICKS = block("cracked_aurelite_bricks", () ->
            new Block(bricks()));
    public static final RegistryObject<Block> MOSSY_AURELITE_BRICKS = block("mossy_aurelite_bricks", () ->
            new Block(bricks()));
    public static final RegistryObject<Block> CHISELED_AURELITE = block("chiseled_aurelite", () ->
            new Block(bricks()));
    /**
     * RotatedPillarBlock adds an axis to the same bricks() settings, so the pillar can be placed
     * along any of the three axes.
     */
    public static final RegistryObject<Block> AURELITE_PILLAR = block("aurelite_pillar", () ->
            new RotatedPillarBlock(bricks()));
    /**
     * Chains one further call, with its own MapColor constant, onto the stone() result that
     * AURELITE also starts from.
     */
    public static final RegistryObject<Block> GILDED_AURELITE = block("gilded_aurelite", () ->
            new Block(stone().m_284180_(MapColor.f_283757_)));
    /**
     * The base state is passed as a supplier, so AURELITE_BRICKS.get() runs only when StairBlock
     * asks for it and not while this factory builds the stairs; the brick block must be registered
     * by then. Every StairBlock below repeats this pattern, each naming its own full block.
     */
    public static final RegistryObject<Block> AURELITE_BRICK_STAIRS = block("aurelite_brick_stairs", () ->
            new StairBlock(() -> ModBlocks.AURELITE_BRICKS.get().m_49966_(), bricks()));
    /**
     * SlabBlock and WallBlock take the bare bricks() settings and, unlike the stairs, need no link
     * to AURELITE_BRICKS.
     */
    public static final RegistryObject<Block> AURELITE_BRICK_SLAB = block("aurelite_brick_slab", () ->
            new SlabBlock(bricks()));
    public static final RegistryObject<Block> AURELITE_BRICK_WALL = block("aurelite_brick_wall", () ->
            new WallBlock(bricks()));

    // ---- gloamstone ----
    public static final RegistryObject<Block> GLOAMSTONE = block("gloamstone", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152550_).m_284180_(MapColor.f_283889_)));
    /**
     * Builds its settings inline from a Blocks constant and a MapColor rather than through a
     * helper. gloam() further down chains the same pair of constants, so keep the two matched if
     * either changes.
     */
    public static final RegistryObject<Block> GLOAMSTONE_BRICKS = block("gloamstone_bricks", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152589_).m_284180_(MapColor.f_283889_)));
    /**
     * The only gloamstone-section entry with a third chained call, which takes a SoundType
     * constant.
     */
    public static final RegistryObject<Block> ASHEN_SOIL = block("ashen_soil", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50546_)
                    .m_284180_(MapColor.f_283818_).m_60918_(SoundType.f_56746_)));

    // ---- everwood and golden leaves ----
    public static final RegistryObject<Block> EVERWOOD_LOG = block("everwood_log", () ->
            new EverwoodLogBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50001_)
                    .m_284180_(MapColor.f_283757_), () -> ModBlocks.STRIPPED_EVERWOOD_LOG.get()));
    /**
     * Repeats the exact Blocks and MapColor pair that everwood() returns. EVERWOOD_STAIRS reads
     * its base state from this field.
     */
    public static final RegistryObject<Block> EVERWOOD_PLANKS = block("everwood_planks", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50742_).m_284180_(MapColor.f_283757_)));
    /**
     * Like EVERWOOD_LOG above, hands EverwoodLogBlock a supplier for its stripped form. The lambda
     * must write ModBlocks.STRIPPED_EVERWOOD_WOOD in full: that field is declared later, and a
     * simple name inside a lambda in a static initializer is an illegal forward reference. By the
     * time the supplier runs, class init has finished and the field is set.
     */
    public static final RegistryObject<Block> EVERWOOD_WOOD = block("everwood_wood", () ->
            new EverwoodLogBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50013_)
                    .m_284180_(MapColor.f_283757_), () -> ModBlocks.STRIPPED_EVERWOOD_WOOD.get()));
    /**
     * Target of EVERWOOD_LOG's supplier, so renaming or removing it breaks that lambda at compile
     * time.
     */
    public static final RegistryObject<Block> STRIPPED_EVERWOOD_LOG = block("stripped_everwood_log", () ->
            new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50006_)
                    .m_284180_(MapColor.f_283757_)));
    /**
     * Target of EVERWOOD_WOOD's supplier, paired the same way as the stripped log.
     */
    public static final RegistryObject<Block> STRIPPED_EVERWOOD_WOOD = block("stripped_everwood_wood", () ->
            new RotatedPillarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50046_)
                    .m_284180_(MapColor.f_283757_)));
    /**
     * everwood() supplies the settings, while the stairs take their base state from
     * EVERWOOD_PLANKS through the lazy supplier.
     */
    public static final RegistryObject<Block> EVERWOOD_STAIRS = block("everwood_stairs", () ->
            new StairBlock(() -> ModBlocks.EVERWOOD_PLANKS.get().m_49966_(), everwood()));
    public static final RegistryObject<Block> EVERWOOD_SLAB = block("everwood_slab", () ->
            new SlabBlock(everwood()));
    public static final RegistryObject<Block> EVERWOOD_FENCE = block("everwood_fence", () ->
            new FenceBlock(everwood()));
    /**
     * Adds one extra chained call to everwood() and passes the WoodType constant that
     * FenceGateBlock takes alongside its settings.
     */
    public static final RegistryObject<Block> EVERWOOD_FENCE_GATE = block("everwood_fence_gate", () ->
            new FenceGateBlock(everwood().m_280606_(), WoodType.f_61830_));
    /**
     * The door and the trapdoor share the 3.0f call, a second chained call and one BlockSetType
     * constant. The door adds PushReaction.DESTROY, so a piston breaks it instead of moving it.
     */
    public static final RegistryObject<Block> EVERWOOD_DOOR = block("everwood_door", () ->
            new DoorBlock(everwood().m_60978_(3.0f).m_60955_()
                    .m_278166_(PushReaction.DESTROY), BlockSetType.f_271198_));
    /**
     * The four-argument lambda ignores its inputs and answers false for every state and position.
     */
    public static final RegistryObject<Block> EVERWOOD_TRAPDOOR = block("everwood_trapdoor", () ->
            new TrapDoorBlock(everwood().m_60978_(3.0f).m_60955_()
                    .m_60922_((s, l, p, t) -> false), BlockSetType.f_271198_));
    /**
     * Sensitivity.EVERYTHING lets any entity press the plate, not only mobs. The settings start
     * from everwood() and add four more calls, ending in PushReaction.DESTROY.
     */
    public static final RegistryObject<Block> EVERWOOD_PRESSURE_PLATE = block("everwood_pressure_plate", () ->
            new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING,
                    everwood().m_280606_().m_60910_().m_60978_(0.5f)
                            .m_278166_(PushReaction.DESTROY), BlockSetType.f_271198_));
    /**
     * Unlike the stairs, slab, fence, gate, door, trapdoor and plate, the button starts from
     * m_284310_ rather than everwood(), so edits to that helper do not reach it.
     */
    public static final RegistryObject<Block> EVERWOOD_BUTTON = block("everwood_button", () ->
            new ButtonBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5f)
                    .m_278166_(PushReaction.DESTROY).m_60918_(SoundType.f_56736_),
                    BlockSetType.f_271198_, 30, true));
    /**
     * The three leaf blocks share GoldenLeavesBlock and one Blocks constant; only the MapColor
     * differs, here, in AMBER_LEAVES and in PALE_GOLD_LEAVES.
     */
    public static final RegistryObject<Block> GOLDEN_LEAVES = block("golden_leaves", () ->
            new GoldenLeavesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                    .m_284180_(MapColor.f_283757_)));
    public static final RegistryObject<Block> AMBER_LEAVES = block("amber_leaves", () ->
            new GoldenLeavesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                    .m_284180_(MapColor.f_283750_)));
    public static final RegistryObject<Block> PALE_GOLD_LEAVES = block("pale_gold_leaves", () ->
            new GoldenLeavesBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50050_)
                    .m_284180_(MapColor.f_283832_)));

    // ---- the aurelia flowers and fallen petals ----
    public static final RegistryObject<Block> GOLDEN_BLOOM = block("golden_bloom", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19617_, 8, flower(), null, 1));
    public static final RegistryObject<Block> VERMILION_LILY = block("vermilion_lily", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19600_, 6, flower(), null, 1));
    /**
     * Chains a lambda that returns 4 for every state onto flower(). Its particle options are built
     * through ModParticles.opts only when the supplier is called, not during registration.
     */
    public static final RegistryObject<Block> FROST_LOTUS = block("frost_lotus", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19607_, 8,
                    flower().m_60953_(s -> 4), () -> ModParticles.opts(ModParticles.SNOWFLAKE), 12));
    /**
     * Uses the same MobEffects constant as FROST_LOTUS but a smaller first int, 4 instead of 8,
     * along with its own particle type and final int.
     */
    public static final RegistryObject<Block> EMBER_THISTLE = block("ember_thistle", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19607_, 4,
                    flower().m_60953_(s -> 5), () -> ModParticles.opts(ModParticles.EMBER), 10));
    public static final RegistryObject<Block> MIRE_BELL = block("mire_bell", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19611_, 8,
                    flower().m_60953_(s -> 9), () -> ModParticles.opts(ModParticles.SPORE), 14));
    public static final RegistryObject<Block> STAR_BLOSSOM = block("star_blossom", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19591_, 8,
                    flower().m_60953_(s -> 8), () -> ModParticles.opts(ModParticles.STAR), 16));
    /**
     * The only bloom that pairs the plain flower() settings with a particle supplier, and it has
     * the largest final int of the seven, 30.
     */
    public static final RegistryObject<Block> CRIMSON_ROSE = block("crimson_rose", () ->
            new AureliaFlowerBlock(() -> MobEffects.f_19615_, 4,
                    flower(), () -> ModParticles.opts(ModParticles.BLOOM_PETAL), 30));
    /**
     * CrimsonPetalsBlock starts from a Blocks constant plus one chained call. FALLEN_GOLD_LEAVES
     * below reuses the same class and chain and only adds a MapColor.
     */
    public static final RegistryObject<Block> CRIMSON_PETALS = block("crimson_petals", () ->
            new CrimsonPetalsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_271445_).m_280170_()));
    public static final RegistryObject<Block> FALLEN_GOLD_LEAVES = block("fallen_gold_leaves", () ->
            new CrimsonPetalsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_271445_).m_280170_()
                    .m_284180_(MapColor.f_283757_)));

    // ---- lumen crystal ----
    public static final RegistryObject<Block> LUMEN_CRYSTAL_BLOCK = block("lumen_crystal_block", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152490_).m_284180_(MapColor.f_283757_)
                    .m_60953_(s -> 12)));
    /**
     * The three clusters share AmethystClusterBlock, the arguments 7 and 3, and one Blocks
     * constant. They differ in MapColor and in the constant their lambda returns: 10 here, 7 for
     * rime and 9 for ember.
     */
    public static final RegistryObject<Block> LUMEN_CRYSTAL_CLUSTER = block("lumen_crystal_cluster", () ->
            new AmethystClusterBlock(7, 3, BlockBehaviour.Properties.m_60926_(Blocks.f_152492_)
                    .m_284180_(MapColor.f_283757_).m_60953_(s -> 10)));
    public static final RegistryObject<Block> RIME_CRYSTAL_CLUSTER = block("rime_crystal_cluster", () ->
            new AmethystClusterBlock(7, 3, BlockBehaviour.Properties.m_60926_(Blocks.f_152492_)
                    .m_284180_(MapColor.f_283828_).m_60953_(s -> 7)));
    public static final RegistryObject<Block> EMBER_CRYSTAL_CLUSTER = block("ember_crystal_cluster", () ->
            new AmethystClusterBlock(7, 3, BlockBehaviour.Properties.m_60926_(Blocks.f_152492_)
                    .m_284180_(MapColor.f_283816_).m_60953_(s -> 9)));
    /**
     * Its lambda returns 15 for every state, the highest value any lambda in this class returns;
     * RUIN_BRAZIER uses 15 too.
     */
    public static final RegistryObject<Block> AURELIAN_LANTERN = block("aurelian_lantern", () ->
            new LanternBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50681_).m_60953_(s -> 15)));

    // ---- crimson glass ----
    public static final RegistryObject<Block> CRIMSON_GLASS = block("crimson_glass", () ->
            new GlassBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50214_)));
    /**
     * Panes use IronBarsBlock, which gives the thin connecting shape, with settings copied from a
     * Blocks constant. The leaded, dawn and dusk panes further down follow the same pattern.
     */
    public static final RegistryObject<Block> CRIMSON_GLASS_PANE = block("crimson_glass_pane", () ->
            new IronBarsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50370_)));

    // ---- ruin props ----
    public static final RegistryObject<Block> CRACKED_WALL = block("cracked_wall", () ->
            new CrackedWallBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_60978_(0.6f)));

    // ---- the first gate ----
    public static final RegistryObject<Block> AURELIAN_FRAME = block("aurelian_frame", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50706_)
                    .m_284180_(MapColor.f_283757_).m_60913_(5.0f, 1200.0f)));
    /** the active portal; registered manually (no BlockItem) */
    public static final RegistryObject<Block> AURELIAN_PORTAL = BLOCKS.register("aurelian_portal", () ->
            new AurelianPortalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50142_).m_60953_(s -> 12)));

    // ---- the rite chamber ----
    public static final RegistryObject<Block> LUMEN_SHRINE = block("lumen_shrine", () ->
            new LumenShrineBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_284180_(MapColor.f_283757_).m_60913_(-1.0f, 3_600_000.0f).m_60953_(s -> 13)
                    .m_60955_().m_278166_(PushReaction.BLOCK)));
    /**
     * Starts from m_284310_ rather than a Blocks constant, then takes the same -1.0f and
     * 3_600_000.0f pair and PushReaction.BLOCK as the shrine, so pistons cannot move it, and adds
     * m_222994_.
     */
    public static final RegistryObject<Block> FOG_GATE = block("fog_gate", () ->
            new FogGateBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_)
                    .m_60913_(-1.0f, 3_600_000.0f).m_60955_().m_60953_(s -> 6)
                    .m_278166_(PushReaction.BLOCK).m_222994_()));
    /**
     * Same chain as LUMEN_SHRINE except for its MapColor and a lambda returning 9 instead of 13.
     */
    public static final RegistryObject<Block> WITCH_ALTAR = block("witch_altar", () ->
            new WitchAltarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0f, 3_600_000.0f).m_60953_(s -> 9)
                    .m_60955_().m_278166_(PushReaction.BLOCK)));
    /**
     * Unlike the shrine, the fog gate and the altar, it has no PushReaction setting and no -1.0f
     * pair, only a 0.2f call.
     */
    public static final RegistryObject<Block> STARLIGHT_TEAR = block("starlight_tear", () ->
            new StarlightTearBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283869_)
                    .m_60978_(0.2f).m_60910_().m_60955_().m_60953_(s -> 12)
                    .m_60918_(SoundType.f_154654_)));
    /**
     * Keeps the -1.0f and 3_600_000.0f pair but, unlike the three blocks above it, sets no
     * PushReaction.
     */
    public static final RegistryObject<Block> LORE_TABLET = block("lore_tablet", () ->
            new LoreTabletBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(-1.0f, 3_600_000.0f).m_60955_()));
    /**
     * FLAME_VENT and FROST_GLYPH share one chain and differ only in their class and in their
     * lambda value, 3 against 4.
     */
    public static final RegistryObject<Block> FLAME_VENT = block("flame_vent", () ->
            new FlameVentBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(-1.0f, 3_600_000.0f).m_60953_(s -> 3)));
    public static final RegistryObject<Block> FROST_GLYPH = block("frost_glyph", () ->
            new FrostGlyphBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(-1.0f, 3_600_000.0f).m_60953_(s -> 4)));
    /**
     * Starts from a different Blocks constant than the other rite blocks, the same one that
     * OATH_ANCHOR and STRONGROOM_DOOR use.
     */
    public static final RegistryObject<Block> VERMILION_GATE = block("vermilion_gate", () ->
            new VermilionGateBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0f, 3_600_000.0f).m_60955_()));

    // ---- starforged ----
    public static final RegistryObject<Block> STARFORGED_BRICKS = block("starforged_bricks",
            () -> new Block(starforged()));
    /**
     * The entries through RIFT_CORRUPTION start from starforged(); ORRERY_BRASS and ASTRAL_GLASS
     * below build their own settings.
     */
    public static final RegistryObject<Block> STARFORGED_TILES = block("starforged_tiles",
            () -> new Block(starforged()));
    public static final RegistryObject<Block> STARFORGED_PILLAR = block("starforged_pillar",
            () -> new RotatedPillarBlock(starforged()));
    /**
     * Adds a lambda returning 6 onto starforged(). MERIDIAN_INLAY and RIFT_CORRUPTION also
     * override the colour.
     */
    public static final RegistryObject<Block> CONSTELLATION_TILE = block("constellation_tile",
            () -> new Block(starforged().m_60953_(s -> 6)));
    public static final RegistryObject<Block> MERIDIAN_INLAY = block("meridian_inlay",
            () -> new Block(starforged().m_284180_(MapColor.f_283757_).m_60953_(s -> 11)));
    public static final RegistryObject<Block> RIFT_CORRUPTION = block("rift_corruption",
            () -> new Block(starforged().m_284180_(MapColor.f_283889_).m_60953_(s -> 8)));
    public static final RegistryObject<Block> ORRERY_BRASS = block("orrery_brass",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152504_)
                    .m_284180_(MapColor.f_283757_)));
    /**
     * A GlassBlock built from a Blocks constant and a lambda returning 3; none of the starforged()
     * settings reach it.
     */
    public static final RegistryObject<Block> ASTRAL_GLASS = block("astral_glass",
            () -> new GlassBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50211_).m_60953_(s -> 3)));

    // ---- the Lens of the Zenith ----
    public static final RegistryObject<Block> MERIDIAN_LENS = block("meridian_lens", () ->
            new ObservatoryBlocks.Meridian(fixture().m_60955_()
                    .m_60953_(s -> s.m_61143_(ObservatoryBlocks.LIT) ? 15 : 8)
                    .m_60918_(SoundType.f_154654_), true));
    /**
     * Uses the same Meridian class as MERIDIAN_LENS and is told apart by its final false. Its
     * lambda tests ObservatoryBlocks.LIT on the state and yields 13 when set and 4 when not, where
     * the lens yields 15 and 8.
     */
    public static final RegistryObject<Block> MERIDIAN_RUNE = block("meridian_rune", () ->
            new ObservatoryBlocks.Meridian(fixture()
                    .m_60953_(s -> s.m_61143_(ObservatoryBlocks.LIT) ? 13 : 4), false));
    /**
     * Tests ObservatoryBlocks.FILLED instead of LIT, giving 12 when filled and 3 otherwise.
     * itemProps makes its item EPIC.
     */
    public static final RegistryObject<Block> LENS_SOCKET = block("lens_socket", () ->
            new ObservatoryBlocks.LensSocket(fixture().m_60955_()
                    .m_60953_(s -> s.m_61143_(ObservatoryBlocks.FILLED) ? 12 : 3)));
    /**
     * ZENITH_SEAL, STAR_DIAL and STAR_MURAL each take fixture() plus one constant lambda, 10, 7
     * and 5 in that order. Of the three, only the seal's item is EPIC.
     */
    public static final RegistryObject<Block> ZENITH_SEAL = block("zenith_seal", () ->
            new ObservatoryBlocks.ZenithSeal(fixture().m_60953_(s -> 10)));
    public static final RegistryObject<Block> STAR_DIAL = block("star_dial", () ->
            new ObservatoryBlocks.StarDial(fixture().m_60953_(s -> 7)));
    public static final RegistryObject<Block> STAR_MURAL = block("star_mural", () ->
            new ObservatoryBlocks.StarMural(fixture().m_60953_(s -> 5)));
    /**
     * Built as a GlassBlock rather than from fixture(). It restates the -1.0f pair and
     * PushReaction.BLOCK by hand and adds m_222994_, so a change to fixture() will not reach it.
     */
    public static final RegistryObject<Block> STAR_SEAL = block("star_seal", () ->
            new GlassBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50210_)
                    .m_60913_(-1.0f, 3_600_000.0f).m_60953_(s -> 9)
                    .m_278166_(PushReaction.BLOCK).m_222994_()));

    // ---- the Dusk of the Crimson Witch ----
    public static final RegistryObject<Block> OATH_ANCHOR = block("oath_anchor", () ->
            new OathAnchorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60913_(6.0f, 1200.0f).m_60955_().m_60953_(s -> 4)));
    /** registered without a BlockItem. */
    public static final RegistryObject<Block> EMBER_SCAR = BLOCKS.register("ember_scar", () ->
            new EmberScarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283816_).m_60910_().m_60955_()
                    .m_60966_().m_280170_().m_222994_()
                    .m_278166_(PushReaction.DESTROY)
                    .m_60918_(SoundType.f_56718_)
                    .m_60953_(s -> s.m_61143_(EmberScarBlock.LIT) ? 10 : 2)));
    /** registered without a BlockItem. */
    public static final RegistryObject<Block> PLANTED_CREST = BLOCKS.register("planted_crest", () ->
            new PlantedCrestBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_60955_().m_222994_().m_278166_(PushReaction.BLOCK)
                    .m_60918_(SoundType.f_56725_).m_60953_(s -> 8)));
    /** registered without a BlockItem. */
    public static final RegistryObject<Block> TIDE_POOL = BLOCKS.register("tide_pool", () ->
            new TidePoolBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283864_).m_60910_().m_60955_()
                    .m_60966_().m_280170_().m_222994_()
                    .m_278166_(PushReaction.DESTROY)
                    .m_60918_(SoundType.f_56752_)
                    .m_60953_(s -> 3)));

    // ---- the Green Deep ----
    public static final RegistryObject<Block> OSSUARY_BRICKS = block("ossuary_bricks", () ->
            new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283761_)
                    .m_60913_(2.2f, 6.0f).m_60918_(SoundType.f_56724_)));
    /**
     * The lambda yields 14 while CryptBrazierBlock.LIT is set and 0 otherwise. cryptFixture()
     * gives it the same base as the other crypt pieces.
     */
    public static final RegistryObject<Block> CRYPT_BRAZIER = block("crypt_brazier", () ->
            new CryptBrazierBlock(cryptFixture().m_60955_()
                    .m_60953_(s -> s.m_61143_(CryptBrazierBlock.LIT) ? 14 : 0)));
    /**
     * Both three-argument lambdas negate TombSlabBlock.OPEN on the state: they answer true while
     * the slab is closed and false once OPEN is set. For example, OPEN false gives true. Each call
     * reads the property afresh.
     */
    public static final RegistryObject<Block> TOMB_SLAB = block("tomb_slab", () ->
            new TombSlabBlock(cryptFixture().m_60955_()
                    .m_60960_((s, l, q) -> !s.m_61143_(TombSlabBlock.OPEN))
                    .m_60971_((s, l, q) -> !s.m_61143_(TombSlabBlock.OPEN))));
    /**
     * SEXTON_GATE and BARRED_GATE share CryptGateBlock and identical settings; only the final
     * boolean, false here and true for the barred gate, separates them.
     */
    public static final RegistryObject<Block> SEXTON_GATE = block("sexton_gate", () ->
            new CryptGateBlock(cryptFixture().m_60955_().m_60918_(SoundType.f_56728_), false));
    public static final RegistryObject<Block> BARRED_GATE = block("barred_gate", () ->
            new CryptGateBlock(cryptFixture().m_60955_().m_60918_(SoundType.f_56728_), true));
    /**
     * Starts from the gloamstone-brick Blocks constant with a 0.5f call, m_222994_ and
     * PushReaction.BLOCK, rather than from cryptFixture().
     */
    public static final RegistryObject<Block> ILLUSORY_WALL = block("illusory_wall", () ->
            new IllusoryWallBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152589_)
                    .m_284180_(MapColor.f_283889_).m_60978_(0.5f).m_222994_()
                    .m_278166_(PushReaction.BLOCK)));
    /**
     * BLADE_TRAP and FALLEN_PILGRIM differ only in their class and in the SoundType constant they
     * add to cryptFixture().
     */
    public static final RegistryObject<Block> BLADE_TRAP = block("blade_trap", () ->
            new BladeTrapBlock(cryptFixture().m_60955_().m_60918_(SoundType.f_56728_)));
    public static final RegistryObject<Block> FALLEN_PILGRIM = block("fallen_pilgrim", () ->
            new FallenPilgrimBlock(cryptFixture().m_60955_().m_60918_(SoundType.f_56724_)));
    /**
     * Chains many calls onto m_284310_, ending in PushReaction.DESTROY and a lambda returning 2.
     * It keeps an item, unlike the similarly built EMBER_SCAR and TIDE_POOL.
     */
    public static final RegistryObject<Block> BLOODSTAIN = block("bloodstain", () ->
            new BloodstainBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283913_).m_60910_()
                    .m_60955_().m_60966_().m_222994_().m_278166_(PushReaction.DESTROY)
                    .m_60918_(SoundType.f_56745_).m_60953_(s -> 2)));
    /**
     * Hands the whole state-to-number function to BloodAltarBlock::light, so the value is decided
     * in that class rather than in a lambda here.
     */
    public static final RegistryObject<Block> BLOOD_ALTAR = block("blood_altar", () ->
            new BloodAltarBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152589_)
                    .m_284180_(MapColor.f_283913_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_278166_(PushReaction.BLOCK).m_222994_().m_60955_()
                    .m_60953_(BloodAltarBlock::light)));
    /**
     * Takes only a Blocks constant and a colour, with none of the fixture settings.
     */
    public static final RegistryObject<Block> HUNT_RELIEF = block("hunt_relief", () ->
            new HuntReliefBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_284180_(MapColor.f_283761_)));

    // ---- the Blacksmith of Todesrast ----
    public static final RegistryObject<Block> RIME_BRICKS = block("rime_bricks", () ->
            new Block(rime()));
    /**
     * Apart from ICICLE and MIRROR_ICE, which are built inline, the rime family starts from
     * rime(), and the stairs read their base from RIME_BRICKS.
     */
    public static final RegistryObject<Block> CRACKED_RIME_BRICKS = block("cracked_rime_bricks", () ->
            new Block(rime()));
    public static final RegistryObject<Block> CHISELED_RIME_BRICKS = block("chiseled_rime_bricks", () ->
            new Block(rime()));
    public static final RegistryObject<Block> RIME_PILLAR = block("rime_pillar", () ->
            new RotatedPillarBlock(rime()));
    public static final RegistryObject<Block> RIME_BRICK_STAIRS = block("rime_brick_stairs", () ->
            new StairBlock(() -> ModBlocks.RIME_BRICKS.get().m_49966_(), rime()));
    public static final RegistryObject<Block> RIME_BRICK_SLAB = block("rime_brick_slab", () ->
            new SlabBlock(rime()));
    public static final RegistryObject<Block> RIME_BRICK_WALL = block("rime_brick_wall", () ->
            new WallBlock(rime()));
    /**
     * Chains m_60988_ after PushReaction.DESTROY, a call that no other block in this class makes.
     */
    public static final RegistryObject<Block> ICICLE = block("icicle", () ->
            new ThresholdBlocks.Icicle(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283828_)
                    .m_60978_(0.3f).m_60955_().m_60918_(SoundType.f_56744_)
                    .m_278166_(PushReaction.DESTROY).m_60988_()));
    /**
     * Takes 2.8f and 9.0f in its two-float call and adds m_60999_, which appears nowhere else
     * here.
     */
    public static final RegistryObject<Block> MIRROR_ICE = block("mirror_ice", () ->
            new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283828_)
                    .m_60913_(2.8f, 9.0f).m_60999_().m_60918_(SoundType.f_56744_)));
    /**
     * A plain Block on thresholdFixture() with no class of its own; its lambda returns 5.
     */
    public static final RegistryObject<Block> RIME_SEAL = block("rime_seal", () ->
            new Block(thresholdFixture().m_60918_(SoundType.f_56744_).m_60953_(s -> 5)));
    /**
     * THRESHOLD_VEIL and RIME_WARD write the same chain by hand instead of using
     * thresholdFixture(). They add m_60955_ and their own lambdas, 12 and 10.
     */
    public static final RegistryObject<Block> THRESHOLD_VEIL = block("threshold_veil", () ->
            new ThresholdBlocks.Veil(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_60955_().m_222994_().m_278166_(PushReaction.BLOCK)
                    .m_60953_(s -> 12).m_60918_(SoundType.f_56744_)));
    /**
     * Like BLOOD_ALTAR, passes a method reference, TollstoneBlock::light, instead of a fixed
     * number.
     */
    public static final RegistryObject<Block> TOLLSTONE = block("tollstone", () ->
            new TollstoneBlock(thresholdFixture().m_60953_(TollstoneBlock::light)));
    public static final RegistryObject<Block> RIME_WARD = block("rime_ward", () ->
            new ThresholdBlocks.Ward(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_60955_().m_222994_().m_278166_(PushReaction.BLOCK)
                    .m_60953_(s -> 10).m_60918_(SoundType.f_56744_)));
    /**
     * itemProps gives this skull's item EPIC plus two further chained settings; no other name gets
     * those.
     */
    public static final RegistryObject<Block> ISVARD_SKULL = block("isvard_skull", () ->
            new ThresholdBlocks.Skull(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283942_).m_60978_(1.0f).m_60955_()
                    .m_60918_(SoundType.f_56724_).m_278166_(PushReaction.DESTROY)));
    public static final RegistryObject<Block> TOLL_SHRINE = block("toll_shrine", () ->
            new ThresholdBlocks.TollShrine(thresholdFixture().m_60955_().m_60953_(s -> 7)));
    public static final RegistryObject<Block> RIME_MURAL = block("rime_mural", () ->
            new ThresholdBlocks.RimeMural(thresholdFixture().m_60953_(s -> 3)));

    // ---- the Architects ----
    public static final RegistryObject<Block> RUINSTONE = block("ruinstone", () ->
            new Block(ruin()));
    /**
     * Most of the Architects stonework is a plain Block on ruin(), so in this file the cracked,
     * mossy, chiseled, relief, paving and gilded variants differ only by name.
     */
    public static final RegistryObject<Block> RUINSTONE_BRICKS = block("ruinstone_bricks", () ->
            new Block(ruin()));
    public static final RegistryObject<Block> CRACKED_RUINSTONE_BRICKS = block("cracked_ruinstone_bricks", () ->
            new Block(ruin()));
    public static final RegistryObject<Block> MOSSY_RUINSTONE_BRICKS = block("mossy_ruinstone_bricks", () ->
            new Block(ruin()));
    /**
     * The base state comes from RUINSTONE_BRICKS, not from RUINSTONE.
     */
    public static final RegistryObject<Block> RUINSTONE_BRICK_STAIRS = block("ruinstone_brick_stairs", () ->
            new StairBlock(() -> ModBlocks.RUINSTONE_BRICKS.get().m_49966_(), ruin()));
    public static final RegistryObject<Block> RUINSTONE_BRICK_SLAB = block("ruinstone_brick_slab", () ->
            new SlabBlock(ruin()));
    public static final RegistryObject<Block> RUINSTONE_BRICK_WALL = block("ruinstone_brick_wall", () ->
            new WallBlock(ruin()));
    public static final RegistryObject<Block> RUINSTONE_PILLAR = block("ruinstone_pillar", () ->
            new RotatedPillarBlock(ruin()));
    public static final RegistryObject<Block> CHISELED_RUINSTONE = block("chiseled_ruinstone", () ->
            new Block(ruin()));
    public static final RegistryObject<Block> RUINSTONE_RELIEF = block("ruinstone_relief", () ->
            new Block(ruin()));
    public static final RegistryObject<Block> WORN_PAVING = block("worn_paving", () ->
            new Block(ruin()));
    /**
     * A SlabBlock on ruin(). It is tied to WORN_PAVING only by name, since SlabBlock takes no base
     * block.
     */
    public static final RegistryObject<Block> WORN_PAVING_SLAB = block("worn_paving_slab", () ->
            new SlabBlock(ruin()));
    public static final RegistryObject<Block> GILDED_RUINSTONE = block("gilded_ruinstone", () ->
            new Block(ruin()));
    /**
     * Completes the gloamstone set begun in the gloamstone section, but through gloam(), which
     * chains the same constants as GLOAMSTONE_BRICKS.
     */
    public static final RegistryObject<Block> CRACKED_GLOAMSTONE_BRICKS = block("cracked_gloamstone_bricks", () ->
            new Block(gloam()));
    /**
     * Reads GLOAMSTONE_BRICKS, declared far above, through the usual lazy supplier.
     */
    public static final RegistryObject<Block> GLOAMSTONE_BRICK_STAIRS = block("gloamstone_brick_stairs", () ->
            new StairBlock(() -> ModBlocks.GLOAMSTONE_BRICKS.get().m_49966_(), gloam()));
    public static final RegistryObject<Block> GLOAMSTONE_BRICK_SLAB = block("gloamstone_brick_slab", () ->
            new SlabBlock(gloam()));
    public static final RegistryObject<Block> GLOAMSTONE_BRICK_WALL = block("gloamstone_brick_wall", () ->
            new WallBlock(gloam()));
    public static final RegistryObject<Block> GLOAMSTONE_TILES = block("gloamstone_tiles", () ->
            new Block(gloam()));
    /**
     * agedMetal takes the colour as an argument. TARNISHED_GILDING and GILT_DOME_TILES pass the
     * same constant, and PATINA_PLATE passes another.
     */
    public static final RegistryObject<Block> TARNISHED_GILDING = block("tarnished_gilding", () ->
            new Block(agedMetal(MapColor.f_283757_)));
    public static final RegistryObject<Block> GILT_DOME_TILES = block("gilt_dome_tiles", () ->
            new Block(agedMetal(MapColor.f_283757_)));
    public static final RegistryObject<Block> PATINA_PLATE = block("patina_plate", () ->
            new Block(agedMetal(MapColor.f_283749_)));
    /**
     * VIRIDIAN_TILES, its stairs and its slab each chain the same MapColor onto ruin() on their
     * own, so a change of colour has to be made in all three.
     */
    public static final RegistryObject<Block> VIRIDIAN_TILES = block("viridian_tiles", () ->
            new Block(ruin().m_284180_(MapColor.f_283784_)));
    public static final RegistryObject<Block> VIRIDIAN_TILE_STAIRS = block("viridian_tile_stairs", () ->
            new StairBlock(() -> ModBlocks.VIRIDIAN_TILES.get().m_49966_(), ruin().m_284180_(MapColor.f_283784_)));
    public static final RegistryObject<Block> VIRIDIAN_TILE_SLAB = block("viridian_tile_slab", () ->
            new SlabBlock(ruin().m_284180_(MapColor.f_283784_)));
    /**
     * RUNIC_RUINSTONE and RUIN_LAMP add only a constant lambda to ruin(), 6 and 14.
     */
    public static final RegistryObject<Block> RUNIC_RUINSTONE = block("runic_ruinstone", () ->
            new Block(ruin().m_60953_(s -> 6)));
    public static final RegistryObject<Block> RUIN_LAMP = block("ruin_lamp", () ->
            new Block(ruin().m_60953_(s -> 14)));
    /**
     * Besides its settings, WaymarkBlock receives a second argument built by Block.m_49796_ from
     * six numbers. RUIN_BRAZIER and the PropBlock entries pass one the same way.
     */
    public static final RegistryObject<Block> WAYMARK = block("waymark", () ->
            new WaymarkBlock(ruin().m_60953_(s -> 9).m_60955_(),
                    Block.m_49796_(3, 0, 3, 13, 16, 13)));
    /**
     * Copies a Blocks constant and adds a lambda returning 7.
     */
    public static final RegistryObject<Block> GLOWMOSS = block("glowmoss", () ->
            new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152544_).m_60953_(s -> 7)));
    /**
     * ShapedBlock starts inline from the same Blocks constant agedMetal uses, with its own colour,
     * the pair 2.0f and 6.0f, a lambda returning 15 and an m_49796_ argument.
     */
    public static final RegistryObject<Block> RUIN_BRAZIER = block("ruin_brazier", () ->
            new ShapedBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152510_)
                    .m_284180_(MapColor.f_283749_).m_60913_(2.0f, 6.0f)
                    .m_60953_(s -> 15).m_60955_(),
                    Block.m_49796_(3, 0, 3, 13, 13, 13)));
    /**
     * Keeps an item even though it is built by hand like a fixture, with the -1.0f pair, m_222994_
     * and PushReaction.BLOCK.
     */
    public static final RegistryObject<Block> RUIN_LEVER = block("ruin_lever", () ->
            new RuinLeverBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_60955_().m_222994_().m_278166_(PushReaction.BLOCK)));
    /**
     * Registered straight through BLOCKS like AURELIAN_PORTAL, so it is absent from WITH_ITEMS and
     * has no BlockItem.
     */
    public static final RegistryObject<Block> GRAVE_GLOW = BLOCKS.register("grave_glow", () ->
            new GraveGlowBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_).m_60910_()
                    .m_60955_().m_60966_().m_280170_().m_222994_()
                    .m_278166_(PushReaction.DESTROY).m_60953_(s -> 13)));

    // ---- the quiet craft: plastered walls, old wood, reed, slate and the
    //      small things a folk lives among ----
    public static final RegistryObject<Block> PLASTER = block("plaster", () ->
            new Block(plasterwork()));
    /**
     * Shares plasterwork() with PLASTER; that helper sets the 1.2f and 3.0f pair for both.
     */
    public static final RegistryObject<Block> CROSSED_PLASTER = block("crossed_plaster", () ->
            new Block(plasterwork()));
    /**
     * This MapColor is also passed to oldWood for the weathered stairs, slab and fence,
     * NOTICE_BOARD, WIND_CHIMES, SIGNPOST and RESIDENT_SEAT.
     */
    public static final RegistryObject<Block> WEATHERED_PLANKS = block("weathered_planks", () ->
            new Block(oldWood(MapColor.f_283748_)));
    public static final RegistryObject<Block> WEATHERED_STAIRS = block("weathered_stairs", () ->
            new StairBlock(() -> ModBlocks.WEATHERED_PLANKS.get().m_49966_(), oldWood(MapColor.f_283748_)));
    public static final RegistryObject<Block> WEATHERED_SLAB = block("weathered_slab", () ->
            new SlabBlock(oldWood(MapColor.f_283748_)));
    public static final RegistryObject<Block> WEATHERED_FENCE = block("weathered_fence", () ->
            new FenceBlock(oldWood(MapColor.f_283748_)));
    /**
     * The only weathered piece given a different MapColor.
     */
    public static final RegistryObject<Block> WEATHERED_BEAM = block("weathered_beam", () ->
            new RotatedPillarBlock(oldWood(MapColor.f_283774_)));
    /**
     * The charred planks and beam share one MapColor through oldWood, the same constant
     * starforged() uses.
     */
    public static final RegistryObject<Block> CHARRED_PLANKS = block("charred_planks", () ->
            new Block(oldWood(MapColor.f_283927_)));
    public static final RegistryObject<Block> CHARRED_BEAM = block("charred_beam", () ->
            new RotatedPillarBlock(oldWood(MapColor.f_283927_)));
    public static final RegistryObject<Block> THATCH = block("thatch", () ->
            new Block(reed()));
    /**
     * The thatch stairs read THATCH's base state. reed() also feeds SKEP and SCARECROW_HEAD below.
     */
    public static final RegistryObject<Block> THATCH_STAIRS = block("thatch_stairs", () ->
            new StairBlock(() -> ModBlocks.THATCH.get().m_49966_(), reed()));
    public static final RegistryObject<Block> THATCH_SLAB = block("thatch_slab", () ->
            new SlabBlock(reed()));
    public static final RegistryObject<Block> SLATE_SHINGLES = block("slate_shingles", () ->
            new Block(slate()));
    /**
     * The slate stairs read SLATE_SHINGLES, and slate() sets the 2.0f and 6.0f pair for the whole
     * roof set.
     */
    public static final RegistryObject<Block> SLATE_SHINGLE_STAIRS = block("slate_shingle_stairs", () ->
            new StairBlock(() -> ModBlocks.SLATE_SHINGLES.get().m_49966_(), slate()));
    public static final RegistryObject<Block> SLATE_SHINGLE_SLAB = block("slate_shingle_slab", () ->
            new SlabBlock(slate()));
    /**
     * The three house panes each copy a different Blocks constant into IronBarsBlock, like
     * CRIMSON_GLASS_PANE.
     */
    public static final RegistryObject<Block> LEADED_GLASS_PANE = block("leaded_glass_pane", () ->
            new IronBarsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50185_)));
    public static final RegistryObject<Block> DAWN_GLASS_PANE = block("dawn_glass_pane", () ->
            new IronBarsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50304_)));
    public static final RegistryObject<Block> DUSK_GLASS_PANE = block("dusk_glass_pane", () ->
            new IronBarsBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50367_)));
    /**
     * CANDLE_SHRINE and OFFERING_BOWL share a Blocks constant and the 1.5f and 6.0f pair with
     * HEADSTONE. Only the shrine adds a lambda, returning 13.
     */
    public static final RegistryObject<Block> CANDLE_SHRINE = block("candle_shrine", () ->
            new CandleShrineBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(1.5f, 6.0f).m_60955_().m_60953_(s -> 13)));
    public static final RegistryObject<Block> OFFERING_BOWL = block("offering_bowl", () ->
            new OfferingBowlBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(1.5f, 6.0f).m_60955_()));
    /**
     * NOTICE_BOARD, SIGNPOST and RESIDENT_SEAT all use oldWood with the weathered colour and one
     * m_60955_ call, so only their classes differ.
     */
    public static final RegistryObject<Block> NOTICE_BOARD = block("notice_board", () ->
            new NoticeBoardBlock(oldWood(MapColor.f_283748_).m_60955_()));
    /**
     * Adds 0.4f, m_60955_ and m_60910_ to oldWood.
     */
    public static final RegistryObject<Block> WIND_CHIMES = block("wind_chimes", () ->
            new WindChimesBlock(oldWood(MapColor.f_283748_).m_60978_(0.4f)
                    .m_60955_().m_60910_()));
    /**
     * PropBlock takes settings plus an m_49796_ argument, and each of the three props passes its
     * own six numbers.
     */
    public static final RegistryObject<Block> HEADSTONE = block("headstone", () ->
            new PropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_)
                    .m_60913_(1.5f, 6.0f).m_60955_(), Block.m_49796_(3, 0, 3, 13, 12, 13)));
    /**
     * SKEP and SCARECROW_HEAD share reed() with the 0.5f call and m_60955_. Only the fifth number
     * of their m_49796_ call differs, 13 against 12.
     */
    public static final RegistryObject<Block> SKEP = block("skep", () ->
            new PropBlock(reed().m_60978_(0.5f).m_60955_(), Block.m_49796_(2, 0, 2, 14, 13, 14)));
    public static final RegistryObject<Block> SCARECROW_HEAD = block("scarecrow_head", () ->
            new PropBlock(reed().m_60978_(0.5f).m_60955_(), Block.m_49796_(2, 0, 2, 14, 12, 14)));
    /**
     * Built from the same Blocks constant and -1.0f pair as VERMILION_GATE, with m_222994_ and
     * PushReaction.BLOCK, but without m_60955_.
     */
    public static final RegistryObject<Block> STRONGROOM_DOOR = block("strongroom_door", () ->
            new StrongroomDoorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_284180_(MapColor.f_283818_).m_60913_(-1.0f, 3_600_000.0f)
                    .m_222994_().m_278166_(PushReaction.BLOCK)));

    // ---- letters, signposts, deed banners and seats ----
    public static final RegistryObject<Block> LETTER = block("letter", () ->
            new LetterBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50336_)
                    .m_284180_(MapColor.f_283761_).m_60978_(0.1f).m_60955_().m_60910_()));
    public static final RegistryObject<Block> SIGNPOST = block("signpost", () ->
            new SignpostBlock(oldWood(MapColor.f_283748_).m_60955_()));
    /**
     * Follows LETTER's pattern of a Blocks constant, a MapColor, one single-float call, m_60955_
     * and m_60910_, with 0.6f where the letter has 0.1f.
     */
    public static final RegistryObject<Block> DEED_BANNER = block("deed_banner", () ->
            new DeedBannerBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50041_)
                    .m_284180_(MapColor.f_283818_).m_60978_(0.6f).m_60955_().m_60910_()));
    public static final RegistryObject<Block> RESIDENT_SEAT = block("resident_seat", () ->
            new ResidentSeatBlock(oldWood(MapColor.f_283748_).m_60955_()));

    // ---- helpers ----
    private static BlockBehaviour.Properties stone() {
        // Used only by AURELITE, POLISHED_AURELITE and GILDED_AURELITE.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50069_).m_284180_(MapColor.f_283761_);
    }

    private static BlockBehaviour.Properties bricks() {
        // bricks(), rime(), ruin() and thresholdFixture() all start from this same Blocks
        // constant; bricks(), rime() and ruin() differ only in MapColor.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_284180_(MapColor.f_283761_);
    }

    private static BlockBehaviour.Properties everwood() {
        // Same pair as EVERWOOD_PLANKS. The everwood stairs, slab, fence, gate, door, trapdoor and
        // pressure plate build on it.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50742_).m_284180_(MapColor.f_283757_);
    }

    private static BlockBehaviour.Properties flower() {
        // The only helper without a MapColor. Instead it chains BlockBehaviour.OffsetType.XZ,
        // which shifts each flower sideways by an amount based on its position so rows of them do
        // not line up. Every AureliaFlowerBlock starts from here.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50112_).m_222979_(BlockBehaviour.OffsetType.XZ);
    }

    private static BlockBehaviour.Properties starforged() {
        // Shares its Blocks constant with gloam() and fixture() but has its own MapColor.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152589_).m_284180_(MapColor.f_283927_);
    }

    /** indestructible, push-proof fixtures. */
    private static BlockBehaviour.Properties fixture() {
        // Called by MERIDIAN_LENS, MERIDIAN_RUNE, LENS_SOCKET, ZENITH_SEAL, STAR_DIAL and
        // STAR_MURAL, and each of them chains its lambda onto the result.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152589_).m_284180_(MapColor.f_283889_)
                .m_60913_(-1.0f, 3_600_000.0f).m_278166_(PushReaction.BLOCK);
    }

    /** crypt fixtures: like fixture(), but with no loot table. */
    private static BlockBehaviour.Properties cryptFixture() {
        // Called by CRYPT_BRAZIER, TOMB_SLAB, both crypt gates, BLADE_TRAP and FALLEN_PILGRIM, and
        // each of them adds m_60955_.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152589_).m_284180_(MapColor.f_283889_)
                .m_60913_(-1.0f, 3_600_000.0f).m_278166_(PushReaction.BLOCK).m_222994_();
    }

    /** breakable rime stonework. */
    private static BlockBehaviour.Properties rime() {
        // Same Blocks constant as bricks(), with the MapColor that ICICLE, MIRROR_ICE and
        // thresholdFixture() also use.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_284180_(MapColor.f_283828_);
    }

    /** indestructible, push-proof threshold fixtures with no loot table. */
    private static BlockBehaviour.Properties thresholdFixture() {
        // Used by RIME_SEAL, TOLLSTONE, TOLL_SHRINE and RIME_MURAL, while THRESHOLD_VEIL and
        // RIME_WARD write a similar chain by hand.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_284180_(MapColor.f_283828_)
                .m_60913_(-1.0f, 3_600_000.0f).m_278166_(PushReaction.BLOCK).m_222994_();
    }

    private static BlockBehaviour.Properties ruin() {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_284180_(MapColor.f_283947_);
    }

    private static BlockBehaviour.Properties gloam() {
        // Chains the same first two calls as fixture(), without the two settings that fixture()
        // adds after them.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152589_).m_284180_(MapColor.f_283889_);
    }

    /** age-darkened metal in the given colour. */
    private static BlockBehaviour.Properties agedMetal(MapColor color) {
        // Used by TARNISHED_GILDING, GILT_DOME_TILES and PATINA_PLATE; RUIN_BRAZIER copies its
        // Blocks constant inline.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152510_).m_284180_(color);
    }

    /** whitewashed plaster walls. */
    private static BlockBehaviour.Properties plasterwork() {
        // Both plaster blocks take the 1.2f and 3.0f pair from here.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50352_)
                .m_284180_(MapColor.f_283942_).m_60913_(1.2f, 3.0f);
    }

    /** old timber in the given colour. */
    private static BlockBehaviour.Properties oldWood(MapColor color) {
        // Callers choose among three MapColor constants in this class: one for the weathered set
        // and the house props, one for WEATHERED_BEAM and one for the charred pair.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_284180_(color);
    }

    /** dry reed and thatch. */
    private static BlockBehaviour.Properties reed() {
        // The colour here is the same constant that oldWood receives for the weathered set.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50335_).m_284180_(MapColor.f_283748_);
    }

    /** split slate roofing. */
    private static BlockBehaviour.Properties slate() {
        // Slate carries its own 2.0f and 6.0f pair, the same pair RUIN_BRAZIER sets.
        return BlockBehaviour.Properties.m_60926_(Blocks.f_152559_)
                .m_284180_(MapColor.f_283818_).m_60913_(2.0f, 6.0f);
    }

    /** a block with an item form; one call site decides both. */
    private static <T extends Block> RegistryObject<T> block(String name, Supplier<T> factory) {
        // Registering only queues the factory, so nothing is constructed yet. DeferredRegister
        // rejects a name that is already queued, so every name must be unique across the class.
        RegistryObject<T> block = BLOCKS.register(name, factory);
        // Entries are added in declaration order during class init, so WITH_ITEMS lists exactly
        // the blocks made through this method, in the order their fields appear. For example,
        // block("aurelite", ...) makes AURELITE the first entry. Direct BLOCKS.register calls
        // never reach this list.
        WITH_ITEMS.add(block);
        // The item takes the same name in ModItems.ITEMS. Its supplier calls block.get() only when
        // items register, which Forge does after blocks; calling get() here would fail, since the
        // block does not exist during class init. itemProps(name) also runs inside that supplier,
        // so "aurelite", for example, falls to the default case.
        ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), itemProps(name)));
        // Returns the same RegistryObject that went into BLOCKS, so the field, WITH_ITEMS and the
        // item supplier all refer to one entry.
        return block;
    }

    /** rarity and stack rules for the few special block items. */
    private static Item.Properties itemProps(String name) {
        // A new Item.Properties is made on each call, so settings chosen for one name never reach
        // another item.
        Item.Properties props = new Item.Properties();
        // Matches the registry name string exactly. A name that is not listed, or is spelt
        // differently from its block() call, falls to default.
        switch (name) {
            // These six names share Rarity.EPIC, and each must match a block() name, for example
            // "zenith_seal" for ZENITH_SEAL.
            case "lumen_shrine", "witch_altar", "fog_gate", "zenith_seal", "meridian_lens", "lens_socket" ->
                    props.m_41497_(Rarity.EPIC);
            // Two names get Rarity.RARE and nothing else.
            case "starlight_tear", "aurelian_frame" -> props.m_41497_(Rarity.RARE);
            // The only case with calls chained after the rarity: m_41487_ with 1, then m_41486_.
            // Tracing itemProps("isvard_skull"): it sets EPIC, makes both calls, then returns
            // props.
            case "isvard_skull" -> props.m_41497_(Rarity.EPIC).m_41487_(1).m_41486_();
            // The empty default leaves every other block item on a fresh Item.Properties with no
            // settings added.
            default -> {}
        }
        // Returned to the item supplier in block(), which passes it to the BlockItem constructor.
        return props;
    }
}
