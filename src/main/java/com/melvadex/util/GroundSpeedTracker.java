package com.melvadex.util;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Horizontal speed of an entity, low-passed each tick so it changes smoothly.
 */
public final class GroundSpeedTracker {
    private static final float SMOOTHING = 0.35f;

    private float speed;
    private float previousSpeed;

    public void tick(Entity entity) {
        // Movement is taken on the horizontal plane only, from dx and dz.
        double dx = entity.m_20185_() - entity.f_19854_;
        double dz = entity.m_20189_() - entity.f_19856_;

        float instant = (float) Math.sqrt(dx * dx + dz * dz);
        // Saved before the update so get() blends the last two smoothed values.
        this.previousSpeed = this.speed;
        // Moves 35% of the gap each tick: from 0 at a steady 1.0, it reads 0.35, then 0.5775.
        this.speed += (instant - this.speed) * SMOOTHING;
    }

    /** Partial-tick interpolated speed, in blocks per tick. */
    public float get(float partialTick) {
        return Mth.m_14179_(partialTick, this.previousSpeed, this.speed);
    }

    /** Current smoothed speed. */
    public float current() {
        return this.speed;
    }
}
