/*
 * Defines a flying hostile mob built from vanilla goals. A flying move control and no gravity keep
 * it airborne. The target selector picks whoever hurt it, and otherwise the nearest visible
 * player, and RangedAttackGoal calls m_6504_ to launch an EmberRoseEntity at that target. Fall
 * damage is switched off both by refusing it and by not tracking fall distance, and the client
 * scatters petal particles around it.
 */
package com.melvadex.entity.mob;

import com.melvadex.entity.projectile.EmberRoseEntity;
import com.melvadex.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Petal Wisp — a flying monster that hunts players and shoots ember roses at
 * them from range.
 */
public class PetalWispEntity extends Monster implements RangedAttackMob {

    public PetalWispEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Flying move control with a maximum turn of 20 degrees; the true flag lets it hover in
        // place.
        this.f_21342_ = new FlyingMoveControl(this, 20, true);
        // No gravity, so its height comes only from the move control.
        this.m_20242_(true);
        this.f_21364_ = 6;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22280_, 0.55)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22277_, 28.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Approaches at normal speed and fires every 30 to 50 ticks while within 14 blocks.
        this.f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0D, 30, 50, 14.0F));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomFlyingGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // Retaliation ranks above hunting players, and the player goal requires line of sight.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Fires an ember rose at the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        // Launches from 60% of the wisp's height toward the target's mid-height at 0.7 blocks per
        // tick, with a 0.06 upward nudge. The power argument is not used.
        Vec3 from = this.m_20182_().m_82520_(0, this.m_20206_() * 0.6, 0);
        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                .m_82546_(from).m_82541_().m_82490_(0.7);
        EmberRoseEntity rose = new EmberRoseEntity(this.m_9236_(), this, from, dir.m_82520_(0, 0.06, 0));
        this.m_9236_().m_7967_(rose);
        this.m_5496_(SoundEvents.f_215678_, 1.0F, 1.4F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Client-side petal particles.
        if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(3) == 0) {
            this.m_9236_().m_7106_(
                    ModParticles.opts(ModParticles.BLOOM_PETAL, 0xFFE3243B, 0.6F),
                    this.m_20208_(0.6), this.m_20187_(), this.m_20262_(0.6),
                    0, -0.02, 0);
        }
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false; // No fall damage.
    }

    @Override
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        // No-op: fall distance is not tracked for this flying mob.
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_215671_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_215675_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_215672_; }

    @Override
    public float m_6100_() { return 0.8F; }
}
