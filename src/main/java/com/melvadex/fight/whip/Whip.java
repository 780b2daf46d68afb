/*
 * Computes where points of a whip lash sit during an attack and which entities it touches. extent
 * gives how far out the lash reaches as a fraction of full length at attack progress c. local
 * turns that into an offset for a point at fraction s along the lash. world rotates the offset by
 * yaw and adds it to the hand position. strike walks the lash from fraction `from` to the tip in
 * segments and passes each newly touched entity to onHit.
 */
package com.melvadex.fight.whip;

import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.Hits;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Whip {
    /**
     * Style ids shared by extent and local. Any other id takes each switch's default branch, which
     * in local is the hanging shape.
     */
    public static final int HANG = 0;
    public static final int DIAGONAL = 1;
    public static final int SWEEP = 2;
    public static final int SWEEP_BACK = 3;
    public static final int OVERHEAD = 4;
    public static final int THRUST = 5;
    public static final int PLANT = 6;
    public static final int COIL = 7;

    private Whip() {}

    /**
     * After the bounding call, applies the cubic u*u*(3-2u). For u in 0..1 it runs from 0 to 1,
     * and 0.5 maps to 0.5.
     */
    private static float ease(float u) {
        u = Mth.m_14036_(u, 0f, 1f); return u * u * (3f - 2f * u);
    }

    /**
     * The default lash, used for DIAGONAL, SWEEP, SWEEP_BACK and OVERHEAD, extends over the first
     * 0.28 of c and retracts from c = 0.72. Once both ease terms reach 1, it keeps 1 - 0.65 = 0.35
     * of full reach. That matches HANG's constant. THRUST settles at 1 - 0.6 = 0.4.
     */
    public static float extent(int style, float c) {
        return switch (style) {
            case THRUST -> {
                float jab = ease(c / 0.30f) * (1f - ease((c - 0.75f) / 0.25f) * 0.6f);
                yield jab;
            }
            case PLANT -> ease(c / 0.30f);
            case COIL  -> 0.55f + 0.30f * Mth.m_14031_(c * (float) Math.PI);
            case HANG  -> 0.35f;
            default -> ease(c / 0.28f) * (1f - ease((c - 0.72f) / 0.28f) * 0.65f);
        };
    }

    /**
     * A point's reach scales with s, so the lash fans out from the hand. lag delays progress by
     * 0.22*s, so the tip trails the handle. At c = 0.5 the handle (s = 0) gets tw from
     * (0.5-0.12)/0.60 = 0.633, which eases to about 0.695. The tip (s = 1) gets lag 0.28 and
     * (0.28-0.12)/0.60 = 0.267, which eases to about 0.175.
     */
    public static Vec3 local(int style, float c, float s, float length) {
        float reach = s * length * extent(style, c);
        float lag = Mth.m_14036_(c - 0.22f * s, 0f, 1f);
        float tw = ease(Mth.m_14036_((lag - 0.12f) / 0.60f, 0f, 1f));
        switch (style) {
            // The two sweep styles pass opposite angle bounds, -1.75/1.75 versus 1.75/-1.75, to
            // mirror direction. The -0.20*s*length term lowers points further along the lash.
            case SWEEP, SWEEP_BACK -> {
                float from = style == SWEEP ? -1.75f : 1.75f;
                float a = Mth.m_14179_(tw, from, -from);
                return new Vec3(-Mth.m_14031_(a) * reach, 0.25f * reach * Mth.m_14031_(s * (float) Math.PI) - 0.20f * s * length, Mth.m_14089_(a) * reach);
            }
            case DIAGONAL -> {
                float a = Mth.m_14179_(tw, -2.30f, 0.90f);
                float fl = Mth.m_14089_(a), si = Mth.m_14031_(a);
                return new Vec3(-si * reach * 0.80f, -si * reach * 0.55f + 0.20f * reach * Mth.m_14031_(s * (float) Math.PI), fl * reach * 0.95f + 0.30f * reach);
            }
            case OVERHEAD -> {
                float a = Mth.m_14179_(tw, 2.20f, -0.42f);
                float sway = 0.12f * reach * Mth.m_14031_(s * 6f + c * 9f);
                return new Vec3(sway, Mth.m_14031_(a) * reach, Mth.m_14089_(a) * reach);
            }
            case THRUST -> {
                // The factors (1 - s) and (1 - tw) make the wobble vanish at the tip and once tw
                // reaches 1. This leaves a straight jab along z, slightly below hand height.
                float nudge = 0.22f * length * Mth.m_14031_(s * 9f - c * 22f) * (1f - s) * (1f - tw);
                return new Vec3(nudge, -0.18f * reach + nudge * 0.5f, reach);
            }
            case PLANT -> {
                float plant = Mth.m_14031_(s * (float) Math.PI) * 0.25f * length * (1f - tw * 0.6f);
                return new Vec3(0, -Mth.m_14179_(tw, 0.20f, 0.85f) * reach + plant * 0.4f, Mth.m_14179_(tw, 0.6f, 0.55f) * reach + plant);
            }
            case COIL -> {
                // The angle advances with c and shifts by 4.2 per unit of s, so points wrap around
                // the hand. Height is 1.6*s - 1.2 and ignores reach. For example, s = 0 sits 1.2
                // below the hand and s = 1 sits 0.4 above it.
                float ang = c * (float) Math.PI * 2f * 2f - s * 4.2f;
                float r = 0.6f + reach * 0.35f;
                return new Vec3(Mth.m_14031_(ang) * r, -0.30f + s * 1.6f - 0.9f, Mth.m_14089_(ang) * r);
            }
            // HANG and unknown styles droop straight down by reach and pull back along z by
            // 0.35*reach*s.
            default -> {
                return new Vec3(0.08f * Mth.m_14031_(s * 5f), -reach, -0.35f * reach * s);
            }
        }
    }

    public static Vec3 world(Vec3 hand, float yawDeg, int style, float c, float s, float length) {
        Vec3 l = local(style, c, s, length);
        // Converts degrees to radians. Height passes through unrotated, while local x and z are
        // mixed through the two yaw terms.
        float y = yawDeg * (float) (Math.PI / 180);
        float sy = Mth.m_14031_(y), cy = Mth.m_14089_(y);
        return new Vec3(hand.f_82479_ - sy * l.f_82481_ - cy * l.f_82479_, hand.f_82480_ + l.f_82480_,
            hand.f_82481_ + cy * l.f_82481_ - sy * l.f_82479_);
    }

    /**
     * Seven samples step from `from` to 1. With from = 0.3 they are 0.4, 0.5 … 1.0. struck is
     * shared across calls, so each entity reaches onHit once per set, however many ticks of a
     * swing call this.
     */
    public static void strike(CombatMob mob, Vec3 hand, float yawDeg, int style, float c, float length, float from, double radius, Set<LivingEntity> struck, Consumer<LivingEntity> onHit) {
        final int n = 7;
        Vec3 prev = world(hand, yawDeg, style, c, from, length);
        for (int i = 1; i <= n; i++) {
            float s = from + (1f - from) * i / n;
            Vec3 next = world(hand, yawDeg, style, c, s, length);
            AABB box = new AABB(prev, next).m_82400_(radius + 0.5);
            for (LivingEntity e : Hits.victims(mob, box)) {
                if (struck.contains(e)) continue;
                Vec3 b = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                // The point tested is the entity position raised by half of m_20206_(). It must
                // lie within radius plus half of m_20205_ horizontally. Its height must lie within
                // radius plus half of m_20206_ plus 0.6 of the segment's mid height.
                if (distanceToSegment(b, prev, next) <= radius + e.m_20205_() * 0.5
                    && Math.abs(b.f_82480_ - (prev.f_82480_ + next.f_82480_) * 0.5) <= radius + e.m_20206_() * 0.5 + 0.6) {
                    struck.add(e);
                    onHit.accept(e);
                }
            }
            prev = next;
        }
    }

    /**
     * Measures distance in the x/z plane only. A segment shorter than 1e-3 horizontally, for
     * example a vertical one, is treated as point a. Example: a = (0,0), b = (4,0), p = (2,3)
     * gives len 16, t = 8/16 = 0.5, closest point (2,0) and distance 3.
     */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        double dx = b.f_82479_ - a.f_82479_, dz = b.f_82481_ - a.f_82481_;
        double len = dx * dx + dz * dz;
        double t = len < 1e-6 ? 0 : Mth.m_14008_(((p.f_82479_ - a.f_82479_) * dx + (p.f_82481_ - a.f_82481_) * dz) / len, 0, 1);
        double cx = a.f_82479_ + dx * t, cz = a.f_82481_ + dz * t;
        return Math.sqrt((p.f_82479_ - cx) * (p.f_82479_ - cx) + (p.f_82481_ - cz) * (p.f_82481_ - cz));
    }
}
