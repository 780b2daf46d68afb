/*
 * Flies a rose-shaped projectile from a given origin and velocity, adding a small downward pull
 * each tick so its path arcs, and dropping petal particles on the client. On the server, a hit on
 * a living entity deals damage and sets the victim on fire. When the owner is a PetalWispEntity,
 * it deals a fixed 3 damage and no fire instead. Any impact, or running past its lifetime, calls
 * bloom, which sends burst, ring and flash effects, plays a sound and removes the entity.
 */
package com.melvadex.entity.projectile;

import com.melvadex.entity.mob.PetalWispEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import net.minecraft.core.particles.ParticleOptions;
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
 * Ember rose projectile. Falls in a slight arc and blooms into a crimson
 * burst of petals on impact or when its lifetime runs out. No homing.
 */
public class EmberRoseEntity extends AbstractHurtingProjectile implements GeoEntity {

    private static final RawAnimation SPIN =
            RawAnimation.begin().thenLoop("animation.ember_rose.spin");

    private static final float DAMAGE = 7.0F;
    private static final float BOSS_MULTIPLIER = 0.78F;
    private static final float SPLASH_MULTIPLIER = 0.45F;
    private static final double SPLASH_RADIUS = 1.7;
    private static final int LIFETIME_TICKS = 120;
    private static final double GRAVITY = 0.008;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private int life;

    public EmberRoseEntity(EntityType<? extends EmberRoseEntity> type, Level level) {
        super(type, level);
    }

    public EmberRoseEntity(Level level, LivingEntity owner, Vec3 origin, Vec3 velocity) {
        // Zero acceleration is passed up; the only motion comes from the velocity argument and the
        // per-tick gravity.
        super(ModEntities.EMBER_ROSE.get(), owner, 0.0, 0.0, 0.0, level);
        // Places the rose at the given origin, keeping its current rotation.
        this.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_,
                this.m_146908_(), this.m_146909_());
        this.m_20090_();
        this.m_20256_(velocity);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The projectile tick may already have bloomed and removed the rose on impact, so nothing
        // more should run.
        if (this.m_213877_()) return;
        // Expires after 120 ticks in flight, blooming where it is with no struck entity.
        if (++this.life > LIFETIME_TICKS) { bloom(null); return; }
        // Subtracting 0.008 per tick lowers the vertical speed by about 0.08 over ten ticks, which
        // bends the flight into an arc.
        this.m_20256_(this.m_20184_().m_82492_(0, GRAVITY, 0));   // lobbed arc
        // About half of client ticks, on average, emit one petal.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(2) == 0) {
            this.m_9236_().m_7106_(ModParticles.opts(ModParticles.BLOOM_PETAL, -1891269, 0.7f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0.01, 0);
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (this.m_9236_().f_46443_ || !(result.m_82443_() instanceof LivingEntity victim)) return;
        LivingEntity owner = this.m_19749_() instanceof LivingEntity l ? l : null;
        // The gentle flag changes both the damage amount and whether fire is applied.
        boolean gentle = owner instanceof PetalWispEntity;
        if (victim.m_6469_(this.m_269291_().m_269299_(this, owner),
                gentle ? 3.0f : DAMAGE) && !gentle) {
            victim.m_20254_(4); // four seconds of fire
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Passes the struck entity when the impact was on an entity, and null for other impacts.
        bloom(result instanceof EntityHitResult e ? e.m_82443_() : null);
    }

    private void bloom(Entity direct) {
        // Returning when already removed stops a second bloom when an impact and expiry overlap.
        if (this.m_9236_().f_46443_ || this.m_213877_()) return;
        Vec3 at = this.m_20182_();
        // crimson petal nova
        Vfx.burst(this.m_9236_(), at, 16, 0.22f, 0.30f, 9, 2).color(-34258).send();
        Vfx.burst(this.m_9236_(), at, 10, 0.16f, 0.30f, 5, 0).color(-1891269).send();
        Vfx.ring(this.m_9236_(), at.m_82520_(0, 0.06, 0), 0.2f, 1.7f, 0.4f).style(1).duration(10).send();
        Vfx.flash(this.m_9236_(), at, 1.4f).style(1).duration(8).send();
        this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                ModSounds.BOSS_ORB_IMPACT.get(), SoundSource.HOSTILE, 0.8f, 0.7f);
        this.m_146870_();
    }

    @Override
    protected ParticleOptions m_5967_() {
        return ModParticles.opts(ModParticles.FLAME, -34258, 0.5f);
    }

    /**
     * Keeps 99% of velocity each tick, so the rose slows gradually as it falls.
     */
    @Override protected float m_6884_() { return 0.99F; }
    @Override protected boolean m_5931_() { return false; }
    @Override public boolean m_6051_() { return false; }
    /**
     * Refuses all incoming damage, so the rose cannot be hurt.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6087_() { return false; }

    @Override
    protected boolean m_5603_(Entity target) {
        // Excludes the owner from hits.
        return super.m_5603_(target) && target != this.m_19749_();
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single looping spin animation with zero transition ticks.
        controllers.add(new AnimationController<>(this, "spin", 0, this::spinController));
    }

    private PlayState spinController(AnimationState<EmberRoseEntity> state) {
        return state.setAndContinue(SPIN);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
