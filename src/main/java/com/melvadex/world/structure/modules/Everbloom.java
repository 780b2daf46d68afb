/*
 * Grows a large tree as a list of capsules for wood and ellipsoid blobs for leaves, shaped by
 * random draws from one source seeded with c.hash(1,2,3). It then fills them in column by column
 * over a ±66 square, writing only the columns that c.columnInChunk accepts. For each column it
 * first gathers the nearby capsules and blobs so the per-block tests stay short. Wood is tested
 * before leaves, and the first capsule that contains a point wins. After this pass, a hollow is
 * carved into the trunk base and a shrine platform is laid to the south.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The Everbloom World Tree: trunk, root and crown capsules, leaf canopy and the hollow. */
public class Everbloom implements Modules.Module {
    private static final int R = 66, TOP = 150;

    /**
     * A segment from a to b, with the end radii ra and rb that signedDistance uses, and an axis
     * that sets the log orientation. The min/max helpers pad the segment's box by the larger
     * radius, which is enough for the column prefilter.
     */
    private record Capsule(double ax, double ay, double az, double bx, double by, double bz,
                           double ra, double rb, Direction.Axis axis) {
        double minX() { return Math.min(ax, bx) - Math.max(ra, rb); }
        double maxX() { return Math.max(ax, bx) + Math.max(ra, rb); }
        double minZ() { return Math.min(az, bz) - Math.max(ra, rb); }
        double maxZ() { return Math.max(az, bz) + Math.max(ra, rb); }
    }

    private record Blob(double x, double y, double z, double rx, double ry, double rz) {}

    @Override public int[] bounds(CompoundTag params) { return new int[]{-R, -24, -R, R, TOP, R}; }

    @Override public void build(Canvas c, CompoundTag params) {
        // All jitter draws come from rnd in loop order, so adding or reordering a draw changes
        // every bough after it.
        RandomSource rnd = RandomSource.m_216335_(c.hash(1, 2, 3));

        List<Capsule> wood = new ArrayList<>();
        List<Blob> leaves = new ArrayList<>();

        // ---- trunk: ten tapering segments drifting sideways
        double px = 0, pz = 0;
        // Ten segments of 9.5 blocks reach y=95, which matches topY. Each segment starts where the
        // previous one ended. Because r1 of segment i and r0 of segment i+1 use the same fraction,
        // joints share a radius.
        for (int i = 0; i < 10; i++) {
            double y0 = i * 9.5, y1 = (i + 1) * 9.5;
            double nx = 3.0 * Math.sin(y1 / 38.0), nz = 2.0 * Math.cos(y1 / 47.0);
            double r0 = Mth.m_14139_(i / 10.0, 9.5, 4.2), r1 = Mth.m_14139_((i + 1) / 10.0, 9.5, 4.2);
            wood.add(new Capsule(px, y0, pz, nx, y1, nz, r0, r1, Direction.Axis.Y));
            px = nx;
            pz = nz;
        }
        double topX = px, topZ = pz, topY = 95;

        // ---- lower boughs sprawling down into the ground
        for (int i = 0; i < 9; i++) {
            // Nine boughs are spaced 2π/9 apart, plus up to 0.3 radians of jitter. Each bough is
            // two capsules: from (0,10,0) out to 55% of len at y=2, then to the full len at y=-10.
            // The outer log axis is X when |cos a| exceeds 0.7 and Z otherwise.
            double a = i * 6.2831855F / 9 + rnd.m_188500_() * 0.3;
            double len = 18 + rnd.m_188500_() * 9;
            wood.add(new Capsule(0, 10, 0, Math.cos(a) * len * 0.55, 2, Math.sin(a) * len * 0.55, 5.0, 3.2, Direction.Axis.Y));
            wood.add(new Capsule(Math.cos(a) * len * 0.55, 2, Math.sin(a) * len * 0.55,
                    Math.cos(a) * len, -10, Math.sin(a) * len, 3.2, 1.5,
                    Math.abs(Math.cos(a)) > 0.7 ? Direction.Axis.X : Direction.Axis.Z));
        }

        // ---- crown boughs: golden leaves, branching outward then up
        for (int i = 0; i < 11; i++) {
            double a = i * 6.2831855F / 11 + rnd.m_188500_() * 0.4;
            // Start heights run from 55 to 93, lengths from 26 to 42, and tip rises from 14 to 32.
            // The mid joint sits 55% of the way out and 45% of the way up. Each bough gets a large
            // leaf blob 3 above its tip and a smaller one 6 above the joint.
            double startY = 55 + rnd.m_188500_() * 38;
            // find spine position at that height
            double t = startY / topY;
            double sx = Mth.m_14139_(t, 0, topX), sz = Mth.m_14139_(t, 0, topZ);
            double len = 26 + rnd.m_188500_() * 16;
            double ex = sx + Math.cos(a) * len, ez = sz + Math.sin(a) * len;
            double ey = startY + 14 + rnd.m_188500_() * 18;
            double mx = sx + Math.cos(a) * len * 0.55, mz = sz + Math.sin(a) * len * 0.55, my = startY + (ey - startY) * 0.45;
            Direction.Axis ax = Math.abs(Math.cos(a)) > 0.7 ? Direction.Axis.X : Direction.Axis.Z;
            wood.add(new Capsule(sx, startY, sz, mx, my, mz, 3.4, 2.4, ax));
            wood.add(new Capsule(mx, my, mz, ex, ey, ez, 2.4, 1.2, ax));
            leaves.add(new Blob(ex, ey + 3, ez, 11 + rnd.m_188500_() * 4, 7 + rnd.m_188500_() * 3, 11 + rnd.m_188500_() * 4));
            leaves.add(new Blob(mx, my + 6, mz, 8, 5, 8));
        }
        // crown canopy cap
        leaves.add(new Blob(topX, topY + 17, topZ, 30, 18, 30));
        leaves.add(new Blob(topX, topY + 33, topZ, 18, 12, 18));

        BlockState logY = ModBlocks.EVERWOOD_LOG.get().m_49966_();
        BlockState leaf = ModBlocks.GOLDEN_LEAVES.get().m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        BlockState lantern = Mats.lantern(true);
        BlockState crystal = ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_();

        // ---- wood and leaves, column by column
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                if (!c.columnInChunk(x, z)) continue;
                // capsules near this column
                List<Capsule> near = new ArrayList<>();
                for (Capsule cap : wood) {
                    if (x < cap.minX() - 1 || x > cap.maxX() + 1 || z < cap.minZ() - 1 || z > cap.maxZ() + 1) continue;
                    near.add(cap);
                }
                List<Blob> nearLeaves = new ArrayList<>();
                for (Blob b : leaves) {
                    if (Math.abs(x - b.x) > b.rx + 1 || Math.abs(z - b.z) > b.rz + 1) continue;
                    nearLeaves.add(b);
                }
                if (near.isEmpty() && nearLeaves.isEmpty()) continue;
                for (int y = -16; y <= TOP; y++) {
                    BlockState place = null;
                    for (Capsule cap : near) {
                        // Each test samples the block centre. Trunk capsules were added first, so
                        // they set the axis wherever they overlap a bough.
                        double s = signedDistance(cap, x + 0.5, y + 0.5, z + 0.5);
                        if (s <= 0) {
                            place = cap.axis == Direction.Axis.Y ? logY : logY.m_61124_(RotatedPillarBlock.f_55923_, cap.axis);
                            // A block within 1.2 of the capsule surface becomes crystal with a
                            // 1.2% chance.
                            if (s > -1.2 && c.chance(x, y, z, 0.012)) place = crystal;
                            break;
                        }
                    }
                    if (place == null) {
                        for (Blob b : nearLeaves) {
                            double dx = (x - b.x) / b.rx, dy = (y - b.y) / b.ry, dz = (z - b.z) / b.rz;
                            double d = dx * dx + dy * dy + dz * dz;
                            // d is 0 at the blob centre and 1 at its surface. The noise must beat
                            // 0.18 at the centre, rising to 0.50 at the edge, so clusters thin
                            // toward their rims.
                            if (d < 1 && c.noise(x, y, z, 4) > 0.18 + d * 0.32) {
                                place = leaf;
                                break;
                            }
                        }
                    }
                    if (place != null) {
                        c.set(x, y, z, place);
                        // Comparing by reference works because every leaf placement uses the
                        // single leaf object. The loop runs bottom up, so a lantern set at y-1
                        // (only between 31 and 119, with a 0.08% chance) is never overwritten
                        // later in this column.
                        if (place == leaf && y - 1 > 30 && y - 1 < 120 && c.chance(x, y - 1, z, 0.0008)
                                && c.get(x, y - 1, z).m_60795_()) {
                            c.set(x, y - 1, z, lantern); // lanterns hung in the canopy
                        }
                    }
                }
            }
        }

        // ---- the hollow at the trunk base (south side)
        for (int y = 1; y <= 7; y++)
            for (int x = -3; x <= 3; x++)
                for (int z = 2; z <= 12; z++)
                    if ((x * x) / 9.0 + (y - 3.5) * (y - 3.5) / 14.0 < 1.0)
                        c.set(x, y, z, Mats.air());
        // The carving above keeps x²/9 + (y-3.5)²/14 < 1, which allows |x| ≤ 2 at y=3, across z
        // 2..12. It runs after the tree pass, so it cuts through trunk wood. This strip floors the
        // middle of the hollow.
        c.fill(-2, 0, 3, 2, 0, 9, Mats.polished());
        c.set(0, 1, 3, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
        c.lore(2, 1, 5, Direction.WEST, "everbloom");
        c.chest(-2, 1, 7, Direction.EAST, Mats.loot("everbloom"));

        // ---- shrine platform south of the hollow
        c.fill(-4, 0, 16, 4, 0, 24, Mats.floor());
        c.clear(-4, 1, 16, 4, 6, 24);
        c.shrine(0, 1, 20, Direction.SOUTH, "Shrine of the Everbloom");
    }

    /**
     * Returns a negative value inside the capsule and zero on its surface. t is the dot product of
     * P−A and AB divided by |AB|², passed through m_14008_ with 0 and 1. When A and B coincide, t
     * is set to 0 to avoid dividing by zero. The distance from P to A+AB·t is then reduced by
     * m_14139_ of t, ra and rb. For A=(0,0,0), B=(0,10,0) and P=(2,5,0), t is 0.5 and the raw
     * distance is 2.
     */
    private static double signedDistance(Capsule c, double x, double y, double z) {
        double abx = c.bx - c.ax, aby = c.by - c.ay, abz = c.bz - c.az;
        double apx = x - c.ax, apy = y - c.ay, apz = z - c.az;
        double len2 = abx * abx + aby * aby + abz * abz;
        double t = len2 == 0 ? 0 : Mth.m_14008_((apx * abx + apy * aby + apz * abz) / len2, 0, 1);
        double dx = apx - abx * t, dy = apy - aby * t, dz = apz - abz * t;
        return Math.sqrt(dx * dx + dy * dy + dz * dz) - Mth.m_14139_(t, c.ra, c.rb);
    }
}
