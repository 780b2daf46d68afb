package com.melvadex.entity.combat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Shared boss impact geometry + damage delivery.
 * Victims are non-creative, non-spectator players and non-allied mobs
 * (hostile mobs only when they are foes or the boss's target).
 * Cones are top-down (yaw forward).
 */
public final class Hits {

    private Hits() {
    }

    public static boolean isVictim(CombatMob mob, LivingEntity e) {
        // Allies are rejected before the player check, so an allied player is never a victim.
        if (e == mob || !e.m_6084_() || mob.isAlly(e)) return false;
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        // Mobs that are not Enemy are victims by default. Enemy mobs are victims only when they
        // are foes or the boss's current target.
        return !(e instanceof Enemy) || mob.isFoe(e) || e == mob.m_5448_();
    }

    public static List<LivingEntity> victims(CombatMob mob, AABB box) {
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : mob.m_9236_().m_45976_(LivingEntity.class, box)) {
            if (isVictim(mob, e)) out.add(e);
        }
        return out;
    }

    /** Victims within a flat (XZ) circle, band {@code height} tall. */
    public static List<LivingEntity> inRadius(CombatMob mob, Vec3 c, double r, double height) {
        List<LivingEntity> out = new ArrayList<>();
        AABB box = new AABB(c, c).m_82377_(r, 0, r).m_82363_(0, height, 0)
                .m_82386_(0, -0.75, 0);
        for (LivingEntity e : victims(mob, box)) {
            // The allowance of half m_20205_() lets an entity count when its edge reaches the
            // circle. With r = 3 and m_20205_() = 0.6, anything within 3.3 flat counts.
            if (flat(e.m_20182_(), c) <= r + e.m_20205_() * 0.5) out.add(e);
        }
        return out;
    }

    /** Victims inside an annulus between {@code inner} and
     *  {@code outer}, below {@code height} and above 2 blocks under
     *  the centre. */
    public static List<LivingEntity> inRing(CombatMob mob, Vec3 c, double inner,
                                            double outer, double height) {
        List<LivingEntity> out = new ArrayList<>();
        AABB box = new AABB(c, c).m_82377_(outer + 1, 3, outer + 1);
        for (LivingEntity e : victims(mob, box)) {
            double d = flat(e.m_20182_(), c);
            if (d < inner - e.m_20205_() * 0.5 || d > outer + e.m_20205_() * 0.5
                    || e.m_20186_() - c.f_82480_ >= height || e.m_20186_() - c.f_82480_ <= -2) {
                continue;
            }
            out.add(e);
        }
        return out;
    }

    /** Victims inside a top-down cone from {@code origin} facing
     *  {@code yawDeg}, half-angle {@code halfDeg}, reach
     *  {@code range}, {@code height} tall. Close victims (within a
     *  block) always count. */
    public static List<LivingEntity> inCone(CombatMob mob, Vec3 origin, float yawDeg,
                                            float halfDeg, double range, double height) {
        List<LivingEntity> out = new ArrayList<>();
        Vec3 fwd = Vec3.m_82498_(0, yawDeg);
        AABB box = new AABB(origin, origin).m_82377_(range + 1, height, range + 1);
        for (LivingEntity e : victims(mob, box)) {
            Vec3 to = e.m_20182_().m_82546_(origin).m_82542_(1, 0, 1);
            double d = to.m_82553_() - e.m_20205_() * 0.5;
            // Reach is measured to the entity's near edge, and up to 2.5 blocks below the origin
            // still counts.
            if (d > range || e.m_20186_() - origin.f_82480_ > height || origin.f_82480_ - e.m_20186_() > 2.5) continue;
            // Within a block the angle is forced to 0, so very close victims hit regardless of
            // facing. The clamp keeps acos from getting NaN through rounding past ±1.
            double ang = d < 1 ? 0 : Math.toDegrees(
                    Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(fwd), -1, 1)));
            if (ang <= halfDeg) out.add(e);
        }
        return out;
    }

    /** Victims within {@code radius} of the segment {@code start→end}. */
    public static List<LivingEntity> inLine(CombatMob mob, Vec3 start, Vec3 end,
                                            double radius, double height) {
        List<LivingEntity> out = new ArrayList<>();
        Vec3 ab = end.m_82546_(start);
        // The floor stops division by zero when start equals end. u then clamps to 0 and the test
        // becomes a circle around start.
        double len2 = Math.max(1.0e-6, ab.m_82556_());
        AABB box = new AABB(start, end).m_82377_(radius + 1.5, height, radius + 1.5);
        for (LivingEntity e : victims(mob, box)) {
            // Distance is taken from the entity's mid-height point, not its feet.
            Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            double u = Mth.m_14008_(p.m_82546_(start).m_82526_(ab) / len2, 0, 1);
            Vec3 closest = start.m_82549_(ab.m_82490_(u));
            if (flat(closest, p) <= radius + e.m_20205_() * 0.5
                    && Math.abs(closest.f_82480_ - p.f_82480_) < height) out.add(e);
        }
        return out;
    }

    /** Melee damage scaled to the boss's attack damage attribute.
     *  {@code heavy} hits disable a blocking player's shield and deal
     *  60%. Returns whether the hit landed. */
    public static boolean strike(CombatMob mob, LivingEntity victim, float mult, boolean heavy) {
        // Damage is attribute × mult × damageScale. With 10 × 1.5 × 1.0 = 15, a heavy hit on a
        // blocking player deals 9.
        float dmg = (float) mob.m_21133_(Attributes.f_22281_) * mult * mob.damageScale();
        if (heavy && victim instanceof Player p && p.m_21254_()) {
            p.m_36384_(true); // disable the shield
            dmg *= 0.6f;
            victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12347_,
                    mob.m_5720_(), 1f, 0.9f);
        }
        return victim.m_6469_(mob.m_269291_().m_269333_(mob), dmg);
    }

    /** Magic damage (same scaling, no guard break). */
    public static boolean magic(CombatMob mob, LivingEntity victim, float mult) {
        float dmg = (float) mob.m_21133_(Attributes.f_22281_) * mult * mob.damageScale();
        return victim.m_6469_(mob.m_269291_().m_269104_(mob, mob), dmg);
    }

    /** Magic damage equal to {@code fraction} of the victim's max health. */
    public static boolean sunder(CombatMob mob, LivingEntity victim, float fraction) {
        // Ignores the attack attribute and damageScale. A fraction of 0.25 against 40 max health
        // deals 10.
        return victim.m_6469_(mob.m_269291_().m_269104_(mob, mob),
                victim.m_21233_() * fraction);
    }

    /** Knock the victim away from {@code from}, horizontal {@code h}
     *  with vertical {@code v}. */
    public static void shove(LivingEntity victim, Vec3 from, double h, double v) {
        Vec3 dir = victim.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
        // Below 0.01 blocks of flat offset the direction is undefined, so it falls back to +Z
        // rather than normalizing a zero vector.
        dir = (dir.m_82556_() < 1.0e-4 ? new Vec3(0, 0, 1) : dir.m_82541_()).m_82490_(h);
        victim.m_5997_(dir.f_82479_, v, dir.f_82481_);
        victim.f_19864_ = true;
    }

    /** Pull the victim horizontally toward {@code to}. */
    public static void pull(LivingEntity victim, Vec3 to, double strength) {
        Vec3 d = to.m_82546_(victim.m_20182_()).m_82542_(1, 0, 1);
        // Skips the pull within 0.2 blocks (0.04 squared), which avoids normalizing a near-zero
        // vector.
        if (d.m_82556_() > 0.04) {
            d = d.m_82541_().m_82490_(strength);
            victim.m_5997_(d.f_82479_, 0, d.f_82481_);
            victim.f_19864_ = true;
        }
    }

    /** Horizontal (top-down) distance. */
    public static double flat(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_, dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Minecraft yaw from {@code from} toward {@code to} (top-down). */
    public static float yawTo(Vec3 from, Vec3 to) {
        // The constant converts radians to degrees. Subtracting 90 makes +Z come out as yaw 0,
        // Minecraft's convention.
        return (float) (Mth.m_14136_(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_) * 57.2957763671875) - 90f;
    }
}
