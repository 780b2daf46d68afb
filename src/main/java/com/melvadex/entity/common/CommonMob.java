package com.melvadex.entity.common;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.vfx.Vfx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Shared base for the common enemies: awareness and its states, hearing, memory,
 * chasing and giving up, patrols around a post, squad turn-taking, footwork and the
 * model's poses. A concrete mob supplies its name, timings, ranges, sounds and the
 * pool each move is drawn from.
 */
public abstract class CommonMob extends CombatMob {

    /** A walk (or run) clip played at a rate that matches how fast the mob covers
     * ground.
     *
     * @param name		the animation name
     * @param travel	how far one cycle of the clip moves, in blocks
     * @param cycle		how many ticks that cycle takes at normal speed
     * @param min		slowest play-rate allowed
     * @param max		fastest play-rate allowed
     */
    public record Gait(String name, float travel, float cycle, float min, float max) {}
    /** Walking its beat around the post. */
    public static final int STATE_PATROL = 6;
    /** Unaware, but looking into something; see tickSuspicious(). */
    public static final int STATE_SUSPICIOUS = 7;

    /** Entity flag bit for a move's telegraph; cleared whenever the move ends. */
    public static final int TELL = 16;

    /** First entity flag bit left free for subclasses. */
    protected static final int FIRST_FREE_FLAG = 32;

    /** Save tag marking bodies already set up by this class; see adoptNewBody(). */
    private static final String MARK = "CommonRework";

    /** The attributes adoptNewBody() resets to their defaults. */
    private static final Attribute[] BASICS = {Attributes.f_22276_, Attributes.f_22284_,
            Attributes.f_22281_, Attributes.f_22279_, Attributes.f_22277_, Attributes.f_22278_};

    /** How sure it is that someone is there, 0..1: climbs with every sighting while
     * unaware, bleeds off otherwise. Reaching 1 is a notice. */
    private float awareness;

    /** Where the current interest is, while in STATE_SUSPICIOUS; null otherwise. */
    @Nullable
    private Vec3 interest;
    /** Ticks left to look before shrugging it off. */
    private int interestTicks;
    /** True while it walks over to investigate, false while just watching. */
    private boolean interestWalk;

    /** Whether any player was within scan range on the last scan. */
    private boolean near = true;

    /** Until this tick its senses are dulled. */
    private int calmUntil;

    @Nullable
    private Squad squad;
    /** The current target as a player list, handed out by combatants(). */
    private List<ServerPlayer> party = List.of();

    /** Whether the target was in sight on the last scan. */
    protected boolean sees;
    @Nullable
    private Vec3 lastKnown;
    private int lostTicks;
    private int farTicks;
    /** Ticks the target has stayed close but out of reach above or below. */
    private int unreachTicks;
    private int stuck;
    /** How long the direct way to the target has been obstructed, capped at 40. */
    private int blocked;
    @Nullable
    private Vec3 lastPos;
    private int flinch;
    /** It may not ask for the front before this tick. */
    private int askAt;
    /** Whether it held the front on the last scan. */
    private boolean wasFront;
    /**
     * Starts far in the past, so a new mob may mend straight away.
     */
    private int lastHurtTick = -1000;

    /** Checks spent walking home without getting closer; enough of them and it takes
     * the spot it stands on as its post. */
    private int homeless;

    /** Direction footwork steers along. */
    private Vec3 want = Vec3.f_82478_;
    private double wantSpeed;
    /** Where it faces while following a path; null faces the target. */
    @Nullable
    private Vec3 face;

    /** Side it works around the target on, set from the squad's spread. */
    protected int flank;
    private int strafe = 1;
    private int strafeFor;

    // Path toward the target, refreshed every ten plans.
    @Nullable
    private Path path;
    private int pathNode;
    private int pathIn;

    /** Reused buffer for the squad's crowd push. */
    private final double[] push = new double[2];

    /** Whether it walks a beat around its post or holds it.  Rolled at spawn; saved. */
    private boolean patrol = true;
    /** Spawned by a structure: keeps its beat short. */
    private boolean posted;
    @Nullable
    private BlockPos beat;
    private boolean outbound = true;
    private int pause;
    private int beatTries;

    /** Look-around while standing still without a watch arc. */
    private int glance;
    private float glanceYaw;

    private Gait walk = new Gait("walk", 1f, 20f, 0.5f, 2f);
    @Nullable private Gait run;
    private float runFrom = 99f;
    @Nullable private String turnLoop;

    /** How much the head tracks, 0..1, eased on the client. */
    private float gaze = 1f, gazeO = 1f;
    /** Smoothed body yaw change per tick, for the turn-in-place legs. */
    private float turn, turnO;

    protected CommonMob(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        staggerLength = 24;
        brain().setFootwork(this::footwork);
        /* The server starts it idle. */
        if (!level.f_46443_) setState(0);
    }

    @Override
    protected void m_8099_() {}  // no vanilla goals: the brain drives it

    /** Animation/model name: assets read animation.<kind>.*. */
    public abstract String kind();

    /** Ticks of the notice pose before the fight starts. */
    protected abstract int noticeLength();
    /** Ticks of the hit flinch. */
    protected abstract int hitLength();
    /** Ticks of reeling. */
    protected abstract int reelLength();
    /** Ticks the body lies before it's gone. */
    protected abstract int deathLength();

    /** Distance it closes to while it holds the front. */
    protected abstract double attackRange();
    /** Where it holds when others are at the front. */
    protected abstract double holdRange();

    /** Which squad pool a move is drawn from: 1 the front, 2 the volley, anything
     * else neither. */
    protected abstract int pool(CombatMove<?> move);

    /** The alarm, if it has one. */
    @Nullable
    protected abstract SoundEvent noticeSound();

    /** What the body bursts into when it's gone. */
    protected void deathEffect(ServerLevel level) {}

    /** How far its eyes reach. */
    protected double sightRange() {
        return 16;
    }
    /** Half-angle of its vision cone, in degrees off where its head faces. */
    protected float sightHalfAngle() {
        return 60;
    }
    /** How far it hears a running player. */
    protected double hearRange() {
        return 9;
    }
    /** Distance at which a player is noticed whatever way it faces. */
    protected double touchRange() {
        return 1.5;
    }
    /** Whether a player it clearly hears is noticed outright instead of suspected. */
    protected boolean sureBySound() {
        return false;
    }

    /** Whether a sound sends it walking over to find the source, or just makes it
     * turn and watch. */
    protected boolean investigates() {
        return true;
    }

    /** How far from its post it will fight before giving up. */
    protected double leash() {
        return 30;
    }

    /** How far the target may get before the chase runs out. */
    protected double chaseRange() {
        return 26;
    }

    /** How long without sight of the target before it goes searching. */
    protected int loseSightTicks() {
        return 100;
    }

    /** Beyond this distance it runs rather than walks. */
    protected double runBeyond() {
        return 7;
    }
    /** Whether it backs off when the target is closer than it likes. */
    protected boolean givesGround() {
        return true;
    }

    /** Whether it keeps fighting a target it can't reach above or below it. */
    protected boolean reachesAfar() {
        return false;
    }

    /** Whether it may act outside its turn in a squad against this target. */
    protected boolean wantsFreeMove(net.minecraft.world.entity.LivingEntity target) {
        return false;
    }

    /** Whether it walks a beat around its post rather than holding it. */
    protected boolean patrols() {
        return true;
    }

    /** Called when a stroll brings it back to its post. */
    protected void onStrollHome(ServerLevel level) {}

    /** How far either way its idle gaze sweeps, in degrees; 0 for no sweep. */
    protected float watchArc() {
        return 0;
    }

    /** Damage multiplier for player hits while it's unaware. */
    protected float unawareBonus() {
        return 1.5f;
    }

    /** Legs clip for when standing still. */
    protected String legsStill() {
        return "legs_idle";
    }

    /** Whole-body clip for when standing still. */
    protected String heldPose() {
        int s = getState();
        return s == 0 || s == STATE_PATROL || s == 5 ? "post" : "idle";
    }

    /** Per-tick hook while at ease with players near. */
    protected void tickPost(ServerLevel level) {}

    /** Called when it notices someone; struck when it was hit first. */
    protected void onNotice(ServerLevel level, net.minecraft.world.entity.LivingEntity who, boolean struck) {}

    /** The notice clip. */
    protected String noticeAnimation() {
        return "notice";
    }

    /** Called when it gets back to its post. */
    protected void onPostReached(ServerLevel level) {}

    /** Speed while backing off. */
    protected double retreatSpeed() {
        return walkSpeed() * 0.7;
    }

    /** Called when it gives up a fight or goes searching. */
    protected void onDisengage(ServerLevel level) {}

    /**
     * Sets the gait the legs play and how the play-rate answers it.
     */
    protected void gaits(Gait walk, @Nullable Gait run, float runFrom,
            @Nullable String turnLoop) {

	    this.walk = walk;
	    this.run = run;
	    this.runFrom = runFrom;
	    this.turnLoop = turnLoop;
    }

    //---------------------------------------------------------------------------
    // Attention
    //---------------------------------------------------------------------------

    /** True in the calm states: idle, patrolling, suspicious and returning. */
    public boolean isUnaware() {
        int s = getState();
        return s == 0 || s == STATE_PATROL || s == STATE_SUSPICIOUS || s == 5;
    }

    /** Idle or patrolling. */
    public boolean isAtEase() {
        int s = getState();
        return s == 0 || s == STATE_PATROL;
    }

    public float awareness() {
        return awareness;
    }

    public boolean isPatrolling() {
        return patrol;
    }

    /** Its post. */
    @Nullable
    public BlockPos post() {
        return home;
    }

    /** Whether the hit flinch is playing. */
    public boolean isFlinching() {
        return flinch > 0;
    }

    /** Whether it holds its squad's front. */
    public boolean holdsFront() {
        return squad != null && squad.holdsFront(m_19879_(), m_9236_().m_46467_());
    }

    /** One-line state summary for debugging. */
    public String debugLine() {
        CombatMove<?> cur = brain().current();
        return "state " + getState() + (cur == null ? "" : " doing " + cur.id)
                + ", squad of " + squadSize()
                + (holdsFront() ? " (in front)" : "")
                + ", sees " + sees + ", blocked " + blocked
                + ", stuck " + stuck + ", moves started " + brain().movesStarted();
    }

    public int squadSize() {
        return squad == null ? 0 : squad.size();
    }

    /** The squad this mob fights in, or null until it engages. */
    @Nullable
    protected Squad squad() {
        return squad;
    }

    /** Whether any player was within scan range on the last scan. */
    protected boolean playersNear() {
        return near;
    }

    /** Every fifth tick, offset by entity id so mobs don't all scan together. */
    private boolean scanTick() {
        // With entity id 3, for example, it scans on ticks 2, 7, 12 and so on. Counters that add 5
        // per scan depend on this five-tick spacing.
        return (f_19797_ + m_19879_()) % 5 == 0;
    }

    //---------------------------------------------------------------------------
    // Brain driving
    //---------------------------------------------------------------------------

    @Override
    protected void serverTick(ServerLevel level) {
        if (flinch > 0) --flinch;
        switch (getState()) {
            case 0:  // idle
            case STATE_PATROL:
                tickAtEase(level);
                break;
            case STATE_SUSPICIOUS:
                tickSuspicious(level);
                break;
            case 1:  // noticing
                tickNotice(level);
                break;
            case 5:  // returning
                tickReturn(level);
                break;
            case 4:  // staggered
                tickStagger(level);
                break;
            default:
                tickEngaged(level);
                break;
        }
    }

    /** Standing at its post or walking its beat; with no players near it just stands. */
    private void tickAtEase(ServerLevel level) {
        if (scanTick()) {
            // A scan that finds someone changes the state, so it returns before healing or walking
            // on this tick.
            if (sense(level)) return;
            mend();
        }
        tickHazards(level);
        if (!near) {
            // With nobody in scan range it only stops once a second and skips the beat, the watch
            // and tickPost().
            if (f_19797_ % 20 == 0) halt();
            return;
        }
        if (getState() == STATE_PATROL) walkBeat();
        else standWatch();
        tickPost(level);
    }

    /** Stands and watches: settles into its post's heading, sweeps its gaze where
     * watchArc() gives one or glances around now and then, and sets off on its beat
     * once the pause runs out. */
    private void standWatch() {
        halt();
        // It only turns to the post's heading when standing at home and about to set out, not
        // while pausing at the far end of the beat.
        if (home != null && outbound && Hits.flat(m_20182_(), Vec3.m_82539_(home)) < 1.5) {
            turnToYaw(homeYaw, 6f);
        }
        float arc = watchArc();
        if (arc > 0) {
            if (f_19797_ % 5 == 0) {
                // The sweep follows a sine of the tick count with a period of about 209 ticks; the
                // entity id shifts the phase so neighbours don't sweep in step.
                float yaw = f_20883_ + Mth.m_14031_((f_19797_ * 0.03f) + m_19879_()) * arc;
                Vec3 dir = Vec3.m_82498_(0, yaw);
                m_21563_().m_24950_(m_20185_() + dir.f_82479_ * 8, m_20188_(),
                        m_20189_() + dir.f_82481_ * 8, 3f, 10f);
            }
        } else if (arc <= 0) {
            if (glance > 0) {
                glance--;
                Vec3 dir = Vec3.m_82498_(0, glanceYaw);
                m_21563_().m_24950_(m_20185_() + dir.f_82479_ * 8, m_20188_(),
                        m_20189_() + dir.f_82481_ * 8, 4f, 10f);
            } else if (f_19796_.m_188501_() < 0.02f) {
                // A 2% chance per tick starts a glance lasting 20 to 39 ticks, aimed up to 75°
                // either side of the body.
                glance = 20 + f_19796_.m_188503_(20);
                glanceYaw = f_20883_ + (f_19796_.m_188501_() - 0.5f) * 150f;
            }
        }
        // The pause only counts down for a patrolling mob with a post. On the return leg no beat
        // is needed, so it sets off home as soon as the pause runs out.
        if (patrol && home != null && --pause <= 0) {
            if (outbound && beat == null) chooseBeat();
            if (outbound && beat == null) {  // no beat found; try again later
                pause = 30;
            } else {
                setState(STATE_PATROL);
            }
        }
    }

    /** Random pause in ticks: geometric, about six seconds on average, clamped to
     * 12..600. */
    private int strollPause() {
        double u = 1.0 - f_19796_.m_188500_();  // (0,1] keeps log() finite
        // Inverse-transform draw from a geometric distribution with a 1-in-120 chance per tick, so
        // the mean is about 120 ticks. For example u = 0.5 gives ln 0.5 / ln 0.99167 ≈ 82.8, which
        // rounds up to 83 ticks. u = 1 gives 0, and the clamp lifts that to 12.
        return Mth.m_14045_((int) Math.ceil(Math.log(u) / Math.log(0.9916666666666667)), 12, 600);
    }

    /** Walks to the far end of its beat, or back home. Arriving (or giving up after
     * 400 ticks) turns it around and pauses; arriving home forgets the beat. */
    private void walkBeat() {
        net.minecraft.core.BlockPos goal = outbound ? beat : home;
        if (goal == null) { setState(0); return; }
        if (Hits.flat(m_20182_(), Vec3.m_82539_(goal)) < 1.1 || stateTicks > 400) {
            // Arrived, or took too long.
            boolean home = !outbound;
            outbound = !outbound;
            pause = strollPause();
            setState(0);
            if (home) {
                // The beat is forgotten at home, so every trip out picks a fresh spot.
                beat = null;
                beatTries = 0;
                if (m_9236_() instanceof ServerLevel level) onStrollHome(level);
            }
            return;
        }
        Vec3 dir = brain().headingTo(goal);
        turnToward(m_20182_().m_82549_(dir.m_82490_(4)), turnRate());
        steer(dir, walkSpeed() * 0.8);
    }

    /** Picks a reachable floor spot some blocks from home as the far end of its beat.
     * After too many failed tries it rests a while. */
    private void chooseBeat() {
        if (home == null) return;
        if (++beatTries > 5) { beatTries = 0; pause = 200; return; }
        float angle = f_19796_.m_188501_() * 6.2831855f;
        // Structure spawns pick a spot 2 to 4 blocks out; others pick 4 to 9.
        int far = posted ? 2 + f_19796_.m_188503_(3) : 4 + f_19796_.m_188503_(6);
        net.minecraft.core.BlockPos at = home.m_7918_(
                Mth.m_14143_(Mth.m_14089_(angle) * far), 0,
                Mth.m_14143_(Mth.m_14031_(angle) * far));
        net.minecraft.core.BlockPos floor = floorNear(at, 3);
        if (floor == null) return;
        net.minecraft.world.level.pathfinder.Path way = m_21573_().m_7864_(floor, 0);
        // The path must also be short: at most far × 2 + 4 nodes, e.g. 14 for far = 5. A spot
        // reachable only by a long detour is dropped and retried later.
        if (way != null && way.m_77403_() && way.m_77398_() <= far * 2 + 4) {
            beat = floor;
            beatTries = 0;
        }
    }

    /** Looking into something: watches the spot, or walks over to it, until the
     * interest times out, then heads home. */
    private void tickSuspicious(ServerLevel level) {
        tickHazards(level);
        if (scanTick() && sense(level)) {
            if (getState() != STATE_SUSPICIOUS) return;  // it noticed someone
        }
        Vec3 where = interest;
        // Decremented before the test, so an interest of 40 gives 39 ticks of looking.
        if (where != null && --interestTicks > 0) {
            // Looks 1.2 blocks above the spot, at about body height rather than at the feet.
            m_21563_().m_24950_(where.f_82479_, where.f_82480_ + 1.2, where.f_82481_,
                    20f, 20f);
            // It stands and turns for the first 12 ticks before walking over, and it stops within
            // 2.5 blocks of the spot.
            if (interestWalk && Hits.flat(m_20182_(), where) > 2.5 && stateTicks > 12) {
                Vec3 dir = brain().headingTo(net.minecraft.core.BlockPos.m_274446_(where));
                turnToward(m_20182_().m_82549_(dir.m_82490_(4)), turnRate());
                steer(dir, walkSpeed());
            } else {
                turnToward(where, turnRate());
                halt();
            }
            return;
        }
        interest = null;
        setState(5);  // saw nothing: return
    }

    /** The notice pose: held in place facing the target, then the fight begins. */
    private void tickNotice(ServerLevel level) {
        halt();
        tickHazards(level);
        net.minecraft.world.entity.LivingEntity target = m_5448_();
        if (target != null) turnToward(target.m_20182_(), turnRate());
        if (stateTicks >= noticeLength()) {
            setFlag(1, false);
            setState(2);
            brain().delay(4);
        }
    }

    /** The way home: settles on its post's heading once there; if it stops making
     * progress it takes the spot it's on as its post. */
    private void tickReturn(ServerLevel level) {
        tickHazards(level);
        if (scanTick()) {
            if (sense(level)) return;
            mend();
        }
        if (home == null) { setState(0); return; }
        Vec3 post = Vec3.m_82539_(home);
        double d = Hits.flat(m_20182_(), post);
        // Arrival means within 1 block across and 3 blocks vertically. It must then also face
        // within 6° of the post's heading before it counts as home.
        if (d < 1.0 && Math.abs(m_20186_() - post.f_82480_) < 3) {
            halt();
            turnToYaw(homeYaw, turnRate());
            if (Math.abs(Mth.m_14177_(m_146908_() - homeYaw)) < 6) {
                outbound = true;
                pause = 40;  // don't walk straight back out again
                setState(0);
                onPostReached(level);
            }
            return;
        }
        Vec3 dir = brain().headingTo(home);
        turnToward(m_20182_().m_82549_(dir.m_82490_(4)), turnRate());
        steer(dir, walkSpeed());
        // Once a second: five checks in a row without moving and it gives up on home.
        if (stateTicks % 20 == 0) {
            if (lastPos != null && m_20182_().m_82557_(lastPos) < 0.25) {
                // Checks come every 20 ticks; moving under 0.5 blocks (0.25 squared) five times in
                // a row, about 100 ticks, makes it adopt the spot as its post.
                if (++homeless >= 5) adoptPost();
            } else {
                homeless = 0;
            }
            lastPos = m_20182_();
        }
    }

    /** Takes the spot it stands on as its post. */
    private void adoptPost() {
        home = m_20183_();
        homeYaw = m_146908_();
        beat = null;
        beatTries = 0;
        homeless = 0;
    }

    /** Turns the body toward a yaw by at most maxTurn degrees. */
    private void turnToYaw(float yaw, float maxTurn) {
        float now = Mth.m_14148_(m_146908_(), yaw, maxTurn);
        m_146922_(now);
        f_20883_ = now;
    }

    /** Some time after its last hurt it heals slowly and its poise refills. */
    private void mend() {
        // Healing waits 100 ticks after the last hurt, then gives 1 health per call. The call runs
        // on scan ticks while at ease or returning.
        if (f_19797_ - lastHurtTick > 100) {
            if (m_21223_() < m_21233_()) m_5634_(1);
            poise = maxPoise();
        }
    }

    /** Looks and listens for players. Returns true when it saw or heard one (and
     * noticed or suspected them). Also records whether any player is near. */
    private boolean sense(ServerLevel level) {
        List<net.minecraft.server.level.ServerPlayer> players = level.m_6907_();
        net.minecraft.server.level.ServerPlayer seen = null;
        double seenD2 = Double.MAX_VALUE;
        net.minecraft.server.level.ServerPlayer heard = null;
        boolean anyone = false;
        boolean dull = f_19797_ < calmUntil;
        // While suspicious, sight reaches 25% farther and the cone widens by 15°; with the
        // defaults that is 20 blocks and ±75°. Dulled senses cut sight and hearing to 60%, e.g.
        // 9.6 and 5.4 blocks.
        double sight = sightRange() * (getState() == STATE_SUSPICIOUS ? 1.25 : 1)
                * (dull ? 0.6 : 1);
        float half = sightHalfAngle() + (getState() == STATE_SUSPICIOUS ? 15f : 0f);
        double hear = hearRange() * (dull ? 0.6 : 1);
        double touch = touchRange();
        for (int i = 0, n = players.size(); i < n; i++) {
            net.minecraft.server.level.ServerPlayer p = players.get(i);
            if (!p.m_6084_() || p.m_5833_()) continue;
            double dx = p.m_20185_() - m_20185_();
            double dy = p.m_20186_() - m_20186_();
            double dz = p.m_20189_() - m_20189_();
            double d2 = dx * dx + dz * dz;
            if (d2 > 48 * 48 || Math.abs(dy) > 24) continue;  // out of scan range
            // Creative players still count as near; that keeps an at-ease mob awake without
            // letting it sense them.
            anyone = true;
            if (p.m_7500_() || Math.abs(dy) > 7) continue;  // creative players are ignored
            double d = Math.sqrt(d2);
            // Touch range ends the scan at once, so later players can neither replace this one nor
            // be heard.
            if (d <= touch && Math.abs(dy) < 2.5) {
                seen = p;
                seenD2 = -1;  // noticed outright
                break;
            }
            // Sneaking is silent, sprinting carries the full range, walking less than half.
            if (heard == null && d <= hear) {
                // With the default 9-block hearing, a sprinter is heard at up to 9 blocks and a
                // walker at up to 4.05.
                double loud = p.m_6047_() ? 0 : p.m_20142_() ? 1
                        : (Math.abs(p.f_19787_ - p.f_19867_) > 0.005f ? 0.45 : 0);
                // Only the first audible player in list order is kept; seeing someone overrides
                // hearing anyone.
                if (loud > 0 && d <= hear * loud) heard = p;
            }
            if (d2 < seenD2 && d <= sight * p.m_20968_(this)) {
                // Yaw toward the player, compared with where the head faces.
                float to = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
                // Among players that pass the cone and line-of-sight test, the closest one is
                // kept.
                if (Math.abs(Mth.m_14177_(to - f_20885_)) <= half
                        && m_142582_(p)) {
                    seen = p;
                    seenD2 = d2;
                }
            }
        }
        near = anyone;
        if (seen != null) {
            // The closer it is, the faster awareness climbs.
            double d = seenD2 < 0 ? 0 : Math.sqrt(seenD2);
            // With the default 16-block sight: under 7.2 blocks one sighting is a notice; under 12
            // blocks three scans are needed (3 × 0.34 = 1.02); farther out it takes five. Touch
            // range sets d to 0, so it always notices at once.
            awareness += d < sight * 0.45 ? 1 : d < sight * 0.75 ? 0.34f : 0.2f;
            if (awareness >= 1) {
                notice(seen, false);
                return true;
            }
            suspect(seen.m_20182_(), 40, false);
            return true;
        }
        if (heard != null) {
            if (sureBySound()) {
                notice(heard, false);
                return true;
            }
            // A sound is enough for a suspicion, not for a notice.
            awareness = Math.max(awareness, 0.4f);
            suspect(heard.m_20182_(), 70, true);
            return true;
        }
        // Each scan without a sighting or sound bleeds 0.1, so a full bar drains over ten scans,
        // about 50 ticks.
        awareness = Math.max(0, awareness - 0.1f);
        return false;
    }

    /** Something worth a look at where: turns suspicious, watching it, or walking
     * over when walk is set and it investigates. A running interest is extended,
     * never shortened. */
    protected void suspect(Vec3 where, int ticks, boolean walk) {
        // A mob that is fighting, noticing or staggered ignores suspicions.
        if (!isUnaware()) return;
        interest = where;
        interestTicks = Math.max(interestTicks, ticks);
        // Overwritten on every call, so a later sighting (which passes walk as false) turns a walk
        // into a watch.
        interestWalk = walk && investigates();
        if (getState() != STATE_SUSPICIOUS) setState(STATE_SUSPICIOUS);
    }

    /** A noise at where, maybe made by maker: grounds for suspicion, or a notice of
     * the maker for mobs that are sure by sound and the maker is within earshot. */
    public void hearNoise(Vec3 where, @Nullable net.minecraft.world.entity.LivingEntity maker) {
        // While calmed after giving up, noises are ignored entirely, not just heard over a shorter
        // range.
        if (!isUnaware() || f_19797_ < calmUntil || !m_6084_()) return;
        if (sureBySound() && maker != null && Hits.isVictim(this, maker)
                && m_20280_(maker) < hearRange() * hearRange()) {
            notice(maker, false);
            return;
        }
        awareness = Math.max(awareness, 0.5f);
        suspect(where, 80, true);
    }

    /** Spotted or struck: picks who as its target and starts the fight, through the
     * notice pose unless it was struck, then shouts to allies nearby. Already
     * fighting, it only takes who if it has no target. */
    public void notice(net.minecraft.world.entity.LivingEntity who, boolean struck) {
        if (!(m_9236_() instanceof ServerLevel level) || !m_6084_() || !Hits.isVictim(this, who)) {
            return;
        }
        // Already fighting, it never changes targets here; it only fills an empty target slot.
        if (!isUnaware()) {
            if (m_5448_() == null) m_6710_(who);
            return;
        }
        String anim = noticeAnimation();
        awareness = 1;
        interest = null;
        interestTicks = 0;
        m_6710_(who);
        lastKnown = who.m_20182_();
        sees = true;
        stuck = 0;
        unreachTicks = 0;
        farTicks = 0;
        lostTicks = 0;
        path = null;
        wantSpeed = 0;
        askAt = f_19797_ + f_19796_.m_188503_(12);  // staggered so a group doesn't ask at once
        // Struck, it skips the notice pose and fights straight away, with a slightly longer brain
        // delay than after the pose.
        if (struck) {
            setFlag(1, false);
            setState(2);
            brain().delay(6);
        } else {
            setState(1);
            // Flag 1 is the notice pose; on the client it drops the head tracking to zero.
            setFlag(1, true);
            halt();
            playAction(anim);
        }
        SoundEvent cry = noticeSound();
        if (cry != null) sound(cry, 1, 0.92f + f_19796_.m_188501_() * 0.16f);
        onNotice(level, who, struck);
        // The shout: allies within range hear it.
        for (CommonMob other : level.m_45976_(CommonMob.class,
                m_20191_().m_82377_(shoutRange(), 4, shoutRange()))) {
            // The maker is passed as null, so a shout never makes an ally notice outright. The
            // ally only suspects and walks over for 80 ticks, and only if it is unaware.
            if (other != this && isAlly(other)) other.hearNoise(who.m_20182_(), null);
        }
    }

    /** How far the alarm carries horizontally. */
    protected double shoutRange() {
        return 8;
    }

    /**
     * Who hears its shout: by default every CommonMob.
     */
    @Override
    public boolean isAlly(net.minecraft.world.entity.LivingEntity other) {
        return other instanceof CommonMob;
    }

    private void tickEngaged(ServerLevel level) {
        net.minecraft.world.entity.LivingEntity target = m_5448_();
        if (target == null || !target.m_6084_() || target.m_9236_() != level
                || (target instanceof net.minecraft.world.entity.player.Player pp
                    && (pp.m_7500_() || pp.m_5833_()))) {
            disengage(level, false);
            return;
        }
        if (scanTick() && !assess(level, target)) return;

        // Flinching, or not its turn in the squad: hold the brain back a little.
        if (flinch > 0 || !brain().isBusy() && !brain().hasForced() && !mayActNow(level.m_46467_(), target)) {
            // Reached whenever it flinches. Otherwise it is reached only when the brain is idle,
            // nothing is forced, and squad turn-taking forbids acting.
            brain().delay(3);
        }
        tickFight(level);
    }

    /**
     * The scan tick's read of the fight: sight and memory, leash and reach, then the
     * squad. Returns false when it gave up the fight.
     */
    private boolean assess(ServerLevel level, net.minecraft.world.entity.LivingEntity target) {
        boolean sees = m_142582_(target);
        this.sees = sees;
        if (sees) {
            lastKnown = target.m_20182_();
            lostTicks = 0;
        } else {
            lostTicks += 5;  // runs every fifth tick
        }
        double flat = Hits.flat(m_20182_(), target.m_20182_());
        // Resets the moment the target comes back within chase range; 60 means twelve scans in a
        // row beyond it.
        farTicks = flat > chaseRange() ? farTicks + 5 : 0;
        // Close by, but too far above or below to reach.
        unreachTicks = flat < 4.5
                ? Math.abs(target.m_20186_() - m_20186_()) > reachHeight() + 0.5 && m_20096_()
                    ? unreachTicks + 5 : 0
                : 0;
        // The 5 added per scan tracks ticks, so the default 100 means about 20 scans without
        // sight. Searching is checked before the leash and range rules.
        if (lostTicks >= loseSightTicks()) {
            search(level);
            return false;
        }
        if (home != null) {
            // Both it and the target well away from its post.
            Vec3 post = Vec3.m_82539_(home);
            double leash = leash();
            // Both must be out: with the default leash of 30, the mob beyond 30 blocks from the
            // post and the target beyond 34.
            if (m_20238_(post) > leash * leash
                    && target.m_20238_(post) > (leash + 4) * (leash + 4)) {
                disengage(level, true);
                return false;
            }
        }
        // stuck is counted per footwork tick, while farTicks and unreachTicks are counted in ticks
        // at five per scan.
        if (farTicks >= 60 || stuck > 70 || (unreachTicks >= 70 && !reachesAfar())) {
            disengage(level, true);
            return false;
        }
        long now = level.m_46467_();
        Squad s = squad;
        // The squad is created on the first scan of a fight and keyed by the target's UUID, so
        // mobs on the same target share it.
        if (s == null) s = squad = Squad.of(target.m_20148_(), now);
        s.report(m_19879_(), m_20185_(), m_20189_(), now);
        // The negated spread puts it on the side opposite to the one the squad reports.
        flank = -s.spread(m_19879_(), target.m_20185_(), target.m_20189_());
        // Just lost the front: wait a moment before asking again.
	    boolean front = s.holdsFront(m_19879_(), now);
	    // Losing the front while idle holds off asking again for 40 ticks.
	    if (wasFront && !front && !brain().isBusy()) askAt = f_19797_ + 40;
        wasFront = front;
        return true;
    }

    /**
     * Whether it may start something now: alone always; in a squad only from the
     * front, with a free volley if it throws things, or when it wants a free move.
     */
    private boolean mayActNow(long now, net.minecraft.world.entity.LivingEntity target) {
        Squad s = squad;
        if (s == null || s.size() <= 1) return true;
        // && binds tighter than ||: a volley slot only counts for mobs that throw things.
        return inFront(now) || throwsThings() && s.volleyFree(m_19879_(), now) || wantsFreeMove(target);
    }

    /** Whether it has thrown moves that may use the squad's volley slot. */
    protected boolean throwsThings() {
        return false;
    }

    /** Whether it ever takes its squad's front. */
    protected boolean goesIn() {
        return true;
    }

    /**
     * Whether it holds the front, asking for it when its wait is over. Alone it always
     * does.
     */
    protected boolean inFront(long now) {
        Squad s = squad;
        if (s == null || s.size() <= 1) return true;
        if (!goesIn()) {
            return false;
        }
        if (s.holdsFront(m_19879_(), now)) return true;
        return f_19797_ >= askAt && s.takeFront(m_19879_(), now, 140);
    }

    /**
     * In a squad, front moves only score while it holds the front and volley moves
     * only while the volley is free.
     */
    @Override
    public float weigh(CombatMove<?> move, float score, net.minecraft.world.entity.LivingEntity target) {
        Squad s = squad;
        if (s == null || s.size() <= 1) {
            return score;
        }
        int pool = pool(move);
        long now = m_9236_().m_46467_();
        if (pool == 1 && !s.holdsFront(m_19879_(), now)) return 0;
        if (pool == 2 && !s.volleyFree(m_19879_(), now)) return 0;
        return score;
    }

    /**
     * Claims the move's squad slot for its length.
     */
    @Override
    protected void moveStarted(CombatMove<?> move) {
        Squad s = squad;
        if (s == null) return;
        int pool = pool(move);
        long now = m_9236_().m_46467_();
        if (pool == 1) {
            // The front is held for the scaled move length plus 20 ticks; moveEnded() usually
            // releases it sooner.
            s.takeFront(m_19879_(), now, scaleTicks(move.length()) + 20);
        } else if (pool == 2) {
            s.takeVolley(m_19879_(), now, scaleTicks(move.length()) + 10);
        }
    }

    /**
     * Clears the telegraph and releases the move's squad slot; after a front move it
     * waits a while before asking for the front again.
     */
    @Override
    protected void moveEnded(CombatMove<?> move, boolean interrupted) {
	    setFlag(TELL, false);
        Squad s = squad;
        if (s == null) return;
        int pool = pool(move);
        long now = m_9236_().m_46467_();
        if (pool == 1) {
            s.releaseFront(m_19879_(), now, 10 + f_19796_.m_188503_(14));
	    // After a front move, others get the front for 50 to 99 ticks before it asks again; alone
	    // it may ask at once.
	    askAt = f_19797_ + (s.size() > 1 ? 50 + f_19796_.m_188503_(50) : 0);
        } else if (pool == 2) {
            s.releaseVolley(m_19879_(), now, 24 + f_19796_.m_188503_(20));
        }
    }

    /**
     * A staggered mob drops its telegraph and gives up the front.
     */
    @Override
    protected void onStagger() {
        setFlag(TELL, false);
        playAction("stagger");
        Squad s = squad;
        if (s != null) {
            s.releaseFront(m_19879_(), m_9236_().m_46467_(), 30);
            askAt = f_19797_ + 60;
        }
    }

    /** Leaves its squad and forgets its place in it. */
    private void leaveSquad() {
        if (squad != null) {
            squad.leave(m_19879_());
            squad = null;
        }
        flank = 0;
        wasFront = false;
    }

    /**
     * The current target is compared before calling super, because afterwards the old and new
     * targets are the same. Clearing the target (null) also leaves the squad and empties the
     * party.
     */
    @Override
    public void m_6710_(@Nullable net.minecraft.world.entity.LivingEntity target) {
        // A new target means a new squad.
        if (target != m_5448_()) {
            leaveSquad();
            party = target instanceof net.minecraft.server.level.ServerPlayer p ? List.of(p) : List.of();
        }
        super.m_6710_(target);
    }

    @Override
    public List<net.minecraft.server.level.ServerPlayer> combatants() {
        return party;
    }

    /** Lost sight too long: drops the fight and goes to look where it last saw the
     * target. */
    private void search(ServerLevel level) {
        // With no remembered spot it searches where it stands.
        Vec3 where = lastKnown != null ? lastKnown : m_20182_();
        brain().clear();
        m_6710_(null);
        setFlag(1, false);
        setFlag(TELL, false);
        awareness = 0.6f;
        interest = where;
        interestTicks = 130;
        interestWalk = true;
        // Sets the suspicion directly because suspect() ignores a mob that isn't yet back in an
        // unaware state. Awareness is left at 0.6, so a new sighting climbs to a notice sooner.
        setState(STATE_SUSPICIOUS);
        onDisengage(level);
    }

    /** Gives up the fight and heads home; calm dulls its senses for a while. */
    protected void disengage(ServerLevel level, boolean calm) {
        brain().clear();
        m_6710_(null);
        setFlag(1, false);
        setFlag(TELL, false);
        awareness = 0;
        // While calm, sight and hearing drop to 60% and hearNoise() ignores everything, for 80
        // ticks.
        if (calm) calmUntil = f_19797_ + 80;
        path = null;
        stuck = 0;
        homeless = 0;
        // lastPos is shared with countStuck(). Clearing it makes the first home check start fresh
        // instead of comparing against a position from the fight.
        lastPos = null;
        setState(5);
        onDisengage(level);
    }

    /** The brain's footwork: replans every other tick, then faces and steers. */
    protected void footwork(CombatBrain brain, ServerLevel level, LivingEntity target, double dist) {
        if (flinch > 0) return;
        // + binds tighter than &, so this is (tick + id) & 1: mobs alternate ticks, and each one
        // replans every second tick.
        if ((f_19797_ + m_19879_() & 1) == 0) plan(level, target, dist);
        turnToward(face != null ? face : target.m_20182_(), turnRate());
        steer(want, wantSpeed);
        countStuck();
    }

    /** Counts ticks it wants to move but doesn't; switches strafe side when stuck. */
    protected void countStuck() {
        Vec3 at = m_20182_();
        double moved = lastPos == null ? 1.0 : at.m_82557_(lastPos);
        lastPos = at;
        // The movement compared is squared, so 0.0004 means under 0.02 blocks per tick. It only
        // counts while it actually wants to move.
        stuck = wantSpeed > 0.03 && moved < 0.0004 ? stuck + 1 : 0;
        // Fires on the exact count of 16, so one stuck run flips the strafe side once.
        if (stuck == 16) strafe = -strafe;
    }

    protected int stuckTicks() {
        return stuck;
    }

    /** A small burst of particles on the victim's body. */
    protected void spark(LivingEntity victim, int argb, int particle) {
        Vfx.burst(m_9236_(), victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.6, 0.0), 5, 0.12f, 0.3f, particle, 0)
                .color(argb).range(32.0).send();
    }

    /** Chooses the direction and speed to move in: follows a path when the way is
     * blocked or hidden, otherwise closes, backs off or circles around its preferred
     * distance, and is pushed apart from squadmates. */
    private void plan(ServerLevel level, LivingEntity target, double dist) {
        long now = level.m_46467_();
        boolean front = inFront(now);
        double prefer = front ? attackRange() : holdRange();
        double tx = target.m_20185_() - m_20185_();
        double tz = target.m_20189_() - m_20189_();
        double len = Math.sqrt(tx * tx + tz * tz);
        // When standing on the target's spot it falls back to its own facing, avoiding a divide by
        // zero.
        Vec3 toward = len < 0.001 ? Vec3.m_82498_(0, m_146908_()) : new Vec3(tx / len, 0, tz / len);
        face = null;
        // Grows by one per plan while the way ahead is shut, up to 40, and shrinks by one
        // otherwise; a path is only used once it exceeds 5.
        blocked = dist > 2.5 && !clear(toward, 1.7) ? Math.min(blocked + 1, 40) : Math.max(0, blocked - 1);
        // Out of sight, stuck, blocked or on another height: follow a path.
        if (dist > 2.5 && (!sees || stuck > 12 || blocked > 5 || Math.abs(target.m_20186_() - m_20186_()) > 1.6)) {
            Vec3 next = route(target);
            Vec3 d = next == null ? toward : new Vec3(next.f_82479_ - m_20185_(), 0, next.f_82481_ - m_20189_());
            // A path node under 0.2 blocks away gives no usable heading, so it aims at the target
            // instead.
            want = d.m_82556_() < 0.04 ? toward : d.m_82541_();
            if (next != null) face = m_20182_().m_82549_(want.m_82490_(4));
            wantSpeed = dist > runBeyond() ? runSpeed() : walkSpeed();
            return;
        }
        // Dropping the path here means the next route() call finds a fresh one.
        path = null;
        pathIn = 0;
        Vec3 round = new Vec3(-toward.f_82481_, 0, toward.f_82479_);
        // Away from the front it starts running 2 blocks later, staying farther back.
        if (dist > runBeyond() + (front ? 0 : 2)) {
            want = brain().around(toward);
            wantSpeed = runSpeed();
        } else if (dist > prefer + 0.8) {
            // The flank bias only applies within 7 blocks of the preferred range; farther out it
            // heads straight in.
            Vec3 h = flank != 0 && dist < prefer + 7
                    ? toward.m_82549_(round.m_82490_(0.8 * flank)).m_82541_() : toward;
            want = brain().around(h);
            wantSpeed = walkSpeed();
        } else if (dist < prefer - 1.2 && givesGround()) {
            want = toward.m_82490_(-1);
            // With no room or no ground behind, it stands its ground rather than backing off.
            wantSpeed = clear(want, 1.2) && footing(want) ? retreatSpeed() : 0;
        } else {
            int side = flank;
            if (side == 0) {
                if (--strafeFor <= 0) {
                    strafeFor = 15 + f_19796_.m_188503_(25);
                    // Only a mob at the front strafes, and then on two rolls in three; others hold
                    // still.
                    strafe = front && f_19796_.m_188503_(3) != 0 ? (f_19796_.m_188499_() ? 1 : -1) : 0;
                }
                side = strafe;
            }
            Vec3 way = round.m_82490_(side);
            // A side that is blocked or without footing is given up. The strafe flips for next
            // time and the squad flank is dropped until the next scan sets it.
            if (side != 0 && (!clear(way, 1.2) || !footing(way))) {
                strafe = -side;
                flank = 0;
                side = 0;
            }
            // The inward term corrects distance while circling: 1 block too far adds 0.35 toward
            // the target, 1 block too close 0.35 away.
            Vec3 ring = round.m_82490_(side).m_82549_(toward.m_82490_((dist - prefer) * 0.35));
            want = ring.m_82556_() < 0.0001 ? Vec3.f_82478_ : ring.m_82541_();
            wantSpeed = side == 0 ? 0 : walkSpeed() * (flank != 0 ? 1 : 0.75);
        }
        Squad s = squad;
        if (s != null && s.size() > 1) {
            double[] p = s.crowd(m_19879_(), 1.6, push);
            if (p[0] != 0 || p[1] != 0) {
                Vec3 apart = new Vec3(p[0], 0, p[1]);
                if (clear(apart.m_82541_(), 1.0) && footing(apart.m_82541_())) {
                    // When it means to stand still its own heading is zeroed, so only the push
                    // moves it, at no less than 60% walk speed.
                    Vec3 sum = want.m_82490_(wantSpeed > 0 ? 1 : 0).m_82549_(apart.m_82490_(1.4));
                    if (sum.m_82556_() > 0.0001) {
                        want = sum.m_82541_();
                        wantSpeed = Math.max(wantSpeed, walkSpeed() * 0.6);
                    }
                }
            }
        }
    }

    /** Next path node toward the target, repathing every ten calls; null without a
     * path. */
    @Nullable
    protected Vec3 route(LivingEntity target) {
        // pathIn counts calls, not ticks; since planning runs every other tick, a new path comes
        // about every 20 ticks.
        if (--pathIn <= 0 || path == null) {
            pathIn = 10;
            path = m_21573_().m_6570_(target, 0);
            // Node 0 is skipped.
            pathNode = 1;
        }
        if (path == null) return null;
        // Nodes within 0.7 blocks across are passed, so it never stalls on one it is already
        // standing on.
        while (pathNode < path.m_77398_() && Hits.flat(m_20182_(), path.m_77382_(this, pathNode)) < 0.7) {
            pathNode++;
        }
        return pathNode < path.m_77398_() ? path.m_77382_(this, pathNode) : null;
    }

    /** Whether the body, from knee height up, fits far blocks along dir. */
    protected boolean clear(Vec3 dir, double far) {
        AABB b = m_20191_();
        // The knee lift, at most half the body height, keeps steps and low ledges from counting as
        // obstructions.
        double knee = Math.min(0.6, b.m_82376_() * 0.5);
        AABB body = new AABB(b.f_82288_ + 0.05, b.f_82289_ + knee, b.f_82290_ + 0.05, b.f_82291_ - 0.05, b.f_82292_,
                b.f_82293_ - 0.05);
        return m_9236_().m_45756_(this, body.m_82363_(dir.f_82479_ * far, 0.0, dir.f_82481_ * far));
    }

    /** clear() checked in steps of 1.2 blocks out to far. */
    protected boolean wayClear(Vec3 dir, double far) {
        // For example far = 3 checks 1.2 and 2.4. The 0.01 slack keeps a far of exactly 2.4 from
        // losing its last step to rounding.
        for (double d = 1.2; d < far + 0.01; d += 1.2) {
            if (!clear(dir, d)) return false;
        }
        return true;
    }

    /** Whether there's solid ground or liquid within three blocks below a step along
     * dir. */
    protected boolean footing(Vec3 dir) {
        // Probes 1.3 blocks ahead along dir, from just below the feet downward.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(Mth.m_14107_(m_20185_() + dir.f_82479_ * 1.3),
                Mth.m_14107_(m_20186_() - 0.2), Mth.m_14107_(m_20189_() + dir.f_82481_ * 1.3));
        for (int i = 0; i < 3; i++) {
            BlockState state = m_9236_().m_8055_(at);
            if (state.m_60783_(m_9236_(), at, Direction.UP) || !state.m_60819_().m_76178_()) return true;
            at.m_122184_(0, -1, 0);
        }
        return false;
    }

    /** A standable spot within reach blocks above or below at, searching downward;
     * null if none. */
    @Nullable
    protected BlockPos floorNear(BlockPos at, int reach) {
        // Starts reach blocks above and tests 2 × reach + 1 levels going down, so the highest
        // standable spot wins.
        BlockPos.MutableBlockPos p = at.m_122032_().m_122184_(0, reach, 0);
        for (int i = 0; i <= reach * 2; i++) {
            BlockPos below = p.m_7495_();
            if (m_9236_().m_8055_(below).m_60783_(m_9236_(), below, Direction.UP)
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()
                    && m_9236_().m_8055_(p.m_7494_()).m_60812_(m_9236_(), p.m_7494_()).m_83281_()) {
                return p.m_7949_();
            }
            p.m_122184_(0, -1, 0);
        }
        return null;
    }

    @Override
    public double engageRadius() {
        return 96.0;
    }

    @Override
    public boolean mayRepeat(CombatMove<?> move) {
        return true;
    }

    @Override
    protected boolean untouchable(DamageSource source) {
        // Only while the death counter advanced by m_6153_() is running.
        return f_20919_ > 0;
    }

    @Override
    protected float adjustDamage(DamageSource source, float amount) {
        // Only player hits on an unaware mob: with the default 1.5, a 6-damage hit deals 9.
        return isUnaware() && source.m_7639_() instanceof Player ? amount * unawareBonus() : amount;
    }

    /** Reacts to a hit: in a fight a player may draw it off its target and it may
     * flinch; unaware, a hit from a foe starts the fight, staggering it when a player
     * caught it off guard. */
    @Override
    protected void afterHurt(DamageSource source, float dealt, @Nullable LivingEntity attacker) {
        // Recorded before any early return, so even a hit it ignores delays mending.
        lastHurtTick = f_19797_;
        if (!m_6084_() || !(m_9236_() instanceof ServerLevel)) return;
        int state = getState();
        boolean foe = attacker != null && Hits.isVictim(this, attacker);
        if (!isUnaware() && state != 1) {
            // A player other than its target draws it off when it has no target or can't see the
            // target, and otherwise on one hit in three. This only happens between moves.
            if (foe && attacker instanceof Player && attacker != m_5448_()
                    && (m_5448_() == null || !sees || f_19796_.m_188503_(3) == 0) && !brain().isBusy()) {
                m_6710_(attacker);
                lastKnown = attacker.m_20182_();
                lostTicks = 0;
            }
            // Flinching needs the plain fighting state, an idle brain and poise left.
            if (state == 2 && !brain().isBusy() && poise > 0) flinch();
            return;
        }
        if (!foe) return;
        boolean caught = state != 1 && attacker instanceof Player;
        // A hit during the notice pose cuts it short without a second notice. caught stays false,
        // so the hit flinches rather than staggers.
        if (state == 1) {
            setFlag(1, false);
            setState(2);
        } else {
            notice(attacker, true);
        }
        // notice() may have returned early, so the state is checked again before any stagger or
        // flinch.
        if (getState() == 2) {
            if (caught) beginStagger(reelLength());
            else flinch();
        }
    }

    private void flinch() {
        flinch = hitLength();
        playAction("hit");
        brain().delay(hitLength() + 2);
    }

    @Override
    protected void beginStagger(int length) {
        // A pending flinch is dropped so it can't hold back footwork after the stagger.
        flinch = 0;
        super.beginStagger(reelLength());
    }

    /**
     * Debug: staggers it, starting the fight first if it hasn't.
     */
    public void debugStagger() {
        if (!m_6084_() || getState() == 4) return;
        if (isUnaware() || getState() == 1) {
            setFlag(1, false);
            setState(2);
        }
        beginStagger(reelLength());
    }

    /**
     * Debug: makes it notice someone at once.
     */
    public void debugAlert(net.minecraft.world.entity.LivingEntity who) {
        if (isUnaware()) {
            calmUntil = 0;
            notice(who, false);
        }
    }

    public void debugCalm() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        if (isUnaware()) return;
        if (getState() == 4) setFlag(1, false);
        disengage(level, true);
    }

    public void debugPlace(Vec3 at, float yaw) {
        brain().clear();
        halt();
        m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
        f_20884_ = yaw;
        f_20883_ = yaw;
        f_20886_ = yaw;
        f_20885_ = yaw;
        home = net.minecraft.core.BlockPos.m_274446_(at);  // the new spot becomes its post
        homeYaw = yaw;
        beat = null;
        beatTries = 0;  // the beat was chosen from the old spot
    }

    public void debugPatrol(boolean on) {
        patrol = on;
        beat = null;
        beatTries = 0;  // the beat was chosen from the old spot
    }

    /**
     * Clears the brain, hazards, squad and telegraph before dying, then plays the
     * death clip on the server.
     */
    @Override
    public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        brain().clear();
        clearHazards();
        // Leaving the squad first frees the front and volley for the survivors while the body lies
        // there.
        leaveSquad();
	    setFlag(TELL, false);
        super.m_6667_(source);
        if (!m_9236_().f_46443_) {
	    playAction("death");
        }
    }

    // Removed once the death clip has played out.
    protected void m_6153_() {
        ++f_20919_;
        if (!m_9236_().f_46443_ && f_20919_ >= deathLength()) {
            if (m_9236_() instanceof ServerLevel level) deathEffect(level);
            m_142687_(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Any removal, not just death, leaves the squad, so an unloaded mob doesn't keep holding a
        // slot.
        leaveSquad();
        super.m_142687_(reason);
    }

    public boolean m_6040_() {
        return true;
    }

    // Animation
    //-----------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            gazeO = gaze;
            float goal = !hasFlag(1) && getState() != 4 && !m_21224_() ? 1f : 0f;
            // Moves at most 0.14 per tick, so a full swing between tracking and not takes 8 ticks.
            gaze += Mth.m_14036_(goal - gaze, -0.14f, 0.14f);
            turnO = turn;
            // Each tick closes half the gap to the wrapped yaw change, so a sudden turn fades in
            // over a few ticks.
            turn += (Mth.m_14177_(f_20883_ - f_20884_) - turn) * 0.5f;
        }
    }

    /**
     * How much the head tracks: none while noticing, staggered or dead.
     */
    @Override
    public float trackWeight(float partialTick) {
        return Mth.m_14179_(partialTick, gazeO, gaze);
    }

    // Smoothed yaw rate for the turn-in-place legs.
    public float turnSpeed(float partialTick) {
        return Mth.m_14179_(partialTick, turnO, turn);
    }

    @Override
    protected String animPrefix() {
        return "animation." + kind() + ".";
    }

    @Override
    protected int actionBlend() {
        return 2;
    }

    /**
     * Legs: the stance clip, a turn-in-place loop, or a gait whose play-rate follows
     * the ground speed.
     */
    @Override
    protected PlayState legsState(AnimationState<CombatMob> state) {
        float pt = state.getPartialTick();
        state.setControllerSpeed(1f);
        if (m_21224_()) return state.setAndContinue(loop(legsStill()));
        float speed = getGroundSpeed(pt);
        if (speed < 0.012f) {
            float turning = Math.abs(turnSpeed(pt));
            // Turning in place needs more than 2° per tick and a turn clip; a staggered mob never
            // plays it.
            if (turnLoop == null || turning <= 2f || getState() == 4) {
                return state.setAndContinue(loop(legsStill()));
            }
            // At 7° per tick the turn clip plays at 1.0, at 14° or more at the 2.0 cap.
            state.setControllerSpeed(Mth.m_14036_(turning / 7f, 0.7f, 2f));
            return state.setAndContinue(loop(turnLoop));
        }
        // The default runFrom of 99 keeps the walk gait unless gaits() lowers it.
        Gait g = run != null && speed > runFrom ? run : walk;
        // Play-rate = ground speed × ticks per cycle ÷ blocks per cycle. With the default walk (1
        // block per 20 ticks), 0.05 blocks/tick plays at 1.0, and 0.1 blocks/tick would be 2.0,
        // which is the cap.
        state.setControllerSpeed(Mth.m_14036_(speed * g.cycle / g.travel, g.min, g.max));
        return state.setAndContinue(loop(g.name));
    }

    /**
     * Whole body: the held pose, or dead.
     */
    @Override
    protected PlayState actionState(AnimationState<CombatMob> state) {
        return state.setAndContinue(loop(m_21224_() ? "dead" : heldPose()));
    }

    @Override
    @Nullable
    public net.minecraft.world.entity.SpawnGroupData m_6518_(
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.MobSpawnType reason,
            @Nullable net.minecraft.world.entity.SpawnGroupData data,
            @Nullable net.minecraft.nbt.CompoundTag tag) {

        net.minecraft.world.entity.SpawnGroupData result =
                super.m_6518_(level, difficulty, reason, data, tag);
        patrol = patrols();
        posted = reason == net.minecraft.world.entity.MobSpawnType.STRUCTURE;
        pause = strollPause();  // random first pause
        m_21559_(false);
        return result;
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(MARK, 1);
        tag.m_128379_("Stroll", patrol);
        tag.m_128379_("Posted", posted);
        if (beat != null) {
            tag.m_128365_("Beat", net.minecraft.nbt.NbtUtils.m_129224_(beat));
        }
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        // Loaded first so that adoptNewBody() overrides the attributes, equipment and health just
        // read.
        super.m_7378_(tag);
        // Saved without the mark: reset the body.
        if (!tag.m_128441_(MARK)) adoptNewBody();
        // A missing Stroll tag reads as patrolling, but a mob whose patrols() is false never
        // patrols, whatever was saved.
        patrol = patrols() && (!tag.m_128441_("Stroll") || tag.m_128471_("Stroll"));
        posted = tag.m_128471_("Posted");
        if (tag.m_128441_("Beat")) {
            beat = net.minecraft.nbt.NbtUtils.m_129239_(tag.m_128469_("Beat"));
        }
    }

    /** Resets the basic attributes to their defaults, dropping all modifiers, clears
     * every equipment slot and heals to full. */
    private void adoptNewBody() {
        net.minecraft.world.entity.ai.attributes.AttributeSupplier fresh =
                net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22297_(m_6095_());
        for (net.minecraft.world.entity.ai.attributes.Attribute attribute : BASICS) {
            net.minecraft.world.entity.ai.attributes.AttributeInstance mine = m_21051_(attribute);
            // Only attributes both present on this mob and held by the type's defaults are reset;
            // the rest are left alone.
            if (mine != null && fresh.m_22258_(attribute)) {
                // Iterates a copy, so removing modifiers doesn't change the collection being
                // walked.
                for (AttributeModifier modifier : java.util.List.copyOf(mine.m_22122_())) {
                    mine.m_22130_(modifier);
                }
                mine.m_22100_(fresh.m_22253_(attribute));
            }
        }
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            m_8061_(slot, net.minecraft.world.item.ItemStack.f_41583_);
        }
        m_21153_(m_21233_());
    }

}
