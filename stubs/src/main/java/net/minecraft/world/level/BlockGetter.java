// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

/** Reads blocks. Level is the one implementation. */
public interface BlockGetter {
    /** getBlockState. */
    BlockState m_8055_(BlockPos pos);

    /** getBlockEntity, or null. */
    BlockEntity m_7702_(BlockPos pos);

    /** getFluidState. */
    FluidState m_6425_(BlockPos pos);

    /** clip: the first block a ray hits, or a miss at its end. */
    BlockHitResult m_45547_(ClipContext context);

    /** getMinBuildHeight. */
    int m_141937_();

    /** getMaxBuildHeight (exclusive). */
    int m_151558_();
}
