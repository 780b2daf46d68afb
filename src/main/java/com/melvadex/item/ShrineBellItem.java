/*
 * Bell whose use runs for 60 ticks. Starting it rings a sound on the server, and each tenth
 * remaining tick sends a gold burst around a server player. Finishing calls ShrineManager.recall,
 * which spends one bell only on success and when the f_35937_ flag of the player's abilities is
 * false. A failed recall shows a grey action-bar message instead.
 */
package com.melvadex.item;

import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.ShrineManager;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * La Campanilla del Santuario. Al terminar de tocarla, devuelve al jugador al
 * último santuario; se gasta salvo en modo creativo. Sin santuario, solo avisa.
 */
public class ShrineBellItem extends Item {
    public ShrineBellItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The sound plays once, on the server; use starts on both sides so the holding animation
        // runs.
        if (!level.f_46443_) {
            level.m_5594_(null, player.m_20183_(), ModSounds.BOSS_WALTZ_BELL.get(),
                    SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Bursts go out only on the server and only when remaining is a multiple of 10, e.g. at 50
        // and 40 but not at 49.
        if (level.f_46443_ || remaining % 10 != 0) return;
        if (entity instanceof ServerPlayer sp) {
            Vfx.burst(level, sp.m_20182_().m_82520_(0, 1.0, 0), 8, 0.05f, 0.8f, 12, 4)
                    .color(0xFFFFD98A).send();
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer sp) {
            if (ShrineManager.recall(sp)) {
                // A failed recall leaves the stack whole.
                if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
            } else {
                sp.m_5661_(net.minecraft.network.chat.Component.m_237115_(
                        "message.melvadex.bell_no_shrine").m_130940_(net.minecraft.ChatFormatting.GRAY), true);
            }
        }
        // The same stack is returned, one smaller after a paid recall; a user that is not a server
        // player gets nothing.
        return stack;
    }

    /** Tres segundos de toque. */
    @Override public int m_8105_(ItemStack stack) { return 60; }
    /**
     * Bow pose while the bell rings.
     */
    @Override public net.minecraft.world.item.UseAnim m_6164_(ItemStack stack) {
        return net.minecraft.world.item.UseAnim.BOW;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, java.util.List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.melvadex.shrine_bell.tooltip")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
