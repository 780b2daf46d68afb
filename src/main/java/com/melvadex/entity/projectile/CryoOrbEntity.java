/*
 * Holds a glowing orb in a ring around its owner's hand until it is launched, then flies it as a
 * projectile that can home on a target. A synced orbit slot decides the mode: zero or above means
 * orbiting, and -1 means in flight. launchAt or launchToward sets the slot to -1 and gives the orb
 * a velocity, so the expected order is to construct it with a slot, add it to the level, then
 * launch it. A synced flame flag picks speed, ring size, particles, the element applied on a hit
 * and the burst effects. Any impact, or running past its lifetime, ends in burst, which plays
 * effects and removes the entity.
 */
package com.melvadex.entity.projectile;

import com.melvadex.entity.boss.BossCombat;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Cryo orb (blue) / flame orb (orange) projectile.
 * Orbits the owner's hand while held, then launches and homes toward its target.
 */
public class CryoOrbEntity extends AbstractHurtingProjectile implements GeoEntity {

    private static final RawAnimation DRIFT =
            RawAnimation.begin().thenLoop("animation.cryo_orb.drift");

    /**
     * Orbit slot, synced so both sides take the same branch in the tick. Any value of zero or more
     * both marks the orb as orbiting and sets its angle phase in holdInOrbit.
     */
    private static final EntityDataAccessor<Integer> DATA_ORBIT_SLOT =
            SynchedEntityData.m_135353_(CryoOrbEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced so that client-side particle emission matches the server's flame or frost choice.
     */
    private static final EntityDataAccessor<Boolean> DATA_FLAME =
            SynchedEntityData.m_135353_(CryoOrbEntity.class, EntityDataSerializers.f_135035_);

    private static final float DAMAGE = 6.0F;
    private static final float BOSS_MULTIPLIER = 0.67F;
    private static final double SPEED = 0.55;
    private static final double FLAME_SPEED = 0.68;
    private static final double HOMING = 0.055;
    /**
     * Counted only while in flight, so an orbiting orb never expires; 120 ticks is six seconds at
     * the standard 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 120;
    private static final double ORBIT_RADIUS = 0.85;
    private static final double FLAME_ORBIT_RADIUS = 1.15;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set only by launchAt; null means straight flight with no steering.
     */
    private LivingEntity homingTarget;
    private int life;

    public CryoOrbEntity(EntityType<? extends CryoOrbEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    public CryoOrbEntity(Level level, LivingEntity owner, int orbitSlot) {
        this(level, owner, orbitSlot, false);
    }

    public CryoOrbEntity(Level level, LivingEntity owner, int orbitSlot, boolean flame) {
        // Zero acceleration is passed up, so all motion comes from the velocity set at launch and
        // by steering.
        super(ModEntities.CRYO_ORB.get(), owner, 0.0, 0.0, 0.0, level);
        this.m_20242_(true);
        this.f_19804_.m_135381_(DATA_ORBIT_SLOT, orbitSlot);
        this.f_19804_.m_135381_(DATA_FLAME, flame);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Default of -1 means an orb built through the type-only constructor starts out launched
        // rather than orbiting.
        this.f_19804_.m_135372_(DATA_ORBIT_SLOT, -1);
        this.f_19804_.m_135372_(DATA_FLAME, false);
    }

    public boolean isFlame() { return this.f_19804_.m_135370_(DATA_FLAME); }
    public boolean isOrbiting() { return this.f_19804_.m_135370_(DATA_ORBIT_SLOT) >= 0; }
    private double speed() { return isFlame() ? FLAME_SPEED : SPEED; }

    /** Fires the orb toward the target's chest; it homes in mid-flight. */
    public void launchAt(LivingEntity target) {
        this.f_19804_.m_135381_(DATA_ORBIT_SLOT, -1);
        this.homingTarget = target;
        // Aims at mid-height: the target's position raised by half its height, minus the orb's
        // position. A target standing at y=64 with height 1.8 gives an aim point at y=64.9.
        Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
        // If the orb is within 0.01 blocks of the aim point (squared length under 1e-4),
        // normalizing is unreliable, so it falls back to +Z.
        if (aim.m_82556_() < 1e-4) aim = new Vec3(0, 0, 1);
        this.m_20256_(aim.m_82541_().m_82490_(speed()));
    }

    /** Fires in a fixed direction without homing. */
    public void launchToward(Vec3 direction) {
        this.f_19804_.m_135381_(DATA_ORBIT_SLOT, -1);
        this.homingTarget = null;
        Vec3 d = direction.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : direction.m_82541_();
        this.m_20256_(d.m_82490_(speed()));
    }

    @Override
    public void m_8119_() {
        // The orbiting branch skips the projectile tick, so there is no movement, hit test or
        // lifetime count until launch; the orb is placed directly each tick instead.
        if (isOrbiting()) {
            this.m_6075_();
            holdInOrbit();
            emit(1);
            return;
        }
        super.m_8119_();
        // The projectile tick may already have burst and removed the orb on impact; stop here so
        // it is not processed again.
        if (this.m_213877_()) return;
        if (++this.life > LIFETIME_TICKS) { burst(); return; }

        // Steering runs only while the target is set and still alive; otherwise the orb keeps its
        // current velocity.
        if (this.homingTarget != null && this.homingTarget.m_6084_()) {
            Vec3 desired = this.homingTarget.m_20182_()
                    .m_82520_(0, this.homingTarget.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
            if (desired.m_82556_() > 1e-4) {
                Vec3 steer = desired.m_82541_().m_82490_(speed());
                Vec3 current = this.m_20184_();
                // Moves the velocity 5.5% of the way toward the ideal velocity each tick. With
                // current (0.55,0,0) and steer (0,0,0.55), the new velocity is
                // (0.51975,0,0.03025), which makes a gradual turn rather than a snap.
                this.m_20256_(current.m_82549_(steer.m_82546_(current).m_82490_(HOMING)));
            }
        }
        emit(2);
    }

    /** Keeps the orb circling the owner's hand. */
    private void holdInOrbit() {
        if (!(this.m_19749_() instanceof LivingEntity owner)) return;
        int slot = this.f_19804_.m_135370_(DATA_ORBIT_SLOT);
        // Slot values at or above the ring size share an angle with a lower slot, because the
        // phase repeats every full turn.
        int slots = isFlame() ? 5 : 3;   // flame ring holds five orbs, frost three
        // Rotates by 0.22 radians per tick, plus an even phase per slot. Frost slot 1 of 3 sits
        // 2π/3 ≈ 2.09 radians ahead of slot 0.
        double angle = this.f_19797_ * 0.22 + (Math.PI * 2 * slot) / slots;
        Vec3 forward = Vec3.m_82498_(0, owner.m_146908_());
        // Horizontal vector perpendicular to the facing direction, used to shift the anchor
        // sideways.
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);
        // Anchor point: 0.5 blocks forward, 0.45 sideways, and 78% of the owner's height up.
        Vec3 hand = owner.m_20182_()
                .m_82549_(forward.m_82490_(0.5))
                .m_82549_(right.m_82490_(0.45))
                .m_82520_(0, owner.m_20206_() * 0.78, 0);
        double radius = isFlame() ? FLAME_ORBIT_RADIUS : ORBIT_RADIUS;
        Vec3 offset = new Vec3(Math.cos(angle) * radius,
                Math.sin(angle * 1.7) * 0.16, Math.sin(angle) * radius);
        Vec3 pos = hand.m_82549_(offset);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // Zeroes velocity so only the placed position counts, and launch starts from rest.
        this.m_20256_(Vec3.f_82478_);
    }

    private void emit(int count) {
        // Particles are spawned only on the client side; the server returns at once.
        if (!this.m_9236_().f_46443_) return;
        for (int i = 0; i < count; i++) {
            // Each particle is offset randomly within ±0.15 blocks on every axis.
            double ox = (this.f_19796_.m_188500_() - 0.5) * 0.3;
            double oy = (this.f_19796_.m_188500_() - 0.5) * 0.3;
            double oz = (this.f_19796_.m_188500_() - 0.5) * 0.3;
            if (isFlame()) {
                this.m_9236_().m_7106_(ModParticles.opts(ModParticles.EMBER, -34258, 0.8f),
                        this.m_20185_() + ox, this.m_20186_() + oy, this.m_20189_() + oz, 0, 0.02, 0);
            } else {
                this.m_9236_().m_7106_(ModParticles.opts(ModParticles.SNOWFLAKE, -5838593, 0.7f),
                        this.m_20185_() + ox, this.m_20186_() + oy, this.m_20189_() + oz, 0, -0.01, 0);
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Damage runs only on the server and only for living victims. The base hit handling still
        // runs first for everything.
        if (this.m_9236_().f_46443_ || !(result.m_82443_() instanceof LivingEntity victim)) return;
        BossCombat.Element element = isFlame() ? BossCombat.Element.FLAME : BossCombat.Element.FROST;
        LivingEntity owner = this.m_19749_() instanceof LivingEntity l ? l : null;
        // The element is applied only when the hurt call reports that damage landed.
        if (victim.m_6469_(this.m_269291_().m_269299_(this, owner), DAMAGE)) {
            BossCombat.applyElement(victim, element);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        burst();
    }

    private void burst() {
        // Returning when already removed stops effects and sound from playing twice, for example
        // when an impact and expiry fall in the same tick.
        if (this.m_9236_().f_46443_ || this.m_213877_()) return;
        Vec3 at = this.m_20182_();
        if (isFlame()) {
            Vfx.burst(this.m_9236_(), at, 22, 0.25f, 0.30f, 9, 0).color(-34258).send();
            Vfx.burst(this.m_9236_(), at, 8, 0.18f, 0.30f, 5, 0).color(-1891269).send();
            Vfx.flash(this.m_9236_(), at, 1.3f).style(1).duration(8).send();
        } else {
            Vfx.burst(this.m_9236_(), at, 18, 0.25f, 0.30f, 4, 0).color(-5838593).send();
            Vfx.burst(this.m_9236_(), at, 10, 0.08f, 0.40f, 10, 0).color(-5838593).send();
            Vfx.flash(this.m_9236_(), at, 1.2f).style(0).duration(8).send();
        }
        this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                ModSounds.BOSS_ORB_IMPACT.get(), SoundSource.HOSTILE, 1.0f, isFlame() ? 0.8f : 1.15f);
        this.m_146870_();
    }

    @Override
    protected ParticleOptions m_5967_() {
        return isFlame() ? ModParticles.opts(ModParticles.FLAME, -34258, 0.6f)
                : ModParticles.opts(ModParticles.FROST_MIST, -5838593, 0.6f);
    }

    /**
     * Inertia of 1.0 keeps flight speed from decaying, unlike the 0.99 used by the ember rose.
     */
    @Override protected float m_6884_() { return 1.0F; }
    @Override protected boolean m_5931_() { return false; }
    @Override public boolean m_6051_() { return false; }
    /**
     * Refuses all incoming damage, so the orb cannot be hurt.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6087_() { return false; }

    @Override
    protected boolean m_5603_(Entity target) {
        // Excludes the owner from hits, so the orb cannot strike whoever holds or fired it.
        return super.m_5603_(target) && target != this.m_19749_();
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single looping drift animation with zero transition ticks.
        controllers.add(new AnimationController<>(this, "drift", 0, this::driftController));
    }

    private PlayState driftController(AnimationState<CryoOrbEntity> state) {
        return state.setAndContinue(DRIFT);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
