/*
 * Builds a round stone plaza with a south stairway, a broken pillar ring, a framed portal at the
 * north edge, a shrine, a lore tablet, lantern posts and scattered petals. bounds reports the box
 * this footprint needs, and build paints everything through the Canvas in a fixed order. The plaza
 * floor and its cleared air go first, so walls, pillars and the gate overwrite the floor. Petals
 * go last, so they fill only cells that nothing else has claimed.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.block.AurelianPortalBlock;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/** Spawn hub: a circular plaza with the Aurelian portal gate and a shrine. */
public class ArrivalTerrace implements Modules.Module {

    private static final int R = 15;

    @Override
    public int[] bounds(CompoundTag params) {
        // The south limit is R + 12 = 27 because the last stair step, s = 11, sits at z = R + 1 +
        // 11. The other sides allow 6 blocks beyond the plaza radius.
        return new int[] {-(R + 6), -24, -(R + 6), R + 6, 14, R + 12};
    }

    @Override
    public void build(Canvas c, CompoundTag params) {
        Palette floor = Mats.floor();
        // circular plaza
        for (int x = -R; x <= R; x++) {
            for (int z = -R; z <= R; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Cells farther than 15.5 from the centre are skipped, which keeps the disc round
                // instead of square.
                if (d > R + 0.5) continue;
                c.foundation(x, z, -1, 24, Mats.oldBricks(0.25));
                // The gilded ring covers 9.5 < d < 10.6, so (10,0) is gilded. Cells with d < 2.6,
                // such as (2,1) at about 2.24, form the chiseled centre where the shrine stands.
                if (d > R - 5.5 && d < R - 4.4) c.set(x, 0, z, Mats.gilded()); // gilded ring
                else if (d < 2.6) c.set(x, 0, z, Mats.chiseled());
                else c.set(x, 0, z, floor);
                c.clear(x, 1, z, x, 12, z);
            }
        }

        // low terrace walls around the rim
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            int x = (int) Math.round(Math.cos(rad) * R);
            int z = (int) Math.round(Math.sin(rad) * R);
            // A 2-degree step with rounding traces the rim at radius 15 and may hit some cells
            // twice. The gap for |x| ≤ 2 on the south side lines up with the five-wide stair
            // below.
            boolean doorway = Math.abs(x) <= 2 && z > 0;
            if (!doorway) c.set(x, 1, z, Mats.wall());
        }
        // wide south stair down to a lower approach
        for (int s = 0; s < 12; s++) {
            // Each step drops one block and moves one block south, from (y 0, z 16) down to (y
            // -11, z 27). The walls at x = ±3 flank it.
            int z = R + 1 + s;
            for (int x = -2; x <= 2; x++) {
                c.set(x, -s, z, Mats.stairs(Direction.NORTH, false));
                c.foundation(x, z, -s - 1, 20, Mats.oldBricks(0.3));
                c.clear(x, -s + 1, z, x, -s + 6, z);
            }
            c.foundation(-3, z, -s, 20, Mats.oldBricks(0.3));
            c.foundation(3, z, -s, 20, Mats.oldBricks(0.3));
            c.set(-3, -s + 1, z, Mats.wall());
            c.set(3, -s + 1, z, Mats.wall());
        }

        // ring of pillars — some broken, the full-height ones capped
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45 + 22.5);
            // The eight pillars sit at radius 13, offset 22.5 degrees. For i = 0, cos gives 12.01
            // and sin gives 4.97, so the pillar lands at (12, 5).
            int x = (int) Math.round(Math.cos(rad) * (R - 2));
            int z = (int) Math.round(Math.sin(rad) * (R - 2));
            // Only a pillar of exactly height 8 gets a cap. Every shorter one instead gets a
            // cracked block beside it.
            int height = c.chance(i, 0, 99, 0.35) ? 3 + (int) (c.rand(i, 1, 99) * 3) : 8;
            c.fill(x, 1, z, x, height, z, Mats.pillar());
            if (height == 8) {
                c.set(x, 9, z, Mats.chiseled());
                c.set(x, 10, z, Mats.slab(false));
            } else {
                c.set(x + 1, 1, z, Mats.cracked());
            }
        }

        // ---- the gate: frame + portal at north end of the plaza ----
        int pz = -(R - 3); // portal plane
        // frame: bottom and top rows, then the sides
        for (int x = -1; x <= 1; x++) {
            c.set(x, 0, pz, ModBlocks.AURELIAN_FRAME.get().m_49966_());
            c.set(x, 5, pz, ModBlocks.AURELIAN_FRAME.get().m_49966_());
        }
        for (int y = 0; y <= 5; y++) {
            c.set(-2, y, pz, ModBlocks.AURELIAN_FRAME.get().m_49966_());
            c.set(2, y, pz, ModBlocks.AURELIAN_FRAME.get().m_49966_());
        }
        net.minecraft.world.level.block.state.BlockState portal =
            ModBlocks.AURELIAN_PORTAL.get().m_49966_()
                .m_61124_(AurelianPortalBlock.AXIS, Direction.Axis.X);
        // The frame is 5 wide and 6 tall, from x -2..2 and y 0..5, leaving a 3 by 4 opening. The
        // portal fills it with the X axis because the gate lies along x at a fixed z.
        for (int x = -1; x <= 1; x++) for (int y = 1; y <= 4; y++) c.set(x, y, pz, portal);
        // arch
        for (int x = -3; x <= 3; x++) {
            // The stairs on each side of the centre face inward, toward x = 0.
            c.set(x, 6, pz, x == 0 ? Mats.chiseled() : Mats.stairs(x < 0 ? Direction.EAST : Direction.WEST, false));
        }
        c.set(-3, 1, pz, Mats.pillar());
        c.set(3, 1, pz, Mats.pillar());
        c.set(-3, 2, pz, Mats.lantern(false));
        c.set(3, 2, pz, Mats.lantern(false));
        c.shrine(0, 1, 2, Direction.SOUTH, "Shrine of the Garden Gate");
        // lore tablet
        c.lore(3, 1, 5, Direction.SOUTH, "garden_gate");

        // lantern posts, then petals scattered across the plaza
        int[][] posts = {{-R + 8, R - 8}, {R - 8, R - 8}, {-R + 8, -(R - 9)}, {R - 8, -(R - 9)}};
        for (int[] p : posts) {
            c.set(p[0], 1, p[1], Mats.wall());
            c.set(p[0], 2, p[1], Mats.wall());
            c.set(p[0], 3, p[1], Mats.lantern(false));
        }
        for (int x = -R + 1; x < R; x++) {
            for (int z = -R + 1; z < R; z++) {
                double d = Math.sqrt(x * x + z * z);
                // Petals only appear in the band 3 < d < 14, away from the centre and the rim.
                if (d >= R - 1 || d <= 3) continue;
                // The get test on the block at y = 1 stops petals from replacing pillars, walls,
                // posts or the shrine placed earlier. The count runs from 1 upward, adding a
                // rand-scaled value.
                if (c.noise(x, 0.0, z, 3.5) > 0.62 && c.chance(x, 1, z, 0.7) && c.get(x, 1, z).m_60795_()) {
                    c.set(x, 1, z, Mats.petals(1 + (int)(c.rand(x, 2, z) * 4),
                        Direction.m_122407_((int)(c.rand(x, 3, z) * 4))));
                }
            }
        }
    }
}
