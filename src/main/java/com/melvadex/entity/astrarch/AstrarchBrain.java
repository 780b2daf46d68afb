/*
 * Drives the boss each tick: it runs at most one registered move at a time, picks the next one by
 * a weighted random roll shaped by a running read of what the target is doing, may chain
 * follow-ups during a move's recovery, and otherwise steers the boss with footwork. tick() is the
 * single driver; it ages cooldowns and hit windows, retargets, reads the target, then either
 * advances the current move, waits out a reflex, or starts a new move before falling back to
 * footwork. Outside calls (onHurtBy, tryReflex, force, riposte, delay) only write into the shared
 * fields current, forced, cooldown and the hit queues that tick() later reads.
 */
package com.melvadex.entity.astrarch;

import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;

public class AstrarchBrain {
    private final AstrarchEntity boss;
    /**
     * Insertion-ordered, so the weighted roll in choose walks moves in registration order;
     * registering a second move with the same id replaces the first.
     */
    private final Map<String, AstrarchMove> moves = new LinkedHashMap<>();
    @Nullable private AstrarchMove current;
    /**
     * One-shot request: choose clears it as soon as it looks, even when the id is unknown or the
     * move is not allowed in the current phase.
     */
    @Nullable private String forced;
    private boolean passive;
    /**
     * Idle ticks left before a free choice; it counts down only while no move runs and no reflex
     * is busy, so the initial 30 holds back the first move.
     */
    private int cooldown = 30;
    /**
     * Moves chained since the last fresh start; tryChain stops at phase + 1, and finish and
     * interrupt reset it.
     */
    private int chainDepth;
    /**
     * The last five move ids, newest at the tail, used to forbid an immediate repeat and to damp
     * recent picks.
     */
    private final Deque<String> history = new ArrayDeque<>();
    // ---- read of the party ------------------------------------------------------------------
    private int blocking, shooting, healing, fleeing, airborne;
    private double lastDist;
    /**
     * Clock stamps of hits taken; tick drops melee stamps older than 70 ticks and ranged ones
     * older than 120, so the sizes count recent hits.
     */
    private final Deque<Integer> meleeHits = new ArrayDeque<>();
    private final Deque<Integer> rangedHits = new ArrayDeque<>();
    /**
     * Damage taken per attacker, summed; scaled by 0.88 every 20 ticks and used as the main term
     * of the retarget score.
     */
    private final Map<UUID, Float> threat = new HashMap<>();
    /**
     * The first retarget happens after 40 ticks, then every 20.
     */
    private int retargetIn = 40;
    // ---- movement ----------------------------------------------------------------------------
    private int strafeDir = 1, strafeTimer, stuckTicks, hiddenTicks, farTicks, unreachableTicks;
    /**
     * reflexBusy freezes choice and footwork while it counts down; reflexCooldown only gates the
     * next reflex.
     */
    private int reflexCooldown, reflexBusy, parryStreak;
    private int clock;
    @Nullable private Vec3 lastPos;

    public AstrarchBrain(AstrarchEntity boss) {
        this.boss = boss;
    }

    public <T extends AstrarchMove> T register(T move) {
        moves.put(move.id, move);
        return move;
    }

    public List<String> ids() {
        return new ArrayList<>(moves.keySet());
    }

    @Nullable
    public AstrarchMove current() {
        return current;
    }

    public boolean isBusy() {
        return current != null;
    }

    public boolean isRunning(String id) {
        return current != null && current.id.equals(id);
    }

    public boolean hasPerformed(String id) {
        return history.contains(id) || isRunning(id);
    }

    // ---- control -----------------------------------------------------------------------------

    /** Queue a specific move; it fires the instant the current one returns to neutral. */
    public void force(String id) {
        this.forced = id;
    }

    public boolean hasForced() {
        return forced != null;
    }

    /** While passive the boss only plays forced moves: no free choice, chains or reflexes. */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isPassive() {
        return passive;
    }

    public void delay(int ticks) {
        // Only lengthens the wait; a shorter request leaves the current cooldown as it is.
        this.cooldown = Math.max(cooldown, ticks);
    }

    public void interrupt() {
        if (current != null) {
            AstrarchMove m = current;
            // current is cleared before end() runs, so a call back into interrupt from end() or
            // onMoveEnded() finds nothing left to end.
            current = null;
            m.end(true);
            boss.onMoveEnded();
        }
        chainDepth = 0;
    }

    public void clear() {
        interrupt();
        // interrupt alone keeps a queued forced move; clear drops that too.
        forced = null;
    }

    // ---- inputs ------------------------------------------------------------------------------

    public void onHurtBy(@Nullable LivingEntity attacker, float amount, boolean projectile) {
        (projectile ? rangedHits : meleeHits).addLast(clock);
        if (attacker != null) {
            // Threat is keyed by UUID and grows by the damage of each hit.
            threat.merge(attacker.m_20148_(), amount, Float::sum);
        }
    }

    /**
     * The instant self-defense, only while idle and on the ground: a frontal hit may be parried,
     * otherwise the boss dodges back or sideways. Returns true if the hit was parried or dodged.
     */
    public boolean tryReflex(@Nullable LivingEntity attacker, boolean projectile, boolean frontal) {
        // No reflex while a move runs, during reflex cooldown or busy time, while passive, or when
        // the boss is off the ground.
        if (current != null || reflexCooldown > 0 || reflexBusy > 0 || passive
                || !boss.m_20096_()) {
            return false;
        }
        int phase = boss.getPhase();
        // Example: a frontal melee hit in phase 2 with reflexScale 1 gives 0.44; the same hit from
        // the side gives 0.44 × 0.45 ≈ 0.2. Any phase other than 1 or 2 uses 0.3 for melee.
        float chance = (projectile ? 0.6f : (phase == 1 ? 0.36f : (phase == 2 ? 0.44f : 0.3f)))
                * boss.reflexScale();
        if (!frontal) {
            chance *= 0.45f;
        }
        RandomSource r = boss.m_217043_();
        if (r.m_188501_() > chance) {
            return false;
        }
        ServerLevel level = (ServerLevel) boss.m_9236_();
        // The clash point sits 1.9 up and 1.1 ahead along the boss's facing, where the parry
        // effects appear.
        Vec3 clash = boss.m_20182_().m_82520_(0, 1.9, 0).m_82549_(Vec3.m_82498_(0, boss.m_146908_())
                .m_82490_(1.1));
        // Once the roll passes, a frontal projectile is always parried and a frontal melee hit is
        // parried 65% of the time; everything else falls through to a dodge.
        if (frontal && (projectile || r.m_188501_() < 0.65f)) {
            reflexCooldown = projectile ? 10 : 28;
            reflexBusy = 13;
            boss.playAction("parry");
            Vfx.burst(level, clash, 26, 0.4f, 0.2f, 1, 0).color(0xFFFFE0C8).send();
            Vfx.flash(level, clash, 1.6f).style(8).duration(6).send();
            boss.sound(ModSounds.ASTRARCH_CLASH.get(), 1.6f, 0.95f + r.m_188501_() * 0.2f);
            if (!projectile) {
                boss.loseStance(4.0f);
                if (attacker != null) {
                    // Knocks the attacker horizontally away from the boss at 0.55 with a small
                    // 0.12 lift.
                    Vec3 push = attacker.m_20182_().m_82546_(boss.m_20182_())
                            .m_82542_(1, 0, 1).m_82541_().m_82490_(0.55);
                    attacker.m_5997_(push.f_82479_, 0.12, push.f_82481_);
                    attacker.f_19864_ = true;
                }
                // a second parry in a row, or a lucky one, queues a riposte
                if (++parryStreak >= 2 || r.m_188501_() < 0.3f) {
                    // The riposte is forced with no cooldown, and reflexBusy drops from 13 to 5 so
                    // it starts a few ticks after the parry.
                    parryStreak = 0;
                    forced = "riposte";
                    cooldown = 0;
                    reflexBusy = 5;
                }
            }
            return true;
        }
        // evade: dash back, or sideways away from the attacker
        reflexCooldown = 34;
        reflexBusy = 14;
        Vec3 fwd = Vec3.m_82498_(0, boss.m_146908_());
        // side is the facing turned a quarter turn in the horizontal plane.
        Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        String anim;
        Vec3 go;
        if (frontal && r.m_188499_()) {
            anim = "dodge_back";
            go = fwd.m_82490_(-0.95);
        } else {
            // When the attacker lies on the negative side (dot < 0), toRight picks +side, so the
            // dash always moves away from the attacker; with no attacker the side is random.
            boolean toRight = attacker == null ? r.m_188499_()
                    : attacker.m_20182_().m_82546_(boss.m_20182_()).m_82526_(side) < 0;
            anim = toRight ? "dodge_right" : "dodge_left";
            go = side.m_82490_(toRight ? 0.9 : -0.9);
        }
        // The dash is clipped like footwork so a dodge cannot carry the boss through the arena
        // wall.
        go = insideArena(go, 1.6);
        boss.playAction(anim);
        boss.m_20334_(go.f_82479_, 0.28, go.f_82481_);
        boss.f_19812_ = true;
        boss.sound(ModSounds.ASTRARCH_DASH.get(), 1.0f, 1.3f);
        Vfx.burst(level, boss.m_20182_().m_82520_(0, 0.2, 0), 8, 0.1f, 0.5f, 8, 1).color(0xFF2A2430).send();
        return true;
    }

    /** Queue a riposte at once, breaking out of a running guard. */
    public void riposte() {
        // Only null_guard is broken off; any other running move keeps going and the riposte waits
        // until it ends.
        if (isRunning("null_guard")) {
            interrupt();
        }
        forced = "riposte";
        cooldown = 0;
    }

    // ---- tick --------------------------------------------------------------------------------

    public void tick(ServerLevel level) {
        // Bookkeeping (cooldowns, hit windows, threat decay, retarget, reading the target) runs
        // every tick before the branch on what the boss is doing.
        clock++;
        for (AstrarchMove m : moves.values()) {
            if (m.cooldownLeft > 0) {
                m.cooldownLeft--;
            }
        }
        if (reflexCooldown > 0) {
            reflexCooldown--;
        }
        while (!meleeHits.isEmpty() && clock - meleeHits.peekFirst() > 70) {
            meleeHits.pollFirst();
        }
        while (!rangedHits.isEmpty() && clock - rangedHits.peekFirst() > 120) {
            rangedHits.pollFirst();
        }
        if (clock % 20 == 0) {
            threat.replaceAll((id, v) -> v * 0.88f); // threat decays over time
        }
        retarget();
        LivingEntity target = boss.m_5448_();
        if (target != null && target.m_6084_()) {
            read(target);
        }
        if (current != null) {
            AstrarchMove m = current;
            m.step(target);
            // step() may end this move or start another, so finish and chaining apply only if the
            // same move is still current.
            if (current == m) { // step() may have ended it
                if (m.finished()) {
                    finish(m);
                } else if (m.recovering() && target != null) {
                    tryChain(m, target);
                }
            }
            // While a move runs there is no choice and no footwork.
            return;
        }
        // After a reflex the boss stands still and only turns toward the target until reflexBusy
        // runs out.
        if (reflexBusy > 0) {
            reflexBusy--;
            if (target != null) {
                boss.turnToward(target.m_20182_(), 12f);
            }
            return;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        if (target != null && target.m_6084_()) {
            // A forced move skips the remaining cooldown.
            if (cooldown <= 0 || forced != null) {
                // A boss that fights by sight makes no free choice without line of sight, but a
                // forced move still goes ahead.
                boolean blind = forced == null && boss.fightsBySight() && !boss.m_142582_(target);
                // choose returns null when passive or when no move fits, and the boss then falls
                // back to footwork.
                AstrarchMove next = blind ? null : choose(target);
                if (next != null) {
                    start(next, target, false);
                    return;
                }
            }
            footwork(level, target);
        } else if (boss.fightsBySight() && !passive) {
            boss.stroll();
        } else {
            boss.steer(Vec3.f_82478_, 0);
        }
    }

    private void finish(AstrarchMove m) {
        current = null;
        m.end(false);
        chainDepth = 0;
        // more players on the field shorten the gap between moves
        int players = Math.max(1, boss.combatants().size());
        float pace = boss.getPhase() == 1 ? 1.0f : (boss.getPhase() == 2 ? 0.7f : 0.45f);
        // Example: recovery 20, random bonus 5, phase 2, three players gives round(25 × 0.7 /
        // 1.25) = 14 ticks.
        cooldown = Math.round(((float) m.recovery() + boss.m_217043_().m_188503_(10)) * pace
                / (players > 1 ? 1.25f : 1.0f));
        boss.onMoveEnded();
    }

    private void start(AstrarchMove m, @Nullable LivingEntity target, boolean chained) {
        current = m;
        // Chained starts are recorded too, so they count against repeats.
        history.addLast(m.id);
        while (history.size() > 5) {
            history.pollFirst();
        }
        boss.onMoveStarted(m);
        m.begin(target);
    }

    private void tryChain(AstrarchMove m, LivingEntity target) {
        int phase = boss.getPhase();
        // Phase 1 allows two chained moves in a row, phase 2 three, and a pending forced move
        // always wins over a chain.
        if (chainDepth >= phase + 1 || passive || forced != null) {
            return;
        }
        double dist = boss.m_20270_(target);
        for (AstrarchMove.Chain c : m.chains()) {
            // A chain link can fire only on the exact tick of its scaled window, never before or
            // after it.
            if (m.t != boss.scaleTicks(c.window())) {
                continue;
            }
            AstrarchMove next = moves.get(c.move());
            // chains fire more often in later phases and under melee pressure
            float chance = c.chance() * (0.7f + 0.3f * phase) * (meleeHits.size() >= 2 ? 1.3f : 1.0f);
            // phases() is a bitmask with phase 1 as bit 0; the next move must allow the current
            // phase.
            if (next == null || dist > c.maxDist() || (next.phases() & (1 << (phase - 1))) == 0
                    || boss.m_217043_().m_188501_() > chance || !next.canStart(target)) {
                continue;
            }
            // A blind check returns rather than skipping ahead, so losing sight of the target
            // cancels every remaining link.
            if (boss.fightsBySight() && !boss.m_142582_(target)) {
                return;
            }
            current = null;
            // end(false) is called instead of finish, so no cooldown is set and chainDepth carries
            // on.
            m.end(false);
            chainDepth++;
            start(next, target, true);
            return;
        }
    }

    // ---- reading the party ---------------------------------------------------------------------

    private void read(LivingEntity target) {
        // Gains 2 per tick while the target blocks and loses 1 otherwise, clamped to 0..60; from
        // zero it crosses the threshold of 12 after 7 ticks.
        blocking = Mth.m_14045_(blocking + (target.m_21254_() ? 2 : -1), 0, 60);
        boolean usingRanged = false;
        boolean consuming = false;
        if (target.m_6117_()) {
            ItemStack use = target.m_21211_();
            usingRanged = use.m_41720_() instanceof BowItem || use.m_41720_() instanceof CrossbowItem
                    || use.m_41720_() instanceof TridentItem;
            UseAnim anim = use.m_41780_();
            consuming = anim == UseAnim.DRINK || anim == UseAnim.EAT;
        }
        shooting = Mth.m_14045_(shooting + (usingRanged ? 3 : -1), 0, 80);
        healing = Mth.m_14045_(healing + (consuming ? 3 : -2), 0, 30);
        // Counts up while the target stands more than 2.6 above the boss.
        airborne = Mth.m_14045_(airborne + (target.m_20186_() - boss.m_20186_() > 2.6 ? 2 : -2), 0, 60);
        double dist = boss.m_20270_(target);
        if (clock % 5 == 0) {
            // Sampled every fifth tick: far (over 8) and at least 0.6 farther than at the last
            // sample scores +4, anything else −2; lastDist changes only on these samples.
            fleeing = Mth.m_14045_(fleeing + (dist > 8 && dist - lastDist > 0.6 ? 4 : -2), 0, 40);
            lastDist = dist;
        }
    }

    public boolean targetBlocking() {
        return blocking > 12;
    }

    public boolean targetShooting() {
        return shooting > 10 || rangedHits.size() >= 2;
    }

    public boolean targetAggressive() {
        return meleeHits.size() >= 3;
    }

    private void retarget() {
        // The counter is decremented before the test, so scoring runs on the tick it reaches zero.
        if (--retargetIn > 0) {
            return;
        }
        retargetIn = 20;
        List<LivingEntity> party = new ArrayList<>(boss.combatants());
        party.addAll(boss.foes());
        if (party.isEmpty()) {
            return;
        }
        LivingEntity now = boss.m_5448_();
        LivingEntity best = null;
        double bestScore = -1;
        for (LivingEntity p : party) {
            // The current target is scored even when hidden; others must be visible to a boss that
            // fights by sight.
            if (p != now && boss.fightsBySight() && !boss.m_142582_(p)) {
                continue;
            }
            // Example: threat 10 at distance 7 for the visible current target scores 10 + 3 + 12 +
            // 6 = 31.
            double score = threat.getOrDefault(p.m_20148_(), 0f) + 30.0 / (boss.m_20270_(p) + 3)
                    + (p == now ? 12 : 0) + (boss.m_142582_(p) ? 6 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        // now and then switch to a random foe
        if (party.size() > 1 && current == null && boss.m_217043_().m_188503_(14) == 0) {
            best = party.get(boss.m_217043_().m_188503_(party.size()));
        }
        // The target changes only between moves, or when there is no live target.
        if (best != null && best != now && (current == null || now == null || !now.m_6084_())) {
            boss.m_6710_(best);
        }
    }

    // ---- choosing ------------------------------------------------------------------------------

    @Nullable
    private AstrarchMove choose(LivingEntity target) {
        int phase = boss.getPhase();
        int bit = 1 << (phase - 1);
        if (forced != null) {
            AstrarchMove m = moves.get(forced);
            // A forced move that is unknown or not allowed in this phase is discarded, and a free
            // choice follows unless passive.
            forced = null;
            if (m != null && (m.phases() & bit) != 0) {
                return m;
            }
        }
        if (passive) {
            return null;
        }
        double dist = boss.m_20270_(target);
        // 49 is 7 squared, so "crowd" means two or more combatants within 7 blocks.
        boolean crowd = boss.combatants().stream().filter(p -> p.m_20280_(boss) < 49).count() >= 2;
        String last = history.peekLast();
        List<AstrarchMove> pool = new ArrayList<>();
        List<Float> scores = new ArrayList<>();
        float total = 0;
        for (AstrarchMove m : moves.values()) {
            int tags = m.tags();
            // Tag 0x100, zero weight, cooldown, wrong phase and the move just played all keep a
            // move out of free choice.
            if ((m.phases() & bit) == 0 || m.cooldownLeft > 0 || (tags & 0x100) != 0
                    || m.weight() <= 0 || m.id.equals(last)) {
                continue;
            }
            if (dist < m.minRange() || dist > m.maxRange() || !m.canStart(target)) {
                continue;
            }
            float s = m.weight();
            // Each read below multiplies the score, so several active reads compound.
            if (history.contains(m.id)) {
                s *= 0.55f;
            }
            // read the party: answer what they do
            if (blocking > 12) {
                s *= (tags & 0x8) != 0 ? 3f : (tags & 0x1) != 0 ? 0.6f : 1f;
            }
            if (targetShooting()) {
                s *= (tags & 0x20) != 0 ? 2.6f : (tags & 0x4) != 0 ? 2.2f : 1f;
            }
            if (fleeing > 12) {
                // 0x204 matches a move carrying either the 0x4 or the 0x200 bit.
                s *= (tags & 0x204) != 0 ? 2.6f
                        : (tags & 0x2) != 0 ? 1.5f : 0.7f;
            }
            if (targetAggressive()) {
                s *= (tags & 0x20) != 0 ? 3f : (tags & 0x10) != 0 ? 1.8f : 1f;
            }
            if (healing > 6) {
                s *= (tags & 0x4) != 0 ? 4f : (tags & 0x2) != 0 ? 1.6f : 0.6f;
            }
            if (airborne > 20) {
                s *= (tags & 0x8) != 0 ? 3f : (tags & 0x2) != 0 ? 2f : 0.2f;
            }
            if (crowd && (tags & 0x10) != 0) {
                s *= 1.9f;
            }
            pool.add(m);
            scores.add(s);
            total += s;
        }
        if (pool.isEmpty()) {
            return null;
        }
        // Weighted roll, for example scores 2, 1, 1 (total 4) and roll 2.5: after the first 0.5
        // remains, after the second −0.5, so the second move is picked.
        float roll = boss.m_217043_().m_188501_() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= scores.get(i);
            if (roll <= 0) {
                return pool.get(i);
            }
        }
        // Reached only if float rounding leaves the roll just above zero.
        return pool.get(pool.size() - 1);
    }

    // ---- footwork ------------------------------------------------------------------------------------

    private void footwork(ServerLevel level, LivingEntity target) {
        int phase = boss.getPhase();
        Vec3 to = target.m_20182_().m_82546_(boss.m_20182_()).m_82542_(1, 0, 1);
        double dist = to.m_82553_();
        // Guards the division when the boss stands on the target.
        Vec3 dir = dist < 0.001 ? Vec3.f_82478_ : to.m_82490_(1 / dist);
        Vec3 tangent = new Vec3(-dir.f_82481_, 0, dir.f_82479_).m_82490_(strafeDir);
        // Compared against a fresh threshold of 50 to 99 each tick, so the strafe flips after a
        // random spell.
        if (++strafeTimer > 50 + boss.m_217043_().m_188503_(50)) {
            strafeTimer = 0;
            strafeDir = -strafeDir;
        }
        double run = phase == 1 ? 0.30 : (phase == 2 ? 0.34 : 0.38);
        Vec3 want;
        double speed;
        // Bands by distance: chase beyond 10.5, curve in from 5.4, back off under 2.4, and circle
        // in between.
        if (dist > 10.5) {
            want = dir;
            speed = run; // hunt
        } else if (dist > 5.4) {
            want = dir.m_82490_(0.85).m_82549_(tangent.m_82490_(0.5)); // press in, curving
            speed = phase == 3 ? 0.20 : 0.13;
        } else if (dist < 2.4) {
            want = dir.m_82490_(-0.9).m_82549_(tangent.m_82490_(0.45)); // back off when crowded
            speed = 0.15;
        } else {
            want = tangent.m_82549_(dir.m_82490_(dist > 3.8 ? 0.3 : -0.12));
            speed = phase == 3 ? 0.17 : 0.12; // circling
        }
        // A positive keepRange overrides the bands, holding the boss within 3 blocks either side
        // of that range.
        double keep = boss.keepRange();
        if (keep > 0) {
            if (dist > keep + 3) {
                want = dir;
                speed = 0.20;
            } else if (dist < keep - 3) {
                want = dir.m_82490_(-1).m_82549_(tangent.m_82490_(0.5));
                speed = 0.22;
            } else {
                want = tangent;
                speed = 0.10;
            }
        }
        want = insideArena(avoidPillars(want), 1.4);
        // Squared distance moved since the last footwork tick; the first tick counts as 1, so it
        // never reads as stuck.
        double moved = lastPos == null ? 1 : boss.m_20182_().m_82557_(lastPos);
        lastPos = boss.m_20182_();
        boss.steer(want.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : want.m_82541_(), speed);
        boss.turnToward(target.m_20182_(), 14f);

        // stuck, hidden, far or out of reach: sidestep, and if it persists, rift-step to the target
        stuckTicks = speed > 0.05 && moved < 0.0006 ? stuckTicks + 1 : 0;
        hiddenTicks = boss.m_142582_(target) ? 0 : hiddenTicks + 1;
        farTicks = dist > 20 ? farTicks + 1 : 0;
        boolean above = target.m_20186_() - boss.m_20186_() > 3 || boss.m_20186_() - target.m_20186_() > 3;
        unreachableTicks = above ? unreachableTicks + 1 : 0;
        // At 18 stuck ticks the strafe reverses once as a first try at getting free.
        if (stuckTicks == 18) {
            strafeDir = -strafeDir;
        }
        if (boss.isEcho()) {
            return; // echoes never rift-step
        }
        // Any counter past its limit triggers a rift-step, and all four reset so the next try
        // needs a fresh build-up.
        if (stuckTicks > 40 || hiddenTicks > 50 || farTicks > 70 || unreachableTicks > 90) {
            unreachableTicks = farTicks = hiddenTicks = stuckTicks = 0;
            // The first choice is 3 blocks behind where the target faces, then the target's own
            // spot.
            Vec3 behind = target.m_20182_().m_82546_(
                    Vec3.m_82498_(0, target.m_146908_()).m_82490_(3));
            if (!boss.riftStepTo(behind) && !boss.riftStepTo(target.m_20182_())) {
                forced = "umbral_arc"; // no rift-step possible: fall back to this move
            } else {
                // After a successful rift-step the next move comes within 8 ticks.
                cooldown = Math.min(cooldown, 8);
            }
        }
    }

    /** Steer around the arena's pillars: drop motion into a nearby pillar and push away from it. */
    private Vec3 avoidPillars(Vec3 want) {
        AstrarchArena arena = boss.arena();
        if (arena == null) {
            return want;
        }
        Vec3 pos = boss.m_20182_();
        for (Vec3 pillar : arena.pillars()) {
            Vec3 away = pos.m_82546_(pillar).m_82542_(1, 0, 1);
            double d = away.m_82553_();
            // Only pillars within 3.4 blocks horizontally affect motion.
            if (d < 3.4 && d > 0.001) {
                Vec3 n = away.m_82490_(1 / d);
                double into = want.m_82526_(n);
                if (into < 0) {
                    // The part of the motion heading into the pillar is removed and a push of 0.5
                    // × (3.4 − d) is added; at d = 2.4 that push is 0.5.
                    want = want.m_82546_(n.m_82490_(into)).m_82549_(n.m_82490_((3.4 - d)
                            * 0.5));
                }
            }
        }
        return want;
    }

    /** Contain the boss inside the walls: near the edge only inward motion survives. */
    Vec3 insideArena(Vec3 want, double margin) {
        AstrarchArena arena = boss.arena();
        if (arena == null) {
            return want;
        }
        Vec3 out = boss.m_20182_().m_82546_(arena.center()).m_82542_(1, 0, 1);
        double d = out.m_82553_();
        double limit = arena.radius() - margin;
        // The correction starts 2 blocks inside the limit.
        if (d > limit - 2.0 && d > 0.001) {
            Vec3 n = out.m_82490_(1 / d);
            double outward = want.m_82526_(n);
            if (outward > 0) {
                // The removed share of outward motion ramps from 0 to 1 across those 2 blocks;
                // with radius 20 and margin 1.4 the limit is 18.6, so at d = 17.6 half the outward
                // part is removed.
                want = want.m_82546_(n.m_82490_(outward * Mth.m_14008_((d - (limit - 2.0)) / 2.0, 0, 1)));
            }
            if (d > limit) {
                want = want.m_82546_(n.m_82490_(0.6)); // and a spring back, if it ever gets out
            }
        }
        return want;
    }
}
