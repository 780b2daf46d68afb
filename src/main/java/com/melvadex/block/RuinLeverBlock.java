/*
 * Runs a one-shot lever on the server: the first use marks the block pulled, then scans a box
 * around it for CryptGateBlock instances and asks each to open. The number of gates that report
 * opening picks the sounds, the action-bar message and whether the advancement is awarded.
 * Placement, rotation and mirroring only manage the facing, and the outline shape stays fixed
 * whatever the state.
 */
package com.melvadex.block;

import com.melvadex.util.ModAdvancements;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Ruin Lever. It can be pulled once; pulling it opens every crypt gate within reach
 * and awards the ruin_lever advancement when at least one gate opened.
 */
public class RuinLeverBlock extends Block {

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /**
     * Starts false in the constructor; this class only ever sets it to true, so a pulled lever
     * stays pulled.
     */
    public static final BooleanProperty PULLED = BooleanProperty.m_61465_("pulled");

    private static final VoxelShape SHAPE = Block.m_49796_(4, 0, 4, 12, 10, 12);

    /** Blocks searched for crypt gates in each horizontal direction, and vertically. */
    private static final int REACH = 26;
    /**
     * The scan is inclusive on both ends: 53 by 53 columns across 25 layers, so 70,225 positions
     * are read on every successful pull.
     */
    private static final int REACH_Y = 12;

    public RuinLeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PULLED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, PULLED);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Takes the opposite of the placer's horizontal direction, so the lever faces the player
        // who placed it.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is turned into a rotation and applied to the whole state, which keeps FACING
        // consistent with rotate.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; every state change and effect happens on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Once pulled, the lever stays pulled and does nothing more.
        if (state.m_61143_(PULLED)) return InteractionResult.CONSUME;
        if (!(level instanceof ServerLevel server)) return InteractionResult.CONSUME;

        // PULLED is stored before the scan, so a later use returns early even when no gate opened
        // and the pull is spent.
        level.m_7731_(pos, state.m_61124_(PULLED, true), 3);
        level.m_5594_(null, pos, SoundEvents.f_12088_, SoundSource.BLOCKS, 0.6F, 0.5F);

        int opened = 0;
        // One mutable position is reused for the whole scan rather than allocating a new one per
        // cell.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dy = -REACH_Y; dy <= REACH_Y; dy++)
            for (int dx = -REACH; dx <= REACH; dx++)
                for (int dz = -REACH; dz <= REACH; dz++) {
                    p.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    // A gate is counted only when CryptGateBlock.open returns true, so gates it
                    // declines are left out of the total.
                    if (level.m_8055_(p).m_60734_() instanceof CryptGateBlock
                            && CryptGateBlock.open(server, p)) {
                        opened++;
                    }
                }
        // Gate sounds only when at least one gate opened.
        if (opened > 0) {
            level.m_5594_(null, pos, SoundEvents.f_12056_, SoundSource.BLOCKS, 1.0F, 0.55F);
            level.m_5594_(null, pos, SoundEvents.f_11794_, SoundSource.BLOCKS, 1.0F, 0.6F);
        }
        // Action-bar message telling whether any gate opened.
        player.m_5661_(Component.m_237115_(opened > 0
                        ? "message.melvadex.ruin_lever_opened"
                        : "message.melvadex.ruin_lever_nothing")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        // The advancement needs both a server player and at least one opened gate; a pull that
        // opened nothing cannot be repeated to earn it.
        if (opened > 0 && player instanceof ServerPlayer sp) ModAdvancements.award(sp, "ruin_lever");
        return InteractionResult.CONSUME;
    }

}
