/*
 * Holds compile-time constants for one animated model: clip ids split into one-shot and looping
 * arrays, a blend length, two measured sizes, beat frames inside each one-shot clip, and root
 * travel per cycle for six of the looping clips. Each of the 21 one-shot ids has a matching *_LEN
 * constant, and every beat frame of a clip is below that length. The int and float fields are
 * static final primitives set from literals, so they are inlined into any class that reads them,
 * and a changed value only takes effect once those callers are recompiled.
 */
package com.melvadex.entity.huntress;

/**
 * Clip names, beat frames and measured dimensions of the Huntress model.
 */
public final class HuntressAnims {

    /**
     * Private and empty, so no instance can be made from outside and the class only serves as a
     * holder of static values.
     */
    private HuntressAnims() {}

    /** One-shot clip ids. */
    public static final String[] ONE_SHOTS = {
            "backstep_shot", "cut3_a", "cut3_b", "hit_react", "hit_react2", "leap",
            "longshot_a", "longshot_b", "mistwalk", "phase2", "pounce", "rise",
            "sidestep_l", "sidestep_r", "skyshot", "snare", "thread", "volley", "volley2",
            "whistle", "wild_hunt"
    };

    /** Looping clip ids. */
    public static final String[] LOOPS = {
            "blade", "death", "idle", "idle2", "kneel", "legs_idle", "legs_idle2",
            "perched", "run", "shuffle", "staggered",
            "strafe_l", "strafe_r", "vanish", "walk", "walk_back"
    };

    /** Blend length between clips. */
    public static final int BLEND = 2;

    /** Measured blade-tip reach. */
    public static final float BLADE_REACH = 1.0625F;

    /** Measured model height. */
    public static final float MODEL_HEIGHT = 2.90625F;

    // Beat frames inside each one-shot; *_LEN is the clip length.
    public static final int BACKSTEP_SHOT_LEN = 28;
    /**
     * The beats rise in order 5, 7, 13, 15 and 20, all before the 28-frame end; the nock at 7
     * falls between the hop and the land, and the loose comes two frames after landing.
     */
    public static final int BACKSTEP_SHOT_HOP = 5;
    public static final int BACKSTEP_SHOT_NOCK = 7;
    public static final int BACKSTEP_SHOT_LAND = 13;
    public static final int BACKSTEP_SHOT_LOOSE = 15;
    public static final int BACKSTEP_SHOT_RECOVER = 20;

    public static final int CUT3_A_LEN = 34;
    public static final int CUT3_A_HIT1 = 8;
    public static final int CUT3_A_HIT2 = 14;
    public static final int CUT3_A_RAISE_ = 18;
    public static final int CUT3_A_HIT3 = 22;
    public static final int CUT3_A_RECOVER = 26;

    /**
     * Shares HIT1 8, HIT2 14 and RAISE_ 18 with cut3_a, while HIT3, RECOVER and the length each
     * sit 9 frames later: 22 to 31, 26 to 35 and 34 to 43.
     */
    public static final int CUT3_B_LEN = 43;
    public static final int CUT3_B_HIT1 = 8;

    public static final int CUT3_B_HIT2 = 14;
    public static final int CUT3_B_RAISE_ = 18;

    public static final int CUT3_B_HIT3 = 31;

    public static final int CUT3_B_RECOVER = 35;
    /**
     * Declared after RECOVER but falls at frame 23, between RAISE_ 18 and HIT3 31, so declaration
     * order is not beat order here.
     */
    public static final int CUT3_B_FLARE = 23;

    /**
     * Both hit reactions have only a length of 10 frames and no beat frames.
     */
    public static final int HIT_REACT_LEN = 10;

    public static final int HIT_REACT2_LEN = 10;

    public static final int LEAP_LEN = 26;
    public static final int LEAP_CROUCH = 6;
    public static final int LEAP_JUMP = 8;
    public static final int LEAP_LAND = 19;
    public static final int LEAP_RECOVER = 22;

    public static final int LONGSHOT_A_LEN = 40;
    public static final int LONGSHOT_A_NOCK = 7;
    public static final int LONGSHOT_A_DRAW = 12;
    public static final int LONGSHOT_A_GLINT = 17;
    public static final int LONGSHOT_A_LOOSE = 23;
    public static final int LONGSHOT_A_RECOVER = 28;

    /**
     * Keeps NOCK 7 and DRAW 12 from longshot_a; GLINT, LOOSE, RECOVER and the length are each
     * shifted 13 frames later, for example GLINT 17 to 30 and the length 40 to 53.
     */
    public static final int LONGSHOT_B_LEN = 53;
    public static final int LONGSHOT_B_NOCK = 7;

    public static final int LONGSHOT_B_DRAW = 12;
    public static final int LONGSHOT_B_GLINT = 30;

    public static final int LONGSHOT_B_LOOSE = 36;

    public static final int LONGSHOT_B_RECOVER = 41;

    public static final int MISTWALK_LEN = 38;
    public static final int MISTWALK_GONE = 8;
    public static final int MISTWALK_APPEAR = 21;
    public static final int MISTWALK_HIT = 26;
    public static final int MISTWALK_RECOVER = 30;

    public static final int PHASE2_LEN = 52;
    public static final int PHASE2_REEL = 6;
    public static final int PHASE2_CUT = 17;
    public static final int PHASE2_BLEED = 23;
    public static final int PHASE2_HOWL = 32;
    public static final int PHASE2_DONE = 46;

    public static final int POUNCE_LEN = 33;
    public static final int POUNCE_CROUCH = 8;
    public static final int POUNCE_JUMP = 10;
    public static final int POUNCE_LAND = 19;
    public static final int POUNCE_RECOVER = 23;

    public static final int RISE_LEN = 46;
    public static final int RISE_STIR = 8;
    public static final int RISE_STAND = 24;
    public static final int RISE_DRAW = 32;
    public static final int RISE_DONE = 42;

    /**
     * The left and right sidesteps carry identical numbers: hop at 4, land at 10, 14 frames long.
     */
    public static final int SIDESTEP_L_LEN = 14;
    public static final int SIDESTEP_L_HOP = 4;
    public static final int SIDESTEP_L_LAND = 10;

    public static final int SIDESTEP_R_LEN = 14;
    public static final int SIDESTEP_R_HOP = 4;
    public static final int SIDESTEP_R_LAND = 10;

    public static final int SKYSHOT_LEN = 37;
    public static final int SKYSHOT_NOCK = 8;
    public static final int SKYSHOT_DRAW = 13;
    public static final int SKYSHOT_LOOSE = 21;
    public static final int SKYSHOT_RECOVER = 26;

    public static final int SNARE_LEN = 29;
    public static final int SNARE_THROW1 = 9;
    public static final int SNARE_THROW2 = 14;
    public static final int SNARE_THROW3 = 19;
    public static final int SNARE_RECOVER = 22;

    public static final int THREAD_LEN = 30;
    public static final int THREAD_WIND = 8;
    public static final int THREAD_CAST = 14;
    public static final int THREAD_RECOVER = 20;

    public static final int VOLLEY_LEN = 35;
    public static final int VOLLEY_NOCK = 8;
    public static final int VOLLEY_DRAW = 13;
    public static final int VOLLEY_LOOSE = 22;
    public static final int VOLLEY_RECOVER = 26;

    /**
     * Two draw-and-loose pairs in one clip: DRAW 11 to LOOSE 19 is 8 frames, and DRAW2 24 to
     * LOOSE2 31 is 7, both shorter than the single volley's 13 to 22.
     */
    public static final int VOLLEY2_LEN = 45;
    public static final int VOLLEY2_NOCK = 7;
    public static final int VOLLEY2_DRAW = 11;
    public static final int VOLLEY2_LOOSE = 19;
    public static final int VOLLEY2_DRAW2 = 24;
    public static final int VOLLEY2_LOOSE2 = 31;
    public static final int VOLLEY2_RECOVER = 35;

    public static final int WHISTLE_LEN = 32;
    public static final int WHISTLE_BREATH = 8;
    public static final int WHISTLE_CALL = 13;
    public static final int WHISTLE_RECOVER = 22;

    /**
     * At 170 frames this is the longest one-shot of the model.
     */
    public static final int WILD_HUNT_LEN = 170;
    public static final int WILD_HUNT_RAISE_ = 16;

    public static final int WILD_HUNT_CALL = 30;

    /**
     * RIDE1 to RIDE8 are spaced exactly 13 frames apart, so RIDE8 is 48 + 7 × 13 = 139.
     */
    public static final int WILD_HUNT_RIDE1 = 48;

    public static final int WILD_HUNT_RIDE2 = 61;

    public static final int WILD_HUNT_RIDE3 = 74;

    public static final int WILD_HUNT_RIDE4 = 87;

    public static final int WILD_HUNT_RIDE5 = 100;

    public static final int WILD_HUNT_RIDE6 = 113;

    public static final int WILD_HUNT_RIDE7 = 126;

    public static final int WILD_HUNT_RIDE8 = 139;

    /**
     * The nock follows the last ride by 5 frames, and DONE at 162 leaves 8 frames before the
     * 170-frame end.
     */
    public static final int WILD_HUNT_NOCK = 144;

    public static final int WILD_HUNT_LOOSE = 154;

    public static final int WILD_HUNT_DONE = 162;

    // Locomotion loops: root travel per cycle and cycle length.
    public static final float WALK_TRAVEL = 1.5625F, WALK_CYCLE = 16.00F;
    /**
     * Dividing travel by cycle length gives travel per unit of cycle: walk 1.5625 / 16 =
     * 0.09765625 and run 2.1875 / 10 = 0.21875, so the run covers more ground in a shorter cycle.
     */
    public static final float RUN_TRAVEL = 2.1875F, RUN_CYCLE = 10.00F;
    public static final float WALK_BACK_TRAVEL = 1.2500F, WALK_BACK_CYCLE = 16.00F;
    public static final float STRAFE_R_TRAVEL = 1.3542F, STRAFE_R_CYCLE = 14.00F;
    public static final float STRAFE_L_TRAVEL = 1.3542F, STRAFE_L_CYCLE = 14.00F;
    /**
     * 0.2083 / 12 is about 0.0174 per unit of cycle, the slowest of the locomotion loops here.
     */
    public static final float SHUFFLE_TRAVEL = 0.2083F, SHUFFLE_CYCLE = 12.00F;
}
