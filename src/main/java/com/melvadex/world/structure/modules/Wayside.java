/*
 * Registers six small roadside modules and builds each of them into a Canvas from local offsets
 * around the origin. Each module picks a variant and its details from Variants rolls and
 * per-column Canvas rolls. It finds ground heights with FolkKit.ground and skips placements where
 * that returns Integer.MIN_VALUE. Shared helpers set a facing, scatter flowers and drop letters.
 * Within each build, later calls overwrite earlier ones, so their order shapes the result.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.hearth.OfferingBowlBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.FolkKit;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;
import com.melvadex.world.structure.Variants;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** All small wayside modules in one place. */
public final class Wayside {

    private Wayside() {}

    /**
     * register must run before any of these names is looked up. Each call passes a name, a module,
     * a radius and a slope to add.
     */
    public static void register() {
        add("roadside_offering", new Offering(), 4, 3);
        add("lone_grave", new Grave(), 4, 3);
        add("lone_well", new Well(), 4, 2);
        add("abandoned_wagon", new Wagon(), 6, 2);
        add("crossroads", new Crossroads(), 5, 3);
        add("scarecrow_field", new Field(), 7, 2);
    }

    /**
     * The module and its single-module layout are registered under the same name, so the layout
     * and the builder match by that string.
     */
    private static void add(String name, Modules.Module module, int radius, int slope) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, slope, false, 0));
    }

    /**
     * Returns the state with BlockStateProperties.f_61374_ set to d. The signpost, headstone and
     * scarecrow head use it.
     */
    private static BlockState facing(BlockState state, Direction d) {
        return state.m_61124_(BlockStateProperties.f_61374_, d);
    }

    /** Scatters wildflowers over an area once the ground is settled. */
    private static void flowers(Canvas c, int x1, int z1, int x2, int z2, double share) {
        // Each column in the inclusive rectangle passes with the given share. For example, 0.16
        // over the 7x7 square of Offering works out to about 8 of 49 columns.
        for (int x = x1; x <= x2; x++)
            for (int z = z1; z <= z2; z++) {
                if (!c.chance(x, 201, z, share)) continue;
                int g = FolkKit.ground(c, x, z);
                // The MIN_VALUE check comes first because g + 1 on a missing ground would give a
                // meaningless height. Flowers go only on top of an f_50440_ block.
                if (g != Integer.MIN_VALUE && c.get(x, g, z).m_60713_(Blocks.f_50440_))
                    FolkKit.soft(c, x, g + 1, z, FolkKit.flower(c, x, z));
            }
    }

    // ------------------------------------------------------------  the roadside offering

    public static class Offering implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -5, -8, -5, 5, 10, 5 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // The biome is read twice. It chooses the FolkKit style here, and on the next lines it
            // marks the two golden biomes.
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            Palette stone = RuinKit.stone(0.6);
            boolean golden = RuinKit.biome(c).equals("everbloom_glade")
                    || RuinKit.biome(c).equals("aureate_meadows");
            int v = Variants.pick(c, 3);
            // A tree variant outside golden lands is re-rolled into 0 or 1. With a roll of 0.62,
            // for example, 0.62 * 2 = 1.24 truncates to 1, giving the stele.
            if (v == 2 && !golden) v = (int) (Variants.roll(c, 4) * 2);     // tree style is for golden lands
            boolean left = Variants.roll(c, 5) < 0.7;                       // most bowls are left filled
            // The FILLED flag of the bowl follows left. The candles in variant 0 get the same
            // flag.
            BlockState bowl = ModBlocks.OFFERING_BOWL.get().m_49966_()
                    .m_61124_(OfferingBowlBlock.FILLED, left);

            // The shrine covers x -1..1 and z -1..0. Each column gets a foundation and is cleared
            // up to y 5 before the walls go in, so the clearing cannot erase them.
            if (v == 0) {   // the old stone
                for (int x = -1; x <= 1; x++) {
                    for (int z = -1; z <= 0; z++) {
                        c.foundation(x, z, 0, 8, stone);
                        c.clear(x, 1, z, x, 5, z);
                    }
                    c.fill(x, 1, -1, x, 3, -1, stone);
                    // The back row is capped with the chiseled block in the middle and slabs on
                    // either side. The front row gets a slab roof at the same height.
                    c.set(x, 4, -1, x == 0 ? Palette.of(RuinKit.chiseled()) : Palette.of(RuinKit.slab(false)));
                    c.set(x, 4, 0, RuinKit.slab(false));
                }
                // Solid sides at x = ±1 leave the middle of the front row open as a niche. The
                // niche has paving at y 0, the bowl at y 1, a stair lintel at y 3, and the gilded
                // block in the back wall behind the bowl.
                c.fill(-1, 1, 0, -1, 3, 0, stone); c.fill(1, 1, 0, 1, 3, 0, stone);   // half walls
                c.set(0, 3, 0, RuinKit.stairs(Direction.SOUTH, true));
                c.set(0, 0, 0, RuinKit.paving());
                c.set(0, 1, 0, bowl);
                c.set(0, 2, -1, RuinKit.gilded());
                // Candles go to the ground at x = -2 and x = 2 in front of the shrine: 2 on the
                // left side and 3 on the right.
                for (int side = -1; side <= 1; side += 2) {
                    int g = FolkKit.ground(c, side * 2, 1);
                    if (g != Integer.MIN_VALUE) FolkKit.soft(c, side * 2, g + 1, 1,
                            FolkKit.candles(2 + (side > 0 ? 1 : 0), left));
                }
            } else if (v == 1) {   // the weathered stele
                // The stele is one column of bricks, pillar, relief and a slab cap. The bowl sits
                // on paving that replaces the ground block at z = 1.
                c.foundation(0, 0, 0, 8, stone);
                c.clear(0, 1, 0, 0, 5, 0);
                c.set(0, 1, 0, RuinKit.bricks());
                c.set(0, 2, 0, RuinKit.pillar(Direction.Axis.Y));
                c.set(0, 3, 0, RuinKit.relief());
                c.set(0, 4, 0, RuinKit.slab(false));
                int g = FolkKit.ground(c, 0, 1);
                if (g != Integer.MIN_VALUE) {
                    c.set(0, g, 1, RuinKit.paving());
                    c.set(0, g + 1, 1, bowl);
                }
                int pg = FolkKit.ground(c, 2, -1);
                // A three-high fence post at (2,-1) has a fence arm at (1, pg+3). The chimes sit
                // in the block under that arm.
                if (pg != Integer.MIN_VALUE) {     // wind chimes beside it
                    for (int y = 1; y <= 3; y++) c.set(2, pg + y, -1, s.fence.m_49966_());
                    c.set(1, pg + 3, -1, s.fence.m_49966_());
                    c.set(1, pg + 2, -1, ModBlocks.WIND_CHIMES.get().m_49966_());
                }
            } else {   // the orchard tree (golden lands)
                int g = FolkKit.ground(c, 0, 0);
                // If there is no ground, the tree still goes in on base 0, while the bowl is
                // skipped on its own ground check.
                int base = g == Integer.MIN_VALUE ? 0 : g;
                FolkKit.orchardTree(c, 0, base + 1, 0, false);
                int bg = FolkKit.ground(c, 1, 1);
                if (bg != Integer.MIN_VALUE) {
                    c.set(1, bg, 1, RuinKit.paving());
                    c.set(1, bg + 1, 1, bowl);
                }
                // The lantern and chimes are set relative to the trunk's base rather than their
                // own columns, so on a slope they can float or sit buried.
                c.set(-1, base + 2, 1, FolkKit.lantern(s, true));
                c.set(-2, base + 2, 0, ModBlocks.WIND_CHIMES.get().m_49966_());
            }
            flowers(c, -3, -3, 3, 3, 0.16);
        }
    }

    // ------------------------------------------------------------  the lone grave

    public static class Grave implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -6, -8, -7, 6, 12, 6 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            // For a roll below 1, this picks one of grave_1 to grave_3. For example, 0.7 * 3 = 2.1
            // truncates to 2, giving grave_3.
            String key = "grave_" + (1 + (int) (Variants.roll(c, 2) * 3));
            boolean kept = Variants.roll(c, 3) < 0.75;                          // most graves are kept
            if (v == 0) {       // the single stone
                FolkKit.grave(c, 0, -1, Direction.SOUTH, kept);
                note(c, 1, 0, key);
                int g = FolkKit.ground(c, -1, -1);
                // The flower is placed only when the grave is kept and its ground exists.
                if (g != Integer.MIN_VALUE && kept)
                    FolkKit.soft(c, -1, g + 1, -1, Blocks.f_50681_.m_49966_());
            } else if (v == 1) {    // the pair and the dead tree
                FolkKit.grave(c, -1, -1, Direction.SOUTH, kept);
                // The second stone counts as kept only if the first is kept and an extra roll
                // falls under 0.5.
                FolkKit.grave(c, 1, -1, Direction.SOUTH, kept && Variants.roll(c, 4) < 0.5);
                int g = FolkKit.ground(c, 0, -4);
                // The dead tree is 5 to 7 tall for a roll below 1. The tree and the note each
                // check their own ground.
                if (g != Integer.MIN_VALUE) FolkKit.deadTree(c, 0, g + 1, -4,
                        5 + (int) (Variants.roll(c, 5) * 3), ModBlocks.WEATHERED_BEAM.get().m_49966_());
                note(c, 0, 2, key);
            } else {            // the grown-over mound
                for (int x = -1; x <= 1; x++)
                    for (int z = -1; z <= 2; z++) {
                        int g = FolkKit.ground(c, x, z);
                        if (g == Integer.MIN_VALUE) continue;
                        // The two core blocks at x = 0, z 0..1 form the mound's spine. Other cells
                        // get a slab below r 0.5, ruinstone below 0.8, and f_50079_ otherwise.
                        boolean core = x == 0 && z >= 0 && z <= 1;
                        double r = c.rand(x, 211, z);
                        c.set(x, g + 1, z, core ? Blocks.f_50652_.m_49966_()
                              : r < 0.5 ? RuinKit.slab(false) : r < 0.8 ? RuinKit.ruinstone()
                              : Blocks.f_50079_.m_49966_());
                        // Only the core block at z = 0 gets a slab on top, so the spine is higher
                        // at the head end.
                        if (core && z == 0) c.set(x, g + 2, z, RuinKit.slab(false));
                    }
                // The headstone stands at z = -2 facing SOUTH, toward the mound.
                int g = FolkKit.ground(c, 0, -2);
                if (g != Integer.MIN_VALUE)
                    FolkKit.soft(c, 0, g + 1, -2, facing(ModBlocks.HEADSTONE.get().m_49966_(), Direction.SOUTH));
                int cg = FolkKit.ground(c, 2, 0);
                if (cg != Integer.MIN_VALUE && kept)
                    FolkKit.soft(c, 2, cg + 1, 0, FolkKit.candles(3, true));
                note(c, -2, 1, key);
            }
            // Kept graves get more than three times the flower share of neglected ones: 0.2
            // against 0.06.
            flowers(c, -3, -3, 3, 4, kept ? 0.2 : 0.06);
        }
    }

    /** A letter on the ground at a given spot, if the spot is free. */
    static void note(Canvas c, int x, int z, String key) {
        int g = FolkKit.ground(c, x, z);
        // The spot counts as free when the block above ground passes either of the two state
        // checks. Otherwise no letter is placed and nothing is reported.
        if (g != Integer.MIN_VALUE && (c.get(x, g + 1, z).m_247087_() || c.get(x, g + 1, z).m_60795_()))
            c.lore(x, g + 1, z, Direction.SOUTH, key, ModBlocks.LETTER.get());
    }

    // ------------------------------------------------------------  the lone well

    public static class Well implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -5, -10, -5, 5, 9, 5 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            // The dry flag is passed to FolkKit.well and also decides whether a cellar is dug. A
            // wet well always gets true for the earlier flag, while a dry one gets it half the
            // time.
            boolean dry = Variants.pick(c, 2) == 1;
            FolkKit.tread(c, -3, -3, 3, 3, FolkKit.earth(), 0.55);
            FolkKit.well(c, s, 0, 0, !dry || Variants.roll(c, 2) < 0.5, dry);
            if (dry) {   // the cellar below
                // The ladder runs from y 0 down to -5 at the shaft. Clearing (1,-5) and (1,-4)
                // opens a two-high passage east to the barrel.
                FolkKit.ladder(c, 0, 0, -5, 0, Direction.SOUTH);
                c.set(1, -5, 0, Canvas.AIR);
                c.set(1, -4, 0, Canvas.AIR);
                c.barrel(2, -5, 0, Mats.loot("hearth_cache"));
                // The barrel at (2,-5,0) is closed in with bricks above, below and on its east,
                // north and south sides. Only the passage side stays open.
                c.set(2, -4, 0, RuinKit.bricks());
                c.set(3, -5, 0, RuinKit.bricks());
                c.set(2, -5, 1, RuinKit.bricks());
                c.set(2, -5, -1, RuinKit.bricks());
                c.set(2, -6, 0, RuinKit.bricks());
            } else {
                int g = FolkKit.ground(c, 2, 2);
                // The wet well instead gets a well_1 letter on the ground at (2,2).
                if (g != Integer.MIN_VALUE) c.lore(2, g + 1, 2, Direction.NORTH, "well_1", ModBlocks.LETTER.get());
            }
            flowers(c, -4, -4, 4, 4, 0.08);
        }
    }

    // ------------------------------------------------------------  the abandoned wagon

    public static class Wagon implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -8, -8, -7, 8, 8, 7 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            int v = Variants.pick(c, 3);
            FolkKit.plot(c, -3, -2, 4, 2, FolkKit.earth());
            // The plot under the cart is laid first. The wheel track from x -6 to 7 is then
            // trodden across it.
            FolkKit.tread(c, -6, -1, 7, 1, FolkKit.earth(), 0.6);
            FolkKit.cart(c, s, 0, 0, Direction.EAST, v != 1);   // the campfire version has its own ring
            if (v == 0) {       // loaded and abandoned
                c.barrel(-2, 1, 2, Mats.loot("hearth_poor"));
                // f_50335_ is set with its axis along Z.
                c.set(-3, 1, 1, Blocks.f_50335_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                c.lore(2, 1, -2, Direction.SOUTH, "wagon_1", ModBlocks.LETTER.get());
            } else if (v == 1) {    // the camped travellers
                // The camp has a grass plot south of the cart holding the tent and fire ring. Its
                // letter sits on top of the barrel at (3,1,2).
                FolkKit.plot(c, -3, 3, 3, 6, Palette.of(Blocks.f_50440_.m_49966_()));
                FolkKit.tent(c, -2, 1, 5, true, 3, Blocks.f_50106_, Variants.roll(c, 2) < 0.4);
                FolkKit.fireRing(c, 2, 1, 4, false);
                c.barrel(3, 1, 2, Mats.loot("hearth_poor"));
                c.lore(3, 2, 2, Direction.SOUTH, "wagon_2", ModBlocks.LETTER.get());
            } else {    // stripped to the bed
                // The skull gets value 5 for the SkullBlock property. Variants 0 and 2 share the
                // key wagon_1.
                c.set(-2, 1, -2, Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, 5));
                c.set(-3, 1, -2, Blocks.f_50453_.m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
                FolkKit.soft(c, -2, 1, -1, FolkKit.flower(c, -2, -1));
                c.barrel(-2, 1, 2, Mats.loot("hearth_poor"));
                FolkKit.lampPost(c, s, 4, 1, -2, 2, true);
                c.lore(3, 1, 2, Direction.SOUTH, "wagon_1", ModBlocks.LETTER.get());
            }
        }
    }

    // ------------------------------------------------------------  the crossroads

    public static class Crossroads implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -7, -8, -7, 7, 9, 7 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            int v = Variants.pick(c, 2);
            // For a roll below 1, the board key is one of crossroads_1 to crossroads_3.
            String key = "crossroads_" + (1 + (int) (Variants.roll(c, 2) * 3));
            FolkKit.plot(c, -3, -3, 3, 3, FolkKit.earth());
            // The two treads cross at the origin, forming a plus over the central plot. The
            // signpost stands at their crossing.
            FolkKit.tread(c, -6, -1, 6, 1, FolkKit.earth(), 0.7);      // the crossed ways
            FolkKit.tread(c, -1, -6, 1, 6, FolkKit.earth(), 0.7);
            c.set(0, 1, 0, facing(ModBlocks.SIGNPOST.get().m_49966_(),
                    Variants.roll(c, 3) < 0.5 ? Direction.NORTH : Direction.EAST));
            FolkKit.lampPost(c, s, -2, 1, -2, 3, true);
            if (v == 0) {   // the open board
                c.lore(2, 1, -2, Direction.SOUTH, key, ModBlocks.NOTICE_BOARD.get());
                FolkKit.seat(c, s, -2, 1, 2, Direction.SOUTH);
                FolkKit.seat(c, s, -1, 1, 2, Direction.SOUTH);
            } else {        // the roadside stall
                // Two-high fence posts go at the four corners (1,-3), (3,-3), (1,-1) and (3,-1).
                for (int x = 1; x <= 3; x += 2)
                    for (int z = -3; z <= -1; z += 2) c.fill(x, 1, z, x, 2, z, s.fence.m_49966_());
                FolkKit.gable(c, s, 1, -3, 3, -1, 2, true, 0.0);
                // The counter row at z = -3 and y 1 replaces the lower block of the two front
                // posts. The counter must come after the posts, or they would cut it.
                c.fill(1, 1, -3, 3, 1, -3, FolkKit.slab(s.slab, false));   // serving counter
                // The seat faces NORTH toward the counter. The notice board takes the opposite
                // corner.
                FolkKit.seat(c, s, 2, 1, -2, Direction.NORTH);
                c.lore(-2, 1, 2, Direction.NORTH, key, ModBlocks.NOTICE_BOARD.get());
            }
        }
    }

    // ------------------------------------------------------------  the scarecrow field

    public static class Field implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) { return new int[] { -9, -8, -8, 9, 9, 8 }; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            boolean weeds = Variants.pick(c, 2) == 1;
            FolkKit.plot(c, -6, -5, 6, 5, Palette.of(Blocks.f_50440_.m_49966_()));
            for (int x = -5; x <= 5; x++)
                for (int z = -4; z <= 4; z++) {
                    if (x == 0) {       // the irrigation channel
                        // The channel at x = 0 replaces the block under it with f_50493_. Its
                        // surface is water, or f_50546_ when the field is weedy. The continue
                        // keeps crops and weeds out of the channel.
                        c.set(x, -1, z, Blocks.f_50493_.m_49966_());
                        c.set(x, 0, z, weeds ? Blocks.f_50546_.m_49966_()
                                : Canvas.WATER);
                        continue;
                    }
                    if (weeds) {
                        double r = c.rand(x, 221, z);
                        // Ground turns to f_50546_ below r 0.35. A plant follows above r 0.3:
                        // f_50034_ below 0.6, f_50035_ below 0.8, else a flower. A roll of 0.32,
                        // for example, gets both the f_50546_ ground and an f_50034_ on top.
                        c.set(x, 0, z, r < 0.35 ? Blocks.f_50546_.m_49966_()
                                : Blocks.f_50440_.m_49966_());
                        if (r > 0.3) c.set(x, 1, z, r < 0.6 ? Blocks.f_50034_.m_49966_()
                                : r < 0.8 ? Blocks.f_50035_.m_49966_() : FolkKit.flower(c, x, z));
                    } else {
                        // Each cell gets f_50093_ with FarmBlock value 7. In 88% of cells a crop
                        // is added at value 3 to 7, for a roll below 1.
                        c.set(x, 0, z, Blocks.f_50093_.m_49966_()
                                .m_61124_(FarmBlock.f_53243_, 7));
                        if (c.chance(x, 223, z, 0.88))
                            c.set(x, 1, z, Blocks.f_50092_.m_49966_()
                                    .m_61124_(CropBlock.f_52244_,
                                            3 + (int) (c.rand(x, 225, z) * 5)));
                    }
                }
            // The weedy field passes 0.45 to yard and the tended one 0.2.
            FolkKit.yard(c, s, -6, -5, 6, 5, 1, weeds ? 0.45 : 0.2, 0, 5);
            // Both branches overwrite the loop's work at (2,1): the weedy branch lays the head and
            // a fence beside it, and the tended one resets the ground to f_50493_ before standing
            // the scarecrow.
            if (weeds) {    // the fallen scarecrow
                c.set(2, 1, 1, facing(ModBlocks.SCARECROW_HEAD.get().m_49966_(), Direction.SOUTH));
                c.set(3, 1, 1, s.fence.m_49966_());
                c.set(2, 0, 1, Blocks.f_50546_.m_49966_());
            } else {
                c.set(2, 0, 1, Blocks.f_50493_.m_49966_());
                FolkKit.scarecrow(c, s, 2, 1, 1, Direction.SOUTH);
            }
            // the low field shed and its cache
            FolkKit.plot(c, 4, -8, 7, -6, FolkKit.earth());
            // The shed has two front fence posts, a plank back wall at z = -8 and a gable roof.
            // Inside are the barrel, an f_50335_ block beside it and a field_1 letter set on the
            // barrel.
            c.fill(4, 1, -6, 4, 2, -6, s.fence.m_49966_());
            c.fill(7, 1, -6, 7, 2, -6, s.fence.m_49966_());
            c.fill(4, 1, -8, 7, 2, -8, Palette.of(ModBlocks.WEATHERED_PLANKS.get().m_49966_()));
            FolkKit.gable(c, s, 4, -8, 7, -6, 2, true, 0.0);
            c.barrel(5, 1, -7, Mats.loot("hearth_poor"));
            c.set(6, 1, -7, Blocks.f_50335_.m_49966_());
            c.lore(5, 2, -7, Direction.SOUTH, "field_1", ModBlocks.LETTER.get());
        }
    }
}
