package com.melvadex.entity.combat;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A scripted boss attack: decides when it may start, how it unfolds
 * tick by tick, and what may follow. Moves are driven through the
 * start/tick/stop hooks plus {@link #at(int)}/{@link #every(int)}
 * predicates and {@link #span(int, int)} interpolation.
 */
public abstract class CombatMove<M extends CombatMob> {

    /**
     * Distinct bits, so a move's tags() can OR several together and a caller can test one with a
     * mask.
     */
    public static final int MELEE = 1 << 0, RANGED = 1 << 1, GAP = 1 << 2,
            GUARD_BREAK = 1 << 3, AOE = 1 << 4, DEFENSIVE = 1 << 5,
            SUMMON = 1 << 6, HAZARD = 1 << 7, ULT = 1 << 8, PULL = 1 << 9,
            PUNISH_CLOSE = 1 << 10;

    /** Allowed at P1 / P2 / P3. */
    public static final int P1 = 1, P2 = 2, P3 = 4, ALL = P1 | P2 | P3;

    protected final M mob;
    public final String id;
    /**
     * Ticks since begin(). begin() resets it to 0 and step() increments it before anything else,
     * so onStart sees 0 and the first onTick sees 1.
     */
    int t;
    /**
     * Refilled from cooldown() when a move ends, whether it finished or was interrupted.
     */
    int cooldownLeft;

    /** A named combo follow-up: the follow-up move's id, a window in
     *  ticks, a maximum distance and a chance. */
    public record Chain(String move, int window, double maxDist, float chance) {}
    protected static final Chain[] NO_CHAINS = new Chain[0];

    private record Due(int tick, Runnable action) {}
    /**
     * Pending later() actions. begin() and end() clear them, so none survive into another run.
     */
    private final List<Due> due = new ArrayList<>();

    protected CombatMove(M mob, String id) {
        this.mob = mob;
        this.id = id;
    }

    public abstract int phases();
    public abstract int length();
    public int cooldown() {
        return 100;
    }
    public double minRange() {
        return 0;
    }
    public double maxRange() {
        return 64;
    }
    public int tags() {
        return 0;
    }
    public int weight() {
        return 10;
    }

    /** Recovery time in ticks. */
    public int recovery() {
        return 26;
    }

    /** Animation key this move plays, or {@code null} for none. */
    @Nullable
    public String animation() {
        return null;
    }

    protected void onStart(@Nullable LivingEntity target) {}
    protected abstract void onTick(int t, @Nullable LivingEntity target);
    protected void onStop(boolean interrupted) {}

    /** May this move start right now against {@code target}? */
    public boolean canStart(LivingEntity target) {
        return true;
    }

    /** Unscaled tick at which this move's recovery begins. Default:
     *  the whole move is committed. */
    public int recoveryFrom() {
        return length();
    }

    /** Declared combo follow-ups. Empty = none. */
    public Chain[] chains() {
        return NO_CHAINS;
    }

    /** Whether the mob resists interruption during this move. */
    public boolean hyperArmor() {
        return false;
    }

    /**
     * Clears pending actions before onStart, so actions onStart schedules count from t = 0 and
     * stale ones never fire.
     */
    final void begin(@Nullable LivingEntity target) {
        t = 0;
        due.clear();
        onStart(target);
    }

    /**
     * Due actions run before onTick, so onTick sees their effects on the same tick.
     */
    final void step(@Nullable LivingEntity target) {
        t++;
        // Walks backwards so remove(i) cannot shift an entry not yet visited. Actions scheduled
        // from inside an action land past i and wait for a later step. Actions due on the same
        // tick run last-scheduled first.
        for (int i = due.size() - 1; i >= 0; i--) {
            if (due.get(i).tick <= t) due.remove(i).action.run();
        }
        onTick(t, target);
    }

    final boolean finished() {
        // Compares against the scaled length, so difficulty scaling stretches or shortens the
        // whole move.
        return t >= mob.scaleTicks(length());
    }

    final void end(boolean interrupted) {
        // Pending actions are dropped before onStop, so nothing scheduled fires after the move
        // ends.
        cooldownLeft = cooldown();
        due.clear();
        onStop(interrupted);
    }

    /** True once the scaled {@link #recoveryFrom()} tick is reached. */
    public boolean recovering() {
        return t >= mob.scaleTicks(recoveryFrom());
    }
    public int age() {
        return t;
    }

    // ---- helpers ----

    /** Runs {@code action} {@code delay} ticks from now, at least one.
     *  {@code later(0, action)} fires at the very next step. */
    protected void later(int delay, Runnable action) {
        // The floor of one keeps actions out of the step that scheduled them. At t = 5, later(0,
        // a) fires at t = 6.
        due.add(new Due(t + Math.max(1, delay), action));
    }

    /** True on the single tick this move's {@code unscaled} beat lands,
     *  after difficulty scaling. */
    protected boolean at(int unscaled) {
        return t == mob.scaleTicks(unscaled);
    }

    /** True anywhere inside the scaled window [{@code from}, {@code to}]. */
    protected boolean between(int from, int to) {
        return t >= mob.scaleTicks(from) && t <= mob.scaleTicks(to);
    }

    /** True before the scaled beat {@code unscaled}. */
    protected boolean before(int unscaled) {
        return t < mob.scaleTicks(unscaled);
    }

    /** True on multiples of the scaled {@code unscaled} ticks. */
    protected boolean every(int unscaled) {
        // The floor of one prevents modulo by zero when the scaled period rounds to 0.
        return t % Math.max(1, mob.scaleTicks(unscaled)) == 0;
    }

    /** Ticks until {@code unscaled} (post-scaling) lands, floored at 1. */
    protected int until(int unscaled) {
        // Floored at 1 so the result can be passed straight to later() without pointing into the
        // past.
        return Math.max(1, mob.scaleTicks(unscaled) - t);
    }

    /** 0..1 interpolation across the scaled window [{@code from}, {@code to}]. */
    protected float span(int from, int to) {
        float f = mob.scaleTicks(from), g = mob.scaleTicks(to);
        // An empty or reversed window returns 1 instead of dividing by zero. With scaled from 10,
        // to 20 and t = 15, the result is 0.5. It is clamped to 0 before and 1 after the window.
        return g <= f ? 1f : Math.max(0f, Math.min(1f, (t - f) / (g - f)));
    }

    protected ServerLevel level() {
        return (ServerLevel) mob.m_9236_();
    }

    /** Yaw-forward top-down direction (y=0). */
    protected Vec3 forward() {
        return Vec3.m_82498_(0, mob.m_146908_());
    }
    protected Vec3 right() {
        Vec3 f = forward();
        // Perpendicular to forward in the flat plane. Forward (0, 0, 1) gives right (-1, 0, 0).
        return new Vec3(-f.f_82481_, 0, f.f_82479_);
    }
    protected Vec3 feet() {
        return mob.m_20182_();
    }

    /** Feet ± offsets: {@code ahead(forward, right, up)}. */
    protected Vec3 ahead(double fwd, double side, double up) {
        return feet().m_82549_(forward().m_82490_(fwd)).m_82549_(right().m_82490_(side))
                .m_82520_(0, up, 0);
    }

    /** Turns to face the target at a capped rate; no-op for a
     *  {@code null} target. */
    protected void track(@Nullable LivingEntity target, float degPerTick) {
        if (target != null) mob.turnToward(target.m_20182_(), degPerTick);
    }

    /** Locks the mob's facing for the given ticks. */
    protected void commit(int unscaledTicks) {
        mob.lockFacing(unscaledTicks);
    }

    /** Sets horizontal velocity along the current facing, keeping the
     *  vertical velocity. */
    protected void lunge(double speed) {
        Vec3 v = forward().m_82490_(speed);
        // Only X and Z are replaced. The current vertical velocity is kept, so a lunge does not
        // cancel falling or jumping.
        mob.m_20334_(v.f_82479_, mob.m_20184_().f_82480_, v.f_82481_);
        mob.f_19812_ = true;
    }

    /** Where the target will be {@code ticks} ahead, assuming constant
     *  horizontal velocity from the brain's estimate. */
    protected Vec3 lead(LivingEntity target, int ticks) {
        Vec3 v = mob.brain().targetVelocity();
        // Linear extrapolation on X and Z only, with Y unchanged. A velocity of (0.2, 0, 0) over
        // 10 ticks leads the target by 2 blocks on X.
        return target.m_20182_().m_82520_(v.f_82479_ * ticks, 0, v.f_82481_ * ticks);
    }

    /** Plays a sound at the mob. */
    protected void sound(SoundEvent sound, float volume, float pitch) {
        mob.sound(sound, volume, pitch);
    }
}
