/*
 * Summoned horse that belongs to one player. bindTo tames it and stores that player's UUID, and
 * the interaction handler lets only that UUID mount it. On the server, each tick counts ticks
 * spent without a rider and calls vanish once the count passes 200, while clients spawn star
 * particles instead. vanish is also what the death override runs: it sends light effects and
 * removes the steed. The mating, food, offspring and distance-despawn overrides all refuse.
 */
package com.melvadex.entity;

import com.melvadex.registry.ModParticles;
import com.melvadex.vfx.Vfx;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Lúmen Steed — a summoned mount.
 *
 * <p>Bound to its summoner, only the owner can mount it. After
 * {@link #IDLE_VANISH_TICKS} without a rider, or when it would die, it
 * fades away in a burst of light.
 */
public class LumenSteedEntity extends AbstractHorse {

    /** Ticks of no rider before the steed vanishes (10 s). */
    private static final int IDLE_VANISH_TICKS = 200;

    /**
     * Consecutive server ticks with no passenger; it resets to 0 whenever someone is aboard.
     */
    private int idle;

    public LumenSteedEntity(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the shared horse attributes and overrides three of them with fixed values.
        return AbstractHorse.m_30627_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.335)
                .m_22268_(Attributes.f_22288_, 0.95);
    }

    @Override
    protected void m_8099_() {
        // Only floating and looking goals are registered, so the steed has no wandering goal of
        // its own.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6f));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    /** Binds the steed to its owner. */
    public void bindTo(Player solis) {
        // The UUID recorded here is what the interaction handler compares against the player, so
        // binding must happen before anyone can ride.
        m_30651_(true);
        m_30586_(solis.m_20148_());
        m_5853_(null);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Passes when the steed is already ridden or the player's UUID differs from the stored
        // owner; an unbound steed has no owner, so it matches nobody.
        if (m_20160_() || !player.m_20148_().equals(m_21805_())) return InteractionResult.PASS;
        // Only the server starts the ride; m_19078_ gets the side flag so each side returns its
        // own success result.
        if (!m_9236_().f_46443_) m_6835_(player);
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public void m_213583_(Player player) {
        // Deliberately suppresses the inherited behaviour.
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_) {
            // Star particles drift up around the steed, a visual cue
            // that it's the Lúmen Steed rather than a stray horse.
            if (f_19796_.m_188503_(2) == 0) {
                m_9236_().m_7106_(
                        ModParticles.opts(ModParticles.STAR, 0xFFC9D8FF, 0.7f),
                        m_20208_(0.8), m_20187_(), m_20262_(0.8), 0, 0.02, 0);
            }
            return;
        }
        // Example: with no rider, idle reaches 201 on the 201st tick, passes 200 and triggers
        // vanish; mounting at any point resets the count.
        idle = m_20160_() ? 0 : idle + 1;
        if (idle > IDLE_VANISH_TICKS) vanish();
    }

    public void vanish() {
        if (m_9236_() instanceof ServerLevel s) {
            Vfx.burst (s, this.m_20182_().m_82520_(0, 1.0, 0), 50, 0.12f, 0.9f, 7, 0).color(0xFFC9D8FF).send();
            Vfx.flash (s, this.m_20182_().m_82520_(0, 1.2, 0),  2.0f).style(7).duration(14).send();
        }
        // Runs on both sides, after the server-only effects, so removal happens whether or not the
        // level is a ServerLevel.
        this.m_20153_();
        m_146870_();
    }

    /** Dying makes the steed vanish instead. */
    @Override public void m_6667_(DamageSource source) { vanish(); }
    @Override public boolean m_142535_(float distance, float mult, DamageSource source) { return false; } // no fall damage
    @Override protected void m_5907_()                                                  {}
    @Override public boolean m_7848_(Animal other)                                      { return false; }
    @Override public boolean m_6898_(ItemStack stack)                                   { return false; }
    @Nullable @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }
    @Override public boolean m_6785_(double distance)                                   { return false; }

    @Override public boolean m_142391_() { return false; }

    @Override public float m_6100_() { return 1.25f; }   // pitched-up neigh

    @Override protected SoundEvent m_7515_()                       { return SoundEvents.f_11971_; }
    @Override protected SoundEvent m_7975_(DamageSource s)         { return SoundEvents.f_11978_; }
    @Override protected SoundEvent m_5592_()                       { return SoundEvents.f_11975_; }
}
