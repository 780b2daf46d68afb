/*
 * Fixed tick timings for the crawler's animations, kept as static constants in a class that cannot
 * be instantiated. Each one-shot gets a length and ordered marker ticks, and the scuttle loop gets
 * a travel-per-cycle pair.
 */
package com.melvadex.entity.crypt;

/** Timings for the crawler animations, in ticks. */
public final class CrawlerAnims {
	private CrawlerAnims() {}

	public static final int BLEND = 2;

	/**
	 * Each one-shot has a timing group below; among the loops, only scuttle has constants.
	 */
	public static final String[] ONE_SHOTS = {"assemble", "death", "flurry", "pounce"};
	public static final String[] LOOPS = {"heap", "idle", "legs_heap", "legs_idle", "scuttle", "staggered"};

	/** assemble */
	public static final int ASSEMBLE_LEN = 16;
	public static final int ASSEMBLE_DONE = 14;

	/** death */
	public static final int DEATH_LEN = 18;
	public static final int DEATH_DOWN = 12;

	/** flurry — three hits. */
	public static final int FLURRY_LEN = 24;
	/**
	 * Hits land at 8, 12 and 17, with gaps of 4 and then 5 ticks, and recovery runs from 20 to the
	 * 24-tick end.
	 */
	public static final int FLURRY_HIT1 = 8;
	public static final int FLURRY_HIT2 = 12;
	public static final int FLURRY_HIT3 = 17;
	public static final int FLURRY_RECOVER = 20;

	/** pounce */
	public static final int POUNCE_LEN = 22;
	public static final int POUNCE_LEAP = 9;
	public static final int POUNCE_LAND = 16;
	public static final int POUNCE_RECOVER = 19;

	/** scuttle — distance travelled per cycle and cycle length. */
	public static final float SCUTTLE_TRAVEL = 1.0168f;
	public static final float SCUTTLE_CYCLE = 8f;
}
