// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod names, each a plain instance of the right block class with the properties the
 * mod reads or sets, registered under its id when this class loads. The ids are the stand-in's reading of
 * the SRG names (there are no mappings here); a few may differ from the game's.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_()));
    /**
     * Blocks built here as a plain Block with strength 1.5 get that strength whatever the game
     * gives them (the game gives dirt 0.5 and cobblestone 2.0), and no light level of their own.
     */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50599_ = register("podzol", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50652_ = register("cobblestone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50741_ = register("spruce_planks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50742_ = register("birch_planks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50745_ = register("dark_oak_planks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Bedrock breaks here like any 1.5-strength block; the game's bedrock is unbreakable.
     */
    public static final Block f_50752_ = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_60955_()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_().m_60955_().m_60953_(s -> 15)));
    public static final Block f_49992_ = register("sand", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50001_ = register("birch_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50005_ = register("stripped_spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50006_ = register("stripped_birch_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50009_ = register("stripped_dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50013_ = register("birch_wood", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50043_ = register("dark_oak_wood", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50045_ = register("stripped_spruce_wood", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50046_ = register("stripped_birch_wood", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50050_ = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50055_ = register("dark_oak_leaves", new LeavesBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50058_ = register("glass", new GlassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50062_ = register("sandstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50064_ = register("cut_sandstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50066_ = register("white_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50017_ = register("light_blue_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50021_ = register("gray_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50022_ = register("light_gray_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50024_ = register("purple_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50025_ = register("blue_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50026_ = register("brown_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50027_ = register("green_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50028_ = register("red_bed", new BedBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.2F).m_60955_()));
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_()));
    public static final Block f_50034_ = register("grass", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50035_ = register("fern", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50036_ = register("dead_bush", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50041_ = register("white_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50097_ = register("light_blue_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50102_ = register("light_gray_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50105_ = register("blue_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50106_ = register("brown_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50108_ = register("red_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50109_ = register("black_wool", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50111_ = register("dandelion", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50112_ = register("poppy", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50115_ = register("azure_bluet", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50120_ = register("oxeye_daisy", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50121_ = register("cornflower", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_50074_ = register("gold_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50075_ = register("iron_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50078_ = register("bookshelf", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Fire is a plain block here, with no AGE property, spreading or burn-out, unlike the game's
     * FireBlock.
     */
    public static final Block f_50083_ = register("fire", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_()));
    /**
     * Redstone wire is a plain block here, without the game's power level and side connection
     * properties.
     */
    public static final Block f_50088_ = register("redstone_wire", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_()));
    public static final Block f_50092_ = register("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50093_ = register("farmland", new FarmBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50095_ = register("oak_sign", new SignBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F), WoodType.f_61830_));
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F).m_280170_()));
    public static final Block f_50126_ = register("ice", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50129_ = register("clay", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50134_ = register("netherrack", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50136_ = register("soul_soil", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50137_ = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50142_ = register("nether_portal", new NetherPortalBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60913_(-1.0F, 0.0F).m_60955_().m_60953_(s -> 11)));
    public static final Block f_50145_ = register("cake", new CakeBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50155_ = register("ladder", new LadderBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.4F).m_60955_()));
    public static final Block f_50156_ = register("rail", new RailBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.7F)));
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    public static final Block f_50184_ = register("chain", new ChainBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    /**
     * Glass pane gets iron bars' strength 5.0 here; the game's glass pane breaks at 0.3.
     */
    public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    public static final Block f_50191_ = register("vine", new VineBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.2F).m_280170_()));
    /**
     * Brick stairs are based on stone here; the game bases them on bricks.
     */
    public static final Block f_50194_ = register("brick_stairs", new StairBlock(() -> Blocks.f_50069_.m_49966_(), BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50196_ = register("mycelium", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50203_ = register("end_stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50210_ = register("light_blue_stained_glass", new GlassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50211_ = register("yellow_stained_glass", new GlassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50214_ = register("pink_stained_glass", new GlassBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.3F).m_60955_().m_60918_(SoundType.f_56744_)));
    public static final Block f_50217_ = register("spruce_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50221_ = register("dark_oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50222_ = register("stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50228_ = register("diorite", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50231_ = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50237_ = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50241_ = register("chiseled_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50256_ = register("melon", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50266_ = register("furnace", new FurnaceBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F)));
    /**
     * Spruce stairs are based on stone here; the game bases them on spruce planks (f_50741_
     * above).
     */
    public static final Block f_50269_ = register("spruce_stairs", new StairBlock(() -> Blocks.f_50069_.m_49966_(), BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50276_ = register("cauldron", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50301_ = register("emerald_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50304_ = register("white_stained_glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    public static final Block f_50306_ = register("cobblestone_wall", new WallBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50310_ = register("skeleton_skull", new SkullBlock(BlockBehaviour.Properties.m_284310_().m_60978_(1.0F)));
    public static final Block f_50322_ = register("anvil", new AnvilBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F)));
    /**
     * Hopper is a plain block here, with no FACING or ENABLED property and no block entity, unlike
     * the game's HopperBlock.
     */
    public static final Block f_50324_ = register("hopper", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50332_ = register("quartz_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50335_ = register("hay_block", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50336_ = register("terracotta", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50343_ = register("white_carpet", new CarpetBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F)));
    /**
     * Spruce fence is a plain block, so it has none of the connection properties that oak_fence's
     * FenceBlock has; in the game both are fences.
     */
    public static final Block f_50344_ = register("spruce_fence", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50348_ = register("red_carpet", new CarpetBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F)));
    public static final Block f_50350_ = register("coal_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50352_ = register("light_gray_terracotta", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Sea lantern gives no light here; the game's, like its glowstone, shines at level 15.
     */
    public static final Block f_50353_ = register("sea_lantern", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50354_ = register("packed_ice", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50367_ = register("gray_stained_glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    public static final Block f_50370_ = register("light_gray_stained_glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60955_()));
    /** DARK_OAK_STAIRS: the callers (Cathedral.pew) set it as a wooden stair with FACING and HALF. */
    public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(() -> Blocks.f_50745_.m_49966_(), BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50386_ = register("dark_prismarine", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /** BLUE_WALL_BANNER: the callers (Citadel) set WallBannerBlock.FACING on it. */
    public static final Block f_50389_ = register("blue_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1.0F)));
    /** RED_WALL_BANNER: the callers (Musterhold, beside its red banners) set WallBannerBlock.FACING on it. */
    public static final Block f_50392_ = register("red_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1.0F)));
    public static final Block f_50399_ = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50405_ = register("smooth_stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50411_ = register("cobblestone_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_50414_ = register("white_banner", new BannerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1.0F)));
    public static final Block f_50417_ = register("light_blue_banner", new BannerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1.0F)));
    public static final Block f_50428_ = register("red_banner", new BannerBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(1.0F)));
    /**
     * Frosted ice is plain here: no AGE property and no melting, unlike the game's
     * FrostedIceBlock.
     */
    public static final Block f_50449_ = register("frosted_ice", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Magma block is plain here: no light and no harm to entities standing on it, unlike the
     * game's.
     */
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50452_ = register("red_nether_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50453_ = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    /**
     * Glowstone gives no light here, where the game's shines at level 15.
     */
    public static final Block f_50470_ = register("glowstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50471_ = register("white_concrete", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50479_ = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    /**
     * Scaffolding is plain here, with none of the game's DISTANCE, BOTTOM or WATERLOGGED
     * properties and no climbing.
     */
    public static final Block f_50483_ = register("scaffolding", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50484_ = register("spruce_door", new DoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50488_ = register("dark_oak_door", new DoorBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50551_ = register("dried_kelp_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /** A coral wall fan: the callers give it BaseCoralWallFanBlock.FACING (the colour is not plain from them). */
    public static final Block f_50561_ = register("fire_coral_wall_fan", new BaseCoralWallFanBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_()));
    public static final Block f_50568_ = register("blue_ice", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50618_ = register("barrel", new BarrelBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50620_ = register("blast_furnace", new FurnaceBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F)));
    /**
     * Grindstone is plain here, without the FACE and FACING properties of the game's
     * GrindstoneBlock.
     */
    public static final Block f_50623_ = register("grindstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50624_ = register("lectern", new LecternBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F)));
    public static final Block f_50625_ = register("smithing_table", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50680_ = register("bell", new BellBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F)));
    public static final Block f_50681_ = register("lantern", new LanternBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).m_60953_(s -> 15).m_60955_()));
    /**
     * Soul lantern shines at 15 here, like the lantern; the game's gives 10.
     */
    public static final Block f_50682_ = register("soul_lantern", new LanternBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).m_60953_(s -> 15).m_60955_()));
    public static final Block f_50683_ = register("campfire", new CampfireBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0).m_60955_()));
    /**
     * A lit soul campfire gives 15 here; the game's gives 10.
     */
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0).m_60955_()));
    public static final Block f_50706_ = register("crying_obsidian", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50711_ = register("lodestone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50716_ = register("target", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50719_ = register("honey_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50730_ = register("blackstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50734_ = register("polished_blackstone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152476_ = register("water_cauldron", new LayeredCauldronBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F).m_60955_()));
    public static final Block f_152481_ = register("dirt_path", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152482_ = register("candle", new CandleBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F).m_60955_()));
    public static final Block f_152490_ = register("amethyst_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * The cluster gives no light here; the game's shines at level 5.
     */
    public static final Block f_152492_ = register("amethyst_cluster", new AmethystClusterBlock(7, 3, BlockBehaviour.Properties.m_284310_().m_60978_(1.5F).m_60955_()));
    public static final Block f_152496_ = register("tuff", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152497_ = register("calcite", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152499_ = register("powder_snow", new Block(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_()));
    public static final Block f_152504_ = register("copper_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152507_ = register("cut_copper", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152508_ = register("oxidized_cut_copper", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152510_ = register("exposed_copper", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /** RED_CANDLE: the callers give it CandleBlock.CANDLES. */
    public static final Block f_152523_ = register("red_candle", new CandleBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F).m_60955_()));
    public static final Block f_152543_ = register("moss_carpet", new CarpetBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.1F)));
    public static final Block f_152544_ = register("moss_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152548_ = register("hanging_roots", new BushBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_().m_60955_()));
    public static final Block f_152549_ = register("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152551_ = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152553_ = register("cobbled_deepslate_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152554_ = register("cobbled_deepslate_wall", new WallBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152555_ = register("polished_deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Based on stone here; the game bases these stairs on polished deepslate (f_152555_ above).
     */
    public static final Block f_152556_ = register("polished_deepslate_stairs", new StairBlock(() -> Blocks.f_50069_.m_49966_(), BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152557_ = register("polished_deepslate_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152558_ = register("polished_deepslate_wall", new WallBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152559_ = register("deepslate_tiles", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152587_ = register("lightning_rod", new LightningRodBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_152589_ = register("deepslate_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Based on stone here; the game bases these stairs on deepslate bricks (f_152589_ above).
     */
    public static final Block f_152590_ = register("deepslate_brick_stairs", new StairBlock(() -> Blocks.f_50069_.m_49966_(), BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152591_ = register("deepslate_brick_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152593_ = register("chiseled_deepslate", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152594_ = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152595_ = register("cracked_deepslate_tiles", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152597_ = register("smooth_basalt", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152600_ = register("raw_gold_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_220833_ = register("mangrove_roots", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_220843_ = register("packed_mud", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_220864_ = register("mud", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Decorated pot is plain here: no FACING or WATERLOGGED property and no block entity, unlike
     * the game's.
     */
    public static final Block f_271197_ = register("decorated_pot", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_271445_ = register("pink_petals", new PinkPetalsBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60966_().m_280170_()));

    static {
        // The sign block entity type is registered when this class loads, not with the other block
        // entity types as in the game, and only if its id is still free.
        ResourceLocation sign = new ResourceLocation("minecraft", "sign");
        if (!ForgeRegistries.BLOCK_ENTITY_TYPES.containsKey(sign)) {
            ForgeRegistries.BLOCK_ENTITY_TYPES.register(sign, SignBlockEntity.TYPE);
        }
    }

    private Blocks() {
    }

    private static Block register(String path, Block block) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        // An id already taken keeps its earlier block, and this instance is returned without being
        // registered; the game's registry refuses a duplicate id instead.
        if (!ForgeRegistries.BLOCKS.containsKey(id)) {
            ForgeRegistries.BLOCKS.register(id, block);
        }
        return block;
    }
}
