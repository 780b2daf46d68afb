// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.LookControl: only what MelvaDex calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Turns a mob's head (and pitch) towards a point it was told to look at, within the turn speeds; with nothing
 * to look at, the head drifts back to the body.
 */
public class LookControl {
    /** The mob. */
    protected final Mob f_24937_;
    /** Head yaw and pitch turn speeds. */
    protected float f_24938_;
    protected float f_24939_;
    /** Ticks it keeps looking. */
    protected int f_186068_;
    /** The point looked at. */
    protected double f_24941_;
    protected double f_24942_;
    protected double f_24943_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    /** setLookAt(entity, yaw speed, pitch speed): at its eyes. */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }

    /** setLookAt(x, y, z). */
    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, 10.0F, f_24937_.m_8132_());
    }

    /** setLookAt(x, y, z, yaw speed, pitch speed). */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x;
        this.f_24942_ = y;
        this.f_24943_ = z;
        this.f_24938_ = yMax;
        this.f_24939_ = xMax;
        this.f_186068_ = 2;
    }

    /** tick. */
    public void m_8128_() {
        f_24937_.m_146926_(0.0F);
        if (f_186068_ > 0) {
            f_186068_--;
            double dx = f_24941_ - f_24937_.m_20185_();
            double dy = f_24942_ - f_24937_.m_20188_();
            double dz = f_24943_ - f_24937_.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                f_24937_.f_20885_ = rotateTowards(f_24937_.f_20885_, yaw, f_24938_);
            }
            float pitch = (float) (-(Mth.m_14136_(dy, horizontal) * (180.0 / Math.PI)));
            f_24937_.m_146926_(rotateTowards(f_24937_.m_146909_(), pitch, f_24939_));
        } else {
            f_24937_.f_20885_ = rotateTowards(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        }
        // keep the head within the mob's reach of its body
        float diff = Mth.m_14177_(f_24937_.f_20885_ - f_24937_.f_20883_);
        int max = f_24937_.m_8085_();
        if (diff > max) {
            f_24937_.f_20885_ = f_24937_.f_20883_ + max;
        } else if (diff < -max) {
            f_24937_.f_20885_ = f_24937_.f_20883_ - max;
        }
    }

    /** rotateTowards(from, to, max). */
    protected float rotateTowards(float from, float to, float max) {
        float diff = Mth.m_14177_(to - from);
        return from + Math.max(-max, Math.min(max, diff));
    }
}
