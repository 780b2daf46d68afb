// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.EntityBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block with a block entity; the level makes it when the block is set and runs its ticker. */
public interface EntityBlock {
    /** newBlockEntity. */
    BlockEntity m_142194_(BlockPos pos, BlockState state);

    /** getTicker: null when the block entity does not tick. */
    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        return null;
    }
}
