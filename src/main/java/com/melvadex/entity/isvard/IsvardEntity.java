/*
 * Drives a boss mob through a state machine held in getState(): 0 dormant, 1 intro, 2 battle, 3
 * phase transition, 4 stagger and 5 vanish, alongside getPhase() running 1 to 3 and a flag word
 * that picks animations, bar details and damage rules. serverTick hands each tick to the timeline
 * for the current state; the timelines fire effects and cinematic packets at fixed ticks and then
 * return to state 2, or, for the vanish, to 0 or removal. tickBattle watches health, the party on
 * the arena floor, vertical reach and the tollstone, and forces moves or transitions, while weigh
 * and onTrouble steer the shared CombatBrain. Each block she changes is recorded with its earlier
 * state in scars and put back on transitions, withdrawal, death, removal and after loading. Death
 * runs a timeline of its own that rewards the recorded players and opens the stone's gate.
 */
package com.melvadex.entity.isvard;

import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.config.IsvardDifficulty;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.combat.MiniBossBar;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.CinematicPacket;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.ThresholdRewards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Isvard, the tollstone keeper: a three-phase boss with cinematics, two boss bars, an arena
 * whose changed blocks are put back, and rewards for the players who fought her.
 */
public class IsvardEntity extends CombatMob {

	/**
	 * Base translation key; the bars and titles append ".name2", ".epithet1", ".epithet2",
	 * ".phase3" and ".phase3.sub" to it.
	 */
	public static final String NAME = "boss.melvadex.isvard";

	// flag bits
	public static final int FADED      = 1 << 4;
	/**
	 * While set, adjustDamage passes every hit to the ward and lets none through; moveEnded clears
	 * it together with SWINGING, CASTING, BEAM, FADED and CHANNEL.
	 */
	public static final int WARDING    = 1 << 5;
	public static final int SWINGING   = 1 << 6;
	public static final int CASTING    = 1 << 7;
	public static final int BEAM       = 1 << 8;
	/**
	 * Set at the shatter on tick 115 of the death timeline and cleared nowhere in this class.
	 */
	public static final int SPENT      = 1 << 9;
	/**
	 * Set only during the intro prelude; while it is set the bars stay hidden and untouchable
	 * rejects all damage.
	 */
	public static final int BURIED     = 1 << 10;
	/**
	 * STORY and HARD are mutually exclusive copies of the configured difficulty; with neither set,
	 * difficulty() reports STANDARD.
	 */
	public static final int STORY      = 1 << 11;
	public static final int HARD       = 1 << 12;
	public static final int CHANNEL    = 1 << 13;

	// health fractions at which the phases change
	public static final float PHASE2_AT = 0.60f;
	/**
	 * With the 900 max health from createAttributes, phase 2 begins at 540 health and phase 3 at
	 * 225; healthFloor holds her at these values until the transition runs.
	 */
	public static final float PHASE3_AT = 0.25f;

	public static final int TEAL  = 0xFF8FE9F2;
	public static final int PALE  = 0xFFDFF6FF;
	public static final int DEEP  = 0xFF1B3A5C;
	public static final int GREEN  = 0xFF5CFFB0;
	public static final int VIOLET = 0xFFB07CFF;

	/** Fight ticks before she enrages. */
	private static final int ENRAGE_TICKS = 420 * 20;

	/**
	 * Intro ticks before she rises: 84. The intro then needs 115 more ticks, so the fight opens at
	 * tick 199.
	 */
	public static final int PRELUDE = 4 * 21;
	/**
	 * The vanish ends at tick 26; from tick 12 she counts as faded and takes no damage.
	 */
	public static final int VANISH_TICKS = 26;
	public static final int VANISH_GONE = 12;
	/**
	 * Death timeline ticks: the gate packet goes out at 136 and the gate opens at 149, titles and
	 * rewards come at 225, and the body is removed at 295.
	 */
	public static final int DEATH_TICKS = 295;
	public static final int DEATH_GATE  = 149;
	public static final int DEATH_TITLE = 225;

	/**
	 * Both clips hold their last frame, so she stays in the final pose until the entity is removed
	 * or the state changes.
	 */
	private static final RawAnimation DEATH  = RawAnimation.begin().thenPlayAndHold("animation.isvard.death");
	private static final RawAnimation VANISH = RawAnimation.begin().thenPlayAndHold("animation.isvard.blink_out");

	/** Persistent-data key tying a summoned stag to its keeper's UUID. */
	public static final String HERD = "VigilOf";

	// ---------------- the bars ----------------

	private final MiniBossBar barVigil   = new MiniBossBar(Component.m_237115_(NAME), BossEvent.BossBarColor.BLUE, 0, 64);
	/**
	 * Only one of the two bars is shown at a time: serverTick picks the first in phase 1 and this
	 * one from phase 2 on.
	 */
	private final MiniBossBar barCrowned = new MiniBossBar(Component.m_237115_(NAME + ".name2"), BossEvent.BossBarColor.PURPLE, 5, 64);

	/** Footwork for phase 1 and for the crowned phases. */
	private final CombatBrain.Footwork stalk = CombatBrain.measured(5.0, 30);
	/**
	 * The footwork lambda in the constructor chooses between these on every call, so the switch at
	 * phase 2 needs no extra step.
	 */
	private final CombatBrain.Footwork press = CombatBrain.measured(4.2, 30);

	/** The tollstone she answers to, if any. */
	@Nullable
	private BlockPos tollstone;
	/** Taken from the stone when it knows one, otherwise built around home. */
	@Nullable
	private IsvardArena arena;
	/** She was raised at a stone or on purpose rather than found asleep. */
	private boolean called;
	private boolean cinematic;
	/** Which transition state 3 is playing: 2 = transformation, 3 = waking. */
	private int transition;

	/** Ticks the target has stayed beyond her vertical reach. */
	private int outOfReach;

	/**
	 * Counted only in tickBattle and reset by beginEncounter and beginWithdraw; once it passes
	 * ENRAGE_TICKS (8400) she enrages.
	 */
	private int fightTicks;
	/** Set on load when scars were saved; they are put back on the next server tick. */
	private boolean healOnLoad;

	/** Blocks she changed, each with what it was, so they can be put back. */
	private final Map<BlockPos, BlockState> scars = new HashMap<>();

	@Nullable
	private DamageSource deathSource;
	/**
	 * Players credited at death; kept until DEATH_TITLE so the titles and rewards reach them, and
	 * saved so that a reload in between keeps them.
	 */
	private List<UUID> felledBy = List.of();
	@Nullable
	public Boolean followOverride;

	/**
	 * She starts dormant in state 0, with a stagger length of 90 ticks and every move registered
	 * by IsvardMoves.
	 */
	public IsvardEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.f_21364_ = 0;
		this.m_21530_();
		this.m_274367_(1.1f);
		setState(0);
		this.staggerLength = 90;
		this.brain().setFootwork((brain, lvl, target, dist) ->
				(getPhase() >= 2 ? press : stalk).move(brain, lvl, target, dist));
		IsvardMoves.registerAll(this);
	}

	/**
	 * Base values; the health of 900 sets the absolute phase thresholds and the per-hit cap of 72
	 * in adjustDamage.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 900.0D)
				.m_22268_(Attributes.f_22284_, 6.0D)
				.m_22268_(Attributes.f_22281_, 11.0D)
				.m_22268_(Attributes.f_22279_, 0.12D)
				.m_22268_(Attributes.f_22278_, 1.0D)
				.m_22268_(Attributes.f_22277_, 64.0D);
	}

	@Override protected String animPrefix() { return "animation.isvard."; }
	@Override protected String[] oneShots() { return IsvardAnims.ONE_SHOTS; }
	@Override protected int actionBlend() { return 3; }
	@Override protected int legsBlend()   { return 6; }

	@Override
	public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
		// While flag 1 is set (intro, transitions, vanish, death), the steps value passed on is 1
		// instead of the given one.
		super.m_6453_(x, y, z, yRot, xRot, hasFlag(1) ? 1 : steps, teleport);
	}

	@Override
	protected PlayState legsState(AnimationState<CombatMob> state) {
		// crowned, she drifts instead of walking
		if (isCrowned() && getState() != 0 && !m_21224_()) {
			state.setControllerSpeed(1.0f);
			return state.setAndContinue(loop("drift"));
		}
		// pick the gait from the movement relative to her body yaw
		float speed = getGroundSpeed(state.getPartialTick());
		// Gaits play only when she is awake, alive, on the ground and moving at least 0.01;
		// anything else falls through to the shuffle or idle clip below.
		if (getState() != 0 && !m_21224_() && !(speed < 0.01f) && m_20096_()) {
			double dx = m_20185_() - f_19854_;
			double dz = m_20189_() - f_19856_;
			// Degrees to radians, so that the last tick's displacement can be projected onto her
			// body axes.
			float rad = f_20883_ * 0.017453292f;
			// fwd is the displacement along her facing and right the displacement across it. With
			// body yaw 0 and dz = 0.1, fwd = 0.1 and right = 0, so she walks; with dx = 0.1 and dz
			// = 0, right = -0.1, which picks strafe_l.
			double fwd = -Mth.m_14031_(rad) * dx + Mth.m_14089_(rad) * dz;
			double right = -Mth.m_14089_(rad) * dx - Mth.m_14031_(rad) * dz;
			// Each clip has its length in seconds and a rate; the controller speed is speed times
			// rate divided by length, clamped to 0.4–2.2. A ground speed of 0.1 while walking
			// gives 0.1 × 26 / 1.25 = 2.08.
			String clip;
			float length, rate;
			// Sideways movement wins only when it is more than 1.2 times the forward part, so
			// diagonal steps keep the walk clips.
			if (Math.abs(right) > Math.abs(fwd) * 1.2) {
				clip = right > 0 ? "strafe_r" : "strafe_l"; length = 1.0417f; rate = 22.0f;
			} else if (fwd < -0.01) {
				clip = "walk_back"; length = 0.9375f; rate = 26.0f;
			} else {
				clip = "walk"; length = 1.25f; rate = 26.0f;
			}
			// playback speed follows ground speed
			state.setControllerSpeed(Mth.m_14036_(speed * rate / length, 0.4f, 2.2f));
			return state.setAndContinue(loop(clip));
		}
		// The shuffle plays only in battle (state 2), with flag 1 clear, when the wrapped
		// difference between body yaw and f_20884_ is more than 1.2 degrees, so turning on the
		// spot does not look like standing still.
		boolean shuffle = Math.abs(Mth.m_14177_(f_20883_ - f_20884_)) > 1.2f && !hasFlag(1) && getState() == 2;
		state.setControllerSpeed(1f);
		return state.setAndContinue(loop(shuffle ? "shuffle" : "legs_idle"));
	}

	/**
	 * Death takes priority over every state; stagger and vanish have fixed clips, and otherwise
	 * the warding, channel, crowned and plain idle loops are chosen in that order.
	 */
	@Override
	protected PlayState actionState(AnimationState<CombatMob> state) {
		if (m_21224_()) return state.setAndContinue(DEATH);
		return switch (getState()) {
			case 4 -> state.setAndContinue(loop("staggered"));
			case 5 -> state.setAndContinue(VANISH);
			default -> state.setAndContinue(loop(hasFlag(WARDING) ? "ward_hold"
					: hasFlag(CHANNEL) ? "channel"
					: isCrowned() ? "idle2" : "idle"));
		};
	}

	// ---------------- phase ----------------

	public IsvardDifficulty difficulty() {
		// STORY is checked before HARD, so if both bits were set she would report STORY.
		return hasFlag(STORY) ? IsvardDifficulty.STORY : hasFlag(HARD) ? IsvardDifficulty.HARD : IsvardDifficulty.STANDARD;
	}

	/** Takes the configured difficulty into the flags. */
	private void takeDifficulty() {
		// Read from config at each encounter start and each withdrawal, so a config change takes
		// effect at the next fight rather than during one.
		IsvardDifficulty d = MelvaDexConfig.isvardDifficulty();
		setFlag(STORY, d == IsvardDifficulty.STORY);
		setFlag(HARD, d == IsvardDifficulty.HARD);
	}

	@Override
	public float getTempo() {
		// the intro and the transitions always run at normal speed
		int state = getState();
		if (state == 1 || state == 3) return 1f;
		float phase = getPhase() >= 3 ? 1.14f : getPhase() == 2 ? 1.07f : 1f;
		// The phase multiplier scales the difficulty tempo, and enrage (flag 4) adds a flat 0.08
		// afterwards; phase 3 enraged gives tempo × 1.14 + 0.08.
		return difficulty().tempo * phase + (hasFlag(4) ? 0.08f : 0f);
	}

	@Override
	public float damageScale() {
		// Multiplicative: phase 2 while enraged gives difficulty damage × 1.10 × 1.25 = 1.375
		// times the base.
		float phase = getPhase() >= 3 ? 1.20f : getPhase() == 2 ? 1.10f : 1f;
		return difficulty().damage * phase * (hasFlag(4) ? 1.25f : 1f);
	}

	@Override
	public float pace() {
		// Phase 1 gives 1, phase 2 gives 0.72 and phase 3 gives 0.5.
		return getPhase() >= 3 ? 0.5f : getPhase() == 2 ? 0.72f : 1f;
	}

	@Override
	public float turnRate() {
		return isCrowned() ? 12f : 9f;
	}

	@Override
	public double walkSpeed() {
		// faster in the later phases
		int phase = getPhase();
		// Phase 2 moves at 1.25 times the base walk speed and phase 3 at 1.45 times; runSpeed adds
		// a further 1.5 on top of that.
		return super.walkSpeed() * (phase >= 3 ? 1.45 : phase == 2 ? 1.25 : 1.0);
	}

	@Override
	public double runSpeed() { return walkSpeed() * 1.5; }

	/**
	 * One combatant gives 98 and three give 98 + 31 × 2 = 160; combatantsCount is refreshed every
	 * battle tick.
	 */
	@Override
	public float maxPoise() {
		// grows with each extra combatant
		return 98f + 31f * Math.max(0, combatantsCount - 1);
	}

	/**
	 * Never below 1, because tickBattle stores max(1, party size); an empty floor therefore scales
	 * like a single player.
	 */
	private int combatantsCount = 1;

	@Override public double reachHeight() { return 3.6; }
	@Override public double farRange() { return 19.0; }

	/**
	 * Eight blocks beyond the arena radius, so foes at the rim still count.
	 */
	@Override public double engageRadius() { return arena().radius() + 8; }

	/**
	 * Matches by entity type, so any stag counts as an ally, not just those tied to her by HERD.
	 */
	@Override public boolean isAlly(LivingEntity other) {
		// her own kind and the pale stags
		return other.m_6095_() == this.m_6095_() || other.m_6095_() == ModEntities.PALE_STAG.get();
	}

	// ---------------- liquid ----------------

	@Override
	public boolean m_203441_(FluidState fluid) {
		// awake, she stands on any fluid
		return getState() != 0 && !fluid.m_76178_();
	}

	// ---------------- familiar rules ----------------

	public boolean isDormant() { return getState() == 0; }

	/**
	 * Phase 2 and 3 both count as crowned; this selects the bar, the drift gait, idle2, the faster
	 * turn rate and the bonus in weigh.
	 */
	public boolean isCrowned() { return getPhase() >= 2; }

	// ---------------- arena ----------------

	/** From the stone if it knows one, otherwise built around home (or where she stands). */
	public IsvardArena arena() {
		// Computed once and cached; a stone that changes its arena later is not picked up unless
		// riseAt or riseHere set the field again.
		if (arena == null) {
			TollstoneBlockEntity stone = stone();
			IsvardArena known = stone != null ? stone.arena() : null;
			if (known != null) arena = known;
			else {
				// Without a home, the arena is built around her current position and yaw.
				Vec3 c = home != null ? Vec3.m_82539_(home) : this.m_20182_();
				arena = IsvardArena.around(c, home != null ? homeYaw : this.m_146908_());
			}
		}
		return arena;
	}

	/**
	 * Nulled by tickBattle when the stone stops holding her fight.
	 */
	@Nullable
	public BlockPos tollstonePos() { return tollstone; }

	/** The stone, if its chunk is loaded and it still stands. */
	@Nullable
	TollstoneBlockEntity stone() {
		// Returns null when no position is stored, or when the block entity found there is not a
		// TollstoneBlockEntity.
		return tollstone != null && m_9236_().m_7702_(tollstone) instanceof TollstoneBlockEntity be ? be : null;
	}

	/** Inside the arena and within its height band. */
	public boolean onFloor(net.minecraft.world.entity.Entity e) {
		// Horizontally within the arena with a 3.5 margin, and vertically strictly between 9 below
		// and 48 above the arena centre.
		IsvardArena a = arena();
		return a.has(e.m_20182_(), 3.5) && e.m_20186_() > a.center().f_82480_ - 9 && e.m_20186_() < a.center().f_82480_ + 48;
	}

	/**
	 * Ties the base class's idea of who is in the fight to the same floor test used for damage and
	 * the party.
	 */
	@Override
	protected boolean inFight(LivingEntity e) { return onFloor(e); }

	/** Living, non-spectator, non-creative players on her floor. */
	public List<ServerPlayer> combatants() {
		// Empty on the client. Its size feeds combatantsCount, which scales poise and the stag
		// cap.
		List<ServerPlayer> out = new ArrayList<>();
		if (!(m_9236_() instanceof ServerLevel s)) return out;
		for (ServerPlayer p : s.m_6907_())
			if (p.m_6084_() && !p.m_5833_() && !p.m_7500_() && onFloor(p)) out.add(p);
		return out;
	}

	// ---------------- scars: only what she changed is put back ----------------

	public Vec3 lantern() {
		// A point 4.6 above her feet, 0.6 along her facing and 0.9 to the side of it, used as the
		// source of her casting flashes.
		Vec3 aim = Vec3.m_82498_(0, m_146908_());
		return m_20182_().m_82520_(aim.f_82481_ * 0.9 + aim.f_82479_ * 0.6, 4.6, -aim.f_82479_ * 0.9 + aim.f_82481_ * 0.6);
	}

	/**
	 * Returns false and records nothing when the block already matches or one of the guards
	 * refuses; callers can rely on true meaning the block really changed.
	 */
	public boolean scar(BlockPos pos, BlockState state) {
		Level level = m_9236_();
		BlockState old = level.m_8055_(pos);
		if (old == state || old.m_155947_()) return false;
		if (!old.m_60795_() && old.m_60800_(level, pos) < 0) return false; // unbreakable blocks stay
		// putIfAbsent keeps the first recorded state, so a block changed twice goes back to what
		// stood before her, not to her own earlier change.
		scars.putIfAbsent(pos.m_7949_(), old);
		// The map entry is written before the block is set, so a restore always has the earlier
		// state to hand.
		level.m_7731_(pos, state, 3);
		return true;
	}

	/** Puts one changed block back. */
	public void heal(BlockPos pos) {
		// Looks up by position equality; a position she never changed does nothing.
		BlockState old = scars.remove(pos);
		if (old != null) m_9236_().m_7731_(pos, old, 3);
	}

	/** Puts every changed block back (server side only). */
	public void restoreScars() {
		// Skipped on the client and when nothing is recorded; the map is cleared afterwards, so
		// repeated calls are cheap and restore each block only once.
		if (scars.isEmpty() || m_9236_().f_46443_) return;
		for (Map.Entry<BlockPos, BlockState> e : scars.entrySet())
			m_9236_().m_7731_(e.getKey(), e.getValue(), 3);
		scars.clear();
	}

	public int scarCount() { return scars.size(); }

	// ---------------- stags: hers alone, capped by party size ----------------

	List<Mob> stags() {
		// Mobs within 72 blocks of her bounding box, alive, whose HERD tag holds her own UUID, so
		// another keeper's stags are neither counted nor dismissed.
		return m_9236_().m_6443_(Mob.class, m_20191_().m_82400_(72),
				e -> e.m_6084_() && e.getPersistentData().m_128403_(HERD)
						&& e.getPersistentData().m_128342_(HERD).equals(this.m_20148_()));
	}

	/**
	 * Base 2, plus one per extra combatant up to two, plus one in phase 3: one player in phase 1
	 * gives 2, four players in phase 3 give 2 + 2 + 1 = 5.
	 */
	int stagCap() { return 2 + Math.min(2, Math.max(0, combatantsCount - 1)) + (getPhase() >= 3 ? 1 : 0); }

	/**
	 * Removes every stag tied to her, with a pale burst at each one when running on the server.
	 */
	private void dismissStags() {
		for (Mob m : stags()) {
			if (m_9236_() instanceof ServerLevel s) Vfx.burst(s, m.m_20182_().m_82520_(0, .9, 0), 18, .12f, .7f, 10, 0).color(PALE).send();
			m.m_146870_();
		}
	}

	public int stagCount() { return stags().size(); }

	// ---------------- reading the room ----------------

	@Override
	public float weigh(CombatMove<?> move, float score, LivingEntity target) {
		// Horizontal distance to the target, used by pale_step.
		double dist = Hits.flat(this.m_20182_(), target.m_20182_());
		switch (move.id) {
			case "vigils_ward" -> {
				// A running ward cooldown rules the ward out entirely; wardCooldown counts down by
				// one each server tick.
				if (wardCooldown > 0) return 0f;
				// struck counts hits taken since the current move started, so two or more hits
				// make the ward three times as likely and fewer make it less likely.
				score *= struck >= 2 ? 3f : 0.7f;
			}
			case "stag_hunt" -> {
				// No stag summon once her stags reach stagCap.
				if (stags().size() >= stagCap()) return 0f;
			}
			// Far targets (more than 10 blocks) favour the blink by 1.8; otherwise a target behind
			// her favours it by 2.2, and anything else lowers it to 0.8.
			case "pale_step" -> score *= dist > 10 ? 1.8f : brain().targetBehind() ? 2.2f : 0.8f;
			case "ferrymans_hook" -> score *= brain().targetFleeing() || brain().targetShooting() ? 1.6f : 1f;
			case "whiteout" -> score *= brain().targetShooting() ? 1.8f : 1f;
			case "frostfall" -> score *= brain().targetHugging() ? 2f : 1f;
			default -> {}
		}
		// Once crowned, moves whose tag bits overlap 0x92 get a further 1.25 on top of any
		// per-move change.
		if (isCrowned() && (move.tags() & 0x92) != 0) score *= 1.25f;
		return score;
	}

	// ---------------- no-progress ----------------

	@Override
	public boolean onTrouble(CombatBrain.Trouble trouble, LivingEntity target) {
		// a target beyond her vertical reach is always treated as unreachable
		if (Math.abs(target.m_20186_() - this.m_20186_()) > reachHeight()) trouble = CombatBrain.Trouble.UNREACHABLE;
		// A target 5 blocks above her exceeds the 3.6 reach and becomes UNREACHABLE whatever
		// trouble was reported.
		switch (trouble) {
			case UNREACHABLE -> {
				// first let the stone sweep away builds around the target
				TollstoneBlockEntity stone = stone();
				// The stone gets the first chance; when it sweeps something away, the player is
				// left where they stand.
				boolean swept = stone != null && m_9236_() instanceof ServerLevel level
						&& stone.sweepBuilds(level, target.m_20182_(), 6);

				// otherwise bring the player down onto the arena floor
				if (!swept && target instanceof ServerPlayer p && m_9236_() instanceof ServerLevel level) {
					IsvardArena a = arena();
					// The player's horizontal position at the arena centre's height, passed
					// through a.keep with a margin of 4.
					Vec3 down = a.keep(new Vec3(p.m_20185_(), a.center().f_82480_, p.m_20189_()), 4);
					Vfx.burst(level, p.m_20182_().m_82520_(0, 1, 0), 24, .14f, 1f, 3, 0).color(PALE).send();
					// The player is moved onto the floor 0.1 above that height, with the motion
					// and fall fields reset afterwards so the drop does not carry over.
					p.m_8127_();
					p.m_8999_(level, down.f_82479_, down.f_82480_ + 0.1, down.f_82481_, p.m_146908_(), p.m_146909_());
					p.m_20256_(Vec3.f_82478_);
					p.f_19789_ = 0f;
					p.f_19864_ = true;
					Vfx.burst(level, down.m_82520_(0, 1, 0), 30, .12f, 1f, 3, 4).color(PALE).send();
					p.m_5661_(Component.m_237115_("message.melvadex.tollstone.held")
							.m_130944_(ChatFormatting.AQUA, ChatFormatting.ITALIC), true);
				}

				// then a ranged answer
				brain().force(isCrowned() ? "icicle_rain" : "rime_lance");
			}
			// Farther than 11 blocks away she blinks; closer than that she uses the hook.
			case FAR      -> brain().force(Hits.flat(this.m_20182_(), target.m_20182_()) < 11 ? "ferrymans_hook" : "pale_step");
			// Any other trouble answers with the blink.
			default       -> brain().force("pale_step");
		}
		// Always reports the trouble as handled.
		return true;
	}

	// ---------------- cadence ----------------

	int wardCooldown;
	/**
	 * Reset by moveStarted and incremented by afterHurt.
	 */
	int struck;

	/** Hits taken are counted per move. */
	@Override
	protected void moveStarted(CombatMove<?> move) { struck = 0; }

	/**
	 * Ticks until absolute_vigil may be forced again; counted down in tickBattle and set by the
	 * transition timelines.
	 */
	int absoluteCooldown = 400;
	/**
	 * Ticks until the next forced door_opens in phase 3; set to 180 when phase 3 begins.
	 */
	int doorCooldown = 160;

	/**
	 * Called after every move and at every interruption, so no move flag, manual head control or
	 * the two boolean states set here can outlive the move that set them.
	 */
	@Override
	protected void moveEnded(@Nullable CombatMove<?> move, boolean interrupted) {
		setFlag(SWINGING, false);
		setFlag(WARDING, false);
		setFlag(CASTING, false);
		setFlag(BEAM, false);
		setFlag(FADED, false);
		setFlag(CHANNEL, false);
		this.manualHead = false;
		this.m_20242_(false);
		this.m_6842_(false);
	}

	// ---------------- the lifecycle ----------------

	@Override
	protected void serverTick(ServerLevel level) {
		// Put back here rather than in the load method; the flag is cleared first so the restore
		// runs once.
		if (healOnLoad) { healOnLoad = false; restoreScars(); }
		int state = getState();
		// the bars show only while the fight is on
		boolean shown = state != 0 && state != 5 && !hasFlag(BURIED) && this.f_20919_ == 0;
		// The flag word passed to both bars is built from the stagger and enrage state; it is
		// recomputed every tick so the bars follow changes at once.
		int flags = 0x20 | (isStaggered() ? 4 : 0) | (hasFlag(4) ? 2 : 0);
		// Both bars tick every tick, each told whether to show; the two conditions are exclusive,
		// so at most one is visible.
		barVigil.tick(this, shown && !isCrowned(), getPhase(), poiseFraction(), flags);
		barCrowned.tick(this, shown && isCrowned(), getPhase(), poiseFraction(), flags);

		if (wardCooldown > 0) wardCooldown--;

		// State 2 and any state without its own case run the battle tick; state 3 picks between
		// its two timelines through transition.
		switch (state) {
			case 0 -> tickDormant();
			case 1 -> tickEntrance(level, stateTicks);
			case 3 -> {
				if (transition == 3) tickWaking(level, stateTicks); else tickTransformation(level, stateTicks);
			}
			case 4 -> tickStagger(level);
			case 5 -> tickWithdraw(level, stateTicks);
			default -> tickBattle(level);
		}
	}

	/**
	 * The checks run only on every fifth tick. 81 is 9 squared, so the wake distance is 9 blocks;
	 * players must also be in her line of sight, while other foes need not be.
	 */
	private void tickDormant() {
		m_20334_(0, m_20184_().f_82480_, 0); // rooted
		// every 5 ticks: a near player she can see, or any near foe, wakes her
		if (this.f_19797_ % 5 != 0 || !(m_9236_() instanceof ServerLevel level)) return;
		for (ServerPlayer p : level.m_6907_())
			if (p.m_6084_() && !p.m_7500_() && !p.m_5833_() && p.m_20280_(this) < 81 && m_142582_(p)) { beginEncounter(false, p); return; }
		for (LivingEntity f : foes())
			if (f.m_20280_(this) < 81) { beginEncounter(false, f); return; }
	}

	/**
	 * Squared distances to the arena centre, strict less-than; the centre of the arena is used
	 * rather than her own position.
	 */
	private List<ServerPlayer> audience(ServerLevel level, double radius) {
		List<ServerPlayer> out = new ArrayList<>();
		Vec3 c = arena().center();
		for (ServerPlayer p : level.m_6907_())
			if (p.m_20238_(c) < radius * radius) out.add(p);
		return out;
	}

	/** One line on the action bar of everyone near the arena. */
	private void say(ServerLevel level, String key) {
		// Reaches everyone within 72 blocks of the arena centre, whether they are fighting or not.
		Component line = Component.m_237115_(key).m_130944_(ChatFormatting.ITALIC, ChatFormatting.AQUA);
		for (ServerPlayer p : audience(level, 72))
			p.m_5661_(line, true);
	}

	/** Holds the viewer still for the length of a cinematic. */
	private static MobEffectInstance held(int ticks) {
		// Amplifier 4 with ambient, particles and icon all turned off.
		return new MobEffectInstance(MobEffects.f_19606_, ticks, 4, false, false, false);
	}

	/** Raised by a tollstone. */
	public void riseAt(BlockPos stone, IsvardArena arena, @Nullable ServerPlayer caller, boolean cinematic) {
		// The arena comes from the stone. Home is the arena centre, facing away from the gate.
		this.tollstone = stone.m_7949_();
		this.arena = arena;
		this.called = true;
		this.home = BlockPos.m_274446_(arena.center());
		// 180 degrees from the gate direction, matching where the intro cinematic places her.
		this.homeYaw = arena.gateYaw() + 180;
		beginEncounter(cinematic, caller);
	}

	/** Raised where she stands, with no tollstone. */
	public void riseHere(@Nullable ServerPlayer caller, boolean cinematic) {
		// She is tied to no stone, so withdrawing removes her instead of putting her back to
		// sleep.
		this.called = true;
		this.home = m_20183_();
		this.homeYaw = m_146908_();
		// The arena is built around her spot, with the gate set behind her current yaw.
		this.arena = IsvardArena.around(Vec3.m_82539_(home), m_146908_() + 180);
		beginEncounter(cinematic, caller);
	}

	/** Opens the fight: with the intro cinematic, or straight into battle. */
	public void beginEncounter(boolean cinematic, @Nullable LivingEntity by) {
		// No-op unless she is dormant and on the server, so a second wake trigger during a fight
		// does nothing.
		if (getState() != 0 || !(m_9236_() instanceof ServerLevel level)) return;
		// without a home yet, she takes this spot
		if (home == null) { home = m_20183_(); homeYaw = m_146908_(); }

		// Resolving the arena before anything else fixes its centre from the home just set.
		IsvardArena a = arena();
		Vec3 c = a.center();
		takeDifficulty();
		this.cinematic = cinematic;
		this.fightTicks = 0;
		this.lonely = 0;
		// The waker becomes her target; a null waker leaves the target unchanged.
		if (by != null) m_6710_(by);

		// The immediate path: she faces the waker (or straight ahead), goes to battle state, and
		// the brain waits 24 ticks before its first move.
		if (!cinematic) {
			faceNow(by != null ? by.m_20182_() : m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_())));
			setState(2);
			fightBegins(level);
			sound(ModSounds.ISVARD_VOICE.get(), 2.4f, .9f);
			Vfx.shockwave(level, m_20182_().m_82520_(0, .1, 0), .6f, 10, 1.4f).color(PALE).color2(TEAL).duration(18).send();
			for (ServerPlayer p : combatants())
				ScreenFx.title(p, 0, Component.m_237115_(NAME), Component.m_237115_(NAME + ".epithet1"), 18 * 4 + 18);
			brain().delay(24);
			return;
		}

		// Placed at the arena centre facing away from the gate, buried and in state 1 while the
		// prelude plays.
		m_7678_(c.f_82479_, c.f_82480_, c.f_82481_, a.gateYaw() + 180, 0);
		faceNow(c.m_82546_(a.toGate().m_82490_(8)));
		setState(1);
		setFlag(1, true);
		setFlag(BURIED, true);
		// Viewers are held for 227 ticks, which covers the 199 ticks until tickEntrance hands over
		// to battle.
		int length = 227;
		CinematicPacket packet = new CinematicPacket("isvard_intro", c.f_82479_, c.f_82480_, c.f_82481_, a.gateYaw() + 180, m_19879_());
		for (ServerPlayer p : audience(level, 72)) { CWNetwork.sendTo(p, packet); p.m_7292_(held(length)); }
		sound(ModSounds.ISVARD_OMEN.get(), 3f, 1f);
	}

	/** Clears the cinematic flags and tells the stone the fight began. */
	private void fightBegins(ServerLevel level) {
		// Shared by both openings; the stone is told only if it can still be found.
		setFlag(1, false);
		setFlag(BURIED, false);
		TollstoneBlockEntity stone = stone();
		if (stone != null) stone.fightBegan(level);
	}

	/** The intro timeline. */
	private void tickEntrance(ServerLevel level, int t) {
		// t is the tick count within the state. Tick 10 brings the blizzard, 34 the cracks, 56 the
		// lantern; ticks are counted from PRELUDE afterwards.
		m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
		IsvardArena a = arena();
		Vec3 c = m_20182_();

		if (t == 10) Vfx.blizzard(level, a.center(), (float) a.radius(), 9, 34).send();
		if (t == 34) {
			sound(ModSounds.ISVARD_ICE_CRACK.get(), 2.6f, 0.8f);
			Vfx.cracks(level, c.m_82520_(0, 0.05, 0), 7).color(PALE).color2(TEAL).duration(150).send();
			ScreenFx.shake(level, c, 0.8f, 14, 48);
		}
		// From tick 36 to 78, every sixth tick.
		if (t > 34 && t < PRELUDE && t % 6 == 0) {
			Vfx.burst(level, c.m_82520_(0, .2, 0), 6, .05f, 3, 10, 2).color(PALE).send();
			Vfx.spiral(level, c, 2.4f, 3, 3).color(PALE).duration(20).send();
		}
		if (t == 56) {
			sound(ModSounds.ISVARD_LANTERN.get(), 2.2f, .7f);
			Vfx.orb(level, c.m_82520_(0, 0.4, 0), 0.2f, 1.1f).p(2, 24).color(TEAL).color2(DEEP).duration(PRELUDE - 26).send();
			Vfx.cracks(level, c.m_82520_(0, 0.06, 0), 12).color(TEAL).color2(DEEP).duration(PRELUDE + 46).send();
		}

		// after the prelude she rises
		int k = t - PRELUDE;
		// k is 0 at tick 84: she stops being buried, so bars show and she can be hit, and the rise
		// animation starts.
		if (k == 0) {
			setFlag(BURIED, false);
			playAction("intro");
			sound(ModSounds.ISVARD_RISE.get(), 2.8f, 1f);
		}
		if (k == 33) {
			Vfx.iceSpikes(level, c, 3.2f, 2.2f, 14, 60).send();
			Vfx.burst(level, c.m_82520_(0, .6, 0), 60, .35f, 1.4f, 3, 2).color(PALE).send();
			Vfx.burst(level, c.m_82520_(0, .4, 0), 24, .3f, 1f, 4, 1).color(TEAL).send();
			ScreenFx.shake(level, c, 1.2f, 12, 48);
		}
		if (k > 33 && k < 73 && k % 4 == 0)
			Vfx.burst(level, c.m_82520_(0, 1.0, 0), 8, .08f, 1.2f, 10, 0).color(PALE).send();
		if (k == 73) {
			sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.4f, .8f);
			Vfx.shockwave(level, c.m_82520_(0, .1, 0), .6f, 14, 1.6f).color(PALE).color2(TEAL).duration(22).send();
			ScreenFx.shake(level, c, 1f, 10, 48);
		}
		if (k == 91) {
			setFlag(CASTING, true);
			sound(ModSounds.ISVARD_VOICE.get(), 2.8f, .85f);
			Vfx.flash(level, lantern(), 3.2f).color(TEAL).color2(PALE).duration(16).send();
			Vfx.dome(level, c.m_82520_(0, 2.0, 0), 0.5f, 9).color(TEAL).color2(DEEP).duration(18).send();
			say(level, "message.melvadex.isvard.intro");
			for (ServerPlayer p : audience(level, 72))
				ScreenFx.title(p, 0, Component.m_237115_(NAME), Component.m_237115_(NAME + ".epithet1"), 100);
		}
		// At k = 115 (tick 199) the intro ends; the greater-or-equal test means a missed tick
		// still ends it.
		if (k >= 115) {
			setFlag(CASTING, false);
			setState(2);
			fightBegins(level);
			brain().delay(22);
		}
	}

	// ticks in a row with nobody fighting her
	private int lonely;

	/**
	 * Order matters: withdrawal checks come first and return early, then reach handling, enrage,
	 * phase changes (which also return), forced moves, the arena leash, and finally the shared
	 * fight tick.
	 */
	private void tickBattle(ServerLevel level) {
		fightTicks++;
		// the party is re-read every tick
		List<ServerPlayer> party = combatants();
		// Updated before anything that reads it this tick, including maxPoise and stagCap.
		combatantsCount = Math.max(1, party.size());
		// Every 40 ticks, with a factor of 0.5.
		if ((this.f_19797_ % 40) == 0) scaleForParty(0.5); // poise moves with the party too

		// withdraws after 120 ticks with nobody fighting
		lonely = nobodyFighting(party) && !brain().isPassive() ? lonely + 1 : 0;
		// More than 120 ticks in a row, so she leaves on the 121st; while the brain is passive the
		// counter stays at zero.
		if (lonely > 120) { beginWithdraw(level); return; }

		// withdraws when her tollstone no longer holds her fight
		if (tollstone != null && (this.f_19797_ % 20) == 0) {
			TollstoneBlockEntity stone = stone();
			// The position is cleared before withdrawing, so the vanish neither releases this
			// stone nor sends her home; because tollstone is now null, a keeper found asleep goes
			// back to sleep while a raised one is removed.
			if (stone == null || !stone.isOut(m_20148_())) { tollstone = null; beginWithdraw(level); return; }
		}

		// a target out of vertical reach for 60 ticks is handled as unreachable
		LivingEntity quarry = m_5448_();
		// Counts consecutive ticks with a live target more than 3.6 above or below her; any tick
		// back in reach resets it.
		outOfReach = quarry != null && quarry.m_6084_() && Math.abs(quarry.m_20186_() - this.m_20186_()) > reachHeight()
				? outOfReach + 1 : 0;
		// Fires on the 61st tick and only while the brain is free; the counter is reset first, so
		// the next escalation needs another 61 ticks.
		if (outOfReach > 60 && !brain().isBusy() && !brain().hasForced() && !brain().isPassive()) {
			outOfReach = 0;
			onTrouble(CombatBrain.Trouble.UNREACHABLE, quarry);
		}

		// enrage once the fight has run long enough
		if (!hasFlag(4) && fightTicks > ENRAGE_TICKS && !brain().isBusy()) {
			// Flag 4 is the enrage bit: it is saved as "Enraged", raises tempo and damage, and is
			// never cleared here except by loading.
			setFlag(4, true);
			sound(ModSounds.ISVARD_VOICE.get(), 2.4f, 1.2f);
			Vfx.shockwave(level, m_20182_().m_82520_(0, .1, 0), .8f, 10, 1.6f).color(GREEN).color2(VIOLET).duration(16).send();
		}

		// Fraction of max health; with 900 max health, 540 health gives 0.60.
		float hp = m_21223_() / m_21233_();
		CombatMove<?> now = brain().current();
		var moveTags = now != null ? now.tags() : 0;
		// Tag bit 0x100 marks the ultimate; a phase change waits until it ends.
		boolean inUlt = now != null && (moveTags & 0x100) != 0;
		// phase changes wait until an ultimate has finished
		if (getPhase() == 1 && hp <= PHASE2_AT + 0.001f && !inUlt) { beginTransformation(); return; }
		if (getPhase() == 2 && hp <= PHASE3_AT + 0.001f && !inUlt) { beginWaking(); return; }

		// forced signature moves: absolute_vigil in the lower half of phase 2, door_opens in phase 3,
		// and absolute_vigil again between doors
		if (absoluteCooldown > 0) absoluteCooldown--;
		if (doorCooldown > 0) doorCooldown--;
		// Forced moves need an idle, unforced, non-passive brain and at least one combatant on the
		// floor.
		boolean free = !brain().isBusy() && !brain().hasForced() && !brain().isPassive() && !party.isEmpty();
		// In phase 2 at or below half health, every 1500 ticks.
		if (free && getPhase() == 2 && hp <= 0.5f && absoluteCooldown <= 0) {
			absoluteCooldown = 1500;
			brain().force("absolute_vigil");
		} else if (free && getPhase() >= 3 && doorCooldown <= 0) {
			// Each door starts a 1400-tick cooldown, which also opens the window for the next
			// branch.
			doorCooldown = 1400;
			brain().force("door_opens");
		} else if (free && getPhase() >= 3 && absoluteCooldown <= 0 && doorCooldown > 500 && doorCooldown < 900) {
			// absolute_vigil comes between doors only while doorCooldown is between 500 and 900,
			// that is 500 to 900 ticks after the last door.
			absoluteCooldown = 1800;
			brain().force("absolute_vigil");
		}

		// if she strays out of the arena, she steps back inside
		IsvardArena a = arena();
		// Checked every 10 ticks, and only while no move runs, so a move that carries her out is
		// not cut short.
		if (!brain().isBusy() && !a.has(this.m_20182_(), 1.0) && (this.f_19797_ % 10) == 0) {
			// Footing is searched within 4 of the point a.keep returns, lifted half a block; if
			// none is found she stays outside and is tried again ten ticks later.
			Vec3 back = TeleportUtil.findFooting(level, this.m_6095_(), a.keep(this.m_20182_(), 4).m_82520_(0, .5, 0), 4);
			if (back != null) snowStep(level, back);
		}

		// Runs only when no withdrawal or phase change returned early this tick.
		tickFight(level);
	}

	/** Her blink: a burst where she stands, a teleport, a burst where she lands. */
	void snowStep(ServerLevel level, Vec3 to) {
		// Bursts at the start and end points; halt stops her after the teleport so no movement
		// carries over to the new spot.
		Vec3 from = m_20182_();
		Vfx.burst(level, from.m_82520_(0, 1.8, 0), 40, .14f, 1f, 3, 0).color(PALE).send();
		Vfx.burst(level, from.m_82520_(0, 1.4, 0), 16, .10f, .9f, 10, 0).color(PALE).send();
		this.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		this.halt();
		Vfx.burst(level, to.m_82520_(0, 1.8, 0), 40, .14f, 1f, 3, 4).color(PALE).send();
		level.m_5594_(null, BlockPos.m_274446_(to), ModSounds.ISVARD_BLINK_IN.get(), this.m_5720_(), 1.6f, 1f);
	}

	// ---------------- stagger ----------------

	@Override
	protected void onStagger() {
		// Ends the current move's flags first, so a stagger never keeps a ward or channel going.
		moveEnded(null, true);
		if (!(m_9236_() instanceof ServerLevel level)) return;
		playAction("stagger_in");
		Vec3 c = m_20182_().m_82520_(0, 2.2, 0);
		sound(ModSounds.ISVARD_STAGGER.get(), 2.4f, 1f);
		Vfx.flash(level, c, 2.6f).color(PALE).color2(TEAL).duration(10).send();
		Vfx.burst(level, c, 30, .4f, .6f, 4, 0).color(TEAL).send();
		ScreenFx.shake(level, c, 1.1f, 10, 24);
		for (ServerPlayer p : combatants())
			p.m_5661_(Component.m_237115_("message.melvadex.isvard.staggered").m_130940_(ChatFormatting.GOLD), true);
	}

	// ---------------- the crown ----------------

	private float stageYaw() {
		// faces the arena centre when she is far from it
		IsvardArena a = arena();
		// Facing is left alone when the arena is not real or she stands within 5 blocks of its
		// centre; otherwise she turns toward the centre. The returned yaw is used as the camera
		// yaw of the cinematic packets.
		if (!a.real() || Hits.flat(this.m_20182_(), a.center()) <= 5) return this.m_146908_();
		faceNow(a.center());
		return this.m_146908_();
	}

	/** The transformation into phase 2; public for debug use. */
	public void beginTransformation() {
		// Refuses outside phase 1, during another transition, or on the client, so it cannot
		// restart itself.
		if (getPhase() >= 2 || getState() == 3 || !(m_9236_() instanceof ServerLevel level)) return;
		brain().clear();
		clearHazards();
		// The brain, hazards and changed blocks are cleared before the cinematic, so the new phase
		// starts on an untouched arena.
		restoreScars();
		moveEnded(null, true);
		transition = 2;
		setState(3);
		setFlag(1, true);
		playAction("transform");
		sound(ModSounds.ISVARD_HURT.get(), 2.6f, .7f);
		CinematicPacket packet = new CinematicPacket("isvard_transform", this.m_20185_(), this.m_20186_(), this.m_20189_(), stageYaw(), m_19879_());
		// Held for 193 ticks, covering the 175 ticks until the timeline returns her to battle.
		for (ServerPlayer p : audience(level, 64)) { CWNetwork.sendTo(p, packet); p.m_7292_(held(193)); }
	}

	/** Transformation timeline; the phase changes at tick 75. */
	private void tickTransformation(ServerLevel level, int t) {
		// She may fall but cannot be moved sideways or upward during the transition.
		m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
		Vec3 c = m_20182_();
		Vec3 mid = c.m_82520_(0, 2.4, 0);
		if (t == 13) {
			sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2f, .7f);
			Vfx.cracks(level, c.m_82520_(0, 0.05, 0), 6).color(PALE).color2(TEAL).duration(140).send();
			ScreenFx.shake(level, c, 1f, 12, 40);
		}
		if (t > 13 && t < 63 && t % 5 == 0)
			Vfx.burst(level, mid, 5, .2f, .9f, 0, 0).color(t % 10 == 0 ? GREEN : VIOLET).send();
		if (t == 63) sound(ModSounds.ISVARD_TRANSFORM.get(), 3f, 1f);
		if (t == 75) { // the phase changes here
			setPhase(2);
			Vfx.burst(level, mid, 70, .5f, 1f, 11, 0).color(0xFF3A4A59).send();
			Vfx.burst(level, c.m_82520_(0, 1.6, 0), 9, .06f, 1.2f, 20, 2).send();
			Vfx.burst(level, mid, 40, .45f, .9f, 3, 0).color(PALE).send();
			Vfx.flash(level, mid, 5f).color(PALE).color2(GREEN).duration(14).send();
			ScreenFx.impactFrame(level, c, 48, 0x00DFF6FF, 2);
			ScreenFx.shake(level, c, 1.6f, 14, 48);
		}
		// Ticks 78 to 132 in steps of 3; the fifth burst argument shrinks from 5.82 at tick 78 to
		// 2.58 at tick 132.
		if (t > 75 && t < 133 && t % 3 == 0)
			Vfx.burst(level, mid.m_82520_(0, 1.0, 0), 6, .3f, 6f - (t - 75) * .06f, 0, 4)
				.color(t % 6 == 0 ? GREEN : VIOLET).send();
		if (t == 103) {
			sound(ModSounds.ISVARD_CROWN.get(), 3f, 1f);
			Vfx.pillar(level, c, 2.2f, 40).color(GREEN).color2(VIOLET).duration(70).range(160).send();
			Vfx.spiral(level, c, 2, 7, 19).color(GREEN).duration(60).send();
			say(level, "message.melvadex.isvard.transform");
		}
		if (t == 133) {
			sound(ModSounds.ISVARD_VOICE.get(), 3.2f, .7f);
			Vfx.shockwave(level, c.m_82520_(0, .1, 0), .8f, 20, 2.4f).color(GREEN).color2(VIOLET).duration(24).send();
			Vfx.dome(level, mid, 0.6f, 12).color(GREEN).color2(VIOLET).duration(18).send();
			Vfx.burst(level, mid, 90, 0.6f, 1f, 0, 0).color(GREEN).send();
			Vfx.cracks(level, c.m_82520_(0, 0.05, 0), 9).color(GREEN).color2(VIOLET).duration(120).send();
			ScreenFx.shake(level, c, 1.8f, 18, 56);
			ScreenFx.aberration(level, c, 48, 1f, 16);
			for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(8, 3, 8))) // pushes back anyone close
				Hits.shove(e, c, 1.2, 0.35);
			for (ServerPlayer p : audience(level, 64))
				ScreenFx.title(p, 0, Component.m_237115_(NAME + ".name2"), Component.m_237115_(NAME + ".epithet2"), 90);
		}
		// Tick 175 ends the transition; poise is refilled with maxPoise for the current party
		// size.
		if (t >= 175) {
			setFlag(1, false);
			poise = maxPoise(); // poise refilled for the new phase
			absoluteCooldown = 320; // 16s clear
			setState(2);
			brain().delay(14);
		}
	}

	// ---------------- phase 3 ----------------

	/** The second transformation, into phase 3. */
	public void beginWaking() {
		// Only from phase 2 and not during another transition, so phase 3 can start only once.
		if (getPhase() != 2 || getState() == 3 || !(m_9236_() instanceof ServerLevel level)) return;
		brain().clear();
		clearHazards();
		restoreScars();
		moveEnded(null, true);
		transition = 3;
		setState(3);
		setFlag(1, true);
		playAction("final");
		sound(ModSounds.ISVARD_HURT.get(), 2.6f, .6f);
		CinematicPacket packet = new CinematicPacket("isvard_final", this.m_20185_(), this.m_20186_(), this.m_20189_(), stageYaw(), m_19879_());
		// Held for 73 ticks, covering the 55 ticks until battle resumes.
		for (ServerPlayer p : audience(level, 64)) { CWNetwork.sendTo(p, packet); p.m_7292_(held(73)); }
	}

	/**
	 * Phase 3 begins at tick 35 and battle resumes at tick 55; the cracks at tick 23 span the
	 * whole arena radius.
	 */
	private void tickWaking(ServerLevel level, int t) {
		m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
		Vec3 c = m_20182_();
		IsvardArena a = arena();
		if (t == 23) {
			sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.8f, .6f);
			Vfx.cracks(level, a.center().m_82520_(0, 0.05, 0), (float) a.radius()).color(GREEN).color2(VIOLET).duration(200).range(128).send();
			ScreenFx.shake(level, c, 1.6f, 16, 56);
		}
		if (t == 35) {
			// Set here rather than at the start, so until tick 35 she keeps phase 2 speeds and
			// bar.
			setPhase(3);
			sound(ModSounds.ISVARD_WAKING.get(), 3.2f, 1f);
			Vfx.shockwave(level, c.m_82520_(0, .1, 0), 1f, (float) a.radius(), 2.8f).color(VIOLET).color2(GREEN).duration(26).range(128).send();
			Vfx.pillar(level, c, 3f, 48).color(VIOLET).color2(GREEN).duration(60).range(160).send();
			Vfx.rift(level, a.center().m_82520_(0, 22, 0), 10f, 90, 0).p(3, 18).p(4, 14).color(GREEN).color2(VIOLET).duration(70).range(160).send();
			ScreenFx.impactFrame(level, c, 56, 0x00B07CFF, 2);
			ScreenFx.shake(level, c, 2f, 18, 56);
			for (LivingEntity e : Hits.victims(this, m_20191_().m_82377_(7, 3, 7)))
				Hits.shove(e, c, 1.1, 0.3);
			for (ServerPlayer p : audience(level, 64))
				ScreenFx.title(p, 4, Component.m_237115_(NAME + ".phase3"), Component.m_237115_(NAME + ".phase3.sub"), 70);
		}
		// From tick 55 on she fights again with refilled poise.
		if (t >= 55) {
			setFlag(1, false);
			poise = maxPoise();
			doorCooldown = 180; // 9s before the first door
			// Makes sure at least 800 ticks pass before absolute_vigil, even if the phase 2
			// cooldown was lower.
			absoluteCooldown = Math.max(absoluteCooldown, 40 * 20);
			setState(2);
			brain().delay(10);
		}
	}

	// ---------------- withdraw ----------------

	/** Resets the fight and starts the vanish. */
	private void beginWithdraw(ServerLevel level) {
		// Clears the fight, puts back changed blocks, and dismisses stags before she starts to
		// fade.
		resetEncounter();
		restoreScars();
		dismissStags();

		moveEnded(null, true);
		this.lonely = 0;
		this.fightTicks = 0;
		this.transition = 0;
		// Difficulty is re-read so that the next encounter uses the current config.
		takeDifficulty();
		// State 5 hides the bars and makes her untouchable for the whole vanish.
		setState(5);
		setFlag(1, true);
		sound(ModSounds.ISVARD_BLINK_OUT.get(), 2f, .8f);
	}

	/** Vanish timeline: faded at VANISH_GONE, finished at VANISH_TICKS. */
	private void tickWithdraw(ServerLevel level, int t) {
		// Until tick 12 she is still visible; at tick 12 she fades, and at tick 26 the timeline
		// resolves.
		m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
		if (t == VANISH_GONE) {
			setFlag(FADED, true);
			Vfx.burst(level, m_20182_().m_82520_(0, 1.8, 0), 60, .14f, 1.2f, 3, 0).color(PALE).send();
		}
		// Nothing below runs before the last vanish tick.
		if (t < VANISH_TICKS) return;

		// release the stone
		TollstoneBlockEntity stone = stone();
		// The stone is released only if it still reports her fight as out.
		if (stone != null && stone.isOut(m_20148_())) stone.fightEnded(level, false);
		// Only a keeper that was neither called nor tied to a stone goes home and sleeps again;
		// every other keeper is removed.
		if (!called && tollstone == null) {
			// found asleep: she goes back home and sleeps again
			if (home != null) {
				Vec3 h = Vec3.m_82539_(home);
				this.m_6021_(h.f_82479_, h.f_82480_, h.f_82481_);
				this.m_146922_(homeYaw);
				this.f_20883_ = homeYaw;
			}
			setFlag(FADED, false);
			setFlag(1, false);
			setState(0);
			return;
		}
		// a raised keeper leaves with the fight
		this.m_146870_();
	}

	// ---------------- damage ----------------

	@Override
	protected boolean untouchable(DamageSource source) {
		// When dormant, any strike with a challenger starts the fight at once, but the strike
		// itself still does nothing.
		if (getState() == 0) {
			LivingEntity by = challenger(source);
			if (by != null) beginEncounter(false, by); // a strike wakes her straight into the fight
			return true;
		}
		// She takes no damage during the vanish, while faded, or while buried in the intro.
		if (getState() == 5 || hasFlag(FADED) || hasFlag(BURIED)) return true;
		// Checks from the base class run after her own state checks.
		if (super.untouchable(source)) return true;

		// damage with no attacker, or from a player off her floor, does nothing
		if (source.m_7639_() == null) return true;
		// Players off her floor, creative ones excepted, cannot hurt her; the notice goes out only
		// on ticks divisible by 20, so at most once per second.
		if (source.m_7639_() instanceof Player p && !p.m_7500_() && !onFloor(p)) {
			// the notice is sent at most once every 20 ticks
			if (p instanceof ServerPlayer sp && (this.f_19797_ % 20) == 0)
				sp.m_5661_(Component.m_237115_("message.melvadex.isvard.beyond").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
			return true;
		}
		return false;
	}

	/** While warding, hits are passed to the ward and deal nothing; otherwise each hit is capped. */
	@Override
	protected float adjustDamage(DamageSource source, float amount) {
		// The attacker, if living, and whether the hit came from a projectile are passed on to the
		// ward, which decides what it does.
		if (hasFlag(WARDING)) {
			IsvardMoves.wardStruck(this, source.m_7639_() instanceof LivingEntity l ? l : null, source.m_7640_() instanceof Projectile);
			return 0f;
		}
		// With 900 max health a hit deals at most 72; a 100-damage hit becomes 72.
		float out = Math.min(amount, m_21233_() * 0.08f); // at most 8% of max health per hit
		// The stagger bonus applies after the cap, so a staggered hit can reach 72 × 1.3 = 93.6.
		if (isStaggered()) out *= 1.3f;
		return out;
	}

	/** The phase floor: 60% of max health in phase 1, 25% in phase 2, none after. */
	@Override
	protected float healthFloor() {
		// Phase 1 floors at 540 and phase 2 at 225, so no single hit can skip a phase.
		int p = getPhase();
		return p == 1 ? m_21233_() * PHASE2_AT : p == 2 ? m_21233_() * PHASE3_AT : 0f;
	}

	@Override
	protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
		// Counts every hit that got through, for the ward weighting in weigh.
		struck++;
		// a heavy hit sometimes plays a flinch while she is idle
		if (getState() == 2 && !brain().isBusy() && dealt >= 5 && this.f_19796_.m_188503_(3) == 0)
			playAction("hit");
	}

	// ---------------- resources + death ----------------

	@Override
	public void m_6667_(DamageSource source) {
		// Order matters: the super call runs first, then the brain, hazards, scars and move flags
		// are cleared.
		this.deathSource = source;
		super.m_6667_(source);
		brain().clear();
		clearHazards();
		restoreScars();
		moveEnded(null, true);
		// Flag 1 stays set for the whole death timeline.
		setFlag(1, true);
		if (!(m_9236_() instanceof ServerLevel level)) return;

		// online participants (and the killer) are rewarded; the absent are recorded
		List<ServerPlayer> party = new ArrayList<>();
		List<UUID> absent = new ArrayList<>();
		// participants holds UUIDs; those offline at death are passed on as absent instead of
		// being dropped.
		for (UUID id : participants) {
			ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
			if (p != null) party.add(p);
			else absent.add(id);
		}
		// The killer is added even if not a recorded participant, unless already listed or a
		// spectator.
		if (source.m_7639_() instanceof ServerPlayer killer && !party.contains(killer) && !killer.m_5833_()) party.add(killer);
		List<UUID> names = new ArrayList<>();
		for (ServerPlayer p : party) names.add(p.m_20148_());
		// Only present players are credited for the later titles and the DEATH_TITLE reward.
		this.felledBy = names;

		// The felled call runs at death; the reward itself comes at DEATH_TITLE.
		ThresholdRewards.felled(level, party, absent);
		TollstoneBlockEntity stone = stone();
		// The stone hears of the fall only if it still holds her fight.
		if (stone != null && stone.isOut(m_20148_())) stone.keeperFell(level);
	}

	@Override
	protected void m_6668_(DamageSource source) {} // no loot; rewards come from the death timeline

	/**
	 * The timeline is driven by f_20919_, counted up here, which also keeps the bars hidden in
	 * serverTick once it is non-zero.
	 */
	@Override
	protected void m_6153_() {
		// death timeline: cinematic, shatter at 115, gate at DEATH_GATE, rewards at DEATH_TITLE, removal at DEATH_TICKS
		this.f_20919_++;
		// She stays in place while the cinematic runs; only downward motion is kept.
		m_20334_(0, Math.min(0, m_20184_().f_82480_), 0); // rooted
		Vec3 c = m_20182_();
		Vec3 mid = c.m_82520_(0, 2.0, 0);
		// The client only advances the counter and the motion clamp.
		if (!(m_9236_() instanceof ServerLevel level)) return;
		int t = this.f_20919_;

		IsvardArena a = arena();
		// Tick 1 removes both bars, dismisses her stags, and holds viewers until DEATH_TITLE.
		if (t == 1) {
			barVigil.remove();
			barCrowned.remove();
			dismissStags();
			sound(ModSounds.ISVARD_DEATH.get(), 3f, 1f);
			CinematicPacket packet = new CinematicPacket("isvard_death", c.f_82479_, c.f_82480_, c.f_82481_, stageYaw(), m_19879_());
			for (ServerPlayer p : audience(level, 72)) {
				CWNetwork.sendTo(p, packet);
				p.m_7292_(held(DEATH_TITLE));
			}
			ScreenFx.impactFrame(level, mid, 56, 0x00FFFFFF, 2);
			ScreenFx.shake(level, c, 1.8f, 18, 56);
		}
		if (t == 33) {
			sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.2f, .6f);
			Vfx.cracks(level, c.m_82520_(0, 0.05, 0), 6).color(PALE).color2(TEAL).duration(160).send();
			Vfx.burst(level, c.m_82520_(0, .3, 0), 30, .12f, 1.6f, 3, 1).color(PALE).send();
			ScreenFx.shake(level, c, 0.9f, 8, 40);
		}
		if (t == 47) say(level, "message.melvadex.isvard.death1");
		// Ticks 34 to 114 every third tick, scattered up to 0.8 sideways and 1 to 3.4 up.
		if (t > 33 && t < 33 + 82 && t % 3 == 0)
			Vfx.burst(level, c.m_82520_((this.f_19796_.m_188501_() - .5) * 1.6, 1.0 + this.f_19796_.m_188501_() * 2.4,
					(this.f_19796_.m_188501_() - .5) * 1.6), 3, .08f, .3f, 0, 2).color(t % 6 == 0 ? GREEN : TEAL).send();
		if (t == 73) {
			sound(ModSounds.ISVARD_CROWN.get(), 2.4f, .8f);
			Vfx.rift(level, a.center().m_82520_(0, 26, 0), 16f, 90, 0).p(3, 40).p(4, 30).color(GREEN).color2(VIOLET).duration(DEATH_TICKS - t).range(192).send();
		}
		if (t == 95) say(level, "message.melvadex.isvard.death2");
		if (t == 115) {
			setFlag(SPENT, true);
			sound(ModSounds.ISVARD_SHATTER.get(), 3.4f, 1f);
			Vfx.flash(level, mid, 10f).color(PALE).color2(GREEN).duration(26).send();
			Vfx.shockwave(level, c.m_82520_(0, .1, 0), .6f, 24, 2.6f).color(PALE).color2(GREEN).duration(30).range(128).send();
			Vfx.burst(level, mid, 160, .7f, 1f, 4, 0).color(PALE).send();
			Vfx.burst(level, mid, 120, .5f, 1.2f, 19, 0).color(GREEN).send();
			Vfx.burst(level, c.m_82520_(0, 1.0, 0), 24, .05f, 1.8f, 20, 2).send();
			Vfx.pillar(level, c, 2.6f, 60).color(GREEN).color2(VIOLET).duration(110).range(192).send();
			ScreenFx.flashNear(level, c, 64, 0x00EAFBFF, 24, .8f);
			ScreenFx.shake(level, c, 2.6f, 22, 64);
		}
		// Sent at tick 136, 13 ticks before the gate opens, and only for a real arena.
		if (t == DEATH_GATE - 13 && a.real()) { // the gate opens just after
			Vec3 ac = a.center();
			CinematicPacket packet = new CinematicPacket("isvard_gate", ac.f_82479_, ac.f_82480_, ac.f_82481_, a.gateYaw() + 180, -1);
			for (ServerPlayer p : audience(level, 72)) CWNetwork.sendTo(p, packet);
		}

		// a trail of pillars runs from her to the gate
		if (t > 115 && t < DEATH_GATE && t % 4 == 0) {
			// u runs from 0 to 1 between the shatter and the gate; at tick 132, u = 17/34 = 0.5,
			// halfway along.
			double u = (t - 115) / (double) (DEATH_GATE - 115);
			// The end point is 12 blocks beyond the arena rim in the gate direction.
			Vec3 gate = a.center().m_82549_(a.toGate().m_82490_(a.radius() + 12));
			// Points on the line from her to that end point, dropped to the arena floor height
			// below.
			Vec3 at = c.m_165921_(gate, u);
			Vfx.pillar(level, new Vec3(at.f_82479_, a.center().f_82480_, at.f_82481_), 0.5f, 5).color(GREEN).color2(TEAL).duration(DEATH_TICKS - t).range(128).send();
			Vfx.ring(level, new Vec3(at.f_82479_, a.center().f_82480_ + 0.06, at.f_82481_), 0.3f, 2.2f, 0.4f).color(GREEN).color2(VIOLET).duration(18).send();
		}

		// The gate opens only if the stone can still be found.
		if (t == DEATH_GATE) {
			TollstoneBlockEntity stone = stone();
			if (stone != null) stone.openGate(level, true);
		}
		// Titles and rewards go to the credited players online at this tick; felledBy is then
		// emptied so a save afterwards stores no party.
		if (t == DEATH_TITLE) {
			for (UUID id : felledBy) {
				ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
				if (p != null) ScreenFx.title(p, 3, Component.m_237115_("title.melvadex.threshold.open"),
						Component.m_237115_("title.melvadex.threshold.open.sub"), 180);
			}
			ThresholdRewards.give(level, felledBy);
			felledBy = List.of();
			// 600 experience is dropped at her position.
			ExperienceOrb.m_147082_(level, c.m_82520_(0, 1, 0), 600);
			TollstoneBlockEntity stone = stone();
			if (stone != null && stone.isOut(m_20148_())) stone.fightEnded(level, true);
		}

		// Removed once, at tick 295 or later.
		if (t >= DEATH_TICKS && !this.m_213877_()) this.m_142687_(Entity.RemovalReason.KILLED);
	}

	// ---------------- debug ----------------

	/** Kills her through the normal death sequence. */
	public void debugKill(@Nullable Player by) {
		// Does nothing if she is already dead.
		if (!this.m_6084_()) return;
		// The caller is recorded as a participant, so the debug kill credits and rewards them like
		// a real one.
		if (by instanceof ServerPlayer sp) participants.add(sp.m_20148_());
		this.m_6598_(by);
		this.m_21153_(0f);
		// A player source when a player is given, otherwise a generic one.
		this.m_6667_(by != null ? this.m_269291_().m_269075_(by) : this.m_269291_().m_287172_());
	}

	/** Forces a stagger while she is fighting. */
	public void debugStagger() {
		// Only in battle; uses the usual 90-tick stagger.
		if (getState() == 2) beginStagger(staggerLength);
	}

	/** Moves her to the given phase, lowering health to its threshold, with or without the cinematic. */
	public void debugPhase(int phase, boolean shown) {
		// debugReady first moves a dormant or intro keeper into battle. From phase 1 with shown
		// false and phase 3 requested, health is lowered to 540, phase 2 set, then to 225 and
		// phase 3 set.
		debugReady();
		if (phase >= 2 && getPhase() == 1) {
			m_21153_(Math.min(m_21223_(), m_21233_() * PHASE2_AT));
			// With shown, a jump to phase 3 skips the first cinematic and plays only the waking.
			if (shown && phase == 2) { beginTransformation(); return; }
			setPhase(2);
		}
		if (phase >= 3 && getPhase() == 2) {
			m_21153_(Math.min(m_21223_(), m_21233_() * PHASE3_AT));
			if (shown) { beginWaking(); return; }
			setPhase(3);
		}
		// Going back to phase 1 also refills her health.
		if (phase == 1 && getPhase() != 1) { setPhase(1); m_21153_(m_21233_()); }
	}

	/**
	 * Sets only the enrage bit; fightTicks is left as it is.
	 */
	public void debugEnrage() { setFlag(4, true); }

	public void debugReset() {
		// Ignored if she is dead, dormant or already vanishing.
		if (!m_6084_() || getState() == 0 || getState() == 5) return;
		if (m_9236_() instanceof ServerLevel level) beginWithdraw(level);
	}

	public void debugReady() {
		// Acts only in states 0 and 1, skipping the intro and giving her a home if she has none.
		if (getState() == 0 || getState() == 1) {
			if (home == null) { home = m_20183_(); homeYaw = m_146908_(); }
			takeDifficulty();
			setState(2);
			if (m_9236_() instanceof ServerLevel level) fightBegins(level);
		}
	}

	/** Moves her to a spot and turns her to the given yaw. */
	public void debugPlace(Vec3 at, float yaw) {
		// Clears the brain, hazards and changed blocks before moving, so nothing she placed stays
		// at the old spot.
		brain().clear();
		clearHazards();
		restoreScars();
		halt();
		this.m_20242_(false);
		this.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
		// All four rotation fields are set so she faces the yaw at once.
		this.f_20884_ = yaw;
		this.f_20883_ = yaw;
		this.f_20886_ = yaw;
		this.f_20885_ = yaw;
		brain().delay(4);
	}

	/** Replays one of her cinematics to everyone near the arena. */
	public void debugCinematic(ServerLevel level, String which) {
		// The intro replays at the arena centre facing away from the gate; any other cinematic
		// uses her own position and yaw.
		Vec3 c = which.equals("intro") ? arena().center() : m_20182_();
		float yaw = which.equals("intro") ? arena().gateYaw() + 180 : this.m_146908_();
		CinematicPacket packet = new CinematicPacket("isvard_" + which, c.f_82479_, c.f_82480_, c.f_82481_, yaw, m_19879_());
		for (ServerPlayer p : audience(level, 72)) CWNetwork.sendTo(p, packet);
	}

	/**
	 * Ticks spent in battle state since the encounter began.
	 */
	public int fightTicks() { return fightTicks; }

	@Override protected SoundEvent m_7975_(DamageSource s) { return ModSounds.ISVARD_HURT.get(); }
	@Override protected SoundEvent m_5592_() { return null; }

	@Override
	protected void m_7355_(BlockPos pos, BlockState state) {}

	// ---------------- persistence ----------------

	@Override
	public void m_6452_(ServerPlayer player) {
		// Both bars drop the player as soon as they stop tracking her.
		super.m_6452_(player);
		barVigil.stopSeenBy(player);
		barCrowned.stopSeenBy(player);
	}

	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Bars and changed blocks are dealt with on every removal, including a chunk unload.
		barVigil.remove();
		barCrowned.remove();
		// Scars are restored only on the server; stags are dismissed only when the reason is a
		// true removal.
		if (m_9236_() instanceof ServerLevel) {
			restoreScars();
			// Only on genuine removal - an unloading chunk keeps its stags.
			if (reason.m_146965_()) dismissStags();
		}
		super.m_142687_(reason);
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		// "Awake" covers states 1 to 4, so any intro, transition or stagger is saved as plain
		// battle.
		super.m_7380_(tag);
		tag.m_128379_("Awake", getState() != 0 && getState() != 5);
		tag.m_128379_("Enraged", hasFlag(4));
		tag.m_128379_("Called", called);
		// Saved as the enum ordinal; load compares against the STORY and HARD ordinals.
		tag.m_128405_("Difficulty", difficulty().ordinal());
		// The stone position is stored as a packed long.
		if (tollstone != null) tag.m_128356_("Tollstone", tollstone.m_121878_());
		if (!felledBy.isEmpty()) {
			ListTag party = new ListTag();
			// UUIDs are stored as int-array tags, read back as list type 11.
			for (UUID id : felledBy) party.add(NbtUtils.m_129226_(id));
			tag.m_128365_("FelledBy", party);
		}
		// changed blocks are saved so they can be put back after loading
		if (!scars.isEmpty()) {
			// Each entry holds the packed position under "Pos" and the earlier block state under
			// "Was".
			ListTag list = new ListTag();
			for (Map.Entry<BlockPos, BlockState> e : scars.entrySet()) {
				CompoundTag one = new CompoundTag();
				one.m_128356_("Pos", e.getKey().m_121878_());
				one.m_128365_("Was", NbtUtils.m_129202_(e.getValue()));
				list.add(one);
			}
			tag.m_128365_("Scars", list);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Everything awake comes back in battle state 2; the vanish, saved as not awake, comes
		// back dormant.
		setState(tag.m_128471_("Awake") ? 2 : 0);
		setFlag(4, tag.m_128471_("Enraged"));
		// A stored stone position alone counts as called, so such a keeper is removed rather than
		// sent home when she withdraws.
		called = tag.m_128471_("Called") || tag.m_128441_("Tollstone");
		// A missing key reads as 0, and only STORY or HARD ordinals set a flag; anything else
		// loads as STANDARD.
		int d = tag.m_128451_("Difficulty");
		setFlag(STORY, d == IsvardDifficulty.STORY.ordinal());
		setFlag(HARD, d == IsvardDifficulty.HARD.ordinal());
		tollstone = tag.m_128441_("Tollstone") ? BlockPos.m_122022_(tag.m_128454_("Tollstone")) : null;
		List<UUID> party = new ArrayList<>();
		// A missing list reads as empty, which leaves felledBy empty.
		for (var t : tag.m_128437_("FelledBy", 11)) party.add(NbtUtils.m_129233_(t));
		this.felledBy = party;
		scars.clear();
		// Scars are rebuilt from the compound list, type 10, after clearing the map so loading
		// twice does not mix entries.
		for (var t : tag.m_128437_("Scars", 10)) {
			CompoundTag one = (CompoundTag) t;
			// Each saved state is decoded with the block registry lookup.
			scars.put(BlockPos.m_122022_(one.m_128454_("Pos")),
					NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), one.m_128469_("Was")));
		}
		// saved scars are put back on the next server tick
		healOnLoad = !scars.isEmpty();
	}

	@Override public boolean m_6094_() { return false; }
	@Override protected void m_7324_(net.minecraft.world.entity.Entity other) {}       // she is not pushed about
	@Override public boolean m_6785_(double distance) { return false; }        // never despawns
	@Override public boolean m_142535_(float f, float m, DamageSource s) { return false; } // no fall damage
	@Override public boolean m_7301_(MobEffectInstance e) { return false; }    // takes no effects
	@Override public boolean m_142079_() { return false; }
	@Override public boolean m_6573_(Player p) { return false; }
	@Override public boolean m_7998_(net.minecraft.world.entity.Entity v, boolean force) { return false; } // never rides
	@Override public boolean m_6072_() { return false; }
	@Override public boolean m_6063_() { return false; }

	/**
	 * Adds immunity to two damage-type tags and one damage type on top of whatever super rejects.
	 */
	@Override
	public boolean m_6673_(DamageSource source) {
		return source.m_269533_(DamageTypeTags.f_268581_) || source.m_269533_(DamageTypeTags.f_268419_)
				|| source.m_276093_(DamageTypes.f_268612_) || super.m_6673_(source);
	}
}
