/*
 * Constant table for Seraphine's animations: clip names split into one-shot and looping sets, a
 * blend time into action clips, and per clip a length plus named key frames where events fall.
 * Nothing here runs; the values matter only to code that reads them. In every clip the key frames
 * rise in order and stay below the clip's LEN.
 */
package com.melvadex.entity.dama;

/**
 * Seraphine's animation table: clip names and the key frames of each clip.
 */
public final class EmberAnims {
    /**
     * Constants only; never instantiated.
     */
    private EmberAnims() {}

    /** Clips played once per action. */
    public static final String[] ONE_SHOTS = {
        "ashfall", "black_sun", "cloak", "death", "emerge", "flight", "hit2",
        "lash", "last_measure", "long_reach", "pyre_roses", "rebuff", "rebuke2",
        "reprimand", "scourge", "veil_in", "veil_out", "waltz_end", "waltz_start"
    };
    /** Looping clips. */
    public static final String[] LOOPS = {"dead2", "drift", "drift_back", "drift_l", "drift_r", "hover", "idle2", "veiled", "waltz_spin"};

    /** Blend time into an action clip. */
    public static final int BLEND = 3;

    // ---- ashfall ----
    public static final int ASHFALL_LEN = 73;
    /**
     * An opening frame, then three waves spaced 14 frames apart (24, 38, 52), with END at 63
     * leaving 10 frames of the 73-frame clip.
     */
    public static final int ASHFALL_OPEN = 15;
    public static final int ASHFALL_WAVE1 = 24;
    public static final int ASHFALL_WAVE2 = 38;
    public static final int ASHFALL_WAVE3 = 52;
    public static final int ASHFALL_END = 63;

    // ---- black_sun ----
    public static final int BLACK_SUN_LEN = 49;
    public static final int BLACK_SUN_GATHER = 11;
    public static final int BLACK_SUN_THROW = 28;
    public static final int BLACK_SUN_END = 37;

    // ---- cloak ----
    public static final int CLOAK_LEN = 39;
    public static final int CLOAK_RELEASE = 20;
    public static final int CLOAK_END = 29;

    // ---- death ----
    public static final int DEATH_LEN = 123;
    /**
     * Longest clip at 123 frames; the last key, GONE at 115, leaves 8 frames to the clip's end.
     */
    public static final int DEATH_FALTER = 13;
    public static final int DEATH_KNEEL = 35;
    public static final int DEATH_REACH = 63;
    public static final int DEATH_ASH = 87;
    public static final int DEATH_GONE = 115;

    // ---- emerge ----
    public static final int EMERGE_LEN = 63;
    public static final int EMERGE_BURST = 11;
    public static final int EMERGE_WINGS = 27;
    public static final int EMERGE_DONE = 55;

    // ---- flight ----
    public static final int FLIGHT_LEN = 45;
    public static final int FLIGHT_GATHER = 13;
    public static final int FLIGHT_RELEASE = 22;
    public static final int FLIGHT_END = 33;

    // ---- hit2 ----
    public static final int HIT2_LEN = 13;

    // ---- lash ----
    public static final int LASH_LEN = 33;
    /**
     * The strike lands 4 frames after START, a short gap between wind-up and hit.
     */
    public static final int LASH_START = 11;
    public static final int LASH_HIT = 15;
    public static final int LASH_END = 22;

    // ---- last_measure ----
    public static final int LAST_MEASURE_LEN = 55;
    public static final int LAST_MEASURE_CLUTCH = 11;
    public static final int LAST_MEASURE_FLARE = 25;
    public static final int LAST_MEASURE_DONE = 47;

    // ---- long_reach ----
    public static final int LONG_REACH_LEN = 39;
    /**
     * The same 4-frame gap from START to HIT as lash, though this clip runs 6 frames longer.
     */
    public static final int LONG_REACH_START = 13;
    public static final int LONG_REACH_HIT = 17;
    public static final int LONG_REACH_END = 27;

    // ---- pyre_roses ----
    public static final int PYRE_ROSES_LEN = 51;
    public static final int PYRE_ROSES_REACH = 13;
    public static final int PYRE_ROSES_PLANT = 22;
    public static final int PYRE_ROSES_END = 37;

    // ---- rebuff ----
    public static final int REBUFF_LEN = 29;
    public static final int REBUFF_HIT = 12;
    public static final int REBUFF_END = 19;

    // ---- rebuke2 ----
    public static final int REBUKE2_LEN = 43;
    /**
     * Only two key frames; BURST at 23 leaves 20 frames of the 43-frame clip after it.
     */
    public static final int REBUKE2_GUARD = 7;
    public static final int REBUKE2_BURST = 23;

    // ---- reprimand ----
    public static final int REPRIMAND_LEN = 45;
    /**
     * Two strikes in one clip: the first runs from 10 to 19, the second starts at 20, one frame
     * later, with 3 and then 4 frames from start to hit.
     */
    public static final int REPRIMAND_START1 = 10;
    public static final int REPRIMAND_HIT1 = 13;
    public static final int REPRIMAND_END1 = 19;
    public static final int REPRIMAND_START2 = 20;
    public static final int REPRIMAND_HIT2 = 24;
    public static final int REPRIMAND_END2 = 31;

    // ---- scourge ----
    public static final int SCOURGE_LEN = 57;
    /**
     * PLANT at 20 comes 6 frames after START, and ERUPT follows 15 frames after PLANT.
     */
    public static final int SCOURGE_START = 14;
    public static final int SCOURGE_PLANT = 20;
    public static final int SCOURGE_ERUPT = 35;
    public static final int SCOURGE_END = 45;

    // ---- veil_in ----
    public static final int VEIL_IN_LEN = 23;
    /**
     * A single key frame, OPEN at 9 of 23.
     */
    public static final int VEIL_IN_OPEN = 9;

    // ---- veil_out ----
    public static final int VEIL_OUT_LEN = 20;
    /**
     * GONE at 16 leaves 4 frames of the 20-frame clip.
     */
    public static final int VEIL_OUT_WRAP = 10;
    public static final int VEIL_OUT_GONE = 16;

    // ---- waltz_end ----
    public static final int WALTZ_END_LEN = 67;
    /**
     * STILL and OPEN sit 2 frames apart, then BURST comes 30 frames after OPEN.
     */
    public static final int WALTZ_END_STILL = 11;
    public static final int WALTZ_END_OPEN = 13;
    public static final int WALTZ_END_BURST = 43;
    public static final int WALTZ_END_DONE = 59;

    // ---- waltz_start ----
    public static final int WALTZ_START_LEN = 35;
    /**
     * LOOPS holds waltz_spin apart from this one-shot clip.
     */
    public static final int WALTZ_START_FRAME = 17;
    public static final int WALTZ_START_SPIN = 29;
}
