/*
 * A pale stag fighter that rises into the fight and then charges its target down a straight,
 * telegraphed lane. The constructor puts it in state 1. In state 1, serverTick only plays the
 * rise, and the stag cannot be hurt. At RISE_DONE it moves to state 2, and the brain waits 4
 * ticks. From then on, a stag called by another entity (one with a VigilOf UUID in its persistent
 * data) counts down its life, watches its master and dissolves once a limit is reached. Every stag
 * retargets every 10 ticks and then calls tickFight. Charge, the only move registered here, uses
 * up one of runs each time it starts.
 */
package com.melvadex.entity.isvard;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

public class PaleStagEntity extends CombatMob {

    /**
     * Colours passed to the Vfx builders: PALE for most bursts and the lane telegraph, TEAL for
     * dissolve's second burst and the hit flashes.
     */
    private static final int PALE = 0xFFDFF6FF;
    private static final int TEAL = 0xFF8FE9F2;

    /**
     * Ticks left to live. It only counts down while called and past the rise, so from 440 she
     * dissolves on the 440th such tick. It is saved as Life.
     */
    private int life = 220 * 2;
    /** Charges left; a called stag dissolves once they are spent. */
    private int runs = 4;
    /**
     * Consecutive ticks with no living master. It resets to 0 on any tick the master is found
     * alive, and once it passes 30 the stag dissolves.
     */
    private int orphaned;

    public PaleStagEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(1.1F);
        // Starting in state 1 makes the first server ticks play the rise. Registering Charge here
        // gives the brain its one move to choose.
        this.setState(1);
        brain().setFootwork(CombatBrain.measured(9, 30));
        brain().register(new Charge(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22279_, 0.2D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    /** no vanilla goals; the combat brain drives her */
    @Override
    protected void m_8099_() {
    }

    // --- combat tuning --------------------------------------------------------------
    @Override
    protected String animPrefix() {
        return "animation.pale_stag.";
    }

    @Override
    protected String[] oneShots() {
        return StagAnims.ONE_SHOTS;
    }

    @Override
    protected int actionBlend() {
        return StagAnims.BLEND;
    }

    @Override
    protected int legsBlend() {
        return 3;
    }

    @Override
    public float turnRate() {
        return 18f;
    }

    @Override
    public float maxPoise() {
        return 1000f;
    }

    @Override
    public boolean mayRepeat(CombatMove<?> move) {
        return true;
    }

    @Override
    public double engageRadius() {
        return 48d;
    }

    @Override
    public float pace() {
        return 0.6f;
    }

    // --- animation ------------------------------------------------------------------
    @Override
    protected PlayState legsState(AnimationState<CombatMob> event) {
        float v = getGroundSpeed(event.getPartialTick());
        if (v < 0.03F) {
            event.setControllerSpeed(1.0F);
            return event.setAndContinue(loop("idle"));
        }
        // Below 0.03 ground speed she idles at normal rate. Otherwise the run plays at a rate
        // matched to her travel: one 10-tick cycle covers 10·v blocks against the 3.2 the cycle
        // shows. For example, v = 0.2 gives 2 / 3.2 = 0.625, while v = 0.6 gives 1.875, which is
        // held to 1.6.
        event.setControllerSpeed(
                Mth.m_14036_(v * 10f / StagAnims.RUN_TRAVEL, 0.5F, 1.6F));
        return event.setAndContinue(loop("run"));
    }

    @Override
    protected PlayState actionState(AnimationState<CombatMob> e) {
        return PlayState.STOP;
    }

    // --- summoning ------------------------------------------------------------------
    /** the entity that called her, looked up from the VigilOf tag */
    @Nullable
    private Entity master(ServerLevel level) {
        CompoundTag tag = getPersistentData();
        // Null with no VigilOf tag; otherwise it is whatever level.m_8791_ returns for the stored
        // UUID.
        UUID uuid = tag.m_128403_("VigilOf") ? tag.m_128342_("VigilOf") : null;
        return uuid == null ? null : level.m_8791_(uuid);
    }

    private boolean called() {
        // A stag counts as called whenever the tag exists, even if its master can't be found; only
        // called stags expire.
        return getPersistentData().m_128403_("VigilOf");
    }

    @Override
    public boolean isAlly(LivingEntity other) {
        return other instanceof PaleStagEntity || other instanceof IsvardEntity;
    }

    @Override
    public boolean m_203441_(FluidState state) {
        return !state.m_76178_();
    }

    // --- ticking --------------------------------------------------------------------
    @Override
    protected void serverTick(ServerLevel level) {
        // Returning early during the rise skips the life, orphan and target logic, so the
        // countdown starts only once she has risen.
        if (getState() == 1) {
            if (stateTicks == 1) {
                playAction("rise");
                sound(ModSounds.STAG_RISE.get(), 1.4F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            }
            if (stateTicks >= StagAnims.RISE_DONE) {
                setState(2);
                brain().delay(4);
            }
            return;
        }

        Entity master = master(level);
        if (called()) {
            // Counts up while the master is missing or fails m_6084_, and drops to 0 otherwise.
            orphaned = master == null || !master.m_6084_() ? orphaned + 1 : 0;
            // && binds tighter than ||, so spent runs end her only when the brain is idle, which
            // lets the last charge finish. --life is evaluated first, so it falls every tick. At
            // orphaned = 30 she stays; on the 31st orphaned tick she dissolves.
            if (--life <= 0 || orphaned > 30 || runs <= 0 && !brain().isBusy()) {
                dissolve(level);
                return;
            }
        }

        // retarget: Isvard's target if she has one, else the nearest player in survival
        if (f_19797_ % 10 == 0) {
            LivingEntity mine = m_5448_();
            // A target is kept unless it is gone, fails m_6084_ or no longer counts as a victim
            // for Hits.
            if (mine == null || !mine.m_6084_() || !Hits.isVictim(this, mine)) {
                // She only follows her master's target when the master is an IsvardEntity; any
                // other master falls through to the player search within 28.
                LivingEntity hunting = master instanceof IsvardEntity isvard ? isvard.m_5448_() : null;
                if (hunting == null || !hunting.m_6084_()) {
                    hunting = level.m_5788_(m_20185_(), m_20186_(), m_20189_(), 28,
                            e -> e instanceof Player player
                                    && !player.m_7500_() && !player.m_5833_());
                }
                // hunting may still be null, and that null is passed on as the target.
                m_6710_(hunting);
            }
        }

        tickFight(level);
    }

    private void dissolve(ServerLevel level) {
        // Two bursts at body height, then m_146870_. Both the timeout path and m_6667_ end here.
        Vfx.burst(level, m_20182_().m_82520_(0, 0.9, 0), 22, 0.12f, 0.8f, 10, 0).color(PALE).send();
        Vfx.burst(level, m_20182_().m_82520_(0, 0.9, 0), 10, 0.2f, 0.5f, 3, 2).color(TEAL).send();
        m_146870_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // On the server she adds the death sound and a wider burst ahead of dissolve's two.
        if (m_9236_() instanceof ServerLevel level) {
            sound(ModSounds.STAG_DEATH.get(), 1.2F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            Vfx.burst(level, m_20182_().m_82520_(0, 0.9, 0), 26, 0.3f, 0.6f, 4, 0).color(PALE).send();
            dissolve(level);
        }
    }

    @Override
    protected boolean untouchable(DamageSource source) {
        // Damage is refused only during the rise.
        return getState() == 1;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.STAG_HIT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    @Override
    protected boolean m_6125_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToPlayer) {
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_7998_(Entity vehicle, boolean force) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saving Life and Runs lets a reloaded called stag keep its remaining time and charges.
        tag.m_128405_("Life", life);
        tag.m_128405_("Runs", runs);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Life loads as 0. Runs is read as stored. setState(2) means a reloaded stag
        // never replays the rise.
        this.life = tag.m_128441_("Life") ? tag.m_128451_("Life") : 0;
        this.runs = tag.m_128451_("Runs");
        setState(2);
    }

    // --- the charge -----------------------------------------------------------------
    /**
     * Rears while tracking the target, then locks its heading and shows the lane,
     * runs it, and strikes and chills each entity in the way once.
     */
    private static final class Charge extends CombatMove<PaleStagEntity> {

        /**
         * LENGTH is the lane in blocks, shown by the telegraph and covered by the run. RUN is the
         * span in ticks from go that the commit and the run are built on.
         */
        private static final float LENGTH = 22f;
        private static final int RUN = 30;
        /**
         * Ids of entities already struck this charge; onStart clears it, so each charge can hit
         * each entity once.
         */
        private final Set<Integer> done = new HashSet<>();

        Charge(PaleStagEntity m) {
            super(m, "charge");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 54; }
        @Override public int cooldown() { return 20; }
        @Override public double minRange() { return 3d; }
        @Override public double maxRange() { return 40d; }
        @Override public int tags() { return 5; }
        @Override public int recovery() { return 12; }
        @Override public String animation() { return "rear"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            done.clear();
            // Every started charge uses a run, even one that lands nothing.
            mob.runs--;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // go is the tick she comes down (REAR_DOWN = 21); the ticks from 9 up to 21 are the
            // telegraph window.
            int go = StagAnims.REAR_DOWN;
            if (before(9)) {
                track(target, 20f);
            }
            if (at(9)) {
                // lock the heading and show the lane
                commit(go - 9 + RUN);
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.07, 0), mob.m_146908_(), LENGTH, 1.7f)
                        .color(PALE).color2(0xFF1B3A5C).duration(until(go) + 4).send();
                sound(ModSounds.STAG_RISE.get(), 1.2F, 1.3F);
            }
            if (at(go)) {
                sound(ModSounds.STAG_GALLOP.get(), 1.6F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
            }
            if (between(go, go + RUN - 4)) {
                // cover the lane over the moving ticks of the run
                double speed = (double) LENGTH / (RUN - 4);
                Vec3 v = forward().m_82490_(speed);
                mob.m_20334_(v.f_82479_, mob.m_20184_().f_82480_, v.f_82481_);
                mob.f_19812_ = true;
                if (tick % 2 == 0) {
                    Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 3, 0.05f, 0.5f, 3, 2).color(PALE).send();
                }
                for (LivingEntity victim : Hits.victims(mob, mob.m_20191_().m_82377_(0.55, 0.2, 0.55))) {
                    // done.add returns false for an id already seen, and && then skips strike, so
                    // repeat contact does nothing. A failed strike still marks the victim, so it
                    // is not retried this charge.
                    if (done.add(victim.m_19879_()) && Hits.strike(mob, victim, 1.0f, false)) {
                        Vec3 push = forward().m_82490_(0.9);
                        // Each hit pushes 0.9 forward with 0.35 up, then applies chill (50, 1), a
                        // teal flash and the hit sound.
                        victim.m_5997_(push.f_82479_, 0.35, push.f_82481_);
                        victim.f_19864_ = true;
                        IsvardMoves.chill(victim, 50, 1);
                        Vfx.burst(level(), victim.m_20182_().m_82520_(0, 1.0, 0), 12, 0.3f, 0.3f, 4, 0)
                                .color(TEAL).send();
                        sound(ModSounds.STAG_HIT.get(), 1.2F, 1.0F);
                    }
                }
                // a wall stops her once the run is under way
                if (mob.f_19862_ && tick > mob.scaleTicks(go + 4)) {
                    // Only the horizontal velocity is zeroed, so she keeps falling while pinned to
                    // the wall.
                    mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
                }
            }
            if (at(go + RUN - 3)) {
                // go + RUN - 3 = 48, one past the run window's end at 47; halt is called here.
                mob.halt();
            }
        }
    }

    @Override
    protected void halt() {
        // Passes straight through to CombatMob; Charge calls it to end the run.
        super.halt();
    }
}
