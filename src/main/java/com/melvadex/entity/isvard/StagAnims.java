package com.melvadex.entity.isvard;

/**
 * Animation timings for the pale stag, in ticks.
 */
public final class StagAnims {

    public static final int BLEND = 2;
    public static final String[] ONE_SHOTS = {"rear", "rise"};
    public static final String[] LOOPS = {"idle", "run"};

    // rear: windup -> charge -> recovery
    public static final int REAR_LEN = 24;
    public static final int REAR_UP = 9;
    /**
     * PaleStagEntity's charge uses this as the tick the run starts.
     */
    public static final int REAR_DOWN = 21;

    // rise: the stag rising into the encounter
    public static final int RISE_LEN = 18;
    public static final int RISE_DONE = 16;

    // run cycle: blocks travelled per cycle and cycle length
    public static final float RUN_TRAVEL = 3.2f;
    public static final float RUN_CYCLE = 10f;

    private StagAnims() {
    }
}
