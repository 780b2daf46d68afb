package com.melvadex.item.skill;

import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * TIDE BREAKER — the tidal falchion. Water is the theme.
 *
 *  • PASSIVE  wave strike    — every blow leaves the victim drenched and slowed
 *  • breaker                 — a tidal wall erupts ahead of the wielder, striking and lifting foes
 */
public final class TideSkills {

    private TideSkills() {}

    // --- Tidal breaker --------------------------------------------------------------------------------

    public static boolean breaker(final ServerPlayer p, final ItemStack stack) {
        final ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // A near-vertical look leaves no usable horizontal part, so the direction falls back to
        // yaw alone.
        look = look.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0, p.m_146908_()) : look.m_82541_();
        // The wall's centre sits 2.4 blocks ahead of the player's feet.
        final Vec3 at = p.m_20182_().m_82549_(look.m_82490_(2.4));
        for (LivingEntity e : BladeSkills.targets(p, new AABB(at, at).m_82377_(4, 2.5, 4))) {
            // Squared horizontal distance. 16.5 is a radius of about 4.06 blocks, which trims the
            // box to a disc; height stays bounded by the box's 2.5.
            if (e.m_20182_().m_82546_(at).m_82542_(1, 0, 1).m_82556_() <= 16.5) {
                BladeSkills.strike(p, e, 1.7F, 0, 0.6);
                // Adds to the current motion rather than replacing it.
                e.m_5997_(0, 0.55, 0);
                e.f_19864_ = true;
                // 80 ticks (four seconds), against 50 ticks for an ordinary blow.
                waterlog(e, 80);
            }
        }
        Vfx.shockwave(level, at.m_82520_(0, 0.08, 0), 0.5F, 5.0F, 1.6F).color(0xFF3CE0DC).color2(0xFF0A5A66).duration(14).send();
        Vfx.splash(level, at, 4.0F).color(0xFF3CE0DC).send();
        Vfx.ring(level, at.m_82520_(0, 0.1, 0), 3.5F, 8.0F, 1.0F).color(0xFFE8FFFF).color2(0xFF3CE0DC).duration(14).send();
        Vfx.cracks(level, at.m_82520_(0, 0.05, 0), 3.2F).color(0xFF3CE0DC).duration(60).send();
        ScreenFx.shake(level, at, 1.2F, 10, 12);
        level.m_5594_(null, p.m_20183_(), ModSounds.COLOSSUS_SLAM.get(), SoundSource.PLAYERS, 1.2F, 1.2F);
        return true;
    }

    // --- PASSIVE: water on the blade --------------------------------------------------------------------

    /** Blows from the Breaker leave the victim drenched: its fire goes out and it is slowed. */
    public static void passive(final LivingHurtEvent event, final ServerPlayer attacker, final ItemStack stack) {
        waterlog(event.getEntity(), 50);
    }

    private static void waterlog(final LivingEntity e, final int ticks) {
        // Puts out fire, then applies a level-one slowing effect for the given ticks.
        e.m_20095_();
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 0));
    }
}
