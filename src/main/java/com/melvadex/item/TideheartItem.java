/*
 * Casts a pulse on the server when right-clicked. The user gains two timed effects, living targets
 * within the area are pushed outward and upward and slowed, visuals and a sound play, and the item
 * goes on an 1100-tick cooldown. While the item sits in either hand, the inventory tick reapplies
 * a short hidden-particle effect every 40 game ticks.
 */
package com.melvadex.item;

import com.melvadex.item.skill.BladeSkills;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TideheartItem extends LoreItem {

    /**
     * 1100 ticks is 55 seconds.
     */
    private static final int COOLDOWN = 1100;

    public TideheartItem(Item.Properties props) {
        super(props, true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // The position is captured once, so every push direction and effect is measured from the
        // same point.
        Vec3 center = sp.m_20182_();
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, 2));      // 12s
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0));

        // Pulse: push nearby foes outward and slow them.
        sp.m_20095_();
        // The search box extends 4.5 blocks horizontally and 2 blocks vertically around the user.
        for (LivingEntity target : BladeSkills.targets(sp, sp.m_20191_().m_82377_(4.5, 2.0, 4.5))) {
            // Multiplying y by zero keeps the push horizontal.
            Vec3 out = target.m_20182_().m_82546_(center).m_82542_(1, 0, 1);
            // A target standing at the user's x and z has no direction to normalise, so it is
            // pushed toward +z instead.
            out = out.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : out.m_82541_();
            out = out.m_82490_(1.3);
            target.m_5997_(out.f_82479_, 0.4, out.f_82481_);
            // Marking the target makes its new velocity reach clients.
            target.f_19864_ = true;
            target.m_20095_();
            // Slowness-style effect at amplifier 1 for 80 ticks.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
        }

        Vfx.dome(server, center.m_82520_(0, 1, 0), 0.6f, 2.4f).color(0xFF3CE0DC).color2(0xFF0A5A66).duration(26).send();
        Vfx.splash(server, center, 4f).color(0xFF3CE0DC).send();
        Vfx.shockwave(server, center.m_82520_(0, 0.08, 0), 0.5f, 5f, 1.4f).color(0xFF3CE0DC).color2(0xFF0A5A66).duration(12).send();
        server.m_5594_(null, sp.m_20183_(), ModSounds.COLOSSUS_WAVE.get(),
                SoundSource.PLAYERS, 0.9F, 1.5F);

        sp.m_36335_().m_41524_(this, COOLDOWN);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** While held, reapplies its effect every two seconds. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_ || !(entity instanceof LivingEntity living)) return;
        // The effect lasts 100 ticks and is refreshed every 40, so it never lapses while the item
        // is held.
        if (level.m_46467_() % 40 != 0) return;
        // This compares object references, so only this exact stack in the main hand or offhand
        // counts.
        boolean held = living.m_21205_() == stack || living.m_21206_() == stack;
        if (held) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 100, 0, true, false, true));
        }
    }
}
