/*
 * Short-lived summoned combat mob that rises, picks targets and fights through the combat brain
 * with two registered moves. Its side comes from persistent data: a PACK_OF UUID makes it friendly
 * and names its master, otherwise HUNT_BY names the summoner. serverTick plays the rise in state
 * 1, then each tick looks up the master, counts down life and orphan time, dissolves when either
 * runs out, retargets every 10 ticks and hands over to tickFight. isAlly and prey decide both
 * targeting and what the moves' hit boxes may strike.
 */
package com.melvadex.entity.huntress;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * A summoned hound. It hunts for the huntress that called it, or guards the player
 * whose pack it belongs to, with a Bite at close range and a Spring at mid range.
 * It dissolves when its time runs out or when its master is gone.
 */
public class BloodHoundEntity extends CombatMob {


    /**
     * Particle tints: MIST for the dissolve and death bursts, RED only for the death burst.
     */
    private static final int RED = 0xFFE01828;
    private static final int MIST = 0xFF6E1420;
    /** UUID of the player whose pack it joined; makes it friendly. */
    public static final String PACK_OF = "PackOf";
    /** UUID of the hunter that summoned it. */
    public static final String HUNT_BY = "HuntBy";

    /**
     * Remaining lifetime in ticks, counted down only after rising and saved as Life.
     */
    private int life = 600;
    /**
     * Consecutive ticks with no live master; reset to 0 as soon as one is found.
     */
    private int orphaned;

    public BloodHoundEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        f_21364_ = 0;
        m_274367_(1.1F);
        // State 1 is the rise phase handled at the top of serverTick.
        setState(1);
        brain().setFootwork(CombatBrain.measured(2.0, 3.5));
        // Bite reaches up to 2.8, Spring works from 3.5 to 9, so their ranges do not overlap.
        brain().register(new Bite(this));
        brain().register(new Spring(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 22.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.17)
                .m_22268_(Attributes.f_22277_, 40.0);
    }

    @Override
    protected void m_8099_() {}

    // ------------------------------------------------------------------ shell

    @Override
    protected String animPrefix() {
        return "animation.blood_hound.";
    }

    @Override
    protected String[] oneShots() {
        return HoundAnims.ONE_SHOTS;
    }

    @Override
    protected int actionBlend() {
        return HoundAnims.BLEND;
    }

    @Override
    public float turnRate() {
        return 22.0F;
    }

    /**
     * The 1.9 factor matches the travel divisor used in legsState.
     */
    @Override
    public double runSpeed() {
        return walkSpeed() * 1.9;
    }

    @Override
    public float maxPoise() {
        return 1000.0F;
    }

    @Override
    public boolean mayRepeat(CombatMove<?> move) {
        return true;
    }

    @Override
    public double engageRadius() {
        return 48.0;
    }

    /**
     * Run clip speed is ground speed * 8 / 1.9 * 2.2, clamped to 0.6..2.0: 0.2 gives about 1.85,
     * 0.05 gives 0.46 and is raised to 0.6, 0.3 gives 2.78 and is capped at 2.0. Near-still or
     * with flag 1 it idles at normal speed.
     */
    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        float speed = getGroundSpeed(state.getPartialTick());
        if (speed < 0.02F || hasFlag(1)) {
            state.setControllerSpeed(1.0F);
            return state.setAndContinue(loop("idle"));
        }
        state.setControllerSpeed(Mth.m_14036_(speed * 8.0F / 1.9F * 2.2F, 0.6F, 2.0F));
        return state.setAndContinue(loop("run"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        return PlayState.STOP;
    }

    // ---------------------------------------------------------------- bonding

    public boolean isFriendly() {
        return getPersistentData().m_128403_(PACK_OF);
    }

    /**
     * PACK_OF wins over HUNT_BY; null when neither key is present or the UUID finds no entity in
     * this level.
     */
    @Nullable
    private Entity master(ServerLevel level) {
        CompoundTag tag = getPersistentData();
        UUID id = tag.m_128403_(PACK_OF) ? tag.m_128342_(PACK_OF) : tag.m_128403_(HUNT_BY) ? tag.m_128342_(HUNT_BY) : null;
        return id == null ? null : level.m_8791_(id);
    }

    /**
     * Hounds ally with hounds of the same side, the huntress only with unfriendly hounds, players
     * only with friendly ones; nothing else is an ally.
     */
    @Override
    public boolean isAlly(LivingEntity other) {
        if (other instanceof BloodHoundEntity || other instanceof ScarletHuntressEntity)
            return other instanceof BloodHoundEntity h ? isFriendly() == h.isFriendly() : !isFriendly();
        return isFriendly() && other instanceof Player;
    }

    /**
     * Friendly hounds hunt Enemy mobs; unfriendly ones leave the choice to Hits.isVictim. Itself,
     * dead entities and allies are never prey.
     */
    boolean prey(LivingEntity e) {
        if (e == this || !e.m_6084_() || isAlly(e)) return false;
        return isFriendly() ? e instanceof Enemy : Hits.isVictim(this, e);
    }

    // ------------------------------------------------------------------ world

    @Override
    protected void serverTick(ServerLevel level) {
        // The early return keeps life and orphan counting off while rising; the rise clip starts
        // on the first state tick and state 2 begins at RISE_DONE, frame 14.
        if (getState() == 1) {
            if (stateTicks == 1) playAction("rise");
            if (stateTicks >= HoundAnims.RISE_DONE) setState(2);
            return;
        }
        Entity master = master(level);
        orphaned = master == null || !master.m_6084_() ? orphaned + 1 : 0;

        // Dissolves when life reaches 0 or on the 41st straight tick without a living master.
        if (--life <= 0 || orphaned > 40) { dissolve(level); return; }

        // Retargeting runs every 10 ticks of age, not every tick.
        if (f_19797_ % 10 == 0) choosePrey(level, master);

        // Growls every 70 ticks while the brain is not busy, with pitch randomized between 0.9 and
        // 1.2.
        if (f_19797_ % 70 == 0 && !brain().isBusy())
            sound(ModSounds.HOUND_GROWL.get(), 0.9F, 0.9F + f_19796_.m_188501_() * 0.3F);

        tickFight(level);
    }

    /**
     * Keeps a valid current target within 40 blocks (1600 is 40 squared), switching only to a
     * huntress master's differing quarry. Otherwise it prefers the master's fight: the huntress's
     * quarry, else her target; for a player, the mob it last hurt if still alive, else whatever
     * last hurt it.
     */
    private void choosePrey(ServerLevel level, @Nullable Entity master) {
        LivingEntity now = m_5448_();
        if (now != null && prey(now) && now.m_20280_(this) < 1600.0) {
            // Follow the huntress's quarry when she has one.
            if (master instanceof ScarletHuntressEntity h && h.quarry() != null && h.quarry() != now) m_6710_(h.quarry());
            return;
        }
        LivingEntity best = null;
        if (master instanceof ScarletHuntressEntity h) best = h.quarry() != null ? h.quarry() : h.m_5448_();
        else if (master instanceof Player p) {
            LivingEntity mine = p.m_21214_() != null && p.m_21214_().m_6084_() ? p.m_21214_() : p.m_21188_();
            if (mine != null && prey(mine)) best = mine;
        }
        // Fallback: the nearest prey in a 24 by 8 box around the hound, measured from the master's
        // position when there is one, and only within 24 blocks (576 is 24 squared).
        if (best == null || !prey(best)) {
            double bestD = 24 * 24;
            Vec3 from = master != null ? master.m_20182_() : m_20182_();
            for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(24, 8, 24), this::prey)) {
                double d = e.m_20238_(from);
                if (d < bestD) {
                    bestD = d;
                    best = e;
                }
            }
        }
        // May be null, which clears the target until the next pass.
        m_6710_(best);
    }

    private void dissolve(ServerLevel level) {
        Vfx.burst(level, m_20182_().m_82520_(0, 0.5, 0), 16, 0.10F, 0.60F, 8, 0).color(MIST).send();
        m_146870_();
    }

    /**
     * On the server it plays the death sound and two particle bursts, then removes the body at
     * once.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (m_9236_() instanceof ServerLevel level) {
            sound(ModSounds.HOUND_DEATH.get(), 1.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
            Vfx.burst(level, m_20182_().m_82520_(0, 0.5, 0), 22, 0.14F, 0.60F, 8, 0).color(MIST).send();
            Vfx.burst(level, m_20182_().m_82520_(0, 0.5, 0), 8, 0.20F, 0.30F, 2, 2).color(RED).send();
            m_146870_();
        }
    }


    @Override
    protected boolean untouchable(DamageSource source) { return false; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.HOUND_HURT.get();
    }

    /**
     * No built-in death sound; the override above plays HOUND_DEATH with its own pitch.
     */
    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {}

    @Override
    protected boolean m_6125_() {
        return false;
    }

    /**
     * Never removed for distance, so only life, orphaning or death ends it.
     */
    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Life", life);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A save without Life loads as 0, so the hound dissolves on its first tick back; state 2
        // skips the rise after a reload.
        life = tag.m_128441_("Life") ? tag.m_128451_("Life") : 0;
        setState(2);
    }

    // ------------------------------------------------------------------ moves

    private static final class Bite extends CombatMove<BloodHoundEntity> {
        Bite(BloodHoundEntity h) {
            super(h, "bite");
        }

        @Override
        public int phases() {
            return 7;
        }

        @Override
        public int length() {
            return HoundAnims.BITE_LEN;
        }

        @Override
        public int cooldown() {
            return 24;
        }

        @Override
        public double maxRange() {
            return 2.8;
        }

        @Override
        public int tags() {
            return 1;
        }

        @Override
        public int recovery() {
            return HoundAnims.BITE_RECOVER;
        }

        @Override
        public String animation() {
            return "bite";
        }

        /**
         * Tracks the target until frame 6, lunges there, and at BITE_HIT, frame 8, tries every
         * prey in a 2.2 by 1 box.
         */
        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(6)) track(target, 24);
            if (at(6)) {
                commit(5);
                lunge(0.4);
            }
            if (at(HoundAnims.BITE_HIT)) {
                sound(ModSounds.HOUND_BITE.get(), 1.0F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
                for (LivingEntity e : mob.m_9236_().m_6443_(LivingEntity.class,
                        mob.m_20191_().m_82377_(2.2, 1, 2.2), m -> mob.prey(m))) {
                    Vec3 to = e.m_20182_().m_82546_(feet()).m_82542_(1, 0, 1);
                    // Hits anything within 1 block horizontally, or in front where the flat
                    // direction's dot with forward exceeds 0.45, a cone of about 63 degrees to
                    // each side.
                    if (to.m_82556_() < 1.0 || to.m_82541_().m_82526_(forward()) > 0.45)
                        Hits.strike(mob, e, 1.0F, false);
                }
            }
        }
    }

    /** Pounces at the target and strikes whatever it lands on. */
    private static final class Spring extends CombatMove<BloodHoundEntity> {
        /**
         * Set on the first contact so the landing strikes on only one tick per pounce; reset in
         * onStart.
         */
        private boolean landed;

        Spring(BloodHoundEntity h) {
            super(h, "spring");
        }

        @Override
        public int phases() {
            return 7;
        }

        @Override
        public int length() {
            return HoundAnims.POUNCE_LEN;
        }

        @Override
        public int cooldown() {
            return 90;
        }

        @Override
        public double minRange() {
            return 3.5;
        }

        @Override
        public double maxRange() {
            return 9.0;
        }

        @Override
        public int tags() {
            return 5;
        }

        @Override
        public int recovery() {
            return 14;
        }

        @Override
        public String animation() {
            return "pounce";
        }

        @Override
        public boolean canStart(LivingEntity target) {
            return mob.m_142582_(target);
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            landed = false;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(8)) track(target, 24);
            // Telegraph line drawn at frame 6 and kept until frame 8 plus 3 ticks.
            if (at(6))
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.07, 0), mob.m_146908_(), 6.0F, 0.6F)
                        .color(0xFFFF4A3C).color2(0xFF30060A).duration(until(8) + 3).send();
            if (at(HoundAnims.POUNCE_JUMP)) {
                commit(10);
                // Leap length is the flat distance to the target capped at 8, or 5 with no target;
                // dividing by 6.5 sets horizontal speed, so a target 6.5 away gives 1.0 and the
                // cap gives about 1.23.
                double d = target != null ? Math.min(8.0, Hits.flat(feet(), target.m_20182_())) : 5.0;
                Vec3 f = forward().m_82490_(d / 6.5);
                mob.m_20334_(f.f_82479_, 0.36, f.f_82481_);
                mob.f_19812_ = true;
                sound(ModSounds.HOUND_LEAP.get(), 1.0F, 1.0F);
            }
            // The contact window runs from frame 10 to 17, two frames after the jump and landing
            // frames.
            if (between(HoundAnims.POUNCE_JUMP + 2, HoundAnims.POUNCE_LAND + 2) && !landed)
                for (LivingEntity e : mob.m_9236_().m_6443_(LivingEntity.class,
                        mob.m_20191_().m_82377_(0.7, 0.4, 0.7), m -> mob.prey(m))) {
                    if (Hits.strike(mob, e, 1.3F, false)) {
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
                        sound(ModSounds.HOUND_BITE.get(), 1.2F, 0.8F);
                    }
                    // Set even when the strike fails, so any contact closes the window, though
                    // every prey in the box on that tick is still tried.
                    landed = true;
                }
        }
    }
}
