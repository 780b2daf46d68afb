// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.placement.PlacementModifier.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/** One step of a placed feature: turns a position into the positions to place at. */
public abstract class PlacementModifier {
    /** getPositions(context, random, pos) */
    public abstract Stream<BlockPos> m_226387_(PlacementContext context, RandomSource random, BlockPos pos);

    /** type() */
    public abstract PlacementModifierType<?> m_183327_();
}
