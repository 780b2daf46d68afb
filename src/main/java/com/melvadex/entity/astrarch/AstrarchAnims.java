/*
 * Holds only static constants for one boss's animations: the one-shot and looping clip names, a
 * length and key frame numbers for each one-shot clip family, and a travel/cycle pair for each
 * gait. In every clip family, the key frames rise strictly and each stays below that clip's
 * length. Some families, such as hit_react, parry and rise, give only a length.
 */
package com.melvadex.entity.astrarch;

/**
 * Frame numbers, clip names and gait constants for the Astrarch animations.
 */
public final class AstrarchAnims
{
	/**
	 * Together with the final class, the private constructor means the class can be neither
	 * instantiated nor subclassed; it serves only as a holder for its static fields.
	 */
	private AstrarchAnims() {}

	/** Model scale. */
	public static final float SCALE = 1.3f;

	/** Length of the blade. */
	public static final float BLADE_LENGTH = 22.0f;

	/** Blend length for animation transitions. */
	public static final int BLEND = 3;

	// ------------------------------------------------------------------ clips

	/** One-shot clip names. */
	public static final String[] ONE_SHOTS = {
		"arc1", "arc2", "arc3", "command1", "command2", "command3", "cuts_a1", "cuts_a2", "cuts_a3", "cuts_b1",
		"cuts_b2", "cuts_b3", "death_fall", "debris1", "debris2", "debris3", "dodge_back1", "dodge_back2",
		"dodge_back3", "dodge_left1", "dodge_left2", "dodge_left3", "dodge_right1", "dodge_right2", "dodge_right3",
		"dual_flurry", "echoes1", "echoes2", "echoes3", "flurry_a", "flurry_b", "hit_react1", "hit_react2",
		"hit_react3", "horizon", "intro_land", "lance", "land1", "land2", "land3", "parry1", "parry2", "parry3",
		"plunge", "repulse1", "repulse2", "repulse3", "rift_step", "riposte1", "riposte2", "riposte3", "rise1",
		"rise2", "rise3", "saber_throw1", "saber_throw2", "saber_throw3", "seize1", "seize2", "seize3", "thrust1",
		"thrust2", "thrust3", "transform2", "transform3", "whirl",
	};

	/** Looping clip names. */
	public static final String[] LOOPS = {
		"back", "channel", "dead_float", "deflect", "descend", "guard1", "guard2", "guard3", "kneel", "legs_air",
		"legs_idle", "legs_idle3", "run", "strafe_l", "strafe_r", "walk",
	};

	// ----------------------------------------------------------- one-shots

	// ---- arc ----
	public static final int   ARC_LEN             = 43;
	/**
	 * The fire frame is 20 of 43, so 23 frames play after it.
	 */
	public static final int   ARC_FIRE            = 20;

	// ---- command ----
	public static final int   COMMAND_LEN         = 51;
	public static final int   COMMAND_CAST        = 23;

	// ---- cuts_a / cuts_b ----
	public static final int   CUTS_A_LEN          = 55;
	/**
	 * The hits come at 14, 26 and 43, which are gaps of 12 and 17 frames; the chain frame at 49
	 * sits 6 frames before the end at 55.
	 */
	public static final int   CUTS_A_H1           = 14;
	public static final int   CUTS_A_H2           = 26;
	public static final int   CUTS_A_H3           = 43;
	public static final int   CUTS_A_CHAIN        = 49;
	/**
	 * cuts_b matches cuts_a up to its second hit. Its third hit then comes two frames earlier, at
	 * 41, and its chain at 47 again lies 6 frames before its end at 53.
	 */
	public static final int   CUTS_B_LEN          = 53;
	public static final int   CUTS_B_H1           = 14;
	public static final int   CUTS_B_H2           = 26;
	public static final int   CUTS_B_H3           = 41;
	public static final int   CUTS_B_CHAIN        = 47;

	// ---- death_fall ----
	public static final int   DEATH_FALL_LEN      = 55;
	/**
	 * The drop, knees and reach frames come at 15, 27 and 47, leaving 8 frames before the end at
	 * 55.
	 */
	public static final int   DEATH_FALL_DROP     = 15;
	public static final int   DEATH_FALL_KNEES    = 27;
	public static final int   DEATH_FALL_REACH    = 47;

	// ---- debris ----
	public static final int   DEBRIS_LEN          = 71;
	public static final int   DEBRIS_LIFT         = 13;
	/**
	 * F1 to F5 are spaced evenly, 6 frames apart, from 31 to 55. All of them follow the lift at 13
	 * and end 16 frames before 71.
	 */
	public static final int   DEBRIS_F1           = 31;
	public static final int   DEBRIS_F2           = 37;
	public static final int   DEBRIS_F3           = 43;
	public static final int   DEBRIS_F4           = 49;
	public static final int   DEBRIS_F5           = 55;

	// ---- dodge_back / dodge_left / dodge_right ----
	public static final int   DODGE_BACK_LEN      = 14;
	/**
	 * All three dodge directions share a 14-frame length and have no key frames.
	 */
	public static final int   DODGE_LEFT_LEN      = 14;
	public static final int   DODGE_RIGHT_LEN     = 14;

	// ---- dual_flurry ----
	public static final int   DUAL_FLURRY_LEN     = 67;
	/**
	 * C1 to C6 step by 4 frames from 11 to 31, and the leap at 35 keeps that step. The cross
	 * follows 12 frames later at 47, 20 frames before 67.
	 */
	public static final int   DUAL_FLURRY_C1      = 11;
	public static final int   DUAL_FLURRY_C2      = 15;
	public static final int   DUAL_FLURRY_C3      = 19;
	public static final int   DUAL_FLURRY_C4      = 23;
	public static final int   DUAL_FLURRY_C5      = 27;
	public static final int   DUAL_FLURRY_C6      = 31;
	public static final int   DUAL_FLURRY_LEAP    = 35;
	public static final int   DUAL_FLURRY_CROSS   = 47;

	// ---- echoes ----
	public static final int   ECHOES_LEN          = 47;
	public static final int   ECHOES_SUMMON       = 25;

	// ---- flurry_a / flurry_b ----
	public static final int   FLURRY_A_LEN        = 67;
	/**
	 * flurry_a hits are 7, 7, 18 and 9 frames apart; the last hit at 53 leaves 14 frames of the
	 * 67.
	 */
	public static final int   FLURRY_A_H1         = 12;
	public static final int   FLURRY_A_H2         = 19;
	public static final int   FLURRY_A_H3         = 26;
	public static final int   FLURRY_A_H4         = 44;
	public static final int   FLURRY_A_H5         = 53;
	/**
	 * flurry_b hits are 6, 6, 7 and 15 frames apart, inside a shorter 61-frame clip.
	 */
	public static final int   FLURRY_B_LEN        = 61;
	public static final int   FLURRY_B_H1         = 12;
	public static final int   FLURRY_B_H2         = 18;
	public static final int   FLURRY_B_H3         = 24;
	public static final int   FLURRY_B_H4         = 31;
	public static final int   FLURRY_B_H5         = 46;

	// ---- hit_react ----
	public static final int   HIT_REACT_LEN       = 11;

	// ---- horizon ----
	public static final int   HORIZON_LEN         = 55;
	/**
	 * The pull runs for 18 frames, from 13 to 31, and the hit lands 4 frames after the pull ends.
	 */
	public static final int   HORIZON_PULL_ON     = 13;
	public static final int   HORIZON_PULL_OFF    = 31;
	public static final int   HORIZON_HIT         = 35;

	// ---- intro_land ----
	public static final int   INTRO_LAND_LEN      = 95;
	/**
	 * The done frame at 91 leaves 4 frames before the 95-frame end.
	 */
	public static final int   INTRO_LAND_TOUCH    = 8;
	public static final int   INTRO_LAND_LOOK     = 49;
	public static final int   INTRO_LAND_IGNITE   = 55;
	public static final int   INTRO_LAND_DONE     = 91;

	// ---- lance ----
	public static final int   LANCE_LEN           = 75;
	/**
	 * On and off mark a 40-frame window, from 21 to 61, within a 75-frame clip.
	 */
	public static final int   LANCE_ON            = 21;
	public static final int   LANCE_OFF           = 61;

	// ---- land ----
	public static final int   LAND_LEN            = 21;
	public static final int   LAND_TOUCH          = 7;

	// ---- parry ----
	public static final int   PARRY_LEN           = 13;

	// ---- plunge / riposte ----
	public static final int   PLUNGE_LEN          = 33;
	public static final int   PLUNGE_PLUNGE       = 17;
	/**
	 * The riposte hit at 9 is followed by 12 more frames; the plunge key frame above sits at 17 of
	 * 33.
	 */
	public static final int   RIPOSTE_LEN         = 21;
	public static final int   RIPOSTE_HIT         = 9;

	// ---- repulse ----
	public static final int   REPULSE_LEN         = 41;
	/**
	 * The burst at 21 leaves exactly 20 frames of the 41.
	 */
	public static final int   REPULSE_BURST       = 21;

	// ---- rift_step ----
	public static final int   RIFT_STEP_LEN       = 37;
	/**
	 * The boss is gone for 4 frames, from vanish at 10 to appear at 14, and the hit follows 6
	 * frames after appearing.
	 */
	public static final int   RIFT_STEP_VANISH    = 10;
	public static final int   RIFT_STEP_APPEAR    = 14;
	public static final int   RIFT_STEP_HIT       = 20;

	// ---- rise ----
	public static final int   RISE_LEN            = 23;

	// ---- saber_throw ----
	public static final int   SABER_THROW_LEN     = 59;
	/**
	 * The blade is out for 33 frames, from release at 16 to catch at 49, and 10 frames remain
	 * after the catch.
	 */
	public static final int   SABER_THROW_RELEASE = 16;
	public static final int   SABER_THROW_CATCH   = 49;

	// ---- seize ----
	public static final int   SEIZE_LEN           = 63;
	public static final int   SEIZE_GRAB          = 15;
	public static final int   SEIZE_SLAM          = 42;

	// ---- thrust ----
	public static final int   THRUST_LEN          = 39;
	/**
	 * The dash spans only 5 frames, from 15 to 20.
	 */
	public static final int   THRUST_DASH         = 15;
	public static final int   THRUST_END          = 20;

	// ---- transform2 ----
	public static final int   TRANSFORM2_LEN      = 143;
	/**
	 * At 143 frames this is the longest clip here. Its stages are 44, 20, 8 and 28 frames apart,
	 * and the slam comes 20 frames before the end.
	 */
	public static final int   TRANSFORM2_KNEEL    = 23;
	public static final int   TRANSFORM2_SURGE    = 67;
	public static final int   TRANSFORM2_IGNITE   = 87;
	public static final int   TRANSFORM2_SPIN     = 95;
	public static final int   TRANSFORM2_SLAM     = 123;

	// ---- transform3 ----
	public static final int   TRANSFORM3_LEN      = 73;
	public static final int   TRANSFORM3_SPLIT    = 19;
	public static final int   TRANSFORM3_RISE     = 35;
	public static final int   TRANSFORM3_DROP     = 55;

	// ---- whirl ----
	public static final int   WHIRL_LEN           = 63;
	/**
	 * The whirl lasts 32 frames, from 15 to 47, and the final comes 5 frames later at 52.
	 */
	public static final int   WHIRL_START         = 15;
	public static final int   WHIRL_END           = 47;
	public static final int   WHIRL_FINAL         = 52;

	// --------------------------------------------------------- gaits

	// Gait: distance travelled per cycle, and cycle length.
	public static final float WALK_TRAVEL    = 0.8802f, WALK_CYCLE    = 20f;
	/**
	 * Travel divided by cycle gives distance per unit of cycle length. Run gives 1.3542 / 12 ≈
	 * 0.1129, about 2.56 times walk's 0.8802 / 20 ≈ 0.0440.
	 */
	public static final float RUN_TRAVEL     = 1.3542f, RUN_CYCLE     = 12f;
	/**
	 * Back travel is exactly half of run's (0.6771 × 2 = 1.3542), spread over walk's 20-unit
	 * cycle, so it gives ≈ 0.0339.
	 */
	public static final float BACK_TRAVEL    = 0.6771f, BACK_CYCLE    = 20f;
	/**
	 * Both strafes share 0.5688 over 18, ≈ 0.0316, the slowest rate of any gait here.
	 */
	public static final float STRAFE_L_TRAVEL= 0.5688f, STRAFE_L_CYCLE= 18f;
	public static final float STRAFE_R_TRAVEL= 0.5688f, STRAFE_R_CYCLE= 18f;
}
