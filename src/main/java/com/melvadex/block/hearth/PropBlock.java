/*
 * A decorative block with one horizontal facing property and a fixed outline. Placement points it
 * back at the placer, rotation and mirroring of a placed structure keep that facing, and the
 * outline is the shape given at construction.
 */
package com.melvadex.block.hearth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A decorative prop (headstone, skep, scarecrow head ...) that faces the one who placed it and has a
 * fixed shape. Candle shrines, deed banners, seats and signposts build on it.
 */
public class PropBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    private final VoxelShape shape;

    public PropBlock(BlockBehaviour.Properties props, VoxelShape shape) {
        super(props);
        this.shape = shape;
        // States made without a placement context, such as by commands or structure templates,
        // start facing north.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Opposite of the placer's horizontal view, so a player looking north gets a prop facing
        // south, toward them.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation for the current facing and applied through the
        // rotate override above.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same box for every facing; it does not turn with FACING.
        return shape;
    }
}
