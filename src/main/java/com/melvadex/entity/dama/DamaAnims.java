/*
 * Holds fixed animation timing data for one entity as constants: clip names split into one-shot
 * and looping sets, the length of each one-shot clip, frame indices of events inside those clips,
 * and a travel distance with a cycle length for each of the four movement loops. Nothing here is
 * computed or changed at run time.
 */
package com.melvadex.entity.dama;

/**
 * Animation timing metadata: clip names, clip lengths, event frames and travel speeds.
 */
public final class DamaAnims {
    /**
     * The private constructor stops instances from being made, so the class is used only through
     * its static fields.
     */
    private DamaAnims() {}

    public static final int BLEND = 3;

    /** One-shot (non-looping) clips. */
    public static final String[] ONE_SHOTS = {
        "aggro","corolla","counted_lances","courtesy","encase","fan_of_knives",
        "flourish","hit","hush","intro","marked_hour","rebuke","rimestep_in",
        "rimestep_out","still_rain","three_lotuses",
    };
    /** Looping clips. */
    public static final String[] LOOPS = {
        "cast_hold","chrysalis","dormant","gone","idle","legs_idle","strafe_l","strafe_r","walk","walk_back",
    };

    // ===== ONE-SHOT LENGTHS =====
    public static final int AGGRO_LEN = 29;
    /**
     * There is one length for each of the sixteen ONE_SHOTS names. HIT_LEN is the only length with
     * no event frames below.
     */
    public static final int COROLLA_LEN = 61;
    public static final int COUNTED_LANCES_LEN = 67;
    public static final int COURTESY_LEN = 67;
    public static final int ENCASE_LEN = 55;
    public static final int FAN_OF_KNIVES_LEN = 38;
    public static final int FLOURISH_LEN = 51;
    public static final int HIT_LEN = 14;
    public static final int HUSH_LEN = 57;
    public static final int INTRO_LEN = 163;
    public static final int MARKED_HOUR_LEN = 41;
    public static final int REBUKE_LEN = 45;
    public static final int RIMESTEP_IN_LEN = 29;
    public static final int RIMESTEP_OUT_LEN = 17;
    public static final int STILL_RAIN_LEN = 41;
    public static final int THREE_LOTUSES_LEN = 49;

    // ===== EVENT FRAMES =====
    public static final int AGGRO_SNAP = 12;
    /**
     * Each event frame lies below its clip's length. For example, COURTESY_DONE at 61 falls inside
     * COURTESY_LEN of 67. Shortening a length must keep its events inside it.
     */
    public static final int COROLLA_RING = 20;
    public static final int COROLLA_CLOSE = 41;
    /**
     * The five lance snaps are spaced evenly, 8 frames apart, from 17 up to 49.
     */
    public static final int COUNTED_LANCES_SNAP1 = 17;
    public static final int COUNTED_LANCES_SNAP2 = 25;
    public static final int COUNTED_LANCES_SNAP3 = 33;
    public static final int COUNTED_LANCES_SNAP4 = 41;
    public static final int COUNTED_LANCES_SNAP5 = 49;
    public static final int COURTESY_POINT = 24;
    public static final int COURTESY_LINE = 27;
    public static final int COURTESY_OPEN = 41;
    public static final int COURTESY_WHEEL = 47;
    public static final int COURTESY_WHEEL_END = 52;
    public static final int COURTESY_DONE = 61;
    public static final int ENCASE_RISE = 21;
    public static final int ENCASE_SHUT = 43;
    public static final int FAN_OF_KNIVES_CUT1 = 12;
    /**
     * Each cut has a start and an end frame, giving windows of 12 to 13 and 21 to 23.
     */
    public static final int FAN_OF_KNIVES_CUT1_END = 13;
    public static final int FAN_OF_KNIVES_CUT2 = 21;
    public static final int FAN_OF_KNIVES_CUT2_END = 23;
    public static final int FLOURISH_OPEN = 10;
    public static final int FLOURISH_SHUT = 41;
    public static final int HUSH_LIPS = 13;
    public static final int HUSH_RING = 32;
    public static final int INTRO_WAKE = 23;
    public static final int INTRO_OPEN = 57;
    public static final int INTRO_REVEAL = 87;
    public static final int INTRO_SHUT = 125;
    public static final int INTRO_DONE = 155;
    public static final int MARKED_HOUR_THROW = 19;
    public static final int REBUKE_GUARD = 7;
    public static final int REBUKE_BURST = 23;
    public static final int RIMESTEP_IN_BURST = 9;
    public static final int RIMESTEP_OUT_GONE = 13;
    public static final int STILL_RAIN_CAST = 20;
    /**
     * The lotus plants also step by 8 frames: 15, 23 and 31.
     */
    public static final int THREE_LOTUSES_PLANT1 = 15;
    public static final int THREE_LOTUSES_PLANT2 = 23;
    public static final int THREE_LOTUSES_PLANT3 = 31;

    // ===== TRAVEL SPEEDS =====
    /** Walk: travel per cycle / cycle length. */
    public static final float WALK_TRAVEL = 0.9375F;
    /**
     * Travel divided by cycle gives the speed per frame: 0.9375 / 30 = 0.03125.
     */
    public static final float WALK_CYCLE = 30f;
    /** Walk_back: travel per cycle / cycle length. */
    public static final float WALK_BACK_TRAVEL = 0.7292F;
    /**
     * 0.7292 / 30 ≈ 0.0243 per frame, slower than walking forward.
     */
    public static final float WALK_BACK_CYCLE = 30f;
    /** Strafe_R: travel per cycle / cycle length. */
    public static final float STRAFE_R_TRAVEL = 0.8333F;
    /**
     * 0.8333 / 26 ≈ 0.0320 per frame. Both strafe directions share these values.
     */
    public static final float STRAFE_R_CYCLE = 26f;
    /** Strafe_L: travel per cycle / cycle length. */
    public static final float STRAFE_L_TRAVEL = 0.8333F;
    public static final float STRAFE_L_CYCLE = 26f;
}
