/*
 * Defines four ruined landmarks: a walled castle, a leaning lone pillar, a breached length of
 * curtain wall and a split domed rotunda. Each is registered under one name as both a module and a
 * single-piece layout. Each module reports a fixed bounding box and builds by writing blocks into
 * a Canvas at coordinates relative to its origin. Random choices come from roll, which asks the
 * canvas with a fixed argument triple per index, or from the canvas's positional rand, noise and
 * chance calls. Steps run in a fixed order, and several later steps place blocks into space that
 * an earlier step filled or cleared.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Layouts;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;
import com.melvadex.world.structure.RuinKit;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Landmarks {
    private Landmarks() {}

    /**
     * Each name goes to both Modules and Layouts, so a module and its layout share one key; the
     * last number is that layout's radius.
     */
    public static void register() {
        add("ruined_castle", new Castle(), 26);
        add("lone_pillar", new Pillar(), 10);
        add("sundered_wall", new Wall(), 30);
        add("gilded_rotunda", new Rotunda(), 12);
    }

    private static void add(String name, Modules.Module module, int radius) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, 64, false, 0));
    }

    /**
     * Each index n maps to its own argument triple, for example n = 1 gives (8, 8001, 13) and n =
     * 2 gives (11, 8002, 26), so separate rolls in one build draw separate values; callers scale
     * the result as a fraction.
     */
    private static double roll(Canvas c, int n) { return c.rand(n * 3 + 5, 8000 + n, n * 13); }

    // ------------------------------------------------------------------- castle

    public static class Castle implements Modules.Module {
        /**
         * The inner skin of the curtain sits one block in, at 21, and the four corner towers are
         * centred on (±22, ±22).
         */
        private static final int W = 22; // outer wall half-extent

        /**
         * The horizontal extent of 29 covers the corner towers, which reach about 26.8 from the
         * centre, and the gate paving, which runs out to z = 26.
         */
        @Override
        public int[] bounds(CompoundTag params) { return new int[]{-29, -12, -29, 29, 34, 29}; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            Palette wall = RuinKit.dark(0.5);
            Palette trim = RuinKit.stone(0.5);
            // For a roll in [0, 1) this lands between 0.4 and 0.7, and it sets the erosion of
            // every curtain column through RuinKit.standing.
            double decay = 0.4 + 0.3 * roll(c, 1);

            // ---- curtain walls: crenellated ring with a gap for the south gate ----
            for (int pos = -W; pos <= W; pos++) {
                // Sides 0 and 1 are the north (z = -d) and south (z = d) runs along x, and sides 2
                // and 3 are the west and east runs along z.
                for (int side = 0; side < 4; side++) {
                    for (int layer = 0; layer < 2; layer++) { // inner + outer skin
                        int d = W - layer;
                        int x = side == 0 ? pos : side == 1 ? pos : side == 2 ? -d : d;
                        int z = side == 0 ? -d : side == 1 ? d : pos;
                        // Both branches test the same thing, so on every side the inner skin (d =
                        // 21) drops positions ±22, which would land on the outer skin's corner.
                        if (side < 2 ? Math.abs(pos) > d : Math.abs(pos) > d) continue;
                        // Both skins skip x from -2 to 2, which leaves a five-wide gap for the
                        // gatehouse built later.
                        if (side == 1 && Math.abs(pos) <= 2) continue; // south gate way
                        c.foundation(x, z, 0, 12, wall);
                        // North and south columns query standing at (pos, ±22) for both skins, so
                        // the two skins erode alike there; east and west columns use each skin's
                        // own x, so their inner and outer heights may differ.
                        int h = RuinKit.standing(c, side < 2 ? pos : (layer == 0 ? x : x), side < 2 ? (side == 0 ? -W : W) : pos, 9, decay);
                        for (int y = 1; y <= h; y++) {
                            c.set(x, y, z, y == 6 ? trim : wall);
                        }
                        // Only the outer skin, at full height 9 and on even positions, gets a
                        // merlon, and floorMod keeps negative positions alternating correctly.
                        if (h == 9 && layer == 0 && Math.floorMod(pos, 2) == 0) {
                            c.set(x, 10, z, wall); // crenellations
                        }
                    }
                }
            }

            // ---- corner towers: four round towers of varied heights ----
            int[] tall = {15, 15, 8, 6};
            // Tower k takes tall[(k + first) % 4], so tower first gets 15 and so does the one
            // after it; for example first = 2 gives towers 0 to 3 heights 8, 6, 15, 15.
            int first = (int) (roll(c, 2) * 4);
            for (int k = 0; k < 4; k++) {
                // k = 0..3 are the north-west, north-east, south-west and south-east corners.
                int tx = (k % 2 == 0 ? -W : W), tz = (k < 2 ? -W : W);
                int h = tall[(k + first) % 4];
                for (int x = -5; x <= 5; x++) {
                    for (int z = -5; z <= 5; z++) {
                        double d = Math.sqrt(x * x + z * z);
                        if (d > 4.8) continue;
                        c.foundation(tx + x, tz + z, 0, 12, wall);
                        // The shell is the ring 3.5 < d ≤ 4.8; the short towers erode through
                        // standing, and the tall ones keep their full height.
                        if (d > 3.5) {
                            int top = h < 12 ? RuinKit.standing(c, tx + x, tz + z, h, 0.45) : h;
                            for (int y = 1; y <= top; y++) {
                                c.set(tx + x, y, tz + z, y % 7 == 0 ? trim : wall);
                            }
                            // In Java, (x + z) % 2 is 0 for every even sum, negative ones
                            // included, so merlons alternate all around the ring.
                            if (h >= 12 && (x + z) % 2 == 0) {
                                c.set(tx + x, h + 1, tz + z, wall); // crenellation ring
                            }
                        } else {
                            c.set(tx + x, 0, tz + z, RuinKit.floor()); // hollowed interior shaft
                            c.clear(tx + x, 1, tz + z, tx + x, h + 2, tz + z);
                            // The tall towers get two floors, at y 9 and at the top h; the ladder
                            // placed later takes one block of each, which leaves a way up.
                            if (h >= 12) {
                                c.set(tx + x, 9, tz + z, RuinKit.floor());
                                c.set(tx + x, h, tz + z, RuinKit.floor());
                            }
                        }
                    }
                }
                // The door clears a block patch 3 to 4 steps toward the castle centre on the
                // diagonal, which cuts through the shell at offset (3, 3) two blocks high.
                int dx = tx < 0 ? 1 : -1, dz = tz < 0 ? 1 : -1; // inward
                c.clear(tx + dx * 3, 1, tz + dz * 3, tx + dx * 4, 2, tz + dz * 4); // door
                // The ladder stands three blocks from the centre on the side away from the door;
                // it runs to h in tall towers and to at most 4 in the short ruins, and it must
                // come after the floors so that it replaces them.
                for (int y = 1; y <= (h >= 12 ? h : Math.min(h, 4)); y++) {
                    c.set(tx - dx * 3, y, tz, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, dx > 0 ? Direction.EAST : Direction.WEST));
                }
                if (h >= 12) {
                    for (Direction dir : Direction.Plane.HORIZONTAL) {
                        // These are the four compass points at radius 4, all in the shell, so this
                        // cuts a two-high window on each side just above the curtain top.
                        c.clear(tx + dir.m_122429_() * 4, 11, tz + dir.m_122431_() * 4,
                                tx + dir.m_122429_() * 4, 12, tz + dir.m_122431_() * 4);
                    }
                    // Only the tower that drew tall[0] keeps a lamp.
                    if (k == first) {
                        c.set(tx, h + 1, tz, RuinKit.lamp()); // the survivor keeps its light
                    }
                }
            }

            // ---- gatehouse: twin towers flanking the south gate ----
            for (int side = -1; side <= 1; side += 2) {
                // Solid blocks fill x ±3 to ±5 and z 20 to 23 up to y 11, which replaces the
                // curtain ends beside the gate gap.
                for (int x = 3; x <= 5; x++) {
                    for (int z = W - 2; z <= W + 1; z++) {
                        c.foundation(side * x, z, 0, 12, wall);
                        c.fill(side * x, 1, z, side * x, 11, z, wall);
                    }
                }
            }
            // Both skin rows, z 21 and 22, get the arch and the masonry over the gap.
            for (int z = W - 1; z <= W; z++) {
                RuinKit.archX(c, -3, 3, z, 6, 3, trim);
                c.fill(-2, 10, z, 2, 11, z, wall); // masonry above the gate
            }
            for (int x = -2; x <= 2; x++) {      // blocks hanging in the gateway, paving on the approach
                // floorMod returns 0 or 1 for negative x too, so even x hang from 5 to 7 and odd x
                // from 6 to 7; for example x = -1 covers only 6 and 7.
                for (int y = 5 + Math.floorMod(x, 2); y <= 7; y++) {
                    c.set(x, y, W, Blocks.f_50183_.m_49966_());
                }
                // Paving runs from z 19 to 26; a column is skipped when ground finds nothing
                // (Integer.MIN_VALUE) or when a 15% chance hits.
                for (int z = W - 3; z <= W + 4; z++) {
                    int g = RuinKit.ground(c, x, z, 3, 8);
                    if (g != Integer.MIN_VALUE && !c.chance(x, 7, z, 0.15)) {
                        c.set(x, g, z, RuinKit.paving());
                    }
                }
            }

            // ---- the central keep ----
            keep(c, wall, trim);

            // ---- courtyard: well, shrine, camp stall, rubble ----
            c.cylinder(-9, 9, 0, 1, 2.3, trim, true);
            // After the ring is built, this fills the well's column at (-9, 9) from y -5 to 0 with
            // a single block.
            c.fill(-9, -5, 9, -9, 0, 9, Palette.of(Blocks.f_49990_.m_49966_()));
            c.shrine(8, 1, 10, Direction.NORTH, "Shrine of the Fallen Keep");
            // This puts posts at z -2, 3 and 8, each under a slab run at y 4 from x 15 to 19.
            for (int z = -2; z <= 8; z += 5) {
                c.fill(15, 1, z, 15, 3, z, Palette.of(ModBlocks.EVERWOOD_FENCE.get().m_49966_()));
                c.fill(15, 4, z, 19, 4, z, Palette.of(ModBlocks.EVERWOOD_SLAB.get().m_49966_()));
            }
            c.set(18, 1, 2, Blocks.f_50335_.m_49966_());
            c.barrel(18, 1, 6, Mats.loot("camp_supplies"));
            RuinKit.rubble(c, -20, -20, 20, 20, 3, 0.03);

            // ---- guards: sentinels at the gate in golden biomes, skeletons otherwise ----
            String biome = RuinKit.biome(c);
            // The biome check changes only the two gate guards.
            boolean golden = biome.equals("everbloom_glade") || biome.equals("aureate_meadows")
                    || biome.equals("vermilion_petalfields");
            c.spawn(-2, 1, W - 5, golden ? ModEntities.VERMILION_SENTINEL.get() : ModEntities.CHOIR_SKELETON.get(), null);
            c.spawn(2, 1, W - 5, golden ? ModEntities.VERMILION_SENTINEL.get() : ModEntities.CHOIR_SKELETON.get(), null);
            // These two skeletons are placed in every biome.
            c.spawn(-6, 1, 2, ModEntities.CHOIR_SKELETON.get(), null);
            c.spawn(0, 1, -10, ModEntities.CHOIR_SKELETON.get(), null);
        }

        private static void keep(Canvas c, Palette wall, Palette trim) {
            // The footprint is 17 by 15, and the edge cells form the shell.
            int x1 = -8, x2 = 8, z1 = -19, z2 = -5; // outer footprint
            for (int x = x1; x <= x2; x++) {
                for (int z = z1; z <= z2; z++) {
                    c.foundation(x, z, 0, 12, wall);
                    boolean edge = x == x1 || x == x2 || z == z1 || z == z2;
                    if (edge) {
                        // the standing shell, its top worn down by noise
                        int top = 19 - (int) Math.round(6 * smooth(c.noise(x, 9.0, z, 7.0)));
                        for (int y = 1; y <= top; y++) {
                            c.set(x, y, z, (y == 7 || y == 13) ? trim : wall); // storey bands
                        }
                        // Merlons appear only on shell columns that noise left at their full
                        // height.
                        if (top == 19 && (x + z) % 2 == 0) {
                            c.set(x, 20, z, wall); // crenellations
                        }
                    } else {
                        c.set(x, 0, z, RuinKit.floor());
                        // The interior is cleared to y 20, the full shell height; the plank floors
                        // at 7 and 13 line up with the trim bands on the shell.
                        c.clear(x, 1, z, x, 20, z);
                        for (int y = 7; y <= 13; y += 6) {
                            if (c.noise(x, y, z, 4.0) < 0.78) { // half-rotted upper floors
                                c.set(x, y, z, ModBlocks.EVERWOOD_PLANKS.get().m_49966_());
                            }
                        }
                    }
                }
            }
            // doorway in the south face
            c.clear(-1, 1, z2, 1, 3, z2);
            // A chiseled lintel caps the three-wide, three-high doorway.
            c.set(0, 4, z2, RuinKit.chiseled());
            // windows
            for (int y = 9; y <= 15; y += 6) {
                // The north and south faces get openings at x -5, 0 and 5, at y 9–10 and 15–16.
                for (int x = x1 + 3; x <= x2 - 3; x += 5) {
                    c.clear(x, y, z2, x, y + 1, z2);
                    c.clear(x, y, z1, x, y + 1, z1);
                }
                // The east and west faces each get one opening at z = -12 on both levels.
                c.clear(x1, y, -12, x1, y + 1, -12);
                c.clear(x2, y, -12, x2, y + 1, -12);
            }
            // hall: table, hearth, braziers, lore and the ladder to the loft
            c.fill(-3, 1, -13, 3, 1, -11, Palette.of(RuinKit.slab(ModBlocks.EVERWOOD_SLAB.get(), true)));
            // The hearth is a trim block 3 wide and 2 high against the north wall; its centre
            // block is replaced after the fill, so this order must stay.
            c.fill(-1, 1, z1 + 1, 1, 2, z1 + 1, trim);
            c.set(0, 1, z1 + 1, Blocks.f_50683_.m_49966_().m_61124_(CampfireBlock.f_51227_, false));
            c.set(x1 + 1, 1, z2 - 1, RuinKit.brazier());
            c.set(x2 - 1, 1, z2 - 1, RuinKit.brazier());
            c.lore(3, 1, z1 + 1, Direction.SOUTH, "castle");
            // The ladder climbs the north-east inner corner from y 1 to 14, passing through floor
            // levels 7 and 13.
            for (int y = 1; y <= 14; y++) {
                c.set(x2 - 1, y, z1 + 1, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.WEST));
            }
            // loft: plank platform with chest and lamp
            c.fill(x1 + 1, 13, z1 + 1, x1 + 5, 13, z1 + 5, Palette.of(ModBlocks.EVERWOOD_PLANKS.get().m_49966_()));
            c.chest(x1 + 2, 14, z1 + 2, Direction.SOUTH, Mats.loot("landmark_castle"));
            c.set(x1 + 4, 14, z1 + 2, RuinKit.lamp());
            c.fill(x1 + 1, 14, z1 + 4, x1 + 2, 14, z1 + 4, Palette.of(Blocks.f_50350_.m_49966_()));
            // chest on the first upper floor
            c.chest(x2 - 2, 8, z2 - 2, Direction.NORTH, Mats.loot("dungeon_chest"));
            // cellar below the keep, reached by ladder
            c.fill(-4, -5, -17, 4, -1, -9, wall);
            c.clear(-3, -4, -16, 3, -2, -10);
            c.fill(-3, -5, -16, 3, -5, -10, RuinKit.floor());
            // The ladder stands at (2, -4..0, -8), just outside the cellar's north-south wall at z
            // = -9; its top block replaces the keep floor, which opens a hatch.
            for (int y = -4; y <= 0; y++) {
                c.set(x2 - 6, y, -8, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.NORTH));
            }
            // This cuts a two-high gap in the cellar wall at z = -9 beside the ladder, the only
            // link between the two.
            c.clear(x2 - 6, -4, -9, x2 - 6, -3, -9);
            c.barrel(-3, -4, -16, Mats.loot("camp_supplies"));
            c.barrel(-2, -4, -16, Mats.loot("camp_supplies"));
            // the hidden room behind the cracked wall
            c.fill(-4, -4, z1 + 6, -4, -3, z1 + 6, Palette.of(ModBlocks.CRACKED_WALL.get().m_49966_()));
            // The hidden room is a solid block west of the cellar at x -7..-5; it does not reach x
            // = -4, so the cracked wall placed just before stays as the room's only face onto the
            // cellar.
            c.fill(-7, -5, z1 + 5, -5, -1, z1 + 7, wall);
            c.clear(-6, -4, z1 + 6, -5, -3, z1 + 6);
            // The chest sits in the pocket that was just cleared, at x -6 to -5 and y -4 to -3.
            c.chest(-6, -4, z1 + 6, Direction.EAST, Mats.loot("dungeon_secret"));
            c.set(3, -4, -10, Blocks.f_50682_.m_49966_());
        }

        /**
         * This is a smoothstep over v from 0.45 to 0.85: below 0.45 it gives 0, above 0.85 it
         * gives 1, and 0.65 gives 0.5.
         */
        private static double smooth(double v) {
            double t = Math.max(0.0, Math.min(1.0, (v - 0.45) / 0.4));
            return t * t * (3 - 2 * t);
        }
    }

    // --------------------------------------------------------------------- pillar

    public static class Pillar implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) { return new int[]{-12, -12, -12, 12, 80, 12}; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            // For a roll in [0, 1) the height runs from 56 to 69.
            int h = 56 + (int) (roll(c, 1) * 14);
            Palette stone = RuinKit.stone(0.35);
            double lean = roll(c, 2) * Math.PI * 2.0; // the topple direction
            // the plinth: three stepped tiers with brick rims
            for (int step = 0; step < 3; step++) {
                // The tiers have radii 9.3, 7.7 and 6.1 at y 0, 1 and 2; for the bottom tier the
                // brick rim is where x² + z² lies between 65.61 and 86.49.
                double r = 9.3 - step * 1.6;
                for (int x = -10; x <= 10; x++) {
                    for (int z = -10; z <= 10; z++) {
                        if (x * x + z * z > r * r) continue;
                        if (step == 0) {
                            // Only the widest tier gets a foundation, which covers the two above
                            // it.
                            c.foundation(x, z, 0, 12, stone);
                        }
                        c.set(x, step, z, x * x + z * z > (r - 1.2) * (r - 1.2)
                                ? Palette.of(RuinKit.bricks()) : RuinKit.floor());
                    }
                }
            }
            // the shaft: ruinstone core, fluted skin, gilded bands
            for (int x = -7; x <= 7; x++) {
                for (int z = -7; z <= 7; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    double ang = Math.atan2(z, x);
                    // Columns that the canvas does not report in the current chunk are skipped,
                    // both for the shaft and for the capital.
                    if (!c.columnInChunk(x, z)) continue;
                    // The angle is split into 16 sectors of π/8 that alternate; flute sectors
                    // reach radius 4.4, and the others stop at 3.9.
                    boolean flute = Math.floorMod((int) Math.round(ang / (Math.PI / 8)), 2) == 0;
                    // The top drops by up to 6 on the lean side and not at all where the cosine is
                    // negative; for example d = 4.4 facing the lean lowers it by round(5.87) = 6.
                    int top = h - (int) Math.round(6.0 * Math.max(0.0, Math.cos(ang - lean)) * (d / 4.5));
                    if (d <= (flute ? 4.4 : 3.9)) {
                        for (int y = 3; y <= top; y++) {
                            boolean skin = d > 3.0;
                            // The core up to radius 3 is plain ruinstone; on the skin, gilding at
                            // y 3, 17, 31, 45 and 59 wins over the runic band at h*2/3 (40 when h
                            // = 60), which wins over the flute and palette stone.
                            BlockState b = !skin ? RuinKit.ruinstone()
                                    : y % 14 == 3 ? RuinKit.gilding()
                                    : y == h * 2 / 3 ? RuinKit.runic() // runic band
                                    : flute ? RuinKit.pillar(Direction.Axis.Y)
                                    : stone.pick(c, x, y, z);
                            c.set(x, y, z, b);
                        }
                    } else if (d <= 6.3) { // the broken capital, lower in the lean direction
                        for (int y = h - 5; y <= top - 1; y++) {
                            if (d <= 5.0 + (y - (h - 5)) * 0.45) {
                                c.set(x, y, z, y == top - 1 ? RuinKit.chiseled() : stone.pick(c, x, y, z));
                            }
                        }
                    }
                }
            }
            // the chamber within, lit and loot-set
            c.clear(-1, 3, 3, 1, 5, 5);
            // The chamber is cleared just before; the chest sits on a chiseled block, with a
            // brazier on each side.
            c.set(0, 3, 3, RuinKit.chiseled());
            c.chest(0, 4, 3, Direction.SOUTH, Mats.loot("landmark_pillar"));
            c.set(-1, 3, 4, RuinKit.brazier());
            c.set(1, 3, 4, RuinKit.brazier());
            // a little devotion at the foot: lore and a lesser shrine
            int gl = RuinKit.ground(c, 3, 6, 4, 10);
            if (gl != Integer.MIN_VALUE) c.lore(3, gl + 1, 6, Direction.SOUTH, "lone_pillar");
            int gs = RuinKit.ground(c, -3, 6, 4, 10);
            if (gs != Integer.MIN_VALUE) c.shrine(-3, gs + 1, 6, Direction.SOUTH, "Shrine of the Lone Pillar");
            // the fallen pieces along the lean
            for (int k = 0; k < 14; k++) {
                // For rand values in [0, 1) the pieces spread within 0.7 radians of the lean and 8
                // to 12 blocks out.
                double a = lean + (c.rand(k, 3, 1) - 0.5) * 1.4;
                double r = 8.0 + c.rand(k, 4, 1) * 4.0;
                int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                int g = RuinKit.ground(c, x, z, 6, 14);
                if (g == Integer.MIN_VALUE) continue;
                // The piece type cycles every three, and pieces 0, 4, 8 and 12 also get a slab on
                // top.
                c.set(x, g + 1, z, k % 3 == 0 ? RuinKit.chiseled()
                        : k % 3 == 1 ? RuinKit.pillar(Direction.Axis.X) : RuinKit.cracked());
                if (k % 4 == 0) {
                    c.set(x, g + 2, z, RuinKit.slab(false));
                }
            }
        }
    }

    // ----------------------------------------------------------------------- wall

    public static class Wall implements Modules.Module {
        /**
         * The curtain runs from x -46 to 46.
         */
        private static final int L = 46; // half-length

        @Override
        public int[] bounds(CompoundTag params) { return new int[]{-52, -26, -8, 52, 40, 8}; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            Palette stone = RuinKit.stone(0.45);
            // The height runs from 26 to 30, and the breach centre from -10 to 10, since the cast
            // truncates toward zero.
            int h = 26 + (int) (roll(c, 1) * 5);
            int breach = (int) ((roll(c, 2) - 0.5) * 20);

            // the curtain, graded down to nothing at the breach
            for (int x = -L; x <= L; x++) {
                // Within 11 blocks of the breach, the top follows a cubic ramp plus noise; for
                // example h = 28 at distance 5 gives blend 0.4545, which becomes 3 + 25 × 0.094 ≈
                // 5.3 before noise.
                double blend = Math.abs(x - breach) / 11.0;
                int top = blend >= 1.0 ? h : (int) Math.round(3 + (h - 3) * blend * blend * blend
                        + 3.0 * c.noise(x, 5.0, 0, 3.0));
                // The cap keeps noise from lifting a ramp column above the standing wall.
                top = Math.min(h, top);
                for (int z = -2; z <= 2; z++) {
                    if (!c.columnInChunk(x, z)) continue;
                    c.foundation(x, z, 0, 26, stone);
                    // Near the breach each column loses a random 0 to 2 blocks more, which makes
                    // its edge ragged.
                    int mine = top - (blend < 1.0 ? (int) (c.rand(x, 6, z) * 3) : 0);
                    for (int y = 1; y <= mine; y++) {
                        // arched recesses in both faces between buttresses
                        int bay = Math.floorMod(x + 6, 12);
                        // Bays repeat every 12 along x, and faces z = ±2 are hollowed from bay 2
                        // to 10; the recess top peaks at h-9+4 for bay 6 and drops to h-9 at bays
                        // 2 and 10, which forms an arch.
                        boolean recess = Math.abs(z) == 2 && bay >= 2 && bay <= 10
                                && y >= 3 && y <= h - 9 + (int) Math.round(4 * (1 - Math.pow(Math.abs(bay - 6) / 4.0, 2)));
                        if (recess) continue;
                        // A gilded course runs at h-3 through every column that is tall enough.
                        c.set(x, y, z, y == h - 3 ? Palette.of(RuinKit.gilded()) : stone);
                    }
                    if (mine == h && Math.abs(z) == 2 && Math.floorMod(x, 2) == 0) {
                        c.set(x, h + 1, z, stone); // crenellations on the standing stretches
                    }
                }
                // stepped buttresses on both faces
                if (Math.floorMod(x + 6, 12) == 0 && blend >= 1.0) {
                    for (int side = -1; side <= 1; side += 2) {
                        for (int k = 1; k <= 3; k++) {
                            // Each face gets three steps going out to z ±3, ±4 and ±5, at heights
                            // h-11, h-16 and h-21, each capped by a stair block.
                            int z = side * (2 + k);
                            c.foundation(x, z, 0, 26, stone);
                            c.fill(x, 1, z, x, h - 6 - k * 5, z, stone);
                            c.set(x, h - 5 - k * 5, z, RuinKit.stairs(side > 0 ? Direction.NORTH : Direction.SOUTH, false));
                        }
                    }
                }
            }

            // a watchtower at the west end of the wall
            for (int x = -L - 4; x <= -L + 2; x++) {
                for (int z = -3; z <= 3; z++) {
                    boolean edge = x == -L - 4 || x == -L + 2 || Math.abs(z) == 3;
                    c.foundation(x, z, 0, 26, stone);
                    if (edge) {
                        c.fill(x, 1, z, x, h + 4, z, stone);
                        if ((x + z) % 2 == 0) c.set(x, h + 5, z, stone);
                    } else {
                        c.clear(x, 1, z, x, h + 4, z);
                        c.set(x, 0, z, RuinKit.floor());
                        c.set(x, h, z, RuinKit.floor()); // upper flat
                    }
                }
            }
            // The door is two... three blocks high at x -47 in the tower's south face.
            c.clear(-L - 1, 1, 3, -L - 1, 3, 3);
            // Ladders go up to h, so the top one replaces the upper floor block in that column and
            // opens a hatch.
            for (int y = 1; y <= h; y++) {
                c.set(-L - 3, y, 0, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.EAST));
            }
            // This cuts an opening in the east face one to two blocks above the floor at h, level
            // with the curtain walk, whose top is also h.
            c.clear(-L + 2, h + 1, -1, -L + 2, h + 2, 1);
            // Slits are cut at y 8, 16 and 24, only where they stay below h, in the north face.
            for (int y = 8; y < h; y += 8) {
                c.clear(-L - 1, y, -3, -L - 1, y + 1, -3); // archers' slits
            }
            c.set(-L - 1, h + 4, 0, RuinKit.lamp());

            // loot on the wall top, lore and rubble at the breach
            int lip = breach - 12;
            c.chest(Math.max(-L + 6, lip), h + 1, 0, Direction.SOUTH, Mats.loot("landmark_wall"));
            int g = RuinKit.ground(c, breach, 5, 6, 20);
            if (g != Integer.MIN_VALUE) c.lore(breach, g + 1, 5, Direction.SOUTH, "sundered_wall");
            RuinKit.rubble(c, breach - 12, -7, breach + 12, 7, 8, 0.22);
        }
    }

    // -------------------------------------------------------------------- rotunda

    public static class Rotunda implements Modules.Module {
        @Override
        public int[] bounds(CompoundTag params) { return new int[]{-16, -10, -16, 16, 26, 16}; }

        @Override
        public void build(Canvas c, CompoundTag params) {
            Palette wall = RuinKit.stone(0.6);
            // The dome breaks around this angle, and the roots later start on the opposite side.
            double gap = roll(c, 1) * Math.PI * 2.0; // where the dome is split
            for (int x = -11; x <= 11; x++) {
                for (int z = -11; z <= 11; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    double ang = Math.atan2(z, x);
                    if (d > 10.6 || !c.columnInChunk(x, z)) continue;
                    c.foundation(x, z, 0, 10, wall);
                    // The wall ring lies between radius 9.3 and 10.6, with a gilded band at y 8.
                    if (d > 9.3) { // the cylinder, with a narrow opening at each eighth
                        double eighth = Math.PI / 4;
                        // Java's % keeps the sign of the dividend, so the double modulo folds any
                        // angle into its offset from the nearest multiple of π/4, in [-π/8, π/8);
                        // for example ang = 0.8 gives about 0.015, which is an aperture.
                        double seg = ((ang + eighth / 2) % eighth + eighth) % eighth - eighth / 2;
                        boolean aperture = Math.abs(seg) < 0.13;
                        for (int y = 1; y <= 9; y++) {
                            // Apertures are open from y 1 to 6, under a solid lintel at 7 to 9.
                            if (aperture && y <= 6) continue;
                            c.set(x, y, z, y == 8 ? Palette.of(RuinKit.gilded()) : wall);
                        }
                    } else { // the floor: inlaid gilded rings
                        // The floor is brick inside radius 3.6, and beyond that it is gilded
                        // wherever round(d) is a multiple of 3, so d = 6 is gilded and d = 5 is
                        // viridian.
                        c.set(x, 0, z, d < 3.6 ? Palette.of(RuinKit.bricks())
                                : Math.floorMod((int) Math.round(d), 3) == 0 ? Palette.of(RuinKit.gilded())
                                : Palette.of(RuinKit.viridian()));
                        // The interior is cleared up to y 22, and the dome for the same column is
                        // placed after this, so the clear does not erase it.
                        c.clear(x, 1, z, x, 22, z);
                    }
                    // the broken dome: spherical, holed on the split side
                    for (int y = 0; y <= 10; y++) {
                        // Scaling y² by 1.1 flattens the shell a little; columns within 2.2 of the
                        // centre get no dome, which leaves an opening at the top.
                        double r = Math.sqrt(x * x + y * y * 1.1 + z * z);
                        // The dome collapses within about 37 degrees of the split angle, above its
                        // lowest three layers, wherever noise exceeds 0.25.
                        boolean fallen = Math.cos(ang - gap) > 0.8 && y > 2 && c.noise(x, y, z, 3.0) > 0.25;
                        if (r <= 10.4 && r > 9.2 && d > 2.2 && !fallen) {
                            c.set(x, 10 + y, z, RuinKit.dome());
                        }
                    }
                }
            }
            // the colonnade: eight gilt-banded pillars
            for (int i = 0; i < 8; i++) {
                // The pillars sit at radius 6.4, offset π/8 from the aperture angles; i = 0 lands
                // at (6, 2).
                double a = i * Math.PI / 4 + Math.PI / 8;
                int x = (int) Math.round(Math.cos(a) * 6.4), z = (int) Math.round(Math.sin(a) * 6.4);
                c.set(x, 1, z, RuinKit.bricks());
                for (int y = 2; y <= 9; y++) {
                    // The gilding rings sit every third block, shifted by i so that neighbouring
                    // pillars differ.
                    c.set(x, y, z, (y + i) % 3 == 0 ? RuinKit.gilding() : RuinKit.pillar(Direction.Axis.Y));
                }
                c.set(x, 10, z, RuinKit.chiseled());
            }
            // the well at the heart
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 3; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    // Cells within 3.4 form the well; the ring beyond 2.5 is patina, and the
                    // inside takes the well's fill block.
                    if (d <= 3.4) c.set(x, 1, z, d > 2.5 ? RuinKit.patina() : Blocks.f_49990_.m_49966_());
                }
            }
            // This builds a post and crossbar on the well's north side, capped by a relief and a
            // slab, with one block of the well's fill set above the centre at y 4.
            c.fill(0, 1, -2, 0, 5, -2, Palette.of(RuinKit.ruinstone()));
            c.fill(-1, 4, -2, 1, 4, -2, Palette.of(RuinKit.ruinstone()));
            c.set(0, 6, -2, RuinKit.relief());
            c.set(0, 7, -2, RuinKit.slab(false));
            c.set(-1, 4, -1, RuinKit.ruinstone());
            c.set(1, 4, -1, RuinKit.ruinstone());
            c.set(0, 4, -1, RuinKit.gilding());
            c.set(0, 4, 0, Blocks.f_49990_.m_49966_());
            // candles on free dry spots around the well
            for (int k = 0; k < 16; k++) {
                double a = k * Math.PI / 8 + 0.2;
                double r = k % 2 == 0 ? 3.0 : 4.6;
                int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                int y = k % 2 == 0 ? 2 : 1;
                // A candle is placed only where the spot and the block under it pass all three
                // checks; the first property is set to 1 + (int)(rand × 3), which is 1 to 3 when
                // rand stays below 1.
                if (c.get(x, y, z).m_60795_() && !c.get(x, y - 1, z).m_60795_()
                        && c.get(x, y - 1, z).m_60819_().m_76178_()) {
                    c.set(x, y, z, Blocks.f_152482_.m_49966_()
                            .m_61124_(CandleBlock.f_152790_, 1 + (int) (c.rand(k, 3, 2) * 3))
                            .m_61124_(CandleBlock.f_152791_, true));
                }
            }
            c.chest(0, 1, -7, Direction.SOUTH, Mats.loot("landmark_rotunda"));
            c.lore(2, 1, -8, Direction.SOUTH, "rotunda");
            c.shrine(3, 1, 8, Direction.NORTH, "Shrine of the Pouring Lady");

            // tree roots arching in over the rotunda and down to the ground
            BlockState root = ModBlocks.EVERWOOD_WOOD.get().m_49966_()
                    .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
            // All four roots start at one point 13.5 out, opposite the split.
            double from = gap + Math.PI; // opposite the split
            for (int k = 0; k < 4; k++) {
                // The roots fan at -0.75, -0.25, 0.25 and 0.75 radians from that direction.
                double a = from + (k - 1.5) * 0.5;
                double sx = Math.cos(from) * 13.5, sz = Math.sin(from) * 13.5;
                double mx = Math.cos(a) * 7.5, mz = Math.sin(a) * 7.5;
                double ex = Math.cos(a + 0.9) * 11.5, ez = Math.sin(a + 0.9) * 11.5;
                // Each root rises to y 17.5 at radius 7.5, falls to 9.5 at radius 11.5 rotated 0.9
                // radians onward, then drops to the ground 1.12 times farther out.
                c.line(sx, 2.0, sz, mx, 17.5, mz, 0.9, Palette.of(root));
                c.line(mx, 17.5, mz, ex, 9.5, ez, 0.7, Palette.of(root));
                c.line(ex, 9.5, ez, ex * 1.12, 0.0, ez * 1.12, 0.7, Palette.of(root));
            }
            // A trunk column from y 0 to 9 marks the shared start point of the roots.
            c.fill((int) Math.round(Math.cos(from) * 13.5), 0, (int) Math.round(Math.sin(from) * 13.5),
                    (int) Math.round(Math.cos(from) * 13.5), 9, (int) Math.round(Math.sin(from) * 13.5), Palette.of(root));
        }
    }
}
