/*
 * Holds the Lurker's animation clip names and, as plain constants, the tick offsets within each
 * clip where its events happen.
 */
package com.melvadex.entity.mob;

/**
 * Animation names and keyframe timings of the Lurker. Lengths in ticks.
 */
public final class LurkerAnims {

    /**
     * Blend length, in ticks like the other lengths.
     */
    public static final int BLEND = 2;

    private LurkerAnims() {}

    /**
     * Clips played once, listed alphabetically; LOOPS holds the clips that repeat.
     */
    public static final String[] ONE_SHOTS = {"death", "hit", "maul", "notice", "roar", "sink", "spit", "stagger"};
    public static final String[] LOOPS = {"dead", "dug", "idle", "legs_idle", "lurk", "run", "turn", "walk"};

    // --- death ---
    public static final int DEATH_LEN = 32;
    public static final int DEATH_DOWN = 24;

    // --- hit ---
    public static final int HIT_LEN = 10;

    // --- maul ---
    public static final int MAUL_LEN = 37;
    /**
     * These keyframes fall inside MAUL_LEN 37: leap at 11, strikes at 14 and 26, recovery from 29.
     */
    public static final int MAUL_LEAP = 11;
    public static final int MAUL_HIT1 = 14;
    public static final int MAUL_HIT2 = 26;
    public static final int MAUL_RECOVER = 29;

    // --- notice ---
    public static final int NOTICE_LEN = 22;
    public static final int NOTICE_BURST = 8;
    public static final int NOTICE_DONE = 20;

    // --- roar ---
    public static final int ROAR_LEN = 16;
    public static final int ROAR_DONE = 15;

    // --- sink ---
    public static final int SINK_LEN = 20;
    public static final int SINK_DONE = 19;

    // --- spit ---
    public static final int SPIT_LEN = 38;
    /**
     * Tell at 4, fire at 18 and recovery from 22, all within SPIT_LEN 38.
     */
    public static final int SPIT_TELL = 4;
    public static final int SPIT_FIRE = 18;
    public static final int SPIT_RECOVER = 22;

    // --- stagger ---
    public static final int STAGGER_LEN = 30;

    // --- locomotion ---
    public static final float WALK_TRAVEL = 1.3f;
    /**
     * Walk and run each pair a travel value with a cycle length; run's cycle of 12 is half of
     * walk's 24.
     */
    public static final float WALK_CYCLE = 24f;
    public static final float RUN_TRAVEL = 1.9f;
    public static final float RUN_CYCLE = 12f;
}
