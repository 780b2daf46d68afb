package com.melvadex.fight;

import net.minecraft.util.Mth;

/**
 * A transition shield, modelled as game state — pure and engine-free. The bar starts full,
 * is worn down by {@link #wear}, and after a quiet period drains on its own so that it
 * always resolves by the fail-safe tick.
 */
public final class ShieldPhase {

    /** The maximum of the fill bar. */
    private float max;
    private float value;
    private int age;
    private int quiet;
    private int failSafe;
    private boolean active;

    /**
     * Opens a shield at full strength {@code max} (at least 1). {@code quietTicks} is how long
     * it holds before draining on its own and {@code failSafeTicks} is the hard cap by which it
     * resolves regardless.
     */
    public void begin(float max, int quietTicks, int failSafeTicks) {
        // Clamping max to at least 1 keeps fraction() and the drain rate from dividing by zero.
        this.max = Math.max(1f, max);
        this.value = this.max;
        this.age = 0;
        this.quiet = quietTicks;
        // The hard cap always lies at least 20 ticks past the quiet period.
        this.failSafe = Math.max(quietTicks + 20, failSafeTicks);
        this.active = true;
    }

    public boolean active() {
        return active;
    }

    /** Bar fill in {@code [0,1]}; 0 when inactive. */
    public float fraction() {
        return active ? Mth.m_14036_(value / max, 0f, 1f) : 0f;
    }

    public float value() {
        return value;
    }

    public int age() {
        return age;
    }

    /**
     * Wears the bar by {@code amount}. Returns {@code true} when this breaks it.
     */
    public boolean wear(float amount) {
        // An inactive shield, or a zero or negative amount, never changes the bar.
        if (!active || amount <= 0f) return false;
        value -= amount;
        // value can fall below zero here; fraction() clamps it to the [0,1] range.
        return value <= 0f;
    }

    public void end() {
        active = false;
        value = 0f;
    }

    /**
     * Advances one tick. Returns {@code true} once the bar is empty or the fail-safe is reached.
     */
    public boolean tick() {
        if (!active) return false;
        age++;
        // Example: max 100, quiet 40, fail-safe 100. At age 41 the drain is max(100/60*0.5 ≈ 0.83,
        // 100/59 ≈ 1.69), so 1.69.
        if (age > quiet) {
            // Drain at least half the bar over the post-quiet span, or fast enough to empty it
            // by the fail-safe tick, whichever is larger.
            int left = Math.max(1, failSafe - age);
            value -= Math.max(max / (failSafe - quiet) * 0.5f, value / left);
        }
        // Reaching age failSafe also returns true. tick() never calls end(), so the shield stays
        // active until the caller does.
        return value <= 0f || age >= failSafe;
    }

}
