/*
 * Drinks heal the player from a limited pool of charges held in the player's data, and the stack's
 * NBT only mirrors them. The server reads charges through PlayerDataEvents.get; the client, which
 * has no such data here, reads the mirrored tag instead. inventoryTick refreshes the mirror every
 * 10 ticks. Finishing the 26-tick drink spends a charge through useFlask, heals, refreshes the
 * mirror at once and syncs the player. The bar and tooltip only ever read the mirror.
 */
package com.melvadex.item;

import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Lumen Flask: a drinkable heal with limited charges. Charges are owned by the player's data;
 * they are mirrored into the stack's NBT so the bar ({@code isBarVisible}) and tooltip can read them.
 */
public class LumenFlaskItem extends Item {

    private static final String CHARGES = "Charges";
    private static final String MAX = "Max";

    public LumenFlaskItem(Properties properties) {
        super(properties);
    }

    /** HUD-mirror charges for any stack (0 when untagged). */
    public static int charges(ItemStack stack) {
        // With no tag this returns 0, and a tag without the key also reads as 0.
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(CHARGES);
    }

    public static int max(ItemStack stack) {
        // Falls back to 3 when MAX is absent, so an untagged flask reads as 0/3.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(MAX) ? tag.m_128451_(MAX) : 3;
    }

    /** Write player charges into the NBT so the durability bar tracks them. */
    private static void mirror(ItemStack stack, AureliaPlayerData data) {
        // Creates the tag if needed, but writes only when a value differs, so an unchanged stack's
        // tag is left as it is.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128451_(CHARGES) != data.flaskCharges() || tag.m_128451_(MAX) != data.flaskMax()) {
            tag.m_128405_(CHARGES, data.flaskCharges());
            tag.m_128405_(MAX, data.flaskMax());
        }
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Runs on the server only, on every 10th tick of the player's tick count, so the mirror
        // can trail the real charges by up to 9 ticks.
        if (!level.f_46443_ && entity instanceof ServerPlayer player && player.f_19797_ % 10 == 0) {
            mirror(stack, PlayerDataEvents.get(player));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client this predicts from the mirror, so a stale mirror can start or refuse the
        // drink animation while the server decides from the player data.
        int charges = level.f_46443_ ? charges(stack) : PlayerDataEvents.get(player).flaskCharges();
        if (charges <= 0) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.melvadex.flask_empty")
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            // Fails without starting use; the empty message is sent from the server only, so it
            // appears once.
            return InteractionResultHolder.m_19100_(stack);
        }
        // Only starts the drink; the heal happens in finishUsingItem once the use duration has
        // run.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            AureliaPlayerData data = PlayerDataEvents.get(player);
            // Heal, effects, mirror and sync all depend on useFlask returning true. The stack is
            // returned unchanged either way, so the flask is never used up.
            if (data.useFlask()) {
                // Potency scales the heal: with potency 2 it is 8 + 3 * 2 = 14 health.
                float heal = 8.0F + 3.0F * data.flaskPotency();
                player.m_5634_(heal);
                // A 60-tick effect at amplifier 0, not ambient and with particles hidden, but with
                // its icon shown.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, false, true));
                Vfx.burst(level, player.m_20182_().m_82520_(0, 1.0, 0), 26, 0.06F, 0.5F, 12, 5)
                        .color(0xFFFFD98A).send();
                Vfx.ring(level, player.m_20182_().m_82520_(0, 0.05, 0), 0.3F, 1.8F, 0.4F).style(3).duration(14).send();
                level.m_5594_(null, player.m_20183_(), ModSounds.ITEM_FLASK_DRINK.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
                // Mirrors right away rather than waiting for the 10-tick refresh, then sync pushes
                // the changed data to the client.
                mirror(stack, data);
                PlayerDataEvents.sync(player);
            }
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 26;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        // The bar stays visible even at 0 charges, when its width is 0.
        return true;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Width is out of 13: 2 of 3 charges gives round(8.67) = 9. Math.max keeps the divisor at
        // least 1 if max is stored as 0.
        return Math.round(13.0F * charges(stack) / Math.max(1, max(stack)));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        // One fixed warm colour, whatever the charge count.
        return Mth.m_14159_(1.0F, 0.85F, 0.35F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both numbers come from the mirrored NBT, so the tooltip shows whatever the last mirror
        // wrote.
        tooltip.add(Component.m_237110_("item.melvadex.lumen_flask.charges", charges(stack), max(stack))
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.melvadex.lumen_flask.tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
