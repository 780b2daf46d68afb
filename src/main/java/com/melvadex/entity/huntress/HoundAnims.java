package com.melvadex.entity.huntress;

/**
 * The blood hound's animation table: clip names and the key frames of each clip.
 */
public final class HoundAnims {
    private HoundAnims() {}

    /** Clips played once per action. */
    public static final String[] ONE_SHOTS = {"bite", "pounce", "rise"};
    /** Looping clips. */
    public static final String[] LOOPS = {"idle", "run"};

    /** Blend time into an action clip. */
    public static final int BLEND = 2;

    // ---- bite ----
    public static final int BITE_LEN = 14;
    /**
     * Bite uses this tick to strike; it must stay below BITE_LEN.
     */
    public static final int BITE_HIT = 8;
    public static final int BITE_RECOVER = 10;

    // ---- pounce ----
    public static final int POUNCE_LEN = 21;
    public static final int POUNCE_CROUCH = 6;
    /**
     * Spring jumps here and strikes from JUMP+2 to LAND+2.
     */
    public static final int POUNCE_JUMP = 8;
    public static final int POUNCE_LAND = 15;
    public static final int POUNCE_RECOVER = 17;

    // ---- rise ----
    public static final int RISE_LEN = 16;
    /**
     * The state changes here, two ticks before the clip ends.
     */
    public static final int RISE_DONE = 14;

    /** Run-clip speed scaling: the clip speed is (speed * RUN_CYCLE) / RUN_TRAVEL times a factor. */
    public static final float RUN_TRAVEL = 1.9F;

    /**
     * legsState writes 8.0 and 1.9 inline, so a change here must also be made there.
     */
    public static final float RUN_CYCLE = 8.0F;
}
