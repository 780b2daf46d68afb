/*
 * A block whose outline is the VoxelShape passed to its constructor, returned unchanged for every
 * state and position.
 */
package com.melvadex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A plain block with a fixed shape, given where it is registered. */
public class ShapedBlock extends Block {

    /**
     * Set once per block instance and shared by all its states.
     */
    private final VoxelShape shape;

    public ShapedBlock(BlockBehaviour.Properties props, VoxelShape shape) {
        super(props);
        this.shape = shape;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return shape;
    }
}
