/*
 * Defines an amphibious ambush mob that stays hidden while its state is 0 and fights with two
 * timed combat moves, Maul and Spit, which the constructor registers with its brain. Maul leaps
 * and bites, then lunges and sweeps a cone. Spit fixes its aim at tick 15 and launches at tick 18,
 * handing a Gob hazard to the mob; the Gob follows a parabola until it hits, is blocked or runs
 * out of flight ticks, then turns into a pool for 80 ticks. While hidden, the mob's sight range is
 * zero and it ignores suspicions. The erupting flag is set when the notice animation is chosen,
 * and the notice length and effects then read it. Steering, halting and spawning are adjusted so
 * that it holds the water surface and settles into water.
 */
package com.melvadex.entity.mob;

import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The bog lurker: an amphibious ambush mob that lies hidden in water or buried
 * until it notices prey, then fights with a leaping maul and a lobbed gob that
 * leaves a slowing pool.
 */
public class BogLurkerEntity extends CommonMob {

    /**
     * The two move ids, matching the names passed to each move's constructor and to
     * brain().force("maul").
     */
    public static final List<String> IDS = List.of("maul", "spit");

    /**
     * Leaps at the target and bites, then lunges and claws, all keyed to ticks of the move: it
     * tracks the target until 11, leaps at 11, can bite from 12 to 16, re-tracks from 16 to 23,
     * lunges at 24 and sweeps at 26, and recovery begins at 29 of 37.
     */
    static final class Maul extends CombatMove<BogLurkerEntity> {
        /**
         * Reset in onStart so that each use of the move gets exactly one bite window.
         */
        private boolean bitten;

        Maul(BogLurkerEntity mob) { super(mob, "maul"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 37; }
        @Override public int cooldown() { return 36; }
        @Override public double maxRange() { return 5.2; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 18; }
        @Override public String animation() { return "maul"; }
        @Override public int recoveryFrom() { return 29; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Only from solid ground or from water.
            return mob.m_20096_() || mob.m_20069_();
        }

        @Override protected void onStart(@Nullable LivingEntity target) { bitten = false; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracks quickly only while winding up, so the leap heads where the target stood at
            // tick 11.
            if (before(11)) track(target, 14f);
            // Leap toward the target.
            if (at(11)) {
                commit(6);
                // With no target it aims 3 blocks straight ahead.
                Vec3 to = target == null ? ahead(3.0, 0, 0) : target.m_20182_();
                // The y component is zeroed, so len is the flat distance and the leap's height
                // comes only from the fixed 0.27 below.
                Vec3 d = to.m_82546_(feet()).m_82542_(1, 0, 1);
                double len = d.m_82553_();
                // A target almost directly underfoot would divide by a near-zero length, so it
                // falls back to facing forward.
                Vec3 dir = len < 1.0e-3 ? forward() : d.m_82490_(1 / len);
                // Speed grows with distance and is clamped: len 2.6 gives 1.8/3.6 = 0.5, len 1.0
                // gives about 0.06, raised to 0.30, and len 5.0 gives about 1.17, capped at 0.95.
                double speed = Mth.m_14008_((len - 0.8) / 3.6, 0.30, 0.95);
                mob.m_20334_(dir.f_82479_ * speed, 0.27, dir.f_82481_ * speed);
                mob.f_19812_ = true;
            }
            // A landed bite stops most of the leap's momentum.
            if (!bitten && between(12, 16)) {
                // Every entity struck in one tick is bitten and given the effect; once any strike
                // lands, bitten ends the window for the remaining ticks.
                for (LivingEntity e : Hits.inRadius(mob, ahead(0.9, 0, 0), 1.25, 1.9)) {
                    if (Hits.strike(mob, e, 1.0f, false)) {
                        // 80 ticks at amplifier 0.
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0));
                        mob.spark(e, 0xFF8A2C36, 13);
                        bitten = true;
                    }
                }
                if (bitten) {
                    Vec3 v = mob.m_20184_();
                    // Keeps 20% of horizontal speed and leaves vertical speed as it is, so 0.95
                    // drops to 0.19 and the mob lands close to its victim.
                    mob.m_20334_(v.f_82479_ * 0.2, v.f_82480_, v.f_82481_ * 0.2);
                    sound(ModSounds.LURKER_BITE.get(), 1.0f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
                }
            }
            // The miss sound plays at tick 14 only if nothing has been bitten by then; a bite on
            // tick 15 or 16 still plays the bite sound afterwards.
            if (at(14) && !bitten) sound(ModSounds.LURKER_BITE.get(), 0.8f, 1.15f);

            // Turns more slowly between the bite and the lunge, so the follow-up claw can be
            // sidestepped.
            if (between(16, 23)) track(target, 8f);
            if (at(24)) {
                commit(4);
                lunge(0.22);
                sound(ModSounds.LURKER_CLAW.get(), 0.9f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
            }
            if (at(26)) {
                // The sweep is centred on the mob's feet and current facing, with a 75 wide cone;
                // each entity struck is shoved away from the feet.
                for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 75f, 2.7, 2.2)) {
                    if (Hits.strike(mob, e, 0.8f, false)) {
                        Hits.shove(e, feet(), 0.4, 0.10);
                        mob.spark(e, 0xFF8A2C36, 13);
                    }
                }
            }
        }
    }

    /**
     * Lobs a gob that arcs toward the target and leaves a slowing pool where it
     * lands.
     */
    static final class Spit extends CombatMove<BogLurkerEntity> {
        /**
         * Stays zero until tick 15, when it is fixed; the launch at tick 18 uses this stored
         * point, not the target's newer position.
         */
        private Vec3 aim = Vec3.f_82478_;

        Spit(BogLurkerEntity mob) { super(mob, "spit"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 38; }
        @Override public int cooldown() { return 150; }
        /**
         * Against a target standing above it, the minimum range drops from 4.5 to 2.0, so it can
         * still spit upward at close range.
         */
        @Override public double minRange() { return mob.aloft(mob.m_5448_()) ? 2.0 : 4.5; }
        @Override public double maxRange() { return 13.0; }

        @Override public int tags() { return 130; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 20; }
        @Override public String animation() { return "spit"; }
        @Override public int recoveryFrom() { return 22; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Only while it can see the target.
            return mob.seesTarget();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (at(4)) {
                // Flag 16 stays raised from tick 4 to the launch at tick 18; onStop also clears
                // it, so an interrupted spit cannot leave it set.
                mob.setFlag(16, true);
                sound(ModSounds.LURKER_GULP.get(), 1.0f, 1.0f);
            }
            if (before(15)) track(target, 10f);
            if (at(15)) {
                commit(7);
                // Without a target the gob aims 7 blocks straight ahead.
                aim = target == null ? ahead(7.0, 0, 0) : target.m_20182_();
            }
            if (at(18)) {
                mob.setFlag(16, false);
                sound(ModSounds.LURKER_SPIT.get(), 1.1f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
                Vec3 from = mob.mouth();

                double flat = Hits.flat(from, aim);
                // Flight time is one tick per 0.55 blocks, clamped to 10..26: a flat distance of 8
                // gives 14.55, rounded to 15; 3 gives 5, raised to 10; 13 gives 23.6, rounded to
                // 24.
                int t = Mth.m_14045_((int) Math.round(flat / 0.55), 10, 26);
                // Apex height grows with distance: a flat distance of 8 gives 1.1 + 0.96 = 2.06
                // blocks above the straight line at mid-flight.
                float arc = (float) (1.1 + flat * 0.12);
                // The visual missile gets the same start, end, duration and arc as the hazard
                // below, so what is shown tracks what can hit.
                Vfx.missile(level(), from, aim, t, 0.34f, arc, 1).send();
                mob.addHazard(new Gob(from, aim, t, arc));
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            mob.setFlag(16, false);
        }
    }

    /**
     * The gob in flight, and the pool it leaves.
     */
    private static final class Gob implements Hazard {
        /**
         * The flight path is fixed at launch; the gob never re-aims.
         */
        private final Vec3 from, to;
        private final int ticks;
        private final float arc;
        /**
         * Counts flight ticks, then is reset to 0 on landing so that it counts the pool's life.
         */
        private int age;
        private boolean landed;
        private Vec3 pool = Vec3.f_82478_;

        Gob(Vec3 from, Vec3 to, int ticks, float arc) {
            this.from = from;
            this.to = to;
            this.ticks = ticks;
            this.arc = arc;
        }

        /**
         * Returns false during flight and on the landing tick; after landing it returns true only
         * once the pool's age passes 80.
         */
        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            age++;

            if (landed) {
                // Applies the effect every 5th tick for 30 ticks at amplifier 1, so anyone
                // standing in the pool keeps it without a gap.
                if (age % 5 == 0) {
                    for (LivingEntity e : Hits.inRadius(owner, pool, 1.7, 1.2)) {
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, false, true));
                    }
                }
                return age > 80;
            }

            // Progress through the flight, capped at 1 so that the gob sits at its end point if it
            // is still in flight past its time.
            double u = Math.min(1.0, (double) age / ticks);
            // The lift 4·arc·u(1−u) is 0 at both ends and equals arc at u = 0.5; with arc 2.06 and
            // u = 0.25 it is 4·2.06·0.1875 ≈ 1.55.
            Vec3 at = from.m_165921_(to, u).m_82520_(0, 4 * arc * u * (1 - u), 0);

            LivingEntity hit = null;
            // There are no hit checks for the first three ticks, while the gob is still at the
            // mouth; only the first entity found is taken, searching 0.9 below the gob.
            if (age > 3) {
                for (LivingEntity e : Hits.inRadius(owner, at.m_82520_(0, -0.9, 0), 0.75, 1.8)) {
                    hit = e;
                    break;
                }
            }
            // The block check also waits until after tick 2, so a launch point next to a block
            // does not make the gob burst at once.
            boolean blocked = age > 2 && !level.m_8055_(BlockPos.m_274446_(at))
                    .m_60812_(level, BlockPos.m_274446_(at)).m_83281_();

            // Keeps flying unless it hit something, was blocked, or used up its flight ticks.
            if (hit == null && !blocked && age < ticks) return false;

            // A failed strike still lands the gob, and the pool forms at the entity's feet.
            if (hit != null && Hits.strike(owner, hit, 0.8f, false)) {
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            }

            Vec3 ground = hit != null ? hit.m_20182_() : at;
            // The search starts half a block above the landing point and steps down at most 5
            // times through empty cells. For example, a point at y 64.3 starts in block 64; if 64
            // is empty and 63 is not, the pool sits at y 64. If all 5 steps are empty, the pool
            // floats above the last cell checked.
            BlockPos.MutableBlockPos p = BlockPos.m_274561_(ground.f_82479_, ground.f_82480_ + 0.5, ground.f_82481_)
                    .m_122032_();
            for (int i = 0; i < 5 && level.m_8055_(p).m_60812_(level, p).m_83281_(); i++) {
                p.m_122184_(0, -1, 0);
            }

            pool = new Vec3(ground.f_82479_, p.m_123342_() + 1.0, ground.f_82481_);
            landed = true;
            // Restarting age here makes the 80-tick lifetime and the every-5 cadence count from
            // the landing.
            age = 0;
            level.m_6263_(null, pool.f_82479_, pool.f_82480_, pool.f_82481_,
                    ModSounds.LURKER_SPLAT.get(), owner.m_5720_(), 0.9f,
                    0.9f + owner.m_217043_().m_188501_() * 0.2f);
            Vfx.burst(level, pool.m_82520_(0, 0.2, 0), 8, 0.14f, 0.5f, 13, 2)
                    .color(0xFF5E4A2C).range(32).send();
            // The patch's radius of 1.7 and duration of 80 match the pool's effect radius and
            // lifetime.
            Vfx.patch(level, pool, 1.7f, 0, 80).send();
            return false;
        }
    }

    /** True when the target stands more than 1.8 blocks above it. */
    boolean aloft(@Nullable LivingEntity target) {
        // Compares only heights, so a target 1.9 blocks up counts as aloft at any horizontal
        // distance.
        return target != null && target.m_20186_() - m_20186_() > 1.8;
    }

    /**
     * Set by noticeAnimation and read afterwards by noticeLength and onNotice, so those rely on
     * noticeAnimation having run first for the current notice.
     */
    private boolean erupting;

    /**
     * The smoothed horizontal swimming velocity, cleared on land and when halting so that each
     * swim starts from rest.
     */
    private Vec3 swim = Vec3.f_82478_;

    public BogLurkerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 9;
        // Water costs nothing to path through.
        this.m_21441_(BlockPathTypes.WATER, 0.0f);
        gaits(
                new Gait("walk", 1.3f, 24f, 0.6f, 1.8f),
                new Gait("run", 1.9f, 12f, 0.7f, 1.6f),
                0.11f, "turn"
        );

        brain().register(new Maul(this));
        brain().register(new Spit(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 28.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.07)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22277_, 20.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Amphibious navigation, together with the zero water cost set above, lets paths cross
        // water as freely as land.
        return new AmphibiousPathNavigation(this, level);
    }

    @Override public String kind() { return "bog_lurker"; }

    /** True while in the hidden state. */
    public boolean isLurking() { return getState() == 0; }

    @Override protected String noticeAnimation() {
        // It only erupts when it is hidden out of water, that is when it is buried; hidden in
        // water, it roars instead.
        erupting = getState() == 0 && !m_20069_();
        return erupting ? "notice" : "roar";
    }
    @Override protected int noticeLength() { return erupting ? 20 : 15; }
    @Override protected int hitLength() { return 8; }
    @Override protected int reelLength() { return 30; }
    @Override protected int deathLength() { return 42; }

    /**
     * The range rises from 2.6 to 5.5 against a target above it, matching the reduced spit
     * minimum.
     */
    @Override protected double attackRange() {
        // Reaches further at a target standing above it.
        return aloft(m_5448_()) ? 5.5 : 2.6;
    }

    /**
     * Against a target above it, the maul is ruled out and every other move is
     * favoured.
     */
    @Override
    public float weigh(CombatMove<?> move, float score, LivingEntity target) {
        float s = super.weigh(move, score, target);
        // Only positive scores are changed: a Spit scored 4 becomes 12 against a target above it,
        // and the Maul becomes 0. Scores of zero or below pass through unchanged.
        if (s > 0 && aloft(target)) return move instanceof Maul ? 0 : s * 3f;
        return s;
    }

    @Override protected double holdRange() { return 6.5; }
    @Override protected int pool(CombatMove<?> move) { return move instanceof Spit ? 2 : 1; }
    @Override protected boolean throwsThings() { return true; }
    @Override protected boolean reachesAfar() { return true; }
    @Override protected SoundEvent noticeSound() { return null; }
    @Override public float maxPoise() { return 11f; }
    @Override public float turnRate() { return 8f; }
    @Override public double runSpeed() { return 0.17; }
    @Override public double reachHeight() { return 2.5; }

    // --- Senses --------------------------------------------------------------

    @Override protected double sightRange() { return getState() == 0 ? 0.0 : 11.0; }
    @Override protected float sightHalfAngle() { return 70f; }
    @Override protected double hearRange() { return 7.0; }
    @Override protected double touchRange() { return 2.0; }
    @Override protected boolean sureBySound() { return true; }
    @Override protected boolean investigates() { return false; }

    @Override
    protected void suspect(Vec3 where, int ticks, boolean walk) {
        // Ignores suspicious noises while lurking.
        if (getState() != 0) super.suspect(where, ticks, walk);
    }

    // --- Leash and chase -----------------------------------------------------

    @Override protected double leash() { return 24.0; }
    @Override protected double chaseRange() { return 20.0; }
    @Override protected int loseSightTicks() { return 80; }

    @Override protected double runBeyond() { return 4.5; }
    @Override protected boolean givesGround() { return false; }

    // --- Animation -----------------------------------------------------------

    @Override
    protected String heldPose() {
        // Hidden in water, it uses the "lurk" pose; hidden on land, it uses "dug".
        if (getState() == 0) return m_20069_() ? "lurk" : "dug";
        return "idle";
    }

    @Override protected String[] oneShots() { return LurkerAnims.ONE_SHOTS; }

    @Override
    protected void onNotice(ServerLevel level, LivingEntity who, boolean struck) {
        // Being struck skips the notice effects and the forced maul alike.
        if (struck) return;
        if (erupting) {
            sound(ModSounds.LURKER_ERUPT.get(), 1.2f, 0.92f + f_19796_.m_188501_() * 0.16f);
            Vfx.burst(level, m_20182_().m_82520_(0, 0.2, 0), 14, 0.20f, 0.8f, 13, 2)
                    .color(0xFF5E4A2C).range(40).send();
        } else {
            sound(ModSounds.LURKER_ROAR.get(), 1.1f, 0.92f + f_19796_.m_188501_() * 0.16f);
            if (m_20069_()) {
                Vfx.burst(level, m_20182_().m_82520_(0, 0.6, 0), 12, 0.18f, 0.8f, 13, 2)
                        .color(0xFF9CC8D8).range(40).send();
            }
        }

        // Maul at once when the target is close and no other mob nearby is
        // already on it.
        if (who.m_20280_(this) < 36
                && level.m_6443_(CommonMob.class, m_20191_().m_82377_(9, 4, 9),
                        other -> other != this && other.m_6084_() && other.m_5448_() == who).isEmpty()) {
            brain().force("maul");
        }
    }

    @Override protected void onPostReached(ServerLevel level) {
        // Sinks back down when it ends up out of the water.
        if (!m_20069_()) {
            playAction("sink");
            sound(ModSounds.LURKER_SINK.get(), 0.8f, 1.0f);
        }
    }

    @Override
    protected void onStrollHome(ServerLevel level) {
        // The same sink as above, but quieter and higher pitched.
        if (!m_20069_()) {
            playAction("sink");
            sound(ModSounds.LURKER_SINK.get(), 0.35f, 1.1f);
        }
    }

    @Override
    protected void deathEffect(ServerLevel level) {
        Vfx.burst(level, m_20182_().m_82520_(0, 0.3, 0), 10, 0.10f, 0.7f, 13, 2)
                .color(0xFF5E4A2C).range(32).send();
    }

    // --- Holding the surface -------------------------------------------------

    @Override
    public void steer(Vec3 dir, double speed) {
        // On land it clears swim, so that the next swim in water starts from rest.
        if (!m_20069_()) {
            swim = Vec3.f_82478_;
            super.steer(dir, speed);
            return;
        }
        // Moves 30% of the way toward 1.25 × the requested velocity on each call: from rest at
        // speed 0.17, x goes 0.064, then 0.108, approaching 0.2125.
        swim = swim.m_165921_(dir.m_82490_(speed * 1.25), 0.3);
        m_20334_(swim.f_82479_, afloat(), swim.f_82481_);
    }

    /** Vertical speed that keeps it near the water surface. */
    private double afloat() {
        // Deeper than 0.66, it rises by 0.05 per call up to 0.14. Between 0.50 and 0.66, a sinking
        // speed is halved (−0.08 becomes −0.04). Otherwise the vertical speed is left as it is.
        double vy = m_20184_().f_82480_;
        double depth = m_204036_(FluidTags.f_13131_);
        if (depth > 0.66) return Math.min(vy + 0.05, 0.14);
        if (depth > 0.50 && vy < 0.0) return vy * 0.5;
        return vy;
    }

    @Override
    protected void halt() {
        // In water, halting cancels horizontal motion but keeps holding the surface, instead of
        // using the parent's halt.
        if (m_20069_() && !m_21224_()) {
            swim = Vec3.f_82478_;
            m_20334_(0, afloat(), 0);
            return;
        }
        super.halt();
    }

    public boolean m_6063_() { return false; }
    @Override public boolean m_6914_(LevelReader level) { return level.m_45784_(this); }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Only natural spawns are moved; spawns for any other reason stay where they were placed.
        if (reason == MobSpawnType.NATURAL) settleInWater(level);
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /**
     * Moves a natural spawn onto a nearby water block with air above and a solid
     * floor below, if one is found within a few tries.
     */
    private void settleInWater(ServerLevelAccessor level) {
        BlockPos at = m_20183_();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();

        // Makes 16 tries, each at a random column within ±5 blocks, scanning from one block above
        // the spawn down to three below. A water cell with air above ends the try whether or not
        // it is accepted. If no try succeeds, the spawn stays where it was.
        for (int i = 0; i < 16; i++) {
            int x = at.m_123341_() + f_19796_.m_188503_(11) - 5;
            int z = at.m_123343_() + f_19796_.m_188503_(11) - 5;
            int y = at.m_123342_() + 1;
            while (y >= at.m_123342_() - 3) {
                p.m_122178_(x, y, z);
                if (!level.m_46805_(p)) break;
                if (!level.m_6425_(p).m_205070_(FluidTags.f_13131_)
                        || !level.m_8055_(p.m_7494_()).m_60795_()) { y--; continue; }

                BlockPos below = p.m_7495_();
                if (level.m_8055_(below).m_60783_(level, below, Direction.UP)
                        && level.m_45772_(m_6095_().m_20680_().m_20384_(x + 0.5, y, z + 0.5))) {
                    // Centres it on the water block, keeping its yaw and setting pitch to 0.
                    m_7678_(x + 0.5, y, z + 0.5, m_146908_(), 0f);
                    return;
                }
                break;
            }
        }
    }

    @Override
    public void m_6075_() {
        super.m_6075_();

        // Pushes itself free when stuck inside a block.
        if (!m_9236_().f_46443_ && f_19797_ % 5 == 0 && !isLurking() && m_5830_()) outOfTheWall();
    }

    private void outOfTheWall() {
        AABB box = m_20191_();
        // Checks up to 48 offsets, radius first (0.5, 1, 1.5), then 8 directions 45° apart, level
        // before one block up; it moves to the first free box, so the nearest level spot wins. If
        // none is free, it stays put.
        for (double r : new double[]{0.5, 1.0, 1.5}) {
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI / 4.0;
                double dx = Math.cos(a) * r;
                double dz = Math.sin(a) * r;
                for (double dy : new double[]{0.0, 1.0}) {
                    if (m_9236_().m_45756_(this, box.m_82386_(dx, dy, dz))) {
                        m_6034_(m_20185_() + dx, m_20186_() + dy, m_20189_() + dz);
                        return;
                    }
                }
            }
        }
    }

    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return 0.5f; }

    @Override
    protected SoundEvent m_7515_() {
        // While hidden, it calls the lure sound one time in three and is otherwise silent; when
        // not hidden, it uses the idle sound.
        return isLurking()
                ? (f_19796_.m_188503_(3) == 0 ? ModSounds.LURKER_LURE.get() : null)
                : ModSounds.LURKER_IDLE.get();
    }

    @Override public int m_8100_() { return 200; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.LURKER_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.LURKER_DEATH.get(); }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(ModSounds.LURKER_STEP.get(), 0.35f, 0.85f + f_19796_.m_188501_() * 0.3f);
    }

    /**
     * Never true while hidden; otherwise the parent decides.
     */
    @Override public boolean m_6094_() { return getState() != 0 && super.m_6094_(); }
    /**
     * Returns false for every fall, whatever the distance.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    boolean seesTarget() { return sees; }

    /** Where the gob leaves from. */
    Vec3 mouth() {
        // 0.8 blocks ahead along its yaw and 0.55 above its position.
        return m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(0.8)).m_82520_(0, 0.55, 0);
    }
}
