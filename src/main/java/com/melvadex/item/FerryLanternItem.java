/*
 * Held lantern that makes nearby glow blocks pulse and answers damage to its holder with an area
 * burst limited by a cooldown. Every fifth tick, the inventory callback pulses GraveGlowBlock at
 * the holder's eye position, but only for the stack actually in a hand. The nested Events class
 * handles hurt events on server players holding a lantern. It starts a 240-tick cooldown on the
 * lantern item, sends visuals and a sound, then applies an effect to each Enemy in a box around
 * the player and raises a per-entity counter on it.
 */
package com.melvadex.item;

import com.melvadex.block.GraveGlowBlock;
import com.melvadex.item.skill.BladeSkills;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class FerryLanternItem extends Item {
    private static final int COOLDOWN = 240;

    public FerryLanternItem(Properties properties) {
        super(properties);
    }

    /**
     * Checks both hands by item type, not by stack, so a lantern in either hand counts.
     */
    public static boolean held(LivingEntity entity) {
        return entity.m_21205_().m_41720_() instanceof FerryLanternItem || entity.m_21206_().m_41720_() instanceof FerryLanternItem;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof LivingEntity living)) {
            return;
        }
        // Only runs when the entity's tick counter is a multiple of 5, so at most one pulse per
        // five ticks.
        if (entity.f_19797_ % 5 != 0) {
            return;
        }
        // Reference comparison: the callback runs for every carried copy, and only the copy in a
        // hand pulses, so a lantern stored in the inventory does nothing.
        if (living.m_21205_() == stack || living.m_21206_() == stack) {
            GraveGlowBlock.pulse(server, BlockPos.m_274561_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_()), 12);
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_(m_5524_() + ".light").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_(m_5524_() + ".answer").m_130940_(ChatFormatting.DARK_AQUA));
    }

    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                return;
            }
            // Needs a living entity as the cause and a positive amount; a hurt of zero or less
            // does not spend the cooldown.
            if (!(event.getSource().m_7639_() instanceof LivingEntity) || event.getAmount() <= 0.0F || !held(player)) {
                return;
            }
            // The main hand is preferred; held() already ensures one hand has a lantern, so when
            // the main hand does not, the off hand does.
            Item lantern = player.m_21205_().m_41720_() instanceof FerryLanternItem ? player.m_21205_().m_41720_() : player.m_21206_().m_41720_();
            // Cooldowns are keyed by item, so all of a player's lantern stacks share one timer.
            if (player.m_36335_().m_41519_(lantern)) {
                return;
            }
            // The cooldown is set before any effect, so it is used up even when no enemy is in
            // range.
            player.m_36335_().m_41524_(lantern, COOLDOWN);
            ServerLevel level = player.m_284548_();
            Vec3 c = player.m_20182_();
            Vfx.shockwave(level, c.m_82520_(0.0, 0.08, 0.0), 0.4F, 5.6F, 1.0F)
                    .color(-2099457).color2(-7345678).duration(12).send();
            Vfx.dome(level, c.m_82520_(0.0, 1.0, 0.0), 0.4F, 5.0F)
                    .color(-7345678).color2(-14992804).duration(10).send();
            level.m_5594_(null, player.m_20183_(), ModSounds.ITEM_FERRY_LANTERN.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // The box is the player's position grown by 5.5 on x and z and by 3 on y, 11 × 6 × 11
            // in all; BladeSkills.targets decides which entities inside it are returned.
            for (LivingEntity e : BladeSkills.targets(player, new AABB(c, c).m_82377_(5.5, 3.0, 5.5))) {
                if (!(e instanceof Enemy)) {
                    continue;
                }
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 2));
                // Adds 40 to the counter but caps it at m_146888_ plus 120: with a value of 140
                // there and a counter of 240, the result is min(280, 260) = 260.
                e.m_146917_(Math.min(e.m_146891_() + 40, e.m_146888_() + 120));
            }
        }
    }
}
