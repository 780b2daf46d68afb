// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.DensityFunction: only what MelvaDex calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.KeyDispatchDataCodec;

/** A value over block positions that shapes the terrain (positive: solid). */
public interface DensityFunction {
    /** compute(context): the value at the context's block. */
    double m_207386_(FunctionContext context);

    /** minValue() */
    double m_207402_();

    /** maxValue() */
    double m_207401_();

    /** codec(): the codec of this function's type (its fields). */
    KeyDispatchDataCodec<? extends DensityFunction> m_214023_();

    /** The block a density function is computed at. */
    interface FunctionContext {
        /** blockX() */
        int m_207115_();

        /** blockY() */
        int m_207114_();

        /** blockZ() */
        int m_207113_();
    }

    /** A context at one block. */
    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
        @Override
        public int m_207115_() {
            return blockX;
        }

        @Override
        public int m_207114_() {
            return blockY;
        }

        @Override
        public int m_207113_() {
            return blockZ;
        }
    }

    /** A function computed one block at a time (all of a function here). */
    interface SimpleFunction extends DensityFunction {
    }
}
