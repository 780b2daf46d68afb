/*
 * Holds the Crypt Mimic's clip names and tick timings as constants, with no behaviour of its own;
 * every phase marker lies inside the length of its clip.
 */
package com.melvadex.entity.crypt;

/** Animation data for the Crypt Mimic. Clip lengths and phase markers are in
 *  ticks. */
public final class MimicAnims {
    /**
     * Private constructor: the class only holds constants.
     */
    private MimicAnims() {}

    /**
     * Clips played once; LOOPS lists the repeating ones, and both lists are alphabetical.
     */
    public static final String[] ONE_SHOTS = {
            "chomp", "death", "reveal", "slam", "tongue"
    };

    public static final String[] LOOPS = {
            "closed", "idle", "legs_idle", "legs_tucked", "staggered", "walk"
    };

    /** Blend length between clips. */
    public static final int BLEND = 2;

    // ---- animation lengths in ticks ----
    public static final int CHOMP_LEN = 22;
    public static final int CHOMP_HIT = 12;
    public static final int CHOMP_RECOVER = 16;

    public static final int DEATH_LEN = 22;
    public static final int DEATH_DOWN = 16;

    public static final int REVEAL_LEN = 22;
    public static final int REVEAL_BITE = 5;
    public static final int REVEAL_DONE = 20;

    public static final int SLAM_LEN = 28;
    /**
     * Slam markers run in order: leap at 8, land at 17, recovery from 22, within the 28-tick clip.
     */
    public static final int SLAM_LEAP = 8;
    public static final int SLAM_LAND = 17;
    public static final int SLAM_RECOVER = 22;
    // tongue
    public static final int TONGUE_LEN = 26;
    public static final int TONGUE_OUT = 10;
    public static final int TONGUE_BACK = 17;
    public static final int TONGUE_RECOVER = 21;

    // ---- walk-cycle timing ---------

    public static final float WALK_TRAVEL = 0.6498f;
    /**
     * WALK_TRAVEL over WALK_CYCLE is about 0.0542 per tick.
     */
    public static final float WALK_CYCLE = 12f;
}
