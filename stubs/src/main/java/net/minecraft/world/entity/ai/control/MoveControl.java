// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.MoveControl: only what MelvaDex calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Steps a mob towards a wanted position: turns its yaw (up to 90 degrees a tick) and sets its forward speed
 * from the movement speed attribute; jumps onto a step higher than it can climb. The wanted position must be
 * set again each tick (the navigation does).
 */
public class MoveControl {
    /** The mob. */
    protected final Mob f_24974_;
    /** Wanted x, y, z. */
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    /** Speed multiplier. */
    protected double f_24978_;
    /** What the control is doing. */
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** hasWanted. */
    public boolean m_24995_() {
        return f_24981_ == Operation.MOVE_TO;
    }

    /** setWantedPosition(x, y, z, speed). */
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) {
            this.f_24981_ = Operation.MOVE_TO;
        }
    }

    /** getWantedX. */
    public double m_25000_() {
        return f_24975_;
    }

    /** getWantedY. */
    public double m_25001_() {
        return f_24976_;
    }

    /** getWantedZ. */
    public double m_25002_() {
        return f_24977_;
    }

    /** tick. */
    public void m_8126_() {
        if (f_24981_ == Operation.MOVE_TO) {
            f_24981_ = Operation.WAIT;
            double dx = f_24975_ - f_24974_.m_20185_();
            double dy = f_24976_ - f_24974_.m_20186_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < 2.5E-7) {
                f_24974_.f_20902_ = 0.0F;
                return;
            }
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            f_24974_.m_146922_(m_24991_(f_24974_.m_146908_(), yaw, 90.0F));
            f_24974_.m_7910_((float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_)));
            if (dy > f_24974_.m_274421_() && dx * dx + dz * dz < Math.max(1.0F, f_24974_.m_20205_())) {
                f_24974_.m_21569_().m_24901_();
                f_24981_ = Operation.JUMPING;
            }
        } else if (f_24981_ == Operation.JUMPING) {
            f_24974_.m_7910_((float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_)));
            if (f_24974_.m_20096_()) {
                f_24981_ = Operation.WAIT;
            }
        } else {
            f_24974_.f_20902_ = 0.0F;
        }
    }

    /** rotlerp(from, to, max): turns from towards to by at most max degrees. */
    protected float m_24991_(float from, float to, float max) {
        float diff = Mth.m_14177_(to - from);
        if (diff > max) {
            diff = max;
        }
        if (diff < -max) {
            diff = -max;
        }
        float out = from + diff;
        if (out < 0.0F) {
            out += 360.0F;
        } else if (out > 360.0F) {
            out -= 360.0F;
        }
        return out;
    }

    /** What the control is doing (MoveControl.Operation). */
    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }
}
