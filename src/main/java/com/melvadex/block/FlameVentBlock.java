/*
 * A block that hands all behaviour to FlameVentBlockEntity: one is created for each placed vent
 * and, on the server only, ticked through FlameVentBlockEntity.serverTick.
 */
package com.melvadex.block;

import com.melvadex.block.entity.FlameVentBlockEntity;
import com.melvadex.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A vent in the floor that throws up a column of flame on its own clock ({@link FlameVentBlockEntity}). */
public class FlameVentBlock extends BaseEntityBlock {

    public FlameVentBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    /**
     * BaseEntityBlock renders invisible by default, so MODEL is needed for the vent to be drawn.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlameVentBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; on the server the helper gives the ticker only when the type
        // asked for is the registered flame vent type, otherwise null.
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModBlockEntities.FLAME_VENT.get(),
                (lvl, pos, st, be) -> FlameVentBlockEntity.serverTick(lvl, pos, st, (FlameVentBlockEntity) be));
    }
}
