package com.melvadex.fight.prop;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Steering math for props: pure vector math, no AI goals.
 */
public final class Homing {

    private Homing() {
    }

    /**
     * Turn {@code velocity} toward {@code target} at most {@code maxTurnDeg}, keeping
     * {@code speed}. Uses spherical interpolation. A stationary prop takes the straight shot.
     */
    public static Vec3 steer(Vec3 pos, Vec3 velocity, Vec3 target, double speed, double maxTurnDeg) {
        Vec3 want = target.m_82546_(pos);
        if (want.m_82556_() < 1.0E-6) {
            // At the target it keeps its heading at the given speed, or goes along +Z if it has no
            // velocity.
            return velocity.m_82556_() < 1.0E-9 ? new Vec3(0, 0, speed) : velocity.m_82541_().m_82490_(speed);
        }
        want = want.m_82541_();
        Vec3 have = velocity.m_82556_() < 1.0E-9 ? want : velocity.m_82541_();

        // Rounding can push the dot product just outside [-1, 1], where acos returns NaN.
        double dot = Mth.m_14008_(have.m_82526_(want), -1.0, 1.0);
        double angle = Math.acos(dot);
        double max = Math.toRadians(maxTurnDeg);
        // A near-zero angle would also mean dividing by a sine close to 0 below.
        if (angle <= max || angle < 1.0E-4) {
            return want.m_82490_(speed);
        }
        // Example: a 90° gap with a 30° limit gives t = 1/3, so the result turns 30° from have
        // toward want.
        double t = max / angle;
        double sin = Math.sin(angle);
        double a = Math.sin((1 - t) * angle) / sin;
        double b = Math.sin(t * angle) / sin;
        return new Vec3(
                have.f_82479_ * a + want.f_82479_ * b,
                have.f_82480_ * a + want.f_82480_ * b,
                have.f_82481_ * a + want.f_82481_ * b
        ).m_82541_().m_82490_(speed);
    }

    /**
     * Has the prop already flown past {@code target}? True when it is within three times
     * {@code within} of the target and moving away from it.
     */
    public static boolean passed(Vec3 pos, Vec3 velocity, Vec3 target, double within) {
        Vec3 to = target.m_82546_(pos);
        // within * within * 9 is (3 * within) squared. A negative dot means it is moving away.
        return to.m_82556_() < within * within * 9.0 && to.m_82526_(velocity) < 0.0;
    }

    /** Points of a horizontal ring around {@code center}, starting at {@code startDeg}. */
    public static Vec3[] circle(Vec3 center, double radius, int count, float startDeg) {
        Vec3[] out = new Vec3[count];
        for (int i = 0; i < count; i++) {
            // i = 0 lies at startDeg. With startDeg 0 that point is center + (0, 0, radius).
            double a = Math.toRadians(startDeg + 360.0 * i / count);
            out[i] = center.m_82520_(-Math.sin(a) * radius, 0, Math.cos(a) * radius);
        }
        return out;
    }

    /**
     * Angles (degrees, same space as entity yaw) for {@code count} launches fanned
     * symmetrically about {@code yaw} across {@code spread}.
     */
    public static float[] fan(float yaw, float spread, int count) {
        float[] out = new float[count];
        for (int i = 0; i < count; i++) {
            // The count == 1 case avoids dividing by zero. Example: yaw 0, spread 60, count 3
            // gives -30, 0 and 30.
            out[i] = count == 1 ? yaw : yaw - spread * 0.5f + spread * i / (count - 1);
        }
        return out;
    }
}
