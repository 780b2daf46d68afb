package com.melvadex.entity.mob;

import com.melvadex.config.MelvaDexConfig;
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
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Ember Wraith: a flying mob that hovers a little above the ground and keeps its distance.
 * It shoots a ranged {@link Bolt} and answers targets that come close with {@link Smoulder}, a
 * burst of fire around itself. Its hits can set the target on fire (config-gated).
 */
public class EmberWraithEntity extends CommonMob {

    public static final List<String> IDS = List.of("bolt", "smoulder");

    /** Height it holds over the ground below it. */
    private static final double HOVER = 0.5;

    /** Horizontal velocity, eased toward the wished one each tick so turns stay smooth. */
    private Vec3 drift = Vec3.f_82478_;
    /** The floor it is holding, read once and re-read every fourth tick rather than every tick. */
    private double floor = Double.NaN;

    public EmberWraithEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
        this.m_20242_(true); //floats: its height is steered in lift()
        gaits(new Gait("walk", 1.0f, 24.0f, 1.0f, 1.0f), null, 99.0f, null);
        brain().register(new Bolt(this));
        brain().register(new Smoulder(this));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 22.0)
                .m_22268_(Attributes.f_22281_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.07)
                .m_22268_(Attributes.f_22278_, 0.2)
                .m_22268_(Attributes.f_22277_, 24.0);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        return nav;
    }

    @Override
    public String kind() { return "ember_wraith"; }

    @Override
    protected int noticeLength() { return 19; }

    @Override
    protected String[] oneShots() { return WraithAnims.ONE_SHOTS; }

    @Override
    protected int hitLength() { return 8; }

    @Override
    protected int reelLength() { return 28; }

    @Override
    protected int deathLength() { return 40; }

    @Override
    protected double attackRange() { return 9.5; }

    @Override
    protected double holdRange() { return 11.5; }

    @Override
    protected int pool(CombatMove<?> move) { return move instanceof Bolt ? 2 : 0; } //Smoulder is forced from the footwork instead

    @Override
    protected boolean goesIn() { return false; }

    @Override
    protected boolean throwsThings() { return true; }

    @Override
    protected boolean reachesAfar() { return true; }

    @Override
    protected boolean wantsFreeMove(LivingEntity target) {
        // The square of 3.8 avoids a root. Footwork forces Smoulder only under 3.6, a tighter
        // radius.
        return m_20280_(target) < 14.44; //within Smoulder's reach (3.8), squared
    }

    @Override
    protected double sightRange() { return 14.0; }

    @Override
    protected float sightHalfAngle() { return 75.0f; }

    @Override
    protected double hearRange() { return 8.0; }

    @Override
    protected double leash() { return 28.0; }

    @Override
    public float maxPoise() { return 7.0f; }

    @Override
    public float turnRate() { return 12.0f; }

    @Override
    public double reachHeight() { return 8.0; }

    @Override
    public double runSpeed() { return 0.15; }

    @Override
    protected SoundEvent noticeSound() { return ModSounds.WRAITH_NOTICE.get(); }

    @Override
    protected void deathEffect(ServerLevel level) {
        Vfx.burst(level, m_20182_().m_82520_(0, 0.3, 0), 14, 0.07f, 0.6f, 11, 2).color(0xFF5C565A).range(32).send();
        Vfx.burst(level, m_20182_().m_82520_(0, 0.3, 0), 6, 0.1f, 0.4f, 2, 2).color(0xFFFF8424).range(32).send();
    }

    /** Sets the victim on fire, if the config allows it. */
    void ignite(LivingEntity victim, int seconds) {
        if (MelvaDexConfig.emberWraithIgnites()) victim.m_20254_(seconds);
    }

    boolean seesTarget() {
        return sees;
    }

    /* ------------------------------------------------------------- locomotion */

    /** Vertical speed that brings it back to hover height over the ground below it. */
    private double lift() {
        //the ground under it rarely changes between ticks, so it is read every fourth tick
        if (Double.isNaN(floor) || (f_19797_ + m_19879_()) % 4 == 0) {
            // Scan down from half a block above the feet for at most 8 blocks. The first block
            // that passes the test sets the floor to its top face (block y + 1). The floor is read
            // on the first call, while it is still NaN, and after that on every fourth tick,
            // phased by m_19879_(). Example: at y 70.3 the scan checks blocks 70 down to 63, and
            // if none passes, the floor is 64.3.
            BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(
                    Mth.m_14107_(m_20185_()), Mth.m_14107_(m_20186_() + HOVER), Mth.m_14107_(m_20189_()));
            double deck = m_20186_() - 6.0;
            for (int i = 0; i < 8; i++) { //nothing solid within this depth: take a floor six blocks down
                BlockState st = m_9236_().m_8055_(probe);
                if (!st.m_60812_(m_9236_(), probe).m_83281_() || !st.m_60819_().m_76178_()) {
                    deck = probe.m_123342_() + 1.0;
                    break;
                }
                probe.m_122184_(0, -1, 0);
            }
            floor = deck;
        }
        if (f_19862_) return 0.22; //caught on something: climb over it rather than push into it
        // Gain 0.2 per block of error, limited to 0.2 up and 0.25 down. Two blocks under hover
        // height gives 0.4, which is cut to 0.2.
        return Mth.m_14008_((floor + HOVER - m_20186_()) * 0.2, -0.25, 0.2);
    }

    @Override
    public void steer(Vec3 wishDir, double speed) {
        // At 0.14 per tick, about 78% of a change in the wished velocity is reached after 10 ticks
        // (0.86^10 ≈ 0.22).
        drift = drift.m_165921_(wishDir.m_82490_(speed), 0.14); //eases toward the wished velocity
        this.m_20334_(drift.f_82479_, lift(), drift.f_82481_);
    }

    @Override
    protected void halt() {
        // Keeps 60% each tick, so after 5 ticks about 8% of the speed is left.
        drift = drift.m_82490_(0.6); //bleeds off rather than stopping dead
        // While m_21224_() holds, the current vertical velocity is kept instead of the hover lift.
        this.m_20334_(drift.f_82479_, m_21224_() ? m_20184_().f_82480_ : lift(), drift.f_82481_);
    }

    /* ------------------------------------------------------------ move hooks */

    @Override
    protected void moveStarted(CombatMove<?> move) {
        super.moveStarted(move);
        // Each move starts from rest, so no glide carries over from the footwork.
        drift = Vec3.f_82478_;
    }

    @Override
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {
        super.moveEnded(move, interrupted);
        // The cooldown counts from when Smoulder ends, interrupted or not, so with 200 ticks it
        // can be forced again 200 ticks after it stops.
        if (move instanceof Smoulder)
            smoulderReadyAt = f_19797_ + move.cooldown();
        // Puts the float flag back after a move while m_6084_() holds; the flag is only cleared on
        // death.
        if (m_6084_()) this.m_20242_(true);
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        this.m_20242_(false); //falls once dead
    }

    /* -------------------------------------------------------------- the brain */

    private Vec3 want = Vec3.f_82478_; //heading planned by the footwork
    private double wantSpeed;          //speed planned by the footwork
    private int side = 1;              //which way it circles the target
    private int sideFor;               //ticks until the circling side is picked again
    private int smoulderReadyAt;       //tick from which Smoulder may be forced again

    @Override
    protected void footwork(CombatBrain brain, ServerLevel level, LivingEntity target, double dist) {
        // A flinch skips all footwork, so the planned velocity is not applied that tick.
        if (isFlinching()) return;

        //a target this close gets Smoulder once it is off cooldown
        if (dist < 3.6 && f_19797_ >= smoulderReadyAt && !brain.isPassive() && !brain.hasForced())
            brain.force("smoulder");

        //the heading is only re-planned every other tick
        if ((f_19797_ + m_19879_() & 1) != 0) {
            // On odd-phase ticks it steers with the last plan. This still eases drift and re-reads
            // lift, so height keeps being held.
            turnToward(target.m_20182_(), turnRate());
            steer(this.want, wantSpeed);
            return;
        }

        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the target is straight above or below, it falls back to the facing direction so the
        // heading never becomes NaN.
        Vec3 toward = len < 1.0E-3 ? Vec3.m_82498_(0, m_146908_()) : new Vec3(dx / len, 0, dz / len);
        // Perpendicular to toward: (1,0,0) gives (0,0,1). Multiplied by side, it picks the
        // circling direction.
        Vec3 round = new Vec3(-toward.f_82481_, 0, toward.f_82479_);

        //hold further back while a squadmate has the volley, otherwise keep attack range
        Squad s = squad();
        // The band moves out from 9.5 to 11.5 only when it is in a squad of two or more and the
        // volley is not free for it.
        double prefer = s != null && s.size() > 1 && !s.volleyFree(m_19879_(), level.m_46467_())
                ? holdRange() : attackRange();

        if (!sees) {
            //no sight of the target: follow the route toward it
            Vec3 go = route(target);
            Vec3 d = go == null ? toward : new Vec3(go.f_82479_ - m_20185_(), 0, go.f_82481_ - m_20189_());
            // A route point closer than 0.2 blocks (0.2² = 0.04) gives no usable direction, so it
            // heads straight at the target.
            this.want = d.m_82556_() < 0.04 ? toward : d.m_82541_();
            wantSpeed = walkSpeed();
        } else if (dist > prefer + 2.5) {
            //too far: close in, running when far off
            this.want = toward;
            // Closing starts past prefer + 2.5 (12 or 14 blocks). It runs only beyond 17 blocks.
            wantSpeed = dist > 17 ? runSpeed() : walkSpeed();
        } else if (dist < 5.5) {
            //too close: back off, or slide sideways if the way back is blocked
            Vec3 away = toward.m_82490_(-1);
            if (clear(away, 1.2)) this.want = away;
            else {
                Vec3 slide = round.m_82490_(side);
                if (!clear(slide, 1.2)) { side = -side; slide = round.m_82490_(side); }
                this.want = clear(slide, 1.2) ? slide : Vec3.f_82478_;
            }
            // This is an identity check. It works because want is set to the Vec3.f_82478_
            // instance itself when no way is clear.
            wantSpeed = this.want == Vec3.f_82478_ ? 0 : runSpeed();
        } else {
            //in the band: circle the target, picking a side again now and then
            if (--sideFor <= 0) { sideFor = 20 + this.f_19796_.m_188503_(30); side = flank != 0 ? flank : (this.f_19796_.m_188499_() ? 1 : -1); }
            // A non-zero flank overrides the random pick of side each time it is chosen again.
            Vec3 slide = round.m_82490_(side);
            if (!clear(slide, 1.2)) { side = -side; slide = round.m_82490_(side); }
            // Adds a radial pull toward the band. At dist 12 with prefer 9.5 it pulls 0.75 inward
            // on top of 1 sideways; at dist 8 it pushes 0.45 outward.
            Vec3 ring = slide.m_82549_(toward.m_82490_((dist - prefer) * 0.3));
            this.want = ring.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : ring.m_82541_();
            wantSpeed = walkSpeed() * 0.8;
        }

        turnToward(target.m_20182_(), turnRate()); //keeps facing the target
        steer(this.want, wantSpeed);
    }

    /* ------------------------------------------------------------ bookkeeping */

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        return 1.65f;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    protected SoundEvent m_7515_() { return ModSounds.WRAITH_IDLE.get(); }

    @Override
    public int m_8100_() { return 180; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return ModSounds.WRAITH_HURT.get(); }

    @Override
    protected SoundEvent m_5592_() { return ModSounds.WRAITH_DEATH.get(); }

    @Override //no footstep sounds
    protected void m_7355_(BlockPos pos, BlockState state) { }

    @Override
    protected void m_7840_(double fallDistance, boolean onGround, BlockState block, BlockPos pos) { }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) { return false; }

    /** A ranged fire bolt that travels as a {@link Cinder} and stops at the first wall. */
    static final class Bolt extends CombatMove<EmberWraithEntity> {
        private Vec3 aim = Vec3.f_82478_;

        Bolt(EmberWraithEntity mob) { super(mob, "bolt"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 32; }
        @Override public int cooldown() { return 50; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 18.0; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 16; }
        @Override public String animation() { return "bolt"; }
        @Override public int recoveryFrom() { return 24; }

        @Override public boolean canStart(LivingEntity target) { return mob.seesTarget(); }

        @Override
        protected void onTick(int phase, @Nullable LivingEntity target) {
            // Flag 16 is raised through the wind-up. It is cleared at release and again in onStop,
            // so an interrupted bolt does not leave it set.
            if (at(4)) { mob.setFlag(16, true); sound(ModSounds.WRAITH_CHARGE.get(), 1.0f, 1.0f); }
            if (before(17)) track(target, 12);

            if (at(17)) {
                commit(7);
                // The aim is fixed here, once tracking has stopped at 17. Without a target it aims
                // at a point ahead.
                aim = target == null ? ahead(10, 0, 1.2) : target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
            }

            if (at(20)) {
                mob.setFlag(16, false);
                sound(ModSounds.WRAITH_BOLT.get(), 1.0f, 0.95f + mob.m_217043_().m_188501_() * 0.1f);
                Vec3 from = ahead(0.7, 0.2, 1.35);
                Vec3 dir = aim.m_82546_(from);
                // If the aim point sits at the muzzle, it shoots along the facing direction.
                dir = dir.m_82556_() < 1.0E-4 ? forward() : dir.m_82541_();
                // The line runs 22 blocks, past maxRange 18, so a target at the edge of range is
                // still covered.
                Vec3 to = from.m_82549_(dir.m_82490_(22));

                //the bolt stops at the first wall on its line
                HitResult wall = level().m_45547_(new ClipContext(
                        from, to, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, mob));
                // A blocked shot ends at the first collider hit. Fluids are ignored.
                if (wall.m_6662_() != HitResult.Type.MISS) to = wall.m_82450_();

                // The bolt travels at 0.7 blocks per tick, with a flight of at least 2 ticks. A
                // 14-block line takes 20 ticks.
                int ticks = Math.max(2, Mth.m_14165_(from.m_82554_(to) / 0.7));
                Vfx.missile(level(), from, to, ticks, 0.28f, 0, 0).send();
                mob.addHazard(new Cinder(from, to, ticks));
            }
        }

        @Override
        protected void onStop(boolean interrupted) { mob.setFlag(16, false); }
    }

    /** The bolt in flight: hits the first body on its line, once, and goes out there. */
    private static final class Cinder implements Hazard {
        private final Vec3 from, to;
        private final int ticks;
        private int age;

        Cinder(Vec3 from, Vec3 to, int ticks) { this.from = from; this.to = to; this.ticks = ticks; }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            //the segment this tick flies, so a fast bolt cannot step over someone standing in the middle of it
            Vec3 a = from.m_165921_(to, (double) age / ticks);
            age++;
            Vec3 b = from.m_165921_(to, Math.min(1.0, (double) age / ticks));

            LivingEntity hit = null;
            // Whichever entity comes first in the list is hit; the rest are ignored.
            for (LivingEntity e : Hits.inLine(owner, a, b, 0.4, 1.1)) { hit = e; break; }
            // Returning false keeps it flying. Reaching the end with no hit still plays the impact
            // at the end point.
            if (hit == null && age < ticks) return false;

            Vec3 at = hit != null ? hit.m_20182_().m_82520_(0, hit.m_20206_() * 0.55, 0) : b;
            // Fire is only set when the strike lands and the owner is an Ember Wraith.
            if (hit != null && Hits.strike(owner, hit, 1.0f, false) && owner instanceof EmberWraithEntity w)
                w.ignite(hit, 3);

            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.WRAITH_BOLT_HIT.get(),
                    owner.m_5720_(), 0.9f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
            Vfx.burst(level, at, 8, 0.14f, 0.3f, 2, 0).color(0xFFFF8424).range(40).send();
            return true;
        }
    }

    /** A close-range burst of fire around itself, after which it drifts away from the target. */
    static final class Smoulder extends CombatMove<EmberWraithEntity> {
        private Vec3 away = Vec3.f_82478_;

        Smoulder(EmberWraithEntity mob) { super(mob, "smoulder"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 48; }
        @Override public int cooldown() { return 200; }
        @Override public double maxRange() { return 3.8; }
        @Override public int tags() { return 1072; }
        @Override public int weight() { return 30; }
        @Override public int recovery() { return 10; }
        @Override public String animation() { return "smoulder"; }
        @Override public int recoveryFrom() { return 26; }

        @Override
        protected void onTick(int phase, @Nullable LivingEntity target) {
            if (at(3)) {
                mob.setFlag(16, true);
                sound(ModSounds.WRAITH_CURL.get(), 1.0f, 1.0f);
                Vfx.burst(level(), feet().m_82520_(0, 1.1, 0), 12, 0.14f, 2.6f, 2, 4).color(0xFFFF8424).range(40).send();
            }
            // It halts every tick up to 15, bleeding drift off instead of leaving the footwork
            // velocity in place.
            if (before(15)) { track(target, 6); mob.halt(); } //holds still through the wind-up

            if (at(15)) {
                mob.setFlag(16, false);
                sound(ModSounds.WRAITH_BURST.get(), 1.1f, 1.0f);
                Vec3 at = feet().m_82520_(0, 0.15, 0);
                Vfx.ring(level(), at, 0.5f, 3.4f, 0.55f).color(0xFFFF8424).duration(9).range(40).send();
                Vfx.burst(level(), at.m_82520_(0, 0.6, 0), 16, 0.3f, 0.4f, 2, 1).color(0xFFFFBC50).range(40).send();
                // The hit radius of 3.3 is a little smaller than maxRange 3.8 and the force
                // distance of 3.6.
                for (LivingEntity e : Hits.inRadius(mob, feet(), 3.3, 2.6)) {
                    if (Hits.strike(mob, e, 0.8f, false)) { Hits.shove(e, feet(), 0.9, 0.25); mob.ignite(e, 2); }
                }
                //escape away from the target: try straight back first, then turning further off it;
                //if no direction is clear it stays put
                Vec3 aim = target == null ? forward().m_82490_(-1)
                        : feet().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
                aim = aim.m_82556_() < 1.0E-4 ? forward().m_82490_(-1) : aim.m_82541_();
                away = Vec3.f_82478_;
                // Tries straight back, then 40° and 85° to each side. A direction counts only if
                // both 2 and 4.5 blocks are clear; if none is, away stays zero.
                for (float degrees : new float[]{0, 40, -40, 85, -85}) {
                    Vec3 dir = aim.m_82524_(degrees * 0.017453292F);
                    if (mob.clear(dir, 2.0) && mob.clear(dir, 4.5)) { away = dir; break; }
                }
            }
            if (between(16, 25)) { //the drift away, slowing as it goes
                // With span(16, 25) going from 0 to 1, the speed falls from 0.85 to 0.17.
                double out = 0.85 * (1.0 - 0.8 * span(16, 25));
                // Vertical velocity is zeroed, so the hover lift does not act during the drift.
                mob.m_20334_(away.f_82479_ * out, 0, away.f_82481_ * out);
                mob.f_19812_ = true;
                if (every(3)) Vfx.burst(level(), feet().m_82520_(0, 0.9, 0), 3, 0.04f, 0.4f, 11, 0).color(0xFF777074).range(32).send();
            }
            // It stops the drift at 26, the same phase recoveryFrom gives.
            if (at(26)) mob.halt();
        }

        @Override
        protected void onStop(boolean interrupted) { mob.setFlag(16, false); }
    }
}
