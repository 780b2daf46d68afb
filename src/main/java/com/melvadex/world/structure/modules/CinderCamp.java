/*
 * Builds a round camp into a Canvas: a cleared disc of radius 11 with a mixed floor, a stack at
 * the centre topped by a lit campfire with four blocks around it, then four tents, three poles, a
 * chest and a barrel with named loot tables.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cinder Camp: an ash-soil clearing round a lit campfire, with four tents,
 * poles, a chest and a barrel of supplies.
 */
public class CinderCamp implements Modules.Module {

    @Override
    public int[] bounds(CompoundTag p) {
        return new int[] {-13, -6, -13, 13, 9, 13};
    }

    @Override
    public void build(Canvas c, CompoundTag p) {
        for (int x = -11; x <= 11; x++) {
            for (int z = -11; z <= 11; z++) {
                // Only cells with x² + z² ≤ 121, a disc of radius 11, are built; (8, 8) gives 128
                // and is skipped.
                if (x * x + z * z > 121) continue;
                c.foundation(x, z, -1, 6, Mats.oldBricks(0.2));
                // About 30% of floor cells get f_50730_; the rest get ASHEN_SOIL.
                c.set(x, 0, z, c.chance(x, 0, z, 0.3)
                        ? Blocks.f_50730_.m_49966_()
                        : ModBlocks.ASHEN_SOIL.get().m_49966_());
                c.clear(x, 1, z, x, 7, z);
            }
        }
        c.disc(0, 0, 0, 2.2, Palette.of(Blocks.f_50735_.m_49966_()));
        c.set(0, 1, 0, Blocks.f_50450_.m_49966_());
        // The campfire's f_51227_ property is set to true on top of the y 1 block.
        c.set(0, 2, 0, Blocks.f_50683_.m_49966_()
                .m_61124_(CampfireBlock.f_51227_, true));
        for (Direction d : Direction.Plane.HORIZONTAL) {
            // One block at distance 2 in each of the four horizontal directions from the fire.
            c.set(d.m_122429_() * 2, 1, d.m_122431_() * 2, Blocks.f_50711_.m_49966_());
        }
        // four tents around the fire
        int[][] tents = {{-7, -4, 0}, {6, -6, 1}, {-5, 6, 2}, {7, 5, 3}};
        // Each entry is x, z and a seed whose parity picks the tent's cloth.
        for (int[] t : tents) tent(c, t[0], t[1], t[2]);
        // three poles, each with something on top
        int[][] poles = {{-3, -9}, {3, 9}, {9, -1}};
        // Each pole is a four-high column from y 1 to 4 with a f_50428_ block on top at y 5.
        for (int[] pl : poles) {
            c.fill(pl[0], 1, pl[1], pl[0], 4, pl[1], Blocks.f_50483_.m_49966_());
            c.set(pl[0], 5, pl[1], Blocks.f_50428_.m_49966_());
        }
        c.set(-2, 1, -4, Blocks.f_50322_.m_49966_());
        c.set(3, 1, 3, Blocks.f_50625_.m_49966_());
        c.chest(0, 1, -6, Direction.SOUTH, Mats.loot("cinder_camp"));
        c.barrel(-8, 1, 1, Mats.loot("cinder_camp_supplies"));
        // one ember crystal cluster
        c.set(8, 1, -1, ModBlocks.EMBER_CRYSTAL_CLUSTER.get().m_49966_());
    }

    private static void tent(Canvas c, int cx, int cz, int seed) {
        BlockState cloth = (seed % 2 == 0) ? Blocks.f_50108_.m_49966_() : Blocks.f_50109_.m_49966_();
        for (int x = -2; x <= 2; x++) {
            // The cloth drops one level per step from the ridge: x 0 at y 3, ±1 at y 2, ±2 at y 1.
            int h = 3 - Math.abs(x);
            for (int z = -2; z <= 2; z++) {
                c.set(cx + x, h, cz + z, cloth);
                if (Math.abs(x) == 2) c.set(cx + x, 1, cz + z, Mats.air());
            }
        }
        // These posts replace the ridge cloth at both ends of the tent, at z -2 and z 2.
        c.fill(cx, 1, cz - 2, cx, 3, cz - 2, Blocks.f_50483_.m_49966_());
        c.fill(cx, 1, cz + 2, cx, 3, cz + 2, Blocks.f_50483_.m_49966_());
        c.set(cx, 1, cz, Blocks.f_50350_.m_49966_());
    }
}
