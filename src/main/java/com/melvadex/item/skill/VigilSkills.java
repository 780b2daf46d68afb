/*
 * Implements the staff's three ice skills as static server-side routines: a passive that counts
 * hits on one foe, a volley of three lances, and a ground blast sized by charge. Each path ends in
 * chill, which raises the frozen value and adds a MobEffects.f_19597_ effect. The passive keeps
 * its streak in three tags on the staff stack, so the streak belongs to the item, not the player.
 * Targets come from BladeSkills.targets, and rimeLance defers each lance through
 * SkillScheduler.later, so lance runs ticks after the cast.
 */
package com.melvadex.item.skill;

import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * The staff skills: ice that freezes and slows whatever it hits.
 */
public final class VigilSkills {

    /**
     * Tag keys on the staff: the current streak length, the m_19879_ value of the foe last hit,
     * and the game time of that hit.
     */
    private static final String COUNT = "TollCount";
    private static final String FOE = "TollFoe";
    private static final String WHEN = "TollWhen";

    private VigilSkills() {
    }

    /**
     * The new frozen value is the smaller of the current value plus 40 and m_146888_ plus
     * frozenTicks, so each hit adds at most 40. For example, with a current value of 100,
     * frozenTicks of 50 and a base of 140, min(140, 190) gives 140. The effect lasts frozenTicks /
     * 2 ticks, but never less than 20, at amplifier slow.
     */
    private static void chill(LivingEntity e, int frozenTicks, int slow) {
        e.m_146917_(Math.min(e.m_146891_() + 40, e.m_146888_() + frozenTicks));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Math.max(20, frozenTicks / 2), slow, false, true, true));
    }

    /* --------------------------------------------------------------------- */
    /* passive: every third hit on the same foe shatters                      */
    /* --------------------------------------------------------------------- */

    public static void tollPassive(LivingHurtEvent event, ServerPlayer p, ItemStack staff) {
        LivingEntity target = event.getEntity();
        // a soft chill on a simple hit
        chill(target, 50, 0);

        CompoundTag tag = staff.m_41784_();
        long now = p.m_9236_().m_46467_();
        // The streak continues only when the same foe is hit again within 100 ticks of the
        // previous hit; any other hit restarts it at 1. Hits on one foe at ticks 0, 60 and 170
        // give counts 1, 2, 1, because 170 − 60 = 110 is over 100.
        int count = (tag.m_128451_(FOE) == target.m_19879_() && now - tag.m_128454_(WHEN) <= 100L)
                ? tag.m_128451_(COUNT) + 1 : 1;
        // Foe and time are written on every hit, including the third, so each later hit measures
        // its window from the most recent one.
        tag.m_128405_(FOE, target.m_19879_());
        tag.m_128356_(WHEN, now);

        if (count < 3) {
            tag.m_128405_(COUNT, count);
            return;
        }
        // the third hit within 100 ticks on the same foe: bonus damage and a splash around it
        tag.m_128405_(COUNT, 0);
        event.setAmount(event.getAmount() * 1.5F);

        ServerLevel level = p.m_284548_();
        Vec3 at = target.m_20182_();
        Vfx.iceSpikes(level, at, 2.2F, 1.8F, 8, 34).send();
        Vfx.shockwave(level, at.m_82520_(0, 0.08, 0), 0.3F, 3.6F, 0.9F)
                .color(0xFFDFF6FF).color2(0xFF8FE9F2).duration(10).send();
        level.m_5594_(null, target.m_20183_(), ModSounds.ISVARD_ICE_CRACK.get(), SoundSource.PLAYERS, 0.9F, 1.2F);

        // The splash is 40% of the player's Attributes.f_22281_ value, so a value of 10 deals 4.
        // Every entity in the box grown by 3, 2, 3 around the foe takes it, except the foe itself.
        float splash = (float) p.m_21133_(Attributes.f_22281_) * 0.4F;
        for (LivingEntity other : BladeSkills.targets(p, new AABB(at, at).m_82377_(3, 2, 3))) {
            if (other == target) continue;
            // chill runs only when m_6469_ returns true, so a rejected hit leaves that entity
            // unchilled.
            if (other.m_6469_(p.m_269291_().m_269104_(p, p), splash)) chill(other, 60, 1);
        }
        chill(target, 80, 1);
    }

    /* --------------------------------------------------------------------- */
    /* rime lance: three lances, fired one after another                      */
    /* --------------------------------------------------------------------- */

    public static boolean rimeLance(ServerPlayer p, ItemStack staff) {
        // Schedules lances at delays of 0, 5 and 10 ticks. The loop index is copied into n because
        // the lambda needs an effectively final value.
        for (int i = 0; i < 3; i++) {
            final int n = i;
            SkillScheduler.later(i * 5, () -> {
                // The player is checked again when each lance fires, because their state can
                // change during the delay.
                if (p.m_6084_() && !p.m_213877_()) lance(p, n);
            });
        }
        p.m_9236_().m_5594_(null, p.m_20183_(), ModSounds.ISVARD_LANCE_CAST.get(), SoundSource.PLAYERS, 0.9F, 1.3F);
        return true;
    }

    private static void lance(ServerPlayer p, int n) {
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        // side has no y part, and it shrinks toward zero as look turns vertical. Below a squared
        // length of 1.0e-4 it is replaced by (1, 0, 0), so the fan still has a direction.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        side = side.m_82556_() < 1.0e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        // n of 0, 1 and 2 shifts the start by −0.45, 0 and +0.45 along side, which fans the three
        // lances across the player's view.
        Vec3 from = p.m_146892_().m_82549_(look.m_82490_(0.9)).m_82549_(side.m_82490_((n - 1) * 0.45))
                .m_82520_(0, 0.25, 0);
        // The reach is 28 blocks, and it is cut short at the first collider block.
        Vec3 end = from.m_82549_(look.m_82490_(28.0));

        BlockHitResult wall = level.m_45547_(new ClipContext(from, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();

        LivingEntity struck = null;
        double best = Double.MAX_VALUE;
        // Finds the nearest entity along from→end. Each entity's mid-height point is projected
        // onto the segment, with the fraction u clamped to 0..1. len2 is floored so the division
        // stays finite when from and end coincide.
        Vec3 ab = end.m_82546_(from);
        double len2 = Math.max(1.0e-6, ab.m_82556_());
        for (LivingEntity e : BladeSkills.targets(p, new AABB(from, end).m_82400_(1.0))) {
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            double u = Math.max(0, Math.min(1, c.m_82546_(from).m_82526_(ab) / len2));
            Vec3 near = from.m_82549_(ab.m_82490_(u));
            // The threshold grows with the entity's size. For m_20205_ of 0.6 and m_20206_ of 1.8
            // it is (0.5+0.3)² + 1.8²·0.2 = 0.64 + 0.648 = 1.288. u·len2 grows with distance along
            // the lance, so the closest qualifying entity wins, and end moves to its point so the
            // beam stops there.
            if (near.m_82557_(c) <= Math.pow(0.5 + e.m_20205_() * 0.5, 2) + e.m_20206_() * e.m_20206_() * 0.2
                    && u * len2 < best) {
                best = u * len2;
                struck = e;
                end = near;
            }
        }

        Vfx.lance(level, from, end, 0).duration(8).send();
        level.m_5594_(null, p.m_20183_(), ModSounds.WEAPON_VIGIL_LANCE.get(), SoundSource.PLAYERS, 0.9F,
                0.95F + n * 0.08F);
        if (struck != null) {
            // A hit deals 70% of the player's Attributes.f_22281_ value. Like the splash, it
            // chills only if m_6469_ accepts it.
            float damage = (float) p.m_21133_(Attributes.f_22281_) * 0.7F;
            if (struck.m_6469_(p.m_269291_().m_269104_(p, p), damage)) chill(struck, 70, 1);
            Vfx.burst(level, end, 12, 0.3F, 0.3F, 4, 0).color(0xFF8FE9F2).send();
        } else if (wall.m_6662_() != HitResult.Type.MISS) {
            Vfx.iceSpikes(level, end.m_82520_(0, -0.2, 0), 0.6F, 0.8F, 3, 30).send();
        }
    }

    /* --------------------------------------------------------------------- */
    /* toll falls: ice bursts from the ground ahead                           */
    /* --------------------------------------------------------------------- */

    /**
     * Ice bursts up from the ground a little ahead of the player.
     * {@code charge} in ticks, up to 30, widens the blast and strengthens the hit.
     */
    public static void tollFalls(ServerPlayer p, int charge) {
        ServerLevel level = p.m_284548_();
        // Power scales charge linearly up to 30 ticks. A charge of 15 gives power 0.5 and radius
        // 3.5; a charge of 30 or more caps power at 1 and radius at 4.
        float power = Math.min(1f, charge / 30f);
        // The look vector is flattened to the ground plane. When the player looks straight up or
        // down it is near zero, so a vector built from p.m_146908_() is used instead.
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        look = look.m_82556_() < 1.0e-4 ? Vec3.m_82498_(0, p.m_146908_()) : look.m_82541_();
        // The blast centre is 2.6 blocks ahead of the player's feet.
        Vec3 at = p.m_20182_().m_82549_(look.m_82490_(2.6));
        float radius = 3.0F + power;

        Vfx.shockwave(level, at.m_82520_(0, 0.08, 0), 0.4F, radius + 1.2F, 1.2F)
                .color(0xFFDFF6FF).color2(0xFF8FE9F2).duration(14).send();
        Vfx.iceSpikes(level, at, radius * 0.7F, 2.0F + power, 10, 40).send();
        Vfx.cracks(level, at.m_82520_(0, 0.05, 0), radius).color(0xFFDFF6FF).color2(0xFF8FE9F2).duration(70).send();
        ScreenFx.shake(level, at, 0.9F + 0.5F * power, 10, 14.0);

        level.m_5594_(null, p.m_20183_(), ModSounds.ISVARD_STAFF_PLANT.get(), SoundSource.PLAYERS, 1, 1.1F);
        level.m_5594_(null, p.m_20183_(), ModSounds.ISVARD_ICE_CRACK.get(), SoundSource.PLAYERS, 0.9F, 1.0F);

        for (LivingEntity e : BladeSkills.targets(p, new AABB(at, at).m_82377_(radius, 2.5, radius))) {
            // The box test is square, so this also drops entities whose squared distance exceeds
            // (radius + half m_20205_)² + 6. For a radius of 3.5 and a width of 0.6 that is 3.8² +
            // 6 = 20.44, about 4.5 blocks.
            if (e.m_20182_().m_82557_(at) > (radius + e.m_20205_() * 0.5) * (radius + e.m_20205_() * 0.5) + 6.0) continue;
            // The strike multiplier rises from 1.25 at no charge to 1.75 at full charge.
            BladeSkills.strike(p, e, 1.25F + 0.5F * power, 1, 0.6);
            // tossed upward
            e.m_5997_(0, 0.32, 0);
            e.f_19864_ = true;
            chill(e, 80, 1);
        }
    }
}
