/*
 * Holds tick timings for the Colossus animation clips: each clip has a length constant and
 * key-frame constants that all fall inside that length, in ascending order. Two string arrays
 * divide the clip names into clips that play once and clips that loop. The locomotion pairs give
 * the distance covered per loop and the loop length, so movement speed is their ratio.
 */
package com.melvadex.entity.colossus;

/**
 * Clip names, lengths and key frames (in ticks) for every Colossus animation,
 * plus the locomotion constants.
 */
public final class ColossusAnims {
    /**
     * The private constructor leaves the class as a pure holder of constants.
     */
    private ColossusAnims() {}

    public static final int BLEND = 4;
    public static final float ANCHOR_REACH = 2.75F;
    public static final float MODEL_HEIGHT = 5.625F;

    // one-shots
    public static final String[] ONE_SHOTS = {
            "awaken", "cannon", "cast", "charge", "collapse", "geysers", "grab",
            "grab_lift", "grab_slam", "hit_react", "phase2", "roar", "slam",
            "spin", "stomp", "sweep", "undertow", "wave"
    };
    /**
     * There are ten looping names, none shared with the eighteen one-shots, and both lists are in
     * alphabetical order.
     */
    public static final String[] LOOPS = {
            "death", "dormant", "grab_hold", "idle", "idle2",
            "legs_idle", "legs_idle2", "shuffle", "staggered", "walk"
    };

    // -- awaken (92t)
    public static final int AWAKEN_LEN = 92;
    /**
     * The awaken key frames rise 16, 34, 58, 84, so 8 ticks remain after DONE before the 92-tick
     * end.
     */
    public static final int AWAKEN_STIR  = 16;
    public static final int AWAKEN_RISE  = 34;
    public static final int AWAKEN_ROAR  = 58;
    public static final int AWAKEN_DONE  = 84;

    // -- cannon (98t)
    public static final int CANNON_LEN = 98;
    public static final int CANNON_CHARGE = 8;
    /**
     * Firing spans tick 38 to 82, a 44-tick window, leaving 16 ticks before the 98-tick end.
     */
    public static final int CANNON_FIRE  = 38;
    public static final int CANNON_STOP  = 82;

    // -- cast (74t)
    public static final int CAST_LEN = 74;
    public static final int CAST_RELEASE = 21;
    public static final int CAST_YANK    = 46;
    public static final int CAST_CATCH   = 62;

    // -- charge (60t)
    public static final int CHARGE_LEN = 60;
    public static final int CHARGE_GO   = 20;
    public static final int CHARGE_STOP = 38;

    // -- collapse (148t)
    public static final int COLLAPSE_LEN = 148;
    public static final int COLLAPSE_RISE   = 22;
    /**
     * SPENT follows FALL by only 4 ticks, and DONE at 124 leaves 24 ticks of the 148-tick clip.
     */
    public static final int COLLAPSE_FALL   = 94;
    public static final int COLLAPSE_SPENT  = 98;
    public static final int COLLAPSE_DONE   = 124;

    // -- geysers (78t) -- one eruption frame per vent
    public static final int GEYSERS_LEN = 78;
    public static final int GEYSERS_PUNCH = 23;
    /**
     * The eruptions are 8 ticks apart, and END at 62 keeps that spacing after the fourth vent.
     */
    public static final int GEYSERS_E1 = 30, GEYSERS_E2 = 38, GEYSERS_E3 = 46, GEYSERS_E4 = 54;
    public static final int GEYSERS_END = 62;

    // -- grab (44t)
    public static final int GRAB_LEN = 44;
    /**
     * Reach, grab and miss fall 3 ticks apart at 18, 21 and 24.
     */
    public static final int GRAB_REACH  = 18;
    public static final int GRAB_GRAB   = 21;
    public static final int GRAB_MISS   = 24;

    // -- grab follow-ups: lift (18t) and slam (42t)
    public static final int GRAB_LIFT_LEN = 18;
    public static final int GRAB_SLAM_LEN = 42;
    public static final int GRAB_SLAM_SLAM = 16;
    public static final int GRAB_SLAM_DONE = 34;

    // -- hit_react (16t)
    public static final int HIT_REACT_LEN = 16;

    // -- phase2 (128t)
    public static final int PHASE2_LEN = 128;
    public static final int PHASE2_RECOIL = 10;
    public static final int PHASE2_CRACK1 = 30;
    public static final int PHASE2_CRACK2 = 42;
    /**
     * BURST, ROAR and FLOOD land at 61, 66 and 74, 5 and then 8 ticks apart.
     */
    public static final int PHASE2_BURST  = 61;
    public static final int PHASE2_ROAR   = 66;
    public static final int PHASE2_FLOOD  = 74;
    public static final int PHASE2_DONE   = 114;

    // -- roar (52t)
    public static final int ROAR_LEN = 52;
    public static final int ROAR_ROAR = 18;
    public static final int ROAR_DONE = 42;

    // -- slam (74t)
    public static final int SLAM_LEN = 74;
    /**
     * The hit lands 5 ticks after the raise at 29.
     */
    public static final int SLAM_RAISE_ = 29;
    public static final int SLAM_HIT     = 34;
    public static final int SLAM_RECOVER = 52;

    // -- spin (56t)
    public static final int SPIN_LEN = 56;
    /**
     * The spin window lasts 18 ticks, from 14 to 32.
     */
    public static final int SPIN_START = 14;
    public static final int SPIN_END   = 32;

    // -- stomp (40t)
    public static final int STOMP_LEN = 40;
    public static final int STOMP_HIT = 19;

    // -- sweep (58t)
    public static final int SWEEP_LEN = 58;
    /**
     * Start, hit and end are 3 ticks apart, and CHAIN at 38 comes 6 ticks after END, within the
     * 58-tick clip.
     */
    public static final int SWEEP_START = 26;
    public static final int SWEEP_HIT   = 29;
    public static final int SWEEP_END   = 32;
    public static final int SWEEP_CHAIN = 38;

    // -- undertow (98t)
    public static final int UNDERTOW_LEN = 98;
    public static final int UNDERTOW_PLANT   = 15;
    /**
     * The pull spans 54 ticks, from 22 to 76, and the burst follows 4 ticks after it stops.
     */
    public static final int UNDERTOW_PULL_ON = 22;
    public static final int UNDERTOW_PULL_OFF= 76;
    public static final int UNDERTOW_BURST   = 80;

    // -- wave (62t)
    public static final int WAVE_LEN = 62;
    public static final int WAVE_GATHER  = 16;
    public static final int WAVE_RELEASE = 31;

    // -- locomotion ------------------------------------------------------------
    public static final float WALK_TRAVEL  = 2.7083F;   // distance covered per loop
    public static final float WALK_CYCLE   = 36.0F;     // loop length in ticks
    /**
     * Shuffling gives 0.3125 / 28, about 0.0112 per tick, roughly 15% of walking speed.
     */
    public static final float SHUFFLE_TRAVEL = 0.3125F;
    public static final float SHUFFLE_CYCLE  = 28.0F;
}
