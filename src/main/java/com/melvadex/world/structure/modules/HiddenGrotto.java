/*
 * Carves a noise-warped ellipsoid cave centred at cy, floods its lowest layers and lines it with a
 * partly aurelite shell, then seeds crystal clusters and places a plinth, tear and chest at its
 * centre. Last, it cuts a walled ladder shaft up to a cracked-wall lid at y 0. Later steps read
 * the blocks that the carve wrote, so the carve must run first.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;

/** A grotto hidden below a cracked-wall lid at the end of a ladder shaft. */
public class HiddenGrotto implements Modules.Module {
    /**
     * The box holds the cave (cy-6 to cy+5, so -17 to -6) and the wall ring at y 1.
     */
    @Override public int[] bounds(CompoundTag p) { return new int[]{-10, -18, -10, 10, 4, 10}; }

    @Override
    public void build(Canvas c, CompoundTag p) {
        int cy = -11;
        // Carve the cave and line its shell.
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                if (!c.columnInChunk(x, z)) continue;
                for (int y = -6; y <= 5; y++) {
                    // Ellipsoid test with half-widths 8 across and about 5.5 upward; e.g. x 8, y
                    // 0, z 0 gives 1.0 before noise, so that cell falls in the 1.0 to 1.25 shell
                    // band.
                    double d = (x * x) / 64.0 + (y * y) / 30.0 + (z * z) / 64.0
                            + (c.noise(x, y, z, 3.0) - 0.5) * 0.35;
                    // Cells with y below -3 become water; the shell only replaces cells where
                    // m_60795_ is false, so open pockets stay open.
                    if (d < 1.0) c.set(x, cy + y, z, y < -3 ? Canvas.WATER : Mats.air());
                    else if (d < 1.25 && !c.get(x, cy + y, z).m_60795_())
                        c.set(x, cy + y, z, c.chance(x, y, z, 0.2)
                                ? Blocks.f_152497_.m_49966_()
                                : ModBlocks.AURELITE.get().m_49966_());
                }
            }
        }

        // Crystal clusters hanging from the ceiling and standing on the floor.
        for (int i = 0; i < 40; i++) {
            int x = (int) ((c.rand(i, 1, 0) - 0.5) * 14);
            int z = (int) ((c.rand(i, 2, 0) - 0.5) * 14);
            // Even indices hang a DOWN cluster under a closed cell, odd ones stand an UP cluster
            // on a floor that is not f_49990_; a column with no match gets nothing.
            for (int y = 4; y >= -3; y--) {
                if (c.get(x, cy + y, z).m_60795_() && !c.get(x, cy + y + 1, z).m_60795_() && i % 2 == 0) {
                    c.set(x, cy + y, z, ModBlocks.LUMEN_CRYSTAL_CLUSTER.get().m_49966_()
                            .m_61124_(AmethystClusterBlock.f_152006_, Direction.DOWN));
                    break;
                }
                if (c.get(x, cy + y, z).m_60795_() && !c.get(x, cy + y - 1, z).m_60795_()
                        && !c.get(x, cy + y - 1, z).m_60713_(Blocks.f_49990_) && i % 2 == 1) {
                    c.set(x, cy + y, z, ModBlocks.RIME_CRYSTAL_CLUSTER.get().m_49966_()
                            .m_61124_(AmethystClusterBlock.f_152006_, Direction.UP));
                    break;
                }
            }
        }

        // Centrepiece: polished plinth with the tear, and a chest beside it.
        c.disc(0, cy - 3, 0, 2.0, Palette.of(Mats.polished()));
        c.set(0, cy - 2, 0, Mats.chiseled());
        c.set(0, cy - 1, 0, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
        c.chest(2, cy - 2, 1, Direction.WEST, Mats.loot("grotto"));
        c.set(2, cy - 3, 1, Mats.polished());

        // Shaft back to the surface: ladder slot, cracked-wall lid at depth 0.
        int shaftBottom = cy + 4;
        while (shaftBottom > cy && !c.get(5, shaftBottom - 1, 5).m_60795_()) shaftBottom--;
        // The scan above stops once the cell below (5, 5) is open, or at cy; without noise the
        // cave there tops out at cy+2, so the shaft starts at -8.
        for (int y = shaftBottom; y <= -1; y++) {
            c.clear(5, y, 5, 6, y, 6);
            c.set(5, y, 4, ModBlocks.AURELITE.get().m_49966_());
            c.set(6, y, 4, ModBlocks.AURELITE.get().m_49966_());
            c.set(5, y, 5, Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
            c.set(4, y, 5, ModBlocks.AURELITE.get().m_49966_());
            c.set(7, y, 5, ModBlocks.AURELITE.get().m_49966_());
            c.set(4, y, 6, ModBlocks.AURELITE.get().m_49966_());
            c.set(7, y, 6, ModBlocks.AURELITE.get().m_49966_());
            c.set(5, y, 7, ModBlocks.AURELITE.get().m_49966_());
            c.set(6, y, 7, ModBlocks.AURELITE.get().m_49966_());
        }
        c.fill(5, 0, 5, 6, 0, 6, ModBlocks.CRACKED_WALL.get().m_49966_());
        int[][] ring = {{4, 4}, {7, 4}, {4, 7}, {7, 7}, {3, 5}, {8, 6}};
        for (int[] r : ring) c.set(r[0], 1, r[1], ModBlocks.AURELITE_BRICK_WALL.get().m_49966_());
    }
}
