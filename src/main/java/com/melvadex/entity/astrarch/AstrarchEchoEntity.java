/*
 * Adds a short-lived copy of the boss on top of AstrarchEntity. Its server AI step kills it with a
 * maximal generic kill once it is older than LIFETIME ticks. On the server, damage goes through
 * hurtPlain; on the client it is always refused. Its death tick replaces the normal death with a
 * burst and a flash, then removes the entity, and the two player-tracking hooks are left empty.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.vfx.Vfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * A short-lived echo of the Astrarch. It kills itself once it has lived LIFETIME ticks and
 * vanishes in a burst instead of leaving a body.
 */
public class AstrarchEchoEntity extends AstrarchEntity {
    /**
     * 600 ticks, thirty seconds at twenty ticks per second.
     */
    private static final int LIFETIME = 20 * 30;

    public AstrarchEchoEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createEchoAttributes() {
        // Its own attribute set: 60 health, a follow range of 48, and speed, damage, armor and
        // knockback resistance values.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 60.0)
                .m_22268_(Attributes.f_22279_, 0.30)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22284_, 4.0)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    public Kind kind() {
        return Kind.ECHO;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (kind() == Kind.ECHO && f_19797_ > LIFETIME && m_6084_()) {
            // Float.MAX_VALUE makes sure the kill lands whatever armor or resistance the echo has.
            m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // On the client this always returns false.
        return !m_9236_().f_46443_ && hurtPlain(source, amount);
    }

    @Override
    protected void m_6153_() {
        // vanish in a burst of light instead of the usual death
        if (++f_20919_ >= 12 && !m_9236_().f_46443_ && !m_213877_()) {
            if (m_9236_() instanceof ServerLevel level) {
                Vfx.burst(level, m_20182_().m_82520_(0, 1.4, 0), 40, 0.25f, 0.8f, 8, 0)
                        .color(0xFF2A1240).send();
                Vfx.flash(level, m_20182_().m_82520_(0, 1.5, 0), 2.0f).style(8).duration(8).send();
            }
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Overridden with empty bodies, so nothing runs when a player starts or stops tracking the
     * echo.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
    }

    @Override
    public void m_6452_(ServerPlayer player) {
    }
}
