/*
 * Handles use of the gate block: the client answers SUCCESS at once, and all checks and world
 * edits happen on the server. A player who is not in creative mode and has no key item in their
 * inventory gets a grey italic action-bar message and a low-pitched locked sound, and the gate
 * stays. Otherwise a breadth-first flood fill gathers the connected blocks of this type. Each
 * gathered block gets a burst of particles and is set to air, then one opening sound plays at the
 * clicked block.
 */
package com.melvadex.block;

import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The sealed gate of the Vermilion Cathedral. It opens only for a player who carries the Vermilion
 * Key (or one in creative), clearing the whole connected gate (up to {@code MAX_GATE} blocks);
 * without the key it stays locked.
 */
public class VermilionGateBlock extends Block {

    /**
     * Upper bound on blocks cleared per opening. A 3×4 gate of 12 blocks opens fully, but a
     * 40-block wall loses only the first 32 blocks the fill reaches.
     */
    private static final int MAX_GATE = 32;

    public VermilionGateBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;

        // Creative mode alone is enough to pass. Otherwise the inventory must hold a stack of the
        // key item.
        if (!player.m_7500_() && !player.m_150109_().m_36063_(new ItemStack(ModItems.VERMILION_KEY.get()))) {
            player.m_5661_(Component.m_237115_("message.melvadex.gate_needs_key")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            sl.m_5594_(null, pos, ModSounds.CRYPT_GATE_LOCKED.get(), SoundSource.BLOCKS, 1.0F, 0.7F);
            return InteractionResult.CONSUME;
        }

        // Open: flood-fill the connected gate and clear it to air.
        Set<BlockPos> gate = new HashSet<>();
        // Queue of positions waiting to be visited. The set above holds those already accepted
        // into the gate.
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        // The immutable copy is stored because positions end up as hash-set keys.
        open.add(pos.m_7949_());
        // The size is checked before each visit, and each visit adds at most one position, so the
        // set never exceeds MAX_GATE.
        while (!open.isEmpty() && gate.size() < MAX_GATE) {
            BlockPos cur = open.poll();
            // A block can be queued by two neighbours before it is visited, so the second visit is
            // skipped here.
            if (!gate.add(cur)) continue;
            for (Direction d : Direction.values()) {
                BlockPos nb = cur.m_121945_(d);
                // Only the six face neighbours holding this same block, in any state, join the
                // fill, so diagonal contact does not link gates.
                if (!gate.contains(nb) && sl.m_8055_(nb).m_60713_(this)) open.add(nb);
            }
        }
        for (BlockPos gp : gate) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    gp.m_123341_() + 0.5, gp.m_123342_() + 0.5, gp.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.02);
            // Flag 3 notifies neighbours and sends the change to clients.
            sl.m_7731_(gp, Blocks.f_50016_.m_49966_(), 3);
        }
        sl.m_5594_(null, pos, ModSounds.GATE_OPEN.get(), SoundSource.BLOCKS, 1.6F, 0.9F);
        return InteractionResult.CONSUME;
    }
}
