package com.melvadex.entity.boss;

import com.melvadex.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared rules for how a boss deals harm — who counts as a victim, the
 * multiplier pipeline, ward resistance and on-hit effects.
 */
public final class BossCombat {
    private BossCombat() {}

    /**
     * Only FROST and FLAME are reduced by wards; ECLIPSE and UMBRAL take a different damage
     * source; PHYSICAL and PLASMA add no side effect.
     */
    public enum Element { FROST, FLAME, ECLIPSE, PHYSICAL, PLASMA, UMBRAL }

    /** Never punch allies, creative or spectating players, or monsters the
     *  boss is neither hostile to nor targeting. */
    public static boolean isVictim(BossActor boss, LivingEntity e) {
        // Allies are rejected before any other test, so isAlly overrides everything, including
        // isFoe.
        if (!e.m_6084_() || boss.isAlly(e)) return false;
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        // Non-Enemy entities always count; an Enemy counts only if isFoe accepts it or the boss is
        // a Mob whose m_5448_() is that entity.
        return !(e instanceof Enemy) || boss.isFoe(e) || (boss.actor() instanceof Mob m && m.m_5448_() == e);
    }

    /**
     * The extra filter runs only on entities that already passed isVictim; pass v -> true to add
     * no filter.
     */
    public static List<LivingEntity> victims(BossActor boss, AABB box, Predicate<LivingEntity> extra) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : boss.actor().m_9236_().m_45976_(LivingEntity.class, box)) {
            if (isVictim(boss, e) && extra.test(e)) out.add(e);
        }
        return out;
    }

    public static DamageSource source(BossActor boss, Element element) {
        LivingEntity self = boss.actor();
        // ECLIPSE and UMBRAL build their source from the boss passed twice; every other element
        // uses the one-argument form.
        return (element == Element.ECLIPSE || element == Element.UMBRAL)
                ? self.m_269291_().m_269104_(self, self)
                : self.m_269291_().m_269333_(self);
    }

    /** Ward scaling: -40% from Rimeward (frost), -40% from Emberward (flame). */
    public static float wardFactor(LivingEntity victim, Element element) {
        // 0.60 means 40% less; with attack 10, multiplier 1.5 and scale 1, a warded victim takes 9
        // instead of 15.
        if (element == Element.FROST && victim.m_21023_(ModEffects.RIMEWARD.get())) return 0.60F;
        if (element == Element.FLAME && victim.m_21023_(ModEffects.EMBERWARD.get())) return 0.60F;
        return 1.0F;
    }

    public static void applyElement(LivingEntity victim, Element element) {
        // This works only because wardFactor drops below 1 just for a warded element; any new ward
        // returning less than 1 will also cancel side effects.
        if (wardFactor(victim, element) < 1.0F) return; // a warded victim suffers no side effects
        switch (element) {
            case FROST -> {
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1));
                // Each hit adds 60, but never beyond m_146888_() + 50, so repeated hits stop
                // stacking.
                victim.m_146917_(Math.min(victim.m_146891_() + 60, victim.m_146888_() + 50));
            }
            case FLAME -> victim.m_20254_(3);
            case ECLIPSE -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0));
            case UMBRAL -> victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
            default -> {}
        }
    }

    /** One strike at a victim with the full pipeline; returns true on hit. */
    public static boolean strike(BossActor boss, LivingEntity victim, float multiplier,
                                 Element element, double knockback) {
        // Damage is the attack attribute × multiplier × damageScale × wardFactor, so a ward scales
        // the final number.
        float damage = (float) boss.actor().m_21133_(Attributes.f_22281_)
                * multiplier * boss.damageScale() * wardFactor(victim, element);
        boolean hurt = victim.m_6469_(source(boss, element), damage);
        // Side effects and knockback follow only a hit that was accepted; a refused hit leaves the
        // victim untouched.
        if (hurt) {
            applyElement(victim, element);
            if (knockback > 0) {
                // Y is zeroed, so height difference never weakens the horizontal push.
                Vec3 push = victim.m_20182_().m_82546_(boss.actor().m_20182_()).m_82542_(1, 0, 1);
                // A victim standing on the boss's position has no direction; a fixed +Z push is
                // used instead.
                if (push.m_82556_() < 1.0E-4) push = new Vec3(0, 0, 1);
                push = push.m_82541_().m_82490_(knockback);
                // Lift is a quarter of the knockback: 0.9 gives 0.225 upward.
                victim.m_5997_(push.f_82479_, 0.25 * knockback, push.f_82481_);
                victim.f_19864_ = true;
            }
        }
        return hurt;
    }

    /** Projectile hits are credited to the boss as the thrower. Returns true on hit. */
    public static boolean projectileStrike(BossActor boss, Entity projectile, LivingEntity victim,
                                           float multiplier, Element element) {
        // Unlike strike, this checks isVictim itself and applies no knockback.
        if (!isVictim(boss, victim)) return false;
        float damage = (float) boss.actor().m_21133_(Attributes.f_22281_)
                * multiplier * boss.damageScale() * wardFactor(victim, element);
        boolean hurt = victim.m_6469_(boss.actor().m_269291_().m_269299_(projectile, boss.actor()), damage);
        if (hurt) applyElement(victim, element);
        return hurt;
    }

    // -- shared hit volumes --------------------------------------------------

    /** Everything in a horizontal disc around center, widened by each
     *  victim's half width. */
    public static int hitRadius(BossActor boss, Vec3 center, double radius, double height,
                                float mult, Element element, double knockback) {
        int n = 0;
        AABB box = new AABB(center, center).m_82377_(radius, 0, radius).m_82363_(0, height, 0)
                .m_82386_(0, -0.5, 0);
        for (LivingEntity e : victims(boss, box, v -> {
            double d = v.m_20182_().m_82542_(1, 0, 1).m_82554_(center.m_82542_(1, 0, 1));
            // The disc test is horizontal only: radius 3 reaches a victim 0.6 wide at up to 3.3.
            return d <= radius + v.m_20205_() * 0.5;
        })) if (strike(boss, e, mult, element, knockback)) n++;
        return n;
    }

    /** The expanding ring of force: only victims in the band [rIn, rOut]
     *  that haven't been touched by this wave yet. */
    public static int hitWave(BossActor boss, Vec3 center, double rIn, double rOut, float mult,
                              Element element, Set<Integer> alreadyHit) {
        int n = 0;
        // The box is padded by 1 beyond rOut so the 0.4 tolerance of the band below is still
        // inside it.
        AABB box = new AABB(center, center).m_82377_(rOut + 1, 3, rOut + 1);
        for (LivingEntity e : victims(boss, box, v -> true)) {
            // alreadyHit is keyed by entity id and filled in here; reuse one set for a whole wave,
            // or victims get hit again each call.
            if (alreadyHit.contains(e.m_19879_())) continue;
            double d = e.m_20182_().m_82542_(1, 0, 1).m_82554_(center.m_82542_(1, 0, 1));
            // the wave only catches victims standing on the ground near its height
            boolean grounded = e.m_20186_() - center.f_82480_ < 1.15 && e.m_20096_();
            // The band is widened by 0.4 each side: rIn 4 and rOut 5 catch distances 3.6 to 5.4.
            if (d >= rIn - 0.4 && d <= rOut + 0.4 && grounded) {
                // The id is recorded before the strike, so a refused hit still uses up that
                // victim's turn in this wave.
                alreadyHit.add(e.m_19879_());
                if (strike(boss, e, mult, element, 0.9)) n++;
            }
        }
        return n;
    }

    /** Forward cone for sweeps and cleaves. */
    public static int hitCone(BossActor boss, Vec3 origin, float yawDeg, float halfAngleDeg,
                              double length, float mult, Element element, double knockback) {
        int n = 0;
        Vec3 fwd = Vec3.m_82498_(0, yawDeg);
        AABB box = new AABB(origin, origin).m_82377_(length, 3, length);
        for (LivingEntity e : victims(boss, box, v -> true)) {
            Vec3 to = e.m_20182_().m_82546_(origin).m_82542_(1, 0, 1);
            double d = to.m_82553_();
            // Beyond length the square box still holds corners outside the cone's reach; under
            // 0.01 there is no usable direction.
            if (d > length || d < 0.01) continue;
            // Clamping guards acos, whose result is NaN if rounding pushes the dot product past
            // ±1.
            double angle = Math.toDegrees(Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(fwd), -1, 1)));
            // Vertical reach of 3 matches the box's half-height of 3.
            if (angle <= halfAngleDeg && Math.abs(e.m_20186_() - origin.f_82480_) < 3
                    && strike(boss, e, mult, element, knockback)) n++;
        }
        return n;
    }

    /** A straight beam from start along dir: hits every victim whose body
     *  center lies within radius of the segment. No knockback. */
    public static int hitBeam(BossActor boss, Vec3 start, Vec3 dir, double length,
                              double radius, float mult, Element element) {
        int n = 0;
        Vec3 end = start.m_82549_(dir.m_82541_().m_82490_(length));
        // Padded by radius + 1 so victims whose width widens the hit test are still in the query.
        AABB box = new AABB(start, end).m_82400_(radius + 1.0);
        for (LivingEntity e : victims(boss, box, v -> true)) {
            // distance from the segment to the entity's center, widened by its real radius
            Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            Vec3 ab = end.m_82546_(start);
            // t is clamped to 0..1 so the nearest point stays on the segment, not its infinite
            // line.
            double t = Mth.m_14008_(p.m_82546_(start).m_82526_(ab) / ab.m_82556_(), 0, 1);
            Vec3 closest = start.m_82549_(ab.m_82490_(t));
            // Radius 1 catches a 0.6-wide victim whose center is up to 1.3 from the segment.
            if (closest.m_82554_(p) <= radius + e.m_20205_() * 0.5) {
                if (strike(boss, e, mult, element, 0)) n++;
            }
        }
        return n;
    }
}
