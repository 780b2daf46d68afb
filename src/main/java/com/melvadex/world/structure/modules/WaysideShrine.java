/*
 * Builds a small round shrine within a fixed bounding box. Every column within radius 4.2 gets a
 * foundation, a floor block chosen by distance from the centre, and cleared space above it. Four
 * pillar stubs of random height, a named shrine at the centre, a lantern on a wall and scattered
 * petals are then placed on that floor.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/** Wayside shrine; a seeded random value picks the shrine's name. */
public class WaysideShrine implements Modules.Module {

    private static final String[] NAMES = {
            "Shrine of the Quiet Road", "Petalfall Shrine", "Shrine of Gentle Rime",
            "Lanternlight Shrine", "Shrine of the Last Waltz", "Ashen Wayside Shrine",
            "Shrine of Drowned Bells", "Starwatch Shrine", "Shrine of the Broken Mirror",
            "Goldleaf Shrine", "Shrine of Silent Choirs", "Emberwake Shrine"
    };

    @Override
    public int[] bounds(CompoundTag params) {
        return new int[]{-5, -12, -5, 5, 8, 5};
    }

    @Override
    public void build(Canvas c, CompoundTag params) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                double d = Math.sqrt(x * x + z * z);
                if (d <= 4.2) {
                    c.foundation(x, z, -1, 12, Mats.oldBricks(0.4));
                    // Grades the floor by distance, e.g. (1,1) gives d≈1.41, so chiseled; (3,2)
                    // gives d≈3.61, so old bricks.
                    c.set(x, 0, z, d < 1.6 ? Mats.chiseled()
                            : (d > 3.3 ? Mats.oldBricks(0.5).pick(c, x, 0, z) : Mats.polished()));
                    c.clear(x, 1, z, x, 6, z);
                }
            }
        }
        // corner stubs
        int[][] stubs = {{3, 3}, {-3, 3}, {3, -3}, {-3, -3}};
        for (int i = 0; i < stubs.length; i++) {
            // A roll of 0.5 gives h = 1 + 1 = 2.
            int h = 1 + (int) (c.rand(i, 0, 7) * 3);
            c.fill(stubs[i][0], 1, stubs[i][1], stubs[i][0], h, stubs[i][1], Mats.pillar());
        }
        // The roll is scaled by 12 and truncated, e.g. 0.3 gives 3.6, so index 3.
        String name = NAMES[(int) (c.rand(0, 0, 0) * NAMES.length)];
        c.shrine(0, 1, 0, Direction.SOUTH, name);
        c.set(-3, 1, 0, Mats.wall());
        c.set(-3, 2, 0, Mats.lantern(false));
        // a few petals around
        for (int i = 0; i < 6; i++) {
            // The cast truncates toward zero, e.g. 0.9 gives 2.8, so 2.
            int x = (int) ((c.rand(i, 5, 1) - 0.5) * 7);
            int z = (int) ((c.rand(i, 5, 2) - 0.5) * 7);
            // Skips the centre column, which holds the shrine.
            if ((x != 0 || z != 0) && c.get(x, 1, z).m_60795_()) {
                c.set(x, 1, z, Mats.petals(1 + (i % 4), Direction.m_122407_(i % 4)));
            }
        }
    }
}
