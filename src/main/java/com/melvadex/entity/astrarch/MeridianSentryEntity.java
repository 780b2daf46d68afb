/*
 * Runs a stationary laser turret as a per-tick state machine: each AI step refreshes the target
 * and the unseen counter, advances stateTicks, and lets the current state steer aimYaw and
 * aimPitch, while enter() resets the counter and starts that phase's animation, sound and effects.
 * The aim angles are written to head yaw and pitch at the end of every step, and the look and body
 * controls are replaced with ones that do nothing, so no other steering overwrites them. In the
 * firing phase burn() casts a ray from the muzzle along the aim and damages living entities near
 * it that are not Enemy. One animation layer plays idle or death; a second plays the lock, fire
 * and cool clips only when enter() triggers them.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Meridian Sentry — a motionless turret. It sweeps while idle, locks onto a visible
 * target in range, charges briefly, burns a beam along its aim, then vents before it can
 * lock again. While venting it takes extra damage.
 */
public class MeridianSentryEntity extends Monster implements GeoEntity {

    /** State machine: idle sweep, lock-on, charge, fire, vent. */
    private static final int IDLE = 0, LOCK = 1, FREEZE = 2, FIRE = 3, COOL = 4;
    /**
     * Phase lengths in ticks; a full cycle from lock back to idle takes at least 30 + 8 + 34 + 55
     * = 127 ticks.
     */
    private static final int LOCK_TICKS = 30, FREEZE_TICKS = 8, FIRE_TICKS = 34, COOL_TICKS = 55;
    /**
     * Compared against squared distance, so a lock starts only within 400 squared blocks, i.e. 20
     * blocks.
     */
    private static final double RANGE = 20.0;
    /**
     * Used both as the length of the visual beams and as the reach of the damage ray in burn().
     */
    private static final float BEAM = 24.0F;
    /** Core height as a fraction of the bounding box height; the beam starts near there. */
    public static final float AXIS = 0.6875F;
    /** Distance of the muzzle from the core along the aim. */
    public static final float MUZZLE = 0.6F;

    /**
     * Controller name shared by registerControllers and every triggerAnim call; the two must match
     * for the clips to play.
     */
    private static final String ACTION = "action";
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.meridian_sentry.idle");
    private static final RawAnimation DEATH_ANIM = RawAnimation.begin().thenPlayAndHold("animation.meridian_sentry.death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Current phase, one of IDLE, LOCK, FREEZE, FIRE or COOL.
     */
    private int state = IDLE;
    /**
     * Ticks since the last enter(); incremented before the switch, so the first tick of a phase
     * sees 1.
     */
    private int stateTicks;
    /**
     * Consecutive ticks without line of sight to the target; LOCK gives up once it exceeds 12.
     */
    private int unseen;
    /**
     * Aim in degrees, kept apart from the entity's own rotation and copied onto head yaw and pitch
     * each step.
     */
    private float aimYaw, aimPitch;
    /**
     * Lets the first AI step seed aimYaw from the spawn yaw instead of starting at 0.
     */
    private boolean aimSet;

    public MeridianSentryEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 12;
        // Its tick does nothing, so only the aim written at the end of each AI step turns the
        // head.
        this.f_21365_ = new LookControl(this) { @Override public void m_8128_() { } };
    }

    /**
     * Health 50, armor 8, attack damage 5 (read back in burn() as the damage per hit), zero
     * movement speed, full knockback resistance and 24 follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected void m_8099_() {
        // Stationary; the only goal is picking a player to target.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected BodyRotationControl m_7560_() {
        // Its update does nothing, so the body keeps its yaw while the head follows aimYaw.
        return new BodyRotationControl(this) { @Override public void m_8121_() { } };
    }

    /** Test/admin hook — acquire a target and start the lock sequence. */
    public void debugEngage(LivingEntity target) { m_6710_(target); enter(LOCK); }

    public boolean isFiring() { return state == FIRE; }
    public boolean isVented() { return state == COOL; }

    /**
     * Core point: feet position raised by AXIS of the box height, the base of the aim for tracking
     * and the muzzle.
     */
    private Vec3 axis() { return m_20182_().m_82520_(0.0, m_20206_() * AXIS, 0.0); }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Runs once, so a sentry keeps facing its spawn direction until it starts sweeping from
        // there.
        if (!aimSet) { aimYaw = m_146908_(); aimSet = true; }
        // Zeroes horizontal motion every step while keeping vertical speed, so the sentry can
        // still fall but never slides.
        m_20334_(0.0, m_20184_().f_82480_, 0.0);

        LivingEntity target = m_5448_();
        // A dead target is dropped, as is one whose squared distance passes 560, about 23.7
        // blocks, a little beyond the 20-block lock range.
        if (target != null && (!target.m_6084_() || m_20280_(target) > 560.0)) { m_6710_(null); target = null; }
        boolean sees = target != null && m_142582_(target);
        unseen = sees ? 0 : unseen + 1;
        stateTicks++;

        switch (state) {
            case IDLE -> {
                // Sweep: 1.3 degrees per tick, wrapped, so one full turn takes about 277 ticks.
                aimYaw = Mth.m_14177_(aimYaw + 1.3F);
                // Pitch eases toward 4 degrees at 2 per tick.
                aimPitch = Mth.m_14121_(aimPitch, 4.0F, 2.0F);
                if (sees && m_20280_(target) <= RANGE * RANGE) enter(LOCK);
            }
            case LOCK -> {
                // Losing the target or 13 unseen ticks cancels the lock; after this point FREEZE
                // and FIRE carry on even without a target.
                if (target == null || unseen > 12) { enter(IDLE); break; }
                // Fast tracking, 7 degrees per tick, while locking.
                track(target, 7.0F);
                if (stateTicks >= LOCK_TICKS) enter(FREEZE);
            }
            // No tracking here, so the beam fires along the aim held at the end of LOCK.
            case FREEZE -> { if (stateTicks >= FREEZE_TICKS) enter(FIRE); }
            case FIRE -> {
                // Slow 1.4-degree tracking lets a target outrun the beam by moving sideways.
                if (target != null) track(target, 1.4F);
                // With stateTicks counting 1 to 34, burns land on ticks 1, 6, 11, 16, 21, 26 and
                // 31: seven hits of 5 damage before armor.
                if (stateTicks % 5 == 1) burn();
                if (stateTicks >= FIRE_TICKS) enter(COOL);
            }
            default -> {
                // While venting, pitch eases toward 24 degrees (downward) at 2.5 per tick.
                aimPitch = Mth.m_14121_(aimPitch, 24.0F, 2.5F);
                if (stateTicks >= COOL_TICKS) enter(IDLE);
            }
        }

        // Body yaw stays pinned to the entity yaw; only the head carries the aim.
        this.f_20883_ = m_146908_();
        this.f_20885_ = aimYaw;
        m_146926_(aimPitch);
    }

    private void enter(int next) {
        state = next;
        // Every phase timer starts from zero here, which the stateTicks checks in the AI step rely
        // on.
        stateTicks = 0;
        switch (next) {
            case LOCK -> {
                triggerAnim(ACTION, "lock");
                m_5496_(ModSounds.ASTRARCH_PILLAR_WAKE.get(), 0.7F, 1.5F);
                // Thin telegraph beam whose lifetime spans both LOCK and FREEZE, so it stays
                // visible until firing begins.
                Vfx.attachedBeam(m_9236_(), this, BEAM, 0.07F).p(2, AXIS)
                        .p(3, 0.0F).color(-42416)
                        .color2(-7730664).duration(LOCK_TICKS + FREEZE_TICKS).send();
            }
            case FREEZE -> {
                m_5496_(SoundEvents.f_11739_, 0.6F, 2.0F);
                Vfx.flash(m_9236_(), muzzle(), 0.9F).style(6).duration(FREEZE_TICKS).send();
            }
            case FIRE -> {
                triggerAnim(ACTION, "fire");
                m_5496_(ModSounds.ASTRARCH_PILLAR_BEAM.get(), 0.8F, 1.3F);
                // Wide firing beam lasting exactly FIRE_TICKS.
                Vfx.attachedBeam(m_9236_(), this, BEAM, 0.5F).p(2, AXIS)
                        .p(3, 0.0F).color(-53192)
                        .color2(-7730664).duration(FIRE_TICKS).send();
                ScreenFx.shake(m_9236_(), m_20182_(), 0.25F, FIRE_TICKS, 9.0);
            }
            case COOL -> {
                triggerAnim(ACTION, "cool");
                m_5496_(SoundEvents.f_11937_, 0.6F, 0.7F);
                Vfx.burst(m_9236_(), muzzle(), 12, 0.06F, 0.30F, 8, 2).color(-11515814).send();
            }
        }
    }

    /** Turn toward a point at the target's body, at most {@code step} degrees per tick. */
    private void track(LivingEntity target, float step) {
        // Vector from the core to the target's mid-height.
        Vec3 d = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(axis());
        // Yaw from atan2(dz, dx) minus 90: a target due +z gives atan2 of 90 degrees and yaw 0,
        // the Minecraft facing for +z.
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * (180F / (float) Math.PI)) - 90.0F;
        // Pitch is negated so a target above gives a negative, upward pitch, matching Minecraft's
        // convention.
        float pitch = (float) -(Mth.m_14136_(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))
                * (180F / (float) Math.PI));
        aimYaw = Mth.m_14148_(aimYaw, yaw, step);
        // Pitch is clamped to ±55 degrees before approaching it.
        aimPitch = Mth.m_14121_(aimPitch, Mth.m_14036_(pitch, -55.0F, 55.0F), step);
    }

    private Vec3 aim() { return Vec3.m_82498_(aimPitch, aimYaw); }
    /**
     * Muzzle: the core pushed MUZZLE blocks along the current aim.
     */
    private Vec3 muzzle() { return axis().m_82549_(aim().m_82490_(MUZZLE)); }

    private void burn() {
        Vec3 from = muzzle();
        Vec3 far = from.m_82549_(aim().m_82490_(BEAM));
        // Blocks stop the ray by their collision shapes; fluids are ignored.
        BlockHitResult wall = m_9236_().m_45547_(new ClipContext(from, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Ray end is the first block hit, or the full BEAM length when nothing is hit.
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? far : wall.m_82450_();
        Vec3 ab = end.m_82546_(from);
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class,
                new AABB(from, end).m_82400_(1.2), other -> other != this && other.m_6084_() && !(other instanceof Enemy))) {
            Vec3 c = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.5, 0.0);
            // Projects the target's centre onto the segment, clamped to 0..1; the 1.0E-4 floor
            // avoids dividing by zero on a zero-length ray.
            double u = Mth.m_14008_(c.m_82546_(from).m_82526_(ab) / Math.max(1.0E-4, ab.m_82556_()), 0.0, 1.0);
            Vec3 near = from.m_82549_(ab.m_82490_(u));
            // Horizontal gap to the closest beam point; a player 0.6 wide passes at up to 0.7, and
            // with height 1.8 the vertical test below allows 1.3.
            double side = Math.sqrt((near.f_82479_ - c.f_82479_) * (near.f_82479_ - c.f_82479_)
                    + (near.f_82481_ - c.f_82481_) * (near.f_82481_ - c.f_82481_));
            if (side > 0.4 + e.m_20205_() * 0.5) continue;
            if (Math.abs(near.f_82480_ - c.f_82480_) > 0.4 + e.m_20206_() * 0.5) continue;
            // Each burn hits an entity at most once, with this sentry as both direct and causing
            // entity.
            e.m_6469_(m_269291_().m_269104_(this, this), damage);
        }
        Vfx.burst(m_9236_(), end, 5, 0.2F, 0.2F, 1, 0).color(-53192).send();
        if (m_9236_() instanceof ServerLevel s) AstrarchFx.sentryHit(s, end);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Takes extra damage while venting.
        if (isVented() && !m_9236_().f_46443_) {
            // Server only: a 10-damage hit while venting becomes 15.
            amount *= 1.5F;
            Vfx.burst(m_9236_(), axis(), 6, 0.2F, 0.3F, 1, 0).color(-9846).send();
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The super call runs first; on the server the state is then forced to COOL, so isVented()
        // reports true while dying.
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
            // Final discharge on death.
            state = COOL; stateTicks = 0;
            Vfx.flash(m_9236_(), axis(), 2.0F).style(6).duration(10).send();
            Vfx.burst(m_9236_(), axis(), 20, 0.3F, 0.4F, 1, 0).color(-9846).send();
        }
    }

    /** Cannot be pushed or knocked back. */
    @Override public boolean m_6094_() { return false; }
    /**
     * Doing nothing here means the sentry never pushes entities it touches.
     */
    @Override protected void m_7324_(Entity other) { }
    /**
     * Knockback is ignored entirely, on top of the full knockback resistance attribute.
     */
    @Override public void m_147240_(double s, double x, double z) { }
    @Override public int m_8132_() { return 90; }
    @Override protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_144120_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Base layer loops idle until the entity is dead or dying, then plays death and holds its
        // last frame, blending over 4 ticks.
        controllers.add(new AnimationController<>(this, "base", 4,
                s -> s.setAndContinue(m_21224_() ? DEATH_ANIM : IDLE_ANIM)));
        // The predicate always stops, so this layer plays only when triggered; any name enter()
        // triggers must be registered in the loop below.
        AnimationController<MeridianSentryEntity> action = new AnimationController<>(this, ACTION, 3, s -> PlayState.STOP);
        for (String name : new String[]{"lock", "fire", "cool"})
            action.triggerableAnim(name, RawAnimation.begin().thenPlay("animation.meridian_sentry." + name));
        controllers.add(action);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
