package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Open-air ruined temple: broken columns, a court strewn with petals, a central altar dais and a
 * roofless back wall with a chest and a lore plaque.
 */
public class PetalRuins implements Modules.Module {
    /**
     * Bounds go down to -14 for the foundation depth of 14 and up to 12 above the pillar caps at y
     * 8.
     */
    @Override public int[] bounds(CompoundTag p) { return new int[]{-11, -14, -11, 11, 12, 11}; }

    @Override
    public void build(Canvas c, CompoundTag p) {
        // Noise is sampled at y 0, so moss patches are the same for a whole column.
        Palette floor = (cc, x, y, z) ->
                cc.noise(x, 0, z, 3.0) > 0.7 ? Mats.mossy() : Mats.floor().pick(cc, x, y, z);

        // Court floor.
        for (int x = -9; x <= 9; x++) {
            for (int z = -7; z <= 9; z++) {
                boolean edge = Math.abs(x) == 9 || z == -7 || z == 9;
                // About 35% of edge columns get nothing at all: no foundation, floor or clearing.
                if (edge && c.chance(x, 0, z, 0.35)) continue; // footing worn away
                c.foundation(x, z, -1, 14, Mats.oldBricks(0.5));
                // Where noise is high, 60% of cells keep no floor block, leaving holes in the
                // court.
                if (!(c.noise(x, 0, z, 4.0) > 0.78 && c.chance(x, 1, z, 0.6))) c.set(x, 0, z, floor);
                // The court is cleared before pillars, wall and dais go in, so those must come
                // after this loop.
                c.clear(x, 1, z, x, 9, z);
            }
        }

        // Colonnade: pillars of varying height, some topless.
        for (int z = -6; z <= 8; z += 3) {
            for (int side = -1; side <= 1; side += 2) {
                int x = side * 8;
                // 45% of pillars are full height 7 with a cap at 8; the rest are 1 to 4 tall
                // (rand*4 truncates to 0..3).
                int h = c.chance(x, 5, z, 0.45) ? 7 : 1 + (int) (c.rand(x, 6, z) * 4);
                c.fill(x, 1, z, x, h, z, Mats.pillar());
                if (h == 7) c.set(x, 8, z, Mats.chiseled());
                else if (c.chance(x, 7, z, 0.6)) {
                    // Fallen drum streak on the ground.
                    int dir = c.rand(x, 8, z) > 0.5 ? 1 : -1;
                    // The drum streak runs three blocks inward from the pillar, toward the court
                    // centre.
                    for (int k = 1; k <= 3; k++)
                        c.set(x - side * k, 1, z + (dir > 0 ? 0 : 0), Mats.cracked());
                }
            }
        }

        // Roofless back wall of the cella with carved facade and a collapsed ceiling edge.
        for (int x = -8; x <= 8; x++) {
            if (c.noise(x, 9, 0, 3.0) > 0.45) c.set(x, 9, 8, Mats.slab(false));
        }
        c.fill(-3, 1, 8, 3, 1, 8, Mats.bricks());
        c.fill(-2, 2, 8, 2, 4, 8, Mats.oldBricks(0.4));
        c.set(0, 5, 8, Mats.chiseled());
        // Chest and lore plaque in front of the back wall.
        c.chest(0, 1, 7, Direction.NORTH, Mats.loot("ruins"));
        c.lore(-2, 1, 6, Direction.NORTH, "petal_temple");

        // Central altar dais.
        c.fill(-1, 1, -3, 1, 1, 3, Mats.polished());
        c.fill(-1, 2, -2, 1, 2, 1, Mats.polished());
        c.set(0, 2, -4, Mats.chiseled());
        c.set(0, 2, 3, ModBlocks.GILDED_AURELITE.get().m_49966_());

        // Scattered petals on open ground.
        for (int x = -9; x <= 9; x++) {
            for (int z = -7; z <= 9; z++) {
                // This runs after everything else, so petals land only where y 1 still passes
                // m_60795_ and y 0 does not. Count is 1 to 4 and the facing index is 0 to 3.
                if (c.chance(x, 11, z, 0.12) && c.get(x, 1, z).m_60795_() && !c.get(x, 0, z).m_60795_())
                    c.set(x, 1, z, Mats.petals(1 + (int) (c.rand(x, 12, z) * 4),
                            Direction.m_122407_((int) (c.rand(x, 13, z) * 4))));
            }
        }
        // Keyed on fixed coordinates, so this is a single 30% roll for the whole structure.
        if (c.chance(0, 99, 0, 0.3)) c.set(-6, 1, -5, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
    }
}
