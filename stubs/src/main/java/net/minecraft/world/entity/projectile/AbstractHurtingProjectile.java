// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractHurtingProjectile: only what MelvaDex calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A fireball-like projectile: no gravity; each tick it tests its path for a hit (onHit), moves by its motion,
 * turns to face it, then its motion gains the power and is multiplied by the inertia.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    /** Acceleration per tick (xPower, yPower, zPower). */
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y,
                                     double z, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_7678_(x, y, z, m_146908_(), m_146909_());
        m_20090_();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len != 0.0) {
            this.f_36813_ = dx / len * 0.1;
            this.f_36814_ = dy / len * 0.1;
            this.f_36815_ = dz / len * 0.1;
        }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner,
                                     double dx, double dy, double dz, Level level) {
        this(type, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), dx, dy, dz, level);
        m_5602_(owner);
        m_146922_(owner.m_146908_());
        m_146926_(owner.m_146909_());
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_ && m_19749_() != null && m_19749_().m_213877_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (m_5931_()) {
            m_20254_(1);
        }
        HitResult hit = ProjectileUtil.hitOnMoveVector(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }
        if (m_213877_()) {
            return;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        ProjectileUtil.rotateTowardsMovement(this, 0.2F);
        float inertia = m_20069_() ? 0.8F : m_6884_();
        m_20256_(motion.m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(inertia));
    }

    /** shouldBurn: on fire while it flies. */
    protected boolean m_5931_() {
        return true;
    }

    /** getTrailParticle (nothing is drawn here). */
    @Nullable
    protected ParticleOptions m_5967_() {
        return ParticleTypes.f_123762_;
    }

    /** getInertia. */
    protected float m_6884_() {
        return 0.95F;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }
}
