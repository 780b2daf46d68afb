// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.AbstractArrow: only what MelvaDex calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow: falls under gravity, hits the first entity on its path for its speed times base damage, and
 * sticks in the first block.
 */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    /** setPierceLevel. */
    public void m_36767_(byte level) {
        this.pierceLevel = level;
    }

    /** getPierceLevel. */
    public byte m_36796_() {
        return pierceLevel;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inGround) {
            if (++life >= 1200) {
                m_146870_();
            }
            return;
        }
        HitResult hit = ProjectileUtil.hitOnMoveVector(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
        }
        if (m_213877_() || inGround) {
            return;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        ProjectileUtil.rotateTowardsMovement(this, 1.0F);
        Vec3 slowed = motion.m_82490_(m_20069_() ? 0.6 : 0.99);
        m_20256_(m_20068_() ? slowed : slowed.m_82520_(0.0, -0.05, 0.0));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        float speed = (float) m_20184_().m_82553_();
        // No random critical bonus is added here, unlike the game, which adds one for critical
        // arrows.
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        Entity owner = m_19749_();
        if (m_6060_()) {
            target.m_20254_(5);
        }
        if (target.m_6469_(m_269291_().m_269299_(this, owner == null ? this : owner), damage)) {
            // Here any pierce level above zero keeps the arrow through every hit, while the game
            // discards it once it has pierced more entities than its level.
            if (pierceLevel <= 0) {
                m_146870_();
            }
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        this.inGround = true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The pierce level is not saved here, while the game saves it as PierceLevel.
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("inGround", inGround);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) {
            this.baseDamage = tag.m_128459_("damage");
        }
        this.inGround = tag.m_128471_("inGround");
    }
}
