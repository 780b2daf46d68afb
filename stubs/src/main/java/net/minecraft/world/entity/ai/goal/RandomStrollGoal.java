// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.RandomStrollGoal: only what MelvaDex calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Now and then (1 in interval ticks) walks to a random spot within 10 blocks. */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected final double f_25729_;
    protected int f_25730_;
    private double wantedX;
    private double wantedY;
    private double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.f_25725_ = mob;
        this.f_25729_ = speed;
        this.f_25730_ = interval;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (f_25725_.m_20160_() || f_25725_.m_217043_().m_188503_(Math.max(1, f_25730_)) != 0) {
            return false;
        }
        Vec3 to = m_7037_();
        if (to == null) {
            return false;
        }
        wantedX = to.f_82479_;
        wantedY = to.f_82480_;
        wantedZ = to.f_82481_;
        return true;
    }

    /** getPosition: a random spot up to 10 blocks away, at the mob's height. */
    @Nullable
    protected Vec3 m_7037_() {
        // The public class picks a random walkable spot within 10 blocks across and 7 vertically,
        // and it may return null; this stub always gives a point 2 to 10 blocks away at the mob's
        // height.
        double angle = f_25725_.m_217043_().m_188500_() * Math.PI * 2;
        double dist = 2.0 + f_25725_.m_217043_().m_188500_() * 8.0;
        return new Vec3(f_25725_.m_20185_() + Math.cos(angle) * dist, f_25725_.m_20186_(),
                f_25725_.m_20189_() + Math.sin(angle) * dist);
    }

    @Override
    public boolean m_8045_() {
        return !f_25725_.m_21573_().m_26571_() && !f_25725_.m_20160_();
    }

    @Override
    public void m_8056_() {
        f_25725_.m_21573_().m_26519_(wantedX, wantedY, wantedZ, f_25729_);
    }

    @Override
    public void m_8041_() {
        f_25725_.m_21573_().m_26573_();
    }
}
