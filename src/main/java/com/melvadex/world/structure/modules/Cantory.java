/*
 * Registers an abbey under the key "cantory" and builds it into a Canvas: a square yard with an
 * outer wall, a roofed cloister ring and a garden, a hall to the north, a dormitory to the west,
 * an east wing with a small cell, and a bell tower north-east of the yard. abbey() sets up one
 * FolkKit.Style whose roof, slab, stair, fence and glass choices feed the FolkKit helpers, while
 * stone comes from a separate aged-brick palette. build draws the variant and the mirror flag
 * first, then places each part in turn. Coordinates are offsets from the piece origin, with y 0 as
 * the ground layer.
 */
package com.melvadex.world.structure.modules;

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
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Cantory: an old abbey with a cloister yard, wings around it and a bell
 * tower, built from the shared craft vocabulary.
 */
public final class Cantory {

    private Cantory() {}

    /**
     * Both registrations use the same "cantory" key, so the module and its layout are looked up
     * together; Layouts.single is handed 28, 12, false and 0 as they stand.
     */
    public static void register() {
        Modules.register("cantory", new Abbey());
        Layouts.register("cantory", Layouts.single("cantory", 28, 12, false, 0));
    }

    private static BlockState st(RegistryObject<? extends Block> block) {
        // block.get() resolves the registry entry each time this runs, so st must only be called
        // after blocks are registered.
        return block.get().m_49966_();
    }

    private static FolkKit.Style abbey() {
        // Fields not overridden below, such as fence, slab, stairs and floor, keep whatever
        // golden() gave them.
        FolkKit.Style s = FolkKit.golden();
        s.wall = Mats.oldBricks(0.30);
        s.panel = Palette.of(Mats.chiseled());
        s.panelShare = 0.05;
        s.post = Mats.pillar();
        s.roof = st(ModBlocks.SLATE_SHINGLES);
        s.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
        s.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
        s.pane = st(ModBlocks.DAWN_GLASS_PANE);
        s.moss = 0.25;
        return s;
    }

    // ---- The Abbey ----
    public static class Abbey implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag ignored) {
            // The top value of 52 clears the spire: with h 30 the tower's lantern sits at y 41 (30
            // + 1 + 4·2 + 2).
            return new int[] {-27, -16, -27, 27, 52, 20};
        }

        @Override
        public void build(Canvas c, CompoundTag ignored) {
            // Variant 1 leaves the dormitory open, variant 2 brings down part of
            // the walls; the whole piece may also be mirrored.
            int v = Variants.pick(c, 3);
            // The mirror flag is set before anything is placed, so every later coordinate in build
            // and tower goes through it; a roll below 0.5 mirrors the piece.
            c.flip(Variants.roll(c, 2) < 0.5);
            FolkKit.Style s = abbey();
            // A separate palette with the same recipe as s.wall, used for the yard, the cell and
            // the tower.
            Palette stone = Mats.oldBricks(0.30);

            // ---- the yard: outer wall and the cloister ring ----
            boolean dormOpen = v == 1;
            // Variant 0 is the intact abbey; it also passes 0.15 instead of 0.45 to the north
            // hall's house call.
            boolean walkDown = v == 2;
            for (int x = -11; x <= 11; x++) {
                for (int z = -11; z <= 11; z++) {
                    // Columns outside the canvas's current chunk are skipped, so each pass only
                    // writes the columns of one chunk.
                    if (!c.columnInChunk(x, z)) continue;
                    // ring is the Chebyshev distance from the centre: 11 is the outer wall, 7 the
                    // cloister wall, 7 to 10 the roofed walk, below 7 the garden. For (3, -9) it
                    // is 9, a walk cell.
                    int ring = Math.max(Math.abs(x), Math.abs(z));
                    // Only the walk and the walls get a foundation, floor and cleared air up to y
                    // 8; the garden inside ring 7 is not cleared here.
                    if (ring >= 7) {
                        c.foundation(x, z, -1, 14, stone);
                        c.set(x, 0, z, ring == 11 ? stone : Mats.floor());
                        c.clear(x, 1, z, x, 8, z);
                    }
                    // WALK_DOWN: in the southeast part the outer wall is broken
                    // down to a few blocks and the cloister bays have fallen.
                    boolean fallen = walkDown && z > 4 && x > 2
                            && c.noise(x, 3, z, 5) > 0.35;
                    if (ring == 11) {
                        // A fallen outer-wall column stops at y 1 to 3 instead of 5; for example,
                        // a rand of 0.7 gives 1 + 2 = 3.
                        c.fill(x, 1, z, x, fallen ? 1 + (int) (c.rand(x, 5, z) * 3) : 5, z, stone);
                    } else if (ring == 7) {
                        // The cloister ring: low walls, and bays with pillars between.
                        int along = Math.abs(x) == 7 ? z : x;
                        // along is the coordinate that runs along the side: z on the east and west
                        // sides, x on the north and south sides.
                        boolean corner = Math.abs(x) == 7 && Math.abs(z) == 7;
                        // Fallen bays keep at most a stump at y 1 and skip the rest of the column,
                        // roof included.
                        if (fallen && !corner) {
                            if (c.chance(x, 7, z, 0.30)) c.set(x, 1, z, Mats.pillar());
                            continue; // a broken wall has no roofline left to carry
                        }
                        c.set(x, 1, z, Mats.wall());
                        // Pillars stand where along mod 3 is 1 (…, -5, -2, 1, 4, …) and on the
                        // four corners, leaving bays two blocks wide between them.
                        if (corner || Math.floorMod(along, 3) == 1) {
                            c.fill(x, 1, z, x, 3, z, Mats.pillar());
                            c.set(x, 4, z, Mats.chiseled());
                        } else {
                            // Each bay stair points at its neighbouring pillar: along mod 3 of 2
                            // means the pillar is at along - 1, so it faces NORTH or WEST; mod 0
                            // means it is at along + 1. For along 2 the pillar is at 1, so the
                            // stair faces NORTH.
                            Direction toPillar = Math.abs(x) == 7
                                    ? (Math.floorMod(along, 3) == 2 ? Direction.NORTH : Direction.SOUTH)
                                    : (Math.floorMod(along, 3) == 2 ? Direction.WEST : Direction.EAST);
                            c.set(x, 4, z, Mats.stairs(toPillar, true));
                        }
                        // The y 5 cap runs all round the ring; pillars and bays both end here.
                        c.set(x, 5, z, stone);
                    }
                    // The cloister roof: stairs on the inner edge, slabs across,
                    // full blocks along the outer wall.
                    if (ring >= 7 && ring <= 10 && !fallen) {
                        // The roof lies at y 6 over rings 7 to 10; fallen columns stay open.
                        if (ring == 7) {
                            // The inner-edge stairs face away from the centre along the larger
                            // axis; corners, where both offsets are equal, use the x axis, so (7,
                            // 7) gets EAST.
                            Direction up = Math.abs(x) >= Math.abs(z)
                                    ? (x < 0 ? Direction.WEST : Direction.EAST)
                                    : (z < 0 ? Direction.NORTH : Direction.SOUTH);
                            c.set(x, 6, z, FolkKit.stairs(s.roofStairs, up, false));
                        } else {
                            // Ring 10, next to the outer wall, gets full roof blocks; rings 8 and
                            // 9 get slabs.
                            c.set(x, 6, z, ring == 10 ? Palette.of(s.roof)
                                    : Palette.of(FolkKit.slab(s.roofSlab, true)));
                        }
                    }
                }
            }
            // an opening in the middle of each side of the cloister
            for (int k = -1; k <= 1; k += 2) {
                // These four spots, (0, ±7) and (±7, 0), have along 0 and so are bays; this runs
                // after the ring loop so that the air replaces the low wall placed there.
                c.set(0, 1, 7 * k, Canvas.AIR);
                c.set(7 * k, 1, 0, Canvas.AIR);
            }
            // the gate and its forecourt
            c.clear(-1, 1, 11, 1, 3, 11);
            // Stairs on either side above the three-wide gate cleared in row z 11.
            c.set(-1, 4, 11, Mats.stairs(Direction.WEST, true));
            c.set(1, 4, 11, Mats.stairs(Direction.EAST, true));
            // The worn path runs from the gate out to z 19.
            FolkKit.tread(c, -1, 12, 1, 19, FolkKit.earth(), 0.8);
            FolkKit.lampPost(c, s, 3, 1, 13, 3, true);
            FolkKit.lampPost(c, s, -3, 1, 13, 3, true);

            // ---- the cloister garden ----
            FolkKit.well(c, s, 0, 0, true, false);
            // The trees go in before the flower pass so that its checks see them.
            FolkKit.orchardTree(c, -4, 1, -4, false);
            FolkKit.orchardTree(c, 4, 1, 3, false);
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    // About 22% of garden cells are tried, and each must also pass the two block
                    // checks on y 0 and y 1.
                    if (c.chance(x, 9, z, 0.22) && c.get(x, 0, z).m_60713_(Blocks.f_50440_)
                            && c.get(x, 1, z).m_60795_()) {
                        c.set(x, 1, z, FolkKit.flower(c, x, z));
                    }
                }
            }
            // the Shrine of the Cantory
            c.set(4, 0, -4, RuinKit.paving());
            c.shrine(4, 1, -4, Direction.SOUTH, "Shrine of the Cantory");
            // fence posts along the west walk, and a lantern by the gate
            for (int z = -9; z <= 9; z += 2) c.set(-10, 1, z, s.fence.m_49966_());
            c.set(2, 1, 10, s.fence.m_49966_());
            c.set(2, 2, 10, FolkKit.lantern(s, false));

            // ---- north wing ----
            FolkKit.house(c, s, -11, -22, 11, -12, 6, true, Direction.SOUTH, 11, 1, v == 0 ? 0.15 : 0.45);
            // The north hall's south wall at z -12 and the yard wall at z -11 are both cut at x 0
            // to make the passage.
            c.clear(0, 1, -12, 0, 2, -11); // the passage through the shared wall
            // rows of benches, some missing
            for (int x = -9; x <= 6; x += 3) {
                for (int z = -19; z <= -15; z += 2) {
                    if (c.chance(x, 11, z, 0.8)) {
                        c.set(x, 1, z, FolkKit.stairs(ModBlocks.EVERWOOD_STAIRS.get(), Direction.WEST, false));
                        c.set(x, 1, z + 1, FolkKit.stairs(ModBlocks.EVERWOOD_STAIRS.get(), Direction.WEST, false));
                    }
                }
            }
            // the east end, with a letter and candles
            c.set(9, 1, -17, Blocks.f_50624_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST));
            // A two-slab stand at x 9, z -20 to -19, with the letter on one end and candles on the
            // other.
            c.fill(9, 1, -20, 9, 1, -19, FolkKit.slab(s.slab, true));
            c.lore(9, 2, -20, Direction.WEST, "cantory_1", ModBlocks.LETTER.get());
            c.set(9, 2, -19, FolkKit.candles(3, true));
            // hanging lanterns
            for (int x = -6; x <= 6; x += 6) {
                // Three lanterns, at x -6, 0 and 6, each hung below a block set at y 6.
                c.set(x, 6, -17, Blocks.f_50184_.m_49966_());
                c.set(x, 5, -17, FolkKit.lantern(s, true));
            }

            // ---- dormitory: a long table below, beds in the loft ----
            FolkKit.house(c, s, -22, -10, -12, 10, 7, false, Direction.EAST, 10, 1, dormOpen ? 0.9 : 0.2);
            // A passage through the dormitory's east wall (x -12) and the yard wall (x -11) at z
            // 0.
            c.clear(-12, 1, 0, -11, 2, 0);
            // The loft floor is a slab layer at y 4, so the beds at y 5 stand on it.
            c.fill(-21, 4, -9, -13, 4, 9, FolkKit.slab(s.slab, true)); // the loft
            FolkKit.ladder(c, -13, 8, 1, 4, Direction.NORTH);
            // a long table with benches on either side
            c.fill(-18, 1, -6, -18, 1, 5, FolkKit.slab(s.slab, true));
            // Benches at even z from -6 to 4 face out from the slab table at x -18; half the
            // places get a table item, and 40% of those get the f_50145_ state instead of candles.
            for (int z = -6; z <= 5; z += 2) {
                c.set(-19, 1, z, FolkKit.stairs(s.stairs, Direction.WEST, false));
                c.set(-17, 1, z, FolkKit.stairs(s.stairs, Direction.EAST, false));
                if (c.chance(-18, 13, z, 0.5)) {
                    c.set(-18, 2, z, c.chance(-18, 15, z, 0.4)
                            ? Blocks.f_50145_.m_49966_().m_61124_(BlockStateProperties.f_61412_, 3)
                            : FolkKit.candles(2, false));
                }
            }
            // the hearth
            FolkKit.hearth(c, s, -17, -9, Direction.NORTH, false);
            FolkKit.stores(c, -21, 7, -20, 9, 1, 0.8);
            // two rows of beds in the loft
            for (int z = -8; z <= 6; z += 3) {
                // Five pairs of beds at z -8, -5, -2, 1 and 4, two rows on the loft floor.
                FolkKit.bed(c, -20, 5, z, Direction.WEST, Blocks.f_50066_);
                FolkKit.bed(c, -15, 5, z, Direction.EAST, Blocks.f_50066_);
            }
            c.chest(-21, 5, 9, Direction.NORTH, Mats.loot("hearth_home"));
            c.set(-18, 7, 0, FolkKit.lantern(s, true));

            // ---- east wing ----
            FolkKit.house(c, s, 12, -10, 22, 6, 5, false, Direction.WEST, 10, 1, 0.25);
            // A passage through the yard wall (x 11) and the east wing's west wall (x 12) at z 0.
            c.clear(11, 1, 0, 12, 2, 0);
            for (int z = -9; z <= 5; z++) {
                // Java's % gives 0 for -8, -4, 0 and 4, so these rows leave gaps in the column of
                // blocks at x 21.
                if (z % 4 != 0) c.fill(21, 1, z, 21, 3, z, Blocks.f_50078_.m_49966_());
            }
            // Three desks at z -6, -2 and 2, each a two-slab top with a stair seat south of it and
            // candles on the east slab.
            for (int z = -6; z <= 3; z += 4) {
                c.fill(15, 1, z, 16, 1, z, FolkKit.slab(s.slab, true));
                c.set(15, 1, z + 1, FolkKit.stairs(s.stairs, Direction.SOUTH, false));
                c.set(16, 2, z, FolkKit.candles(2, true));
            }
            // The letter sits on the first desk, the one at z -6.
            c.lore(15, 2, -6, Direction.SOUTH, "cantory_2", ModBlocks.LETTER.get());
            c.chest(13, 1, 5, Direction.NORTH, Mats.loot("hearth_home"));
            c.set(17, 4, -2, FolkKit.lantern(s, true));

            // ---- a small cell north of the east wing ----
            for (int x = 17; x <= 22; x++) {
                for (int z = -15; z <= -10; z++) {
                    if (!c.columnInChunk(x, z)) continue;
                    boolean edge = x == 17 || x == 22 || z == -15 || z == -10;
                    c.foundation(x, z, -1, 14, stone);
                    c.set(x, 0, z, edge ? stone : Palette.of(s.floor));
                    c.fill(x, 1, z, x, 4, z, edge ? stone : Palette.of(Canvas.AIR));
                    c.set(x, 5, z, s.roof);
                }
            }
            // The cell's south wall at z -10 gets a two-high column of CRACKED_WALL at x 19.
            c.fill(19, 1, -10, 19, 2, -10, ModBlocks.CRACKED_WALL.get().m_49966_());
            FolkKit.bed(c, 21, 1, -13, Direction.NORTH, Blocks.f_50022_);
            c.set(18, 1, -14, s.fence.m_49966_());
            c.set(18, 2, -14, s.fence.m_49966_());
            c.set(18, 3, -14, FolkKit.lantern(s, false));
            c.set(20, 1, -14, FolkKit.slab(s.slab, true));
            c.lore(20, 2, -14, Direction.SOUTH, "cantory_3", ModBlocks.LETTER.get());
            c.chest(18, 1, -11, Direction.EAST, Mats.loot("hearth_hall"));
            c.set(21, 1, -11, FolkKit.candles(4, true));

            // ---- the bell tower ----
            tower(c, s, stone, 16, -18, 30);
        }

        /**
         * Called last from build, with h 30 and centre (16, -18): its footprint x 13 to 19, z -21
         * to -15 overlaps the cell at z -15, and its clearing up to h + 14 there replaces the
         * cell's wall and roof.
         */
        private static void tower(Canvas c, FolkKit.Style s, Palette stone, int cx, int cz, int h) {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    if (!c.columnInChunk(cx + x, cz + z)) continue;
                    // Edge columns form the 7×7 shell; every sixth y along it is chiseled stone,
                    // and the inside gets slab floors at y 6, 12, 18 and 24.
                    boolean edge = Math.abs(x) == 3 || Math.abs(z) == 3;
                    c.foundation(cx + x, cz + z, -1, 14, stone);
                    c.set(cx + x, 0, cz + z, edge ? stone : Mats.floor());
                    // Clearing to h + 14 (44) leaves room for the spire, whose lantern tops out at
                    // y 41.
                    c.clear(cx + x, 1, cz + z, cx + x, h + 14, cz + z);
                    if (edge) {
                        for (int y = 1; y <= h; y++) {
                            c.set(cx + x, y, cz + z, (y % 6 == 0) ? Palette.of(Mats.chiseled()) : stone);
                        }
                    } else {
                        for (int y = 6; y < h; y += 6) c.set(cx + x, y, cz + z, FolkKit.slab(s.slab, true));
                    }
                }
            }
            // A two-high doorway at cz on the west face, cleared one column beyond the wall as
            // well.
            c.clear(cx - 3, 1, cz, cx - 4, 2, cz);
            // The ladder runs from y 1 to h - 6 (24) in the inner corner at (cx + 2, cz + 2).
            FolkKit.ladder(c, cx + 2, cz + 2, 1, h - 6, Direction.NORTH);
            // glass windows on each side every six blocks
            for (int y = 9; y <= h - 14; y += 6) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    c.set(cx + d.m_122429_() * 3, y, cz + d.m_122431_() * 3, st(ModBlocks.DUSK_GLASS_PANE));
                    c.set(cx + d.m_122429_() * 3, y + 1, cz + d.m_122431_() * 3, st(ModBlocks.DUSK_GLASS_PANE));
                }
            }
            // two tiers of arched openings on each face, six blocks apart
            for (int stage = 0; stage < 2; stage++) {
                // With h 30 the tiers start at y 26 and 20; each opening is three high and topped
                // by a stair at y + 3, so the upper tier ends just below the beam floor at y 30.
                int y = h - 4 - stage * 6;
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    Direction side = d.m_122427_();
                    for (int k = -1; k <= 1; k += 2) {
                        // k of -1 and 1 places one opening on each side of the face centre, offset
                        // along side.
                        int ox = cx + d.m_122429_() * 3 + side.m_122429_() * k;
                        int oz = cz + d.m_122431_() * 3 + side.m_122431_() * k;
                        c.clear(ox, y, oz, ox, y + 2, oz);
                        c.set(ox, y + 3, oz, Mats.stairs(k > 0 ? side : side.m_122424_(), true));
                    }
                }
            }
            // The beam floor at y h covers the 5×5 interior and is the ceiling the two bells hang
            // from.
            c.fill(cx - 2, h, cz - 2, cx + 2, h, cz + 2, s.beam(Direction.Axis.X));
            c.set(cx, h - 1, cz, Blocks.f_50680_.m_49966_()
                    .m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
            c.set(cx - 1, h - 1, cz + 1, Blocks.f_50680_.m_49966_()
                    .m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
            // The chest at h - 5 (25) stands on the y 24 slab floor.
            c.chest(cx - 2, h - 5, cz - 2, Direction.SOUTH, Mats.loot("hearth_hall"));
            // a stair cornice round the top, with posts on the corners
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    boolean rim = Math.max(Math.abs(x), Math.abs(z)) == 4;
                    boolean corner = Math.abs(x) == 4 && Math.abs(z) == 4;
                    if (rim) {
                        // Rim stairs face the tower's axis: x -4 gets EAST, z 4 gets NORTH.
                        Direction out = Math.abs(x) == 4 ? (x < 0 ? Direction.EAST : Direction.WEST)
                                : (z < 0 ? Direction.SOUTH : Direction.NORTH);
                        c.set(cx + x, h, cz + z, corner ? Palette.of(Mats.chiseled())
                                : Palette.of(Mats.stairs(out, true)));
                        if (corner) {
                            // Corner posts are two wall blocks high, with a f_50681_ block on top
                            // at h + 3.
                            c.fill(cx + x, h + 1, cz + z, cx + x, h + 2, cz + z, Mats.wall());
                            c.set(cx + x, h + 3, cz + z, Blocks.f_50681_.m_49966_());
                        }
                    }
                }
            }
            // a pyramid roof, one ring smaller every two blocks
            for (int i = 0; i <= 4; i++) {
                int r = 4 - i;
                int y = h + 1 + i * 2;
                if (r == 0) {
                    // the spire's tip, topped with a lantern
                    c.fill(cx, y - 1, cz, cx, y, cz, s.roof);
                    c.set(cx, y + 1, cz, Mats.wall());
                    c.set(cx, y + 2, cz, st(ModBlocks.AURELIAN_LANTERN));
                    break;
                }
                for (int x = -r; x <= r; x++) {
                    for (int z = -r; z <= r; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != r) continue;
                        if (r == 4 && Math.abs(x) == 4 && Math.abs(z) == 4) continue;
                        // Side cells whose x offset equals r face EAST or WEST toward the axis;
                        // corners and z sides face SOUTH or NORTH.
                        Direction face = Math.abs(x) == r && Math.abs(z) != r
                                ? (x < 0 ? Direction.EAST : Direction.WEST)
                                : (z < 0 ? Direction.SOUTH : Direction.NORTH);
                        if (i > 0) {
                            c.set(cx + x, y - 1, cz + z, s.roof);
                            c.set(cx + x, y, cz + z, FolkKit.stairs(s.roofStairs, face, false));
                        }
                    }
                }
            }
        }
    }

}
