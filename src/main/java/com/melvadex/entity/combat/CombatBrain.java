/*
 * Drives one mob's fighting each server tick: tick ages hit windows and threat, retargets,
 * refreshes the target profile, then either steps the running move, starts a forced or
 * weighted-random move once the global cooldown allows, or hands control to the Footwork strategy.
 * During its recovery a running move may hand over straight to a chained move, while a normal
 * finish sets the next global cooldown. The profile counters feed the target predicates that
 * reshape move weights in choose. The footwork presets share the brain's obstacle steering and
 * progress tracking, which reports Trouble to the mob when a counter runs long.
 */
package com.melvadex.entity.combat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Per-mob combat controller: picks, chains and steps moves, profiles the target,
 * and drives footwork while no move runs.
 */
public class CombatBrain {
    /**
     * The owner whose hooks (onMoveStarted, onMoveEnded, weigh, mayRepeat, onTrouble) this brain
     * calls and whose body it steers.
     */
    private final CombatMob mob;

    /** What went wrong, reported to the entity so it can solve it its own way. */
    public enum Trouble { STUCK, HIDDEN, FAR, UNREACHABLE }

    /** How a mob covers ground while no move runs. */
    @FunctionalInterface
    public interface Footwork {
        void move(CombatBrain brain, ServerLevel level, LivingEntity target, double dist);
    }

    /**
     * Insertion order is registration order, and choose walks it in that order, so it fixes the
     * roulette order and the last-entry fallback.
     */
    private final Map<String, CombatMove<?>> moves = new LinkedHashMap<>();
    /**
     * Ids of every move ever started; nothing here removes them, not even forget.
     */
    private final Set<String> performed = new HashSet<>();

    /**
     * The move being stepped; null while idle, which is the only time selection and footwork run.
     */
    @Nullable
    private CombatMove<?> current;
    @Nullable
    private String forced;
    private boolean passive;
    /**
     * Global gap between moves in ticks, counted down only while no move runs; the start value of
     * 30 holds a fresh mob back for about its first 30 idle ticks.
     */
    private int cooldown = 30;
    /**
     * Chained hand-overs since the last normal finish or interrupt; tryChain stops at phase + 1.
     */
    private int chainDepth;
    private int started;
    /**
     * Ids of the last five starts, newest last, used to block immediate repeats and damp recent
     * moves.
     */
    private final Deque<String> history = new ArrayDeque<>();

    /**
     * Default footwork stands still until setFootwork replaces it.
     */
    private Footwork footwork = (brain, level, target, dist) -> brain.mob.steer(Vec3.f_82478_, 0);

    // state of the target
    private int blocking, shooting, healing, fleeing, airborne, hugging, behind, soaked;
    /**
     * The trait counters declared just above rise or fall every tick in read and are clamped, and
     * the target predicates compare them with thresholds. For example, blocking gains 2 while the
     * target blocks and loses 1 otherwise, so it passes 12 after 7 blocking ticks and needs 48
     * ticks to fall back from its cap of 60. lastDist holds the flat distance at the last 5-tick
     * fleeing sample.
     */
    private double lastDist;
    private Vec3 lastTargetPos = Vec3.f_82478_;
    /**
     * Smoothed per-tick movement of the target, built in read from the displacement since
     * lastTargetPos with a 0.35 factor and zeroed when the target changes.
     */
    private Vec3 targetVel = Vec3.f_82478_;
    @Nullable
    private UUID lastTarget;

    // own perception context
    private final Deque<Integer> meleeHits = new ArrayDeque<>();
    /**
     * Clock stamps of recent melee and projectile hits, oldest first; tick drops melee stamps
     * older than 70 ticks and ranged ones older than 120.
     */
    private final Deque<Integer> rangedHits = new ArrayDeque<>();
    /**
     * Damage taken per attacker id, summed on each hit and multiplied by 0.88 every 20 ticks, so
     * 10 points fall to about 7.7 after 40 ticks.
     */
    private final Map<UUID, Float> threat = new HashMap<>();
    /**
     * Ticks until the next retarget pass; a pass runs every 20 ticks.
     */
    private int retargetIn = 20;
    private int clock;

    // movement trouble counters
    private int stuckTicks, hiddenTicks, farTicks, unreachableTicks;

    // obstacle steering
    @Nullable
    private Vec3 lastPos;
    /**
     * Preferred turning sign for around (1 or -1), and the ticks it keeps detouring before it
     * tries the straight heading again.
     */
    private int avoidSide = 1;
    private int avoidFor;

    public CombatBrain(CombatMob mob) {
        this.mob = mob;
    }

    public <T extends CombatMove<?>> T register(T move) {
        // Registering a second move with the same id replaces the earlier one but keeps its place
        // in the order.
        moves.put(move.id, move);
        return move;
    }

    public void setFootwork(Footwork footwork) {
        this.footwork = footwork;
    }

    public List<String> ids() {
        // A copy in registration order; changing it does not touch the registry.
        return new ArrayList<>(moves.keySet());
    }

    @Nullable
    public CombatMove<?> current() {
        return current;
    }

    public boolean isBusy() {
        return current != null;
    }

    public boolean isRunning(String id) {
        return current != null && current.id.equals(id);
    }

    public boolean hasPerformed(String id) {
        return performed.contains(id);
    }

    public int movesStarted() {
        return started;
    }

    /** Queue a move to run as soon as possible, bypassing selection and cooldowns. */
    public void force(String id) {
        // Single slot, so a later call replaces an earlier id. The slot is emptied when taken even
        // if the id matches no registered move, and in that case nothing starts.
        this.forced = id;
    }

    public boolean hasForced() {
        return forced != null;
    }

    /** Passive mode: the running move and forced moves still run, nothing new is picked or chained. */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isPassive() {
        return passive;
    }

    public void delay(int ticks) {
        // Only lengthens the wait: delay(10) while 25 ticks remain keeps 25.
        this.cooldown = Math.max(this.cooldown, ticks);
    }

    public void interrupt() {
        if (current != null) {
            CombatMove<?> m = current;
            // Cleared before end and onMoveEnded, so a call back into interrupt from them finds
            // nothing running and cannot end the move twice. Unlike finish, this sets no cooldown.
            current = null;
            m.end(true);
            mob.onMoveEnded(m, true);
        }
        chainDepth = 0;
    }

    /** Interrupts the running move and drops any forced one. */
    public void clear() {
        interrupt();
        // Needed because interrupt alone leaves a queued move that would start on the next idle
        // tick.
        this.forced = null;
    }

    /** Start over: intentions, threat perception, history, cooldowns. */
    public void forget() {
        clear();
        threat.clear();
        meleeHits.clear();
        rangedHits.clear();
        history.clear();
        soaked = behind = hugging = airborne = fleeing = healing = shooting = blocking = 0;
        unreachableTicks = farTicks = hiddenTicks = stuckTicks = 0;
        // Per-move cooldowns are zeroed and the global one returns to its start value of 30;
        // performed and the started count are kept.
        for (CombatMove<?> m : moves.values()) {
            m.cooldownLeft = 0;
        }
        cooldown = 30;
    }

    // ===== perception hooks =====

    public void onHurtBy(@Nullable LivingEntity attacker, float amount, boolean projectile) {
        (projectile ? rangedHits : meleeHits).addLast(clock);
        // The hit stamp feeds targetAggressive or targetShooting, and the amount raises this
        // attacker's score in retarget.
        if (attacker != null) {
            threat.merge(attacker.m_20148_(), amount, Float::sum);
        }
    }

    // ===== the tick =====

    public void tick(ServerLevel level) {
        // Per-move cooldowns and hit windows age every tick, even while a move runs; retarget and
        // the profile update come before the running move or selection reads them.
        clock++;
        for (CombatMove<?> m : moves.values()) {
            if (m.cooldownLeft > 0) {
                m.cooldownLeft--;
            }
        }
        while (!meleeHits.isEmpty() && clock - meleeHits.peekFirst() > 70) {
            meleeHits.pollFirst();
        }
        while (!rangedHits.isEmpty() && clock - rangedHits.peekFirst() > 120) {
            rangedHits.pollFirst();
        }
        if (clock % 20 == 0) {
            threat.replaceAll((id, v) -> v * 0.88f);
        }
        retarget();

        LivingEntity target = mob.m_5448_();
        // A dead target counts as no target: the running move is stepped with null, and only a
        // forced move can start.
        if (target != null && target.m_6084_()) {
            read(target);
        } else {
            target = null;
        }

        if (current != null) {
            CombatMove<?> m = current;
            m.step(target);
            if (current == m) { // the move may have ended or been replaced during its step
                if (m.finished()) {
                    finish(m);
                } else if (m.recovering() && target != null) {
                    tryChain(m, target);
                }
            }
            // While a move runs, the global cooldown is frozen and footwork does not run.
            return;
        }

        if (cooldown > 0) {
            cooldown--;
        }
        if (target == null) {
            if (forced != null) {
                CombatMove<?> next = takeForced();
                if (next != null) {
                    start(next, null); // forced moves may start without a target
                    return;
                }
            }
            mob.steer(Vec3.f_82478_, 0);
            return;
        }
        // Selection runs once the global cooldown is spent, or at once when a move is forced; if
        // choose finds nothing, the mob falls through to footwork this tick.
        if (cooldown <= 0 || forced != null) {
            CombatMove<?> next = choose(target);
            if (next != null) {
                start(next, target);
                return;
            }
        }
        footwork.move(this, level, target, Hits.flat(mob.m_20182_(), target.m_20182_()));
    }

    private void finish(CombatMove<?> m) {
        // Cleared before end for the same re-entry reason as in interrupt, and chain depth starts
        // again from zero.
        current = null;
        m.end(false);
        chainDepth = 0;
        // Example: recovery 20, a random add of 4 and pace 1.5 give round(24 × 1.5) = 36 idle
        // ticks before the next pick.
        cooldown = Math.round((m.recovery() + mob.m_217043_().m_188503_(10)) * mob.pace());
        mob.onMoveEnded(m, false);
    }

    private void start(CombatMove<?> m, @Nullable LivingEntity target) {
        current = m;
        // started and performed count every start, chained and forced ones included.
        started++;
        performed.add(m.id);
        history.addLast(m.id);
        while (history.size() > 5) {
            history.pollFirst();
        }
        // The mob is told of the start before begin runs the move.
        mob.onMoveStarted(m);
        m.begin(target);
    }

    private void tryChain(CombatMove<?> m, LivingEntity target) {
        // Phase 1 allows one hand-over in a row, phase 2 allows two, and so on; passive mode or a
        // queued forced move blocks chaining entirely.
        int depthCap = mob.getPhase() + 1;
        if (chainDepth >= depthCap || passive || forced != null) {
            return;
        }
        double dist = mob.m_20270_(target);
        for (CombatMove.Chain c : m.chains()) {
            // A chain is tried only on the single tick where m.t equals its scaled window, so each
            // chain gets one roll per run of the move.
            if (m.t != mob.scaleTicks(c.window())) {
                continue;
            }
            CombatMove<?> next = moves.get(c.move());
            // aggression grows with phase: later phases chain more eagerly
            float chance = c.chance() * (0.7f + 0.3f * mob.getPhase())
                    * (meleeHits.size() >= 2 ? 1.3f : 1f);
            // Example: base chance 0.5 in phase 2 gives 0.5 × 1.3 = 0.65, or 0.845 with two or
            // more recent melee hits. The next move must exist, be within maxDist, allow the
            // current phase's bit and pass canStart; the first chain that passes wins.
            if (next == null || dist > c.maxDist()
                    || (next.phases() & 1 << (mob.getPhase() - 1)) == 0
                    || mob.m_217043_().m_188501_() > chance || !next.canStart(target)) {
                continue;
            }
            current = null; // transfer directly into the next attack
            m.end(false);
            mob.onMoveEnded(m, false);
            // No finish runs here, so chained moves follow each other with no global cooldown.
            chainDepth++;
            start(next, target);
            return;
        }
    }

    // ===== target profiling (refreshed every tick) =====

    private void read(LivingEntity target) {
        // A new target restarts velocity tracking, so its first displacement is not measured from
        // the old target's spot.
        if (!target.m_20148_().equals(lastTarget)) {
            lastTarget = target.m_20148_();
            lastTargetPos = target.m_20182_();
            targetVel = Vec3.f_82478_;
        }
        targetVel = targetVel.m_165921_(target.m_20182_().m_82546_(lastTargetPos), 0.35);
        lastTargetPos = target.m_20182_();

        blocking = Mth.m_14045_(blocking + (target.m_21254_() ? 2 : -1), 0, 60);
        boolean usingRanged = false;
        boolean consuming = false;
        if (target.m_6117_()) {
            ItemStack use = target.m_21211_();
            // Bows, crossbows and tridents in use count as shooting; eating or drinking counts as
            // healing.
            usingRanged = use.m_41720_() instanceof BowItem
                    || use.m_41720_() instanceof CrossbowItem
                    || use.m_41720_() instanceof TridentItem;
            UseAnim anim = use.m_41780_();
            consuming = anim == UseAnim.DRINK || anim == UseAnim.EAT;
        }
        shooting = Mth.m_14045_(shooting + (usingRanged ? 3 : -1), 0, 80);
        // Healing gains 3 per consuming tick and loses 2 otherwise, capped at 30, so targetHealing
        // (over 6) needs 3 ticks of eating or drinking.
        healing = Mth.m_14045_(healing + (consuming ? 3 : -2), 0, 30);
        // Counts while the target stands more than reachHeight above the mob.
        airborne = Mth.m_14045_(airborne + (target.m_20186_() - mob.m_20186_() > mob.reachHeight() ? 2 : -2), 0, 60);
        double dist = Hits.flat(mob.m_20182_(), target.m_20182_());
        // Counts while the flat distance is under half of m_20205_ plus 1.6.
        hugging = Mth.m_14045_(hugging + (dist < mob.m_20205_() * 0.5 + 1.6 ? 2 : -2), 0, 60);
        float off = Math.abs(Mth.m_14177_(Hits.yawTo(mob.m_20182_(), target.m_20182_()) - mob.m_146908_()));
        // Counts while the target is more than 110 degrees off the mob's facing and within 7
        // blocks.
        behind = Mth.m_14045_(behind + (off > 110 && dist < 7 ? 2 : -2), 0, 60);
        soaked = Mth.m_14045_(soaked + (mob.isSoaked(target) ? 3 : -1), 0, 60);
        if (clock % 5 == 0) {
            // Sampled every 5 ticks: it rises by 4 when the target is beyond 8 blocks and at least
            // 0.5 farther than at the previous sample, so targetFleeing (over 12) needs four such
            // samples, about 20 ticks.
            fleeing = Mth.m_14045_(fleeing + (dist > 8 && dist - lastDist > 0.5 ? 4 : -2), 0, 40);
            lastDist = dist;
        }
    }

    public boolean targetBlocking() {
        return blocking > 12;
    }

    public boolean targetShooting() {
        return shooting > 10 || rangedHits.size() >= 2; // recent projectile hits count too
    }

    public boolean targetAggressive() {
        // Three or more melee hits within the last 70 ticks.
        return meleeHits.size() >= 3;
    }

    public boolean targetFleeing() {
        return fleeing > 12;
    }

    public boolean targetHealing() {
        return healing > 6;
    }

    public boolean targetAirborne() {
        return airborne > 20;
    }

    public boolean targetHugging() {
        return hugging > 16;
    }

    public boolean targetBehind() {
        return behind > 14;
    }

    public boolean targetSoaked() {
        return soaked > 10;
    }

    public Vec3 targetVelocity() {
        return targetVel;
    }

    private void retarget() {
        if (--retargetIn > 0) {
            return;
        }
        retargetIn = 20;
        List<LivingEntity> party = new ArrayList<>(mob.combatants());
        party.addAll(mob.foes());
        if (party.isEmpty()) {
            return;
        }
        LivingEntity now = mob.m_5448_();
        LivingEntity best = null;
        double bestScore = -1;
        for (LivingEntity p : party) {
            // Example: a candidate 7 blocks away with 8 threat scores 8 + 30/10 = 11, plus 12 if
            // it is the current target and 6 if the sight check passes.
            double score = threat.getOrDefault(p.m_20148_(), 0f)
                    + 30.0 / (mob.m_20270_(p) + 3.0)
                    + (p == now ? 12 : 0) + (mob.m_142582_(p) ? 6 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        // occasionally pick a random candidate instead of the best one
        if (party.size() > 1 && current == null && mob.m_217043_().m_188503_(14) == 0) {
            // Happens on about one pass in 14, only while idle and with more than one candidate.
            best = party.get(mob.m_217043_().m_188503_(party.size()));
        }
        // A new target is set only while idle, or when the old one is missing or dead, so a
        // running move keeps its target.
        if (best != null && best != now && (current == null || now == null || !now.m_6084_())) {
            mob.m_6710_(best);
        }
    }

    // ===== selection =====

    @Nullable
    private CombatMove<?> takeForced() {
        CombatMove<?> m = moves.get(forced);
        forced = null;
        return m;
    }

    @Nullable
    private CombatMove<?> choose(LivingEntity target) {
        int phase = mob.getPhase();
        // Phase 1 tests the value 1 and phase 3 the value 4 in each move's phases mask.
        int bit = 1 << (phase - 1);
        if (forced != null) {
            CombatMove<?> m = takeForced();
            if (m != null) {
                return m; // runs even in passive mode
            }
        }
        if (passive) {
            return null;
        }
        double dist = mob.m_20270_(target);
        // Crowded when two or more combatants are under 64 by m_20280_ to the mob.
        boolean crowd = mob.combatants().stream().filter(p -> p.m_20280_(mob) < 64).count() >= 2;
        String last = history.peekLast();
        List<CombatMove<?>> pool = new ArrayList<>();
        List<Float> scores = new ArrayList<>();
        float total = 0;
        for (CombatMove<?> m : moves.values()) {
            int tags = m.tags();
            // Excluded: moves outside this phase, moves on their own cooldown, moves with tag bit
            // 0x100, and moves without positive weight.
            if ((m.phases() & bit) == 0 || m.cooldownLeft > 0 || (tags & 0x100) != 0 || m.weight() <= 0) {
                continue;
            }
            // The newest history entry may not run again unless the mob allows repeats; older
            // entries only have their weight cut to 0.55.
            if (m.id.equals(last) && !mob.mayRepeat(m)) {
                continue;
            }
            if (dist < m.minRange() || dist > m.maxRange() || !m.canStart(target)) {
                continue;
            }
            float s = m.weight();
            if (history.contains(m.id)) {
                s *= 0.55f;
            }
            // Each active profile multiplies by its first matching tag, and the profiles stack: a
            // 0x8 move against a blocking, airborne target gets 3 × 3 = 9 times its weight.
            if (targetBlocking()) {
                s *= (tags & 0x8) != 0 ? 3.0f : (tags & 0x1) != 0 ? 0.6f : 1f;
            }
            if (targetShooting()) {
                s *= (tags & 0x20) != 0 ? 2.6f
                        : (tags & 0x204) != 0 ? 2.4f
                        : (tags & 0x2) != 0 ? 1.5f : 1f;
            }
            if (targetFleeing()) {
                s *= (tags & 0x204) != 0 ? 2.6f
                        : (tags & 0x2) != 0 ? 1.6f : 0.7f;
            }
            if (targetAggressive()) {
                s *= (tags & 0x20) != 0 ? 3.0f : (tags & 0x10) != 0 ? 1.8f : 1f;
            }
            if (targetHealing()) {
                s *= (tags & 0x4) != 0 ? 4.0f : (tags & 0x2) != 0 ? 1.8f : 0.6f;
            }
            if (targetAirborne()) {
                s *= (tags & 0x8) != 0 ? 3.0f : (tags & 0x2) != 0 ? 2.2f : 0.2f;
            }
            if (targetHugging() || targetBehind()) {
                s *= (tags & 0x400) != 0 ? 4.0f : (tags & 0x10) != 0 ? 1.6f : 0.5f;
            }
            if (crowd && (tags & 0x10) != 0) {
                s *= 1.9f;
            }
            // The mob adjusts the final score, and a result of zero or less drops the move.
            s = mob.weigh(m, s, target);
            if (s <= 0) {
                continue;
            }
            pool.add(m);
            scores.add(s);
            total += s;
        }
        if (pool.isEmpty()) {
            return null;
        }
        // Roulette pick: with scores 2, 1 and 1, a roll of 2.5 passes the first (0.5 left) and
        // stops at the second.
        float roll = mob.m_217043_().m_188501_() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= scores.get(i);
            if (roll <= 0) {
                return pool.get(i);
            }
        }
        // Reached only if float rounding leaves the roll slightly above zero after the last score.
        return pool.get(pool.size() - 1);
    }

    // ===== footwork presets =====

    /** Advances toward the target, slowing down while turning; never strafes. */
    public static Footwork heavy(double reach) {
        return (brain, level, target, dist) -> {
            CombatMob mob = brain.mob;
            mob.turnToward(target.m_20182_(), mob.turnRate());
            // The mob turns first, then moves at a speed set by the remaining offset: 50 degrees
            // gives 0.6 of walk speed and over 75 gives 0.2. Within reach it stands still but
            // keeps turning.
            float off = Math.abs(Mth.m_14177_(Hits.yawTo(mob.m_20182_(), target.m_20182_()) - mob.m_146908_()));
            double speed = 0;
            Vec3 want = Vec3.f_82478_;
            if (dist > reach) {
                speed = mob.walkSpeed() * (off > 75 ? 0.2 : off > 40 ? 0.6 : 1.0);
                want = brain.around(Vec3.m_82498_(0, mob.m_146908_()));
            }
            mob.steer(want, speed);
            brain.watch(target, dist, speed);
        };
    }

    /**
     * Measured spacing at {@code prefer} blocks, routing along a path when the
     * direct way fails. Beyond {@code runBeyond} it closes at run speed.
     */
    public static Footwork measured(double prefer, double runBeyond) {
        return new Footwork() {
            // Per-instance state: strafe side (1, -1, or 0 to hold still), ticks left on that
            // side, the path refresh countdown, the node index and the current path.
            private int side = 1;
            private int sideFor;
            private int routeIn;
            private int node;
            @Nullable
            private Path path;

            @Override
            public void move(CombatBrain brain, ServerLevel level, LivingEntity target, double dist) {
                CombatMob mob = brain.mob;
                Vec3 to = target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
                Vec3 toward = to.m_82556_() < 1e-4 ? Vec3.m_82498_(0, mob.m_146908_()) : to.m_82541_();
                // no sight, too far vertically, or stuck: path around
                boolean detour = dist > 2.5 && (!mob.m_142582_(target)
                        || brain.stuckTicks > 12 || Math.abs(target.m_20186_() - mob.m_20186_()) > 1.6);
                Vec3 face = target.m_20182_();
                Vec3 want;
                double speed;
                if (detour) {
                    // Falls back to the straight direction when no path or node is available.
                    Vec3 next = route(mob, target);
                    Vec3 d = next == null ? toward : next.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
                    // A near-zero route offset also falls back to the straight direction.
                    want = d.m_82556_() < 0.04 ? toward : d.m_82541_();
                    if (next != null) {
                        face = mob.m_20182_().m_82549_(want.m_82490_(4)); // look where the route bends
                    }
                    speed = dist > runBeyond ? mob.runSpeed() : mob.walkSpeed();
                } else {
                    // Dropping the path makes the next detour fetch a fresh one at once.
                    path = null;
                    routeIn = 0;
                    // Bands, e.g. prefer 4 and runBeyond 10: run beyond 10, walk in beyond 4.9,
                    // back off under 2.5, otherwise circle.
                    if (dist > runBeyond) {
                        want = brain.around(toward);
                        speed = mob.runSpeed();
                    } else if (dist > prefer + 0.9) {
                        want = brain.around(toward);
                        speed = mob.walkSpeed();
                    } else if (dist < prefer - 1.5) {
                        want = toward.m_82490_(-1);
                        // Backs off only when the space behind is free and has ground; otherwise
                        // it holds position.
                        speed = brain.free(want, 1.2) && brain.footing(want) ? mob.walkSpeed() * 0.7 : 0;
                    } else {
                        // circle the target, switching side when blocked or without footing
                        if (--sideFor <= 0) {
                            sideFor = 30 + mob.m_217043_().m_188503_(50);
                            // One draw in four sets side to 0, and the mob holds its spot until
                            // the next draw, which comes every 30 to 79 ticks.
                            side = mob.m_217043_().m_188503_(4) == 0 ? 0 : (mob.m_217043_().m_188499_() ? 1 : -1);
                        }
                        Vec3 round = new Vec3(-toward.f_82481_, 0, toward.f_82479_).m_82490_(side);
                        if (side != 0 && (!brain.free(round, 1.2) || !brain.footing(round))) {
                            side = -side;
                            round = round.m_82490_(-1);
                        }
                        // The radial term pulls inward when too far and outward when too near: at
                        // dist 4.5 with prefer 4 it adds 0.175 of toward to the sideways step.
                        Vec3 ring = round.m_82549_(toward.m_82490_((dist - prefer) * 0.35));
                        want = ring.m_82556_() < 1e-4 ? Vec3.f_82478_ : ring.m_82541_();
                        speed = side == 0 ? 0 : mob.walkSpeed() * 0.75;
                    }
                }
                mob.turnToward(face, mob.turnRate());
                mob.steer(want, speed);
                brain.watch(target, dist, speed);
            }

            @Nullable
            private Vec3 route(CombatMob mob, LivingEntity target) {
                // The path is fetched again every 12 calls, or whenever none is held.
                if (--routeIn <= 0 || path == null) {
                    routeIn = 12;
                    path = mob.m_21573_().m_6570_(target, 0);
                    node = 1;
                }
                if (path == null) {
                    return null;
                }
                // Nodes within 0.7 flat blocks count as reached and are skipped; past the end,
                // null sends the caller back to the straight direction.
                while (node < path.m_77398_()
                        && Hits.flat(mob.m_20182_(), path.m_77382_(mob, node)) < 0.7) {
                    node++;
                }
                return node < path.m_77398_() ? path.m_77382_(mob, node) : null;
            }
        };
    }

    // ===== positioning primitives (for custom footwork) =====

    /** No collision for the bounding box moved in the given direction. */
    private boolean free(Vec3 dir, double far) {
        // The box is grown by 0.05 sideways, shifted far blocks along dir and 0.6 up, and then
        // tested with the level's collision query.
        return mob.m_9236_().m_45756_(mob,
                mob.m_20191_().m_165897_(0.05, 0, 0.05)
                        .m_82386_(dir.f_82479_ * far, 0.6, dir.f_82481_ * far));
    }

    /** Sturdy ground within three blocks down, one step in the given direction. */
    private boolean footing(Vec3 dir) {
        // Probes the column 1.3 blocks ahead, from 0.2 below the feet down two more blocks.
        BlockPos at = BlockPos.m_274561_(mob.m_20185_() + dir.f_82479_ * 1.3, mob.m_20186_() - 0.2, mob.m_20189_() + dir.f_82481_ * 1.3);
        for (int i = 0; i < 3; i++) {
            BlockPos p = at.m_6625_(i);
            if (mob.m_9236_().m_8055_(p).m_60783_(mob.m_9236_(), p, Direction.UP)) {
                return true;
            }
        }
        return false;
    }

    /** Steers the heading around obstacles: keeps the preferred side, scans outward. */
    public Vec3 around(Vec3 heading) {
        // During the 12-tick commitment the straight heading is not taken, even if it is free.
        if (avoidFor > 0) {
            avoidFor--;
        }
        if (free(heading, 1.4) && avoidFor <= 0) {
            return heading;
        }
        // Tries 35, 70 and 105 degrees on the preferred side, each before its mirror; taking the
        // mirror flips the preference. If all six are blocked, the heading comes back unchanged.
        for (float turn : new float[]{35f, 70f, 105f}) {
            Vec3 side = heading.m_82524_(turn * 0.017453292F * avoidSide);
            if (free(side, 1.4)) {
                if (avoidFor <= 0) {
                    avoidFor = 12; // commit while the wall is alongside
                }
                return side;
            }
            Vec3 other = heading.m_82524_(-turn * 0.017453292F * avoidSide);
            if (free(other, 1.4)) {
                avoidSide = -avoidSide;
                avoidFor = 12;
                return other;
            }
        }
        return heading;
    }

    /**
     * Tracks progress toward the target and reports trouble to the mob; the
     * counters reset when the mob handles it.
     */
    public void watch(LivingEntity target, double dist, double speed) {
        // A tick counts as stuck when speed over 0.03 is asked for but moved stays under 0.0004;
        // the first call always counts as movement.
        double moved = lastPos == null ? 1 : mob.m_20182_().m_82557_(lastPos);
        lastPos = mob.m_20182_();
        stuckTicks = speed > 0.03 && moved < 0.0004 ? stuckTicks + 1 : 0;
        hiddenTicks = mob.m_142582_(target) ? 0 : hiddenTicks + 1;
        farTicks = dist > mob.farRange() ? farTicks + 1 : 0;
        // target too far above or below to reach
        unreachableTicks = Math.abs(target.m_20186_() - mob.m_20186_()) > mob.reachHeight()
                ? unreachableTicks + 1 : 0;
        // At exactly 16 stuck ticks, around switches its preferred side once.
        if (stuckTicks == 16) {
            avoidSide = -avoidSide;
        }
        // Checked in priority order, so only the first long-running counter is reported. It is
        // reported every tick until onTrouble returns true, which resets all four; in passive mode
        // nothing is reported.
        Trouble trouble = null;
        if (stuckTicks > 40) {
            trouble = Trouble.STUCK;
        } else if (unreachableTicks > 60) {
            trouble = Trouble.UNREACHABLE;
        } else if (hiddenTicks > 60) {
            trouble = Trouble.HIDDEN;
        } else if (farTicks > 80) {
            trouble = Trouble.FAR;
        }
        if (trouble != null && !passive && mob.onTrouble(trouble, target)) {
            unreachableTicks = farTicks = hiddenTicks = stuckTicks = 0;
        }
    }

    // ===== path trailing =====

    private int trailIn;
    private int trailNode;
    @Nullable
    private Path trail;
    @Nullable
    private BlockPos trailGoal;

    /**
     * Flat direction toward the next node of a path to the goal; the path is
     * recomputed every 12 ticks or when the goal changes.
     */
    public Vec3 headingTo(BlockPos goal) {
        // This path state is kept apart from the measured preset's; it is fetched again when the
        // countdown runs out, no path is held, or the goal changes.
        if (--trailIn <= 0 || trail == null || !goal.equals(trailGoal)) {
            trailIn = 12;
            trailGoal = goal;
            trail = mob.m_21573_().m_7864_(goal, 0);
            trailNode = 1;
        }
        Vec3 next = null;
        if (trail != null) {
            while (trailNode < trail.m_77398_()
                    && Hits.flat(mob.m_20182_(), trail.m_77382_(mob, trailNode)) < 0.7) {
                trailNode++;
            }
            if (trailNode < trail.m_77398_()) {
                next = trail.m_77382_(mob, trailNode);
            }
        }
        // Without a usable node it heads straight for the goal; the result is a flat unit vector,
        // or zero when already there.
        Vec3 d = (next != null ? next : Vec3.m_82539_(goal)).m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
        return d.m_82556_() < 1e-4 ? Vec3.f_82478_ : d.m_82541_();
    }
}
