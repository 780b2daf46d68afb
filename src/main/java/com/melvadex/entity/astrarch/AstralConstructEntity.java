package com.melvadex.entity.astrarch;

import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A hovering ranged mob that does not walk.
 *
 * BEHAVIOUR — a state loop:
 *
 *   IDLE    it circles its target overhead at about 8 blocks, bobbing gently.
 *   CHARGE  when it can see the target it holds still and winds up a volley.
 *   VOLLEY  it fires three shots. Each one marks a ground ring at a point leading the target's
 *           travel, and the blast lands there a moment later. Then it rests.
 *   PULSE   the close-range answer: a radial shockwave that damages and shoves everything in the
 *           ring outward, after which it recoils away from its target.
 *   REST    it circles wider for a while before returning to IDLE.
 *
 * There is no melee attack.
 */
public class AstralConstructEntity extends FlyingMob implements Enemy, GeoEntity {

	private static final int IDLE = 0, CHARGE = 1, VOLLEY = 2, PULSE = 3, REST = 4;

	private static final int CHARGE_TICKS = 16;      // ~0.8s wind-up before a volley
	private static final int SHOT_GAP = 9;           // ~0.45s between the three shots of a volley
	private static final int SHOTS = 3;
	private static final int FLIGHT = 14;            // ticks for a shot to reach its target
	private static final int PULSE_WINDUP = 14;
	private static final float BLAST_RADIUS = 1.8F;
	private static final float PULSE_RADIUS = 4.0F;


    private static final String ACTION = "action";
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.astral_construct.idle");
    private static final RawAnimation DEATH_ANIM = RawAnimation.begin().thenPlayAndHold("animation.astral_construct.death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	// A shot in flight. The aim point is fixed when it is fired; it lands there on tick {@code due}.
	private record Blast(Vec3 at, int due) {}
	private final List<Blast> blasts = new ArrayList<>();

	private int state = IDLE;
	private int stateTicks;
	private int shots;
	private int restFor;
	private int volleyCooldown = 50;   // a short delay before the first volley
	private int pulseCooldown;
	private int blindTicks;
	private int flipIn = 100;
	private float orbitAngle;
	private float orbitDir = 1f;
	private Vec3 anchor;
	private Vec3 lastTargetPos = Vec3.f_82478_;
	private Vec3 targetVel = Vec3.f_82478_;

	// Counts of volleys fired and pulses released, for tests.
	private int volleys, pulses;
	public int volleys() { return volleys; }
	public int pulses() { return pulses; }

	/** TEST HOOK: engage {@code target} and allow the first volley immediately. */
	public void debugEngage(LivingEntity target) { m_6710_(target); volleyCooldown = 0; }

	/** TEST HOOK: force a pulse from wherever it stands. */
	public void debugPulse() { enter(PULSE); }

	public AstralConstructEntity(EntityType<? extends FlyingMob> type, Level level) {
		super(type, level);
		this.f_21364_ = 10;
		// A random start angle and orbit direction keep constructs spawned together from tracing
		// the same path.
		orbitAngle = this.f_19796_.m_188501_() * 360f;
		// Look control is disabled; the construct turns its whole body toward the target in face().
		this.f_21365_ = new LookControl(this) {
			@Override
			public void m_8128_() {
			}
		};
		this.orbitDir = this.f_19796_.m_188499_() ? 1f : -1f;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 36.0D)
				.m_22268_(Attributes.f_22284_, 4.0D)
				.m_22268_(Attributes.f_22281_, 6.0D)
				.m_22268_(Attributes.f_22278_, 0.4D)
				.m_22268_(Attributes.f_22277_, 28.0D);
	}

	@Override
	protected void m_8099_() {
		// No melee goals. Targeting only; the state machine decides when to shoot it.
		this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

    public Vec3 core() { return this.m_20182_().m_82520_(0, 0.75, 0); }
	public boolean isOpen() { return state != IDLE; }

	@Override
    protected void m_8024_() {
        super.m_8024_();
		// The anchor is the position on the first AI tick and never changes afterwards.
		if (anchor == null) anchor = m_20182_();

		// Drop a target that is dead or more than 36 blocks away.
		LivingEntity target = this.m_5448_();
		// The check is against the square of 36 blocks.
		if (target != null && (!target.m_6084_() || target.m_20280_(this) > 36.0 * 36.0)) {
			this.m_6710_(null);
			target = null;
		}

		// This runs before the no-target return, so shots already in flight still land after the
		// target is dropped.
		tickBlasts();
		// The count rises before the switch, so the first tick spent in a newly entered state sees
		// 1, not 0.
		stateTicks++;
		if (volleyCooldown > 0) volleyCooldown--;
		if (pulseCooldown > 0) pulseCooldown--;

		if (target == null) {
			// With no target, CHARGE, VOLLEY and PULSE are dropped, including a pulse forced by
			// debugPulse(). REST is kept but cannot end here, so it ends on the first tick a
			// target is found again.
			if (state != IDLE && state != REST) enter(IDLE);
			wander();
			return;
		}

		// Track how the target is moving, smoothed, so shots can lead it.
		targetVel = targetVel.m_165921_(target.m_20182_().m_82546_(lastTargetPos), 0.35);
		lastTargetPos = target.m_20182_();
		boolean sees = this.m_142582_(target);
		blindTicks = sees ? 0 : blindTicks + 1;
		double dist = this.m_20270_(target);
		face(target);

		switch (state) {
			case IDLE -> {
				// Close range wins first: a target inside the ring gets a pulse. Otherwise a volley
				// opens once the cooldown is over and the target is in sight and in range.
				if (pulseCooldown <= 0 && dist < PULSE_RADIUS * 0.85) enter(PULSE);
				else if (volleyCooldown <= 0 && sees && dist < 20) enter(CHARGE);
				orbit(target, 8.0, 0.30);
			}
			case CHARGE -> {
				hold();
				if (stateTicks >= CHARGE_TICKS) enter(VOLLEY);
			}
			case VOLLEY -> {
				hold();
				// enter() zeroes stateTicks and the next AI tick raises it to 1 before this check,
				// so the shots go out at ticks 1, 10 and 19 of the volley.
				if (stateTicks % SHOT_GAP == 1 && shots < SHOTS) shoot(target);
				// The volley ends at tick 27 (3 × 9), 8 ticks after the last shot. That blast is
				// still in flight and lands during REST, because tickBlasts() runs whatever the
				// state.
				if (shots >= SHOTS && stateTicks >= SHOTS * SHOT_GAP) {
					rest(34);
					volleys++;
					// The cooldown keeps counting down during the 34-tick rest, so from the return
					// to IDLE only 36 to 85 of the 70 to 119 ticks remain.
					volleyCooldown = 70 + this.f_19796_.m_188503_(50);
				}
			}
			case PULSE -> {
				hold();
				// This matches the telegraph duration set in enter(), so the pulse lands as the
				// ring expires.
				if (stateTicks == PULSE_WINDUP) pulse();
				if (stateTicks >= PULSE_WINDUP + 6) {
					rest(24);
					// 24 of these 90 ticks pass while resting.
					pulseCooldown = 90;
				}
			}
			default -> { // REST
				orbit(target, 11.0, 0.4);
				if (stateTicks >= restFor) enter(IDLE);
			}
		}
	}

	private void enter(int next) {
		this.state = next;
		this.stateTicks = 0;
		if (next == CHARGE) {
			shots = 0;
            triggerAnim("action", "charge");

			this.m_5496_(ModSounds.ASTRARCH_LIGHTNING_CAST.get(), 0.7f, 1.6f);
		} else if (next == PULSE) {
            triggerAnim("action", "pulse");
			// The ring is centred on the floor under the construct, not at its hovering height.
			Vfx.telegraphCircle(m_9236_(), floorBelow(m_20182_()), PULSE_RADIUS).color(0xFFB65CFF).color2(0xFF3A148A)
					.duration(PULSE_WINDUP).send();
			this.m_5496_(ModSounds.ASTRARCH_PILLAR_WAKE.get(), 0.6f, 1.8f);
		}
	}

	private void rest(int ticks) {
		enter(REST);
		restFor = ticks;
	}

	/** Fire one shot. The aim point leads the target's travel (capped at 4 blocks), a ground ring
	 *  marks it, and the blast lands there {@link #FLIGHT} ticks later. */
	private void shoot(LivingEntity target) {
		shots++;
		// The lead is horizontal only: per-tick velocity × 9.8 ticks (14 × 0.7). At 0.2
		// blocks/tick that is about 2 blocks ahead.
		Vec3 lead = targetVel.m_82542_(1, 0, 1).m_82490_(FLIGHT * 0.7);
		// The squared length is compared with 16, so a lead over 4 blocks is cut to 4. For
		// example, 0.5 blocks/tick gives 4.9, which becomes 4.
		if (lead.m_82556_() > 16.0) lead = lead.m_82541_().m_82490_(4.0);
		Vec3 aim = floorBelow(target.m_20182_().m_82549_(lead).m_82520_(0, 0.5, 0));
		Vec3 from = core();

		// The ring lasts one tick longer than the flight, so it is still showing when the blast
		// lands.
		Vfx.telegraphCircle(m_9236_(), aim.m_82520_(0, 0.05, 0), BLAST_RADIUS)
				.color(0xFFC9D8FF).color2(0xFF5A1ED0).duration(FLIGHT + 1).send();
		Vfx.star(m_9236_(), from, aim.m_82520_(0, 0.2, 0), 0.55f).duration(FLIGHT).send();
		Vfx.flash(m_9236_(), from, 1.1f).style(7).duration(5).send();
		// due counts on this entity's own tick counter, FLIGHT ticks from now.
		blasts.add(new Blast(aim, this.f_19797_ + FLIGHT));
        triggerAnim("action", "fire");

		this.m_5496_(ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), 0.5f, 1.7f);
	}

	private void tickBlasts() {
		Iterator<Blast> it = blasts.iterator();
		while (it.hasNext()) {
			Blast b = it.next();
			// Blasts that are not yet due stay in the list; due ones are removed through the
			// iterator while the loop walks it.
			if (this.f_19797_ < b.due) continue;
			it.remove();

			Vfx.shockwave(m_9236_(), b.at, 0.3f, BLAST_RADIUS, 0.5f).style(7).duration(8).send();
			Vfx.flash(m_9236_(), b.at.m_82520_(0, 0.4, 0), 1.7f).style(7).duration(7).send();
			Vfx.burst(m_9236_(), b.at.m_82520_(0, 0.2, 0), 14, 0.22f, 0.30f, 7, 2)
					.color(0xFFC9D8FF).send();
			if (this.m_9236_() instanceof ServerLevel sl) {
				AstrarchFx.constructBlast(sl, b.at, BLAST_RADIUS);
			}
			this.m_9236_().m_5594_(null, BlockPos.m_274446_(b.at),
					ModSounds.ASTRARCH_STAR_IMPACT.get(), SoundSource.HOSTILE, 0.6f, 1.5f);

			// Damage is read from the attribute on each hit (6.0 at spawn), so later modifiers
			// apply.
			float damage = (float) this.m_21133_(Attributes.f_22281_);
			for (LivingEntity e : victims(b.at, BLAST_RADIUS)) {
				e.m_6469_(this.m_269291_().m_269104_(this, this), damage);
			}
		}
	}

	/** The close-range answer. It damages everything in the ring and shoves it outward, then the
	 *  construct recoils away from its target. */
	private void pulse() {
		pulses++;
		Vec3 at = this.m_20182_();
		Vfx.shockwave(m_9236_(), floorBelow(at).m_82520_(0, 0.1, 0), 0.5f, 4.4f, 1.1f)
				.style(8).duration(10).send();
		Vfx.flash(m_9236_(), core(), 2.2f).style(8).duration(8).send();
		ScreenFx.shake(m_9236_(), at, 0.5f, 6, 8.0);
		this.m_5496_(ModSounds.ASTRARCH_PUSH.get(), 0.8f, 1.4f);

		for (LivingEntity e : victims(at, PULSE_RADIUS)) {
			// Only entities that accepted the damage are shoved: 0.9 horizontally plus 0.35
			// upward.
			if (e.m_6469_(this.m_269291_().m_269104_(this, this), 5.0f)) {
				Vec3 away = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
				// An entity almost exactly at the centre has no direction to normalise, so it is
				// pushed along +Z.
				away = (away.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : away.m_82541_()).m_82490_(0.9);
				e.m_5997_(away.f_82479_, 0.35, away.f_82481_);
				e.f_19864_ = true;
			}
		}
		// Recoil away from the target.
		LivingEntity target = this.m_5448_();
		if (target != null) {
			Vec3 back = this.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
			// The same zero-length guard applies here, falling back to +X.
			back = (back.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : back.m_82541_()).m_82490_(0.7);
			this.m_20334_(back.f_82479_, 0.3, back.f_82481_);
		}
	}

	/** Living, non-hostile entities inside a flat ring, skipping creative and spectator players. */
	private List<LivingEntity> victims(Vec3 at, float radius) {
		// The box reaches 2.5 blocks up and down. The predicate then trims it to a horizontal
		// circle, for example 1.8² = 3.24 for a blast.
		return m_9236_().m_6443_(LivingEntity.class,
				new AABB(at, at).m_82377_(radius, 2.5, radius),
				e -> e != this && e.m_6084_() && !(e instanceof Enemy)
						&& !(e instanceof Player p && (p.m_7500_() || p.m_5833_()))
						&& e.m_20182_().m_82546_(at).m_82542_(1, 0, 1).m_82556_() <= radius * radius);
	}

	/** Circle the target at {@code radius}, bobbing. The direction reverses every few seconds or on
	 *  bumping into a wall. After 30 ticks without sight of the target it moves overhead instead. */
	private void orbit(LivingEntity target, double radius, double speed) {
		// After each reversal the next one comes in 80 to 179 ticks.
		if (--flipIn <= 0 || this.f_19862_) {
			orbitDir = -orbitDir;
			flipIn = 80 + this.f_19796_.m_188503_(100);
		}
		// At 2.4° per tick a full lap takes 150 ticks.
		orbitAngle += orbitDir * 2.4f;
		double a = orbitAngle * 0.017453292F;
		Vec3 want;
		// After more than 30 ticks without sight it gives up circling and hovers 3.5 blocks above
		// the target.
		if (blindTicks > 30) {
			want = target.m_20182_().m_82520_(0, 3.5, 0);
		} else {
			double bob = Math.sin(this.f_19797_ * 0.07) * 0.5;
			want = target.m_20182_().m_82520_(Math.cos(a) * radius, 2.3 + bob, Math.sin(a) * radius);
		}
		fly(want, speed);
	}

	/** Drift around the anchor and hover there. */
	private void wander() {
		// A new heading every 80 ticks, or on bumping into something, keeps the drift around the
		// anchor from settling into a fixed loop.
		if (this.f_19797_ % 80 == 0 || this.f_19862_) {
			orbitAngle = this.f_19796_.m_188501_() * 360f;
		}
		double a = orbitAngle * 0.017453292F;
		// The aim is a 3-block circle round the anchor, 1.8 ± 0.3 blocks above the floor there.
		Vec3 want = floorBelow(anchor.m_82520_(Math.cos(a) * 3, 0, Math.sin(a) * 3))
				.m_82520_(0, 1.8 + Math.sin(this.f_19797_ * 0.05) * 0.3, 0);
		fly(want, 0.08);
		// Idle: turn gently toward the direction of travel and level out.
		if (this.m_20184_().m_165925_() > 1.0E-4) {
			this.m_146922_(Mth.m_14148_(this.m_146908_(),
					(float) (Mth.m_14136_(this.m_20184_().f_82481_, this.m_20184_().f_82479_) * 57.2957763671875) - 90f, 4f));
			this.f_20883_ = this.m_146908_();
			this.f_20885_ = this.m_146908_();
		}
		// Pitch eases back to level at 3° per tick.
		this.m_146926_(Mth.m_14121_(this.m_146909_(), 0f, 3f));
	}

	/** Brake to a near stop and bob in place while winding up or firing. */
	private void hold() {
		// Keeping 70% per tick leaves about 17% of the speed after 5 ticks, plus a tiny vertical
		// wobble.
		this.m_20256_(this.m_20184_().m_82490_(0.7).m_82520_(0, Math.sin(this.f_19797_ * 0.3) * 0.004, 0));
	}

	/** Steer toward a point. Velocity blends rather than snapping. */
	private void fly(Vec3 want, double maxSpeed) {
		Vec3 to = want.m_82546_(this.m_20182_());
		double d = to.m_82553_();
		// Within 0.25 blocks the wanted velocity is zero. Otherwise speed scales down inside 3
		// blocks: at 1.5 blocks it is half of maxSpeed.
		Vec3 v = d < 0.25 ? Vec3.f_82478_ : to.m_82490_(Math.min(1.0, d / 3.0) * maxSpeed / d);
		Vec3 cur = this.m_20184_();
		// Only 18% of the gap to the wanted velocity is closed each tick.
		this.m_20256_(cur.m_165921_(v, 0.18));
	}

	/** Turn the body toward the target's eyes, with the pitch clamped to ±50°. */
	private void face(LivingEntity target) {
		Vec3 d = target.m_146892_().m_82546_(core());
		// atan2 gives the angle in degrees from +X; subtracting 90 turns it into the yaw that
		// faces along d.
		float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90f;
		float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
		// Yaw turns at most 12° per tick, and pitch at most 8°.
		this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, 12f));
		this.f_20883_ = this.m_146908_();
		this.f_20885_ = this.m_146908_();
		this.m_146926_(Mth.m_14121_(this.m_146909_(), Mth.m_14036_(pitch, -50f, 50f), 8f));
	}

	/** The floor under a point, so ground telegraphs land on the ground rather than at the target's
	 *  head. */
	private Vec3 floorBelow(Vec3 p) {
		BlockPos.MutableBlockPos at = BlockPos.m_274446_(p).m_122032_();
		// The scan goes down at most 10 blocks and returns the Y of the empty block just above the
		// first one with collision.
		for (int i = 0; i < 10; i++) {
			// Scan down to the first block with a collision shape.
			if (!m_9236_().m_8055_(at.m_7495_()).m_60812_(m_9236_(), at.m_7495_()).m_83281_()) {
				return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
			}
			at.m_122184_(0, -1, 0);
		}
		// Nothing solid within 10 blocks: use the motion-blocking surface if it lies below the point,
		// otherwise keep the point as it is.
		int top = m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at.m_123341_(), at.m_123343_());
		// The heightmap is used only when it lies below the point, so a point inside an overhang
		// keeps its height.
		return top < p.f_82480_ ? new Vec3(p.f_82479_, top, p.f_82481_) : p;
	}

	// ── Damage model ────────────────────────────────────────────────────────────────────────────────
	//
	// While closed (IDLE) the construct deflects damage carrying this tag; it only takes such damage
	// while it is open, i.e. charging, firing, pulsing or resting.
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// This runs only on the server and only while alive. Anything without this tag, or any hit
		// while open, goes to the normal handling.
		if (!this.m_9236_().f_46443_ && source.m_269533_(DamageTypeTags.f_268524_) && !isOpen() && this.m_6084_()) {
			Vfx.burst(m_9236_(), core(), 8, 0.25f, 0.4f, 1, 0).color(0xFFFFD98A).send();
			this.m_5496_(ModSounds.ASTRARCH_DEFLECT.get(), 0.5f, 1.6f);
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		if (!this.m_9236_().f_46443_) {
			// Pending blasts are dropped so none land after death.
			blasts.clear();
			Vfx.burst(m_9236_(), core(), 26, 0.30f, 0.5f, 7, 0).color(0xFF8A3CFF).send();
			Vfx.flash(m_9236_(), core(), 2.4f).style(8).duration(10).send();
		}
	}

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Client side only: on average one particle every three ticks.
        if (this.m_9236_().f_46443_ && m_6084_() && this.f_19796_.m_188503_(3) == 0) {
            m_9236_().m_7106_(ModParticles.opts(ModParticles.GLOW,
                            0xFF8A3CFF, 0.5f),

                    this.m_20208_(0.5), this.m_20186_() + 0.1, this.m_20262_(0.5),
                    0, -0.03, 0);
        }
    }

	@Override
	protected SoundEvent m_7515_() { return SoundEvents.f_11822_; }
	@Override
	protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144120_; }
	@Override
	protected SoundEvent m_5592_() { return SoundEvents.f_11738_; }
	@Override
	protected float m_6121_() { return 0.8f; }

	/** Only eligible to despawn when farther than 64 blocks from the nearest player. */
	@Override
	public boolean m_6785_(double distance) { return distance > 64.0 * 64.0; }

	@Override
	protected boolean m_8028_() { return true; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "base", 4, s -> s.setAndContinue(this.m_21224_() ? DEATH_ANIM : IDLE_ANIM)));
        // This controller never loops anything itself; it plays only what triggerAnim() sends. The
        // names here must match the "action" controller name and the strings passed to it.
        AnimationController<AstralConstructEntity> action = new AnimationController<>(this, ACTION, 3, s -> PlayState.STOP);
        for (String name : new String[]{"charge", "fire", "pulse"}) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay("animation.astral_construct." + name));
        }
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}
