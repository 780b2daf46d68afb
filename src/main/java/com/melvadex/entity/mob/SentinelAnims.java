/*
 * Sentinel clip names and timing marks, held as constants. The sentinel's gaits and combat moves
 * read them, and each move's onTick compares its tick with these marks to place its swings,
 * commits and recovery.
 */
package com.melvadex.entity.mob;

/**
 * Clip names and timings for the sentinel's animations.
 */
public final class SentinelAnims {
    private SentinelAnims() {}

    /** Transition length into every clip. */
    public static final int BLEND = 2;

    public static final String[] ONE_SHOTS = {"cut", "death", "hit", "notice", "stagger", "thrust"};
    public static final String[] LOOPS = {"dead", "idle", "legs_idle", "legs_ready", "post", "run", "turn", "walk"};

    /**
     * A clip's marks sit inside its length. For example, the cut swings at 14 and 25 and recovers
     * from 29 of its 37.
     */
    public static final int CUT_LEN = 37, CUT_HIT1 = 14, CUT_HIT2 = 25, CUT_RECOVER = 29;

    public static final int DEATH_LEN = 30, DEATH_DOWN = 24;

    public static final int HIT_LEN = 10;

    public static final int NOTICE_LEN = 20, NOTICE_SHOUT = 6, NOTICE_DONE = 19;

    public static final int STAGGER_LEN = 28;

    public static final int THRUST_LEN = 46, THRUST_TELL = 4, THRUST_COMMIT = 18, THRUST_LUNGE = 19,
            THRUST_HIT = 21, THRUST_STOP = 24, THRUST_RECOVER = 25;

    public static final float WALK_TRAVEL = 1.4583f, WALK_CYCLE = 22f;
    public static final float RUN_TRAVEL = 1.6667f, RUN_CYCLE = 12f;
}
