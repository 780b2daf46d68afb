/*
 * Narrows the lore tablet to a thin tile and lets it stay only where the block below is not air.
 */
package com.melvadex.block.hearth;

import com.melvadex.block.LoreTabletBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A flat letter lying on top of any non-air block. It reads like a {@link LoreTabletBlock}.
 */
public class LetterBlock extends LoreTabletBlock {

    /**
     * Box x and z 3 to 13 and y 0 to 1: a 10 by 10 footprint one sixteenth tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 1, 13);

    public LetterBlock(Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only air below fails; the face shape is not checked, so any non-air state holds the
        // letter up.
        return !level.m_8055_(pos.m_7495_()).m_60795_();
    }
}
