/*
 * Builds eight waterside and marsh structures on a Canvas and registers each one under a name,
 * paired with a single-piece layout. Each Module reports a fixed bounding box and, in build,
 * places blocks at coordinates relative to its canvas. Most modules vary their output through
 * Variants.pick and Variants.roll on that canvas, and find the water with FolkKit.waterLevel or
 * FolkKit.waterside. The three water-facing modules re-orient through Canvas.facing and then
 * search along +z for wet ground to find where their piers start. FolkKit.ground returns
 * Integer.MIN_VALUE for a column with no ground, and every caller here checks for that before
 * building on it.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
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
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/**
 * Wet-country structure modules: a stilt hamlet, the bogwife's hut, bog graves, a hanged tree, a mooring,
 * lake docks, a leaning belfry and a tarn lighthouse.
 */
public final class WetCountry {

    private WetCountry() {}

    /**
     * Each call passes a layout radius, a slope and a water flag. For example, the belfry gets
     * radius 20, slope 6 and water true. The graves and the hanged tree are the only entries with
     * water false.
     */
    public static void register() {
        add("stilt_hamlet", new StiltHamlet(), 15, 5, true);
        add("bogwife_hut", new BogwifeHut(), 8, 4, true);
        add("bog_graves", new BogGraves(), 6, 4, false);
        add("hanged_tree", new HangedTree(), 5, 4, false);
        add("mooring", new Mooring(), 6, 8, true);
        add("lake_docks", new Docks(), 12, 8, true);
        add("leaning_belfry", new Belfry(), 20, 6, true);
        add("tarn_light", new TarnLight(), 16, 8, true);
    }

    /**
     * Registers the module and a one-piece layout under the same name so the two stay linked. The
     * trailing 0 passed to Layouts.single is the same for every entry.
     */
    private static void add(String name, Modules.Module module, int radius, int slope, boolean water) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, slope, water, 0));
    }

    /**
     * Resolves the registry object at call time and returns the block's base state, so mod blocks
     * are placed the same way as the vanilla ones. Like any RegistryObject lookup, it needs the
     * registry to have filled the object first.
     */
    private static BlockState st(RegistryObject<? extends Block> b) {
        return b.get().m_49966_();
    }

    /**
     * Sets the pillar axis only when the state has that property, so a block without it comes back
     * unchanged instead of failing. The graves, the gallows and the belfry use this to lay beams
     * sideways along X or Z.
     */
    private static BlockState log(BlockState wood, Direction.Axis axis) {
        return wood.m_61138_(RotatedPillarBlock.f_55923_) ? wood.m_61124_(RotatedPillarBlock.f_55923_, axis) : wood;
    }

    /** A three-long rack: fence posts at the ends around a middle block, fenced along the top. */
    private static void rack(Canvas c, FolkKit.Style s, int x, int y, int z, boolean alongX) {
        // Walks three cells from the start, along x or along z. For k 0 and 2 the lower cell is a
        // fence; for k 1 it is the middle block. The upper row at y + 1 is fence throughout. For
        // example, rack(c, s, -2, y, 12, false) fills z 12, 13 and 14 at x -2.
        for (int k = 0; k <= 2; k++) {
            int px = alongX ? x + k : x;
            int pz = alongX ? z : z + k;
            c.set(px, y, pz, k == 1 ? Blocks.f_50344_.m_49966_() : s.fence.m_49966_());
            c.set(px, y + 1, pz, k == 1 ? s.fence.m_49966_() : s.fence.m_49966_());
        }
    }

    public static class StiltHamlet implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            // A fixed box, independent of params: minimum corner first. It reaches 17 out on x and
            // z, and runs from 14 below to 16 above the origin.
            return new int[] {-17, -14, -17, 17, 16, 17};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // stilts is set on the style before any drawing, so every boardwalk and house call
            // below sees it.
            FolkKit.Style s = FolkKit.mire();
            s.stilts = true;
            int v = Variants.pick(c, 3);
            // Variant 2 mirrors the whole layout and, further down, also leaves out the third hut.
            c.flip(v == 2);
            int wl = FolkKit.waterLevel(c);
            // The deck sits three above the water level but never below 2. A level of 1 gives 4; a
            // level of -4 is clamped to 2.
            int deck = Math.max(2, wl + 3);
            double rot = v == 1 ? 0.40 : 0.18;
            // kept decides whether the spine hut is built in state 0 rather than 1. It also sets
            // the west hut's state, unless variant 1 forces that hut to 1.
            boolean kept = Variants.roll(c, 2) < 0.4;

            // the spine of the boardwalk and two branches
            FolkKit.boardwalk(c, s, 0, 3, 0, 12, deck, 1, rot);
            // The west branch runs along z 8 from x -7 to -1, and the east branch along z 6 from x
            // 1 to 7. Each ends one block short of the spine at x 0.
            FolkKit.boardwalk(c, s, -7, 8, -1, 8, deck, 1, rot);
            FolkKit.boardwalk(c, s, 1, 6, 7, 6, deck, 1, rot);

            // stilt huts: one on the spine, up to two more along the branches
            hut(c.at(0, deck, 0), s, -3, -3, 3, 2, Direction.SOUTH, 3, kept ? 0 : 1, 0.4,
                    "stilt_1");
            // Centred on x -10, its 5-by-5 footprint covers x -12 to -8, just past the west
            // branch's tip at -7. Its door faces east toward that branch.
            hut(c.at(-10, deck, 8), s, -2, -2, 2, 2, Direction.EAST, 2, v == 1 ? 1 : (kept ? 0 : 1), 0.7,
                    null);
            // Only variants 0 and 1 get this hut, at x 10, with a west-facing door toward the east
            // branch, which ends at x 7.
            if (v != 2) {
                hut(c.at(10, deck, 6), s, -2, -2, 2, 2, Direction.WEST, 2, 1, 0.5, null);
            }

            // a small landing deck off the spine's end
            for (int x = -2; x <= 2; x++) {
                for (int z = 12; z <= 14; z++) {
                    // A 5-by-3 platform at deck height from z 12 to 14, where the spine ends at z
                    // 12.
                    c.set(x, deck, z, FolkKit.slab(s.slab, true));
                }
            }
            // two posts on stilts at the deck's far corners, each carrying a light
            for (int x = -2; x <= 2; x += 4) {
                // x takes only -2 and 2. Each post at z 14 gets a foundation below the deck, one
                // post block above it, and a top block at deck + 2. The west post's top is a
                // lantern and the east post's is a different block.
                c.foundation(x, 14, deck - 1, 18, Palette.of(s.post));
                c.set(x, deck + 1, 14, s.post);
                c.set(x, deck + 2, 14, x < 0 ? FolkKit.lantern(s, false) : Blocks.f_50183_.m_49966_());
            }

            // a boat off the deck's end
            FolkKit.boat(c, s, 4, wl, 15, Direction.EAST);

            // a rack and a barrel on the deck
            rack(c, s, -2, deck + 1, 12, false);
            // The barrel stands at x 2, opposite the rack, which takes x -2 from z 12 to 14.
            c.barrel(2, deck + 1, 12, Mats.loot("hearth_poor"));

            // bog lurkers in the water below
            c.spawn(-4, wl, 5, ModEntities.BOG_LURKER.get(), null);
            // The second lurker depends on its own roll being below 0.6. The first one is always
            // spawned, at water level.
            if (Variants.roll(c, 3) < 0.6) {
                c.spawn(5, wl, 10, ModEntities.BOG_LURKER.get(), null);
            }
        }

        /**
         * Draws through the shifted canvas it is handed, so all coordinates here are relative to
         * the hut's centre at deck height. When note is null, only the bed and the light are
         * placed.
         */
        private static void hut(Canvas c, FolkKit.Style s, int x1, int z1, int x2, int z2, Direction door,
                int doorAt, int state, double wear, String note) {
            // Height 3. The boolean is true when the x span exceeds the z span: the spine hut, 6
            // by 5, gets true; the branch huts, 4 by 4, get false.
            FolkKit.house(c, s, x1, z1, x2, z2, 3, Math.abs(x2 - x1) > Math.abs(z2 - z1), door, doorAt,
                    state, wear);
            // a bed at the back, a light towards the door, and with a note a letter and a barrel
            int mx = (x1 + x2) / 2;
            // Integer division truncates toward zero, so x1 -3 and x2 3 give mx 0, and z1 -3 and
            // z2 2 give -1 / 2 = 0.
            int mz = (z1 + z2) / 2;
            Direction back = door.m_122424_();
            FolkKit.bed(c, mx + back.m_122429_(), 1, mz + back.m_122431_(), back.m_122427_(),
                    Blocks.f_50021_);
            // The light sits at y 2, one step the opposite way from the bed. Only state 0 gets the
            // lantern.
            c.set(mx - back.m_122429_(), 2, mz - back.m_122431_(),
                    state == 0 ? FolkKit.lantern(s, true) : Blocks.f_50033_.m_49966_());
            if (note != null) {
                // The letter's slab and the barrel sit two steps either way along a direction
                // derived from back. They flank the centre instead of lining up with the bed and
                // the door.
                c.set(mx + back.m_122427_().m_122429_() * 2,
                        1, mz + back.m_122427_().m_122431_() * 2, FolkKit.slab(s.slab, true));
                c.lore(mx + back.m_122427_().m_122429_() * 2, 2,
                        mz + back.m_122427_().m_122431_() * 2, door, note, ModBlocks.LETTER.get());
                c.barrel(mx - back.m_122427_().m_122429_() * 2, 1,
                        mz - back.m_122427_().m_122431_() * 2, Mats.loot("hearth_home"));
            }
        }
    }

    public static class BogwifeHut implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-10, -12, -10, 10, 14, 10};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.mire();
            int v = Variants.pick(c, 3);
            // lived is true on a roll below 0.55. It is read by the door, the campfire and the
            // cauldron.
            boolean lived = Variants.roll(c, 2) < 0.55;

            // a low, noisy mound for the hut to sit on
            for (int x = -9; x <= 9; x++) {
                for (int z = -9; z <= 9; z++) {
                    // d is the distance divided by 9, so only columns strictly inside a radius-9
                    // circle are shaped, and only where the column lies in the chunk being drawn.
                    double d = Math.hypot(x, z) / 9.0;
                    if (d < 1.0 && c.columnInChunk(x, z)) {
                        // The cosine falls from 1 at the centre to 0 at the rim. At the centre
                        // with noise 0.5, the height is round(2 × 1 × 1.0) = 2. At d 0.9,
                        // cos(0.45π) is about 0.16, which gives round(0.31) = 0 with the same
                        // noise.
                        int top = (int) Math.round(2.0 * Math.cos(d * Math.PI / 2) *
                                (0.8 + 0.4 * c.noise(x, 601, z, 4)));
                        // The foundation stops at top - 1, so the surface block set next rests on
                        // solid fill.
                        c.foundation(x, z, top - 1, 14, Palette.of(Blocks.f_220864_.m_49966_()));
                        c.set(x, top, z,
                                c.chance(x, 603, z, 0.75)
                                        ? Blocks.f_50440_.m_49966_()
                                        : Blocks.f_152544_.m_49966_());
                    }
                }
            }

            // the round hut, with a door only while someone lives there
            Canvas h = c.at(0, 2, 0);
            FolkKit.roundHut(h, s, 0, 0, 3.6, 3);
            // Opens a two-high gap at z 3 and 4 through the hut wall. The door goes in only when
            // lived; otherwise the opening stays empty.
            h.clear(0, 1, 3, 0, 2, 4);
            if (lived) {
                FolkKit.door(h, 0, 1, 3, s.door, Direction.NORTH, false);
            }
            // The doorstep at z 4 sits at y 0 of the lifted canvas, which is two above the mound's
            // origin.
            h.set(0, 0, 4, s.floor);

            // inside: campfire, cauldron, bed, letter, barrel and a lantern
            h.set(0, 1, 0, FolkKit.campfire(lived));
            h.set(0, 7, 0, Canvas.AIR); // smoke hole
            h.set(0, 6, 0, Canvas.AIR);
            // A lived hut gets the layered cauldron with its level property set to 2; otherwise a
            // different cauldron block is placed.
            h.set(1, 1, -1, lived
                    ? Blocks.f_152476_.m_49966_()
                    .m_61124_(LayeredCauldronBlock.f_153514_, 2)
                    : Blocks.f_50256_.m_49966_());
            FolkKit.bed(h, -2, 1, 0, Direction.NORTH, Blocks.f_50027_);
            h.set(2, 1, 1, FolkKit.slab(s.slab, true));
            h.lore(2, 2, 1, Direction.WEST, "bogwife_1", ModBlocks.LETTER.get());
            h.barrel(-1, 1, -2, Mats.loot("hearth_herbs"));
            // four blocks set up under the roof
            for (int[] at : new int[][] {
                {-1, 1}, {1, -2}, {-2, -1}, {1, 2}
            }) {
                h.set(at[0], 3, at[1], Blocks.f_152548_.m_49966_());
            }
            h.set(-1, 2, 2, FolkKit.lantern(s, true));

            // mire bells and plants scattered in a ring around the hut
            for (int x = -7; x <= 7; x++) {
                for (int z = -7; z <= 7; z++) {
                    double d = Math.hypot(x, z);
                    // The ring lies between 4.6 and 7.5 from the centre, so it starts outside the
                    // hut's 3.6 radius. Each cell then has to pass a 30% chance.
                    if (d > 4.6 && d < 7.5 && c.chance(x, 605, z, 0.30)) {
                        int g = FolkKit.ground(c, x, z);
                        // Plants go only on the surface block the mound laid with 75% chance, so
                        // the other surface block and any other ground are skipped.
                        if (g != Integer.MIN_VALUE && c.get(x, g, z).m_60713_(Blocks.f_50440_)) {
                            FolkKit.soft(c, x, g + 1, z,
                                    c.chance(x, 607, z, 0.7)
                                            ? WetCountry.st(ModBlocks.MIRE_BELL)
                                            : Blocks.f_50035_.m_49966_());
                        }
                    }
                }
            }

            // a post topped with a head or with wind chimes
            int g = FolkKit.ground(c, 5, 4);
            // Built only where ground exists at x 5, z 4: two fence blocks, then a head in variant
            // 0 or wind chimes otherwise. With chimes, one more fence is added above them.
            if (g != Integer.MIN_VALUE) {
                c.fill(5, g + 1, 4, 5, g + 2, 4, s.fence.m_49966_());
                c.set(5, g + 3, 4,
                        v == 0
                                ? Blocks.f_50310_.m_49966_().m_61124_(SkullBlock.f_56314_, 4)
                                : WetCountry.st(ModBlocks.WIND_CHIMES));
                if (v != 0) {
                    c.set(5, g + 4, 4, s.fence.m_49966_());
                }
            }
        }
    }

    public static class BogGraves implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-8, -10, -8, 8, 14, 8};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // v gives five graves for variant 0 and seven for variant 1.
            int v = Variants.pick(c, 2);

            // the low mound the graves are dug into
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    // Dividing by 6.5 while the loops stop at ±6 means corners such as (6, 6), at
                    // distance 8.5, fall outside.
                    double d = Math.hypot(x, z) / 6.5;
                    if (d < 1.0 && c.columnInChunk(x, z)) {
                        // The peak of 1.6 rounds to 2 at the centre. At x 3, z 0, d is about 0.46,
                        // giving 1.6 × 0.75 ≈ 1.2, which rounds to 1. At x 6 the height drops to
                        // 0.
                        int top = (int) Math.round(1.6 * Math.cos(d * Math.PI / 2));
                        c.foundation(x, z, top - 1, 12, Palette.of(Blocks.f_220864_.m_49966_()));
                        c.set(x, top, z,
                                c.chance(x, 611, z, 0.7)
                                        ? Blocks.f_50440_.m_49966_()
                                        : Blocks.f_50599_.m_49966_());
                        // Three cells above the surface are emptied, so the graves and the post do
                        // not end up buried in terrain.
                        c.clear(x, top + 1, z, x, top + 3, z);
                    }
                }
            }

            // the graves in two rows
            for (int i = 0; i < (v == 0 ? 5 : 7); i++) {
                // For i 0 to 3, x is -4, -1, 2 and 5 at z -3. For i 4 to 6, the extra shift gives
                // x -5, -2 and 1 at z 1. Variant 0 therefore has one grave in the back row and
                // variant 1 has three.
                int x = -4 + (i % 4) * 3 - (i > 3 ? 1 : 0);
                int z = (i > 3 ? 1 : -3);
                // The last flag is a 40% chance taken per grave position.
                FolkKit.grave(c, x, z, Direction.SOUTH, c.chance(x, 613, z, 0.4));
            }

            // a gibbet post with a chain and a hanging light
            int g = FolkKit.ground(c, 4, 4);
            if (g != Integer.MIN_VALUE) {
                BlockState wood = WetCountry.st(ModBlocks.WEATHERED_BEAM);
                c.fill(4, g + 1, 4, 4, g + 6, 4, wood);
                // The arm runs from x 2 to 3 at the top of the six-high post at x 4. log turns the
                // beam to lie along X.
                c.fill(2, g + 6, 4, 3, g + 6, 4, WetCountry.log(wood, Direction.Axis.X));
                c.set(4, g + 7, 5, wood);
                // The chain hangs under the arm's far end at x 2, with another block under it at g
                // + 4.
                c.set(2, g + 5, 4, Blocks.f_50184_.m_49966_());
                c.set(2, g + 4, 4, Blocks.f_50681_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61435_, true));
            }
            Wayside.note(c, -1, 4, "boggrave_1");
        }
    }

    public static class HangedTree implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-7, -8, -7, 7, 16, 7};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int v = Variants.pick(c, 3);
            // With no ground found, the tree is built from y 0 instead of being skipped.
            int g = FolkKit.ground(c, 0, 0);
            if (g == Integer.MIN_VALUE) {
                g = 0;
            }
            BlockState wood = WetCountry.st(ModBlocks.WEATHERED_BEAM);
            // Variant 2 is a fixed 6 high. The others are 9 plus a roll scaled by 3 and truncated,
            // so a roll of 0.5 gives 10 and a roll of 0.9 gives 11.
            int h = v == 2 ? 6 : 9 + (int) (Variants.roll(c, 2) * 3);

            // The trunk is h beams at x 0, from g + 1 to g + h.
            c.fill(0, g + 1, 0, 0, g + h, 0, wood);
            if (v != 2) {
                // the gallows arm out over the mud
                c.fill(1, g + h - 2, 0, 4, g + h - 2, 0, WetCountry.log(wood, Direction.Axis.X));
                c.set(5, g + h - 1, 0, WetCountry.log(wood, Direction.Axis.X));
                c.fill(-3, g + h - 4, 0, -1, g + h - 4, 0, WetCountry.log(wood, Direction.Axis.X));
                // a second limb along z
                c.fill(0, g + h - 1, 1, 0, g + h - 1, 3, WetCountry.log(wood, Direction.Axis.Z));
                // Two crown blocks above the trunk, one of them offset diagonally, break up the
                // top outline.
                c.set(0, g + h + 1, 0, wood);
                c.set(1, g + h + 1, -1, wood);
                c.set(0, g + 1, 1, wood); // a brace at the root
                c.set(-1, g + 1, 0, wood);
            } else {
                // a single short arm
                c.fill(1, g + h, 0, 3, g + h, 0, WetCountry.log(wood, Direction.Axis.X));
                c.set(1, g + h - 1, 0, FolkKit.stairs(ModBlocks.WEATHERED_STAIRS.get(), Direction.WEST,
                        true));
            }

            // the hanging chain under the arm
            int hx = v == 2 ? 3 : 4;
            int hy = g + (v == 2 ? h : h - 2);
            c.set(hx, hy - 1, 0, Blocks.f_50184_.m_49966_());
            if (v == 1) {
                c.set(hx, hy - 2, 0, Blocks.f_50184_.m_49966_());
                // a second chain from the short arm
                c.set(-3, g + h - 5, 0, Blocks.f_50184_.m_49966_());
                c.set(-3, g + h - 6, 0, Blocks.f_50184_.m_49966_());
                // and one under the z limb
                c.set(0, g + h - 2, 3, Blocks.f_50184_.m_49966_());
            } else {
                // In the other variants, two more blocks go under the single link at hy - 2 and hy
                // - 3, and a head is placed on the ground one step aside at z 1.
                c.set(hx, hy - 2, 0, Blocks.f_50183_.m_49966_());
                c.set(hx, hy - 3, 0, Blocks.f_50183_.m_49966_());
                // a head on the ground below
                int sg = FolkKit.ground(c, hx, 1);
                if (sg != Integer.MIN_VALUE) {
                    FolkKit.soft(c, hx, sg + 1, 1, Blocks.f_50310_.m_49966_()
                            .m_61124_(SkullBlock.f_56314_, 3));
                }
            }

            // a notice board beside the tree
            int ng = FolkKit.ground(c, -2, 2);
            if (ng != Integer.MIN_VALUE) {
                // The lore key is "hanged_" plus 1 or 2. A roll of 0.3 gives 1 + 0 = 1, and a roll
                // of 0.7 gives 1 + 1 = 2.
                c.lore(-2, ng + 1, 2, Direction.SOUTH, "hanged_" + (1 + (int) (Variants.roll(c, 3) * 2)),
                        ModBlocks.NOTICE_BOARD.get());
            }
            // trodden ground around the tree
            FolkKit.tread(c, -3, -3, 3, 3, FolkKit.earth(), 0.35);
        }
    }

    public static class Mooring implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-14, -12, -14, 14, 8, 14};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.mire();
            // Looks for water within 12 blocks. A null result means none was found, and the module
            // falls back to a dry camp.
            Direction d = FolkKit.waterside(c, 12);
            int wl = FolkKit.waterLevel(c);
            if (d == null) { // no water nearby: just a bench and a fire ring
                int g = FolkKit.ground(c, 0, 0);
                if (g != Integer.MIN_VALUE) {
                    for (int k = -2; k <= 2; k++) {
                        // Stairs left of centre face east and those right of centre face west,
                        // making a bench. The middle stair is replaced by a slab just after the
                        // loop.
                        c.set(k, g + 1, 0, FolkKit.stairs(s.stairs, k < 0 ? Direction.EAST : Direction.WEST,
                                false));
                    }
                    c.set(0, g + 1, 0, FolkKit.slab(s.slab, false));
                    FolkKit.fireRing(c, 0, g + 1, 3, false);
                }
                return;
            }
            // From here on, coordinates are in the facing canvas w, where the water search and the
            // walk both run along +z.
            Canvas w = c.facing(d);
            int v = Variants.pick(w, 2);
            // The pier is 7 long plus a roll scaled by 4 and truncated; for example, a roll of 0.6
            // gives 9.
            int len = 7 + (int) (Variants.roll(w, 2) * 4);

            // the dry approach and the walk out
            int start = 1;
            // Advances start while the next column is dry, stopping at 10. If z 2 and 3 are dry
            // and z 4 is wet, start ends at 3, the last dry cell before the water.
            while (start < 10 && !FolkKit.wet(w, 0, start + 1)) {
                start++;
            }
            FolkKit.tread(w, -1, 0, 1, start, FolkKit.earth(), 0.7);
            // The pier runs len cells from the last dry cell, one above the water. Variant 1
            // passes 0.3 instead of 0.08 as the last argument.
            FolkKit.boardwalk(w, s, 0, start, 0, start + len, wl + 1, 1, v == 1 ? 0.3 : 0.08);

            // the moored boat and the light on its post
            FolkKit.boat(w, s, 3, wl, start + len - 2, Direction.SOUTH);
            // The post stands at the pier's end on x 1. Its foundation starts at deck height wl +
            // 1, with a post at wl + 2. At wl + 3, a roll below 0.6 places a lantern, otherwise a
            // different block.
            w.foundation(1, start + len, wl + 1, 18, Palette.of(s.post));
            w.set(1, wl + 2, start + len, s.post);
            w.set(1, wl + 3, start + len,
                    Variants.roll(w, 3) < 0.6 ? FolkKit.lantern(s, false) : Blocks.f_50183_
                            .m_49966_());
            w.fill(1, wl + 2, start + len, 1, wl + 2, start + len, s.post);

            // a barrel on the pier and a rack on the bank
            w.barrel(-1, wl + 2, start + len - 1, Mats.loot("hearth_poor"));
            // The rack goes on dry ground behind the pier start, at x 2 from z start - 2 to start.
            // It is built only where ground is found at z start - 1.
            int g = FolkKit.ground(w, 2, start - 1);
            if (g != Integer.MIN_VALUE) {
                WetCountry.rack(w, s, 2, g + 1, start - 2, false);
            }
        }
    }

    public static class Docks implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-26, -14, -26, 26, 14, 26};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.mire();
            // Searches 16 blocks. Without water the docks are still built, defaulting to south.
            Direction d = FolkKit.waterside(c, 16);
            if (d == null) {
                d = Direction.SOUTH;
            }
            Canvas w = c.facing(d);
            int v = Variants.pick(w, 3);
            int wl = FolkKit.waterLevel(w);
            // kept sets state 0 for the first cottage, decides whether the east heel post gets a
            // lantern, and becomes the lamp post's last flag.
            boolean kept = Variants.roll(w, 2) < 0.5;

            // the cottages on the bank, the second not in every variant
            int start = 1;
            // The same dry-run search as the mooring, here capped at 12.
            while (start < 12 && !FolkKit.wet(w, 0, start + 1)) {
                start++;
            }
            Steads.cottage(w, s, -11, -6, -4, 0, true, Direction.EAST, 3, kept ? 0 : 1, 0.4, kept,
                    "docks_1", "hearth_home");
            // Variant 2 leaves out the east cottage.
            if (v != 2) {
                Steads.cottage(w, s, 4, -5, 10, 1, true, Direction.WEST, 3, 1, 0.6, false, null,
                        "hearth_home");
            }
            FolkKit.tread(w, -3, -3, 3, start, FolkKit.earth(), 0.6);

            // the long pier out over the lake
            int len = 13;
            // With len 13 the pier ends at start + 13, where the heel crosses it from x -4 to 4.
            FolkKit.boardwalk(w, s, 0, start, 0, start + len, wl + 1, 1, v == 1 ? 0.25 : 0.06);
            FolkKit.boardwalk(w, s, -4, start + len, 4, start + len, wl + 1, 1, 0.05); // the heel
            // lamplights at the heel
            for (int x = -4; x <= 4; x += 8) {
                // x takes only -4 and 4, one past the heel at z start + 14. Each spot gets a
                // foundation, two post blocks and a top block. The west top is always a lantern;
                // the east one is a lantern only when kept.
                w.foundation(x, start + len + 1, wl + 1, 18, Palette.of(s.post));
                w.fill(x, wl + 2, start + len + 1, x, wl + 3, start + len + 1, s.post);
                w.set(x, wl + 4, start + len + 1, x < 0 || kept
                        ? FolkKit.lantern(s, false)
                        : Blocks.f_50183_.m_49966_());
            }

            // two boats along the pier
            FolkKit.boat(w, s, -4, wl, start + 6, Direction.SOUTH);
            // The two boats lie on opposite sides and face opposite ways: one at x -4 near the
            // middle, the other at x 5, three short of the heel.
            FolkKit.boat(w, s, 5, wl, start + len - 3, Direction.NORTH);

            // the gear at the heel
            w.barrel(2, wl + 2, start + len, Mats.loot("hearth_fish"));
            w.barrel(3, wl + 2, start + len, Mats.loot("hearth_poor"));
            // The gear sits on the heel deck at wl + 2: barrels at x 2 and 3, and another block at
            // x -3.
            w.set(-3, wl + 2, start + len, Blocks.f_50618_.m_49966_());
            for (int k = 0; k < 2; k++) {
                // k 0 and 1 give racks at x -8 and x 6, both at z 3 and running along x. Each is
                // built only where ground is found at its first column.
                int g = FolkKit.ground(w, -8 + k * 14, 3);
                if (g != Integer.MIN_VALUE) {
                    WetCountry.rack(w, s, -8 + k * 14, g + 1, 3, true);
                }
            }
            FolkKit.lampPost(w, s, 2, 1, -1, 3, kept);
        }
    }

    public static class Belfry implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-22, -16, -22, 22, 44, 22};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.mire();
            // Mirroring is decided by a separate roll, independent of v.
            int v = Variants.pick(c, 3);
            c.flip(Variants.roll(c, 2) < 0.5);
            Palette stone = RuinKit.stone(1.0);
            int wl = FolkKit.waterLevel(c);
            // With the floor two below wl, water fills floor + 1 to wl, two blocks deep.
            int floor = wl - 2; // the flooded nave floor, two below the water

            // the flooded church: a stone footprint under the water, with broken walls along its edge
            int h = v == 0 ? 26 : (v == 1 ? 30 : 22); // tower height
            for (int x = -5; x <= 5; x++) {
                for (int z = -4; z <= 16; z++) {
                    if (!c.columnInChunk(x, z)) {
                        continue;
                    }
                    // Edge marks the rim of the 11-by-21 footprint, x ±5 or z -4 or 16. Edge
                    // columns get stone up through the water; inner columns get floor and then
                    // water.
                    boolean edge = Math.abs(x) == 5 || z == -4 || z == 16;
                    c.foundation(x, z, floor - 1, 12, stone);
                    c.set(x, floor, z, edge ? stone : RuinKit.floor());
                    for (int y = floor + 1; y <= wl; y++) {
                        c.set(x, y, z, edge ? stone : Palette.of(Canvas.WATER));
                    }
                    // Clearing twelve cells above the water keeps terrain from covering the ruin.
                    c.clear(x, wl + 1, z, x, wl + 12, z); // open above the nave

                    if (edge) {
                        // The result is the number of wall layers raised above wl for this column,
                        // asked with a maximum of 8.
                        int stands = RuinKit.standing(c, x, z, 8, 0.55);
                        for (int y = wl + 1; y <= wl + stands; y++) {
                            // Windows are cut in the side walls where z mod 4 is 2, that is z -2,
                            // 2, 6, 10 and 14, for three layers from wl + 3 to wl + 5. floorMod
                            // maps -2 to 2, where % would return -2.
                            boolean window = Math.abs(x) == 5 && Math.floorMod(z, 4) == 2
                                    && y >= wl + 3 && y <= wl + 5;
                            c.set(x, y, z, window ? Palette.of(Canvas.AIR) : stone);
                        }
                    }
                }
            }
            // arches across the nave where both side walls still stand full height
            for (int z = 2; z <= 12; z += 5) {
                // z takes 2, 7 and 12. standing is asked with the same arguments as in the wall
                // loop, and an arch is drawn only when both sides reach 8.
                if (RuinKit.standing(c, -5, z, 8, 0.55) >= 8 && RuinKit.standing(c, 5, z, 8, 0.55) >= 8) {
                    RuinKit.archX(c, -5, 5, z, wl + 8, 4, stone);
                }
            }
            // a doorway in the far end wall
            c.clear(0, wl + 1, 16, 0, wl + 3, 16);
            // the altar, rising from the floor to just above the water
            c.fill(-1, floor + 1, -2, 1, wl + 1, -2, RuinKit.chiseled());
            // The altar fills x -1 to 1 at z -2 from floor + 1 to wl + 1, three high. The block
            // set here sits on it at wl + 2, above the water.
            c.set(0, wl + 2, -2, RuinKit.gilded());
            // plants poking up out of the water
            for (int x = -4; x <= 4; x++) {
                for (int z = -3; z <= 15; z++) {
                    if (c.chance(x, 621, z, 0.12)) {
                        FolkKit.soft(c, x, wl + 1, z, Blocks.f_50196_.m_49966_());
                    }
                }
            }

            // the leaning bell tower
            int tx = 9;
            // The tower is centred at x 9, z -8, so at lean 0 its walls span x 6 to 12, just past
            // the nave's side wall at x 5.
            int tz = -8;
            for (int y = floor; y <= h; y++) {
                int lean = Math.max(0, y) / 5; // shifts one block along x per five rising
                for (int x = -3; x <= 3; x++) {
                    for (int z = -3; z <= 3; z++) {
                        // wx includes the lean: at y 12 the lean is 2, so the walls span x 8 to 14
                        // instead of 6 to 12. Negative y gets lean 0 through the max.
                        int wx = tx + lean + x;
                        int wz = tz + z;
                        if (!c.columnInChunk(wx, wz)) {
                            continue;
                        }
                        boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                        // The foundation is laid only once, on the lowest layer.
                        if (y == floor) {
                            c.foundation(wx, wz, floor, 14, stone);
                        }
                        // The bell openings cover three layers from h - 4 to h - 2, cut in the
                        // middle cell of each of the four walls.
                        boolean open = y >= h - 4 && y <= h - 2 && edge && (x == 0 || z == 0);
                        // Slits are single cells where y mod 6 is 3 (for example 9, 15 and 21).
                        // They are kept above wl + 2 and below h - 6, clear of the water and the
                        // bell openings.
                        boolean slit = edge && y % 6 == 3 && (x == 0 || z == 0) && y < h - 6 && y > wl + 2;
                        if (edge) {
                            c.set(wx, y, wz, open || slit ? Palette.of(Canvas.AIR) : stone);
                        } else if (y <= wl) {
                            c.set(wx, y, wz, Canvas.WATER); // flooded belfry
                        } else if (y % 5 == 0) {
                            c.set(wx, y, wz, FolkKit.slab(s.slab, true)); // intact floors
                        } else {
                            c.set(wx, y, wz, Canvas.AIR);
                        }
                    }
                }
                // a slab ledge outside the wall on every fifth level
                if (y > 0 && y % 5 == 0) {
                    for (int z = -3; z <= 3; z++) {
                        c.set(tx + lean - 4, y, tz + z, RuinKit.slab(false));
                    }
                }
                // Above the water and below h - 1, a facing block is set inside the west wall at
                // lean - 2, z + 2 on every level. The two branches differ only in that floor
                // levels also clear the cell east of it, cutting through the slab floor.
                if (y > wl && y < h - 1 && y % 5 != 0) {
                    c.set(tx + lean - 2, y, tz + 2, Blocks.f_50155_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, Direction.EAST));
                } else if (y > wl && y % 5 == 0 && y < h - 1) {
                    c.set(tx + lean - 2, y, tz + 2, Blocks.f_50155_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61374_, Direction.EAST));
                    c.set(tx + lean - 1, y, tz + 2, Canvas.AIR); // floor hatch access
                }
            }
            // top is the tower's centre x at height h, since the lean there is h / 5; for h 26
            // that gives 9 + 5 = 14.
            int top = tx + h / 5;
            // a doorway at the tower's foot, just above the water
            c.clear(tx - 3, wl + 1, tz + 1, tx - 3, wl + 2, tz + 1);

            // the bell and its hung ceiling
            c.fill(top - 2, h, tz - 2, top + 2, h, tz + 2, WetCountry.st(ModBlocks.WEATHERED_BEAM));
            // The bell hangs at h - 1 under the beam ceiling filled at h, centred on top so it
            // follows the lean.
            c.set(top, h - 1, tz, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_,
                    BellAttachType.CEILING));
            // the shingle roof, with gaps where it has fallen in
            for (int i = 0; i <= 3; i++) {
                // r falls through 4, 3, 2 and 1 as i rises, so each layer h + 1 + i is a square
                // ring one smaller than the one below, forming a pyramid. Only cells whose larger
                // coordinate equals r are set.
                int r = 4 - i;
                for (int x = -r; x <= r; x++) {
                    for (int z = -r; z <= r; z++) {
                        // Noise is sampled with a different offset per layer. Variant 1 keeps more
                        // shingles (below 0.8) than the other variants (below 0.6).
                        if (Math.max(Math.abs(x), Math.abs(z)) == r &&
                                c.noise(top + x, 623 + i, tz + z, 3) < (v == 1 ? 0.8 : 0.6)) {
                            // Cells on the x sides, excluding corners, face inward along x.
                            // Corners and z-side cells face by z.
                            Direction face = Math.abs(x) == r && Math.abs(z) != r
                                    ? (x < 0 ? Direction.EAST : Direction.WEST)
                                    : (z < 0 ? Direction.SOUTH : Direction.NORTH);
                            c.set(top + x, h + 1 + i, tz + z, FolkKit.stairs(
                                    ModBlocks.SLATE_SHINGLE_STAIRS.get(), face, false));
                        }
                    }
                }
            }
            // a chest, a tablet and a lantern on the highest landing below the bell
            int cache = (h - 5) / 5 * 5;
            // cache rounds h - 5 down to a multiple of 5, a floor level below the bell: h 26 gives
            // 20, h 30 gives 25 and h 22 gives 15. cache / 5 is the lean at that height, so tx +
            // cache / 5 + 1 lands inside the leaned walls.
            c.chest(tx + cache / 5 + 1, cache + 1, tz - 1, Direction.SOUTH, Mats.loot("hearth_hall"));
            c.lore(tx + cache / 5, cache + 1, tz - 2, Direction.SOUTH, "belfry_1", ModBlocks.LORE_TABLET.get());
            c.set(tx + cache / 5 + 2, cache + 3, tz + 2, FolkKit.lantern(s, true));

            // boardwalks to the church, the tower and the shrine
            FolkKit.boardwalk(c, s, 0, 17, 0, 21, wl + 1, 1, 0.2);
            // The walk runs east along z 4 to x tx - 4 = 5, then along x 5 from tz + 1 = -7 to z
            // 3. It arrives beside the tower doorway cut at x 6, z -7.
            FolkKit.boardwalk(c, s, 1, 4, tx - 4, 4, wl + 1, 1, 0.25);
            FolkKit.boardwalk(c, s, tx - 4, tz + 1, tx - 4, 3, wl + 1, 1, 0.25);
            // a paved islet for the shrine
            for (int x = -12; x <= -9; x++) {
                for (int z = 16; z <= 19; z++) {
                    // The islet from x -12 to -9 and z 16 to 19 is filled up to wl and paved at wl
                    // + 1, giving the shrine at wl + 2 a floor.
                    c.foundation(x, z, wl, 14, stone);
                    c.set(x, wl + 1, z, RuinKit.paving());
                }
            }
            c.shrine(-11, wl + 2, 17, Direction.EAST, "Shrine of the Leaning Belfry");
            FolkKit.boardwalk(c, s, -8, 18, -2, 18, wl + 1, 1, 0.2);

            // bog lurkers in the flooded nave
            c.spawn(-2, wl, 6, ModEntities.BOG_LURKER.get(), null);
            // Both lurkers spawn at water level inside the nave, which spans x -5 to 5 and z -4 to
            // 16.
            c.spawn(3, wl, 12, ModEntities.BOG_LURKER.get(), null);
        }
    }

    public static class TarnLight implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) {
            return new int[] {-26, -14, -26, 26, 44, 26};
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.mire();
            // Searches 18 blocks; without water the tower still builds, facing south.
            Direction d = FolkKit.waterside(c, 18);
            if (d == null) {
                d = Direction.SOUTH;
            }
            Canvas w = c.facing(d);
            int v = Variants.pick(w, 3);
            int wl = FolkKit.waterLevel(w);
            Palette stone = RuinKit.stone(0.5);

            // the rubble islet the tower stands on
            for (int x = -8; x <= 8; x++) {
                for (int z = -8; z <= 8; z++) {
                    // Dividing by 8 gives the islet a radius of 8, which the pier search below
                    // begins from.
                    double dist = Math.hypot(x, z) / 8.0;
                    if (dist < 1.0 && w.columnInChunk(x, z)) {
                        // At the centre with noise 0.5, the height is round(2.4 × 1 × 1.0) = 2,
                        // falling to 0 toward the rim.
                        int top = (int) Math.round(2.4 * Math.cos(dist * Math.PI / 2) *
                                (0.75 + 0.5 * w.noise(x, 631, z, 4)));
                        w.foundation(x, z, top - 1, 16, Palette.of(RuinKit.ruinstone()));
                        w.set(x, top, z, w.chance(x, 633, z, 0.6)
                                ? RuinKit.ruinstone()
                                : Blocks.f_50079_.m_49966_());
                    }
                }
            }

            // the tower: three drums, each narrower than the one below
            int h = 27;
            // Stages change at y 10 and 19, so each of the three drums is nine layers high.
            double[] radius = {4.4, 3.8, 3.2};
            for (int y = 1; y <= h; y++) {
                // Layers 1 to 9 are stage 0, 10 to 18 stage 1, and 19 to 27 stage 2.
                int stage = y <= 9 ? 0 : (y <= 18 ? 1 : 2);
                double r = radius[stage];
                for (int x = -5; x <= 5; x++) {
                    for (int z = -5; z <= 5; z++) {
                        double dist = Math.hypot(x, z);
                        // Columns beyond the widest radius are skipped, so in stage 0 no cell
                        // reaches the dist > r branch, and radius[stage - 1] is read only for
                        // stages 1 and 2.
                        if (dist > radius[0] || !w.columnInChunk(x, z)) {
                            continue;
                        }
                        if (dist > r) {
                            // a slab ledge where a drum steps in
                            if ((y == 10 || y == 19) && dist <= radius[stage - 1]) {
                                // On the first layer of a narrower drum, the ring between its
                                // radius and the one below gets a slab; at y 10 that is cells
                                // between 3.8 and 4.4 from the axis.
                                w.set(x, y, z, RuinKit.slab(false));
                            }
                            continue;
                        }
                        // The shell is 1.1 thick: for r 4.4 it is cells farther than 3.3 out, and
                        // for r 3.2 cells farther than 2.1 out.
                        boolean shell = dist > r - 1.1;
                        if (shell) {
                            // Layers 9 and 18 form chiseled bands at the top of the lower two
                            // drums. In the middle drum, layers 12 and 15 use bricks.
                            w.set(x, y, z, y == 9 || y == 18
                                    ? Palette.of(RuinKit.chiseled())
                                    : (y % 3 == 0 && stage == 1
                                            ? Palette.of(RuinKit.bricks())
                                            : stone));
                        } else if (y == 10 || y == 19) {
                            // The interior at y 10 and 19 becomes a slab floor; every other
                            // interior layer is left hollow.
                            w.set(x, y, z, Palette.of(FolkKit.slab(s.slab, true)));
                        } else {
                            w.set(x, y, z, Palette.of(Canvas.AIR));
                        }
                    }
                }
            }
            // the door and its approach steps
            w.clear(0, 3, -4, 0, 4, -3);
            // The door goes at z -4 in the two-high gap just cleared at y 3 and 4.
            FolkKit.door(w, 0, 3, -4, s.door, Direction.SOUTH, false);
            for (int k = 1; k <= 2; k++) {
                w.set(0, k, -5, RuinKit.stairs(Direction.SOUTH, false));
                w.set(0, 2, -4 - k + 1, RuinKit.bricks());
            }
            // a ladder up to the roof
            FolkKit.ladder(w, 0, 1, 3, h, Direction.NORTH);
            // windows on either side at a few heights
            for (int y = 6; y <= 22; y += 8) {
                // Windows alternate sides: x -3 at y 6, 14 and 22, and x 3 two higher at 8, 16 and
                // 24.
                w.set(-3, y, 0, WetCountry.st(ModBlocks.LEADED_GLASS_PANE));
                w.set(3, y + 2, 0, WetCountry.st(ModBlocks.LEADED_GLASS_PANE));
            }
            // the keeper's quarters on the first landing: letter, bed and lantern
            w.set(1, 11, -1, FolkKit.slab(s.slab, true));
            w.lore(1, 12, -1, Direction.SOUTH, "light_1", ModBlocks.LETTER.get());
            // The quarters stand on the stage-1 slab floor at y 10, so their blocks start at y 11.
            FolkKit.bed(w, -1, 11, 0, Direction.NORTH, Blocks.f_50025_);
            w.set(1, 13, 1, FolkKit.lantern(s, true));

            // the lantern room at the head: a platform, a ring of glass and beams, and a shingle cap
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    double dist = Math.hypot(x, z);
                    if (dist <= 5.2) {
                        // The platform at h + 1 covers a disc of radius 5.2. Its rim beyond 4.2 is
                        // brick slabs with another block above at h + 2; the inside is stone.
                        w.set(x, h + 1, z, dist > 4.2
                                ? Palette.of(FolkKit.slab(ModBlocks.RUINSTONE_BRICK_SLAB.get(), true))
                                : stone);
                        if (dist > 4.2) {
                            w.set(x, h + 2, z, Blocks.f_50183_.m_49966_());
                        }
                    }
                    // The room's wall is the ring between 1.9 and 2.9 from the axis, for example
                    // (2, 0) at 2.0 and (2, 2) at about 2.83.
                    if (dist <= 2.9 && dist > 1.9) {
                        for (int y = h + 2; y <= h + 4; y++) {
                            // && binds tighter than ||, so the diagonal cells and the whole top
                            // row at h + 4 are beams. Only the four axis cells (0, ±2) and (±2, 0)
                            // are glass at h + 2 and h + 3, except (0, -2) at h + 2, which is left
                            // open as the door.
                            w.set(x, y, z, x != 0 && z != 0 || y >= h + 4
                                    ? WetCountry.st(ModBlocks.WEATHERED_BEAM)
                                    : (x == 0 && z < 0 && y == h + 2
                                            ? Canvas.AIR // the door
                                            : WetCountry.st(ModBlocks.LEADED_GLASS_PANE)));
                        }
                    }
                    // the conical shingle roof
                    for (int i = 0; i <= 3; i++) {
                        // The radii 3.6, 2.6, 1.6 and 0.6 rise from h + 5 to h + 8, each band 1.15
                        // thick. The last band holds only the centre cell.
                        double r = 3.6 - i * 1.0;
                        if (dist <= r && dist > r - 1.15) {
                            w.set(x, h + 5 + i, z, WetCountry.st(ModBlocks.SLATE_SHINGLES));
                        }
                    }
                }
            }
            // the hatch ladder, the lamp at the room's centre, a light on the peak and a chest
            w.set(0, h + 1, 1, Blocks.f_50155_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
            // The two lamp blocks stack at the room's centre, inside the glass ring.
            w.set(0, h + 2, 0, RuinKit.lamp());
            w.set(0, h + 3, 0, RuinKit.lamp());
            // Placed one above the roof's single top cell at h + 8.
            w.set(0, h + 9, 0, Blocks.f_50183_.m_49966_());
            w.chest(1, h + 2, 1, Direction.WEST, Mats.loot("hearth_hall"));

            // the keeper's cottage beside the islet
            int state = v == 2 ? 2 : (v == 1 ? 1 : 0);
            // state equals v for the three picks: 0, 1 or 2. The flag after the wear value is true
            // only for variant 0.
            Steads.cottage(w, s, -16, -12, -9, -6, true, Direction.EAST, 3, state, 0.5, v == 0,
                    null, "hearth_home");
            FolkKit.tread(w, -8, -9, -1, -7, FolkKit.earth(), 0.6);

            // a pier out over the water and a boat beside it
            int start = 8;
            // The search starts at 8, the islet's radius, and stops at 16.
            while (start < 16 && !FolkKit.wet(w, 0, start + 1)) {
                start++;
            }
            // The pier begins one cell before start and runs to start + 9. Variant 2 passes 0.35
            // as the last argument instead of 0.08.
            FolkKit.boardwalk(w, s, 0, start - 1, 0, start + 9, wl + 1, 1, v == 2 ? 0.35 : 0.08);
            FolkKit.boat(w, s, 3, wl, start + 7, Direction.SOUTH);

            // a shrine on a paving block
            w.set(-6, 0, -3, RuinKit.paving());
            // The shrine stands at y 1 on the paving set at y 0 just above.
            w.shrine(-6, 1, -3, Direction.SOUTH, "Shrine of the Tarn Light");
        }
    }
}
