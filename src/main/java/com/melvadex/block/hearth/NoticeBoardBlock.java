package com.melvadex.block.hearth;

import com.melvadex.block.LoreTabletBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A village notice board on two posts. It reads like a {@link LoreTabletBlock}: the note pinned to it
 * is its lore key.
 */
public class NoticeBoardBlock extends LoreTabletBlock {

    private static final VoxelShape ALONG_X = Block.m_49796_(0, 0, 6, 16, 16, 10);
    private static final VoxelShape ALONG_Z = Block.m_49796_(6, 0, 0, 10, 16, 16);

    public NoticeBoardBlock(Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.Z ? ALONG_X : ALONG_Z;
    }
}
