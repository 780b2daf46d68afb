package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.FolkKit;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraftforge.registries.RegistryObject;

/**
 * Musterhold: a walled hold around a round great hall. This file registers
 * two modules:
 *
 * <ul>
 *   <li>{@code hold} — named {@value #NAME}: the curtain wall, the corner
 *       turrets, the gatehouse, the yard, the great hall with its upper
 *       gallery and strongroom, and the mess, forge, stable and oratory;</li>
 *   <li>{@code causeway} — the way leading out from the gate, laid along a
 *       grade measured from the terrain when the layout is built.</li>
 * </ul>
 */
public final class Musterhold {

    private Musterhold() {}

    public static final String NAME = "musterhold";

    // Centre of the great hall.
    private static final int HX = 0, HZ = 8;

    // Curtain wall radii and height.
    private static final double WALL_IN = 16 * 2.5 - 0.5;
    private static final double WALL_OUT = 16 * 2.5 + 1.5;
    private static final int WALL_H = 7;

    private static final String[] ROLL = {
            "isvard", "tidebound_colossus", "crypt_keeper", "hollow_aldric",
            "scarlet_huntress", "lord_aphelion", "la_dama_cinerea",
    };

    // The causeway runs from the gate outwards along -z.
    private static final int WAY_FROM = -48, WAY_TO = -132, WAY_LIMIT = -134;
    private static final String GRADE = "Grade";

    // ---- registration -------------------------------------------------

    public static void register() {
        Modules.register(NAME, new Hold());
        Modules.register(NAME + "_causeway", new Causeway());
        Layouts.register(NAME, new Layouts.Layout() {
            @Override
            public int footprintRadius() {
                return 46;
            }

            @Override
            public int maxSlope() {
                return 64;
            }

            @Override
            public boolean underwaterOk() {
                return false;
            }

            @Override
            public int yOffset() {
                return 0;
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                    Rotation rotation, long seed) {
                // The flat terrain returns the origin's own level, so every land sample is 0, h
                // stays 0 and the walk stops at the first chance: 85 entries, all zero.
                build(builder, origin, rotation, seed, (x, z) -> origin.m_123342_());
            }

            /**
             * Adds the hold, then the causeway with its grade measured from
             * the given terrain.
             */
            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                    Rotation rotation, long seed, Layouts.Terrain terrain) {
                builder.m_142679_(AureliaPiece.of(
                        NAME, origin, rotation, seed, new CompoundTag()));
                // The grade is measured once, here, and stored in the piece's tag. Causeway.bounds
                // and Causeway.build both read it back from the tag, so the two must agree on the
                // name GRADE.
                CompoundTag way = new CompoundTag();
                way.m_128385_(GRADE, grade(origin, rotation, terrain));
                builder.m_142679_(AureliaPiece.of(
                        NAME + "_causeway", origin, rotation, seed, way));
            }
        });
    }

    /**
     * Walks outward from the gate and records the causeway's height (in half
     * levels) at each step, smoothing the ground profile and changing by at
     * most one half level per step. Past the usual length the walk stops as
     * soon as the causeway has met the ground again.
     */
    private static int[] grade(BlockPos origin, Rotation rotation, Layouts.Terrain terrain) {
        // With 85 steps the last deck row is z = -48 - 84 = -132 (WAY_TO); with 87 it is -134
        // (WAY_LIMIT). The walk never runs past 87.
        int most = 87;
        int usual = 85;
        // land is two entries longer than out, so the five-wide window at the last step (i = 86)
        // still reaches land[88]. The upper clamp in the window loop therefore never cuts; only
        // the lower one does.
        double[] land = new double[most + 2];
        for (int i = 0; i < land.length; i++) {
            int[] across = new int[5];
            for (int x = -2; x <= 2; x++) {
                // Samples are rotated with the piece's rotation, so they lie under the causeway as
                // it will be built.
                int[] r = Canvas.rotate(rotation, x, WAY_FROM - i);
                across[x + 2] = terrain.surface(origin.m_123341_() + r[0],
                        origin.m_123343_() + r[1]) - origin.m_123342_();
            }
            // Median of the five columns across the deck, so one odd column, such as a pit or a
            // tree trunk, does not pull the grade.
            Arrays.sort(across);
            land[i] = across[2] * 2.0; // half levels, because slabs
        }

        // out[0] is never written and stays 0, so the causeway always starts level with the origin
        // at the gate.
        int[] out = new int[most];
        int h = 0;
        int length = most;
        for (int i = 1; i < most; i++) {
            double want = 0;
            int n = 0;
            // At i = 1 the window covers land[0..3], four samples rather than five.
            for (int k = Math.max(0, i - 2); k <= Math.min(land.length - 1, i + 2); k++) {
                want += land[k];
                n++;
            }
            want /= n;
            // h moves one half level per step toward the smoothed ground, and only when that
            // ground is more than half a level away. If land is 6 throughout, h reads 1, 2, ...
            // and reaches 6 at i = 6.
            h += want > h + 0.5 ? 1 : want < h - 0.5 ? -1 : 0;
            out[i] = h;

            // stop once the causeway is back on the ground
            if (i + 1 >= usual && Math.abs(land[i] - h) <= 1.0) {
                length = i + 1;
                break;
            }
        }
        return java.util.Arrays.copyOf(out, length);
    }

    private static BlockState st(RegistryObject<? extends Block> b) {
        return b.get().m_49966_();
    }

    private static double dh(int x, int z) {
        return Math.hypot(x - HX, z - HZ);
    }

    /**
     * Signed distance, in blocks along the arc, from the centre line of the
     * nearest of {@code bays} equal sectors (the first centred at angle
     * {@code turn}).
     */
    private static double offBay(double dx, double dz, int bays, double turn) {
        // Arc length, not angle: the angle off the nearest bay centre times the radius. With 16
        // bays at d = 15, half a bay spans π/16 · 15 ≈ 2.95 blocks.
        double bay = Math.PI * 2 / bays;
        double a = Math.atan2(dz, dx) - turn;
        double off = a - bay * Math.rint(a / bay);
        return off * Math.hypot(dx, dz);
    }

    private static int bayOf(double dx, double dz, int bays, double turn) {
        double bay = Math.PI * 2 / bays;
        // Uses the same rint as offBay, so the index names the bay whose centre offBay measures
        // from. With 16 bays and turn π/2, a point due north (dx = 0, dz < 0) gives -π / (π/8) =
        // -8, and floorMod wraps it to bay 8.
        return Math.floorMod((int) Math.rint((Math.atan2(dz, dx) - turn) / bay), bays);
    }

    /**
     * On an exact diagonal (|dx| == |dz|) the z axis wins; a point at the centre itself gets
     * NORTH.
     */
    private static Direction toward(int x, int z, int cx, int cz) {
        int dx = cx - x, dz = cz - z;
        return Math.abs(dx) > Math.abs(dz)
                ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
    }

    // ---- the fort and its yard ----------------------------------------

    public static class Hold implements Modules.Module {

        @Override
        public int[] bounds(CompoundTag params) {
            // minZ of -50 covers the gate towers' caps: radius 4.5 about z = -46.
            return new int[] { -48, -14, -50, 48, 48, 48 };
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            FolkKit.Style s = FolkKit.golden();
            s.roof = st(ModBlocks.SLATE_SHINGLES);
            s.roofStairs = ModBlocks.SLATE_SHINGLE_STAIRS.get();
            s.roofSlab = ModBlocks.SLATE_SHINGLE_SLAB.get();
            Palette wall = Mats.oldBricks(0.12);

            // Order matters. The yard clears every column inside the wall up to y = 14 before
            // anything is built, and the later checks for air in warmth and lawn only see what the
            // earlier builders left.
            yard(c);
            curtain(c, wall);
            for (int[] t : new int[][] { { 33, 23 }, { -33, 23 }, { -33, -23 }, { 33, -23 } }) {
                turret(c, wall, t[0], t[1], 4.6, 11, true);
            }
            gatehouse(c, s, wall);
            hall(c, s, wall);
            hallFloor(c, s, wall);
            upstairs(c, s, wall);
            strongroom(c, s, wall);
            mess(c, s);
            forge(c, s);
            stable(c, s);
            oratory(c, s, wall);
            yardThings(c, s);
            warmth(c, s);
            // Last, so flowers and grass only go where no building, roof or fitting took the
            // space.
            lawn(c);
        }

        // ---- the green ------------------------------------------------

        /** Plants flowers and greenery on open ground of the matching tag. */
        private static void lawn(Canvas c) {
            BlockState[] flowers = { Blocks.f_50120_.m_49966_(),
                    Blocks.f_50115_.m_49966_(),
                    Blocks.f_50111_.m_49966_(),
                    Blocks.f_50121_.m_49966_() };
            for (int x = -48; x <= 48; x++) {
                for (int z = -48; z <= 48; z++) {
                    // Only grows where the top block carries the tag and all nine blocks above are
                    // air. That keeps it out from under the lean-to roofs and the gables.
                    if (Math.hypot(x, z) >= 48.0) continue;
                    if (!c.columnInChunk(x, z) || !c.get(x, 0, z).m_204336_(BlockTags.f_144274_)) continue;
                    boolean open = true;
                    for (int y = 1; y <= 9 && open; y++) {
                        open = open && c.get(x, y, z).m_60795_();
                    }
                    if (!open) continue;
                    double r = c.rand(x, 17, z);
                    // 5% flowers, 8% the second plant, and the rest the third (r from 0.13 up).
                    c.set(x, 1, z, r < 0.05
                            ? flowers[(int) (c.rand(x, 19, z) * flowers.length) % flowers.length]
                            : r < 0.13 ? Blocks.f_50035_.m_49966_() : Blocks.f_50034_.m_49966_());
                }
            }
        }

        // ---- braziers and lanterns ------------------------------------

        /** Braziers, hanging lanterns and lamp posts around the hold. */
        private static void warmth(Canvas c, FolkKit.Style s) {
            for (int[] at : new int[][] { { 7, 7 }, { -7, 7 }, { -7, -7 }, { 7, -7 } }) {
                int x = HX + at[0], z = HZ + at[1];
                if (c.get(x, 1, z).m_60795_() && c.get(x, 2, z).m_60795_()) {
                    c.set(x, 1, z, Mats.chiseled());
                    c.set(x, 2, z, RuinKit.brazier());
                }
            }
            // lanterns hung on chains inside the hall, under the gallery floor
            for (int k = 0; k < 16; k++) {
                // Angles are offset half a bay from the 16 lower-drum bay centres, putting the
                // lanterns in line with the pilasters. At radius 11.2 they hang under the wall
                // ring of the y = 9 floor.
                double a = Math.PI * 0.5 + Math.PI * (k + 0.5) / 8.0;
                int x = HX + (int) Math.round(Math.cos(a) * 11.2);
                int z = HZ + (int) Math.round(Math.sin(a) * 11.2);
                if (c.get(x, 8, z).m_60795_() && c.get(x, 7, z).m_60795_()
                        && c.get(x, 6, z).m_60795_() && !c.get(x, 9, z).m_60795_()) {
                    c.set(x, 8, z, Blocks.f_50184_.m_49966_());
                    c.set(x, 7, z, Mats.lantern(true));
                }
            }
            // lights on the open ground before the hall
            for (int z = -4; z <= 2; z++) for (int x = -1; x <= 1; x++) {
                if (c.get(x, 1, z).m_60795_()) c.set(x, 1, z, Blocks.f_50350_.m_49966_());
            }
            // At x = ±3, z = -9 the distance to the hall centre is about 17.3, on the paved ring
            // just outside the door.
            for (int x : new int[] { -3, 3 }) {
                if (c.get(x, 1, -9).m_60795_()) {
                    c.set(x, 1, -9, Mats.chiseled());
                    c.set(x, 2, -9, RuinKit.brazier());
                }
            }
            // braziers on the hall's lower brim
            for (int k = 0; k < 8; k++) {
                double a = Math.PI / 8 + k * Math.PI / 4;
                // Radius 12.4 falls on the lower brim: y = 9 there is solid, and the outer crenels
                // start at 14.4.
                int x = HX + (int) Math.round(Math.cos(a) * 12.4);
                int z = HZ + (int) Math.round(Math.sin(a) * 12.4);
                if (c.get(x, 10, z).m_60795_() && !c.get(x, 9, z).m_60795_()) {
                    c.set(x, 10, z, RuinKit.brazier());
                }
            }

            // braziers on the upper brim
            for (int k = 0; k < 4; k++) {
                double a = Math.PI / 4 + k * Math.PI / 2;
                // Radius 8.5 falls on the wall ring of the y = 17 floor (7.4 < d ≤ 9.4), outside
                // the crown.
                int x = HX + (int) Math.round(Math.cos(a) * 8.5);
                int z = HZ + (int) Math.round(Math.sin(a) * 8.5);
                if (c.get(x, 18, z).m_60795_() && !c.get(x, 17, z).m_60795_()) {
                    c.set(x, 18, z, RuinKit.brazier());
                }
            }
            // lanterns along the top of the curtain wall
            for (int k = 0; k < 24; k++) {
                double a = Math.toRadians(k * 15.0 + 7.5);
                int x = (int) Math.round(Math.cos(a) * 41.0);
                int z = (int) Math.round(Math.sin(a) * 41.0);
                // no wall over the gate gap
                if (Math.abs(x) <= 9 && z < -34) continue;
                if (!c.columnInChunk(x, z)) continue;
                // stand on the wall top, or on a merlon where there is one
                int y = 8;
                // y = 8 is merlon height, so where a merlon stands the lantern goes on top of it.
                if (!c.get(x, y, z).m_60795_()) y = 9;
                if (c.get(x, y, z).m_60795_() && !c.get(x, y - 1, z).m_60795_()) {
                    c.set(x, y, z, Mats.lantern(false));
                }
            }
            // lamp posts about the yard, where there is room for them
            for (int[] at : new int[][] { { -21, -3 }, { 21, 5 }, { 10, -27 },
                    { -15, -20 }, { -8, 30 }, { 8, 30 }, { -25, 14 }, { 25, -12 },
                    { -12, -8 }, { 12, 22 } }) {
                if (!c.columnInChunk(at[0], at[1])) continue;
                if (c.get(at[0], 1, at[1]).m_60795_() && c.get(at[0], 2, at[1]).m_60795_()
                        && c.get(at[0], 3, at[1]).m_60795_() && c.get(at[0], 4, at[1]).m_60795_()
                        && !c.get(at[0], 0, at[1]).m_60795_()) {
                    FolkKit.lampPost(c, s, at[0], 1, at[1], 3, true);
                }
            }
        }

        // ---- the yard --------------------------------------------------

        private static void yard(Canvas c) {
            for (int x = -44; x <= 44; x++) for (int z = -48; z <= 44; z++) {
                double d = Math.hypot(x, z);
                if (d >= WALL_IN || !c.columnInChunk(x, z)) continue;
                c.clear(x, 1, z, x, 14, z);

                double hall = dh(x, z);
                // paved ways: gate to hall, round the hall, and to the oratory
                boolean way = Math.abs(x) <= 2 && z < -7 && z > -38
                        || hall > 15.4 && hall <= 18.6
                        || Math.abs(x) <= 1 && z > 23 && z < 28;
                double n = c.noise(x, 3, z, 5);
                if (way) {
                    c.set(x, 0, z, c.rand(x, 5, z) < 0.7 ? Mats.polished() : RuinKit.paving());
                } else if (n < 0.34) {
                    c.set(x, 0, z, RuinKit.paving());
                } else if (n < 0.46) {
                    c.set(x, 0, z, Blocks.f_49994_.m_49966_());
                } else if (n < 0.6) {
                    c.set(x, 0, z, Blocks.f_152481_.m_49966_());
                } else if (!c.get(x, 0, z).m_280296_() || c.get(x, 0, z).m_204336_(BlockTags.f_13035_)
                        || c.get(x, 0, z).m_204336_(BlockTags.f_13106_)) {
                    BlockState under = c.get(x, -1, z);
                    c.set(x, 0, z, under.m_204336_(BlockTags.f_144274_) ? under : Blocks.f_50440_.m_49966_());
                    c.set(x, -1, z, Blocks.f_50493_.m_49966_());
                }
            }
        }


        // ---- the curtain wall -----------------------------------------

        private static void curtain(Canvas c, Palette wall) {
            for (int x = -42; x <= 42; x++) for (int z = -42; z <= 42; z++) {
                double d = Math.hypot(x, z);
                // The wall ring runs from 39.5 to 41.5, two blocks thick. Crenels and the
                // chiselled band at y = 6 are only on its outer half (d ≥ 40.5).
                if (d < WALL_IN || d > WALL_OUT || !c.columnInChunk(x, z)) continue;
                // leave the gap where the gatehouse stands
                if (Math.abs(x) <= 6 && z < -36) continue;

                c.foundation(x, z, 0, 16, wall);
                for (int y = 1; y <= WALL_H; y++) {
                    c.set(x, y, z, y == 6 && d >= 40.5 ? Palette.of(Mats.chiseled()) : wall);
                }
                // crenellations on the outer half
                if (d >= 40.5 && Math.floorMod((int) Math.floor(Math.atan2(z, x) * 40.5 / 2.0), 2) == 0) {
                    c.set(x, 8, z, wall);
                }
            }
            // stair up onto the wall walk
            for (int k = 0; k < 7; k++) {
                // Seven steps from x = 8 to 14 climb to y = 7, the wall-walk height (WALL_H). The
                // landing at x 15–16 brings the column up to the same level.
                c.set(HX + 8 + k, 1 + k, -36, Mats.stairs(Direction.EAST, false));
                for (int y = 1; y <= k; y++) c.set(HX + 8 + k, y, -36, wall);
            }
            // landing at the head of the stair
            c.fill(15, 1, -37, 16, 7, -36, wall);
        }


        // ---- the towers ----------------------------------------------

        private static void turret(Canvas c, Palette wall, int cx, int cz,
                double radius, int height, boolean onWall) {
            // Only the corner turrets on the wall get a yard door; the gate towers pass false.
            boolean hasDoor = onWall;
            // Two blocks of margin so the loop reaches the cap's overhang at radius + 0.9. For
            // radius 4.6 the loop runs out to ±7.
            int r = (int) Math.ceil(radius) + 2;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                int x = cx + dx, z = cz + dz;
                double d = Math.hypot(dx, dz);
                if (!c.columnInChunk(x, z)) continue;
                if (d <= radius) {
                    c.foundation(x, z, 0, 16, wall);
                    // outer shell: wall-walk passage, yard door and an arrow slit
                    if (d > radius - 1.5) {
                        double ring = Math.hypot(x, z);
                        for (int y = 1; y <= height; y++) {
                            // The wall walk passes straight through: y 8–9 are left open wherever
                            // the column lies inside the curtain's ring. The corner turret
                            // centres, at about 40.2 from the origin, sit in that ring.
                            boolean through = onWall && y >= 8 && y <= 9
                                    && ring >= WALL_IN && ring <= WALL_OUT;
                            // With one bay, offBay measures the arc off the single line pointing
                            // at the hold's centre. The dot product keeps the cut on the half that
                            // faces it.
                            boolean door = hasDoor && y <= 2
                                    && Math.abs(offBay(dx, dz, 1, Math.atan2(-cz, -cx))) < 0.7
                                    && d > radius - 1.5
                                    && dx * -cx + dz * -cz > 0;
                            boolean slit = y == 9 && d > radius - 1.5
                                    && Math.abs(offBay(dx, dz, 1, Math.atan2(cz, cx))) < 0.6
                                    && dx * cx + dz * cz > 0;
                            // Passage and door take precedence, so at y = 9 a slit is placed only
                            // outside the wall ring.
                            c.set(x, y, z, through || door ? Palette.of(Canvas.AIR)
                                    : slit ? Palette.of(Blocks.f_50183_.m_49966_())
                                            : wall);
                        }
                    } else {
                        c.set(x, 0, z, RuinKit.paving());
                        for (int y = 1; y <= height; y++) {
                            // The plank floor at y = 7 is level with the wall walk.
                            c.set(x, y, z, y == 7
                                    ? st(ModBlocks.EVERWOOD_PLANKS) : Canvas.AIR);
                        }
                    }
                }
                // Tiered conical cap.
                for (int k = 0; k <= 6; k++) {
                    // For radius 4.6 the rings shrink from 5.5 by about 0.92 per course, each 1.5
                    // deep; k = 6 reaches radius 0.
                    double rk = radius + 0.9 - k * (radius + 0.9) / 6;
                    if (d <= rk && d > rk - 1.5) {
                        c.set(x, height + 1 + k, z, st(ModBlocks.SLATE_SHINGLES));
                    }
                }
            }
            c.set(cx, height + 7, cz, st(ModBlocks.SLATE_SHINGLES));
            c.set(cx, height + 8, cz, Mats.wall());
            c.set(cx, 8, cz, Mats.lantern(false));
        }

        // ---- the gatehouse ---------------------------------------------

        /**
         * The gatehouse across the gap in the curtain: an arched passage
         * below, a floored guard room above, crenellations on top, and two
         * flanking towers.
         */
        private static void gatehouse(Canvas c, FolkKit.Style s, Palette wall) {
            // This box fills the curtain's gap, x -6..6 and z -47..-37.
            for (int x = -6; x <= 6; x++) for (int z = -47; z <= -37; z++) {
                if (!c.columnInChunk(x, z)) continue;
                c.foundation(x, z, 0, 16, wall);
                boolean passage = Math.abs(x) <= 2;
                boolean edge = Math.abs(x) == 6 || z == -47 || z == -37;
                for (int y = 1; y <= 12; y++) {
                    BlockState put;
                    if (y <= 6) {
                        if (passage && y <= 5) {
                            // passage, with upside-down stairs easing the top corners
                            put = y == 5 && Math.abs(x) == 2
                                    ? Mats.stairs(x > 0 ? Direction.EAST : Direction.WEST, true)
                                    : Canvas.AIR;
                        } else {
                            put = wall.pick(c, x, y, z);
                        }
                    } else if (y == 7) {
                        put = st(ModBlocks.EVERWOOD_PLANKS); // gatehouse floor
                    } else if (y <= 10) {
                        put = edge ? wall.pick(c, x, y, z) : Canvas.AIR;
                    } else if (y == 11) {
                        put = wall.pick(c, x, y, z);
                    } else {
                        // alternating crenellations
                        put = edge && (x + z) % 2 == 0 ? wall.pick(c, x, y, z) : null;
                    }
                    if (put != null) c.set(x, y, z, put);
                }
                if (passage) c.set(x, 0, z, Mats.polished());
            }
            // portcullis bars across the passage
            for (int x = -1; x <= 1; x++) c.set(x, 5, -45, Blocks.f_50183_.m_49966_());
            c.set(0, 5, -41, Mats.lantern(true));
            // guard room windows, and banners on the outer face
            for (int x : new int[] { -4, 4 }) {
                c.set(x, 9, -47, Blocks.f_50183_.m_49966_());
                c.set(x, 9, -37, st(ModBlocks.LEADED_GLASS_PANE));
                // Hung at z = -48, one block outside the gatehouse's front face at -47.
                c.set(x, 5, -48, Blocks.f_50392_.m_49966_()
                        .m_61124_(WallBannerBlock.f_57916_, Direction.NORTH));
            }
            c.set(0, 9, -37, st(ModBlocks.LEADED_GLASS_PANE));
            // openings from the guard room onto the wall walk
            for (int x : new int[] { -6, 6 }) {
                // These open onto the wall walk, which is at y = 7, level with the guard-room
                // floor.
                c.clear(x, 8, -39, x, 9, -39);
            }
            c.set(-3, 8, -40,
                    Blocks.f_50618_.m_49966_().m_61124_(BlockStateProperties.f_61372_, Direction.UP));
            c.chest(3, 8, -45, Direction.SOUTH, Mats.loot("hearth_guard"));
            c.set(0, 10, -42, Mats.lantern(true));

            // twin gate towers
            turret(c, wall, -9, -46, 3.6, 14, false);
            turret(c, wall, 9, -46, 3.6, 14, false);

            // notice board inside the gate and lamp posts along the way in
            c.set(4, 1, -35, s.fence.m_49966_());
            c.lore(4, 2, -35, Direction.NORTH, "hold_gate",
                    ModBlocks.NOTICE_BOARD.get());
            FolkKit.lampPost(c, s, -4, 1, -34, 3, true);
            FolkKit.lampPost(c, s, 4, 1, -24, 3, true);
            FolkKit.lampPost(c, s, -4, 1, -14, 3, true);

        }

        // ---- the great round hall -------------------------------------

        /**
         * The hall as a drum in three stages: a lower drum with a door,
         * coloured windows and pilasters, a narrower upper drum with its own
         * windows, an arcaded crown, and a conical slate roof over all.
         */
        private static void hall(Canvas c, FolkKit.Style s, Palette wall) {
            BlockState dawn = st(ModBlocks.DAWN_GLASS_PANE);
            BlockState dusk = st(ModBlocks.DUSK_GLASS_PANE);

            for (int x = -17; x <= 17; x++) for (int z = -9; z <= 25; z++) {
                if (!c.columnInChunk(x, z)) continue;
                int dx = x - HX, dz = z - HZ;
                double d = Math.hypot(dx, dz);
                if (d > 16.0) continue;

                // The foundation goes only under the drum itself (d ≤ 15.4); the fringe out to 16
                // is left as it is.
                if (d <= 15.4) c.foundation(x, z, -1, 16, wall);

                // lower drum, in sixteen bays
                if (d <= 15.4 && d > 13.4) {
                    // turn π/2 puts bay 0's centre on +z (south) and bay 8 on -z (north). That is
                    // why the door bay is 8 and bays 15, 0 and 1 are the blind ones.
                    double off = offBay(dx, dz, 16, Math.PI / 2);
                    int bay = bayOf(dx, dz, 16, Math.PI / 2);
                    // the door faces north; the bays round the south side stay blind
                    boolean doorBay = bay == 8;
                    boolean door = doorBay && Math.abs(dx) <= 1;
                    boolean window = !doorBay && bay != 0 && bay != 1 && bay != 15
                            && Math.abs(off) < 0.62;

                    // pilasters on the outer face, on the bay boundaries
                    boolean pilaster = Math.abs(Math.abs(off) - Math.PI / 8 * d / 2) < 0.75 && d > 14.4;

                    c.set(x, 0, z, wall);
                    for (int y = 1; y <= 9; y++) {
                        BlockState put = wall.pick(c, x, y, z);
                        if (door && y <= 4) {
                            put = y == 4 && Math.abs(dx) == 1
                                    ? Mats.stairs(dx > 0 ? Direction.EAST : Direction.WEST, true)
                                    : Canvas.AIR;
                        }
                        else if (door && y == 5 && dx == 0) put = Mats.chiseled(); // keystone
                        else if (window && y >= 3 && y <= 6) {
                            // glazed on the outer face, open through the inner
                            put = d > 14.4 ? (bay % 2 == 0 ? dawn : dusk) : Canvas.AIR;
                        } else if (window && y == 7 && d > 14.4) put = Mats.chiseled();
                        else if (pilaster) put = y == 9 ? Mats.chiseled()
                                : y == 1 ? Mats.bricks() : Mats.pillar();
                        c.set(x, y, z, put);
                    }
                    // crenellated brim
                    if (d > 14.4 && Math.floorMod((int) Math.floor(
                            Math.atan2(dz, dx) * 15 / 2), 2) == 0) {
                        c.set(x, 10, z, wall);
                    }
                }

                // inside the lower drum: clear, with the gallery floor above
                else if (d <= 13.4) {
                    c.clear(x, 1, z, x, 8, z);
                    // Planks span d ≤ 9.4, under the upper drum's interior. The ring from 9.4 to
                    // 13.4 is built of wall and forms the open lower brim at y = 10, which the
                    // brim braziers stand on.
                    c.set(x, 9, z, d > 9.4 ? wall.pick(c, x, 9, z)
                            : st(ModBlocks.EVERWOOD_PLANKS));
                }

                // upper drum, in twelve bays
                if (d <= 11.4 && d > 9.4) {
                    double off = offBay(dx, dz, 12, Math.PI / 2);
                    int bay = bayOf(dx, dz, 12, Math.PI / 2);
                    // Bay 6 of twelve (turn π/2) faces north. The doorway is one block wide at dx
                    // = 0, two high (y 10–11), and leads out onto the lower brim.
                    boolean door = bay == 6 && dx == 0;
                    boolean window = bay != 6 && bay != 0 && Math.abs(off) < 0.62;
                    for (int y = 10; y <= 17; y++) {
                        BlockState put = wall.pick(c, x, y, z);
                        if (door && y <= 11) put = Canvas.AIR; // to the upper door
                        else if (window && y >= 11 && y <= 14) {
                            put = d > 10.4 ? (bay % 2 == 0 ? dusk : dawn) : Canvas.AIR;
                        }
                        else if (y == 16 && d > 10.4) put = Mats.chiseled();
                        c.set(x, y, z, put);
                    }
                    // crenellated brim
                    if (d > 10.4 && Math.floorMod((int) Math.floor(
                            Math.atan2(dz, dx) * 11 / 2), 2) == 0) {
                        c.set(x, 18, z, wall);
                    }
                }
                else if (d <= 9.4) {
                    c.clear(x, 10, z, x, 16, z);
                    c.set(x, 17, z, d > 5.4 ? wall.pick(c, x, 17, z)
                            : st(ModBlocks.EVERWOOD_PLANKS));
                }

                // arcaded crown, eight arches
                if (d <= 7.4 && d > 5.4) {
                    // turn π/8 puts the eight arches between the compass axes rather than on them.
                    double off = offBay(dx, dz, 8, Math.PI / 8);
                    boolean arch = Math.abs(off) < 1.25;
                    for (int y = 18; y <= 24; y++) {
                        BlockState put = wall.pick(c, x, y, z);
                        if (arch && y >= 19 && y <= 22) {
                            // arch head at y=22, closed at the sides
                            put = y == 22 && Math.abs(off) > 0.6 ? Mats.bricks() : Canvas.AIR;
                        }
                        else if (y == 24) put = Mats.chiseled();
                        c.set(x, y, z, put);
                    }
                } else if (d <= 5.4) {
                    c.clear(x, 18, z, x, 24, z);
                }
                // conical roof in ten rings
                for (int k = 0; k <= 9; k++) {
                    // Ring radii run from 8.7, overhanging the crown's 7.4, down to 0.42 at k = 9,
                    // where only the centre column qualifies. Each ring is 1.6 deep, so neighbours
                    // overlap and leave no gaps.
                    double rk = 8.7 - k * 0.92;
                    if (d <= rk && d > rk - 1.6) {
                        c.set(x, 25 + k, z, st(ModBlocks.SLATE_SHINGLES));
                    }
                }
            }

            // finial on the roof's tip
            c.set(HX, 35, HZ, Mats.gilded());
            c.set(HX, 36, HZ, Mats.wall());
            c.set(HX, 37, HZ, Blocks.f_152587_.m_49966_());
            // brazier in the middle of the crown
            c.set(HX, 18, HZ, Mats.chiseled());
            c.set(HX, 19, HZ, RuinKit.brazier());
            c.chest(HX + 3, 18, HZ, Direction.WEST, Mats.loot("hearth_hall"));
        }

        /**
         * The hall's ground floor: the patterned floor, the round table with
         * its seats, the muster roll, benches along the wall, lights, banners
         * and the stair up to the gallery.
         */
        private static void hallFloor(Canvas c, FolkKit.Style s, Palette wall) {
            for (int x = -14; x <= 14; x++) for (int z = -6; z <= 22; z++) {
                double d = dh(x, z);
                if (d > 13.4 || !c.columnInChunk(x, z)) continue;
                // Rounded rings: 6 and 12 are gilded, other multiples of 3 are bricks, and
                // everything inside 3.6 is one chiselled disc.
                int ring = (int) Math.round(d);
                c.set(x, 0, z, d < 3.6 ? Mats.chiseled()
                        : ring == 6 || ring == 12 ? Mats.gilded()
                        : ring % 3 == 0 ? Mats.bricks() : Mats.polished());
                // the round table, on a log at its centre
                if (d <= 3.3) {
                    c.set(x, 1, z, d < 0.8
                            ? st(ModBlocks.STRIPPED_EVERWOOD_LOG)
                            : FolkKit.slab(ModBlocks.EVERWOOD_SLAB.get(), true));
                }
            }
            // on the table: a letter, candles and a lectern
            c.lore(HX + 1, 2, HZ, Direction.NORTH, "hold_table", ModBlocks.LETTER.get());
            c.set(HX - 1, 2, HZ + 1, FolkKit.candles(3, true));
            c.set(HX, 2, HZ - 2, FolkKit.candles(2, true));
            c.set(HX - 2, 2, HZ - 1, Blocks.f_50276_.m_49966_());
            // twelve seats round the table, one of them the keeper's
            for (int k = 0; k < 12; k++) {
                double a = Math.toRadians(k * 30.0);
                int x = HX + (int) Math.round(Math.cos(a) * 5.0);
                int z = HZ + (int) Math.round(Math.sin(a) * 5.0);
                // k = 3 is 90°, on +z, the south side of the table.
                if (k == 3) c.seat(x, 1, z, Direction.NORTH, "keeper");
                // facing away from the centre
                else FolkKit.seat(c, s, x, 1, z, toward(x, z, HX, HZ).m_122424_());
            }
            // The muster roll: a plaque for each name with a candle under it,
            // on the south wall of the hall.
            for (int i = 0; i < ROLL.length; i++) {
                // Plaques sit every second block from x = -6, one per ROLL entry, so ROLL must
                // stay at ten names or fewer. From x = 14 the root's argument goes negative, the
                // NaN casts to 0 and the plaque lands at z = HZ, in the middle of the hall. At x =
                // 0 the root is 13.4, floored to 13, giving z = 21, the last interior row before
                // the drum.
                int x = -6 + i * 2;
                int z = HZ + (int) Math.floor(Math.sqrt(13.4 * 13.4 - (x - HX) * (x - HX)));
                // These wall blocks back the plaque one step further south, whatever the drum put
                // there.
                c.set(x, 5, z + 1, wall);
                c.set(x, 6, z + 1, wall);
                c.deed(x, 6, z, Direction.NORTH, ROLL[i]);
                c.set(x, 1, z, Mats.chiseled());
                c.set(x, 2, z, FolkKit.candles(1 + i % 3, true));
            }
            // a letter by the roll
            c.set(HX - 8, 1, HZ + 9, FolkKit.slab(ModBlocks.EVERWOOD_SLAB.get(), true));
            c.lore(HX - 8, 2, HZ + 9, Direction.NORTH, "hold_roll", ModBlocks.LETTER.get());
            // seats along the wall in two arcs of eight either side of the door
            int n = 0;
            for (int side = -1; side <= 1; side += 2) for (int k = 0; k < 8; k++) {
                // -90° points at the door (north). Each arc runs from 22° to 88.5° away from it in
                // 9.5° steps, at radius 11.6.
                double a = Math.toRadians(-90 + side * (22.0 + k * 9.5));
                int x = HX + (int) Math.round(Math.cos(a) * 11.6);
                int z = HZ + (int) Math.round(Math.sin(a) * 11.6);
                // n counts every position, skipped or not, so pilgrim_1 to pilgrim_16 always name
                // the same spots.
                n++;
                if (dh(x, z) < 13.0 && c.get(x, 1, z).m_60795_()) {
                    c.seat(x, 1, z, toward(x, z, HX, HZ), "pilgrim_" + n);
                }
            }
            c.set(HX - 4, 1, -2, FolkKit.slab(ModBlocks.EVERWOOD_SLAB.get(), true));
            c.lore(HX - 4, 2, -2, Direction.SOUTH, "hold_chairs", ModBlocks.LETTER.get());
            c.shrine(HX + 4, 1, -1, Direction.SOUTH, "Shrine of the Muster");
            // lanterns under the gallery floor
            for (int[] l : new int[][] { { 6, 0 }, { -6, 0 }, { 0, -7 }, { 0, 8 },
                    { 4, 5 }, { -4, 5 } }) {
                c.set(HX + l[0], 8, HZ + l[1], Mats.lantern(true));
            }
            c.set(HX - 3, 1, -4, RuinKit.brazier());
            c.set(HX + 3, 1, -4, RuinKit.brazier());
            // a ring of fence posts over the table with lanterns hung from it
            for (int k = 0; k < 16; k++) {
                double a = Math.toRadians(k * 22.5);
                int x = HX + (int) Math.round(Math.cos(a) * 3.0);
                int z = HZ + (int) Math.round(Math.sin(a) * 3.0);
                c.set(x, 7, z, s.fence.m_49966_());
                if (k % 4 == 0) {
                    c.set(x, 8, z, Blocks.f_50184_.m_49966_());
                    c.set(x, 6, z, Mats.lantern(true));
                } else if (k % 4 == 2) {
                    c.set(x, 6, z, Mats.lantern(true));
                }
            }
            // wall banners between the bays, where the wall stands behind them
            for (int k = 0; k < 16; k++) {
                if (k == 4 || k == 3 || k == 5 || k == 12) continue;
                double a = Math.toRadians(k * 22.5 + 11.25);
                int x = HX + (int) Math.round(Math.cos(a) * 12.0);
                int z = HZ + (int) Math.round(Math.sin(a) * 12.0);
                Direction face = toward(x, z, HX, HZ);
                // The block one step behind the banner, away from the centre, must lie in the drum
                // shell (d > 13.4).
                int bx = x - face.m_122429_(), bz = z - face.m_122431_();
                if (dh(bx, bz) > 13.4 && c.get(x, 6, z).m_60795_()) {
                    c.set(x, 6, z, Blocks.f_50392_.m_49966_()
                            .m_61124_(WallBannerBlock.f_57916_, face));
                }
            }
            // stair up to the gallery on the east side
            for (int k = 0; k <= 8; k++) {
                for (int x = 7; x <= 8; x++) {
                    int z = HZ + 8 - k;
                    c.set(x, 1 + k, z, Mats.stairs(Direction.NORTH, false));
                    for (int y = 1; y <= k; y++) c.set(x, y, z, wall);
                    // Headroom grows with the step and stops at y = 12, the gallery's shelf
                    // height.
                    c.clear(x, 2 + k, z, x, Math.min(12, 4 + k), z);
                }
            }
            // Opens the landing at the stair head, beside the gallery floor, from z = HZ to HZ +
            // 3.
            c.clear(HX + 7, 10, HZ, HX + 8, 12, HZ + 3);
        }

        // ---- the gallery ----------------------------------------------

        private static void upstairs(Canvas c, FolkKit.Style s, Palette wall) {
            // bookshelves round the inside of the upper drum, clear of the
            // stair head and the window bays
            for (int x = -9; x <= 9; x++) for (int z = -1; z <= 17; z++) {
                int dx = x - HX, dz = z - HZ;
                double d = Math.hypot(dx, dz);
                if (d > 9.4 || d <= 8.3 || !c.columnInChunk(x, z)) continue;
                if (x >= 6 && z >= 7 && z <= 12) continue;
                // Leaves 1.3 blocks of arc open either side of each bay centre. That keeps windows
                // and the north door clear, and also bay 0, where the ladder goes.
                if (Math.abs(offBay(dx, dz, 12, Math.PI / 2)) > 1.3) {
                    for (int y = 10; y <= 12; y++) {
                        c.set(x, y, z, c.rand(x, y, z) < 0.85
                                ? Blocks.f_50078_.m_49966_()
                                : st(ModBlocks.EVERWOOD_PLANKS));
                    }
                }
            }
            // railing round the stair head
            for (int z = HZ + 1; z <= HZ + 3; z++) c.set(HX + 6, 10, z, s.fence.m_49966_());
            c.set(HX + 7, 10, HZ + 4, s.fence.m_49966_());
            c.set(HX + 8, 10, HZ + 4, s.fence.m_49966_());
            // a reading table with a letter
            FolkKit.table(c, s, HX - 2, HZ + 5, HX + 1, HZ + 5, 10, false, true);
            c.lore(HX, 11, HZ + 5, Direction.NORTH, "hold_library", ModBlocks.LETTER.get());
            FolkKit.seat(c, s, HX - 1, 10, HZ + 6, Direction.SOUTH);
            c.set(HX - 4, 10, HZ + 3, Blocks.f_50624_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61374_, Direction.EAST));
            FolkKit.bed(c, HX - 5, 10, HZ - 4, Direction.WEST, Blocks.f_50021_);
            c.chest(HX - 6, 10, HZ - 1, Direction.EAST, Mats.loot("hearth_hall"));
            c.seat(HX + 3, 10, HZ - 5, Direction.SOUTH, "library");
            // lanterns under the gallery ceiling
            c.set(HX, 16, HZ, Mats.lantern(true));
            c.set(HX - 4, 16, HZ + 4, Mats.lantern(true));
            c.set(HX + 4, 16, HZ - 4, Mats.lantern(true));
            c.set(HX, 10, HZ, Blocks.f_50350_.m_49966_());
            // a ladder up to the crown
            c.set(HX, 17, HZ + 9, Canvas.AIR);
            FolkKit.ladder(c, HX, HZ + 9, 10, HZ + 9, Direction.NORTH);
        }

        // ---- the strongroom under the hall ---------------------------

        private static void strongroom(Canvas c, FolkKit.Style s, Palette wall) {
            // stair down from the hall floor, descending southward to north
            for (int k = 0; k <= 5; k++) for (int x = -9; x <= -8; x++) {
                int z = HZ + 5 - k;
                c.clear(x, -k + 1, z, x, 0, z);
                c.set(x, -k, z, Mats.stairs(Direction.SOUTH, false));
                c.set(x, -k - 1, z, wall);
            }
            // low walls round the stairwell opening
            for (int z = HZ; z <= HZ + 5; z++) {
                c.set(-10, 1, z, Mats.wall());
                c.set(-7, 1, z, Mats.wall());
            }
            c.set(-9, 1, 7, Mats.wall());
            c.set(-8, 1, 7, Mats.wall());
            c.set(-10, 1, 7, Mats.wall());
            c.set(-7, 1, 7, Mats.wall());

            // The underground: a landing at the stair foot, a passage, and
            // the strongroom itself; the rest of the shell is solid wall.
            for (int x = -10; x <= 7; x++) for (int z = 2; z <= 14; z++) {
                if (!c.columnInChunk(x, z)) continue;
                boolean landing = x >= -9 && x <= -8 && z >= 6 && z <= 7;
                boolean passage = x >= -7 && x <= -5 && z == 7;
                boolean room = x >= -3 && x <= 5 && z >= 4 && z <= 12;
                boolean stair = x >= -9 && x <= -8 && z >= 8 && z <= 13;
                boolean shell = x >= -10 && x <= 6 && z >= 3 && z <= 13;
                if (landing || passage || room) {
                    c.set(x, -6, z, room ? Mats.polished() : wall.pick(c, x, -6, z));
                    c.clear(x, -5, z, x, -3, z);
                    c.set(x, -2, z, wall);
                } else if (shell && !stair) {
                    for (int y = -6; y <= -2; y++) c.set(x, y, z, wall);
                }
            }
            // the strongroom door at the end of the passage
            c.set(-4, -5, 7, st(ModBlocks.STRONGROOM_DOOR));
            c.set(-4, -4, 7, st(ModBlocks.STRONGROOM_DOOR));
            c.set(-4, -3, 7, wall);
            c.set(-9, -3, 6, Mats.lantern(true));
            c.chest(5, -5, 6, Direction.WEST, Mats.loot("hold_strongroom"));
            c.chest(5, -5, 10, Direction.WEST, Mats.loot("guard_strongroom"));
            c.chest(1, -5, 12, Direction.NORTH, Mats.loot("guard_strongroom"));
            c.set(4, -5, 4, Blocks.f_50074_.m_49966_());
            c.set(5, -5, 4, Blocks.f_50074_.m_49966_());
            c.set(5, -4, 4, Blocks.f_152600_.m_49966_());
            FolkKit.banner(c, s, -2, -5, 12, 1, Blocks.f_50428_, 8);
            FolkKit.banner(c, s, 4, -5, 12, 1, Blocks.f_50428_, 8);
            c.set(1, -5, 8, FolkKit.slab(ModBlocks.EVERWOOD_SLAB.get(), true));
            c.lore(1, -4, 8, Direction.WEST, "hold_strongroom", ModBlocks.LETTER.get());
            c.set(1, -3, 6, Mats.lantern(true));
            c.set(1, -3, 10, Mats.lantern(true));
        }

        // ---- the mess, the forge and the stable ----------------------

        private static void mess(Canvas c, FolkKit.Style s) {
            FolkKit.house(c, s, HX + 13, -29, HX + 23, -21, 4, true,
                    Direction.WEST, -25, 0, 0.04);
            FolkKit.stores(c, HX + 20, -28, HX + 22, -26, 1, 0.85);
            // table, stools and hearth
            FolkKit.table(c, s, HX + 15, -24, HX + 18, -23, 1, true, true);
            FolkKit.seat(c, s, HX + 16, 1, -22, Direction.SOUTH);
            FolkKit.seat(c, s, HX + 17, 1, -22, Direction.SOUTH);
            FolkKit.hearth(c, s, HX + 22, -23, Direction.EAST, true);
            c.chest(HX + 14, 1, -28, Direction.SOUTH, Mats.loot("hearth_guard"));
            c.barrel(HX + 19, 1, -22, Mats.loot("hearth_home"));
            c.set(HX + 20, 1, -25, FolkKit.slab(s.slab, true));
            c.lore(HX + 20, 2, -25, Direction.WEST, "hold_stores", ModBlocks.LETTER.get());
            c.seat(HX + 15, 1, -27, Direction.EAST, "stores");
            c.set(HX + 18, 4, -25, FolkKit.lantern(s, true));
        }

        private static void forge(Canvas c, FolkKit.Style s) {
            // Open sided: corner posts under a lean-to roof.
            int x1 = HX - 31, x2 = HX - 23, z1 = -6, z2 = 3;
            for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
                if (!c.columnInChunk(x, z)) continue;
                c.set(x, 0, z, c.rand(x, 7, z) < 0.6 ? RuinKit.paving() : Blocks.f_49994_.m_49966_());
                boolean post = (x == x1 || x == x2) && (z == z1 || z == z2);
                for (int y = 1; y <= 4; y++) c.set(x, y, z, post ? s.beam(Direction.Axis.Y) : Canvas.AIR);
            }
            FolkKit.leanTo(c, s, x1 - 1, z1 - 1, x2 + 1, z2 + 1, 5, Direction.EAST);
            // low back wall along the west side
            for (int z = z1; z <= z2; z++) {
                c.set(x1, 1, z, Mats.bricks());
                c.set(x1, 2, z, z % 3 == 0 ? Mats.bricks() : Mats.wall());
            }
            c.set(x1 + 1, 1, z1 + 4,
                    Blocks.f_50620_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST));
            c.set(x1 + 1, 1, z1 + 3, Mats.bricks());
            c.set(x1 + 1, 1, z1 + 5, Mats.bricks());
            c.set(x1 + 1, 2, z1 + 4, Mats.bricks());
            c.set(x1 + 3, 1, z1 + 4,
                    Blocks.f_50322_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.NORTH));
            c.set(x1 + 1, 1, z1 + 7, Blocks.f_50625_.m_49966_());
            c.set(x1 + 4, 1, z1 + 8,
                    Blocks.f_152476_.m_49966_().m_61124_(LayeredCauldronBlock.f_153514_, 3));
            c.set(x1 + 5, 1, z1 + 1, Blocks.f_50623_.m_49966_());
            c.barrel(x1 + 1, 1, z1 + 9, Mats.loot("hearth_forge"));
            c.set(x1 + 2, 1, z1 + 9, Blocks.f_50353_.m_49966_());

            c.set(x2, 1, z1 + 2, s.fence.m_49966_());
            c.lore(x2, 2, z1 + 2, Direction.EAST, "hold_forge", ModBlocks.NOTICE_BOARD.get());
            c.seat(x1 + 5, 1, z1 + 7, Direction.EAST, "forge");
            c.set(x1 + 4, 4, z1 + 4, Blocks.f_50184_.m_49966_());
            c.set(x1 + 4, 3, z1 + 4, FolkKit.lantern(s, true));
        }

        private static void stable(Canvas c, FolkKit.Style s) {
            int x1 = HX + 23, x2 = HX + 31, z1 = -2, z2 = 13;
            for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
                if (!c.columnInChunk(x, z)) continue;
                c.set(x, 0, z, c.rand(x, 9, z) < 0.5 ? Blocks.f_50546_.m_49966_() : Blocks.f_152481_.m_49966_());
                boolean back = x == x2;
                // A row every five from z1 (z = -2, 3, 8, 13) makes three stalls. Fences divide
                // them from x1 + 3 inward, and posts stand only at the two ends of each row.
                boolean divide = (z - z1) % 5 == 0 && x >= x1 + 3;
                boolean post = (z - z1) % 5 == 0 && (x == x1 + 3 || x == x2);
                for (int y = 1; y <= 4; y++) {
                    BlockState put = Canvas.AIR;
                    if (post) put = s.beam(Direction.Axis.Y);
                    else if (back) {
                        // closed back wall, open under the roof edge
                        put = y <= 3 ? st(ModBlocks.WEATHERED_PLANKS) : Canvas.AIR;
                    }
                    else if (divide && y == 1) put = s.fence.m_49966_();
                    c.set(x, y, z, put);
                }
            }
            // The roof starts at x1 + 2, so the two front columns stay open to the sky.
            FolkKit.leanTo(c, s, x1 + 2, z1 - 1, x2 + 1, z2 + 1, 5, Direction.WEST);
            // fittings in each of the three stalls
            for (int k = 0; k < 3; k++) {
                // z = 0, 5 and 10, the middle of each stall.
                int z = z1 + 2 + k * 5;
                c.set(x2 - 1, 1, z, Blocks.f_50335_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));
                c.set(x2 - 1, 1, z + 1, Blocks.f_50256_.m_49966_());
                if (k != 1) {
                    c.set(x2 - 2, 1, z, Blocks.f_50335_.m_49966_());
                }
            }
            c.set(x1 + 3, 2, z1 + 5, Blocks.f_50266_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.WEST));
            c.set(x2 - 1, 2, z1 + 6, Canvas.AIR);
            c.lore(x2 - 1, 1, z1 + 8, Direction.WEST, "hold_stable", ModBlocks.LETTER.get());
            c.seat(x1 + 1, 1, 6, Direction.WEST, "stable");
            FolkKit.rick(c, x1, 1, z2 - 1);
        }

        // ---- the oratory ---------------------------------------------

        private static void oratory(Canvas c, FolkKit.Style s, Palette wall) {
            // A small gabled chapel south of the hall, with a door on its
            // north side and an altar at the south end.
            int x1 = HX - 5, x2 = HX + 5, z1 = HZ + 20, z2 = HZ + 29;
            for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
                if (!c.columnInChunk(x, z)) continue;
                boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                c.foundation(x, z, 0, 12, wall);
                c.set(x, 0, z, Mats.polished());
                for (int y = 1; y <= 5; y++) {
                    BlockState put = edge ? wall.pick(c, x, y, z) : Canvas.AIR;
                    // The door at x = HX lines up with the paved way from the hall (|x| ≤ 1).
                    if (edge && z == z1 && x == HX) {
                        if (y <= 2) put = Canvas.AIR; // the north door
                    }
                    else if (edge && (x == x1 || x == x2) && (z - z1) % 3 == 1
                            && z > z1 && z < z2 && y >= 2 && y <= 4) {
                        put = st(ModBlocks.DUSK_GLASS_PANE);
                    }
                    else if (edge && z == z2 && Math.abs(x - HX) <= 1
                            && y >= 2 && y <= 4) {
                        // the window behind the altar
                        put = st(ModBlocks.DAWN_GLASS_PANE);
                    }
                    c.set(x, y, z, put);
                }
            }
            // the roof, and the altar before the south window
            FolkKit.gable(c, s, x1, z1, x2, z2, 5, false, 0);
            c.set(HX - 1, 1, z2 - 2, Mats.chiseled());
            c.set(HX, 1, z2 - 2, Mats.gilded());
            c.set(HX + 1, 1, z2 - 2, Mats.chiseled());
            c.set(HX, 2, z2 - 2, st(ModBlocks.OFFERING_BOWL));
            c.lore(HX + 1, 2, z2 - 2, Direction.NORTH, "hold_oratory", ModBlocks.LETTER.get());
            // a row of slabs along each side wall, with candles on them
            for (int z = z1 + 2; z <= z2 - 2; z++) {
                for (int side = -1; side <= 1; side += 2) {
                    int x = HX + side * 4;
                    c.set(x, 1, z, FolkKit.slab(ModBlocks.AURELITE_BRICK_SLAB.get(), true));
                    // Two to four candles, cycling along the row.
                    c.set(x, 2, z, FolkKit.candles(2 + Math.floorMod(z + side, 3), false));
                }
            }
            c.set(HX, 5, z1 + 4, Mats.lantern(true));
            c.seat(HX + 2, 1, z1 + 2, Direction.SOUTH, "oratory");
            FolkKit.seat(c, s, HX - 2, 1, z1 + 4, Direction.NORTH);
            FolkKit.seat(c, s, HX - 1, 1, z1 + 4, Direction.NORTH);

        }

        // ---- the well and the rest of the yard -----------------------

        private static void yardThings(Canvas c, FolkKit.Style s) {
            // a well in the forecourt, and three bells on posts
            FolkKit.well(c, s, HX - 10, -24, true, false);
            for (int k = 0; k < 3; k++) {
                c.set(HX + 11 + k * 3, 1, -10, s.fence.m_49966_());
                c.set(HX + 11 + k * 3, 2, -10, Blocks.f_50716_.m_49966_());
                c.set(HX + 11 + k * 3, 1, -9, Blocks.f_50335_.m_49966_());
            }
            FolkKit.woodpile(c, HX - 20, -16, HX - 18, -15, 1, Direction.Axis.X);
            // banners along the approach
            FolkKit.banner(c, s, -5, 1, -34, 5, Blocks.f_50428_, 8);
            FolkKit.banner(c, s, 5, 1, -30, 5, Blocks.f_50428_, 8);
            // lamp posts on the south side of the yard
            FolkKit.lampPost(c, s, -19, 1, 20, 3, true);
            FolkKit.lampPost(c, s, 19, 1, 22, 3, true);
            FolkKit.lampPost(c, s, HX, 1, 26, 3, true);
        }
    }

    // ---- the causeway --------------------------------------------------

    public static class Causeway implements Modules.Module {

        @Override
        public int[] bounds(CompoundTag params) {
            // Height range follows the stored grade (in half levels).
            int[] grade = params.m_128465_(GRADE);
            // lo and hi start at 0, so the range always includes the gate level. An empty grade
            // gives 0 for both.
            int lo = 0, hi = 0;
            for (int h : grade) {
                lo = Math.min(lo, h);
                hi = Math.max(hi, h);
            }
            // The order is minX, minY, minZ, maxX, maxY, maxZ. For 85 entries minZ is -48 - 85 - 1
            // = -134, two blocks past the last row at -132.
            return new int[] { -6, Math.floorDiv(lo, 2) - 14, -48 - Math.max(1, grade.length) - 1, 6,
                    Math.floorDiv(hi, 2) + 12, -48 };
        }

        @Override
        public void build(Canvas c, CompoundTag params) {
            int[] grade = params.m_128465_(GRADE);
            FolkKit.Style s = FolkKit.golden();
            Palette footing = Mats.oldBricks(0.2);
            for (int i = 0; i < grade.length; i++) {
                int z = WAY_FROM - i;
                // The grade is in half levels: 7 gives y = 3 plus a slab, a deck at 3.5. floorDiv
                // and floorMod keep negatives right: -3 gives y = -2 with a slab, a deck at -1.5.
                int y = Math.floorDiv(grade[i], 2);
                boolean half = Math.floorMod(grade[i], 2) == 1;
                boolean foot = i == grade.length - 1;
                for (int x = -4; x <= 4; x++) {
                    if (!c.columnInChunk(x, z)) continue;
                    int ax = Math.abs(x);
                    if (ax <= 2) {
                        c.clear(x, y + 1, z, x, y + 5, z);
                        c.set(x, y, z, c.rand(x, 11, z) < 0.62 ? Mats.polished()
                                : c.rand(x, 13, z) < 0.5 ? RuinKit.paving() : Mats.bricks());
                        c.foundation(x, z, y - 1, 12, footing);
                        if (half) c.set(x, y + 1, z, Mats.slab(false));
                    } else if (ax == 3) {
                        // Edge course, laid only where the ground is not
                        // higher than the deck; a low wall guards the edge
                        // where the ground falls away.
                        int g = RuinKit.ground(c, x, z, y + 6, 20);
                        // A missing ground reading counts as a drop. The edge is laid when the
                        // ground is at most one above the deck, and guarded when it is more than
                        // one below.
                        boolean drop = g == Integer.MIN_VALUE || g < y - 1;
                        if (g == Integer.MIN_VALUE || g <= y + 1) {
                            c.clear(x, y + 1, z, x, y + 4, z);
                            c.set(x, y, z, c.rand(x, 15, z) < 0.8 ? Mats.bricks() : Mats.mossy());
                            c.foundation(x, z, y - 1, 12, footing);
                            if (half) c.set(x, y + 1, z, Mats.slab(false));
                            // Placed after the slab, so a guard wall replaces it. At the foot no
                            // wall is set, to keep the end open.
                            if (drop && !foot) c.set(x, y + 1, z, Mats.wall());
                        }
                    } else if (Math.floorMod(z, 12) == 0 || foot) {
                        // Lamp posts every twelve blocks, and lit pillars at
                        // the far end, where the ground allows.
                        int g = RuinKit.ground(c, x, z, y + 6, 20);
                        if (g == Integer.MIN_VALUE || g <= y + 1) {
                            c.set(x, y, z, Mats.bricks());
                            c.foundation(x, z, y - 1, 12, footing);
                            if (foot) {
                                c.set(x, y + 1, z, Mats.pillar());
                                c.set(x, y + 2, z, Mats.pillar());
                                c.set(x, y + 3, z, Mats.chiseled());
                                c.set(x, y + 4, z, Mats.lantern(false));
                            } else {
                                FolkKit.lampPost(c, s, x, y + 1, z, 3, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
