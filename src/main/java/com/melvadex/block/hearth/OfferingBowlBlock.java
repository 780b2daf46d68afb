/*
 * Keeps one boolean block state that marks an offering and that also decides whether the block
 * takes random ticks. Using an item from the tag takes one item from the stack unless the player
 * can build instantly, then sets FILLED. It then compares the world's game time with a long stored
 * in the player's persistent PlayerPersisted compound. Filling and granting are separate steps, so
 * the bowl fills even while the favour is on cooldown. Random ticks reach only filled bowls, and
 * each one empties the bowl with chance 1 in 18.
 */
package com.melvadex.block.hearth;

import com.melvadex.MelvaDexMod;
import com.melvadex.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An offering bowl. Placing an item from the offerings tag fills the bowl and, at most once
 * per day per player, grants a short favour of effects. FILLED clears again on a random tick.
 */
public class OfferingBowlBlock extends Block {

    /**
     * Starts false, set by the constructor's default state.
     */
    public static final BooleanProperty FILLED = BooleanProperty.m_61465_("filled");

    /** Items the bowl accepts as offerings. */
    public static final TagKey<Item> OFFERINGS =
            TagKey.m_203882_(Registries.f_256913_, MelvaDexMod.id("offerings"));

    /** Length of the favour effects, in ticks: five minutes. */
    public static final int FAVOUR = 6000;

    /** Cooldown between favours, in ticks: one day. */
    public static final int DAY = 24000;

    /**
     * Key inside PlayerPersisted holding the game time of the player's last favour.
     */
    private static final String LAST = "cw_offering";
    /**
     * A 10 by 10 footprint, 10 sixteenths tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 10, 13);

    public OfferingBowlBlock(Properties props) {
        super(props);
        m_49959_(f_49792_.m_61090_().m_61124_(FILLED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FILLED);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Path finding treats the bowl as impassable for every computation type.
        return false;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);
        // An empty hand or any other item only reports the state, filled or empty, and changes
        // nothing.
        if (!held.m_204117_(OFFERINGS)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_(state.m_61143_(FILLED)
                        ? "message.melvadex.offering.seen" : "message.melvadex.offering.empty")
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            }
            // Success on the client, consume on the server.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // The client stops here, so the item use, state change and cooldown check happen only on
        // the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // Instant-build players keep the item.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(pos, state.m_61124_(FILLED, true), 3);
        // A null player source lets every nearby player hear it, the user included.
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7f, 0.6f);

        // Reading a missing compound yields a new empty tag that is not attached, which is why it
        // is put back after writing.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        long now = level.m_46467_();
        // A stored time in the future (e.g. after a time reset) also counts as due.
        boolean granted = !persisted.m_128441_(LAST) || now - persisted.m_128454_(LAST) >= DAY
                || now < persisted.m_128454_(LAST);
        // Example: a last time of 10,000 and a now of 33,999 gives 23,999, below DAY, so the again
        // message shows; at 34,000 the favour is granted. A missing key counts as due.
        if (granted) {
            persisted.m_128356_(LAST, now);
            // Puts the compound back so a newly created one is stored with the timestamp.
            player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            // Two effects last FAVOUR ticks and one lasts 160 ticks (8 seconds), all at amplifier
            // 0, ambient, with no particles but a visible icon.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, FAVOUR, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, FAVOUR, 0, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 0, true, false, true));
            // Sending particles to clients needs a ServerLevel: 10 of them, spread 0.2, 0.25 and
            // 0.2.
            if (level instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.9,
                        pos.m_123343_() + 0.5, 10, 0.2, 0.25, 0.2, 0.01);
            }
            level.m_5594_(null, pos, ModSounds.UI_OFFERING.get(), SoundSource.BLOCKS, 0.8f, 1f);
            player.m_5661_(Component.m_237115_("message.melvadex.offering.favour")
                    .m_130940_(ChatFormatting.GOLD), true);
        } else {
            // The item was still taken and the bowl still filled; only the effects are withheld.
            player.m_5661_(Component.m_237115_("message.melvadex.offering.again")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
        // Consume on the server for both outcomes.
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6724_(BlockState state) {
        // Empty bowls never get random ticks, so only filled ones can clear.
        return state.m_61143_(FILLED);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rand) {
        if (state.m_61143_(FILLED) && rand.m_188503_(18) == 0) {
            // Flag 3 again, so clients see the bowl empty.
            level.m_7731_(pos, state.m_61124_(FILLED, false), 3);
        }
    }
}
