/*
 * Fixed tick timings for the chorister's animations, all of them static constants in a class that
 * cannot be instantiated. Each one-shot gets a total length plus the ticks at which its key
 * moments fall, and the walk loop gets a travel-per-cycle pair.
 */
package com.melvadex.entity.crypt;

/** Timings for the chorister animations, in ticks. */
public final class ChoristerAnims {
	private ChoristerAnims() {}

	public static final int BLEND = 2;

	/**
	 * Animation names, split by whether they play once or repeat; every one-shot listed has its
	 * own group of timing constants below.
	 */
	public static final String[] ONE_SHOTS =
			{"chorus", "death", "dirge", "emerge", "lunge", "rise", "rise_floor", "stand", "swing"};
	public static final String[] LOOPS =
			{"entombed", "idle", "legs_idle", "legs_kneel", "lying", "pray", "staggered", "walk"};

	/** chorus */
	public static final int CHORUS_LEN = 34;
	/**
	 * Marker ticks count from the start of the one-shot, rise in order and stay below its length:
	 * cast at 18, recover at 26, end at 34.
	 */
	public static final int CHORUS_CAST = 18;
	public static final int CHORUS_RECOVER = 26;

	/** death */
	public static final int DEATH_LEN = 28;
	public static final int DEATH_DOWN = 20;

	/** dirge */
	public static final int DIRGE_LEN = 42;
	public static final int DIRGE_START = 10;
	/**
	 * Dirge has three markers (start 10, pulse 26, recover 34), all before its 42-tick end.
	 */
	public static final int DIRGE_PULSE = 26;
	public static final int DIRGE_RECOVER = 34;

	/** emerge */
	public static final int EMERGE_LEN = 22;
	public static final int EMERGE_DONE = 20;

	/** lunge */
	public static final int LUNGE_LEN = 30;
	public static final int LUNGE_LEAP = 11;
	public static final int LUNGE_HIT = 16;
	public static final int LUNGE_RECOVER = 21;

	/** rise */
	public static final int RISE_LEN = 36;
	public static final int RISE_DONE = 32;

	/** rise_floor */
	public static final int RISE_FLOOR_LEN = 28;
	public static final int RISE_FLOOR_DONE = 26;

	/** stand */
	public static final int STAND_LEN = 24;
	public static final int STAND_DONE = 22;

	/** swing — two hits. */
	public static final int SWING_LEN = 32;
	/**
	 * The two hits are 8 ticks apart (13 to 21), and recovery starts 4 ticks after the second one.
	 */
	public static final int SWING_HIT1 = 13;
	public static final int SWING_HIT2 = 21;
	public static final int SWING_RECOVER = 25;

	/** walk — distance travelled per cycle and cycle length. */
	public static final float WALK_TRAVEL = 0.9375f;
	public static final float WALK_CYCLE = 16f;
}
