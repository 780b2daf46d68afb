/*
 * Trap block backed by a block entity, with a horizontal axis in its state, one fixed shape and
 * model rendering. Each placed block creates a BladeTrapBlockEntity. Only server-side levels get a
 * ticker, and it forwards each tick to BladeTrapBlockEntity.serverTick.
 */
package com.melvadex.block;

import com.melvadex.block.entity.BladeTrapBlockEntity;
import com.melvadex.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BladeTrapBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;
    /**
     * A 6×8×6-pixel box in the block's upper half (y 8 to 16), returned for every state by the
     * shape override below.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(5, 8, 5, 11, 16, 11);

    public BladeTrapBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Quarter turns swap X and Z; every other rotation keeps the state.
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) return state;
        return state.m_61124_(AXIS, state.m_61143_(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Ignores the axis, so both orientations share one shape.
        return SHAPE;
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BladeTrapBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get null, so no ticker runs there. On the server, m_152132_ receives the
        // registered BLADE_TRAP type to compare with type, and the lambda's cast to
        // BladeTrapBlockEntity depends on that match.
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModBlockEntities.BLADE_TRAP.get(),
                (lvl, pos, st, be) -> BladeTrapBlockEntity.serverTick(lvl, pos, st, (BladeTrapBlockEntity) be));
    }
}
