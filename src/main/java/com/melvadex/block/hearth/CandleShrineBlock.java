/*
 * Binds the shrine to a server-ticked anchor block entity, and sends a main-hand use either into a
 * conversation with the anchored NPC or into a grey italic action-bar hint. The ticker is returned
 * only on the server and only for the anchor type, so the anchor's state lives there and is read
 * back through present() when the shrine is used. On the client, the animation tick lights candle
 * flames at fixed points turned to match the block's facing. It also plays rare ambient sounds
 * that the client config can switch off, and now and then emits a rising particle.
 */
package com.melvadex.block.hearth;

import com.melvadex.block.entity.NpcAnchorBlockEntity;
import com.melvadex.config.ClientConfig;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.story.Conversations;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.phys.BlockHitResult;

/**
 * A candle shrine prop. Its {@link NpcAnchorBlockEntity} tracks the keeper tied to it;
 * using the shrine talks to that keeper when she is present and close enough.
 */
public class CandleShrineBlock extends PropBlock implements EntityBlock {

    public CandleShrineBlock(Properties props) {
        // Shape box in sixteenths of a block: x 1 to 15, y 0 to 12, z 3 to 14.
        super(props, Block.m_49796_(1, 0, 3, 15, 12, 14));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each shrine gets its own anchor, whose type must equal NPC_ANCHOR for the ticker below
        // to be returned.
        return new NpcAnchorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client or for any other block-entity type, so serverTick runs only on the
        // server and the cast to NpcAnchorBlockEntity never meets a foreign entity.
        return level.f_46443_ || type != ModBlockEntities.NPC_ANCHOR.get() ? null
                : (lvl, pos, st, be) -> NpcAnchorBlockEntity.serverTick(lvl, pos, st, (NpcAnchorBlockEntity) be);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand use passes, so a single click reacts once rather than once per hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // All logic runs for the server player; the client only falls through to the sided result.
        if (player instanceof ServerPlayer sp) {
            // A missing or different block entity leaves keeper null, which drops to the hint
            // message.
            NpcEntity keeper = level.m_7702_(pos) instanceof NpcAnchorBlockEntity anchor ? anchor.present() : null;
            // Talking needs phase 1 and a squared distance below 64, that is within 8 blocks; a
            // keeper 9 blocks away (81) gets the hint instead.
            if (keeper != null && keeper.phase() == 1 && keeper.m_20280_(sp) < 64.0) {
                Conversations.start(sp, keeper);
            } else {
                // The true argument puts the text in the action bar rather than chat.
                sp.m_5661_(Component.m_237115_("message.melvadex.candle_shrine")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            }
        }
        // Success on the client and consume on the server, for both the conversation and the hint.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Candle flame points in sixteenths of a block, laid out for a north-facing shrine. */
    private static final float[][] FLAMES = {
            {3.75f, 8.6f, 5.75f}, {10.75f, 9.4f, 5.75f}, {8.75f, 12.0f, 8.75f},
            {12.25f, 9.0f, 8.75f}, {5.25f, 8.2f, 8.75f}, {6.75f, 9.6f, 11.25f},
            {12.75f, 11.2f, 11.25f},
    };

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rand) {
        // FACING comes from PropBlock; the flame table assumes north.
        Direction facing = state.m_61143_(FACING);
        for (float[] p : FLAMES) {
            // Each of the seven points fires on its own with chance 1 in 3, so about 2.3 flames
            // per call.
            if (rand.m_188503_(3) == 0) {
                // Converts sixteenths to an offset from the block centre: the point {3.75, 8.6,
                // 5.75} gives lx = 3.75/16 - 0.5 ≈ -0.266 and lz ≈ -0.141.
                double lx = p[0] / 16 - 0.5, lz = p[2] / 16 - 0.5, rx, rz;
                switch (facing) { // rotate the north-facing layout to the block's facing
                    // East turns the offset a quarter turn, (lx, lz) to (-lz, lx), so that point
                    // lands at (0.141, -0.266); south negates both, and west turns the other way.
                    case EAST -> { rx = -lz; rz = lx; }
                    case SOUTH -> { rx = -lx; rz = -lz; }
                    case WEST -> { rx = lz; rz = -lx; }
                    // North, and any other value, keeps the layout as drawn.
                    default -> { rx = lx; rz = lz; }
                }
                // Height is the flame's y in sixteenths, and zero velocity keeps the flame still.
                level.m_7106_(ParticleTypes.f_175834_, pos.m_123341_() + 0.5 + rx, pos.m_123342_() + p[1] / 16.0, pos.m_123343_() + 0.5 + rz, 0, 0, 0);
            }
        }
        // Only the sounds depend on the client config; the flames and the rising particle do not.
        if (ClientConfig.structureAmbience()) {
            // Hum at 1 in 120 with pitch 0.95 to 1.05; the bell is rolled only when the hum
            // misses, so its chance is (119/120) times (1/170).
            if (rand.m_188503_(120) == 0) {
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, ModSounds.AMBIENT_CANDLE_HUM.get(), SoundSource.AMBIENT, 0.35f, 0.95f + rand.m_188501_() * 0.1f, false);
            } else if (rand.m_188503_(170) == 0) {
                // The bell is placed 6 blocks above the shrine rather than at it.
                level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 6, pos.m_123343_() + 0.5, ModSounds.AMBIENT_FAR_BELL.get(), SoundSource.AMBIENT, 0.3f, 1f, false);
            }
        }
        // About 1 call in 12 adds a slowly rising particle at 0.9 height, somewhere in the middle
        // 0.4 of the block.
        if (rand.m_188503_(12) == 0) {
            level.m_7106_(ParticleTypes.f_123762_, pos.m_123341_() + 0.3D + rand.m_188500_() * 0.4D, pos.m_123342_() + 0.9D, pos.m_123343_() + 0.3D + rand.m_188500_() * 0.4D, 0, 0.01D, 0);
        }
    }
}
