package com.melvadex.world.structure;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Chooses the block for one local cell of a canvas. Canvas calls it with LOCAL
 * coordinates, so a pattern does not depend on the piece's rotation.
 */
@FunctionalInterface
public interface Palette {

    BlockState pick(Canvas c, int x, int y, int z);

    /** Always the one state. */
    static Palette of(BlockState state) {
        return (c, x, y, z) -> state;
    }

    /**
     * Clean masonry drifting toward cracked and mossy with {@code age} (0 new, 1 ruined).
     * Moss clusters in patches (noise); cracks fall per block.
     */
    static Palette weathered(BlockState clean, BlockState cracked, BlockState mossy, double age) {
        return (c, x, y, z) -> {
            if (c.noise(x, y, z, 4) < age * 0.55 && c.chance(x, y + 7919, z, 0.35 + 0.5 * age)) {
                return mossy;
            }
            return c.chance(x, y, z, age * 0.45) ? cracked : clean;
        };
    }

    /** A weighted pick per cell among the states. */
    static Palette mix(BlockState[] states, double[] weights) {
        double total = 0;
        for (double w : weights) {
            total += w;
        }
        final double sum = total;
        return (c, x, y, z) -> {
            double r = c.rand(x, y, z) * sum;
            for (int i = 0; i < states.length; i++) {
                r -= weights[i];
                if (r < 0) {
                    return states[i];
                }
            }
            return states[states.length - 1];
        };
    }
}
