/*
 * Builds nine kinds of ruin and registers each one under its name, both as a module and as a
 * single-piece layout. Each nested Module returns a fixed bounding box from bounds and places
 * blocks in build through a Canvas, using coordinates relative to the structure's origin.
 * Variation comes from roll, which gives one value per index for the structure, and from the
 * Canvas rand, chance and noise calls, which are keyed by the coordinates passed to them. Many
 * builders set terrain-following blocks one above the height from RuinKit.ground and skip a column
 * when it returns Integer.MIN_VALUE. Within each build, later calls overwrite earlier ones, so the
 * order of filling, clearing and cutting openings decides the final shape.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;

public final class Ruins {
    private Ruins() {}

    /**
     * Passes each ruin's name, a new module instance and two numbers to add, which forwards the
     * numbers to Layouts.single as its radius and slope arguments.
     */
    public static void register() {
        add("ruined_chapel",       new Chapel(),      10, 10);
        add("sundered_spire",      new Spire(),        6,  8);
        add("aqueduct_arches",     new Aqueduct(),     8, 14);
        add("stone_circle",        new StoneCircle(), 10,  8);
        add("sunken_pavilion",     new Pavilion(),     8, 64);
        add("pilgrim_camp",        new Camp(),         8,  6);
        add("overgrown_graveyard", new Graveyard(),   10,  6);
        add("ruined_gatehouse",    new Gatehouse(),   10,  7);
        add("statue_fragments",    new Fragments(),   12,  9);
    }

    /**
     * The module and the layout are registered under the same name. The boolean argument to
     * Layouts.single is true only for "sunken_pavilion", and the last argument is 0 for every
     * ruin.
     */
    private static void add(String name, Modules.Module module, int radius, int slope) {
        Modules.register(name, module);
        Layouts.register(name, Layouts.single(name, radius, slope,
                name.equals("sunken_pavilion"), 0));
    }

    /** A per-structure random value, fixed for each n. */
    private static double roll(Canvas c, int n) {
        // Maps n to a distinct coordinate triple for c.rand, so each index draws its own value.
        // For example, n = 1 reads (8, 9001, -3) and n = 2 reads (15, 9002, -6). Because x = 7n +
        // 1 is one-to-one, two indices never share a triple, and calling roll again with the same
        // n returns the same value within a build.
        return c.rand(n * 7 + 1, 9000 + n, -n * 3);
    }

    private static void spawn(Canvas c, int x, int y, int z, EntityType<?> type) {
        // A null type places nothing, so callers can pass a looked-up entity type without checking
        // it first. The last argument to Canvas.spawn is always null here.
        if (type != null) c.spawn(x, y, z, type, null);
    }

    // ── Chapel — ruined nave with an optional outlying bell tower ──────────

    public static class Chapel implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            // Covers x -13 to 13 and z -14 to 14. This holds the bell tower at x 7 to 11 and the
            // roof debris, which is scattered out to x ±10 and z ±13.
            return new int[]{-13, -10, -14, 13, 26, 14};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // Decay is shared by the side and south walls, while the north wall uses 0.7 of it.
            // For example, a roll of 0.5 gives a decay of 0.65.
            double decay = 0.45 + 0.4 * roll(c, 1);
            Palette wall = RuinKit.stone(0.55);

            // Floor broken by collapsed roof falls
            for (int x = -6; x <= 6; x++) for (int z = -11; z <= 11; z++) {
                // Every column of the 13 by 23 nave gets foundation support first, so the floor
                // has something under it even on uneven ground.
                c.foundation(x, z, -1, 10, wall);
                // Where the noise is 0.82 or higher and the chance also fails, no floor block is
                // set, leaving the holes where the roof fell in.
                if (c.noise(x, 3, z, 5) < 0.82 || c.chance(x, 2, z, 0.3))
                    c.set(x, 0, z, RuinKit.floor());
                // Clears y 1 to 16 before any walls are placed, so terrain inside the nave is
                // removed but the walls set afterwards are not.
                c.clear(x, 1, z, x, 16, z);
            }

            // Long walls — standing where the masonry holds, broken where not
            for (int side = -1; side <= 1; side += 2) {
                // Runs once for x = -6 and once for x = 6, each a wall from z -11 to 11 rising to
                // at most y 9.
                RuinKit.brokenWall(c, side * 6, -11, side * 6, 11, 1, 9, decay, wall);
                // Window openings, capped with upside-down stairs where the wall still stands
                for (int z = -8; z <= 8; z += 4) {
                    // Windows sit at z -8, -4, 0, 4 and 8 and are 4 blocks tall. They are cut
                    // after the wall is built, so the opening survives whatever the wall placed
                    // there.
                    c.clear(side * 6, 3, z, side * 6, 6, z);
                    // The upside-down stair cap at y 7 is placed only where at least 7 courses
                    // still stand, so a cap never floats above a fallen stretch of wall. The east
                    // wall's caps face north and the west wall's caps face south.
                    if (RuinKit.standing(c, side * 6, z, 9, decay) >= 7)
                        c.set(side * 6, 7, z, RuinKit.stairs(side > 0 ? Direction.NORTH : Direction.SOUTH, true));
                }
            }
            // North wall with openings cut through it
            RuinKit.brokenWall(c, -6, -11, 6, -11, 1, 11, decay * 0.7, wall);
            // The two clears together form a cross-shaped opening: a one-wide slot from y 4 to 8
            // at x 0, crossed by a three-wide band at y 5 and 6.
            c.clear(0, 4, -11, 0, 8, -11);
            c.clear(-1, 5, -11, 1, 6, -11);

            // South end: a doorway through the wall
            RuinKit.brokenWall(c, -6, 11, 6, 11, 1, 10, decay, wall);
            // The doorway is 3 wide and 4 high. The single air block at y 5 above its centre gives
            // it a stepped top.
            c.clear(-1, 1, 11, 1, 4, 11);
            c.set(0, 5, 11, RuinKit.air());

            // Up to two arches where both long walls still stand
            int arches = 0;
            // Tests z = -6, 0 and 6. Because && short-circuits, arches is counted only when both
            // walls stand at full height 9, so at most two arches are built. For example, if all
            // three spots qualify, arches go at z -6 and 0 and the one at z 6 is skipped.
            for (int z = -6; z <= 6; z += 6)
                if (RuinKit.standing(c, -6, z, 9, decay) >= 9
                        && RuinKit.standing(c, 6, z, 9, decay) >= 9 && arches++ < 2)
                    RuinKit.archX(c, -6, 6, z, 10, 5, wall);

            // Sanctuary dais at the north end, behind a broken altar
            c.fill(-1, 1, -9, 1, 1, -9, RuinKit.chiseled());
            c.set(0, 2, -9, RuinKit.gilded());
            c.chest(0, 1, -10, Direction.SOUTH, Mats.loot("ruin_chapel"));
            // roll(c, 2) * 3 truncated to an int picks one of three entries, chapel_1 to chapel_3.
            c.lore(-3, 1, -9, Direction.SOUTH, "chapel_" + (1 + (int) (roll(c, 2) * 3)));
            c.set(3, 1, -9, RuinKit.brazier());

            // Benches along the nave, some of them missing
            for (int z = -5; z <= 7; z += 2) for (int x = 2; x <= 4; x++) for (int side = -1; side <= 1; side += 2)
                if (c.chance(x * side, 6, z, 0.45))
                    c.set(x * side, 1, z, ModBlocks.EVERWOOD_STAIRS.get()
                            .m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH));
            // The 0.7 threshold means this single extra block at (3, 1, 6) appears in most chapels
            // but not all.
            if (roll(c, 3) < 0.7) c.set(3, 1, 6, Blocks.f_50680_.m_49966_());

            // Rubble across the nave
            RuinKit.rubble(c, -5, -10, 5, 10, 1, 0.07);
            // Roof debris scattered around the chapel
            RuinKit.rubble(c, -10, -13, 10, 13, 6, 0.04);

            // Bell tower — outlying, only partly standing
            if (roll(c, 4) < 0.45) {
                // The tower height varies from 6 to 14, since roll(c, 5) * 9 is truncated to 0 to
                // 8.
                int h = 6 + (int) (roll(c, 5) * 9);
                for (int x = 7; x <= 11; x++) for (int z = 6; z <= 10; z++) {
                    c.foundation(x, z, 0, 10, wall);
                    boolean edge = x == 7 || x == 11 || z == 6 || z == 10;
                    if (edge) {
                        // Only the outer ring of the 5 by 5 tower is built up, and each column has
                        // its own standing height computed with a fixed decay of 0.5. Interior
                        // columns are hollowed to height h instead.
                        int stands = RuinKit.standing(c, x, z, h, 0.5);
                        for (int y = 1; y <= stands; y++) c.set(x, y, z, wall);
                    } else c.clear(x, 1, z, x, h, z);
                }
                // Cut after the walls are placed, this opening in the west face points back toward
                // the nave.
                c.clear(7, 1, 8, 7, 3, 8);    // doorway to the tower floor
                // Ladder up the inner wall
                for (int y = 1; y < Math.min(h, 8); y++)
                    c.set(10, y, 8, Blocks.f_50155_.m_49966_()
                            .m_61124_(LadderBlock.f_54337_, Direction.WEST));
            }
            if (roll(c, 6) < 0.4)
                c.shrine(-4, 1, 9, Direction.EAST, "Shrine of the Quiet Nave");
        }
    }

    // ── Spire — a broken round tower with a stair inside ───────────────────

    public static class Spire implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            // The top at y 48 leaves room above the tallest spire, whose shell reaches at most y
            // 39 and whose core is cleared to y 40.
            return new int[]{-10, -12, -10, 10, 48, 10};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // The standing height ranges from 26 to 39. Both the landing and the lamp height are
            // derived from this value later.
            int h = 26 + (int) (roll(c, 1) * 14);         // standing height varies
            Palette wall = RuinKit.stone(0.4);
            // Lean is an angle in radians. It sets the direction in which the top slopes down and
            // where the heavy rubble lands.
            double lean = roll(c, 2) * Math.PI * 2;

            // Round tower: wall shell with its top sloping down toward the lean side, hollow core
            for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Only columns within radius 4.7 of the axis are built. Those beyond 3.4 become
                // the wall shell, and the rest become the floor and the hollow core.
                if (d > 4.7) continue;
                c.foundation(x, z, 0, 12, wall);
                // The cosine term subtracts the full 5 blocks on the side facing the lean and
                // nothing on the opposite side. The noise term adds up to 3 more of raggedness.
                // For example, a column pointing straight at the lean loses 5 from its height plus
                // the rounded noise term.
                int top = h - (int) Math.round(5 * (0.5 + 0.5 * Math.cos(Math.atan2(z, x) - lean))
                        + 3 * c.noise(x, 1, z, 3));
                // Within the shell, every ninth layer (y 9, 18, 27, 36) is gilded rather than wall
                // stone, forming bands around the tower.
                if (d > 3.4) {
                    for (int y = 1; y <= top; y++)
                        c.set(x, y, z, y % 9 == 0 ? Palette.of(RuinKit.gilded()) : wall);
                } else {
                    c.set(x, 0, z, RuinKit.floor());
                    c.clear(x, 1, z, x, h + 1, z);
                }
            }

            // Doorway, then window slits at intervals
            c.clear(0, 1, 4, 0, 3, 5);
            // Window slits start at y 6 and repeat every 6 blocks up to h - 5. Each slit is 2
            // blocks tall and is cut at the four compass points of the shell at radius 4.
            for (int y = 6; y < h - 4; y += 6)
                for (Direction d : Direction.Plane.HORIZONTAL)
                    c.clear(d.m_122429_() * 4, y, d.m_122431_() * 4,
                            d.m_122429_() * 4, y + 1, d.m_122431_() * 4);

            // Spiral slab stair up to the landing
            int landing = (int) (h * 0.62);
            c.disc(0, landing, 0, 3.3, RuinKit.floor());
            // Two steps share each height, since y = 1 + i / 2, and each step advances 15 degrees,
            // so a full turn climbs 12 blocks. The last step sits at y = h - 6. For example, h =
            // 30 gives 48 steps reaching y 24, above a landing at y 18.
            for (int i = 0; i < 2 * (h - 6); i++) {
                int y = 1 + i / 2;
                double a = i * Math.PI / 12;
                // The radius steps by 0.6 from 2.1, filling the stair's width between the core
                // wall and the axis.
                for (double r = 2.1; r <= 3.3; r += 0.6) {
                    int x = (int) Math.round(Math.cos(a) * r);
                    int z = (int) Math.round(Math.sin(a) * r);
                    // Around the landing height, the space from just above each step up to the
                    // landing is cleared, which cuts the stair's path through the landing disc so
                    // it can be climbed.
                    if (y >= landing - 2 && y <= landing) c.clear(x, y + 1, z, x, landing, z);
                    // Odd and even steps pass opposite flags to RuinKit.slab, so the two steps at
                    // each height differ in their slab placement.
                    c.set(x, y, z, RuinKit.slab(i % 2 == 1));
                }
            }
            // Chest on the landing, a little past the top of the stair
            int cx = (int) Math.round(Math.cos((2 * (landing - 1) + 12) * Math.PI / 12) * 2.4);
            int cz = (int) Math.round(Math.sin((2 * (landing - 1) + 12) * Math.PI / 12) * 2.4);
            c.chest(cx, landing + 1, cz, Direction.SOUTH, Mats.loot("ruin_spire"));
            c.lore(-2, 1, 2, Direction.EAST, "spire");

            // Lamps set in the wall near the broken top
            if (roll(c, 3) < 0.7) {
                // The lamps sit 7 below the nominal height, inside the shell at its four compass
                // points.
                int ly = h - 7;
                for (Direction d : Direction.Plane.HORIZONTAL)
                    c.set(d.m_122429_() * 4, ly, d.m_122431_() * 4, RuinKit.lamp());
            }

            // Stepped buttresses on every side but the south
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (d == Direction.SOUTH) continue;
                for (int k = 0; k < 4; k++) {
                    // Steps k 0 and 1 share distance 5, and k 2 and 3 share distance 6. The fills
                    // reach y 7, 5, 3 and 1, so in each pair the taller fill sets the visible
                    // step: height 7 next to the wall and height 3 one block further out.
                    int bx = d.m_122429_() * (5 + k / 2), bz = d.m_122431_() * (5 + k / 2);
                    c.foundation(bx, bz, 0, 12, wall);
                    c.fill(bx, 1, bz, bx, 7 - k * 2, bz, wall);
                }
            }

            // Heavy rubble where the top fell, on the lean side
            int fx = (int) Math.round(Math.cos(lean) * 8), fz = (int) Math.round(Math.sin(lean) * 8);
            // The rubble centre lies 8 blocks out along the lean angle, past the shell, so the
            // heaviest debris falls where the top is lowest.
            RuinKit.rubble(c, fx - 3, fz - 3, fx + 3, fz + 3, 6, 0.5);

            // Light rubble all around the base
            RuinKit.rubble(c, -9, -9, 9, 9, 6, 0.05);
        }
    }

    // ── Aqueduct — arches carrying a deck, some spans fallen ───────────────

    public static class Aqueduct implements Modules.Module {
        // Pier x-positions
        private static final int[] PIERS = {-24, -12, 0, 12, 24};

        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-28, -16, -4, 28, 22, 4};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            Palette wall = RuinKit.stone(0.5);
            // The value 0 to 3 indexes the span between PIERS[gone] and PIERS[gone + 1].
            int gone = (int) (roll(c, 1) * 4);            // which span has no deck
            // A second missing span appears in 40 percent of aqueducts and is always two spans
            // away from the first: 0 pairs with 2, and 1 pairs with 3. The two are never adjacent.
            // A value of -1 matches no span.
            int gone2 = roll(c, 2) < 0.4 ? (gone + 2) % 4 : -1;

            for (int i = 0; i < PIERS.length; i++) {
                int px = PIERS[i];
                // A pier is lonely when neither side carries a deck. Its left side is missing when
                // it is the first pier or span i - 1 is gone, and its right side is missing when
                // it is the last pier or span i is gone. For example, with gone = 1 and gone2 = 3,
                // only pier 4 is lonely.
                boolean lonely = (i == 0 || i - 1 == gone || i - 1 == gone2)
                        && (i == 4 || i == gone || i == gone2);
                // Lonely piers stop between y 6 and 10, while deck-bearing piers reach y 11, where
                // the arches spring and the cap sits.
                int top = lonely ? 6 + (int) (c.rand(px, 9, 0) * 5) : 11;
                for (int x = px - 1; x <= px + 1; x++) for (int z = -1; z <= 1; z++) {
                    c.foundation(x, z, 0, 16, wall);
                    // On lonely piers, some of the nine columns lose one more block, so their
                    // broken tops are uneven.
                    c.fill(x, 1, z, x, top - (lonely && c.chance(x, 4, z, 0.4) ? 1 : 0), z, wall);
                }
                // The cap extends one block past the pier on each side in x, forming a ledge for
                // the neighbouring arches.
                if (!lonely) {    // chiseled cap for the spans to rest on
                    c.fill(px - 2, 11, -1, px + 2, 11, 1, Palette.of(RuinKit.chiseled()));
                }
            }

            for (int span = 0; span < 4; span++) {
                int x1 = PIERS[span], x2 = PIERS[span + 1];
                if (span == gone || span == gone2) {
                    // A gone span gets only a rubble field between its piers, with no arch, deck
                    // or parapet.
                    RuinKit.rubble(c, x1 + 2, -3, x2 - 2, 3, 6, 0.3);
                    continue;
                }
                // Arch between the piers
                for (int z = -1; z <= 1; z++)
                    RuinKit.archX(c, x1 + 1, x2 - 1, z, 11, 4, wall);
                // Deck above the arch
                c.fill(x1, 16, -1, x2, 16, 1, wall);
                // Broken parapet along both edges of the deck
                for (int x = x1; x <= x2; x++) for (int z = -2; z <= 2; z += 4) {
                    // Parapet positions at z ±2 are skipped 25 percent of the time. Those that
                    // remain get an edge block at deck height y 16 and a slab or wall block on top
                    // at y 17.
                    if (c.chance(x, 17, z, 0.25)) continue;
                    c.set(x, 16, z, wall);
                    c.set(x, 17, z, c.chance(x, 18, z, 0.5)
                            ? RuinKit.slab(false) : RuinKit.wall());
                }
            }

            // A climbable column up one pier to a chest on the deck
            int climb = PIERS[gone != 0 && gone2 != 0 ? 1 : 2];
            // The climb column runs from y 1 to 16 at z 2, beside the pier's edge, and each block
            // has the chosen boolean state property set to true.
            for (int y = 1; y <= 16; y++)
                c.set(climb, y, 2, Blocks.f_50191_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61368_, true));
            // The chest sits on the deck at y 17 above the climbed pier.
            c.chest(climb, 17, 0, Direction.SOUTH, Mats.loot("ruin_common"));
            c.lore(PIERS[2], 1, 2, Direction.SOUTH, "aqueduct");
        }
    }

    // ── Stone circle — standing stones and lintels ─────────────────────────

    public static class StoneCircle implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-13, -10, -13, 13, 16, 13};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // Between 9 and 11 stones are evenly spaced around a circle of radius 9, and the whole
            // ring is rotated by turn.
            int stones = 9 + (int) (roll(c, 1) * 3);
            double turn = roll(c, 2) * Math.PI * 2;
            int[] sx = new int[stones], sz = new int[stones], sh = new int[stones];
            for (int i = 0; i < stones; i++) {
                double a = turn + i * Math.PI * 2 / stones;
                int x = (int) Math.round(Math.cos(a) * 9), z = (int) Math.round(Math.sin(a) * 9);
                sx[i] = x; sz[i] = z;
                // The height is 4 to 7, keyed by the stone's own position, so a stone keeps its
                // height even when the count or rotation changes.
                int h = 4 + (int) (c.rand(x, 1, z) * 4);
                // A fallen stone is recorded with height 0, which later rules it out of any
                // lintel.
                sh[i] = c.rand(x, 2, z) < 0.22 ? 0 : h;    // some stones have fallen flat
                int g = RuinKit.ground(c, x, z, 8, 18);
                // A stone with no ground found is skipped entirely, although its entry in sh stays
                // set. The lintel pass guards against this by checking the ground again.
                if (g == Integer.MIN_VALUE) continue;
                if (sh[i] == 0) {
                    // The toppled stone lies along its radial direction, from radius 10.5 outward,
                    // one block per unit of its height. Each block sits on its own ground, and
                    // every third block is mossy.
                    for (int k = 0; k < h; k++) {    // a toppled stone lies outward
                        int px = (int) Math.round(Math.cos(a) * (10.5 + k));
                        int pz = (int) Math.round(Math.sin(a) * (10.5 + k));
                        int pg = RuinKit.ground(c, px, pz, 8, 18);
                        if (pg != Integer.MIN_VALUE)
                            c.set(px, pg + 1, pz, k % 3 == 2 ? RuinKit.mossy() : RuinKit.ruinstone());
                    }
                } else {
                    // Every third stone by index gets a runic block at y = h / 2 + 1 of its
                    // height. For example, a height of 6 puts it at the stone's fourth block.
                    for (int y = 1; y <= h; y++)
                        c.set(x, g + y, z, y == h / 2 + 1 && i % 3 == 0 ? RuinKit.runic()
                                : c.chance(x, y, z, 0.2) ? RuinKit.mossy() : RuinKit.ruinstone());
                    // A lower half-height stone beside each standing one
                    for (int y = 1; y <= h / 2; y++)
                        c.set(x + (int) Math.signum(-Math.sin(a) * 1.5), g + y,
                                z + (int) Math.signum(Math.cos(a) * 1.5), RuinKit.ruinstone());
                }
            }
            // Lintels between adjacent tall standing stones
            for (int i = 0; i < stones; i++) {
                // The modulo wraps the last stone back to the first, so the ring closes.
                int j = (i + 1) % stones;
                // Lintels need both neighbours to be at least 6 tall, so only stones of height 6
                // or 7 qualify. Even then, only 60 percent of the qualifying pairs get one.
                if (sh[i] < 6 || sh[j] < 6 || !c.chance(sx[i], 9, sz[i], 0.6)) continue;
                int gi = RuinKit.ground(c, sx[i], sz[i], 8, 18);
                int gj = RuinKit.ground(c, sx[j], sz[j], 8, 18);
                if (gi == Integer.MIN_VALUE || gj == Integer.MIN_VALUE) continue;
                // The line runs from one block above each stone's top, so on sloping ground the
                // lintel tilts to follow both tops.
                c.line(sx[i], gi + sh[i] + 1, sz[i], sx[j], gj + sh[j] + 1, sz[j], 0.4,
                        Palette.of(RuinKit.ruinstone()));
            }
            // Paving around the centre
            int g = RuinKit.ground(c, 0, 0, 8, 18);
            if (g != Integer.MIN_VALUE) {
                for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                    int pg = RuinKit.ground(c, x, z, 8, 18);
                    // The condition keeps a diamond where |x| + |z| < 4 within the 5 by 5 area,
                    // with 20 percent of its tiles missing. The paving replaces the ground block
                    // itself rather than sitting on it.
                    if (pg != Integer.MIN_VALUE && Math.abs(x) + Math.abs(z) < 4
                            && !c.chance(x, 12, z, 0.2))
                        c.set(x, pg, z, RuinKit.paving());
                }
                // Centre marker, placed only when its column lies in this chunk
                if (c.columnInChunk(0, 0)) {
                    c.set(0, g + 1, 0, RuinKit.chiseled());
                    c.set(0, g + 2, 0, RuinKit.runic());
                }
            }
            // The shrine, chest and lore block each use the ground height of their own column, so
            // each is placed independently and any of them can be missing.
            int gs = RuinKit.ground(c, 0, 2, 8, 18);
            if (gs != Integer.MIN_VALUE)
                c.shrine(0, gs + 1, 2, Direction.SOUTH, "Shrine of the Standing Stones");
            int gc = RuinKit.ground(c, -2, -1, 8, 18);
            if (gc != Integer.MIN_VALUE)
                c.chest(-2, gc + 1, -1, Direction.EAST, Mats.loot("ruin_common"));
            int gl = RuinKit.ground(c, 2, -1, 8, 18);
            if (gl != Integer.MIN_VALUE)
                c.lore(2, gl + 1, -1, Direction.WEST, "stone_circle");
        }
    }

    // ── Pavilion — ring of pillars under a broken dome ─────────────────────

    public static class Pavilion implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-16, -22, -16, 16, 18, 16};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            Palette wall = RuinKit.stone(0.7);
            // Gap is the compass angle of the open side. The floor loss, the standing pillars, the
            // missing roof and the debris field are all measured against it.
            double gap = roll(c, 1) * Math.PI * 2;       // the open side of the ring

            // Round floor with a gilded rim, broken away toward the gap
            for (int x = -7; x <= 7; x++) for (int z = -7; z <= 7; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d > 7.3) continue;
                double a = Math.atan2(z, x);
                // A floor block is lost only if all three conditions hold: it lies beyond radius
                // 3.5, it is within about 44 degrees of the gap (cosine above 0.72), and the noise
                // exceeds 0.3. Lost columns get neither floor, support nor clearing.
                boolean lost = d > 3.5 && Math.cos(a - gap) > 0.72
                        && c.noise(x, 2, z, 3) > 0.3;
                if (lost) continue;
                c.set(x, 0, z, d > 6.2 ? Palette.of(RuinKit.gilded()) : RuinKit.floor());
                // Supports go under a grid of every fourth column and under rim columns where (x +
                // z) % 3 is 0. Java's remainder keeps the sign, so a sum of -3 qualifies but -4
                // does not.
                if ((Math.abs(x) % 4 == 0 && Math.abs(z) % 4 == 0)
                        || (d > 6.2 && (x + z) % 3 == 0))    // supports under the floor
                    c.foundation(x, z, -1, 20, wall);
                // Clears y 1 to 14, which removes terrain or water inside the pavilion up to just
                // below the top of the dome.
                c.clear(x, 1, z, x, 14, z);    // clear the space above the floor
            }
            // Pillar ring — standing away from the gap, snapped off otherwise
            boolean[] stands = new boolean[8];
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4 + Math.PI / 8;
                int x = (int) Math.round(Math.cos(a) * 5.6), z = (int) Math.round(Math.sin(a) * 5.6);
                // Pillars sit at 22.5 degrees plus multiples of 45. A pillar stands only if it is
                // more than about 57 degrees from the gap (cosine below 0.55), and even then 15
                // percent of them are snapped.
                stands[i] = Math.cos(a - gap) < 0.55 && !c.chance(x, 3, z, 0.15);
                // A standing pillar is 6 tall. A snapped one is 1 to 3 tall, keyed by its
                // position.
                int h = stands[i] ? 6 : 1 + (int) (c.rand(x, 4, z) * 3);
                if (c.get(x, 0, z).m_60795_()) continue;    // no floor here
                RuinKit.column(c, x, 0, z, h, stands[i], null, 0);
            }
            // Dome shell over the ring, open toward the gap
            for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) {
                double d = Math.sqrt(x * x + z * z), a = Math.atan2(z, x);
                // Roof columns within 60 degrees of the gap (cosine above 0.5) are skipped,
                // including the gilded ring beneath them.
                if (Math.cos(a - gap) > 0.5) continue;     // no roof toward the gap
                for (int y = 0; y <= 6; y++) {
                    // Keeps a spherical shell between radius 5.1 and 6.2 for y 0 to 6, raised to y
                    // 9 to 15. Where the noise is 0.78 or higher, a block is left out.
                    double r = Math.sqrt(x * x + y * y + z * z);
                    if (r <= 6.2 && r > 5.1 && c.noise(x, y, z, 3) < 0.78)
                        c.set(x, 9 + y, z, RuinKit.dome());
                }
                // Gilded ring at the dome's base
                if (d > 4.9 && d <= 6.3)
                    c.set(x, 8, z, RuinKit.gilding());
            }
            // Fallen pieces scattered out past the gap
            for (int k = 0; k < 26; k++) {
                // Each of the 26 pieces lands within 0.65 radians of the gap, at a radius of 6.5
                // to 13.5.
                double a = gap + (c.rand(k, 5, 0) - 0.5) * 1.3;
                double r = 6.5 + c.rand(k, 6, 0) * 7;
                int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
                if (!c.columnInChunk(x, z)) continue;
                // Scans downward from y -1 to y -18 and places the piece on the first solid block
                // it finds. A piece is never placed at or above y 0, and it is dropped if nothing
                // solid lies within that depth.
                for (int y = -1; y >= -18; y--) {
                    if (c.isSolid(x, y, z)) {
                        // The piece type cycles with k % 3: dome block, pillar on the X axis, then
                        // cracked block.
                        c.set(x, y + 1, z, k % 3 == 0 ? RuinKit.dome()
                                : k % 3 == 1 ? RuinKit.pillar(Direction.Axis.X) : RuinKit.cracked());
                        break;
                    }
                }
            }
            // Pedestal at the centre, with chest, lore and brazier
            c.fill(-1, 1, -1, 1, 1, 1, RuinKit.chiseled());
            c.set(0, 2, 0, RuinKit.relief());
            c.set(0, 3, 0, RuinKit.slab(false));
            c.chest(0, 1, 2, Direction.SOUTH, Mats.loot("ruin_pavilion"));
            c.lore(2, 1, 0, Direction.EAST, "pavilion");
            c.set(-2, 1, 0, RuinKit.brazier());
            // Sparse plants on open water around the ruin
            for (int k = 0; k < 40; k++) {
                // Tries 40 positions across roughly ±14 blocks. Trials that miss the current chunk
                // or the required surface place nothing.
                int x = (int) Math.round((c.rand(k, 7, 1) - 0.5) * 28);
                int z = (int) Math.round((c.rand(k, 8, 2) - 0.5) * 28);
                // A block is placed only where y 0 is empty and the block below is the one checked
                // for, so nothing lands on the floor or on land.
                if (c.columnInChunk(x, z) && c.get(x, 0, z).m_60795_() && c.get(x, -1, z).m_60713_(Blocks.f_49990_))
                    c.set(x, 0, z, Blocks.f_50196_.m_49966_());
            }
        }
    }

    // ── Pilgrim camp — fire pit, lean-tos, supply caches ───────────────────

    public static class Camp implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-10, -8, -10, 10, 8, 10};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // Ground is searched with the arguments 6 and 14. With no ground at the centre, the
            // fire is skipped while the rest of the camp still builds.
            int g = RuinKit.ground(c, 0, 0, 6, 14);
            // The old fire — unlit
            if (g != Integer.MIN_VALUE)
                c.set(0, g + 1, 0, Blocks.f_50683_.m_49966_().m_61124_(
                        CampfireBlock.f_51227_, false));
            // Stones ringing the fire
            for (int[] o : new int[][]{{1,0},{-1,0},{0,1},{0,-1},{1,1},{-1,-1},{1,-1},{-1,1}}) {
                int pg = RuinKit.ground(c, o[0], o[1], 6, 14);
                // The four stones orthogonal to the fire are always placed, and each diagonal
                // stone has a 50 percent chance. They replace the ground block itself rather than
                // sitting on it.
                if (pg != Integer.MIN_VALUE && (o[0] == 0 || o[1] == 0 || c.chance(o[0], 2, o[1], 0.5)))
                    c.set(o[0], pg, o[1], Blocks.f_50546_.m_49966_());
            }
            // Seats laid on their sides around the fire
            for (int[] o : new int[][]{{2, 1}, {-2, 0}, {0, -2}}) {
                // A seat at x 0 lies along the X axis and the others along Z, so each seat runs
                // crosswise to its direction from the fire.
                int pg = RuinKit.ground(c, o[0], o[1], 6, 14);
                if (pg != Integer.MIN_VALUE)
                    c.set(o[0], pg + 1, o[1], Blocks.f_50000_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61365_,
                                    o[0] == 0 ? Direction.Axis.X : Direction.Axis.Z));
            }
            // Two lean-tos: posts and a slab roof
            double turn = roll(c, 1);
            // The roll picks one of two fixed pairs of lean-to origins, with a threshold at 0.5.
            int[][] at = turn < 0.5 ? new int[][]{{5, -3}, {-6, 2}} : new int[][]{{-5, -4}, {4, 5}};
            int n = 0;
            // Each lean-to covers a 3 by 3 area from its origin. Row z 2 is the rear, with posts
            // and the raised roof; row z 1 holds the middle roof and a furnishing; row z 0 has the
            // low front edge. The counter n tells the two lean-tos apart.
            for (int[] o : at) {
                BlockState roof = ModBlocks.EVERWOOD_SLAB.get().m_49966_();
                for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
                    int px = o[0] + x, pz = o[1] + z;
                    int pg = RuinKit.ground(c, px, pz, 6, 14);
                    if (pg == Integer.MIN_VALUE) continue;
                    // Posts stand at the rear corners, x 0 and x 2, each one high with a roof slab
                    // on top at two blocks above the ground.
                    if (z == 2 && x != 1) {    // rear posts carrying the roof
                        c.set(px, pg + 1, pz, ModBlocks.EVERWOOD_FENCE.get().m_49966_());
                        c.set(px, pg + 2, pz, roof);
                    } else if (z == 2) {       // between the posts, roof only
                        c.set(px, pg + 2, pz, roof);
                    } else if (z == 1) {
                        // The middle row's roof has an 80 percent chance of a slab set explicitly
                        // to the bottom half, and is otherwise cleared to air, leaving gaps.
                        c.set(px, pg + 2, pz, c.chance(px, 3, pz, 0.8)
                                ? roof.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM)
                                : RuinKit.air());
                        // The first lean-to and the second get different blocks under the middle
                        // of their roof.
                        if (x == 1) c.set(px, pg + 1, pz, (n == 0 ? Blocks.f_50348_ : Blocks.f_50343_)
                                .m_49966_());
                    } else if (c.chance(px, 4, pz, 0.7)) {    // low front edge of the roof
                        // The front edge is one block lower than the rest of the roof, which
                        // slopes the roof down toward the open side.
                        c.set(px, pg + 1, pz, roof);
                    }
                }
                n++;
            }
            // Supplies — two barrels and a chest
            int[][] stores = {{3, 3}, {4, 2}, {-3, -4}};
            // Entries 0 and 1 become barrels with the supply loot table, and entry 2 becomes a
            // chest with the camp loot table.
            for (int i = 0; i < stores.length; i++) {
                int pg = RuinKit.ground(c, stores[i][0], stores[i][1], 6, 14);
                if (pg == Integer.MIN_VALUE) continue;
                if (i == 2) c.chest(stores[i][0], pg + 1, stores[i][1], Direction.SOUTH,
                        Mats.loot("ruin_camp"));
                else c.barrel(stores[i][0], pg + 1, stores[i][1], Mats.loot("camp_supplies"));
            }
            // One more block left beside the camp
            int hg = RuinKit.ground(c, -3, 4, 6, 14);
            if (hg != Integer.MIN_VALUE) c.set(-3, hg + 1, 4, Blocks.f_50335_.m_49966_());
            // Sometimes what the camp draws in is still present
            if (roll(c, 2) < 0.5) {
                EntityType<?> dweller = RuinKit.dweller(RuinKit.biome(c));
                for (int[] o : new int[][]{{2, -3}, {-3, 1}}) {
                    int pg = RuinKit.ground(c, o[0], o[1], 6, 14);
                    if (pg == Integer.MIN_VALUE) continue;
                    // The dweller at (2, -3) always spawns when its ground is found. The one at
                    // (-3, 1) spawns only if roll(c, 3) is below 0.5, and that value stays the
                    // same for the whole structure.
                    if (o[0] > 0 || roll(c, 3) < 0.5) spawn(c, o[0], pg + 1, o[1], dweller);
                }
            }
        }
    }

    // ── Graveyard — walled headstones and a mausoleum ──────────────────────

    public static class Graveyard implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-12, -8, -11, 12, 10, 11};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // Low crumbling wall, with a gap for the south gate
            for (int x = -10; x <= 10; x++) for (int z = -8; z <= 8; z++) {
                boolean edge = Math.abs(x) == 10 || Math.abs(z) == 8;
                // The wall follows the rim of a 21 by 17 rectangle, leaving a gap three blocks
                // wide at x -1 to 1 on the south side.
                if (!edge || (z == 8 && Math.abs(x) <= 1)) continue;
                int g = RuinKit.ground(c, x, z, 6, 14);
                if (g == Integer.MIN_VALUE) continue;
                // Where the noise is 0.74 or higher, a wall block is missing. Each block that
                // stands is one high, at g + 1.
                if (c.noise(x, 5, z, 4) < 0.74)
                    c.set(x, g + 1, z, c.chance(x, 1, z, 0.25)
                            ? RuinKit.mossy() : RuinKit.wall());
            }
            // The gate posts stand at x ±2, just outside the gap. Each is three blocks of stone
            // with a different block on top.
            for (int side = -1; side <= 1; side += 2) {
                int pg = RuinKit.ground(c, side * 2, 8, 6, 14);
                if (pg != Integer.MIN_VALUE) {
                    c.fill(side * 2, pg + 1, 8, side * 2, pg + 3, 8,
                            RuinKit.stone(0.6));
                    c.set(side * 2, pg + 4, 8, Blocks.f_50682_.m_49966_());
                }
            }
            // Headstones in ragged rows
            for (int x = -7; x <= 7; x += 3) for (int z = -1; z <= 5; z += 3) {
                // Graves form a 5 by 3 grid, x -7 to 5 and z -1 to 5, each step 3 blocks, and 18
                // percent of the 15 spots are left empty.
                if (c.chance(x, 2, z, 0.18)) continue;    // the earth lost a few
                int sg = RuinKit.ground(c, x, z, 6, 14);
                if (sg == Integer.MIN_VALUE) continue;
                // The kind value buckets the stone: below 0.25 a flat slab; below 0.5 chiseled;
                // below 0.75 mossy; otherwise a wall block. Above 0.85, a slab is added on top.
                double kind = c.rand(x, 3, z);
                if (kind < 0.25) {               // stone fallen flat over a grave
                    c.set(x, sg + 1, z, RuinKit.slab(false));
                } else {
                    c.set(x, sg + 1, z, kind < 0.5 ? RuinKit.chiseled()
                            : kind < 0.75 ? RuinKit.mossy() : RuinKit.wall());
                    if (kind > 0.85) c.set(x, sg + 2, z, RuinKit.slab(false));
                }
                // The grave's ground in front of each stone
                int pg = RuinKit.ground(c, x, z + 1, 6, 14);
                // The plot replaces the ground block one step south of the stone with one of two
                // blocks, chosen 50/50.
                if (pg != Integer.MIN_VALUE)
                    c.set(x, pg, z + 1, (c.chance(x, 4, z, 0.5)
                            ? Blocks.f_50599_ : Blocks.f_50546_).m_49966_());
            }
            // Mausoleum toward the north wall, in dark stone
            Palette wall = RuinKit.dark(0.5);
            int g = RuinKit.ground(c, 0, -5, 6, 14);
            // With no ground at (0, -5), the mausoleum is built at y 0 and its foundation still
            // fills in below.
            int floor = g == Integer.MIN_VALUE ? 0 : g;
            for (int x = -2; x <= 2; x++) for (int z = -7; z <= -3; z++) {
                // Foundation starts at the floor level minus one, under every column of the 5 by 5
                // footprint.
                c.foundation(x, z, floor - 1, 8, wall);
                c.set(x, floor, z, RuinKit.floor());
                boolean edge = Math.abs(x) == 2 || z == -7 || z == -3;
                // Edge columns get three courses of dark wall, while interior columns are cleared
                // to air so the chamber is hollow even when sunk into terrain.
                c.fill(x, floor + 1, z, x, floor + 3, z,
                        edge ? wall : Palette.of(RuinKit.air()));
                // Roof: solid over the interior, gloamstone slabs round the edge
                c.set(x, floor + 4, z, Math.abs(x) != 2 && z != -7 && z != -3
                        ? wall : Palette.of(RuinKit.slab(
                        ModBlocks.GLOAMSTONE_BRICK_SLAB.get(), false)));
            }
            // The door is cut after the walls are built, two blocks high in the south wall.
            c.clear(0, floor + 1, -3, 0, floor + 2, -3);     // the open door south
            c.chest(0, floor + 1, -6, Direction.SOUTH, Mats.loot("ruin_graveyard"));
            c.lore(-1, floor + 1, -6, Direction.SOUTH, "graveyard");
            // Skeleton guarding the mausoleum
            spawn(c, 1, floor + 1, -5, ModEntities.CHOIR_SKELETON.get());
            // The second skeleton stands out among the graves. It spawns only when the roll passes
            // and ground is found at (-5, 2).
            if (roll(c, 1) < 0.5) {
                int sg = RuinKit.ground(c, -5, 2, 6, 14);
                if (sg != Integer.MIN_VALUE)
                    spawn(c, -5, sg + 1, 2, ModEntities.CHOIR_SKELETON.get());
            }
            if (roll(c, 2) < 0.3)
                spawn(c, -1, floor + 1, -4, ModEntities.OSSUARY_CRAWLER.get());
        }
    }

    // ── Gatehouse — the standing remnant of a watchtower pair, arch between ─

    public static class Gatehouse implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-12, -10, -6, 12, 20, 6};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            Palette wall = RuinKit.stone(0.45);
            double decay = 0.25 + 0.4 * roll(c, 1);
            // The west tower stands 12 to 14 tall and the east tower 8 to 13, so the west one is
            // usually the taller.
            int[] heights = {12 + (int) (roll(c, 2) * 3), 8 + (int) (roll(c, 3) * 6)};

            // Tower 0 covers x -9 to -3 and tower 1 covers x 3 to 9, both 7 by 7 from z -3 to 3,
            // with the passage between them.
            for (int t = 0; t < 2; t++) {
                int x0 = t == 0 ? -9 : 3;
                for (int x = x0; x <= x0 + 6; x++) for (int z = -3; z <= 3; z++) {
                    c.foundation(x, z, 0, 10, wall);
                    boolean edge = x == x0 || x == x0 + 6 || Math.abs(z) == 3;
                    if (edge) {
                        int top = heights[t];
                        // Each wall column's standing height is capped at its tower's height.
                        // Battlement teeth go only on columns at full height where x + z is even.
                        int stands = RuinKit.standing(c, x, z, top, decay);
                        for (int y = 1; y <= stands; y++)
                            c.set(x, y, z, y == 7 ? Palette.of(RuinKit.gilded()) : wall);
                        // Battlement teeth where the wall stands at full height
                        if (stands == top && (x + z) % 2 == 0) c.set(x, stands + 1, z, wall);
                    } else {
                        c.set(x, 0, z, RuinKit.floor());
                        c.clear(x, 1, z, x, heights[t] + 1, z);     // hollow inside
                        // The platform at y 8 exists only in towers at least 9 tall.
                        if (heights[t] >= 9) c.set(x, 8, z, RuinKit.floor());    // mid platform
                    }
                }
                // Door toward the gate, a ladder inside, and window slits
                int door = t == 0 ? x0 + 6 : x0;
                // Each door is cut in the wall facing the passage: x -3 for the west tower and x 3
                // for the east, at z 0, two blocks high.
                c.clear(door, 1, 0, door, 2, 0);
                // The ladder stands one block inside the far wall, at x -8 or x 8, and faces that
                // wall.
                int lx = t == 0 ? x0 + 1 : x0 + 5;
                // The min caps the ladder at y 8. Because it runs after the interior is built, the
                // ladder replaces that column's platform floor and leaves an opening to climb
                // through.
                for (int y = 1; y <= Math.min(heights[t], 8); y++)
                    c.set(lx, y, 0, Blocks.f_50155_.m_49966_().m_61124_(
                            LadderBlock.f_54337_,
                            t == 0 ? Direction.EAST : Direction.WEST));
                c.set(lx, 8, 0, Blocks.f_50155_.m_49966_()
                        .m_61124_(LadderBlock.f_54337_,
                                t == 0 ? Direction.EAST : Direction.WEST));
                // Window slits are cut in the middle of the north and south walls, at y 4 and 5.
                for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH})
                    c.clear(x0 + 3, 4, d.m_122431_() * 3, x0 + 3, 5, d.m_122431_() * 3);
            }

            // Paving in the passage between the towers
            for (int x = -2; x <= 2; x++) for (int z = -4; z <= 4; z++) {
                // Paving replaces the ground block across x -2 to 2 and z -4 to 4, with 20 percent
                // of the tiles missing.
                int g = RuinKit.ground(c, x, z, 4, 10);
                if (g != Integer.MIN_VALUE && !c.chance(x, 5, z, 0.2))
                    c.set(x, g, z, RuinKit.paving());
            }
            // Gate arches over the passage
            for (int z = -3; z <= 3; z += 6) RuinKit.archX(c, -3, 3, z, 5, 3, wall);
            // A bridge over the passage with a portcullis hanging beneath
            if (roll(c, 4) < 0.75) {
                c.fill(-2, 8, -2, 2, 8, 2, wall);
                // Bars hang from y 7 down to y 4 at even x + 2 and down to y 5 at odd, so the
                // bottom edge of the portcullis is staggered.
                for (int x = -2; x <= 2; x++)
                    for (int y = 4 + (x + 2) % 2; y <= 7; y++)
                        c.set(x, y, 0, Blocks.f_50183_.m_49966_());
            }
            // The chest goes on the west tower's mid platform when that tower is tall enough to
            // have one, and otherwise on the ground floor.
            c.chest(-6, heights[0] >= 9 ? 9 : 1, -1, Direction.SOUTH, Mats.loot("ruin_gatehouse"));
            c.lore(-4, 1, 1, Direction.EAST, "gatehouse");
            c.set(4, 1, -1, RuinKit.brazier());
            // Guards depend on the biome
            String biome = RuinKit.biome(c);
            // In the five named biomes, sentinels guard both ends of the passage. Everywhere else,
            // at most one skeleton may stand in the middle.
            boolean red = biome.equals("crimson_sanctum") || biome.equals("crimson_verge")
                    || biome.equals("everbloom_glade") || biome.equals("aureate_meadows")
                    || biome.equals("vermilion_petalfields");
            if (red) {
                spawn(c, -1, 1, 5, ModEntities.VERMILION_SENTINEL.get());
                if (roll(c, 5) < 0.6)
                    spawn(c, 1, 1, -5, ModEntities.VERMILION_SENTINEL.get());
            } else if (roll(c, 5) < 0.5) {
                // This branch is reached only outside the listed biomes, and it uses its own roll
                // of roll(c, 5).
                spawn(c, 0, 1, 0, ModEntities.CHOIR_SKELETON.get());
            }
            RuinKit.rubble(c, -11, -5, 11, 5, 5, 0.05);
        }
    }

    // ── Fragments — pieces of a fallen colossus ────────────────────────────

    public static class Fragments implements Modules.Module {
        @Override public int[] bounds(CompoundTag params) {
            return new int[]{-16, -10, -16, 16, 16, 16};
        }

        @Override public void build(Canvas c, CompoundTag params) {
            // The palette is evaluated for each placed position: mossy where the noise exceeds
            // 0.72, otherwise cracked 12 percent of the time, otherwise plain ruin stone.
            Palette stone = (cx, x, y, z) -> cx.noise(x, y, z, 5) > 0.72
                    ? RuinKit.mossy()
                    : cx.rand(x, y, z) < 0.12 ? RuinKit.cracked() : RuinKit.ruinstone();
            // Head, half sunk in the ground
            int hx = -7, hz = 3;
            int g = RuinKit.ground(c, hx, hz, 8, 18);
            // With no ground found, the head is built at y 0, while the hand and the plinth are
            // skipped when their own ground is missing.
            int base = g == Integer.MIN_VALUE ? 0 : g;
            for (int x = -5; x <= 5; x++) for (int z = -6; z <= 6; z++) for (int y = -2; y <= 7; y++) {
                // Ellipsoid, with eye sockets and a mouth on the +x face
                double d = (x * x) / 20.0 + (z * z) / 36.0 + (y - 2.5) * (y - 2.5) / 20.0;
                // The ellipsoid has half-widths of about 4.5 in x and y and 6 in z, centred at y
                // 2.5. Cells from y -2 to 7 are tested, so the lower part sinks below the ground.
                if (d > 1.0) continue;
                if (x >= 3 && y >= 3 && y <= 4 && (z == -2 || z == 2)) continue;    // the eyes
                if (x >= 4 && y == 1 && Math.abs(z) <= 1) continue;                  // the mouth
                // A gilded band runs across the head at y 6, within |z| < 3.
                c.set(hx + x, base + y, hz + z,
                        y == 6 && Math.abs(z) < 3 ? Palette.of(RuinKit.gilded()) : stone);
            }
            // Chest beside the head
            c.chest(hx + 6, base + 1, hz - 4, Direction.EAST, Mats.loot("ruin_common"));
            // Hand — standing fingers above a palm
            int px = 7, pz = -6;
            int pg = RuinKit.ground(c, px, pz, 8, 18);
            if (pg != Integer.MIN_VALUE) {
                c.fill(px - 2, pg, pz - 2, px + 2, pg + 1, pz + 1, stone);
                for (int f = 0; f < 4; f++) {
                    // Finger length is 3 to 5, and the fourth finger is one shorter. A snapped
                    // finger keeps only 1 block.
                    int len = 3 + (int) (c.rand(f, 2, 9) * 3) - (f == 3 ? 1 : 0);    // last finger shorter
                    if (c.chance(f, 3, 9, 0.2)) len = 1;    // snapped finger
                    // Fingers sit at px - 2, px - 1, px + 1 and px + 2, leaving px empty, on the
                    // palm's north edge. They rise from just above the palm.
                    c.fill(px - 2 + f + (f > 1 ? 1 : 0), pg + 2, pz - 2,
                            px - 2 + f + (f > 1 ? 1 : 0), pg + 1 + len, pz - 2, stone);
                }
                // The wrist extends two blocks east of the palm at the palm's top level.
                c.fill(px + 3, pg + 1, pz, px + 4, pg + 1, pz, stone);    // wrist
            }
            // Plinth with the statue's feet
            int fx = 5, fz = 8;
            int fg = RuinKit.ground(c, fx, fz, 8, 18);
            if (fg != Integer.MIN_VALUE) {
                for (int x = -3; x <= 3; x++) for (int z = -4; z <= 4; z++) {
                    c.foundation(fx + x, fz + z, fg, 8, stone);
                    c.set(fx + x, fg + 1, fz + z, Math.abs(x) == 3 || Math.abs(z) == 4
                            ? Palette.of(RuinKit.chiseled()) : stone);     // chiseled border
                }
                // Feet, and the stump of the legs above the heels
                c.fill(fx - 1, fg + 2, fz - 3, fx + 1, fg + 3, fz + 2, stone);
                // The leg stumps cover only the rear three rows, fz to fz + 2, and rise from y fg
                // + 4 to fg + 7 above the feet.
                c.fill(fx - 1, fg + 4, fz, fx + 1, fg + 7, fz + 2, stone);
                // This fill runs after the feet fill, so the front row at the toes becomes slabs
                // instead of full blocks.
                c.fill(fx - 1, fg + 2, fz - 3, fx + 1, fg + 2, fz - 3,
                        Palette.of(RuinKit.slab(false)));    // slab row at the toes
                c.lore(fx + 2, fg + 2, fz - 4, Direction.NORTH, "colossus_fragments");
            }
            // Rubble scattered across the site
            RuinKit.rubble(c, -14, -14, 14, 14, 8, 0.03);
        }
    }
}
