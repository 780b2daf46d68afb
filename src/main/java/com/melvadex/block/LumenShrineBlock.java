/*
 * A prop-shaped shrine that also carries a LumenShrineBlockEntity. Server-side main-hand use hands
 * the player, level, position and that block entity to ShrineManager.interact, which decides what
 * the use does; the block itself holds no state of its own. A client tick adds floating motes
 * above it.
 */
package com.melvadex.block;

import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.block.hearth.PropBlock;
import com.melvadex.registry.ModParticles;
import com.melvadex.world.ShrineManager;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A Lumen Shrine. Using it goes to {@link ShrineManager#interact}: the first use kindles it for the
 * player, later ones rest there and open the shrine screen. Its glow is drawn by the block entity's
 * renderer over the model.
 */
public class LumenShrineBlock extends PropBlock implements EntityBlock {

    public LumenShrineBlock(BlockBehaviour.Properties props) {
        // A box twelve pixels wide and fifteen high, inset two, given to PropBlock as the shape
        // instead of overriding it here.
        super(props, Block.m_49796_(2, 0, 2, 14, 15, 14));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Implements EntityBlock directly because it extends PropBlock; no ticker is supplied, so
        // nothing here ticks the block entity.
        return new LumenShrineBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only swings the hand; the server does the work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // All three checks must hold; otherwise the use is consumed with no effect.
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server
                && level.m_7702_(pos) instanceof LumenShrineBlockEntity shrine) {
            ShrineManager.interact(sp, server, pos, shrine);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // One tick in three, a mote rises from the middle 0.4 of the top.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ModParticles.opts(ModParticles.MOTE),
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4, pos.m_123342_() + 0.9,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4, 0, 0.02, 0);
        }
    }
}
