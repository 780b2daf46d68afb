// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityTicker: only what MelvaDex calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Runs a block entity each game tick; the level calls it. */
@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    /** tick. */
    void m_155252_(Level level, BlockPos pos, BlockState state, T blockEntity);
}
