/*
 * Holds compile-time constants for a second animated model in the same layout: one-shot and
 * looping clip ids, a blend length, staff reach, model height, beat frames per one-shot and root
 * travel for five loops. Each of the 28 one-shot ids has a matching *_LEN constant, and every beat
 * frame checked against its clip is below that length. Here death is a one-shot while dead is
 * among the loops, and no run clip or run travel exists. As static final primitives set from
 * literals, the numbers are inlined into readers and need a recompile of those readers to change.
 */
package com.melvadex.entity.isvard;

/**
 * Clip names, beat frames and measured dimensions of the Isvard model.
 */
public final class IsvardAnims {

    /**
     * Private and empty, so no instance can be made from outside and only the static values are
     * used.
     */
    private IsvardAnims() {}

    /** One-shot clip ids. */
    public static final String[] ONE_SHOTS = {
            "absolute", "backstep", "blink_in", "blink_out", "breaking_ice", "death",
            "door_opens", "final", "frostfall", "glacier", "hit", "hook",
            "icicle_rain", "intro", "lance", "stag_hunt", "stagger_in", "stagger_out",
            "sweep", "toll_a", "toll_b", "toll_feint", "transform", "ward_counter",
            "ward_in", "ward_out", "whiteout", "wisp"
    };

    /** Looping clip ids. */
    public static final String[] LOOPS = {
            "channel", "dead", "drift", "idle", "idle2", "legs_idle",
            "shuffle", "staggered", "strafe_l", "strafe_r", "walk", "walk_back",
            "ward_hold"
    };

    /** Blend length between clips. */
    public static final int BLEND = 3;

    /** Measured staff reach. */
    public static final float STAFF_REACH = 2.875F;

    /** Measured model height. */
    public static final float MODEL_HEIGHT = 3.8125F;

    // Beat frames inside each one-shot; *_LEN is the clip length.
    public static final int ABSOLUTE_LEN = 163;
    /**
     * The beats climb 13, 27, 53, 123, 151, with a 70-frame gap between gather and freeze inside
     * the 163-frame clip.
     */
    public static final int ABSOLUTE_LIFT = 13;

    public static final int ABSOLUTE_STONES = 27;
    public static final int ABSOLUTE_GATHER = 53;
    public static final int ABSOLUTE_FREEZE = 123;
    public static final int ABSOLUTE_DONE = 151;

    /**
     * The backstep lands at 12, leaving 5 frames of the 17-frame clip.
     */
    public static final int BACKSTEP_LEN = 17;
    public static final int BACKSTEP_LAND = 12;

    public static final int BLINK_IN_LEN = 29;
    /**
     * The appear beat at 5 comes 10 frames before the hit at 15.
     */
    public static final int BLINK_IN_APPEAR = 5;

    public static final int BLINK_IN_HIT = 15;

    public static final int BLINK_IN_DONE = 23;

    public static final int BLINK_OUT_LEN = 15;
    /**
     * GONE at 12 leaves only 3 frames of the 15-frame clip.
     */
    public static final int BLINK_OUT_GONE = 12;

    public static final int BREAKING_ICE_LEN = 43;
    public static final int BREAKING_ICE_LIFT = 13;

    public static final int BREAKING_ICE_CRACK = 21;

    public static final int BREAKING_ICE_TWIST = 27;

    public static final int BREAKING_ICE_DONE = 35;

    /**
     * Death plays once here, 143 frames long, with the dead loop used afterwards by whatever
     * selects clips.
     */
    public static final int DEATH_LEN = 143;
    public static final int DEATH_KNEEL = 33;

    public static final int DEATH_LOOK = 73;

    public static final int DEATH_SHATTER = 115;

    public static final int DEATH_DONE = 135;

    public static final int DOOR_OPENS_LEN = 173;

    public static final int DOOR_OPENS_VEIL = 23;

    public static final int DOOR_OPENS_OPEN = 33;

    public static final int DOOR_OPENS_END = 153;

    public static final int DOOR_OPENS_DONE = 163;

    public static final int FINAL_LEN = 63;
    public static final int FINAL_PLANT = 23;

    public static final int FINAL_BURST = 35;

    public static final int FINAL_DONE = 55;

    public static final int FROSTFALL_LEN = 51;

    public static final int FROSTFALL_CROUCH = 10;

    public static final int FROSTFALL_JUMP = 15;

    /**
     * SLAM 26, RING2 32 and RING3 38 are spaced 6 frames apart.
     */
    public static final int FROSTFALL_SLAM = 26;

    public static final int FROSTFALL_RING2 = 32;

    public static final int FROSTFALL_RING3 = 38;

    public static final int FROSTFALL_DONE = 45;

    public static final int GLACIER_LEN = 43;

    public static final int GLACIER_LIFT = 13;

    public static final int GLACIER_PLANT = 19;

    public static final int GLACIER_DONE = 35;

    public static final int HIT_LEN = 13;

    public static final int HOOK_LEN = 43;
    public static final int HOOK_REACH = 17;
    public static final int HOOK_HIT = 19;
    public static final int HOOK_PULL = 24;
    public static final int HOOK_DONE = 35;

    public static final int ICICLE_RAIN_LEN = 47;
    public static final int ICICLE_RAIN_LIFT = 13;
    public static final int ICICLE_RAIN_CALL = 21;
    public static final int ICICLE_RAIN_PULL = 31;
    public static final int ICICLE_RAIN_DONE = 39;

    public static final int INTRO_LEN = 123;

    public static final int INTRO_RISE = 33;

    public static final int INTRO_STAND = 73;

    public static final int INTRO_LANTERN = 91;

    public static final int INTRO_DONE = 115;

    public static final int LANCE_LEN = 55;
    public static final int LANCE_CHARGE = 13;

    /**
     * The five shots are spaced exactly 5 frames apart, from 21 to 41, after a charge at 13.
     */
    public static final int LANCE_SHOT1 = 21;

    public static final int LANCE_SHOT2 = 26;

    public static final int LANCE_SHOT3 = 31;

    public static final int LANCE_SHOT4 = 36;

    public static final int LANCE_SHOT5 = 41;

    public static final int LANCE_DONE = 49;

    public static final int STAG_HUNT_LEN = 55;

    public static final int STAG_HUNT_LIFT = 15;

    public static final int STAG_HUNT_CALL = 25;

    public static final int STAG_HUNT_DONE = 47;

    public static final int STAGGER_IN_LEN = 19;

    public static final int STAGGER_OUT_LEN = 23;

    public static final int SWEEP_LEN = 83;

    public static final int SWEEP_AIM = 21;

    /**
     * FIRE 29 to STOP 69 spans 40 frames, nearly half of the 83-frame clip.
     */
    public static final int SWEEP_FIRE = 29;

    public static final int SWEEP_STOP = 69;

    public static final int SWEEP_DONE = 79;

    public static final int TOLL_A_LEN = 37;

    public static final int TOLL_A_SWING = 17;
    public static final int TOLL_A_HIT = 20;

    public static final int TOLL_A_DONE = 30;

    public static final int TOLL_B_LEN = 47;

    public static final int TOLL_B_LIFT = 15;
    public static final int TOLL_B_HIT = 30;
    public static final int TOLL_B_DONE = 41;

    /**
     * Shares LIFT 15 with toll_b, adds a FAKE beat at 21, and its HIT at 34 lands 4 frames later
     * than toll_b's 30.
     */
    public static final int TOLL_FEINT_LEN = 49;
    public static final int TOLL_FEINT_LIFT = 15;
    public static final int TOLL_FEINT_FAKE = 21;
    public static final int TOLL_FEINT_HIT = 34;

    public static final int TOLL_FEINT_DONE = 43;

    /**
     * At 183 frames this is the longest one-shot of the model, with DONE at 175 leaving 8 frames.
     */
    public static final int TRANSFORM_LEN = 183;
    public static final int TRANSFORM_STAGGER = 13;

    public static final int TRANSFORM_TEAR = 63;

    public static final int TRANSFORM_RISE = 75;

    public static final int TRANSFORM_CROWN = 103;

    public static final int TRANSFORM_ROAR = 133;

    public static final int TRANSFORM_DONE = 175;

    public static final int WARD_COUNTER_LEN = 27;

    public static final int WARD_COUNTER_BURST = 9;

    public static final int WARD_COUNTER_DONE = 21;

    /**
     * UP at 11 falls 2 frames before the end of the 13-frame clip; ward_out has the same length
     * but no beats.
     */
    public static final int WARD_IN_LEN = 13;
    public static final int WARD_IN_UP = 11;

    public static final int WARD_OUT_LEN = 13;

    public static final int WHITEOUT_LEN = 51;

    public static final int WHITEOUT_STIR = 13;

    public static final int WHITEOUT_CAST = 23;

    public static final int WHITEOUT_VANISH = 33;

    public static final int WHITEOUT_DONE = 45;

    public static final int WISP_LEN = 35;

    public static final int WISP_DRAW = 13;
    public static final int WISP_RELEASE = 19;

    public static final int WISP_DONE = 29;

    // Locomotion loops: root travel per cycle and cycle length.
    public static final float WALK_TRAVEL = 1.25F, WALK_CYCLE = 26.00F;
    /**
     * Dividing travel by cycle length gives walk 1.25 / 26, about 0.048, and walk back 0.9375 /
     * 26, about 0.036, per unit of cycle; strafing gives 1.0417 / 22, about 0.047.
     */
    public static final float WALK_BACK_TRAVEL = 0.9375F, WALK_BACK_CYCLE = 26.00F;
    public static final float STRAFE_R_TRAVEL = 1.0417F, STRAFE_R_CYCLE = 22.00F;
    public static final float STRAFE_L_TRAVEL = 1.0417F, STRAFE_L_CYCLE = 22.00F;
    /**
     * Same 0.2083 travel as the other model's shuffle but spread over 18 instead of 12, about
     * 0.0116 per unit of cycle.
     */
    public static final float SHUFFLE_TRAVEL = 0.2083F, SHUFFLE_CYCLE = 18.00F;
}
