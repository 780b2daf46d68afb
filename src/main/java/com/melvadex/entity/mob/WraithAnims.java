/*
 * Wraith clip names and timing marks, held as constants for its moves. Each mark sits inside its
 * clip's length, such as BOLT_FIRE at 20 of 32 and SMOULDER_LAND at 25 of 48. It has walk timings
 * but none for running.
 */
package com.melvadex.entity.mob;

/**
 * Clip names and timings for the wraith's animations.
 */
public final class WraithAnims {
    private WraithAnims() {}

    /** Transition length into every clip. */
    public static final int BLEND = 2;

    public static final String[] ONE_SHOTS = {"bolt", "death", "hit", "notice", "smoulder", "stagger"};
    public static final String[] LOOPS = {"dead", "idle", "legs_idle", "post", "walk"};

    public static final int BOLT_LEN = 32, BOLT_TELL = 4, BOLT_FIRE = 20, BOLT_RECOVER = 24;

    public static final int DEATH_LEN = 32, DEATH_DOWN = 26;

    public static final int HIT_LEN = 10;

    public static final int NOTICE_LEN = 20, NOTICE_FLARE = 11, NOTICE_DONE = 19;

    public static final int SMOULDER_LEN = 48, SMOULDER_TELL = 3, SMOULDER_BURST = 15, SMOULDER_DRIFT = 16, SMOULDER_LAND = 25, SMOULDER_RECOVER = 26;

    public static final int STAGGER_LEN = 28;

    public static final float WALK_TRAVEL = 1.0f, WALK_CYCLE = 24f;
}
