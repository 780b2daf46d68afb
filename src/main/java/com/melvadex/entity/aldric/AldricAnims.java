/*
 * Holds fixed animation data for one entity as compile-time constants. It gives the names of its
 * play-once and looping clips, integer lengths with marker points for each play-once clip, and
 * travel and cycle figures for six of the loops. Each group of constants is prefixed by its clip's
 * upper-cased name from the arrays. Nothing in code links a name string to its numbers, so that
 * naming is the only link. All members are static and the class cannot be instantiated.
 */
package com.melvadex.entity.aldric;

public final class AldricAnims {

    /**
     * The private constructor together with the final class keeps this a holder of static values
     * only.
     */
    private AldricAnims() {}

    public static final int BLEND = 3;
    public static final float BLADE_REACH = 1.875f;
    public static final float MODEL_HEIGHT = 3.125f;

    /**
     * Twenty-eight names, sorted alphabetically; each has a matching _LEN constant below, for
     * example "guard_break" pairs with GUARD_BREAK_LEN = 17.
     */
    public static final String[] ONE_SHOTS = {
        "arc",
        "arc2",
        "awaken",
        "backstep",
        "backstep2",
        "bash",
        "block",
        "burst",
        "censure",
        "censure2",
        "cleave_a",
        "cleave_b",
        "cuts_a",
        "cuts_b",
        "enrage",
        "guard_break",
        "hit_react",
        "hit_react2",
        "lance",
        "lance2",
        "last_vigil",
        "leap",
        "leap2",
        "phase2",
        "riposte",
        "scar",
        "verdict",
        "verdict2"
    };

    /**
     * Fifteen names, also alphabetical; none has a _LEN constant. Only walk, run, walk_back,
     * strafe_r, strafe_l and shuffle get TRAVEL and CYCLE values at the end.
     */
    public static final String[] LOOPS = {
        "death",
        "guard",
        "guard_broken",
        "idle",
        "idle2",
        "legs_idle",
        "legs_idle2",
        "run",
        "shuffle",
        "staggered",
        "strafe_l",
        "strafe_r",
        "vigil",
        "walk",
        "walk_back"
    };

    /**
     * In every group below, each marker is smaller than its group's _LEN, for example ARC_RECOVER
     * = 19 < ARC_LEN = 31. Each numbered variant (arc2, backstep2, censure2, lance2, leap2,
     * verdict2) repeats its base clip's values exactly.
     */
    public static final int ARC_LEN = 31;
    public static final int ARC_SCRAPE = 8;
    public static final int ARC_RELEASE = 16;
    public static final int ARC_RECOVER = 19;

    public static final int ARC2_LEN = 31;
    public static final int ARC2_SCRAPE = 8;
    public static final int ARC2_RELEASE = 16;
    public static final int ARC2_RECOVER = 19;

    public static final int AWAKEN_LEN = 43;
    public static final int AWAKEN_FLARE = 10;
    public static final int AWAKEN_DRAW = 21;
    public static final int AWAKEN_CLANG = 30;
    public static final int AWAKEN_DONE = 40;

    public static final int BACKSTEP_LEN = 14;
    public static final int BACKSTEP_HOP = 5;
    public static final int BACKSTEP_LAND = 11;

    public static final int BACKSTEP2_LEN = 14;
    public static final int BACKSTEP2_HOP = 5;
    public static final int BACKSTEP2_LAND = 11;

    public static final int BASH_LEN = 31;
    public static final int BASH_STEP = 11;
    public static final int BASH_HIT = 13;
    /**
     * BASH_CHAIN and BASH_RECOVER share the value 20, so the two markers fall at the same point.
     */
    public static final int BASH_CHAIN = 20;
    public static final int BASH_RECOVER = 20;

    public static final int BLOCK_LEN = 10;

    public static final int BURST_LEN = 26;
    public static final int BURST_BURST = 12;
    public static final int BURST_RECOVER = 15;

    public static final int CENSURE_LEN = 33;
    public static final int CENSURE_CALL = 13;
    public static final int CENSURE_RECOVER = 20;

    public static final int CENSURE2_LEN = 33;
    public static final int CENSURE2_CALL = 13;
    public static final int CENSURE2_RECOVER = 20;

    public static final int CLEAVE_A_LEN = 49;
    public static final int CLEAVE_A_HIT1 = 15;
    public static final int CLEAVE_A_HIT2 = 26;
    public static final int CLEAVE_A_RECOVER = 30;

    public static final int CLEAVE_B_LEN = 59;
    public static final int CLEAVE_B_HIT1 = 15;
    public static final int CLEAVE_B_HIT2 = 36;
    public static final int CLEAVE_B_RECOVER = 40;
    /**
     * Declaration order is not time order here: FLARE = 27 lies between HIT1 = 15 and HIT2 = 36.
     * Against cleave_a, every value from HIT2 on is 10 larger (26 to 36, 30 to 40, 49 to 59).
     */
    public static final int CLEAVE_B_FLARE = 27;

    public static final int CUTS_A_LEN = 50;
    public static final int CUTS_A_HIT1 = 13;
    public static final int CUTS_A_HIT2 = 22;
    public static final int CUTS_A_RAISE_ = 28;
    public static final int CUTS_A_HIT3 = 33;
    public static final int CUTS_A_RECOVER = 38;

    public static final int CUTS_B_LEN = 60;
    public static final int CUTS_B_HIT1 = 13;
    public static final int CUTS_B_HIT2 = 22;
    public static final int CUTS_B_RAISE_ = 28;
    public static final int CUTS_B_HIT3 = 43;
    public static final int CUTS_B_RECOVER = 48;
    /**
     * As with cleave, this variant raises HIT3, RECOVER and LEN by 10 over cuts_a while HIT1, HIT2
     * and RAISE_ stay equal; FLARE = 34 falls between RAISE_ = 28 and HIT3 = 43.
     */
    public static final int CUTS_B_FLARE = 34;

    public static final int ENRAGE_LEN = 33;
    public static final int ENRAGE_ROAR = 13;

    public static final int GUARD_BREAK_LEN = 17;
    public static final int GUARD_BREAK_OPEN = 7;

    public static final int HIT_REACT_LEN = 12;
    public static final int HIT_REACT2_LEN = 12;

    public static final int LANCE_LEN = 42;
    public static final int LANCE_GO = 16;
    public static final int LANCE_STOP = 21;
    public static final int LANCE_RECOVER = 25;

    public static final int LANCE2_LEN = 42;
    public static final int LANCE2_GO = 16;
    public static final int LANCE2_STOP = 21;
    public static final int LANCE2_RECOVER = 25;

    /**
     * The longest clip in this class; PLANT = 21 to ERUPT = 95 spans 74, over half of LEN = 135.
     */
    public static final int LAST_VIGIL_LEN = 135;
    public static final int LAST_VIGIL_PLANT = 21;
    public static final int LAST_VIGIL_ERUPT = 95;
    public static final int LAST_VIGIL_SPENT = 99;
    public static final int LAST_VIGIL_DONE = 121;

    public static final int LEAP_LEN = 42;
    public static final int LEAP_JUMP = 12;
    public static final int LEAP_LAND = 24;
    public static final int LEAP_RECOVER = 28;

    public static final int LEAP2_LEN = 42;
    public static final int LEAP2_JUMP = 12;
    public static final int LEAP2_LAND = 24;
    public static final int LEAP2_RECOVER = 28;

    /**
     * Seven markers ascend from REEL = 8 to DONE = 69, leaving 4 after DONE before LEN = 73.
     */
    public static final int PHASE2_LEN = 73;
    public static final int PHASE2_REEL = 8;
    public static final int PHASE2_KNEEL = 21;
    public static final int PHASE2_TEAR = 34;
    public static final int PHASE2_PLUNGE = 43;
    public static final int PHASE2_IGNITE = 50;
    public static final int PHASE2_ROAR = 56;
    public static final int PHASE2_DONE = 69;

    public static final int RIPOSTE_LEN = 24;
    public static final int RIPOSTE_SHOVE = 6;
    public static final int RIPOSTE_HIT = 11;
    public static final int RIPOSTE_RECOVER = 15;

    public static final int SCAR_LEN = 47;
    public static final int SCAR_DRAG = 13;
    public static final int SCAR_RISE = 25;
    public static final int SCAR_RECOVER = 29;

    public static final int VERDICT_LEN = 65;
    public static final int VERDICT_RAISE_ = 24;
    public static final int VERDICT_HIT = 31;
    public static final int VERDICT_STUCK = 33;
    public static final int VERDICT_FREE = 49;
    /**
     * RECOVER equals STUCK at 33 and so comes before FREE = 49 in value, although it is declared
     * after it.
     */
    public static final int VERDICT_RECOVER = 33;

    public static final int VERDICT2_LEN = 65;
    public static final int VERDICT2_RAISE_ = 24;
    public static final int VERDICT2_HIT = 31;
    public static final int VERDICT2_STUCK = 33;
    public static final int VERDICT2_FREE = 49;
    public static final int VERDICT2_RECOVER = 33;

    /**
     * Dividing each TRAVEL by its CYCLE gives travel per cycle unit: walk 1.7708 / 18 ≈ 0.098, run
     * 2.0833 / 11 ≈ 0.189, shuffle 0.2083 / 14 ≈ 0.015. The backward walk and both strafes share
     * 1.25 / 18 ≈ 0.069.
     */
    public static final float WALK_TRAVEL = 1.7708e+0f;
    public static final float WALK_CYCLE = 1.800e+1f;
    public static final float RUN_TRAVEL = 2.0833e+0f;
    public static final float RUN_CYCLE = 1.100e+1f;
    public static final float WALK_BACK_TRAVEL = 1.25e+0f;
    public static final float WALK_BACK_CYCLE = 1.800e+1f;
    public static final float STRAFE_R_TRAVEL = 1.25e+0f;
    public static final float STRAFE_R_CYCLE = 1.800e+1f;
    public static final float STRAFE_L_TRAVEL = 1.25e+0f;
    public static final float STRAFE_L_CYCLE = 1.800e+1f;
    public static final float SHUFFLE_TRAVEL = 2.083e-1f;
    public static final float SHUFFLE_CYCLE = 1.400e+1f;
}
