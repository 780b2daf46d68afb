// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal: only what MelvaDex calls.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random flight to a spot up to 10 blocks away and up to 7 up or down. */
public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speed) {
        super(mob, speed);
    }

    @Override
    @Nullable
    protected Vec3 m_7037_() {
        Vec3 flat = super.m_7037_();
        if (flat == null) {
            return null;
        }
        // The mob's view direction is ignored, unlike in Minecraft.
        double dy = (f_25725_.m_217043_().m_188500_() * 2.0 - 1.0) * 7.0;
        return new Vec3(flat.f_82479_, f_25725_.m_20186_() + dy, flat.f_82481_);
    }
}
