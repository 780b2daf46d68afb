package com.melvadex.world.structure.modules;

import com.melvadex.block.FogGateBlock;
import com.melvadex.block.entity.WitchAltarBlockEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * <p>The Cathedral's structure modules, in order of the approach:
 * <ol>
 *   <li>{@link Avenue} — the paved processional between lamp-posts and statues.</li>
 *   <li>{@link Stair} — a flight following the terrain down to a landing.</li>
 *   <li>{@link Courtyard} — the walled court with its cloisters, fountain and garden
 *       beds, guarded by the Knight Captain.</li>
 *   <li>{@link Nave} — vestibule, crossing, nave, facade with its towers, and the
 *       hidden reliquary.</li>
 *   <li>{@link Arena} — the round hall with the altar dais and the fog gate.</li>
 * </ol>
 */
public final class Cathedral {

    private Cathedral() {}

    // ── the house palette ──────────────────────────────────────────

    /** Mostly bricks, with cracked and mossy patches and a gilded course every eighth row. */
    static Palette wall() {
        return (c, x, y, z) -> {
            double r = c.rand(x, y, z);
            // floorMod keeps the course regular below zero as well: y −1, 7 and 15 are all gilded,
            // where y % 8 would give −1 at y −1.
            if (Math.floorMod(y, 8) == 7) {
                // A gilded course every eighth row.
                return r < 0.08 ? Mats.cracked() : Mats.gilded();
            }
            if (r < 0.05) return Mats.cracked();
            // Moss needs r in [0.05, 0.12) and noise above 0.62. Anything else falls through to
            // plain bricks.
            if (r < 0.12 && c.noise(x, y, z, 5.0) > 0.62) return Mats.mossy();
            return Mats.bricks();
        };
    }

    static Palette roof() {
        // r below 0.9 gives gloam; the rest gets the plain default gloamstone state.
        return (c, x, y, z) -> c.rand(x, y, z) < 0.9
                ? Mats.gloam()
                : ModBlocks.GLOAMSTONE.get().m_49966_();
    }

    static BlockState glass() { return ModBlocks.CRIMSON_GLASS.get().m_49966_(); }
    static BlockState pane() { return ModBlocks.CRIMSON_GLASS_PANE.get().m_49966_(); }

    static BlockState pillar() {
        return ModBlocks.AURELITE_PILLAR.get().m_49966_()
                .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
    }

    /** One masonry stair block; {@code top} for the upper half. */
    static BlockState stairs(Direction facing, boolean top) {
        return Mats.stairs(facing, top);
    }

    /** A pew: a bottom-half stair facing {@code facing}. */
    static BlockState pew(Direction facing) {
        return Blocks.f_50373_.m_49966_()
                .m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    /** A crystal cluster pointing up. */
    static BlockState cluster(BlockState base) {
        return base.m_61124_(AmethystClusterBlock.f_152006_, Direction.UP);
    }

    // ── shared building habits ─────────────────────────────────────

    /** Clears the column above the floor, lays the floor block and a
     *  masonry footing down to the foundation. Columns outside the
     *  current chunk are skipped. */
    static void groundColumn(Canvas c, int x, int z, int clearTo, Palette floor) {
        // Columns outside the current chunk are never written here, so a module can be built chunk
        // by chunk without touching neighbours.
        if (!c.columnInChunk(x, z)) return;
        // Order: air from 0 to clearTo, the floor at −1, masonry at −3 and −2, then the foundation
        // from −4. Later sets in a module may still replace the floor block.
        c.clear(x, 0, z, x, clearTo, z);
        c.set(x, -1, z, floor);
        c.fill(x, -3, z, x, -2, z, wall());
        c.foundation(x, z, -4, 48, wall());
    }

    static void lampPost(Canvas c, int x, int y, int z, int height) {
        for (int i = 0; i < height; i++) c.set(x, y + i, z, Mats.wall());
        c.set(x, y + height, z, Mats.lantern(false));
    }

    /** A statue on a plinth, with stair arms to both sides of {@code facing}. */
    static void statue(Canvas c, int x, int y, int z, Direction facing) {
        c.set(x, y, z, Mats.chiseled());
        c.set(x, y + 1, z, Mats.gilded());
        c.set(x, y + 2, z, Mats.polished());
        c.set(x, y + 3, z, Mats.polished());
        c.set(x, y + 4, z, Mats.chiseled());
        // The arms sit one block to either side across facing, at y + 3. They are upper-half
        // stairs turned in opposite directions.
        Direction left = facing.m_122428_();
        c.set(x + left.m_122429_(), y + 3, z + left.m_122431_(), stairs(left.m_122424_(), true));
        c.set(x - left.m_122429_(), y + 3, z - left.m_122431_(), stairs(left, true));
        c.set(x, y + 5, z, Mats.slab(false));
    }

    // ── the Avenue ─────────────────────────────────────────────────

    /** The paved processional with kerbs, lamp-posts, a ruined arch and
     *  two statues. */
    public static final class Avenue implements Modules.Module {

        @Override
        public int[] bounds(CompoundTag p) { return new int[] {-9, -52, -14, 9, 16, 13}; }

        @Override
        public void build(Canvas c, CompoundTag p) {
            // The x ±3 columns are the brick kerbs. Elsewhere, rand below 0.07 gives a cracked
            // block.
            var path = (Palette) (cc, x, y, z) ->
                    Math.abs(x) == 3 ? Mats.bricks()
                            : cc.rand(x, y, z) < 0.07 ? Mats.cracked() : Mats.polished();

            // The paving: brick kerbs either side.
            for (int x = -3; x <= 3; x++) {
                for (int z = -13; z <= 12; z++) Cathedral.groundColumn(c, x, z, 12, path);
            }
            // Clear the air either side of the path.
            for (int x = -6; x <= 6; x++) {
                for (int z = -13; z <= 12; z++) {
                    // Only |x| 4–6 is cleared here; the paving loop already cleared |x| ≤ 3 up to
                    // y 12.
                    if (Math.abs(x) > 3 && c.columnInChunk(x, z)) {
                        c.clear(x, 0, z, x, 10, z);
                    }
                }
            }

            // Lamp-posts either side, each on a brick footing.
            for (int z = -11; z <= 12; z += 7) {
                // z steps by 7 from −11, giving posts at −11, −4, 3 and 10.
                lampPost(c, -4, 0, z, 2);
                lampPost(c, 4, 0, z, 2);
                c.set(-4, -1, z, Mats.bricks());
                c.set(4, -1, z, Mats.bricks());
            }
            // The arch columns.
            for (int s = -1; s <= 1; s += 2) {
                for (int y = 0; y <= 8; y++) {
                    c.set(5 * s, y, -2, (y == 0 || y == 8) ? Mats.chiseled() : Cathedral.pillar());
                }
                c.set(5 * s, -1, -2, Mats.bricks());
            }
            // The broken lintel and its fallen stones.
            for (int x = -5; x <= 5; x++) {
                // The lintel stops at x 1, leaving x 2–5 open as the broken span. Its stones lie
                // at (3, 0, −1), plus a slab at (2, 0, −3).
                if (x < 2) {
                    c.set(x, 9, -2, Cathedral.wall());
                    // Even x gets gilded. x % 2 is −1 for odd negatives, so those still take the
                    // wall palette.
                    c.set(x, 10, -2, (x % 2 == 0) ? Mats.gilded() : Cathedral.wall().pick(c, x, 10, -2));
                }
            }
            c.set(3, 0, -1, Cathedral.wall());
            c.set(2, 0, -3, Mats.slab(false));

            // Scattered petals along the path.
            for (int x = -3; x <= 3; x++)
                for (int z = -13; z <= 12; z++)
                    if (Math.abs(x) >= 2 && c.rand(x, 3, z) < 0.12)
                        c.set(x, 0, z, Mats.petals(1 + (int) (c.rand(x, 4, z) * 3), Direction.NORTH));
            statue(c, -7, 0, 6, Direction.EAST);
            statue(c, 7, 0, 6, Direction.WEST);
            c.set(-7, -1, 6, Mats.bricks());
            c.set(7, -1, 6, Mats.bricks());
        }
    }

    // ── the Stair ──────────────────────────────────────────────────

    /** A stair that follows the terrain down, with parapets, lamp-posts
     *  on the landings, a paved landing at its foot and an arch at its
     *  head. Treads face NORTH. */
    public static final class Stair implements Modules.Module {

        /** The longest the flight may run. */
        static final int MAX_LENGTH = 50;
        /** Half-width of the tread either side of the centre line. */
        static final int HALF = 3;

        /** Works out the tread level of each row from the terrain: each
         *  row steps at most one block down toward the ground, and the
         *  flight ends once it has stayed at least ten blocks down and
         *  near the ground for four rows. */
        public static int[] profile(BlockPos origin, Layouts.Terrain terrain) {
            int[] s = new int[MAX_LENGTH];
            int level = 0;
            int settled = 0;
            int len = MAX_LENGTH;
            for (int z = 0; z < MAX_LENGTH; z++) {
                // Rows are probed from a fixed 116 blocks along +z from the origin, so profile row
                // z matches world z origin + 116 + z.
                int wz = origin.m_123343_() + 116 + z;
                // Probe across the width and take the lowest ground.
                int ground = Integer.MAX_VALUE;
                // dx takes only −HALF, 0 and HALF. That is three probes per row: both tread edges
                // and the centre line.
                for (int dx = -HALF; dx <= HALF; dx += HALF) {
                    // Adding 1 and subtracting the origin's y gives the level one above the
                    // surface, relative to the origin.
                    ground = Math.min(ground,
                            terrain.surface(origin.m_123341_() + dx, wz) + 1 - origin.m_123342_());
                }
                // Also look two rows ahead on the centre line.
                int ahead = terrain.surface(origin.m_123341_(), wz + 2) + 1 - origin.m_123342_();
                // A lower ground two rows ahead pulls the target down early, through ahead + 1.
                int target = Math.min(ground, ahead + 1);
                // The level never rises and drops at most one per row. Each row is therefore
                // either flat or one step below the last, which build reads as stairRow.
                if (target < level) level--;
                s[z] = level;
                // Example: the level first reaches −10 at row 12 and stays within one of the
                // target. Rows 12–15 count to four, so len = 16. Any other row resets the count,
                // and without settling all MAX_LENGTH rows are kept.
                if (level <= -10 && level <= target + 1) {
                    if (++settled >= 4) { len = z + 1; break; }
                } else {
                    settled = 0;
                }
            }
            return Arrays.copyOf(s, len);
        }

        @Override
        public int[] bounds(CompoundTag p) {
            // The last value, MAX_LENGTH + 10 = 60, leaves room for the foot landing, whose far
            // row is at most z 57.
            return new int[] {-10, -80, -4, 10, 18, MAX_LENGTH + 10};
        }

        /** Faces the solid ground beside the parapet with masonry, up to
         *  the first open block, which gets a slab cap. */
        private static void dress(Canvas c, int x, int z, int from) {
            if (!c.columnInChunk(x, z)) return;
            // At most 15 blocks, from to from + 14, are faced. The first non-solid block ends the
            // run.
            for (int y = from; y <= from + 14; y++) {
                if (!c.isSolid(x, y, z)) {
                    // The cap is only placed when masonry went below it, so a column already open
                    // at from is left as it is.
                    if (y > from) c.set(x, y, z, Mats.slab(false));
                    return;
                }
                c.set(x, y, z, wall());
            }
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            int[] prof = p.m_128465_("Profile");
            // An empty profile becomes one level-0 row, so prof[len - 1] for the foot landing
            // always has an element.
            if (prof.length == 0) prof = new int[] {0};
            int len = prof.length;
            int lastLamp = -10;
            for (int z = 0; z < len; z++) {
                int level = prof[z];
                // Row 0 is never a stair row. A lower row gets a tread at level, while a flat row
                // gets a floor block at level − 1, which is why its foundation starts one lower.
                boolean stairRow = z > 0 && prof[z - 1] > level;
                for (int x = -HALF; x <= HALF; x++) {
                    if (!c.columnInChunk(x, z)) continue;
                    c.clear(x, level, z, x, level + 8, z);
                    if (stairRow) {
                        c.set(x, level, z, stairs(Direction.NORTH, false));
                        c.foundation(x, z, level - 1, 80, wall());
                    } else {
                        c.set(x, level - 1, z,
                                x == 0 && z % 4 == 0 ? Mats.chiseled() : Mats.polished());
                        c.foundation(x, z, level - 2, 80, wall());
                    }
                }
                // Parapets either side; a lamp-post on landings at least
                // seven rows apart.
                int railY = stairRow ? level : level - 1;
                // Parapets sit at tread height on stair rows and at floor height on flat ones. A
                // landing is a flat row whose next row is equally high, or the last row, at least
                // seven rows after the previous lamp. lastLamp starting at −10 lets the first such
                // row qualify.
                boolean landing = !stairRow && (z + 1 >= len || prof[z + 1] == level) && z - lastLamp >= 7;
                for (int side = -1; side <= 1; side += 2) {
                    int x = side * (HALF + 1);
                    if (!c.columnInChunk(x, z)) continue;
                    c.clear(x, railY + 1, z, x, railY + 8, z);
                    c.set(x, railY, z, wall());
                    c.foundation(x, z, railY - 1, 80, wall());
                    // Rows 0–2 next to the head arch never get a lamp. lastLamp only moves when a
                    // lamp is actually placed.
                    if (landing && z > 2) lampPost(c, x, railY + 1, z, 2);
                    else c.set(x, railY + 1, z, Mats.wall());
                    // The dressing runs at x ±5, one column outside the parapet at ±4.
                    dress(c, side * (HALF + 2), z, railY + 1);
                }
                if (landing && z > 2) lastLamp = z;
            }

            // The landing at the foot of the flight.
            int foot = prof[len - 1];
            // The foot landing is eight rows, z len to len + 7, at the last tread level. Its sides
            // at |x| 7 and its far row are brick rim.
            for (int z = len; z < len + 8; z++) {
                for (int x = -7; x <= 7; x++) {
                    if (!c.columnInChunk(x, z)) continue;
                    c.clear(x, foot, z, x, foot + 8, z);
                    boolean rim = Math.abs(x) == 7 || z == len + 7;
                    c.set(x, foot - 1, z, rim ? Mats.bricks()
                            : (x + z) % 4 == 0 ? Mats.chiseled() : Mats.polished());
                    c.foundation(x, z, foot - 2, 80, wall());
                }
            }
            lampPost(c, -7, foot, len + 7, 3);
            lampPost(c, 7, foot, len + 7, 3);
            statue(c, -6, foot, len + 3, Direction.EAST);
            c.shrine(5, foot, len + 3, Direction.WEST, "Shrine at the Foot of the Sanctum");

            // The arch at the head of the stair.
            for (int z = -2; z <= -1; z++) {
                for (int x = -3; x <= 3; x++) {
                    if (!c.columnInChunk(x, z)) continue;
                    c.clear(x, 0, z, x, 11, z);
                    c.set(x, -1, z, Math.abs(x) == 3 ? Mats.bricks() : Mats.polished());
                    c.foundation(x, z, -2, 40, wall());
                }
            }
            for (int s = -1; s <= 1; s += 2) {
                for (int x = 4; x <= 5; x++) {
                    for (int y = 0; y <= 12; y++) {
                        c.set(s * x, y, -1,
                                (y == 0 || y == 12) ? Mats.chiseled()
                                        : (x == 5 ? wall().pick(c, s * x, y, -1) : pillar()));
                    }
                    c.set(s * x, -1, -1, Mats.bricks());
                    c.foundation(s * x, -1, -2, 64, wall());
                }
                c.set(s * 3, 12, -1, Mats.lantern(true));
            }
            for (int x = -5; x <= 5; x++) {
                c.set(x, 13, -1, wall());
                c.set(x, 14, -1, Math.abs(x) <= 1 ? Mats.gilded() : wall().pick(c, x, 14, -1));
                c.set(x, 13, -2, Mats.slab(true));
                c.set(x, 13, 0, Mats.slab(true));
            }
            c.set(0, 15, -1, Mats.gilded());
            c.set(0, 16, -1, cluster(ModBlocks.EMBER_CRYSTAL_CLUSTER.get().m_49966_()));
        }
    }

    // ── the Courtyard ──────────────────────────────────────────────

    /** The walled court: cloisters on both sides, a fountain, flower
     *  beds, a shrine, and the Knight Captain with two sentinels. */
    public static final class Courtyard implements Modules.Module {

        @Override
        public int[] bounds(CompoundTag p) { return new int[] {-26, -52, -21, 26, 22, 23}; }

        @Override
        public void build(Canvas c, CompoundTag p) {
            // Brick covers the centre strip |x| ≤ 1 and a bar over z 1–3 out to |x| 12, crossing
            // at the fountain centre (0, 2). Chiseled lines run at |x| 2 and 20.
            var paving = (Palette) (cc, x, y, z) ->
                    (Math.abs(x) <= 1 || (Math.abs(z - 2) <= 1 && Math.abs(x) <= 12)) ? Mats.bricks()
                            : Math.abs(x) == 2 || Math.abs(x) == 20 ? Mats.chiseled()
                                    : cc.rand(x, y, z) < 0.05 ? Mats.cracked() : Mats.polished();

            // The ground: paving with a brick cross through the fountain.
            for (int x = -25; x <= 25; x++) {
                for (int z = -21; z <= 22; z++) Cathedral.groundColumn(c, x, z, 24, paving);
            }

            // The cloisters: an outer wall, a roof, and a column row with
            // lanterns under the roof.
            for (int s = -1; s <= 1; s += 2) {
                c.fill(24 * s, 0, -21, 24 * s, 6, 20, wall());
                // The roof spans x 21–25 at y 7. Above it, y 8 gets a slab edge at 21 and air over
                // 22–24.
                c.fill(21 * s, 7, -21, (25) * s, 7, 20, roof());
                for (int x = 21; x <= 24; x++) {
                    for (int z = -21; z <= 20; z++) c.set(x * s, 8, z, x == 21 ? Mats.slab(false) : Mats.air());
                }
                // Columns stand at z −18, −14 … 18. floorMod(z, 4) == 2 holds exactly for these,
                // so the lintel below keeps their chiseled capitals.
                for (int z = -18; z <= 18; z += 4) {
                    c.set(21 * s, 0, z, Mats.chiseled());
                    for (int y = 1; y <= 5; y++) c.set(21 * s, y, z, pillar());
                    c.set(21 * s, 6, z, Mats.chiseled());
                    // Each lantern hangs two blocks past its column, one block inside the column
                    // line.
                    c.set(22 * s, 6, z + 2, Mats.lantern(true));
                }
                // The lintel over the columns, keeping their capitals.
                for (int z = -21; z <= 20; z++) {
                    c.set(21 * s, 6, z, Math.floorMod(z, 4) == 2 ? Mats.chiseled() : wall().pick(c, 21 * s, 6, z));
                }
            }
            // The low wall with its gate and lantern posts.
            c.fill(-24, 0, 21, 24, 3, 22, wall());
            // The gate opening is |x| ≤ 3, flanked by the chiseled posts at ±4.
            c.clear(-3, 0, 21, 3, 3, 22);
            for (int s = -1; s <= 1; s += 2) {
                c.fill(4 * s, 0, 21, 4 * s, 5, 22, Palette.of(Mats.chiseled()));
                c.set(4 * s, 6, 21, Mats.lantern(false));
            }

            // The fountain: brick rim, basin, and a central column
            // topped with a crystal cluster.
            c.ring(0, 0, 2, 3.5, 4.5, Palette.of(Mats.bricks()));
            // The rim ring runs 3.5–4.5 and the water disc 3.4, inside it. The central column then
            // replaces the water at (0, y, 2).
            c.disc(0, -1, 2, 3.5, Palette.of(Mats.polished()));
            c.disc(0, 0, 2, 3.4, Palette.of(Blocks.f_49990_.m_49966_()));
            for (int y = 0; y <= 2; y++) c.set(0, y, 2, Mats.chiseled());
            c.set(0, 3, 2, Mats.gilded());
            c.set(0, 4, 2, cluster(ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_()));

            // The flower beds.
            for (int[] bed : new int[][] {{-13, -10}, {9, -10}, {-13, 12}, {9, 12}}) {
                for (int x = bed[0]; x <= bed[0] + 4; x++) {
                    for (int z = bed[1]; z <= bed[1] + 2; z++) {
                        c.set(x, -1, z, Blocks.f_50440_.m_49966_());
                        c.set(x, 0, z, c.rand(x, 0, z) < 0.7
                                ? ModBlocks.CRIMSON_ROSE.get().m_49966_()
                                : ModBlocks.GOLDEN_BLOOM.get().m_49966_());
                    }
                }
            }
            // A fallen column.
            for (int x = -17; x <= -11; x++) {
                // The X axis lays the pillar on its side from x −17 to −11.
                c.set(x, 0, 4, ModBlocks.AURELITE_PILLAR.get().m_49966_()
                        .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
            }
            // Scattered petals on open ground, away from the centre line.
            for (int x = -19; x <= 19; x++) {
                for (int z = -19; z <= 19; z++) {
                    // Petals only land where y 0 is air, so beds, the fountain and the fallen
                    // column stay. |x| > 2 keeps them off the brick strip and its chiseled edges.
                    if (c.columnInChunk(x, z) && c.get(x, 0, z).m_60795_()
                            && c.rand(x, 7, z) < 0.05 && Math.abs(x) > 2) {
                        // For rand values in [0, 1), the count is 1–4 and the facing index 0–3.
                        c.set(x, 0, z, Mats.petals(1 + (int) (c.rand(x, 8, z) * 4),
                                Direction.m_122407_((int) (c.rand(x, 9, z) * 4))));
                    }
                }
            }

            c.shrine(8, 0, 18, Direction.NORTH, "Shrine of the Cathedral Steps");
            // The knight spawns with zero yaw and pitch.
            CompoundTag s1boss = new CompoundTag();
            var rot1boss = new ListTag();
            rot1boss.add(FloatTag.m_128566_(0.0F));
            rot1boss.add(FloatTag.m_128566_(0.0F));
            s1boss.m_128365_("Rotation", rot1boss);
            c.spawn(0, 0, -9, ModEntities.KNIGHT_CAPTAIN.get(), s1boss);
            c.spawn(-10, 0, 9, ModEntities.VERMILION_SENTINEL.get(), null);
            c.spawn(10, 0, 9, ModEntities.VERMILION_SENTINEL.get(), null);
        }
    }

    // ── the Nave ───────────────────────────────────────────────────

    /** The cathedral's body: vestibule, crossing with its two chapels,
     *  the nave with pews and lamps, the facade with its twin towers,
     *  and the reliquary behind a cracked wall. */
    public static final class Nave implements Modules.Module {

        /**
         * These are the pillar z positions, six apart. The window bays, buttresses, floor lanterns
         * and the arcade course all key on this list.
         */
        static final int[] PILLARS = {-3, 3, 9, 15, 21, 27, 33, 39};

        @Override
        public int[] bounds(CompoundTag p) { return new int[] {-22, -52, -23, 22, 48, 47}; }

        @Override
        public void build(Canvas c, CompoundTag p) {
            // Ground every column the building stands on.
            for (int x = -21; x <= 21; x++) {
                for (int z = -22; z <= 46; z++) {
                    // The ground mask is the union of every footprint built below. Columns outside
                    // it are left untouched.
                    boolean nave = Math.abs(x) <= 13 && z >= -4 && z <= 44;
                    boolean crossing = z >= -15 && z <= -4 && Math.abs(x) <= 19;
                    boolean vestibule = z >= -22 && z <= -15 && Math.abs(x) <= 5;
                    boolean towers = Math.abs(x) >= 14 && Math.abs(x) <= 20 && z >= 37 && z <= 45;
                    boolean reliquary = x >= -20 && x <= -13 && z >= 20 && z <= 29;
                    boolean buttress = Math.abs(x) >= 14 && Math.abs(x) <= 15
                            && z >= -4 && z <= 36;
                    if (nave || crossing || vestibule || towers
                            || reliquary || buttress) {
                        groundColumn(c, x, z, 40, Palette.of(Mats.polished()));
                    }
                }
            }
            // The order matters. reliquary runs after nave, so its shell overwrites the aisle wall
            // at x −13 and the buttresses at z 21 and 27.
            vestibule(c);
            crossing(c);
            nave(c);
            facade(c);
            reliquary(c);
        }

        /** The vestibule: a small hall with a shrine, two statues,
         *  side windows, a lore block and a carpet runner. */
        private void vestibule(Canvas c) {
            c.walls(-5, 0, -23, 5, 9, -15, wall());
            c.fill(-5, 10, -23, 5, 10, -15, roof());
            c.clear(-4, 0, -22, 4, 8, -15);
            // This is a doorway, |x| ≤ 1 and y 0–3, through the end wall at z −23.
            c.clear(-1, 0, -23, 1, 3, -23);
            c.shrine(-3, 0, -18, Direction.EAST, "Shrine of the Requiem Door");
            statue(c, -3, 0, -21, Direction.SOUTH);
            statue(c, 3, 0, -21, Direction.SOUTH);
            for (int s = -1; s <= 1; s += 2) {
                for (int y = 2; y <= 7; y++) {
                    c.set(5 * s, y, -19, pane());
                    c.set(5 * s, y, -17, pane());
                }
            }
            c.lore(3, 0, -18, Direction.WEST, "cathedral");
            c.set(-2, 8, -19, Mats.lantern(true));
            c.set(2, 8, -19, Mats.lantern(true));
            for (int z = -22; z <= -15; z++) {
                c.set(0, -1, z, Mats.gilded());
                c.set(0, 0, z, Blocks.f_50350_.m_49966_());
            }
        }

        /** The crossing: a wide hall with windows, piers, a glyph floor,
         *  hanging lanterns and a chapel at each end. */
        private void crossing(Canvas c) {
            c.walls(-19, 0, -15, 19, 16, -4, wall());
            c.fill(-19, 17, -15, 19, 17, -4, roof());
            c.clear(-18, 0, -14, 18, 16, -4);
            // This opens |x| ≤ 4, y 0–8, into the vestibule at z −15.
            c.clear(-4, 0, -15, 4, 8, -15);
            for (int s = -1; s <= 1; s += 2) {
                // The clear above also emptied z −4. This refills it for |x| 14–19, leaving |x| ≤
                // 13 open into the nave.
                c.fill(14 * s, 0, -4, 19 * s, 16, -4, wall());
            }
            // A wall rises from the crossing roof up to y 21, where the nave's main roof begins.
            c.fill(-7, 17, -5, 7, 21, -5, wall());
            // Parapet around the roof edge.
            for (int x = -19; x <= 19; x++) {
                for (int z = -15; z <= -4; z++) {
                    if (Math.abs(x) == 19 || z == -15 || z == -4) {
                        // (x + z) % 2 is 0 for even sums and ±1 otherwise, so the alternation
                        // holds for negative coordinates too.
                        c.set(x, 18, z, (x + z) % 2 == 0 ? Mats.wall() : roof().pick(c, x, 18, z));
                    }
                }
            }
            // Side windows.
            for (int s = -1; s <= 1; s += 2) {
                for (int y = 3; y <= 12; y++) {
                    for (int z = -11; z <= -8; z++) {
                        // Panes fill z −11 to −8. Only the edge columns z −11 and −8 turn
                        // chiseled, at y 3, 6, 9 and 12.
                        c.set(19 * s, y, z, z != -11 && z != -8 || y % 3 != 0 ? pane() : Mats.chiseled());
                    }
                }
            }
            // Frost glyphs under the floor.
            for (int x = -5; x <= 5; x++) {
                for (int z = -13; z <= -6; z++) {
                    // floorMod(x + 2z, 4) gives a diagonal lattice, and |x| > 1 keeps it off the
                    // carpet strip.
                    if (Math.floorMod(x + z * 2, 4) == 0 && Math.abs(x) > 1) {
                        c.set(x, -1, z, ModBlocks.FROST_GLYPH.get().m_49966_());
                    }
                }
            }
            // The four piers.
            for (int[] pier : new int[][] {{-7, -5}, {7, -5}, {-7, -14}, {7, -14}}) {
                for (int y = 0; y <= 16; y++) {
                    c.set(pier[0], y, pier[1], y != 0 && y != 16 ? pillar() : Mats.chiseled());
                    // The casing sits one block outward from the pier, by the sign of its x. y 7
                    // and 15 are gilded, in line with the house palette's course.
                    c.set(pier[0] + Integer.signum(pier[0]), y, pier[1],
                            y % 8 == 7 ? Mats.gilded() : wall().pick(c, pier[0], y, pier[1]));
                }
            }
            // Windows in the vestibule-side wall.
            for (int s = -1; s <= 1; s += 2) {
                for (int wx : new int[] {10, 15}) {
                    for (int y = 4; y <= 13; y++) {
                        c.set(s * wx, y, -15, y == 13 ? Mats.chiseled() : pane());
                        c.set(s * (wx + 1), y, -15, y == 13 ? Mats.chiseled() : pane());
                    }
                }
            }
            // The gilded ring, radius 5.6–6.4, lies at floor level around the glyphs centred on
            // (0, −9).
            c.ring(0, -1, -9, 5.6, 6.4, Palette.of(Mats.gilded()));
            // A ring of six hanging lanterns.
            for (int k = 0; k < 6; k++) {
                double a = k * Math.PI / 3.0;
                // Math.round rounds halves up, so the ±1.5 x offsets land at 2 and −1. That gives
                // (3, −9), (2, −6), (−1, −6), (−3, −9), (−1, −12) and (2, −12).
                int lx = (int) Math.round(Math.cos(a) * 3.0);
                int lz = -9 + (int) Math.round(Math.sin(a) * 3.0);
                c.set(lx, 16, lz, Blocks.f_50184_.m_49966_());
                c.set(lx, 15, lz, Mats.lantern(true));
            }
            // The rime chapel.
            c.fill(-18, 0, -12, -16, 0, -7, Mats.polished());
            c.set(-17, 1, -10, Mats.chiseled());
            c.set(-17, 2, -10, cluster(ModBlocks.RIME_CRYSTAL_CLUSTER.get().m_49966_()));
            c.chest(-17, 1, -12, Direction.EAST, Mats.loot("cathedral"));
            c.lore(-17, 1, -7, Direction.EAST, "chapel_rime");
            statue(c, -15, 0, -14, Direction.SOUTH);
            // The ember chapel.
            c.fill(16, 0, -12, 18, 0, -7, Mats.polished());
            c.set(17, 1, -10, Mats.gilded());
            c.chest(17, 2, -10, Direction.WEST, Mats.loot("cathedral_bloom"));
            c.set(17, 1, -12, cluster(ModBlocks.EMBER_CRYSTAL_CLUSTER.get().m_49966_()));
            c.set(17, 1, -8, cluster(ModBlocks.EMBER_CRYSTAL_CLUSTER.get().m_49966_()));
            c.lore(17, 1, -7, Direction.WEST, "chapel_embers");
            statue(c, 15, 0, -14, Direction.SOUTH);
            for (int x : new int[] {-12, 12}) {
                c.set(x, 15, -10, Blocks.f_50184_.m_49966_());
                c.set(x, 14, -10, Mats.lantern(true));
            }
        }

        /** The nave: aisle walls, arcades with clerestory windows,
         *  buttresses, the pitched roof, carpet, pews, chandeliers,
         *  flame vents, guards and loot. */
        private void nave(Canvas c) {
            for (int s = -1; s <= 1; s += 2) {
                c.fill(13 * s, 0, -4, 13 * s, 10, 42, wall());
                c.fill(7 * s, 11, -4, 7 * s, 20, 42, wall());
                c.fill(8 * s, 10, -4, 12 * s, 10, 42, roof());
                for (int x = 8; x <= 13; x++) {
                    c.set(x * s, 11, -4, roof());
                }
                // The sloped aisle roof.
                for (int z = -4; z <= 42; z++) {
                    for (int x = 8; x <= 13; x++) {
                        // Integer halving raises the aisle roof every two columns: x 13 and 12 at
                        // y 11, x 11 and 10 at y 12, x 9 and 8 at y 13.
                        int y = 11 + (13 - x) / 2;
                        c.set(x * s, y, z, roof());
                    }
                }
                for (int p : PILLARS) {
                    c.set(7 * s, 0, p, Mats.chiseled());
                    for (int y = 1; y <= 9; y++) {
                        c.set(7 * s, y, p, pillar());
                    }
                    c.set(7 * s, 10, p, Mats.chiseled());
                    // Aisle and clerestory windows in the bay after each pillar.
                    int bay = p + 3;
                    // Pillar 39's bay would be 42, at the facade, so the last pillar gets no
                    // windows.
                    if (bay < 42) {
                        for (int y = 2; y <= 7; y++) {
                            c.set(13 * s, y, bay, pane());
                        }
                        c.set(13 * s, 8, bay, Mats.chiseled());
                        for (int y = 13; y <= 18; y++) {
                            c.set(7 * s, y, bay, pane());
                            // The clerestory is two columns wide. bay gets panes over y 13–18,
                            // while bay − 1 gets them only over y 14–17, with masonry above and
                            // below.
                            c.set(7 * s, y, bay - 1,
                                    y >= 14 && y <= 17 ? pane() : wall().pick(c, 7 * s, y, bay - 1));
                        }
                    }
                    // Upper stairs at p ± 1 flank each capital. The top course below skips |z − p|
                    // ≤ 1 so they survive.
                    c.set(7 * s, 10, p + 1, stairs(Direction.NORTH, true));
                    c.set(7 * s, 10, p - 1, stairs(Direction.SOUTH, true));
                    // Buttresses, short of the towers.
                    if (p < 36) {
                        // p < 36 leaves out pillar 39, whose buttress would run into the towers
                        // from z 37.
                        c.fill(14 * s, 0, p, 14 * s, 9, p, wall());
                        c.fill(15 * s, 0, p, 15 * s, 6, p, wall());
                        c.set(15 * s, 7, p, Mats.slab(false));
                        c.set(14 * s, 10, p, Mats.slab(false));
                    }
                }
                // The arcade's top course, except around the pillar capitals.
                for (int z = -4; z <= 42; z++) {
                    boolean pillarZ = false;
                    for (int p : PILLARS) {
                        pillarZ |= Math.abs(z - p) <= 1;
                    }
                    if (!pillarZ) {
                        c.set(7 * s, 10, z, wall());
                    }
                }
            }
            // The pitched main roof with a gilded ridge.
            c.fill(-6, 21, -4, 6, 21, 42, roof());
            for (int k = 0; k <= 7; k++) {
                // Each layer narrows by one per side, from half-width 7 at y 22 to a single block
                // at y 29. The ridge sits at y 30, and the roof runs on to z 44, over the facade.
                c.fill(-(7 - k), 22 + k, -4, 7 - k, 22 + k, 44, roof());
            }
            c.fill(0, 30, -4, 0, 30, 44, Mats.gilded());
            // The carpet runner.
            for (int z = -14; z <= 42; z++) {
                for (int x = -1; x <= 1; x++) c.set(x, 0, z, Blocks.f_50350_.m_49966_());
            }
            // Pews either side of the carpet.
            for (int z = 4; z <= 37; z += 3) {
                // Pew rows stand at z 4, 7 … 37, twelve rows, each filling x 3–6 on both sides of
                // the carpet.
                for (int x = 3; x <= 6; x++) {
                    c.set(x, 0, z, pew(Direction.NORTH));
                    c.set(-x, 0, z, pew(Direction.NORTH));
                }
            }
            // Three chandeliers of three lanterns each.
            for (int z : new int[] {9, 21, 33}) {
                for (int y = 17; y <= 20; y++) c.set(0, y, z, Blocks.f_50184_.m_49966_());
                c.set(0, 16, z, Mats.lantern(true));
                for (int x = -2; x <= 2; x += 4) {
                    c.set(x, 16, z, Mats.lantern(true));
                    c.set(x, 17, z, Blocks.f_50184_.m_49966_());
                    for (int y = 18; y <= 20; y++) c.set(x, y, z, Blocks.f_50184_.m_49966_());
                }
            }
            // Floor lanterns beside some of the pillars.
            for (int p : PILLARS) {
                // This picks pillars 9, 21 and 33. −3 is named apart because Java's % gives −3 for
                // it, not 9.
                if (p % 12 == 9 || p == -3) {
                    c.set(-6, 0, p, Mats.lantern(false));
                    c.set(6, 0, p, Mats.lantern(false));
                }
            }
            for (int z : new int[] {6, 18, 30}) {
                // The vents sit in the floor layer at y −1.
                c.set(-10, -1, z, ModBlocks.FLAME_VENT.get().m_49966_());
                c.set(10, -1, z, ModBlocks.FLAME_VENT.get().m_49966_());
            }
            c.spawn(-4, 0, 22, ModEntities.VERMILION_SENTINEL.get(), null);
            c.spawn(4, 0, 32, ModEntities.VERMILION_SENTINEL.get(), null);
            c.spawn(-10, 0, -9, ModEntities.CHOIR_SKELETON.get(), null);
            c.spawn(10, 0, -9, ModEntities.CHOIR_SKELETON.get(), null);
            c.chest(12, 0, 36, Direction.WEST, Mats.loot("cathedral"));
            c.barrel(-12, 0, 12, Mats.loot("cathedral"));
        }

        /** The facade at z 43–44: a gabled wall with the vermilion gate,
         *  a rose window above it, a paved apron and the two towers. */
        private void facade(Canvas c) {
            for (int x = -13; x <= 13; x++) {
                // Gable height is 22 plus the slope. For example, x 3 gives 27 and |x| ≥ 8 gives
                // 22, while x 0 reaches the ridge at 30.
                int top = x == 0 ? 30 : 22 + Math.max(0, 8 - Math.abs(x));
                for (int z = 43; z <= 44; z++) {
                    for (int y = 0; y <= Math.min(top, 30); y++) c.set(x, y, z, wall());
                }
            }
            // The gateway: the gate on the outer face, chiseled jambs
            // and a gilded lintel.
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 6; y++) {
                    for (int z = 43; z <= 44; z++) {
                        // The opening is |x| ≤ 1, y 0–4. The gate fills the outer face at z 44 and
                        // the inner face is air. Above it, y 5 is gilded and y 6 chiseled.
                        boolean opening = Math.abs(x) <= 1 && y <= 4;
                        if (opening) {
                            c.set(x, y, z, z == 44
                                    ? ModBlocks.VERMILION_GATE.get().m_49966_() : Mats.air());
                        } else if (Math.abs(x) == 2) {
                            c.set(x, y, z, Mats.chiseled());
                        } else {
                            c.set(x, y, z, y == 5 ? Mats.gilded() : Mats.chiseled());
                        }
                    }
                }
            }
            // The rose window: glass with chiseled tracery and a gilded rim.
            for (int x = -6; x <= 6; x++) {
                for (int y = 8; y <= 20; y++) {
                    double d = Math.sqrt(x * x + (y - 14) * (y - 14));
                    // The window has radius 4.6 around (0, 14). Tracery follows the centre cross
                    // and a ring at d 2.3 ± 0.45, and the gilded rim from 4.6 to 5.6 goes on the
                    // outer face only.
                    if (d < 4.6) {
                        BlockState s = (x == 0 || y == 14 || Math.abs(d - 2.3) < 0.45)
                                ? Mats.chiseled() : glass();
                        c.set(x, y, 43, s);
                        c.set(x, y, 44, s);
                    } else if (d < 5.6) {
                        c.set(x, y, 44, Mats.gilded());
                    }
                }
            }
            c.fill(-3, -1, 45, 3, -1, 46, Mats.polished());
            for (int s = -1; s <= 1; s += 2) tower(c, 17 * s);
        }

        /** A tower centred on {@code cx}: three floors, windows, a
         *  stepped spire and corner pinnacles. */
        private void tower(Canvas c, int cx) {
            int x1 = cx - 3, x2 = cx + 3;
            // The shell spans x cx ± 3, z 37–45, up to y 34; the inside is cleared up to 33.
            c.walls(x1, 0, 37, x2, 34, 45, wall());
            c.clear(x1 + 1, 0, 38, x2 - 1, 33, 44);
            for (int y : new int[] {10, 20, 30}) {
                c.fill(x1 + 1, y, 38, x2 - 1, y, 44, Palette.of(Mats.polished()));
            }
            // Windows on three faces, every seven blocks up.
            for (int y = 3; y <= 31; y += 7) {
                // Window bands start at y 3, 10, 17, 24 and 31, each three high. They sit on the
                // front face and on both side faces at z 41.
                for (int dy = 0; dy < 3; dy++) {
                    c.set(cx, y + dy, 45, pane());
                    c.set(x1, y + dy, 41, pane());
                    c.set(x2, y + dy, 41, pane());
                }
            }
            // The spire, narrowing every two layers.
            for (int k = 0; k <= 9; k++) {
                // r falls by one every two layers, from 4 at layers 0–1 to 0 at layers 8–9, so the
                // spire tops out at y 44.
                int r = 4 - k / 2;
                if (r < 0) break;
                for (int x = cx - r; x <= cx + r; x++) {
                    // Only the outline is set. z spans one more than r on each side, making the
                    // spire longer along z than along x.
                    for (int z = 41 - r - 1; z <= 41 + r + 1; z++) {
                        if (Math.abs(x - cx) == r || Math.abs(z - 41) == r + 1) c.set(x, 35 + k, z, roof());
                    }
                }
            }
            c.set(cx, 45, 41, Mats.gilded());
            c.set(cx, 46, 41, Mats.wall());
            for (int[] p : new int[][] {{x1, 37}, {x2, 37}, {x1, 45}, {x2, 45}}) {
                c.set(p[0], 35, p[1], Mats.chiseled());
                c.set(p[0], 36, p[1], Mats.wall());
            }
            // These lanterns stand on the floors at y 10 and 20.
            c.set(cx, 11, 41, Mats.lantern(false));
            c.set(cx, 21, 41, Mats.lantern(false));
        }

        /** The reliquary, reached through a cracked wall: a treasure
         *  chest, the starlight tear and a lantern. */
        private void reliquary(Canvas c) {
            c.shell(-20, -1, 20, -14, 6, 29, wall());
            c.clear(-19, 0, 21, -15, 5, 28);
            c.fill(-19, -1, 21, -15, -1, 28, Palette.of(Mats.polished()));
            for (int z = 24; z <= 25; z++) {
                for (int y = 0; y <= 2; y++) {
                    // The aisle wall at x −13 becomes cracked wall over z 24–25, y 0–2. The
                    // shell's wall at x −14 behind it is cut to air.
                    c.set(-13, y, z, ModBlocks.CRACKED_WALL.get().m_49966_());
                    c.set(-14, y, z, Mats.air());
                }
            }
            c.chest(-19, 0, 24, Direction.EAST, Mats.loot("cathedral_treasure"));
            c.set(-19, 0, 27, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
            c.set(-16, 0, 22, Mats.lantern(false));
            c.set(-19, 0, 21, cluster(ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_()));
            c.set(-15, 0, 28, Mats.petals(4, Direction.NORTH));
        }
    }

    // ── the Arena ──────────────────────────────────────────────────

    /** The round hall: a ring wall with windows, a colonnade, the apse
     *  with its rose window, the altar dais and the fog gate. */
    public static final class Arena implements Modules.Module {

        static final double WALL_IN = 27.5;
        static final double WALL_OUT = 29.5;
        static final double COLONNADE = 24.5;
        /**
         * This lies inside the colonnade at 24.5 and is handed to the altar controller. Petals
         * stay inside 22.5.
         */
        public static final int FIGHT_RADIUS = 23;
        static final int DAIS_Z = -19;

        @Override
        public int[] bounds(CompoundTag p) { return new int[] {-31, -52, -33, 31, 30, 31}; }

        /** Polished floor with gilded rings, brick spokes every 45° and a
         *  brick outer band. */
        static Palette floor() {
            return (c, x, y, z) -> {
                double d = Math.sqrt(x * x + z * z);
                double a = Math.atan2(z, x);
                // With the fold below, this becomes the distance in degrees to the nearest 45°
                // spoke, from 0 to 22.5.
                double spoke = Math.abs(Mth.m_14175_(Math.toDegrees(a)) % 45.0);
                spoke = Math.min(spoke, 45.0 - spoke);
                // Multiplying by d turns the angle into an arc length in blocks, so spokes stay
                // about one block wide at every radius.
                double spokeDist = Math.toRadians(spoke) * d;
                // The order of tests sets precedence: centre, then rings, then the outer band. The
                // rings therefore cross the spokes.
                if (d < 2.5) return Mats.chiseled();
                if (d < 3.5 || Math.abs(d - 9.0) < 0.5 || Math.abs(d - 16.0) < 0.5
                        || Math.abs(d - 22.5) < 0.55) {
                    return Mats.gilded();
                }
                if (d >= 23.2) return Mats.bricks();
                if (spokeDist < 0.55 && d > 3.5) return Mats.bricks();
                return c.rand(x, -1, z) < 0.04 ? Mats.cracked() : Mats.polished();
            };
        }

        @Override
        public void build(Canvas c, CompoundTag p) {
            // The ground, including the apse behind the ring.
            for (int x = -30; x <= 30; x++) {
                for (int z = -32; z <= 30; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    boolean apse = z <= -27 && Math.abs(x) <= 9;
                    // The apse ground reaches z −32, past the ring, for |x| ≤ 9.
                    if (d <= 29.6 || apse) {
                        groundColumn(c, x, z, 30, floor());
                    }
                }
            }
            // The ring wall: windows every 22.5°, except at the gate and
            // the apse, and an opening for the gate.
            for (int x = -30; x <= 30; x++) {
                for (int z = -30; z <= 30; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    if (d >= WALL_IN && d <= WALL_OUT) {
                        // The gate gap is |x| ≤ 1 on the +z side; only y 0–3 is left open there.
                        boolean gate = z > 0 && Math.abs(x) <= 1;
                        double deg = Math.toDegrees(Math.atan2(z, x));
                        double toWindow = Math.abs(Mth.m_14175_(deg) % 22.5);
                        toWindow = Math.min(toWindow, 22.5 - toWindow);
                        // Windows fall within 0.7 blocks of arc of every 22.5° line. They are
                        // skipped within 5° of +90°, the gate side, and within 12° of −90°, the
                        // apse.
                        boolean window = Math.toRadians(toWindow) * d < 0.7
                                && Math.abs(Mth.m_14175_(deg - 90.0)) > 5.0
                                && Math.abs(Mth.m_14175_(deg + 90.0)) > 12.0;
                        for (int y = 0; y <= 11; y++) {
                            if (!gate || y > 3) {
                                c.set(x, y, z, window && y >= 3 && y <= 8 ? glass() : wall().pick(c, x, y, z));
                            }
                        }
                    }
                }
            }
            // The colonnade.
            for (int k = 0; k < 16; k++) {
                // The 11.25° offset puts each column halfway between two window lines.
                double a = Math.toRadians(11.25 + k * 22.5);
                int px = (int) Math.round(Math.cos(a) * COLONNADE);
                int pz = (int) Math.round(Math.sin(a) * COLONNADE);
                c.set(px, 0, pz, Mats.chiseled());
                for (int y = 1; y <= 9; y++) c.set(px, y, pz, pillar());
                c.set(px, 10, pz, Mats.chiseled());
            }
            // The gallery roof over the colonnade, with parapets.
            for (int x = -30; x <= 30; x++) {
                for (int z = -30; z <= 30; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    // y 11 is a band over the column tops. y 12 is the roof, reaching over the
                    // ring wall's top at y 11. y 13 holds an inner parapet and an alternating
                    // outer one.
                    if (d >= 23.6 && d <= 25.4) c.set(x, 11, z, wall());
                    if (d >= 23.6 && d <= 29.5) c.set(x, 12, z, roof());
                    if (d >= 23.6 && d <= 24.4) c.set(x, 13, z, Mats.wall());
                    if (d >= 28.5 && d <= 29.5) {
                        c.set(x, 13, z, Math.floorMod(x + z, 2) == 0 ? wall().pick(c, x, 13, z) : Mats.wall());
                    }
                }
            }
            // Hanging lanterns and crystal clusters on the roof, except
            // toward the gate and the apse.
            for (int k = 0; k < 16; k++) {
                // k 4 and 12 are the lines at 90° and 270°, toward the gate and the apse.
                if (k == 4 || k == 12) continue;
                double a = Math.toRadians(k * 22.5);
                c.set((int) Math.round(Math.cos(a) * COLONNADE), 10, (int) Math.round(Math.sin(a) * COLONNADE),
                        Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
                // The clusters take the offset angle at radius 26.5 and stand on the roof at y 13.
                double b = Math.toRadians(11.25 + k * 22.5);
                c.set((int) Math.round(Math.cos(b) * 26.5), 13, (int) Math.round(Math.sin(b) * 26.5),
                        cluster(ModBlocks.RIME_CRYSTAL_CLUSTER.get().m_49966_()));
            }
            apse(c);
            dais(c);
            // Four braziers.
            for (int[] s : new int[][] {{11, 11}, {-11, 11}, {11, -11}, {-11, -11}}) {
                // The braziers sit at radius about 15.6, just inside the gilded ring at 16.
                c.set(s[0], 0, s[1], Mats.chiseled());
                c.set(s[0], 1, s[1], Mats.gilded());
                c.set(s[0], 2, s[1], Blocks.f_50684_.m_49966_().m_61124_(CampfireBlock.f_51227_, true));
            }
            // The gateway with the fog gate on its inner face.
            for (int x = -2; x <= 2; x++) {
                for (int z = 28; z <= 29; z++) {
                    for (int y = 0; y <= 5; y++) {
                        boolean opening = Math.abs(x) <= 1 && y <= 3;
                        if (opening) {
                            // The fog gate is on the inner face, z 28, with air at z 29. This is
                            // the reverse of the facade gate.
                            c.set(x, y, z, z == 28
                                    ? ModBlocks.FOG_GATE.get().m_49966_().m_61124_(FogGateBlock.AXIS, Direction.Axis.X)
                                    : Mats.air());
                        } else if (Math.abs(x) != 2 && y != 5) {
                            c.set(x, y, z, Mats.gilded());
                        } else {
                            c.set(x, y, z, Mats.chiseled());
                        }
                    }
                }
            }
            // Scattered petals, away from the centre and the dais.
            for (int x = -23; x <= 23; x++) {
                for (int z = -23; z <= 23; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    // 8.5 covers the dais disc of radius 7 around (0, DAIS_Z).
                    boolean onDais = Math.sqrt(x * x + (z - DAIS_Z) * (z - DAIS_Z)) < 8.5;
                    if (d < 22.5 && d > 3.0 && !onDais && c.rand(x, 0, z) < 0.06) {
                        c.set(x, 0, z, Mats.petals(1 + (int) (c.rand(x, 1, z) * 4),
                                Direction.m_122407_((int) (c.rand(x, 2, z) * 4))));
                    }
                }
            }
        }

        /** The apse wall with its gabled top, the rose window and two
         *  narrow side windows. */
        private void apse(Canvas c) {
            for (int x = -9; x <= 9; x++) {
                // The apse is full height, 29, for |x| ≤ 4, then drops one per block to 24 at |x|
                // 9. The cap goes on the middle row, z −30.
                int top = 29 - Math.max(0, Math.abs(x) - 4);
                for (int z = -31; z <= -29; z++) {
                    for (int y = 0; y <= top; y++) {
                        c.set(x, y, z, Math.abs(x) == 9 ? Mats.chiseled() : wall().pick(c, x, y, z));
                    }
                }
                c.set(x, top + 1, -30, Math.abs(x) % 2 == 0 ? Mats.gilded() : Mats.slab(false));
            }
            for (int x = -7; x <= 7; x++) {
                for (int y = 12; y <= 28; y++) {
                    double d = Math.sqrt(x * x + (y - 20) * (y - 20));
                    if (d < 5.6) {
                        // Tracery follows the centre cross, a ring at d 2.8 and both diagonals
                        // where |x| equals |y − 20|. The back layer at z −31 is plain glass
                        // throughout.
                        boolean tracery = x == 0 || y == 20 || Math.abs(d - 2.8) < 0.5
                                || Math.abs(Math.abs(x) - Math.abs(y - 20)) < 0.5;
                        BlockState s = tracery ? Mats.chiseled() : glass();
                        c.set(x, y, -29, s);
                        c.set(x, y, -30, s);
                        c.set(x, y, -31, glass());
                    } else if (d < 6.6) {
                        c.set(x, y, -29, Mats.gilded());
                    }
                }
            }
            for (int s = -1; s <= 1; s += 2) {
                for (int y = 13; y <= 21; y++) {
                    c.set(s * 8, y, -29, y == 21 ? Mats.chiseled() : glass());
                }
            }
        }

        /** The raised dais with frost lotuses, the witch altar, a lore
         *  block and two lanterns. */
        private void dais(Canvas c) {
            // Masonry of radius 7 at y 0, then a polished top of radius 5 at y 1 with a gilded
            // edge from 4.4 to 5.0. The altar at y 2 stands on it.
            c.disc(0, 0, DAIS_Z, 7.0, wall());
            c.disc(0, 1, DAIS_Z, 5.0, Palette.of(Mats.polished()));
            c.ring(0, 1, DAIS_Z, 4.4, 5.0, Palette.of(Mats.gilded()));
            int[][] flowers = {{-6, -15}, {6, -15}, {-8, -18}, {8, -18}, {-7, -22}, {7, -22}};
            for (int[] f : flowers) {
                c.set(f[0], -1, f[1], Blocks.f_152544_.m_49966_());
                c.set(f[0], 0, f[1], ModBlocks.FROST_LOTUS.get().m_49966_());
            }
            c.set(0, 2, -20, ModBlocks.WITCH_ALTAR.get().m_49966_());
            // The altar's controller gets the arena centre, the fight
            // radius and a position beside the altar.
            c.blockEntity(0, 2, -20, be -> {
                // Only a WitchAltarBlockEntity is configured; any other block entity there is left
                // as it is.
                if (be instanceof WitchAltarBlockEntity altar) {
                    altar.controller().configure(c.world(0, 0, 0), FIGHT_RADIUS, c.world(3, 2, -21));
                }
            });
            c.lore(-3, 2, -21, Direction.SOUTH, "altar");
            c.set(-3, 2, -17, Mats.lantern(false));
            c.set(3, 2, -17, Mats.lantern(false));
        }
    }
}
