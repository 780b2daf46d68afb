/*
 * Weaver clip names and timing marks, held as constants for the weaver's moves to compare their
 * tick against. For example, the jab strikes at 10 and 16 and recovers from 18 of its 26.
 */
package com.melvadex.entity.mob;

/**
 * Clip names and timings for the weaver's animations.
 */
public final class WeaverAnims {
    private WeaverAnims() {}

    /** Transition length into every clip. */
    public static final int BLEND = 2;

    public static final String[] ONE_SHOTS = {"death", "hit", "jab", "notice", "stagger", "thread"};
    public static final String[] LOOPS = {"dead", "idle", "legs_idle", "post", "run", "turn", "walk"};

    public static final int DEATH_LEN = 28, DEATH_DOWN = 20;

    public static final int HIT_LEN = 9;

    public static final int JAB_LEN = 26, JAB_HIT1 = 10, JAB_HIT2 = 16, JAB_RECOVER = 18;

    public static final int NOTICE_LEN = 18, NOTICE_HISS = 6, NOTICE_DONE = 17;

    public static final int STAGGER_LEN = 26;

    public static final int THREAD_LEN = 36, THREAD_TELL = 4, THREAD_COMMIT = 16, THREAD_FIRE = 18, THREAD_RECOVER = 22;

    public static final float WALK_TRAVEL = 1.0959f, WALK_CYCLE = 16f;
    public static final float RUN_TRAVEL = 1.1737f, RUN_CYCLE = 8f;
}
