package com.melvadex.entity.astrarch;

import com.melvadex.entity.boss.BossCombat;
import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Behavior for one boss attack.
 *
 * <p>Timings are authored in unscaled ticks and converted through {@link AstrarchEntity#scaleTicks},
 * so the move clock, recovery and hits all stay in step with the boss's speed.
 */
public abstract class AstrarchMove {

    public record Chain(String move, int window, double maxDist, float chance) {}

    /**
     * Tag bits are distinct powers of two, so tags() can OR several together and callers test each
     * with &.
     */
    public static final int MELEE = 1;
    public static final int RANGED = 1 << 1;
    public static final int GAP = 1 << 2;
    public static final int GUARD_BREAK = 1 << 3;
    public static final int AOE = 1 << 4;
    public static final int DEFENSIVE = 1 << 5;
    public static final int SUMMON = 1 << 6;
    public static final int HAZARD = 1 << 7;
    public static final int ULT = 1 << 8;
    public static final int PULL = 1 << 9;

    /**
     * Phase bits are separate from the tag bits. ALL is 0b111, so a move returning it is used in
     * every phase.
     */
    public static final int P1 = 1;
    public static final int P2 = 1 << 1;
    public static final int P3 = 1 << 2;
    public static final int ALL = P1 | P2 | P3;
    /**
     * One shared empty array, so the default chains() allocates nothing.
     */
    protected static final Chain[] NO_CHAINS = new Chain[0];

    protected static final int RED = 0xFFFF3A2E;
    protected static final int RED_DEEP = 0xFF700A10;
    protected static final int VIOLET = 0xFF9A4CFF;

    // ---------------------------------------------------------------- identity + selection

    public final String id;
    protected final AstrarchEntity boss;

    /** length of the move in unscaled ticks. */
    public abstract int length();

    /** ticks before this move can be used again. */
    public int cooldown() {return 120;}

    public double minRange() {return 0.0;}

    public double maxRange() {return 40.0;}

    /** bitmask of the phases ({@link #P1}, {@link #P2}, {@link #P3}) this move is used in. */
    public abstract int phases();

    public int tags() {return 0;}

    public int weight() {return 10;}

    public int recovery() {return 14;}

    /** clip played for this move; defaults to {@link #id}. null = no animation. */
    @Nullable
    public String animation() {return id;}

    public String nameKey() {
        return "attack.melvadex.astrarch." + id;
    }

    /** extra start condition against the target; always true by default. */
    public boolean canStart(LivingEntity target) {
        return true;
    }

    /** unscaled tick from which the move counts as recovering: 9 ticks before the end, at least 1. */
    public int recoveryFrom() {
        // Example: a length of 30 gives 21, and a length of 5 gives 1, so short moves still start
        // recovering after the first tick.
        return Math.max(1, length() - 9);
    }

    // ---------------------------------------------------------------- declared followups

    /** follow-up moves this one can chain into. */
    public Chain[] chains() {return NO_CHAINS;}

    // ---------------------------------------------------------------- hyper-armor

    /** moves tagged {@link #ULT} carry hyper armor. */
    public boolean hyperArmor() {
        return (tags() & ULT) != 0;
    }

    // ---------------------------------------------------------------- execution

    protected AstrarchMove(AstrarchEntity boss, String id) {
        this.boss = boss;
        this.id = id;
    }

    /** move just started. */
    protected void onStart(@Nullable LivingEntity target) {}

    /** called every tick while the move runs, with the current move tick. */
    protected abstract void onTick(int tick, @Nullable LivingEntity target);

    /** move ended (or was interrupted — {@code interrupted}). */
    protected void onStop(boolean interrupted) {}

    /**
     * The move clock counts scaled ticks. It is 0 during onStart and 1 on the first onTick.
     */
    protected int t;

    /**
     * Pending actions are cleared before onStart, so anything onStart queues with later()
     * survives.
     */
    final void begin(@Nullable LivingEntity target) {
        t = 0;
        due.clear();
        onStart(target);
    }

    /**
     * The clock advances before deferred actions and onTick run, so both see the same t on a given
     * tick.
     */
    final void step(@Nullable LivingEntity target) {
        t++;
        /* fire any deferred actions due this tick, one-shot and removed as they go */
        for (int i = due.size() - 1; i >= 0; i--) {
            // Iterating backwards keeps remove(i) from skipping entries. Using <= lets an overdue
            // action still fire.
            if (due.get(i).tick <= t) due.remove(i).action.run();
        }
        onTick(t, target);
    }

    private record Due(int tick, Runnable action) {}

    private final List<Due> due = new ArrayList<>();

    /** run {@code action} once, {@code delay} ticks from now (at least one). pending actions are
     * dropped when the move begins again. */
    protected void later(int delay, Runnable action) {
        // The delay is counted on the move clock as given and is not passed through scaleTicks.
        // Example: later(0, a) at t=5 runs at t=6.
        due.add(new Due(t + Math.max(1, delay), action));
    }

    final boolean finished() {
        // Length is scaled, but cooldown() is copied raw into cooldownLeft at end().
        return t >= boss.scaleTicks(length());
    }

    int cooldownLeft;

    final void end(boolean interrupted) {
        cooldownLeft = cooldown();
        onStop(interrupted);
    }

    /** true once the move reaches {@link #recoveryFrom()}. */
    public boolean recovering() {
        return t >= boss.scaleTicks(recoveryFrom());
    }

    /* timing helpers take unscaled ticks and compare them, converted through
     * {@link AstrarchEntity#scaleTicks}, against the move clock. */

    protected boolean at(int tick) {
        // An exact match, so this is true on at most one tick of the move.
        return t == boss.scaleTicks(tick);
    }

    protected boolean between(int from, int to) {
        return t >= boss.scaleTicks(from) && t <= boss.scaleTicks(to);
    }

    protected boolean before(int tick) {
        return t < boss.scaleTicks(tick);
    }

    /** true on every multiple of the scaled {@code ticks}. */
    protected boolean every(int ticks) {
        // The Math.max keeps the modulo from dividing by zero when a small tick count scales to 0.
        return t % Math.max(1, boss.scaleTicks(ticks)) == 0;
    }

    protected int until(int tick) {
        // Gives the ticks left until a scaled point, at least 1, so it can feed later() directly.
        // Example: a point scaled to 20 at t=14 gives 6; once passed it gives 1.
        return Math.max(1, boss.scaleTicks(tick) - t);
    }

    // ---------------------------------------------------------------- geometry
    // forward/right derived from the boss's facing, shapes built relative to that, feet-origin.

    protected ServerLevel level() {
        return (ServerLevel) boss.m_9236_();
    }

    protected Vec3 forward() {
        // Pitch is 0, so this is a horizontal unit vector.
        return Vec3.m_82498_(0.0f, boss.m_146908_());
    }

    protected Vec3 right() {
        Vec3 f = forward();
        // Rotates forward by 90° on xz. Example: forward (0,0,1) gives right (-1,0,0).
        return new Vec3(-f.f_82481_, 0.0, f.f_82479_);
    }

    protected Vec3 feet() {
        return boss.m_20182_();
    }

    protected Vec3 chest() {
        return boss.m_20182_().m_82520_(0.0, 1.9, 0.0);
    }

    /** approximate off-hand position: ahead of the chest, offset to the boss's left. */
    protected Vec3 offHand() {
        return chest().m_82549_(forward().m_82490_(1.1)).m_82549_(right().m_82490_(-0.5));
    }

    /** turn toward the target by at most {@code step}. */
    protected void track(@Nullable LivingEntity target, float step) {
        if (target != null) boss.turnToward(target.m_20182_(), step);
    }

    /** freeze the current facing for {@code ticks}. */
    protected void commit(int ticks) {
        boss.lockFacing(ticks);
    }

    /** dash along the current facing, keeping the vertical speed. */
    protected void lunge(double speed) {
        Vec3 d = forward().m_82490_(speed);
        boss.m_20334_(d.f_82479_, boss.m_20184_().f_82480_, d.f_82481_);
        boss.f_19812_ = true;
    }

    /** predicted position of a moving target: position + horizontal velocity times {@code ticks}. */
    protected Vec3 lead(LivingEntity target, int ticks) {
        Vec3 v = target.m_20184_();
        // Only horizontal velocity is extrapolated. Example: x speed 0.2 over 10 ticks puts the
        // point 2 blocks ahead.
        return target.m_20182_().m_82520_(v.f_82479_ * ticks, 0.0, v.f_82481_ * ticks);
    }

    // ---------------------------------------------------------------- authoring shortcuts
    // one-line versions of common patterns; raw Vfx/AstrarchFx/Vec3 stay available.

    /** boss sound at the boss's position. */
    protected void sound(net.minecraft.sounds.SoundEvent sound, float vol, float pitch) {
        boss.sound(sound, vol, pitch);
    }

    /** swing sound with a slightly random pitch; the heavy variant for power hits. */
    protected void swingSound(boolean heavy) {
        sound(heavy ? ModSounds.ASTRARCH_SWING_HEAVY.get() : ModSounds.ASTRARCH_SWING.get(),
                1.6f, 0.9f + boss.m_217043_().m_188501_() * 0.25f);
    }

    /** red cone telegraph along the boss's facing, drawn just above the ground. */
    protected void coneTelegraph(float halfAngle, float radius, int ticks) {
        Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), boss.m_146908_(), halfAngle, radius)
                .color(RED).color2(RED_DEEP).duration(ticks).send();
    }

    /** red line telegraph from {@code from} along {@code yaw}, drawn just above the ground. */
    protected void lineTelegraph(Vec3 from, float yaw, float length, float width, int ticks) {
        Vfx.telegraphLine(level(), from.m_82520_(0, 0.06, 0), yaw, length, width)
                .color(RED).color2(RED_DEEP).duration(ticks).send();
    }

    /** circle telegraph on the ground under {@code at} in {@code color}. */
    protected void circleTelegraph(Vec3 at, float radius, int ticks, int color) {
        Vfx.telegraphCircle(level(), at.m_82520_(0, 0.06, 0), radius)
                .color(color).color2(RED_DEEP).duration(ticks).send();
    }

    /** one strike with its hit feel: heavy hits disable a raised shield and deal reduced damage,
     * connecting hits get sparks, sound, hitstop and screen effects, and a blocked light hit costs
     * the boss stance. returns whether it connected. */
    protected boolean strike(LivingEntity victim, float amount, BossCombat.Element element,
            double knockback, boolean heavy) {
        // Blocking is read before the hit, so it reflects the stance the victim had when struck.
        boolean blocking = victim instanceof Player p && p.m_21254_();
        if (heavy && blocking) {
            /* heavy hits break guards: disable the shield and scale the damage down */
            ((Player) victim).m_36384_(true);
            // The reduction applies before BossCombat.strike. Example: 20 becomes 12. The shield
            // sound plays whether or not the hit then lands.
            amount *= 0.6f;
            victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_12347_,
                    boss.m_5720_(), 1.0f, 0.9f);
        }
        boolean hit = BossCombat.strike(boss, victim, amount, element, knockback);
        Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        if (hit) {
            Vfx.burst(level(), at, heavy ? 26 : 14, 0.3f, 0.3f, 1, 0).color(0xFFFF3038).send();
            Vfx.flash(level(), at, heavy ? 1.8f : 1.1f).style(8).duration(7).send();
            sound(ModSounds.ASTRARCH_HIT.get(), 1.4f, heavy ? 0.8f : 1.1f);
            boss.hitstop(heavy ? 3 : 2); // longer hitstop on heavy hits
            /* screen effects for player victims */
            if (victim instanceof ServerPlayer sp) {
                ScreenFx.shake(level(), at, heavy ? 1.6f : 0.8f, heavy ? 10 : 6, 6);
                if (heavy) {
                    ScreenFx.flash(sp, 0xFF2030, 5, 0.25f);
                    ScreenFx.aberration(level(), at, 4, 1.0f, 10);
                }
            }
        } else if (blocking && !heavy) {
            Vfx.burst(level(), at, 18, 0.35f, 0.2f, 1, 0).color(0xFFFFE0C0).send(); // spark shower
            sound(ModSounds.ASTRARCH_CLASH.get(), 1.4f, 1.2f);
            boss.loseStance(6); // a blocked hit costs the boss stance
        }
        return hit;
    }

    // ---------------------------------------------------------------- shapes
    // each returns the hit count and routes damage through BossCombat.

    /** melee arc: everything within {@code range} inside {@code halfAngle} of the facing line, offset
     * {@code yawOffset} from straight ahead. {@code knockback} is passed on to {@link #strike}. */
    protected int cut(float yawOffset, float halfAngle, double range, float amount,
            boolean heavy, double knockback) {
        int hits = 0;
        Vec3 o = feet();
        /* forward vector of the arc, with the offset applied */
        Vec3 f = Vec3.m_82498_(0.0f, boss.m_146908_() + yawOffset);
        // The box is padded 1 block past range because distance is measured to the victim's edge,
        // not its center.
        AABB box = new AABB(o, o).m_82377_(range + 1.0, 3.5, range + 1.0);
        for (LivingEntity e : BossCombat.victims(boss, box, v -> true)) {
            Vec3 to = e.m_20182_().m_82546_(o).m_82542_(1, 0, 1);
            // Example: a center 4.3 away with width 0.6 gives d = 4.0.
            double d = to.m_82553_() - e.m_20205_() * 0.5;
            if (d > range || Math.abs(e.m_20186_() - o.f_82480_) > 3.2) continue;
            /* point-blank targets always count as in front */
            double ang = d < 0.9 ? 0.0
                    : Math.toDegrees(Math.acos(Mth.m_14008_(to.m_82541_().m_82526_(f), -1.0, 1.0)));
            if (ang > halfAngle) continue;
            if (strike(e, amount, BossCombat.Element.PLASMA, knockback, heavy)) hits++;
        }
        return hits;
    }

    /**
     * thrust along {@code dir} for {@code range} with the given {@code radius}. {@code hitSet}, when
     * given, records hit entity ids so each is hit only once across calls.
     */
    protected int pierce(Vec3 from, Vec3 dir, double range, double radius, float amount,
            BossCombat.Element element, boolean heavy, double knockback, @Nullable Set<Integer> hitSet) {
        int hits = 0;
        Vec3 to = from.m_82549_(dir.m_82541_().m_82490_(range));
        for (LivingEntity e : BossCombat.victims(boss, new AABB(from, to).m_82400_(radius + 1.5), v -> true)) {
            // Ids are recorded before strike, so a victim whose strike fails is still skipped on
            // later calls with the same set.
            if (hitSet != null && hitSet.contains(e.m_19879_())) continue;
            Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
            /* closest point on the segment; distance checked on xz */
            Vec3 ab = to.m_82546_(from);
            double u = Mth.m_14008_(p.m_82546_(from).m_82526_(ab) / ab.m_82556_(), 0.0, 1.0);
            Vec3 cp = from.m_82549_(ab.m_82490_(u));
            double dy = Math.abs(cp.f_82480_ - p.f_82480_);
            // Written as negations so that a NaN distance or height also skips the victim.
            if (!(cp.m_82546_(p).m_82542_(1, 0, 1).m_82553_() <= radius + e.m_20205_() * 0.5) || !(dy < 2.2)) continue;
            if (hitSet != null) hitSet.add(e.m_19879_());
            if (strike(e, amount, element, knockback, heavy)) hits++;
        }
        return hits;
    }

    /** circle blast at {@code at} on xz, reaching from 0.75 below to 3.5 above; hits are pushed
     * away from the center by {@code knockback}, heavy hits disable raised shields. */
    protected int blast(Vec3 at, double radius, float amount, BossCombat.Element element,
            double knockback, boolean heavy) {
        int hits = 0;
        // After moving down 0.75, the box spans from 0.75 below to 2.75 above the center point.
        AABB box = new AABB(at, at).m_82377_(radius, 0, radius)
                .m_82363_(0.0, 3.5, 0.0).m_82386_(0.0, -0.75, 0.0);
        // The square box is trimmed to a circle here, with half the victim's width allowed past
        // the radius.
        for (LivingEntity e : BossCombat.victims(boss, box,
                v -> v.m_20182_().m_82542_(1, 0, 1).m_82554_(at.m_82542_(1, 0, 1))
                        <= radius + v.m_20205_() * 0.5)) {
            boolean blocking = e instanceof Player p && p.m_21254_();
            // Unlike strike(), the shield is disabled even if the blast then fails, and damage is
            // not reduced.
            if (heavy && blocking) ((Player) e).m_36384_(true);
            // Knockback passes as 0 so the only push is the radial one below, and it is only
            // applied on hits that land.
            if (BossCombat.strike(boss, e, amount, element, 0.0)) {
                hits++;
                if (knockback > 0) {
                    /* push away from the blast center on xz */
                    Vec3 d = e.m_20182_().m_82546_(at).m_82542_(1, 0, 1);
                    // A victim exactly at the center is pushed along +z instead of normalizing a
                    // zero vector.
                    d = (d.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : d.m_82541_()).m_82490_(knockback);
                    // Lift is 30% of knockback. Example: knockback 1.5 gives 0.45 upward.
                    e.m_5997_(d.f_82479_, 0.30 * knockback, d.f_82481_);
                    e.f_19864_ = true;
                }
            }
        }
        return hits;
    }

    /**
     * damage as a fraction of the victim's max health, scaled by its ward against {@code element};
     * applies the element through {@link BossCombat#applyElement} when the damage lands.
     */
    protected void sunder(LivingEntity victim, float fraction, BossCombat.Element element) {
        // Example: 40 max health, fraction 0.25 and ward 0.5 give 5. This skips strike(), so no
        // shield handling, hitstop or hit effects apply.
        float amt = victim.m_21233_() * fraction * BossCombat.wardFactor(victim, element);
        if (victim.m_6469_(boss.m_269291_().m_269104_(boss, boss), amt)) {
            BossCombat.applyElement(victim, element);
        }
    }

    // ---------------------------------------------------------------- impact dressing
    /** shared ground impact: shockwave, {@link AstrarchFx#groundImpact}, two bursts, a camera shake
     * and the slam sound. {@code shake} is the shake intensity. */
    protected void groundImpact(Vec3 at, float radius, float shake) {
        ServerLevel lvl = level();
        Vfx.shockwave(lvl, at, 0.4f, radius, 1.6f).style(8).duration(14).send();
        AstrarchFx.groundImpact(lvl, at, radius);
        Vfx.burst(lvl, at.m_82520_(0, 0.3, 0), 30, 0.4f, 0.6f, 1, 2).color(0xFFFF3038).send();
        Vfx.burst(lvl, at.m_82520_(0, 0.2, 0), 14, 0.16f, radius * 0.4f, 8, 1).color(0xFF2A2430).send();
        ScreenFx.shake(lvl, at, shake, 12, 28);
        sound(ModSounds.ASTRARCH_SLAM.get(), 1.8f, 1.0f);
    }
}
