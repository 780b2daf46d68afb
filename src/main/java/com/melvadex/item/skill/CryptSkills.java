/*
 * Spade skills built on BladeSkills helpers: gravedig takes candidates from BladeSkills.targets,
 * keeps those close by or inside a yaw cone, strikes each as physical, then lifts them and applies
 * a strong effect before sending ground visuals, a screen shake and a sound. passive scales
 * outgoing damage in the LivingHurtEvent when the target's m_6336_ is MobType.f_21641_.
 */
package com.melvadex.item.skill;

import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Active and passive skill of the spade weapon.
 */
public final class CryptSkills {

    /**
     * Holds static methods only, so instances are blocked.
     */
    private CryptSkills() {
    }

    /** Gravedig — hits targets close by or in a cone ahead, lifting and slowing them. */
    public static boolean gravedig(ServerPlayer p, ItemStack stack) {
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // Same near-vertical fallback to a yaw-only direction as BladeSkills' flat look.
        look = look.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0, p.m_146908_()) : look.m_82541_();
        // Look yaw from Hits.yawTo, compared with each target's yaw below.
        float yaw = Hits.yawTo(Vec3.f_82478_, look);
        Vec3 from = p.m_20182_();
        for (LivingEntity e : BladeSkills.targets(p, new AABB(from, from).m_82377_(6.5, 3, 6.5))) {
            Vec3 to = e.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
            double d = to.m_82553_();
            // Skips targets beyond 6.2 flat; within 1.2 any direction counts, farther out the yaw
            // difference passed through Mth.m_14177_ must be at most 38 in absolute value.
            if (d > 6.2 || (d > 1.2
                    && Math.abs(Mth.m_14177_(Hits.yawTo(Vec3.f_82478_, to) - yaw)) > 38)) continue;
            BladeSkills.strike(p, e, 1.5F, BladeSkills.PHYSICAL, 0.9);
            // Adds 0.5 upward on top of strike's shove, which already gave 0.18 up for knockback
            // 0.9 when the damage landed.
            e.m_5997_(0, 0.5, 0);
            e.f_19864_ = true;
            // Applied even when strike's damage was rejected.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 3));
        }
        // Visual wavefront along the look direction.
        for (int i = 1; i <= 4; i++) {
            // Wavefront points at 1.4, 2.8, 4.2 and 5.6 along the look, with a grasp effect at the
            // second and fourth.
            Vec3 at = from.m_82549_(look.m_82490_(i * 1.4));
            Vfx.burst(level, at.m_82520_(0, 0.3, 0), 10, 0.45F, 0.5F, 17, 2)
                    .color(0xFFD8CFB4).send();
            if (i % 2 == 0) Vfx.grasp(level, at, 1.3F).color(0xFF74C858).color2(0xFFC0F29A).send();
        }
        Vfx.cracks(level, from.m_82549_(look.m_82490_(1.6)).m_82520_(0, 0.05, 0), 4F)
                .color(0xFFC0F29A).color2(0xFF74C858).duration(60).send();
        ScreenFx.shake(level, from, 0.9F, 8, 10.0);
        level.m_5594_(null, p.m_20183_(), ModSounds.ITEM_SPADE_SKILL.get(), SoundSource.PLAYERS, 1.2F, 1.0F);
        return true;
    }

    /** Passive: +25% damage against undead, plus a brief slow. */
    public static void passive(LivingHurtEvent event, ServerPlayer attacker, ItemStack stack) {
        LivingEntity e = event.getEntity();
        // Multiplies damage, e.g. 10 becomes 12.5, and adds a 40-tick effect at amplifier 0.
        if (e.m_6336_() == MobType.f_21641_) {
            event.setAmount(event.getAmount() * 1.25F);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
        }
    }
}
