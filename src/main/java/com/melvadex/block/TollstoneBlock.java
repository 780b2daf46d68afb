/*
 * A block whose STAGE, 0 to 5, drives its light and particles while TollstoneBlockEntity holds the
 * logic. Creation, server ticking and main-hand use on the server all go to that block entity; the
 * block reads STAGE but never writes it here. Light comes from a six-entry table indexed by stage,
 * and particles grow more frequent with each stage until they stop at stage 5.
 */
package com.melvadex.block;

import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModParticles;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Threshold's tollstone. Touching it lays the tolls the player carries and, with all three laid,
 * calls the guardian ({@link TollstoneBlockEntity#touch}). {@link #STAGE} shows where it stands:
 * 0-3 tolls laid, 4 the call and the fight, 5 resting.
 */
public class TollstoneBlock extends BaseEntityBlock {

    /**
     * The range 0 to 5 must match the six entries of LIGHT, or light() would index past the table.
     */
    public static final IntegerProperty STAGE = IntegerProperty.m_61631_("stage", 0, 5);

    /** Light for each stage: brighter with each toll, full while calling, dim while resting. */
    private static final int[] LIGHT = {4, 6, 8, 10, 15, 2};

    public TollstoneBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(STAGE, 0));
    }

    /**
     * Looks the stage up in the table: stage 2 gives 8, stage 4 gives 15.
     */
    public static int light(BlockState state) {
        return LIGHT[state.m_61143_(STAGE)];
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(STAGE);
    }

    /**
     * BaseEntityBlock renders invisible by default; MODEL makes the stone visible.
     */
    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TollstoneBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker; on the server the ticker is given only for the registered
        // tollstone type.
        return level.f_46443_ ? null : m_152132_(type, (BlockEntityType) ModBlockEntities.TOLLSTONE.get(),
                (lvl, pos, st, be) -> TollstoneBlockEntity.serverTick(lvl, pos, st, (TollstoneBlockEntity) be));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only swings the hand; the touch is handled on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                && level.m_7702_(pos) instanceof TollstoneBlockEntity stone) {
            // The block entity decides what a touch does at the current stage.
            stone.touch(server, sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        int stage = state.m_61143_(STAGE);
        // Stage 5 shows nothing. Stage 4 draws nextInt(1), always 0, so a glint every tick; stages
        // 0 to 3 use 6 minus the stage as the odds, one in six at stage 0 and one in three at
        // stage 3.
        if (stage == 5 || random.m_188503_(stage == 4 ? 1 : 6 - stage) != 0) return;
        // Each glint starts just above the top within the middle 0.6 of the block and drifts
        // upward.
        level.m_7106_(ModParticles.opts(ModParticles.RIME_GLINT),
                pos.m_123341_() + 0.2 + random.m_188500_() * 0.6, pos.m_123342_() + 1.05,
                pos.m_123343_() + 0.2 + random.m_188500_() * 0.6, 0, 0.03, 0);
    }
}
