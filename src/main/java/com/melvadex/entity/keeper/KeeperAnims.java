/*
 * Tick timings for the keeper's animations, so a move can act on the frame its animation reaches.
 * Each group has a _LEN and named offsets counted from the animation's start. In every group here
 * the offsets rise in order and all fall before the length. Each second variant (arrive2, fade2,
 * grasp2, hit_react2, pull2, snuff2, toll2) copies its first's numbers; sweep2 has its own. The
 * travel and cycle pairs at the end give how far one walk, walk_back or shuffle cycle carries her.
 */
package com.melvadex.entity.keeper;

/**
 * Animation timings for the keeper, in ticks, so the moves line up with their animations.
 */
public final class KeeperAnims {

    /**
     * One tick longer than the stag's BLEND of 2.
     */
    public static final int BLEND = 3;

    /** reach from her pivot to the spade's edge */
    public static final float SPADE_REACH = 2.875f;
    public static final float MODEL_HEIGHT = 3.75f;

    /**
     * Animations played once per use, listed alphabetically, with both halves of each paired
     * variant.
     */
    public static final String[] ONE_SHOTS = {
            "arrive", "arrive2", "awaken", "combo_a", "combo_b", "enrage", "fade", "fade2",
            "grasp", "grasp2", "gravedig", "hit_react", "hit_react2", "litany", "long_night",
            "phase2", "pull", "pull2", "snuff", "snuff2", "sweep", "sweep2", "toll", "toll2",
            "wisps"};

    /**
     * Animations that loop while active, death and staggered among them.
     */
    public static final String[] LOOPS = {"death", "idle", "idle2", "legs_idle", "shuffle",
            "staggered", "vigil", "walk", "walk_back"};

    // arrive
    public static final int ARRIVE_LEN = 35;
    /**
     * The hit lands at 15, and recovery starts 6 ticks later at 21.
     */
    public static final int ARRIVE_HIT = 15;
    public static final int ARRIVE_RECOVER = 21;

    public static final int ARRIVE2_LEN = 35;
    public static final int ARRIVE2_HIT = 15;
    public static final int ARRIVE2_RECOVER = 21;

    // awaken
    public static final int AWAKEN_LEN = 47;
    public static final int AWAKEN_FLARE = 15;
    public static final int AWAKEN_TOLL = 29;
    public static final int AWAKEN_DONE = 43;

    // combo_a: two hits
    public static final int COMBO_A_LEN = 53;
    /**
     * Combo_a lands its first hit at 17, raises at 25, lands its second hit 8 ticks later at 33,
     * and recovers from 38 to its end at 53.
     */
    public static final int COMBO_A_HIT1 = 17;
    public static final int COMBO_A_RAISE_ = 25;
    public static final int COMBO_A_HIT2 = 33;
    public static final int COMBO_A_RECOVER = 38;

    /**
     * Combo_b keeps combo_a's first hit and raise but holds 18 ticks before its second hit (43
     * against 33), which makes it 10 ticks longer overall.
     */
    public static final int COMBO_B_LEN = 63;
    public static final int COMBO_B_HIT1 = 17;
    public static final int COMBO_B_RAISE_ = 25;
    public static final int COMBO_B_HIT2 = 43;
    public static final int COMBO_B_RECOVER = 48;
    /**
     * COMBO_B_TICK at 31 falls inside that hold, between the raise and the second hit.
     */
    public static final int COMBO_B_TICK = 31;

    // enrage
    public static final int ENRAGE_LEN = 31;
    public static final int ENRAGE_ROAR = 13;

    // fade / fade2
    public static final int FADE_LEN = 17;
    public static final int FADE_DARK = 13;
    public static final int FADE2_LEN = 17;
    public static final int FADE2_DARK = 13;

    // grasp
    public static final int GRASP_LEN = 37;
    public static final int GRASP_CALL = 15;
    public static final int GRASP_RECOVER = 23;

    public static final int GRASP2_LEN = 37;
    public static final int GRASP2_CALL = 15;
    public static final int GRASP2_RECOVER = 23;

    // gravedig: plunge -> heave
    public static final int GRAVEDIG_LEN = 55;
    public static final int GRAVEDIG_PLUNGE = 19;
    public static final int GRAVEDIG_HEAVE = 33;
    public static final int GRAVEDIG_RECOVER = 39;

    public static final int HIT_REACT_LEN = 12;
    public static final int HIT_REACT2_LEN = 12;

    // litany: three lashes
    public static final int LITANY_LEN = 57;
    /**
     * The lashes fall every 12 ticks (15, 27, 39), and recovery starts 6 ticks after the last.
     */
    public static final int LITANY_LASH1 = 15;
    public static final int LITANY_LASH2 = 27;
    public static final int LITANY_LASH3 = 39;
    public static final int LITANY_RECOVER = 45;

    // long_night: plant -> four tolls -> night -> spent
    public static final int LONG_NIGHT_LEN = 139;
    public static final int LONG_NIGHT_PLANT = 19;
    /**
     * The four tolls are 18 ticks apart (31 to 85). Night follows 18 ticks after the last toll,
     * spent comes 6 later, and done at 127 leaves 12 of the 139 ticks.
     */
    public static final int LONG_NIGHT_TOLL1 = 31;
    public static final int LONG_NIGHT_TOLL2 = 49;
    public static final int LONG_NIGHT_TOLL3 = 67;
    public static final int LONG_NIGHT_TOLL4 = 85;
    public static final int LONG_NIGHT_NIGHT = 103;
    public static final int LONG_NIGHT_SPENT = 109;
    public static final int LONG_NIGHT_DONE = 127;

    // phase2: reel -> raise -> crush -> burst
    public static final int PHASE2_LEN = 69;
    public static final int PHASE2_REEL = 9;
    public static final int PHASE2_RAISE_ = 23;
    public static final int PHASE2_CRUSH = 35;
    public static final int PHASE2_BURST = 41;
    public static final int PHASE2_DONE = 63;

    // pull: cast -> haul
    public static final int PULL_LEN = 39;
    public static final int PULL_CAST = 15;
    public static final int PULL_HAUL = 21;
    public static final int PULL_RECOVER = 27;

    public static final int PULL2_LEN = 39;
    public static final int PULL2_CAST = 15;
    public static final int PULL2_HAUL = 21;
    public static final int PULL2_RECOVER = 27;

    // snuff: draw -> throw
    public static final int SNUFF_LEN = 49;
    public static final int SNUFF_DRAW = 15;
    public static final int SNUFF_THROW = 31;
    public static final int SNUFF_RECOVER = 37;

    public static final int SNUFF2_LEN = 49;
    public static final int SNUFF2_DRAW = 15;
    public static final int SNUFF2_THROW = 31;
    public static final int SNUFF2_RECOVER = 37;

    // sweep: spin -> release
    public static final int SWEEP_LEN = 49;
    public static final int SWEEP_SPIN = 9;
    /**
     * The release runs 10 ticks, from 21 to 31, and recovery starts 4 ticks after it ends.
     */
    public static final int SWEEP_RELEASE = 21;
    public static final int SWEEP_END = 31;
    public static final int SWEEP_RECOVER = 35;

    // sweep2: two releases
    public static final int SWEEP2_LEN = 53;
    /**
     * Both releases last 8 ticks (15–23 and 29–37), with 6 ticks between them.
     */
    public static final int SWEEP2_RELEASE = 15;
    public static final int SWEEP2_END = 23;
    public static final int SWEEP2_RELEASE2 = 29;
    public static final int SWEEP2_END2 = 37;
    public static final int SWEEP2_RECOVER = 41;

    // toll
    public static final int TOLL_LEN = 41;
    public static final int TOLL_RING = 17;
    public static final int TOLL_RECOVER = 27;

    public static final int TOLL2_LEN = 41;
    public static final int TOLL2_RING = 17;
    public static final int TOLL2_RECOVER = 27;

    // wisps
    public static final int WISPS_LEN = 35;
    public static final int WISPS_RELEASE = 17;
    public static final int WISPS_RECOVER = 23;

    // walk/shuffle: blocks travelled per cycle and cycle length
    public static final float WALK_TRAVEL = 1.3542f;
    public static final float WALK_CYCLE = 26f;
    public static final float WALK_BACK_TRAVEL = 0.9375f;
    public static final float WALK_BACK_CYCLE = 26f;
    public static final float SHUFFLE_TRAVEL = 0.2083f;
    public static final float SHUFFLE_CYCLE = 18f;

    private KeeperAnims() {
    }
}
