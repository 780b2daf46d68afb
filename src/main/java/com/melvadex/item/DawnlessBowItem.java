/*
 * Bow whose arrows carry flags in persistent data, which two Forge event handlers read back later.
 * customArrow tags each arrow under ARROW. While BloodMoon.isActive holds for the arrow's level,
 * it also sets TRUE and raises a byte value read through m_36796_ by 2, capped at Byte.MAX_VALUE.
 * onJoin clears TRUE once on the server and scales the arrow's motion by 1.5. onHurt handles hits
 * by ARROW-tagged arrows: a victim whose stored MARKED expiry is still ahead takes extra damage,
 * otherwise it gets a mark visual, and in both cases the mark is renewed.
 */
package com.melvadex.item;

import com.melvadex.registry.ModItems;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.BloodMoon;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DawnlessBowItem extends BowItem {
    /**
     * Persistent-data keys: ARROW is set on every arrow this bow makes, TRUE is a one-shot flag
     * that onJoin consumes, and MARKED stores on the victim the game time at which its mark runs
     * out.
     */
    public static final String ARROW = "Dawnless";
    public static final String TRUE = "DawnlessTrue";
    public static final String MARKED = "DawnlessQuarry";

    /**
     * MARK_TICKS is both the expiry offset written to MARKED and the effect duration; MARKED_BONUS
     * multiplies damage against a marked target, so 10 becomes 13.
     */
    public static final int MARK_TICKS = 200;
    public static final float MARKED_BONUS = 1.3F;

    public DawnlessBowItem(Properties properties) {
        super(properties);
    }

    public AbstractArrow customArrow(AbstractArrow arrow) {
        arrow.getPersistentData().m_128379_(ARROW, true);
        if (BloodMoon.isActive(arrow.m_9236_())) {
            arrow.getPersistentData().m_128379_(TRUE, true);
            // Math.min keeps the sum inside a byte before the cast: 126 + 2 = 128 is clamped to
            // 127 instead of wrapping to -128.
            arrow.m_36767_((byte) Math.min(Byte.MAX_VALUE, arrow.m_36796_() + 2));
        }
        return arrow;
    }

    @Override
    public int m_6473_() {
        return 15;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return repair.m_150930_(ModItems.QUARRY_THREAD.get()) || super.m_6832_(stack, repair);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip.moon").m_130940_(ChatFormatting.DARK_RED));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client-side joins are skipped, so only the server applies the speed boost.
        if (event.getLevel().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof AbstractArrow arrow && arrow.getPersistentData().m_128471_(TRUE)) {
            // The flag is removed before scaling so the boost happens once; if it stayed, any
            // later join of the same entity would multiply the motion again.
            arrow.getPersistentData().m_128473_(TRUE);
            arrow.m_20256_(arrow.m_20184_().m_82490_(1.5));
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Only damage whose source entity is an ARROW-tagged arrow is handled; TRUE is not checked
        // here, so every arrow from this bow marks, Blood Moon or not.
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow) || !arrow.getPersistentData().m_128471_(ARROW)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        // The mark counts while the stored expiry is later than now: marked at time 1000, it lasts
        // until 1200, so a hit at 1150 gets the bonus and a hit at 1200 does not.
        boolean marked = victim.getPersistentData().m_128454_(MARKED) > now;
        if (marked) {
            event.setAmount(event.getAmount() * MARKED_BONUS);
        } else {
            // The visual is sent only for a fresh mark, so repeated hits on a marked target do not
            // resend it.
            Vfx.mark(level, victim, MARK_TICKS).color(-2090968).color2(-20320).send();
        }
        // This runs on both branches, so each hit resets the expiry to now + 200, and a target hit
        // at least once every 200 ticks stays marked.
        victim.getPersistentData().m_128356_(MARKED, now + MARK_TICKS);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, MARK_TICKS, 0, true, false, false));
    }
}
