// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.placement.PlacementFilter.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** A placement modifier that keeps a position or drops it. */
public abstract class PlacementFilter extends PlacementModifier {
    @Override
    public final Stream<BlockPos> m_226387_(PlacementContext context, RandomSource random, BlockPos pos) {
        return m_213917_(context, random, pos) ? Stream.of(pos) : Stream.empty();
    }

    /** shouldPlace(context, random, pos) */
    protected abstract boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos);
}
