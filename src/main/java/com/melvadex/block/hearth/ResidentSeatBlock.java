/*
 * Ties a seat to a server-ticked anchor block entity and a DRAPED boolean state, which only
 * chooses the fallback text. A main-hand use by a server player on a seat that holds an anchor
 * starts a conversation with the present resident, if she is in phase 1 and within 8 blocks.
 * Otherwise it shows the draped or away text. The ticker is set up as for the candle shrine, so
 * anchor logic runs only on the server and only for the anchor type.
 */
package com.melvadex.block.hearth;

import com.melvadex.block.entity.NpcAnchorBlockEntity;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.story.Conversations;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A resident's seat. Its {@link NpcAnchorBlockEntity} tracks the resident tied to it; using
 * the seat talks to her when she is present and close enough, otherwise a message shows
 * depending on whether the seat is DRAPED.
 */
public class ResidentSeatBlock extends com.melvadex.block.hearth.PropBlock implements EntityBlock {

    public static final BooleanProperty DRAPED = BooleanProperty.m_61465_("draped");

    public ResidentSeatBlock(Properties props) {
        // Shape box in sixteenths: x and z 2 to 14, y 0 to 9.
        super(props, Block.m_49796_(2, 0, 2, 14, 9, 14));
        // Builds on the default state after super, keeping the values set there, and starts the
        // seat draped.
        m_49959_(m_49966_().m_61124_(DRAPED, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super keeps PropBlock's properties, FACING included, in the definition alongside
        // DRAPED.
        super.m_7926_(builder);
        builder.m_61104_(DRAPED);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NpcAnchorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client or for any other type, so the cast inside the lambda only ever sees
        // an anchor.
        return level.f_46443_ || type != ModBlockEntities.NPC_ANCHOR.get() ? null
                : (lvl, pos, st, be) -> NpcAnchorBlockEntity.serverTick(lvl, pos, st, (NpcAnchorBlockEntity) be);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Unlike the shrine, a missing anchor shows no message at all, only the sided result
        // below.
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof NpcAnchorBlockEntity anchor) {
            NpcEntity resident = anchor.present();
            // Phase 1 and a squared distance below 64, that is within 8 blocks.
            if (resident != null && resident.phase() == 1 && resident.m_20280_(sp) < 64.0) {
                Conversations.start(sp, resident);
            } else {
                // DRAPED true gives the plain seat text and false gives the away text.
                sp.m_5661_(Component.m_237115_(state.m_61143_(DRAPED)
                                ? "message.melvadex.resident_seat" : "message.melvadex.resident_seat.away")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            }
        }
        // Success on the client and consume on the server, whatever happened above.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
