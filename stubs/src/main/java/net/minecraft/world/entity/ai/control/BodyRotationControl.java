// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.control.BodyRotationControl: only what MelvaDex calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Turns a mob's body: to its yaw while it moves, else towards its head when the head turns too far. */
public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    /** clientTick (run every tick here). */
    public void m_8121_() {
        double dx = mob.m_20185_() - mob.f_19854_;
        double dz = mob.m_20189_() - mob.f_19856_;
        if (dx * dx + dz * dz > 2.5E-7) {
            mob.f_20883_ = mob.m_146908_();
            float diff = Mth.m_14177_(mob.f_20885_ - mob.f_20883_);
            if (diff > 75.0F) {
                mob.f_20885_ = mob.f_20883_ + 75.0F;
            } else if (diff < -75.0F) {
                mob.f_20885_ = mob.f_20883_ - 75.0F;
            }
        } else {
            float diff = Mth.m_14177_(mob.f_20885_ - mob.f_20883_);
            float max = mob.m_8085_();
            if (Math.abs(diff) > max) {
                mob.f_20883_ = mob.f_20885_ - Math.signum(diff) * max;
            }
        }
    }
}
