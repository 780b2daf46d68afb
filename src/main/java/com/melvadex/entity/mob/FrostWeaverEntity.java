/*
 * Defines a mob that keeps a slowing web alive at its home post, climbs walls toward targets above
 * it, and mixes a two-stab melee move with a thrown strand that snares. The constructor registers
 * both CombatMoves with the combat brain. Throw's release schedules a Cast hazard, which calls
 * snare() on a hit and leaves a small Web hazard where it lands. The entity tick count drives the
 * home web (webUntil) and the throw cooldown (threadReadyAt). The squad's snareFreeAt, compared
 * with level game time, limits how often squad members land full snares. The CLIMBING flag ties
 * together footwork, steer and the climbable check, and the client eases a climb pose from it.
 */
package com.melvadex.entity.mob;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.entity.common.Squad;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Frost Weaver — a climbing melee mob that keeps a web at its home post
 * and throws snaring threads at its target.
 */
public class FrostWeaverEntity extends CommonMob {

    /**
     * Ids of the two moves, in the order the constructor registers them, matching the names Jab
     * and Throw pass to CombatMove.
     */
    public static final List<String> IDS = List.of("jab", "thread");

    /** Body flag set while the weaver is climbing. */
    public static final int CLIMBING = 0x20;

    /**
     * Radius of the home web. It is also the idle touch range, and with 0.4 added it is the reach
     * of the web alarm in onNotice.
     */
    static final float WEB_RADIUS = 2.6F;
    /**
     * Ticks a home web lasts after each renewal.
     */
    private static final int WEB_LIFE = 220;

    /**
     * Tick count at which the home web expires; -1 makes the first eligible tickPost count as
     * fresh and add the Web hazard. A Web with post set reads this field every tick, so raising it
     * extends the live web.
     */
    private int webUntil = -1;
    /**
     * Where the last home web was laid; it is kept after expiry, so readers check webUntil first.
     */
    private Vec3 webAt = Vec3.f_82478_;
    /**
     * Tick count before which no new throw is ready; threadThrown sets it 130 ticks ahead.
     */
    private int threadReadyAt;

    /** Climb pose blended toward the flag — 0 grounded, 1 climbing. */
    private float climb, climbO;

    public FrostWeaverEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
        gaits(new Gait("walk", 1.0959F, 16f, 0.6f, 2f), new Gait("run", 1.1737F, 8f, 0.8f, 1.8f),
                0.13f, "turn");
        // Both moves join this mob's brain; pool() puts Throw in pool 2 and Jab in pool 1.
        brain().register(new Jab(this));
        brain().register(new Throw(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22279_, 0.085)
                .m_22268_(Attributes.f_22278_, 0.1)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override public String kind() { return "frost_weaver"; }

    @Override protected int noticeLength() { return 17; }

    @Override protected int hitLength() { return 7; }

    @Override protected int reelLength() { return 26; }

    @Override protected int deathLength() { return 38; }

    @Override protected double attackRange() {
        LivingEntity target = m_5448_();
        boolean snared = target != null && target.m_21023_(MobEffects.f_19597_);
        // Range is 6.2 only when the target lacks the snare effect and the throw is ready;
        // otherwise 2.3 keeps the weaver closing to melee. For example, it stays 2.3 for 130 ticks
        // after threadThrown.
        return (!snared && f_19797_ >= threadReadyAt) ? 6.2 : 2.3;
    }

    // ==================== roster ====================

    @Override protected double holdRange() { return 7.5; }

    /**
     * Backs off at 80% of run speed: 0.22 × 0.8 = 0.176.
     */
    @Override protected double retreatSpeed() { return runSpeed() * 0.8; }

    @Override protected double runBeyond() { return 9.0; }

    @Override protected int pool(CombatMove<?> move) {
        return move instanceof Throw ? 2 : 1;
    }

    @Override protected boolean throwsThings() { return true; }

    @Override protected boolean reachesAfar() { return true; }

    @Override protected net.minecraft.sounds.SoundEvent noticeSound() {
        return ModSounds.WEAVER_NOTICE.get();
    }

    @Override public float maxPoise() { return 6.0F; }

    @Override public float pace() { return 0.85f; }

    @Override public float turnRate() { return 16f; }

    @Override public double runSpeed() { return 0.22; }

    @Override public double reachHeight() { return 2.2; }

    @Override protected double sightRange() { return 9.0; }

    @Override protected float sightHalfAngle() { return 100F; }

    @Override protected double hearRange() { return 7.0; }

    /** Wider touch range while idle on a live home web. */
    @Override protected double touchRange() {
        // 2.6 only while state is 0 and the web is live, else 1.3.
        return getState() == 0 && f_19797_ < webUntil ? WEB_RADIUS : 1.3;
    }

    @Override protected double leash() { return 26; }

    @Override protected String[] oneShots() { return WeaverAnims.ONE_SHOTS; }

    // ==================== home web / climbing ====================

    /** Renews the web at the home post while the weaver is idle and standing on it. */
    @Override protected void tickPost(ServerLevel level) {
        // Renews only in state 0, with a home set, and within the last 20 ticks of the web's life.
        // A web set at tick 1000 has webUntil 1220, so renewal opens at tick 1200.
        if (getState() != 0 || home == null || f_19797_ + 20 < webUntil) return;
        Vec3 post = Vec3.m_82539_(home);
        if (Hits.flat(m_20182_(), post) > 1.5) return; // only when standing at the post
        // Only an expired web needs a new hazard. A live one picks up the new webUntil through
        // Web.tick, so renewing at tick 1205 stretches it to 1425 without a second hazard.
        boolean fresh = f_19797_ >= webUntil;
        // Uses the post's x and z but the weaver's own height.
        webAt = new Vec3(post.f_82479_, m_20186_(), post.f_82481_);
        webUntil = f_19797_ + WEB_LIFE;
        Vfx.patch(level, webAt, WEB_RADIUS, 1, 232).send();
        if (fresh) addHazard(new Web(webAt, WEB_RADIUS, WEB_LIFE, 0, true));
    }

    @Override protected void onNotice(ServerLevel level, LivingEntity who, boolean struck) {
        // Only a noticed entity within 3.0 flat blocks of a live web trips the alarm, which plays
        // a sound and applies a 30-tick effect at amplifier 1.
        if (f_19797_ >= webUntil || Hits.flat(who.m_20182_(), webAt) > WEB_RADIUS + 0.4) return;
        level.m_6263_(null, who.m_20185_(), who.m_20186_(), who.m_20189_(),
                ModSounds.WEAVER_WEB.get(), m_5720_(), 1f, 1f);
        who.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
    }

    @Override protected void deathEffect(ServerLevel level) {
        Vfx.burst(level, m_20182_().m_82520_(0, 0.5, 0), 12, 0.1f, 0.6f,
                4, 0).color(0xFFBFEAFF).range(32).send();
    }

    @Override protected void footwork(CombatBrain brain, ServerLevel level, LivingEntity target, double dist) {
        // Climb while the target is above and a wall blocks the way, or while already clinging mid-air.
        boolean above = target.m_20186_() - m_20186_() > 1.2 && dist < 7;
        // Starts clinging on a horizontal collision and keeps clinging while airborne; once the
        // target is no longer above, the flag drops at once.
        boolean climbing = above && (f_19862_ || (hasFlag(CLIMBING) && !m_20096_()));
        // Writes the flag only when it changes.
        if (climbing != hasFlag(CLIMBING)) setFlag(CLIMBING, climbing);

        // While the target is above and the throw is on cooldown, the weaver walks straight at it
        // at 1.4 × walk speed instead of using the default footwork, unless it is flinching.
        if (above && f_19797_ < threadReadyAt && !isFlinching()) {
            Vec3 to = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // A target right overhead gives a near-zero horizontal offset, so the direction from
            // the weaver's yaw is used instead of normalizing it.
            Vec3 toward = to.m_82556_() < 1e-4 ? Vec3.m_82498_(0f, m_146908_()) : to.m_82541_();
            turnToward(target.m_20182_(), turnRate());
            steer(toward, walkSpeed() * 1.4);
            return;
        }
        super.footwork(brain, level, target, dist);
    }

    @Override public void steer(Vec3 dir, double speed) {
        // When airborne and clinging, sets horizontal velocity directly and keeps the vertical
        // component, leaving vertical motion to the climbable handling enabled through m_6147_.
        if (hasFlag(CLIMBING) && !m_20096_()) {
            m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
            return;
        }
        super.steer(dir, speed);
    }

    /**
     * Reports the CLIMBING flag as this entity's climbable state.
     */
    @Override public boolean m_6147_() { return hasFlag(CLIMBING); }

    @Override protected void onDisengage(ServerLevel level) {
        // Clears the flag, so a disengaged weaver no longer counts as climbing.
        setFlag(CLIMBING, false);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        // Client only: eases climb 25% of the way toward the flag each tick, so from 0 it gives
        // 0.25 and then 0.4375. climbO keeps the previous value for interpolation.
        if (m_9236_().f_46443_) {
            climbO = climb;
            climb += ((hasFlag(CLIMBING) ? 1f : 0f) - climb) * 0.25f;
        }
    }

    /**
     * Blends the previous and current climb values by the render partial tick.
     */
    public float climbAmount(float partialTick) { return Mth.m_14179_(partialTick, climbO, climb); }

    // ==================== attacks ====================

    /** Two quick stabs in a row. */
    static final class Jab extends CombatMove<FrostWeaverEntity> {
        Jab(FrostWeaverEntity mob) { super(mob, "jab"); }

        @Override public int length() { return 26; }
        @Override public int cooldown() { return 24; }
        @Override public double maxRange() { return 3.1; }
        @Override public int tags() { return 1; }
        @Override public int weight() { return 10; }
        @Override public int phases() { return 7; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return 18; }
        @Override public String animation() { return "jab"; }

        /**
         * Two strikes. It tracks until tick 8, lunges at 8 and hits at 10, then re-tracks more
         * slowly over ticks 11 to 13, lunges at 14 and hits slightly harder at 16.
         */
        @Override protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(8)) track(target, 16f);
            if (at(8)) {
                commit(3); lunge(0.3);
                sound(ModSounds.WEAVER_JAB.get(), 0.8f, 1f);
            }
            if (at(10)) stab(0.7f);
            if (between(11, 13))
                track(target, 10f);
            if (at(14)) {
                commit(3); lunge(0.22);
                sound(ModSounds.WEAVER_JAB.get(), 0.8f, 1.15f);
            }
            if (at(16)) stab(0.8f);
        }

        private void stab(float mult) {
            // Each entity Hits.inCone returns along the weaver's yaw is struck. Each landed strike
            // adds 45 frozen ticks, capped at the amount needed to freeze fully, and shows a
            // spark.
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 42f, 3.0, 2.8))
                if (Hits.strike(mob, e, mult, false)) {
                    e.m_146917_(Math.min(e.m_146891_(), e.m_146888_() + 45));
                    mob.spark(e, 0xFFBFEAFF, 4);
                }
        }
    }

    /**
     * Throws a strand in a straight line at the target. A struck target is
     * snared, and a small web is left where the strand ends.
     */
    static final class Throw extends CombatMove<FrostWeaverEntity> {
        private Vec3 aim = Vec3.f_82478_;

        Throw(FrostWeaverEntity mob) { super(mob, "thread"); }

        @Override public int length() { return 36; }
        @Override public int cooldown() { return 130; }
        @Override public double minRange() { return 3.2; }
        @Override public double maxRange() { return 11.0; }
        @Override public int tags() { return 130; }
        @Override public int weight() { return 12; }
        @Override public int phases() { return 7; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return 22; }
        @Override public String animation() { return "thread"; }

        // only when the target is seen and the squad may snare again
        @Override public boolean canStart(LivingEntity target) {
            return mob.seesTarget() && mob.maySnare(target);
        }

        @Override protected void onTick(int tick, @Nullable LivingEntity target) {
            // Flag 16 is held from tick 4 until release at tick 18; onStop also clears it, so an
            // interrupted throw doesn't leave it set.
            if (at(4)) {
                mob.setFlag(16, true);
                sound(ModSounds.WEAVER_SPIN.get(), 1f, 1f);
            }
            if (before(16)) track(target, 12f);

            if (at(16)) {
                commit(8);
                // The aim freezes at tick 16, at 45% of the target's height, or at a point ahead
                // when there is no target. Later target movement doesn't change it.
                aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.45, 0)
                        : ahead(7, 0, 0.6);
            }

            if (at(18)) {
                mob.setFlag(16, false);
                // Starts the 130-tick throw cooldown that footwork and attackRange read.
                mob.threadThrown();
                sound(ModSounds.WEAVER_THREAD.get(), 1f,
                        0.95f + mob.m_217043_().m_188501_() * 0.1f);

                Vec3 from = ahead(0.6, 0, 1.9);
                Vec3 dir = aim.m_82546_(from);
                // A degenerate aim falls back to facing forward.
                dir = dir.m_82556_() < 1e-4 ? forward() : dir.m_82541_();

                // The strand reaches 12 blocks, cut short at the first colliding block.
                Vec3 end = from.m_82549_(dir.m_82490_(12));
                HitResult wall = level().m_45547_(new ClipContext(from, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();

                // Travel time is at 1.1 blocks per tick, with a minimum of 2. A full 12-block
                // strand takes ceil(10.9) = 11 ticks, and one stopped after 1 block takes 2. The
                // missile visual and the Cast hazard get the same count, so they land together.
                int ticks = Math.max(2, Mth.m_14165_(from.m_82554_(end) / 1.1));
                Vfx.missile(level(), from, end, ticks, 0.22f, 0, 2).send();
                mob.addHazard(new Cast(from, end, ticks));
            }
        }

        @Override protected void onStop(boolean interrupted) { mob.setFlag(16, false); }
    }

    // ==================== hazards ====================

    /** A strand in flight along a straight line. */
    private static final class Cast implements Hazard {
        private final Vec3 from, to;
        private final int ticks;
        private int age;

        Cast(Vec3 from, Vec3 to, int ticks) {
            this.from = from;
            this.to = to;
            this.ticks = ticks;
        }

        @Override public boolean tick(CombatMob owner, ServerLevel level) {
            // Checks the slice of the line covered this tick, from age/ticks to (age+1)/ticks,
            // clamped at the end. Only the first entity found is caught.
            Vec3 a = from.m_165921_(to, age / (double) ticks);
            age++;
            Vec3 b = from.m_165921_(to, Math.min(1, age / (double) ticks));

            LivingEntity caught = null;
            for (LivingEntity e : Hits.inLine(owner, a, b, 0.45, 1.1)) {
                caught = e;
                break;
            }
            // While nothing is caught and the strand is still flying, it stays alive another tick.
            if (caught == null && age < ticks) return false;

            Vec3 at = caught != null ? caught.m_20182_() : b;
            // Strike damage (0.4) and the snare apply only when the owner is a weaver.
            if (caught != null && owner instanceof FrostWeaverEntity self) {
                Hits.strike(owner, caught, 0.4f, false);
                self.snare(level, caught);
            }
            BlockPos.MutableBlockPos p = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 0.5, at.f_82481_).m_122032_();
            // Steps down from the block half a block above the end point, at most 6 times, until
            // it finds a block with a collision shape.
            for (int i = 0; i < 6 && level.m_8055_(p).m_60812_(level, p).m_83281_(); i++) p.m_122184_(0, -1, 0);
            Vec3 ground = new Vec3(at.f_82479_, p.m_123342_() + 1, at.f_82481_);
            // Example: ending at y 70.2 above a floor block at y 66, the search walks from 70 to
            // 66 and gives ground 67, 3.2 below, so a web is laid. With nothing solid within 6
            // steps, ground is 65, 5.2 below, and no web is laid.
            if (Math.abs(ground.f_82480_ - at.f_82480_) < 4) {
                Vfx.patch(level, ground, 1.5f, 1, 100).send();
                // A strength-1 web lasting 100 ticks, independent of the post.
                owner.addHazard(new Web(ground, 1.5f, 100, 1, false));
            }
            // Resolved on a hit or on arrival, so the strand ends here.
            return true;
        }
    }

    /** A patch of webbing that slows whoever stands in it. */
    private static final class Web implements Hazard {
        private final Vec3 at;
        private final float radius;
        private final int strength;
        private final boolean post;
        /**
         * Remaining ticks; for the post web it is recomputed from webUntil each tick.
         */
        private int left;

        Web(Vec3 at, float radius, int life, int strength, boolean post) {
            this.at = at;
            this.radius = radius;
            this.left = life;
            this.strength = strength;
            this.post = post;
        }

        @Override public boolean tick(CombatMob owner, ServerLevel level) {
            // The post web lasts as long as the weaver keeps renewing it
            if (post && owner instanceof FrostWeaverEntity self) left = self.webUntil - self.f_19797_;
            else left--;
            // Applies the effect every 5th tick with a 30-tick duration, so an occupant stays
            // affected while inside. The amplifier is strength: 0 for the post web, 1 for strand
            // webs.
            if (left % 5 == 0)
                for (LivingEntity e : Hits.inRadius(owner, at, radius, 1))
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, strength, false, false, true));
            return left <= 0;
        }
    }

    // ==================== identity ====================

    protected @Override float m_6431_(Pose pose, EntityDimensions dimensions) { return 1.05F; }

    public @Override MobType m_6336_() { return MobType.f_21642_; }

    public @Override boolean m_142079_() { return false; }

    protected @Override SoundEvent m_7515_() { return ModSounds.WEAVER_IDLE.get(); }

    /**
     * Ambient sound interval of 160 ticks.
     */
    public @Override int m_8100_() { return 160; }

    protected @Override SoundEvent m_7975_(DamageSource source) { return ModSounds.WEAVER_HURT.get(); }

    protected @Override SoundEvent m_5592_() { return ModSounds.WEAVER_DEATH.get(); }

    protected @Override void m_7355_(BlockPos pos, BlockState state) {
        // Quiet footsteps with pitch randomized between 0.9 and 1.2.
        this.m_5496_(ModSounds.WEAVER_STEP.get(), 0.25f, 0.9f + f_19796_.m_188501_() * 0.3f);
    }

    // Takes no fall damage.
    @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ==================== commune ====================

    boolean seesTarget() {
        return sees;
    }

    /** The squad may snare again once its snare cooldown has run out. */
    boolean maySnare(LivingEntity target) {
        Squad s = squad();
        // Without a squad there is no shared limit. This compares level game time, not the entity
        // tick count that threadReadyAt uses.
        return s == null || s.snareFreeAt <= m_9236_().m_46467_();
    }

    void threadThrown() {
        // Counts 130 ticks of the entity tick count, the same length as Throw's cooldown().
        threadReadyAt = f_19797_ + 130;
    }

    /**
     * Snares a struck target. The snare is short and weak when the squad has
     * snared someone recently; a full snare starts the squad's cooldown.
     */
    void snare(ServerLevel level, LivingEntity victim) {
        Squad s = squad();
        long now = level.m_46467_();
        // Repeats maySnare's test at impact, because the squad cooldown can start during the
        // strand's flight.
        boolean holds = s == null || s.snareFreeAt <= now;
        // A full snare lasts 50 ticks at amplifier 2; within the squad cooldown it lasts 20 ticks
        // at amplifier 0.
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, holds ? 50 : 20, holds ? 2 : 0));
        // Adds 60 frozen ticks, capped at the full-freeze amount.
        victim.m_146917_(Math.min(victim.m_146891_(), victim.m_146888_() + 60));
        // Only a full snare starts the 120-tick squad cooldown; without a squad, every snare is
        // full.
        if (holds && s != null) s.snareFreeAt = now + 120;

        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                ModSounds.WEAVER_SNARE.get(), m_5720_(), 1f, 1f);
        Vfx.burst(level, victim.m_20182_().m_82520_(0, 0.6, 0), 8, 0.08f, 0.5f,
                3, 0).color(0xFFBFEAFF).range(32).send();
    }
}
