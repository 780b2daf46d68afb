/*
 * Registers the orchard hamlet and builds it from shared recipes. Hamlet.build rolls a style from
 * the biome, a variant 0 to 2, a state (0, 1 or 2) and a wear amount. It hands these to cottage,
 * barn, lane and orchard, which delegate most placement to FolkKit. The state gates smoke,
 * lighting and crops. State 2 makes cottage and barn return after the shell, and orchard plant
 * dead trees instead.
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;

/**
 * The orchard hamlet: cottages, lanes, a well, orchards and fields in one of three layouts, lived in,
 * abandoned or ruined.
 */
public final class Steads {
    private Steads() {}

    public static void register() {
        // The only module registered here; radius and slope go to the layout.
        add("orchard_hamlet", new Hamlet(), 24, 10);
    }

    private static void add(String name, Modules.Module m, int radius, int slope) {
        // The module and its single layout are registered under the same name.
        Modules.register(name, m);
        Layouts.register(name, Layouts.single(name, radius, slope, false, 0));
    }

    // ---------- building recipes ----------

    /**
     * A cottage with hearth and chimney at the back; unless ruined, furnished with bed, table, seat,
     * stores, chest and shelf.
     */
    public static void cottage(Canvas c, FolkKit.Style s, int x1, int z1, int x2, int z2, boolean ridgeX,
                               Direction door, int doorAt, int state, double wear,
                               boolean smoke, String note, String loot) {
        int wallH = 4;
        FolkKit.house(c, s, x1, z1, x2, z2, wallH, ridgeX, door, doorAt, state, wear);
        // Bed and note go toward left; the stores, chest and shelf go toward r, its opposite.
        Direction back = door.m_122424_();
        Direction left = back.m_122427_();
        int cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
        // Hearth against the back wall.
        int hx = back.m_122434_() == Direction.Axis.X ? (back == Direction.WEST ? x1 + 1 : x2 - 1) : cx;
        int hz = back.m_122434_() == Direction.Axis.Z ? (back == Direction.NORTH ? z1 + 1 : z2 - 1) : cz;
        // The full chimney height is wall plus the roof rise over the span across the ridge (the z
        // extent when ridgeX). A ruined cottage gets a chimney only if wear is below 0.6, and only
        // two blocks above the wall.
        int top = wallH + FolkKit.roofRise(ridgeX ? z2 - z1 + 1 : x2 - x1 + 1) + 1;
        if (state != 2 || wear < 0.6)
            FolkKit.chimney(c, s, hx + back.m_122429_(), hz + back.m_122431_(),
                    state == 2 ? wallH + 2 : top, smoke && state == 0);
        FolkKit.hearth(c, s, hx, hz, back, state == 0 && smoke);
        // Ruined cottages stop here with shell, hearth and chimney only.
        if (state == 2) return;
        // Bed in the far corner by the back wall.
        int halfL = (left.m_122434_() == Direction.Axis.X ? x2 - x1 : z2 - z1) / 2 - 1;
        int halfB = (back.m_122434_() == Direction.Axis.X ? x2 - x1 : z2 - z1) / 2 - 1;
        int mx = (x1 + x2) / 2, mz = (z1 + z2) / 2;
        // The bed stops one block short of the back offset so its length fits before the wall.
        int bx = mx + left.m_122429_() * halfL + back.m_122429_() * (halfB - 1);
        int bz = mz + left.m_122431_() * halfL + back.m_122431_() * (halfB - 1);
        FolkKit.bed(c, bx, 1, bz, back, state == 0 ? Blocks.f_50026_ : Blocks.f_50021_);
        // Table in the centre, set with a meal when lived in or by chance.
        boolean meal = state == 0 || c.rand(mx, 301, mz) < 0.4;
        // The table takes the centre and the cell one step opposite left; the note is placed one
        // block up on that second cell.
        FolkKit.table(c, s, mx, mz, mx - left.m_122429_(), mz - left.m_122431_(), 1, meal, state == 0);
        FolkKit.seat(c, s, mx + door.m_122429_(), 1, mz + door.m_122431_(), door);
        // Optional note on the table.
        if (note != null)
            c.lore(mx - left.m_122429_(), 2, mz - left.m_122431_(), door, note, ModBlocks.LETTER.get());
        // Stores on the right side by the door.
        Direction r = left.m_122424_();
        // The stores corner sits at the right-door end; min and max order it with the cell one
        // step back from the door, so FolkKit.stores gets a low corner and a high corner.
        int sx = mx + r.m_122429_() * halfL + door.m_122429_() * halfB;
        int sz = mz + r.m_122431_() * halfL + door.m_122431_() * halfB;
        FolkKit.stores(c, Math.min(sx, sx - door.m_122429_()), Math.min(sz, sz - door.m_122431_()),
                Math.max(sx, sx - door.m_122429_()), Math.max(sz, sz - door.m_122431_()), 1, 0.9);
        // Chest in the back corner on the right side.
        int kx = mx + r.m_122429_() * halfL + back.m_122429_() * halfB;
        int kz = mz + r.m_122431_() * halfL + back.m_122431_() * halfB;
        // The chest faces left, into the room.
        c.chest(kx, 1, kz, left, Mats.loot(loot));
        // Shelf on the right wall.
        FolkKit.shelf(c, s, mx + r.m_122429_() * halfL, 2, mz + r.m_122431_() * halfL, r);
        // Lived-in cottages get a floor block just behind the table.
        if (state == 0) c.set(mx + back.m_122429_(), 0, mz + back.m_122431_(), Blocks.f_50106_.m_49966_());
    }

    /** A patchy earth lane, three blocks wide, worn into the grass between two points. */
    private static void lane(Canvas c, int x1, int z1, int x2, int z2) {
        // The step count is the larger axis distance, so every step moves at most one block per
        // axis; Math.max(1, steps) avoids dividing by zero when both ends match. E.g. lane(-9, -1,
        // -2, 0) has 7 steps, and step 3 gives x -6, z -1 + round(3/7) = -1.
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + Math.round((x2 - x1) * (float) i / Math.max(1, steps));
            int z = z1 + Math.round((z2 - z1) * (float) i / Math.max(1, steps));
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    if (!c.columnInChunk(x + dx, z + dz)) continue;
                    // Only f_50440_ ground with nothing solid above is worn. Salt 303 gives the
                    // same outcome for a cell crossed by two lanes.
                    if (c.chance(x + dx, 303, z + dz, 0.8) && c.get(x + dx, 0, z + dz).m_60713_(Blocks.f_50440_)
                            && !c.isSolid(x + dx, 1, z + dz)) {
                        c.set(x + dx, 0, z + dz, FolkKit.earth());
                        c.set(x + dx, 1, z + dz, Canvas.AIR);
                    }
                }
        }
    }

    /** An orchard: fenced yard with a gate and a grid of fruit trees, dead ones when ruined. */
    private static void orchard(Canvas c, FolkKit.Style s, int x1, int z1, int x2, int z2, int gateX, int gateZ, int state) {
        FolkKit.yard(c, s, x1, z1, x2, z2, 1, state == 0 ? 0.1 : 0.4, gateX, gateZ);
        // Trees stand every six blocks from three inside each edge; orchard(-15, 9, 15, 22) gives
        // x -12 to 12 and z 12 and 18, so ten spots.
        for (int x = x1 + 3; x <= x2 - 3; x += 6)
            for (int z = z1 + 3; z <= z2 - 3; z += 6) {
                // Ruined orchards get dead CHARRED_BEAM trees at every spot. Otherwise each spot
                // gets a tree with 0.9 chance, and its flag is set only in state 1, at 0.3 chance.
                if (state == 2) {
                    FolkKit.deadTree(c, x, 1, z, 4, ModBlocks.CHARRED_BEAM.get().m_49966_());
                } else if (c.chance(x, 305, z, 0.9))
                    FolkKit.orchardTree(c, x, 1, z, state == 1 && c.chance(x, 307, z, 0.3));
            }
    }

    // ---------- the hamlet ----------

    public static class Hamlet implements Modules.Module {
        @Override public int[] bounds(CompoundTag p) { return new int[]{-26, -14, -26, 26, 22, 26}; }

        @Override
        public void build(Canvas c, CompoundTag p) {
            FolkKit.Style s = FolkKit.of(RuinKit.biome(c));
            // Each Variants.roll uses its own index (2 to 5), so state, wear, note and board text
            // vary apart.
            int v = Variants.pick(c, 3);
            double fate = Variants.roll(c, 2);
            // E.g. fate 0.7 gives state 1; fate 0.95 gives 2.
            int state = fate < 0.6 ? 0 : fate < 0.92 ? 1 : 2;
            // With a roll of 0 to 1 this ranges from 0.25 to 0.85.
            double wear = 0.25 + 0.6 * Variants.roll(c, 3);
            String note = "hamlet_" + (1 + (int) (Variants.roll(c, 4) * 3));
            boolean lit = state == 0;

            if (v == 0) {
                // Crossroads: well at the centre, three cottages around it, an orchard and a notice board.
                FolkKit.well(c, s, 0, 0, true, false);
                cottage(c, s, -17, -6, -10, 3, false, Direction.EAST, 5, state, wear, true, note, "hearth_home");
                cottage(c, s, 10, -4, 17, 5, false, Direction.WEST, 4, state, wear * 0.8, false, null, "hearth_home");
                cottage(c, s, -5, -19, 5, -12, true, Direction.SOUTH, 5, state == 2 ? 1 : state, wear, false, null, "hearth_home");
                // The four lanes run from cottage doors and the orchard gate toward the central
                // well.
                lane(c, -9, -1, -2, 0); lane(c, 9, 0, 2, 0); lane(c, 0, -11, 0, -2); lane(c, 0, 2, 0, 8);
                orchard(c, s, -15, 9, 15, 22, 0, 9, state);
                FolkKit.lampPost(c, s, -3, 1, 3, 3, lit);
                FolkKit.lampPost(c, s, 3, 1, -3, 3, lit);
                FolkKit.cart(c, s, 7, 6, Direction.NORTH, state != 0);
                FolkKit.rick(c, -8, 1, -14);
                FolkKit.woodpile(c, -9, 5, -9, 7, 1, Direction.Axis.Z);
                c.lore(4, 1, 4, Direction.NORTH, "crossroads_" + (1 + (int) (Variants.roll(c, 5) * 3)),
                        ModBlocks.NOTICE_BOARD.get());
            } else if (v == 1) {
                // Ribbon settlement: four cottages along one lane, two on each side.
                lane(c, 0, -22, 0, 22);
                cottage(c, s, -12, -17, -4, -10, true, Direction.EAST, 4, state, wear, true, note, "hearth_home");
                cottage(c, s, -12, 3, -4, 11, true, Direction.EAST, 4, state, wear * 0.7, false, null, "hearth_home");
                cottage(c, s, 4, -8, 12, -1, true, Direction.WEST, 4, state == 2 ? 1 : state, wear, false, null, "hearth_home");
                cottage(c, s, 4, 12, 12, 19, true, Direction.WEST, 4, state, wear * 0.9, false, null, "hearth_home");
                FolkKit.lampPost(c, s, -2, 1, -20, 3, lit); FolkKit.lampPost(c, s, 2, 1, 2, 3, lit);
                c.lore(2, 1, -21, Direction.SOUTH, "crossroads_" + (1 + (int) (Variants.roll(c, 5) * 3)),
                        ModBlocks.NOTICE_BOARD.get());
                FolkKit.well(c, s, -7, -3, true, false);
                orchard(c, s, 15, -12, 24, 8, 15, -2, state);
                FolkKit.rick(c, -16, 1, 14); FolkKit.rick(c, -19, 1, 10);
                FolkKit.cart(c, s, 0, 8, Direction.NORTH, state != 0);
            } else {
                // Farmstead: a main house, a barn, and fields to the west.
                cottage(c, s, -7, -16, 7, -8, true, Direction.SOUTH, 7, state, wear, true, note, "hearth_home");
                barn(c, s, 11, -3, 19, 10, state, wear);
                lane(c, 0, -7, 0, 4);
                lane(c, 1, 3, 10, 4);
                FolkKit.well(c, s, -5, -2, true, false);
                // Field with a channel down the middle.
                for (int x = -21; x <= -9; x++)
                    for (int z = 3; z <= 14; z++) {
                        if (!c.columnInChunk(x, z)) continue;
                        // Column x -15 is the channel: water in state 0, f_50546_ otherwise.
                        if ((x == -15)) {
                            c.set(x, -1, z, Blocks.f_50493_.m_49966_());
                            c.set(x, 0, z, state == 0 ? Canvas.WATER : Blocks.f_50546_.m_49966_());
                        } else if (state == 0) {
                            // Crop age is 4 + int(rand * 4), so 4 to 7 when rand is below 1.
                            c.set(x, 0, z, Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7));
                            c.set(x, 1, z, Blocks.f_50092_.m_49966_()
                                    .m_61124_(CropBlock.f_52244_, 4 + (int) (c.rand(x, 311, z) * 4)));
                        } else if (c.chance(x, 313, z, 0.6))
                            c.set(x, 1, z, c.chance(x, 315, z, 0.5) ? Blocks.f_50034_.m_49966_()
                                    : Blocks.f_50035_.m_49966_());
                    }
                // The fence is one block outside the field on every side, with its gate at (-8, 8)
                // on the east.
                FolkKit.yard(c, s, -22, 2, -8, 15, 1, state == 0 ? 0.1 : 0.4, -8, 8);
                // A fixed block sits under the scarecrow's foot.
                c.set(-12, 0, 8, Blocks.f_50493_.m_49966_());
                FolkKit.scarecrow(c, s, -12, 1, 8, Direction.EAST);
                FolkKit.rick(c, 4, 1, 12);
                FolkKit.rick(c, 0, 1, 15);
                FolkKit.rick(c, 7, 1, 16);
                FolkKit.cart(c, s, 5, 6, Direction.EAST, false);
                FolkKit.lampPost(c, s, 2, 1, -6, 3, lit);
                FolkKit.woodpile(c, 9, -15, 9, -12, 1, Direction.Axis.Z);
            }
        }
    }

    /** A barn with a wide west door; unless ruined, a loft with ladder and hay, stores, a barrel and a lantern. */
    static void barn(Canvas c, FolkKit.Style s, int x1, int z1, int x2, int z2, int state, double wear) {
        // E.g. barn(11, -3, 19, 10) passes doorAt 6, and mz is 3, so the three-wide opening at x
        // 11 spans z 2 to 4 below a beam at y 4.
        FolkKit.house(c, s, x1, z1, x2, z2, 5, false, Direction.WEST, (z2 - z1) / 2, state, wear);
        int mz = (z1 + z2) / 2;
        c.clear(x1, 1, mz - 1, x1, 3, mz + 1);          // big double door face
        c.fill(x1, 4, mz - 1, x1, 4, mz + 1, s.beam(Direction.Axis.Z));
        // Ruined barns keep only the shell and the big door.
        if (state == 2) return;
        // Loft floor.
        c.fill(x1 + 4, 4, z1 + 1, x2 - 1, 4, z2 - 1, FolkKit.slab(s.slab, true));
        FolkKit.ladder(c, x1 + 3, z1 + 1, 1, 4, Direction.SOUTH);
        // Hay in the loft, stores and a barrel at the east end.
        for (int x = x1 + 5; x <= x2 - 1; x++)
            for (int z = z1 + 1; z <= z2 - 1; z++)
                if (c.chance(x, 317, z, 0.55)) c.set(x, 5, z, Blocks.f_50335_.m_49966_());
        FolkKit.stores(c, x2 - 2, z1 + 1, x2 - 1, z2 - 1, 1, 0.7);
        c.barrel(x2 - 1, 1, mz, Mats.loot("hearth_home"));
        c.set(x1 + 1, 3, z1 + 1, FolkKit.lantern(s, true));
    }

    /**
     * A single-state palette of f_50440_, the ground block that lane wears into earth.
     */
    static Palette grass() { return Palette.of(Blocks.f_50440_.m_49966_()); }
}
