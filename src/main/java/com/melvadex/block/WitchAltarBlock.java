/*
 * Defines the altar block: a 14×14×14-pixel box that draws its model and owns a block entity. On
 * the server the block hands each game tick to the entity's static serverTick. A main-hand use on
 * the server forwards the player and level to the entity's onUse, so the block itself keeps no
 * state.
 */
package com.melvadex.block;

import com.melvadex.block.entity.WitchAltarBlockEntity;
import com.melvadex.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La Dama's altar in the cathedral. Using it hands the player (and the Requiem Bloom they hold)
 * to the altar's arena controller; its block entity runs the arena every tick.
 */
public class WitchAltarBlock extends BaseEntityBlock {

    /**
     * Box in sixteenths of a block: one pixel in from each side, two pixels short of full height.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 14, 15);

    public WitchAltarBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /**
     * BaseEntityBlock renders nothing by default, so MODEL is needed for the block model to
     * appear.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new WitchAltarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. On the server, the helper returns the lambda only when the
        // requested type is the altar's registered type; the raw cast lets the two generic types
        // be compared.
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModBlockEntities.WITCH_ALTAR.get(),
                (lvl, pos, st, be) -> WitchAltarBlockEntity.serverTick(lvl, pos, st, (WitchAltarBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // The off-hand call is passed over, so one click reaches the altar only once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // If the entity at this position is missing or of another class, nothing happens, yet the
        // use is still consumed.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                && level.m_7702_(pos) instanceof WitchAltarBlockEntity altar) {
            altar.onUse(sp, server, hand);
        }
        return InteractionResult.CONSUME;
    }
}
