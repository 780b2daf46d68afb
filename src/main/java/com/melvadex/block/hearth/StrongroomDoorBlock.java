/*
 * Handles right-clicks on the door, but decides anything only on the server. A player without the
 * seal gets an action-bar refusal and a low-pitched sound. A player with it starts a breadth-first
 * search from the clicked block through neighbouring blocks of this same type. Every collected
 * block then gets a burst of particles and is set to air, followed by an opening sound, a gold
 * message and an advancement.
 */
package com.melvadex.block.hearth;

import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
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
 * The strongroom door. It only opens for a player who carries the Adjutant's Seal,
 * clearing the connected run of door blocks (up to {@code MAX_DOOR}). Without the seal it just says no.
 */
public class StrongroomDoorBlock extends Block {

    /**
     * Cap on blocks collected; once it is reached the search stops, so any further door blocks are
     * left standing.
     */
    private static final int MAX_DOOR = 16;

    public StrongroomDoorBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The client only reports the click as handled; the seal check and the opening happen on
        // the server.
        if (!(level instanceof ServerLevel sl)) return InteractionResult.SUCCESS;

        if (!player.m_150109_().m_36063_(new ItemStack(ModItems.ADJUTANTS_SEAL.get()))) {
            player.m_5661_(Component.m_237115_("message.melvadex.strongroom.locked")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            sl.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.6F, 0.6F);
            return InteractionResult.CONSUME;
        }

        // Open: flood-fill the connected strongroom door and clear it to air.
        Set<BlockPos> door = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(pos.m_7949_());
        // Example: a door 3 wide and 6 tall has 18 blocks, and the loop ends at 16, leaving two of
        // them in place.
        while (!open.isEmpty() && door.size() < MAX_DOOR) {
            BlockPos cur = open.poll();
            // A position can be queued more than once before it is visited, so repeats are skipped
            // here.
            if (!door.add(cur)) continue;
            // Only the six face neighbours are checked, so door blocks that touch only at an edge
            // or corner are not joined.
            for (Direction d : Direction.values()) {
                BlockPos nb = cur.m_121945_(d);
                if (!door.contains(nb) && sl.m_8055_(nb).m_60713_(this)) open.add(nb);
            }
        }
        for (BlockPos dp : door) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                    dp.m_123341_() + 0.5, dp.m_123342_() + 0.5, dp.m_123343_() + 0.5, 12, 0.3, 0.3, 0.3, 0.02);
            // Flag 3 updates neighbours and sends the change to clients.
            sl.m_7731_(dp, Blocks.f_50016_.m_49966_(), 3);
        }
        sl.m_5594_(null, pos, ModSounds.BLOCK_STRONGROOM_OPEN.get(), SoundSource.BLOCKS, 1.2F, 1.0F);
        player.m_5661_(Component.m_237115_("message.melvadex.strongroom.opened")
                .m_130940_(ChatFormatting.GOLD), true);
        if (player instanceof ServerPlayer sp) ModAdvancements.award(sp, "strongroom");
        return InteractionResult.CONSUME;
    }
}
