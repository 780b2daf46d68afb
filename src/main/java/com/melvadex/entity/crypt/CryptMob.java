package com.melvadex.entity.crypt;

import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.vfx.Vfx;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.RawAnimation;

/**
 * A crypt creature that waits in ambush until a player comes within range or
 * hurts it, plays its wake, and then fights a fair target or wanders loose.
 *
 * States: 0 waiting, 1 waking, 2 loose, 4 staggered.
 */
public abstract class CryptMob extends CombatMob {
	/**
	 * Value 0 is the waiting state, and as an ambush mode it means the creature starts loose.
	 */
	public static final int AWAKE = 0;

	/** Length of the current wake, in ticks. */
	private int wakeTicks;
	private boolean fighting;

	private @Nullable RawAnimation death;

	protected CryptMob(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.staggerLength = 30;
	}

	@Override
	protected void m_8099_() {
		super.m_8099_();
		// wanders only while loose and not fighting
		this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.5) {
			@Override public boolean m_8036_() { return atLoose() && super.m_8036_(); }
			@Override public boolean m_8045_() { return atLoose() && super.m_8045_(); }
		});
	}

	private boolean atLoose() {
		return getState() == 2 && !fighting && !m_21224_();
	}

	// --- the part each kind provides ---------------------------------------

	/** The name used in this kind's animation keys. */
	public abstract String kind();

	/** Horizontal range at which a player wakes this kind (halved while sneaking); 0 or less = never wakes by proximity. */
	protected abstract double wakeRadius(int ambush);

	/** The one-shot that plays waking; null plays none. */
	protected abstract @Nullable String wakeAnimation(int ambush);

	/** How long the wake lasts before the kind goes loose. */
	protected abstract int wakeLength(int ambush);

	/** Kind-specific effects when waking. */
	protected void onWake(ServerLevel level, int ambush, @Nullable LivingEntity by) {}

	/** Damage multiplier for player blows while it still waits. */
	protected float unawareBonus() { return 2f; }

	/** Length of the death, in ticks, before the body is removed. */
	protected int deathLength() { return 26; }

	/** Behaviour once loose with no fair target. */
	protected void tickLoose(ServerLevel level) {}

	/** Render scale. */
	public float modelScale() { return 1.0f; }

	// --- ambush state ------------------------------------------------------

	public int ambush() { return getPoseState(); }
	public boolean isWaiting() { return getState() == AWAKE; }

	/** Sets the ambush mode; 0 starts it loose, any other mode makes it wait. */
	public void setAmbush(int ambush) {
		setPoseState(ambush);
		// Mode 0 starts loose in state 2. Any other mode waits in state 0, and the mode stays in
		// pose state for wakeRadius, wakeAnimation and wakeLength.
		setState(ambush == AWAKE ? 2 : AWAKE);
		setFlag(1, false);
		if (ambush != AWAKE) m_21530_();
	}

	// --- waking ------------------------------------------------------------

	public void wake(@Nullable LivingEntity by) {
		// Only a waiting creature on the server wakes, so repeat calls while waking or loose do
		// nothing.
		if (getState() != AWAKE || !(m_9236_() instanceof ServerLevel level)) return;
		int ambush = ambush();
		enter(wakeAnimation(ambush), wakeLength(ambush));
		// Creative or spectator players still wake it but are never made its target.
		if (by != null && !(by instanceof Player p && (p.m_7500_() || p.m_5833_()))) m_6710_(by);
		onWake(level, ambush, by);
	}

	/** Starts waking, playing the given animation (if any) for the given length. */
	public void enter(@Nullable String animation, int length) {
		// The length applies even with no animation; state 1 holds still until it has run.
		this.wakeTicks = length;
		setState(1);
		setFlag(1, true);
		if (animation != null) playAction(animation);
	}

	// --- the beat, per state -----------------------------------------------

	/** A waiting creature: rooted, checking every four ticks for a player in range. */
	private void tickWaiting(ServerLevel level) {
		halt();
		this.f_20883_ = m_146908_();
		this.f_20885_ = m_146908_();
		// Proximity is checked on every fourth tick only, so a wake can lag up to three ticks.
		if (this.f_19797_ % 4 != 0) return;
		double radius = wakeRadius(ambush());
		if (radius <= 0) return;
		// A player wakes it only within 3.5 blocks vertically and inside the radius. Sneaking
		// halves the radius, e.g. 8 to 4.
		for (Player p : level.m_6907_())
			if (!p.m_7500_() && !p.m_5833_() && p.m_6084_()
					&& Math.abs(p.m_20186_() - m_20186_()) <= 3.5
					&& Hits.flat(p.m_20182_(), m_20182_()) <= (p.m_6047_() ? radius * 0.5 : radius)) {
				wake(p);
				return;
			}
	}

	@Override
	protected void serverTick(ServerLevel level) {
		this.home = m_20183_();
		switch (getState()) {
			case AWAKE -> tickWaiting(level);
			case 1 -> {
				// holds still until the wake has run, then goes loose
				halt();
				if (this.stateTicks >= this.wakeTicks) {
					// Clearing the pose state makes ambush() return 0 from here on.
					setPoseState(0);
					setFlag(1, false);
					setState(2);
					brain().delay(4);
				}
			}
			case 4 -> tickStagger(level);
			default -> {
				// fights only a living target that is not a creative or spectator
				// player; otherwise stands down and goes loose
				LivingEntity victim = m_5448_();
				boolean fair = victim != null && victim.m_6084_()
						&& !(victim instanceof Player p && (p.m_7500_() || p.m_5833_()));
				if (!fair) {
					// Brain and navigation are reset once, on leaving combat, not on every loose
					// tick.
					if (fighting) {
						fighting = false;
						brain().clear();
						halt();
					}
					if (victim != null) m_6710_(null);
					tickLoose(level);
					return;
				}
				if (!fighting) {
					// entering combat — stop any current navigation
					fighting = true;
					m_21573_().m_26573_();
				}
				tickFight(level);
			}
		}
	}

	@Override
	public double engageRadius() { return 18; }

	@Override
	public boolean mayRepeat(CombatMove<?> move) { return true; }

	/** Resets the brain and places this creature at the given position and yaw. */
	public void debugPlace(Vec3 at, float yaw) {
		brain().clear();
		clearHazards();
		halt();
		m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
		this.f_20884_ = yaw;
		this.f_20883_ = yaw;
		this.f_20886_ = yaw;
		this.f_20885_ = yaw;
		brain().delay(4);
	}

	/** Untouchable once its death has started. */
	@Override
	protected boolean untouchable(DamageSource source) { return this.f_20919_ > 0; }

	/** A player's blow on a waiting creature is multiplied by {@link #unawareBonus}. */
	@Override
	protected float adjustDamage(DamageSource source, float amount) {
		// With the default bonus, a 5-point player blow on a waiting creature deals 10.
		return getState() == AWAKE && source.m_7639_() instanceof Player ? amount * unawareBonus() : amount;
	}

	/** Being hurt while waiting wakes it. */
	@Override
	protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
		// A blow that leaves m_6084_ false does not start a wake.
		if (getState() == AWAKE && m_6084_()) wake(attacker);
	}

	// --- death --------------------------------------------------------------

	@Override
	public void m_6667_(DamageSource source) {
		brain().clear();
		clearHazards();
		super.m_6667_(source);
	}

	@Override
	protected void m_6153_() {
		this.f_20919_++;
		// Removal happens on the server only, once f_20919_ reaches deathLength (26 by default).
		// The same counter makes it untouchable from the first death tick.
		if (!m_9236_().f_46443_ && this.f_20919_ >= deathLength()) {
			if (m_9236_() instanceof ServerLevel level)
				Vfx.burst(level, m_20182_().m_82520_(0, 0.4, 0), 16, 0.12f, 0.7f, 17, 0).color(0xFFD8CFB4).send();
			m_142687_(Entity.RemovalReason.KILLED);
		}
	}

	// --- animation ----------------------------------------------------------

	@Override
	protected String animPrefix() { return "animation." + kind() + "."; }

	@Override
	protected int actionBlend() { return 2; }

	protected RawAnimation deathAnimation() {
		// Built once and cached. Holding the last frame keeps the body down until removal.
		if (this.death == null) this.death = RawAnimation.begin().thenPlayAndHold(animPrefix() + "death");
		return this.death;
	}

	/**
	 * The floor beneath a flat point, found by scanning down from three blocks
	 * above the mob's feet for an empty block over a solid one. Falls back to
	 * the mob's own height when none is found within nine blocks.
	 */
	protected static Vec3 floorUnder(CombatMob mob, Vec3 p) {
		// The scan starts three blocks above the feet and covers nine blocks. For example, feet at
		// 64 checks 67 down to 59.
		BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, mob.m_20186_() + 3, p.f_82481_).m_122032_();
		for (int i = 0; i < 9; i++) {
			// A match is a block with empty collision standing on one without; the returned y is
			// the empty block's.
			if (!mob.m_9236_().m_8055_(at.m_7495_()).m_60812_(mob.m_9236_(), at.m_7495_()).m_83281_()
					&& mob.m_9236_().m_8055_(at).m_60812_(mob.m_9236_(), at).m_83281_())
				return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
			at.m_122184_(0, -1, 0);
		}
		return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
	}

	/** Cannot be pushed while waiting. */
	@Override
	public boolean m_6094_() { return getState() != AWAKE && super.m_6094_(); }

	// --- persistence --------------------------------------------------------

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Only a waiting creature saves its mode. A waking or loose one saves 0, so it reloads
		// loose.
		tag.m_128405_("Ambush", getState() == AWAKE ? ambush() : AWAKE);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_("Ambush")) setAmbush(tag.m_128451_("Ambush"));
	}
}
