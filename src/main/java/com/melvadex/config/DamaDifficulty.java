package com.melvadex.config;

/** How hard La Dama Cinerea's fight is; one setting, read when she is called. */
public enum DamaDifficulty {
    // damage, tempo, gauge fill, full-gauge damage, censer seconds, pace
    NORMAL(1.00f, 1.00f, 1.00f, 1.5f, 45, 1.0f),
    /**
     * Censer seconds rise while pace falls on harder settings, so both columns move opposite to
     * damage and tempo.
     */
    HARD(1.25f, 1.06f, 1.20f, 2.0f, 60, 0.9f),
    LEGENDARY(1.50f, 1.12f, 1.40f, 3.0f, 75, 0.8f);

    /** Multiplies the damage she deals. */
    public final float damage;
    /** Multiplies her attack tempos (higher = quicker). */
    public final float tempo;
    /** Multiplies how fast the gauges fill. */
    public final float gauge;
    /** Damage dealt when a gauge fills. */
    public final float fullDamage;
    /** Seconds a censer takes to come back. Harder: slower back. */
    public final int censerSeconds;
    /** Pace multiplier; lower on harder settings. */
    public final float pace;

    /**
     * Arguments follow the column comment above; five of the six are floats, so swapping two of
     * them still compiles.
     */
    DamaDifficulty(float damage, float tempo, float gauge, float fullDamage, int censerSeconds, float pace) {
        this.damage = damage;
        this.tempo = tempo;
        this.gauge = gauge;
        this.fullDamage = fullDamage;
        this.censerSeconds = censerSeconds;
        this.pace = pace;
    }
}
