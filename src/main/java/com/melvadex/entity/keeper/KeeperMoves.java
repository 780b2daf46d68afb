/*
 * Defines the crypt keeper's eleven attacks and the small helpers they share. registerAll builds
 * one instance of each move and registers it on the mob's combat brain. Each move reports its
 * timing and selection numbers through overrides and runs its effects from onTick, keyed to tick
 * numbers through the at, before and between checks. Work that must outlive a single tick is
 * queued on the mob with addHazard and carries its own countdown: delayed actions, telegraphed
 * hands, wisps, chain walls and expanding rings. Several effects test mob.inLight, so hands, wisps
 * and the darkness attack are cancelled or blocked on lit ground.
 */
package com.melvadex.entity.keeper;

import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.fx.KeeperFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The crypt keeper's moves, registered on its combat brain by {@link #registerAll}. */
public final class KeeperMoves {
    /* ===================== vfx palette ===================== */
    private static final int WARN = -6627206;          // telegraph
    private static final int WARN_DEEP = -15980016;
    private static final int BONE = -2568268;          // dug earth, bone dust

    private KeeperMoves() {}

    /**
     * Move ids in the same order that registerAll registers the moves, one id for each of the
     * eleven classes below.
     */
    public static final List<String> IDS = List.of("spade_combo", "gravedig", "censer_sweep", "grasp",
            "toll", "snuff", "procession", "chain_pull", "litany", "wisps", "long_night");

    /**
     * Registration order matches IDS; each call builds a fresh move object, so per-move state such
     * as done sets, flags and hooked victims belongs to this one mob.
     */
    static void registerAll(CryptKeeperEntity mob) {
        CombatBrain b = mob.brain();
        b.register(new SpadeCombo(mob));
        b.register(new Gravedig(mob));
        b.register(new CenserSweep(mob));
        b.register(new Grasp(mob));
        b.register(new Toll(mob));
        b.register(new Snuff(mob));
        b.register(new Procession(mob));
        b.register(new ChainPull(mob));
        b.register(new Litany(mob));
        b.register(new Wisps(mob));
        b.register(new LongNight(mob));              // weight 0: never picked by weighted choice
    }

    /** Standable surface below a point, searched down from a little above the mob's feet. */
    static Vec3 ground(CombatMob mob, Vec3 p) { return surface(mob, p, mob.m_20186_() + 3, 9); }
    /** Standable surface below a point, searched down from the point itself. */
    static Vec3 under(CombatMob mob, Vec3 p) { return surface(mob, p, p.f_82480_ + 0.5, 14); }
    /**
     * Walks one block column downward for up to depth steps and returns the first position whose
     * own block passes the shape test while the block beneath it fails that test, which the method
     * comments call standable. For ground() the scan covers the mob's reference height plus three
     * and the eight blocks below it. For under() it starts half a block above the point and covers
     * fourteen blocks.
     */
    private static Vec3 surface(CombatMob mob, Vec3 p, double fromY, int depth) {
        Level level = mob.m_9236_();
        // Only the point's x and z select the column; its own height is replaced by fromY, and a
        // mutable position is used so stepping down allocates nothing.
        BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, fromY, p.f_82481_).m_122032_();
        for (int i = 0; i < depth; i++) {
            // The block below is read first, so a position is accepted only when the test fails
            // below it and passes at it.
            if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                    && level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                // The result keeps the point's exact x and z and takes the height of the accepted
                // block, so effects stay centred on the requested spot.
                return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
            }
            // Moves the mutable position one block down in place for the next iteration.
            at.m_122184_(0, -1, 0);
        }
        // Fallback when no position qualifies within depth steps: the point's x and z with the
        // same height value ground() measures from, so callers always get a usable position.
        return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
    }

    /* ===================== Move base ===================== */

    private abstract static class Move extends CombatMove<CryptKeeperEntity> {
        /**
         * Base for every keeper move; it adds shortcuts over the mob and shared attack helpers on
         * top of CombatMove.
         */
        Move(CryptKeeperEntity mob, String id) { super(mob, id); }

        boolean broken() { return mob.isBroken(); }
        /**
         * Broken-form animation names add a 2 suffix, for example form("grasp") gives "grasp2"
         * while the mob reports isBroken().
         */
        String form(String base) { return broken() ? base + "2" : base; }
        void flag(int flag, boolean on) { mob.setFlag(flag, on); }
        boolean sees(LivingEntity target) { return mob.m_142582_(target); }
        Vec3 ground(Vec3 p) { return KeeperMoves.ground(mob, p); }

        /** Runs [action] once, after [delay] ticks (at least one), as a hazard on the mob. */
        void after(int delay, java.lang.Runnable action) {
            // The counter lives in a one-element array so the lambda can decrement it. With delay
            // 0 or 1 the count starts at 1 and the action runs on the first hazard call; with
            // delay 14 it runs on the fourteenth.
            int[] left = {Math.max(1, delay)};
            mob.addHazard((owner, level) -> {
                // Returns false on each call before the action and true on the call that runs it.
                if (--left[0] > 0) return false;
                action.run();
                return true;
            });
        }

        /** Particles, flash, hit-stop and screen shake for a landed blow. */
        void hitFeedback(LivingEntity victim, boolean heavy) {
            // The feedback point sits at 60 percent of the victim's height so bursts and flashes
            // appear on the body rather than at its feet.
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            Vfx.burst(level(), at, heavy ? 16 : 8, 0.35f, 0.25f, 17, 0)
                    .color(BONE).send();
            Vfx.flash(level(), at, heavy ? 1.4f : 0.9f).color(-4132198).color2(-9123752)
                    .duration(6).send();
            KeeperFx.hit(level(), at, heavy);
            // Hit-stop is applied to the mob for each landed blow, so a cut that hits several
            // victims calls it once per victim.
            mob.hitstop(heavy ? 3 : 2);
            // Screen shake and the heavy-hit screen flash are sent only for player victims; other
            // victims get particles, flash and sound only.
            if (victim instanceof ServerPlayer sp) {
                ScreenFx.shake(level(), at, heavy ? 1.5f : 0.8f, heavy ? 10 : 6, 6.0);
                if (heavy) ScreenFx.flash(sp, 0xC0F29A, 4, 0.14f);
            }
        }

        /** Strikes everyone in a cone in front of the mob — a {@code done} set lets it be called
         *  again on later ticks without hitting twice. Returns how many it hit. */
        int cut(float halfAngle, double range, float mult, boolean heavy, @Nullable Set<Integer> done) {
            // Counts successful strikes only; a victim that Hits.strike rejects is neither pushed
            // nor counted.
            int n = 0;
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), halfAngle, range, 3.4)) {
                // A victim already in the done set is skipped, so one set shared across calls
                // limits each victim to one hit per swing. With done null, each call can hit
                // everyone in the cone again.
                if (done != null && !done.add(e.m_19879_())) continue;
                if (Hits.strike(mob, e, mult, heavy)) {
                    // Knockback follows the mob's facing, 0.7 for heavy blows and 0.4 for light
                    // ones, with a fixed 0.2 upward part passed separately.
                    Vec3 push = forward().m_82490_(heavy ? 0.7 : 0.4);
                    e.m_5997_(push.f_82479_, 0.2, push.f_82481_);
                    e.f_19864_ = true;
                    hitFeedback(e, heavy);
                    n++;
                }
            }
            return n;
        }

        /**
         * Shared ground-impact effect: a shockwave, two particle bursts, the keeper's slam effect,
         * screen shake within 24 blocks and the slam sound. It deals no damage; callers strike
         * first and then call this.
         */
        void slam(Vec3 at, float radius, float shake) {
            ServerLevel level = level();
            Vfx.shockwave(level, at.m_82520_(0, 0.08, 0), 0.4f, radius, 1.1f)
                    .color(-9123752).color2(-15187938).duration(12).send();
            Vfx.burst(level, at.m_82520_(0, 0.25, 0), 22, 0.35f, 0.5f, 17, 2)
                    .color(BONE).send();
            Vfx.burst(level, at.m_82520_(0, 0.2, 0), 14, 0.14f, radius * 0.4f,
                    8, 1).color(-11910062).send();
            KeeperFx.slam(level, at, radius);
            ScreenFx.shake(level, at, shake, 12, 24.0);
            // Pitch is randomised between 0.9 and 1.05 so repeated slams do not sound identical.
            sound(ModSounds.KEEPER_SLAM.get(), 1.8f, 0.9f + mob.m_217043_().m_188501_() * 0.15f);
        }
    }

    /** Telegraphs a circle, then after [warn] ticks grabs everyone inside it — unless the spot is lit. */
    static void hands(CryptKeeperEntity mob, Vec3 at, float radius, int warn, float mult) {
        // Returns without doing anything unless the level is a server level, so nothing is queued
        // on the client side.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        Vfx.telegraphCircle(level, at.m_82520_(0, 0.07, 0), radius)
                .color(WARN).color2(WARN_DEEP).duration(warn).send();
        // Counts down from warn, so the grab resolves on the warn-th hazard call after the
        // telegraph, matching the circle's duration. With warn 18 the hands rise 18 calls later.
        int[] left = {warn};
        mob.addHazard((owner, lvl) -> {
            if (--left[0] > 0) return false;
            if (mob.inLight(at)) {                             // lit ground: the hands fizzle
                Vfx.burst(lvl, at.m_82520_(0, 0.2, 0), 10, 0.05f, radius * 0.6f,
                        8, 2).color(-11910062).send();
                return true;
            }
            KeeperFx.hands(lvl, at, radius);
            lvl.m_5594_(null, BlockPos.m_274446_(at), ModSounds.KEEPER_HANDS.get(), mob.m_5720_(),
                    1.6f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
            // Each victim in the radius is checked for damage separately, and only victims that
            // Hits.magic accepts get the effect, the pull and the mob hit-stop.
            for (LivingEntity e : Hits.inRadius(mob, at, radius, 3.2)) {
                if (Hits.magic(mob, e, mult)) {
                    // The effect lasts 36 ticks at amplifier 3, about twice the 18 to 26 tick warn
                    // times Grasp uses.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 36, 3));
                    // The horizontal parts of the vector are cut to a fifth while the vertical
                    // part is kept, which pins the victim in place; the flag set next marks the
                    // change for sending.
                    e.m_20256_(e.m_20184_().m_82542_(0.2, 1.0, 0.2));
                    e.f_19864_ = true;
                    mob.hitstop(2);
                }
            }
            return true;
        });
    }

    /* ===================== wisps ===================== */

    /** A homing soul-fire bolt run as a {@link Hazard}: it flies toward the mob's target and bursts on
     *  contact, on a wall or when its life runs out; light snuffs it. */
    private static final class Wisp implements Hazard {
        /**
         * The keeper is kept separately from the owner passed to tick because inLight is only
         * called on it.
         */
        private final CryptKeeperEntity mob;
        /**
         * Current position, advanced by one step on every tick.
         */
        private Vec3 pos;
        private final double speed;
        private final float burst, mult;
        /**
         * life counts down only on ticks where the wisp neither reaches the target nor meets a
         * wall; age drives the trail timing.
         */
        private int life, age;

        /**
         * speed is the distance moved per tick, life the tick limit before it bursts by itself,
         * burst both the blast radius and flash size, and mult the damage multiplier passed to
         * Hits.magic.
         */
        Wisp(CryptKeeperEntity mob, Vec3 from, double speed, int life, float burst, float mult) {
            this.mob = mob;
            this.pos = from; this.speed = speed; this.life = life; this.burst = burst; this.mult = mult;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // The target is read again on every tick, so the wisp follows the mob's current
            // target, including a new one chosen in flight.
            LivingEntity target = owner.m_5448_();
            // Homes on 55 percent of the target's height; with no live target it aims just below
            // itself and sinks by speed each tick.
            Vec3 aim = target != null && target.m_6084_()
                    ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0)
                    : pos.m_82520_(0, -0.2, 0);
            Vec3 d = aim.m_82546_(pos);
            // A guard against normalising a near-zero vector: when the aim is within 0.01 of the
            // wisp, with a squared length under 1.0e-4, the step is zero and the wisp stays put.
            Vec3 step = d.m_82556_() < 1.0e-4 ? Vec3.f_82478_ : d.m_82541_().m_82490_(speed);
            // trail puff every fifth tick
            if (age % 5 == 0) {
                // The trail is drawn five steps ahead and lasts five ticks, so it spans the path
                // to the next puff. A burst above 2.0 draws a thicker trail; the 2.0 burst of an
                // unstolen Snuff wisp does not.
                Vfx.wisp(level, pos, pos.m_82549_(step.m_82490_(5)), 5,
                        burst > 2.0f ? 0.9f : 0.55f).color(-9123752).color2(-4132198).send();
            }
            // age is raised after the check, so the first puff is drawn on the first tick (age 0)
            // and then at ages 5, 10 and so on.
            age++;
            Vec3 next = pos.m_82549_(step);
            // The ray test covers only this tick's segment from the old to the new position; any
            // hit other than a miss counts as a wall.
            boolean wall = level.m_45547_(new ClipContext(pos, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).m_6662_()
                    != HitResult.Type.MISS;
            pos = next;
            // The light test runs on the new position before the contact and life checks, so a
            // wisp entering light is put out without bursting even if it is touching the target.
            if (mob.inLight(pos)) {                              // light puts it out
                Vfx.burst(level, pos, 10, 0.08f, 0.3f, 8, 0).color(-11910062).send();
                return true;
            }
            // Closeness uses d, measured from the position before this tick's step, and compares
            // squared lengths: within 1.3 blocks, 1.69 squared.
            boolean close = target != null && target.m_6084_() && d.m_82556_() < 1.3 * 1.3;
            // Short-circuit order matters: life is decremented only while the wisp is neither
            // close nor at a wall. A wisp with life 80 flying in the open bursts on its eightieth
            // tick.
            if (!close && !wall && --life > 0) return false;
            Vfx.flash(level, pos, burst).color(-4132198).color2(-9123752).duration(8).send();
            Vfx.burst(level, pos, 20, 0.3f, 0.3f, 16, 0).color(-9123752).send();
            KeeperFx.wispBurst(level, pos, burst);
            level.m_5594_(null, BlockPos.m_274446_(pos), ModSounds.KEEPER_SOULFIRE.get(), owner.m_5720_(),
                    1.2f, 1.2f);
            // Candidates come from a box of half-size burst around the burst point and are then
            // filtered by a true distance check.
            for (LivingEntity e : Hits.victims(owner, new AABB(pos, pos).m_82400_(burst))) {
                // Distance is measured from each victim's mid-height with 0.4 of slack, and
                // victims standing in light are spared even inside the radius.
                if (e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82554_(pos) <= burst + 0.4
                        && !mob.inLight(e.m_20182_())) {
                    Hits.magic(owner, e, mult);
                }
            }
            return true;
        }
    }

    /** A chain left lying between two points that hurts and slows whoever stands on it, every tenth tick. */
    private record ChainWall(Vec3 a, Vec3 b, int[] left) implements Hazard {
        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // With a starting count of 70, damage pulses fire at 70, 60 and so on down to 10:
            // seven pulses, the first on the first tick.
            if (left[0] % 10 == 0) {
                for (LivingEntity e : Hits.inLine(owner, a.m_82520_(0, 0.9, 0), b.m_82520_(0, 0.9, 0), 0.7, 1.8)) {
                    if (Hits.magic(owner, e, 0.3f)) e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
                }
            }
            // The count is decremented on every call, so the wall ends after exactly as many ticks
            // as it started with.
            return --left[0] <= 0;
        }
    }

    /* ===================== abilities ===================== */

    /** Two spade swings; the second one is sometimes delayed. */
    static final class SpadeCombo extends Move {
        /**
         * Victim ids for the current swing; it is cleared just before each of the two cuts so each
         * swing can hit a victim once.
         */
        private final Set<Integer> done = new HashSet<>();
        /**
         * Chosen in animation() and read by length, recoveryFrom and onTick, so animation() has to
         * run before those values are used for a cast.
         */
        private boolean late;

        SpadeCombo(CryptKeeperEntity mob) { super(mob, "spade_combo"); }
        @Override public int phases() { return 7; }
        /**
         * The delayed variant is 10 ticks longer, the same as the shift of the second hit from 33
         * to 43.
         */
        @Override public int length() { return late ? 63 : 53; }
        @Override public int cooldown() { return 60; }
        @Override public double maxRange() { return 6.0; }
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 14; }
        @Override public int recovery() { return 26; }
        /**
         * Recovery starts five ticks after the second hit in both variants: 38 is 33 plus 5 and 48
         * is 43 plus 5.
         */
        @Override public int recoveryFrom() { return late ? 48 : 38; }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }
        @Override public boolean hyperArmor() { return true; }

        /**
         * Picks and stores the variant for this cast. A non-null delayOverride decides it;
         * otherwise there is a 45 percent chance of the delayed swing.
         */
        @Override
        public String animation() {
            // delayOverride forces the variant; otherwise the delayed one is picked at random
            late = mob.delayOverride != null
                    ? mob.delayOverride
                    : mob.m_217043_().m_188501_() < 0.45f;
            return late ? "combo_b" : "combo_a";
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // First hit at 17. Second hit at 33, or 43 when delayed. Worked through: lunge at 13,
            // telegraph cone at 25, second lunge at 29 or 39, flags cleared four ticks after each
            // hit.
            int h1 = 17, h2 = late ? 43 : 33;
            if (before(h1 - 4)) track(target, 8f);
            if (at(h1 - 4)) {
                commit(8); flag(16, true);
                lunge(0.34);
                sound(ModSounds.KEEPER_SWING_HEAVY.get(), 1.7f, 1.0f);
            }
            if (at(h1)) {
                // Clearing right before cut gives each swing a fresh one-hit-per-victim set.
                done.clear();
                cut(58f, 5.4, 1.1f, false, done);
                Vec3 c = ground(ahead(3.0, -1.2, 0));
                Vfx.burst(level(), c.m_82520_(0, 0.2, 0), 12, 0.3f, 0.4f, 1, 2)
                        .color(-4132198).send();
                sound(ModSounds.KEEPER_DIG.get(), 1.3f, 1.1f);
            }
            if (at(h1 + 4)) flag(16, false);
            if (between(h1 + 5, h2 - 5)) track(target, late ? 4f : 7f);
            if (at(h1 + 8)) {
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 85f, 5.8f)
                        .color(WARN).color2(WARN_DEEP).duration(until(h2)).send();
                sound(ModSounds.KEEPER_VOICE.get(), 1.2f, 1.2f);
            }
            // Tick 31 is reached only in the delayed variant's wait, eight ticks before its second
            // lunge at 39. Flag 128 set here is cleared on the second hit.
            if (late && at(31)) {                        // the delayed variant rings the bell before the second swing
                flag(128, true);
                sound(ModSounds.KEEPER_BELL.get(), 0.9f, 1.9f);
            }
            if (at(h2 - 4)) {
                commit(12); flag(16, true);
                lunge(0.36);
                sound(ModSounds.KEEPER_SWING_HEAVY.get(), 1.9f, 0.85f);
            }
            if (at(h2)) {
                done.clear();
                cut(90f, 5.8, 1.35f, true, done);
                flag(128, false);
            }
            if (at(h2 + 4)) flag(16, false);
        }
    }

    /** A slam in front of the keeper, then a heave that throws earth forward in a cone. */
    static final class Gravedig extends Move {
        /**
         * Three parts: a telegraphed circle slam 2.4 blocks ahead at tick 19, a cone telegraph for
         * the heave, and the heave itself at tick 33.
         */
        Gravedig(CryptKeeperEntity mob) { super(mob, "gravedig"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 55; }
        @Override public int cooldown() { return 150; }
        @Override public double maxRange() { return 8.0; }
        @Override public int tags() { return 25; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "gravedig"; }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }
        @Override public int recoveryFrom() { return 39; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Turning is fast until the lunge at 15, frozen during the slam, then slowed for ticks
            // 21 to 27 to aim the heave.
            if (before(15)) track(target, 8f);
            else if (between(21, 27)) track(target, 3f);
            if (at(6)) {
                Vec3 c = ground(ahead(2.4, 0, 0));
                Vfx.telegraphCircle(level(), c.m_82520_(0, 0.07, 0), 2.2f)
                        .color(WARN).color2(WARN_DEEP).duration(until(19)).send();
            }
            if (at(15)) {
                commit(10); flag(16, true);
                lunge(0.3);
                sound(ModSounds.KEEPER_SWING_HEAVY.get(), 1.8f, 0.8f);
            }
            if (at(19)) {
                // The centre is worked out again here rather than reused from tick 6, because the
                // tracking up to tick 15 and the lunge can change where "ahead" is.
                Vec3 c = ground(ahead(2.4, 0, 0));
                for (LivingEntity e : Hits.inRadius(mob, c, 2.2, 3.2)) {
                    if (Hits.strike(mob, e, 1.4f, true)) { Hits.shove(e, feet(), 0.6, 0.25); hitFeedback(e, true); }
                }
                slam(c, 2.6f, 1.3f);
                sound(ModSounds.KEEPER_DIG.get(), 2.0f, 0.9f);
                flag(16, false);
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 34f, 8f)
                        .color(WARN).color2(WARN_DEEP).duration(until(33)).send();
            }
            if (at(31)) {
                commit(12);
                sound(ModSounds.KEEPER_VOICE.get(), 1.4f, 1.3f);
            }
            // The heave hits a cone 8.2 deep with light strikes and double-strength shoves (1.2
            // forward, 0.55 up) instead of the slam's 0.6 and 0.25.
            if (at(33)) {
                Vec3 from = ground(ahead(2.4, 0, 0));
                for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 36, 8.2, 3.6)) {
                    if (Hits.strike(mob, e, 0.9f, false)) { Hits.shove(e, feet(), 1.2, 0.55); hitFeedback(e, false); }
                }
                // dirt sprays along the line of the heave
                Vec3 f = forward();
                // Dirt bursts are placed 1.5, 3, 4.5 and 6 blocks beyond the heave's start, each
                // snapped to ground so they sit on uneven floors.
                for (int i = 1; i <= 4; i++) {
                    Vec3 at = ground(from.m_82549_(f.m_82490_(i * 1.5)));
                    Vfx.burst(level(), at.m_82520_(0, 0.3, 0), 12, 0.5f, 0.5f, 17, 2)
                            .color(BONE).send();
                    Vfx.burst(level(), at.m_82520_(0, 0.3, 0), 8, 0.3f, 0.6f, 8, 2)
                            .color(-11910062).send();
                }
                KeeperFx.heave(level(), from, f);
                ScreenFx.shake(level(), from, 1.2f, 10, 22.0);
                sound(ModSounds.KEEPER_SLAM.get(), 1.9f, 1.1f);
            }
        }
    }

    /** A 200° censer sweep at the edge of his reach; the broken form sweeps back a second time. */
    static final class CenserSweep extends Move {
        /**
         * Length of the chain from the keeper's feet to the censer head; it sets both the ring
         * warning and the swept line.
         */
        private static final float RADIUS = 6.6f;
        private final Set<Integer> done = new HashSet<>();
        /**
         * Facing captured at each pass's release; every later tick's head angle is measured from
         * it, so tracking after release does not bend the sweep.
         */
        private float startYaw;

        CenserSweep(CryptKeeperEntity mob) { super(mob, "censer_sweep"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return broken() ? 53 : 49; }
        @Override public int cooldown() { return 140; }
        @Override public double minRange() { return 2.0; }
        @Override public double maxRange() { return 8.5; }
        @Override public int tags() { return 17; }
        @Override public int weight() { return 10; }
        @Override public String animation() { return broken() ? "sweep2" : "sweep"; }
        @Override public int recoveryFrom() { return broken() ? 41 : 35; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // The warning ring lasts until the first release plus six ticks; the broken form
            // releases at 15 instead of 21.
            int first = broken() ? 15 : 21;
            Vfx.ring(level(), feet().m_82520_(0, 0.08, 0), RADIUS - 0.5f, 7f, 0.9f)
                    .color(WARN).color2(WARN_DEEP).duration(until(first) + 6).send();
            sound(ModSounds.KEEPER_CHAIN.get(), 1.6f, 1.0f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The release and end ticks of the first pass: 21 to 31 normally, 15 to 23 when
            // broken.
            int r1 = broken() ? 15 : 21, e1 = broken() ? 23 : 31;
            if (before(r1 - 3)) track(target, 7f);
            pass(r1, e1, 1f);
            // The return pass runs from 29 to 37 with dir -1, so it starts on the opposite side
            // and sweeps back the other way.
            if (broken()) pass(29, 37, -1f);            // return sweep in the opposite direction
        }

        // One sweep from release to end: the censer head swings 200° and hits along the chain.
        private void pass(int release, int end, float dir) {
            if (at(release - 3)) {
                // The commitment covers the pass window as scaled by the mob plus six ticks, and
                // flag 32 is set three ticks before release.
                commit(mob.scaleTicks(end - release) + 6); flag(32, true);
                sound(ModSounds.KEEPER_FLAIL.get(), 1.8f, 1.0f);
            }
            if (at(release)) {
                done.clear();
                // Starts 100 degrees to one side of the current facing. For dir 1 the head goes
                // from facing plus 100 to facing minus 100, for dir -1 the reverse.
                startYaw = mob.m_146908_() + 100f * dir;
                Vfx.flail(level(), mob, RADIUS, startYaw, -200f * dir, until(end), !broken())
                        .color(-9123752).color2(-4132198).send();
            }
            if (between(release, end)) {
                // Worked through for dir 1: with span(release, end) at 0.5, yaw is startYaw minus
                // 100, the facing at release.
                float yaw = startYaw - 200f * dir * span(release, end);
                Vec3 head = feet().m_82549_(Vec3.m_82498_(0, yaw).m_82490_(RADIUS));
                for (LivingEntity e : Hits.inLine(mob, feet().m_82520_(0, 0.6, 0), head.m_82520_(0, 0.6, 0), 1.0, 1.1)) {
                    // Flat distance decides the hit: none within 1.8 blocks or for victims 0.85 or
                    // more above the keeper; 0.8 damage up to 4.6 blocks and 1.2 with heavy
                    // feedback beyond. The done set limits each victim to one hit per pass.
                    double d = Hits.flat(feet(), e.m_20182_());
                    // close in, or high above him, the chain passes over
                    if (d > 1.8 && e.m_20186_() - mob.m_20186_() < 0.85 && done.add(e.m_19879_())
                            && Hits.strike(mob, e, d > 4.6 ? 1.2f : 0.8f, false)) {
                        Hits.shove(e, feet(), 0.9, 0.35);
                        hitFeedback(e, d > 4.6);
                        if (!e.m_5825_() && !broken()) e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 0));
                    }
                }
            }
            // Flag 32 is dropped one tick after each pass's end, which with the broken form
            // happens twice.
            if (at(end + 1)) flag(32, false);
        }
    }

    /** Buried hands rise around the target, in two waves (three when broken). */
    static final class Grasp extends Move {
        Grasp(CryptKeeperEntity mob) { super(mob, "grasp"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 37; }
        @Override public int cooldown() { return 170; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 30.0; }
        @Override public int tags() { return 154; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return form("grasp"); }
        @Override public int recoveryFrom() { return 23; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(15)) track(target, 9f);
            if (at(12)) sound(ModSounds.KEEPER_SWING.get(), 1.4f, 0.8f);
            if (at(15)) {
                sound(ModSounds.KEEPER_DIG.get(), 1.8f, 0.8f);
                Vfx.shockwave(level(), feet().m_82520_(0, 0.08, 0), 0.4f, 5f, 0.6f)
                        .color(-9123752).color2(-15187938).duration(12).send();
                ScreenFx.shake(level(), feet(), 0.7f, 8, 18.0);
                // Two waves normally, three when broken, 14 ticks apart.
                int waves = broken() ? 3 : 2;
                for (int w = 0; w < waves; w++) {
                    // Delays of 0, 14 and 28. The first wave opens at once because after() would
                    // wait at least one tick.
                    int delay = w * 14;
                    // Passing this::open means later waves look up the target when they fire, so
                    // they follow where it has moved.
                    if (delay == 0) open(); else after(delay, this::open);
                }
            }
        }

        /** One wave: hands under the target, where it is heading, and at a random spot beside it.
         *  Resolved when the wave opens, not when the move was cast. */
        private void open() {
            // The target is read again from the mob rather than taken from onTick, since a wave
            // can fire long after the cast.
            LivingEntity t = mob.m_5448_();
            // A wave is dropped silently if the target is gone or dead, or if the keeper itself is
            // dead.
            if (t == null || !t.m_6084_() || !mob.m_6084_()) return;
            Vec3 here = KeeperMoves.under(mob, t.m_20182_());
            KeeperMoves.hands(mob, here, 1.9f, 18, 0.95f);
            Vec3 there = KeeperMoves.under(mob, lead(t, 18));
            // The lead circle is added only when the predicted spot is far enough from the first
            // one, so a target standing still does not get two stacked circles.
            if (there.m_82557_(here) > 2.5) KeeperMoves.hands(mob, there, 1.9f, 22, 0.95f);
            // A random angle in the full circle; the third circle lands 3.4 blocks from the target
            // in that direction, with the longest warning, 26 ticks.
            double a = mob.m_217043_().m_188500_() * Math.PI * 2;
            KeeperMoves.hands(mob, KeeperMoves.under(mob, t.m_20182_().m_82520_(
                    Math.cos(a) * 3.4, 0, Math.sin(a) * 3.4)), 1.7f, 26, 0.9f);
        }
    }

    /** Rings the bell and calls the choir. */
    static final class Toll extends Move {
        Toll(CryptKeeperEntity mob) { super(mob, "toll"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 41; }
        @Override public int cooldown() { return 420; }
        @Override public double minRange() { return 3.5; }
        @Override public int tags() { return 96; }
        @Override public int weight() { return 6; }
        @Override public String animation() { return form("toll"); }
        @Override public int recoveryFrom() { return 27; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Everything happens on tick 17: bell, summon sound, a ring out to 16 blocks, flash,
            // shake, and the choir call with three members when broken and two otherwise.
            if (at(17)) {
                flag(128, true);
                sound(ModSounds.KEEPER_BELL.get(), 2.6f, 1.0f);
                sound(ModSounds.KEEPER_SUMMON.get(), 1.8f, 1.0f);
                Vfx.ring(level(), feet().m_82520_(0, 0.08, 0), 0.5f, 16f, 1.0f)
                        .color(-9123752).color2(-15187938).duration(26).send();
                KeeperFx.toll(level(), feet(), 0.5f, 16f, 26);
                Vfx.flash(level(), mob.heart(), 2.0f).color(-4132198).color2(-9123752).duration(10).send();
                ScreenFx.shake(level(), feet(), 0.8f, 12, 26.0);
                mob.callChoir(level(), broken() ? 3 : 2);
            }
            if (at(25)) flag(128, false);
        }
    }

    /** Puts out the lit brazier nearest the target and throws a wisp; a stolen flame makes it stronger. */
    static final class Snuff extends Move {
        private boolean stolen;

        Snuff(CryptKeeperEntity mob) { super(mob, "snuff"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 49; }
        @Override public int cooldown() { return 190; }
        @Override public double maxRange() { return 34.0; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 8; }
        @Override public String animation() { return form("snuff"); }
        @Override public int recoveryFrom() { return 37; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(29)) track(target, 9f);
            if (at(15)) {
                // Reset on each cast so a flame taken earlier does not strengthen a later throw.
                stolen = false;
                sound(ModSounds.KEEPER_LANTERN.get(), 1.6f, 1.1f);
                // The search is centred on the target, or on the keeper's feet when there is no
                // target, and a null result means no lit brazier qualified.
                BlockPos fire = mob.nearestLit(target != null ? target.m_20182_() : feet());
                if (fire != null) {
                    stolen = true;
                    CryptBrazierBlock.set(level(), fire, false);
                    Vec3 from = Vec3.m_82539_(fire).m_82520_(0, 1, 0);
                    // the flame flies from the brazier to his lantern
                    Vfx.wisp(level(), from, mob.lanternHand().m_82520_(0, 2, 0), 12, 0.7f)
                            .color(-20400).color2(-4132198).send();
                    sound(ModSounds.KEEPER_SNUFF.get(), 1.8f, 1.0f);
                    // Only combatants within six blocks of the point above the brazier get the
                    // action-bar message; the limit of 36 is the square of that distance.
                    for (ServerPlayer p : mob.combatants()) {           // tell players near the brazier
                        if (p.m_20238_(from) < 36) p.m_5661_(Component
                                .m_237115_("message.melvadex.keeper.snuffed")
                                .m_130944_(ChatFormatting.GRAY,
                                        ChatFormatting.ITALIC), true);
                    }
                }
            }
            if (at(29)) {
                commit(8);
                sound(ModSounds.KEEPER_SOULFIRE.get(), 1.8f, stolen ? 0.9f : 1.2f);
            }
            if (at(31)) {
                // The spawn point is worked out when the wisp is thrown at 31, after tracking ends
                // at 29, so it leaves from the keeper's final facing.
                Vec3 from = ahead(1.6, -0.3, 2.6);
                // With a stolen flame the wisp is faster (0.42 against 0.36), lasts longer (110
                // against 80 ticks), bursts wider (3.0 against 2.0) and hits harder (1.2 against
                // 0.8).
                mob.addHazard(new Wisp(mob, from,
                        stolen ? 0.42 : 0.36,
                        stolen ? 110 : 80,
                        stolen ? 3.0f : 2.0f, stolen ? 1.2f : 0.8f));
                Vfx.flash(level(), from, 1.6f).color(-4132198).color2(-9123752).duration(8).send();
                KeeperFx.lantern(level(), from, 1.0f);
            }
        }
    }

    /** Sinks away, reappears beside the target (preferring unlit footing) and swings. */
    static final class Procession extends Move {
        /**
         * Ticks spent hidden between sinking and reappearing.
         */
        private static final int WALK = 12;
        private boolean arrived;

        Procession(CryptKeeperEntity mob) { super(mob, "procession"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 64; }
        @Override public int cooldown() { return 200; }
        @Override public double minRange() { return 6.0; }
        @Override public double maxRange() { return 40.0; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 6; }
        @Override public String animation() { return form("fade"); }
        @Override public int recoveryFrom() { return 50; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            arrived = false;
            sound(ModSounds.KEEPER_KEYS.get(), 1.6f, 0.8f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The arrival tick: 13 plus 12 plus 4 gives 29. The relocation runs at 23, the swing
            // commits at 40, hits at 44 and drops its flag at 48.
            final int go = 13 + WALK + 4;
            if (at(13)) {
                flag(64, true);
                flag(1024, true);
                Vfx.burst(level(), feet().m_82520_(0, 1.8, 0), 30, 0.08f, 1f,
                        8, 0).color(-11910062).send();
                KeeperFx.fade(level(), mob);
                sound(ModSounds.KEEPER_SNUFF.get(), 1.2f, 0.7f);
            }
            // Relocation needs a target; without one the keeper surfaces where it sank.
            if (at(go - 6) && target != null) {
                // score eight spots around the target: footing near its height, unlit ground first
                Vec3 best = null;
                double score = -1;
                for (int i = 0; i < 8; i++) {
                    // Angles start a quarter turn from the target's facing and step by 45 degrees.
                    // Slots 0 and 4 are the two sides at 90 and 270 degrees.
                    double a = Math.toRadians(target.m_146908_()) + Math.PI * (0.5 + i * 0.25);
                    // Each candidate lies 3.2 blocks from the target along that angle, at the
                    // target's own height before footing is searched.
                    Vec3 want = target.m_20182_().m_82520_(-Math.sin(a) * 3.2, 0, Math.cos(a) * 3.2);
                    Vec3 safe = TeleportUtil.findFooting(level(), mob.m_6095_(), want, 3);
                    // Candidates with no footing, or more than 2.5 blocks above or below the
                    // target, are skipped.
                    if (safe == null || Math.abs(safe.f_82480_ - target.m_20186_()) > 2.5) continue;
                    // Side slots score 2 and others 1; unlit footing adds 3, then a random 0 to 1.
                    // So any unlit spot (at least 4) beats any lit one (below 3), and an unlit
                    // side slot (at least 5) beats every other unlit slot (below 5).
                    double s = (i == 0 || i == 4 ? 2.0 : 1.0)
                            + (mob.inLight(safe) ? 0 : 3.0)
                            + mob.m_217043_().m_188500_();
                    // Strictly greater keeps the first of two equal scores, though the random term
                    // makes ties unlikely.
                    if (s > score) { score = s; best = safe; }
                }
                // If every slot was skipped, the keeper is not moved and surfaces in place.
                if (best != null) {
                    mob.m_6021_(best.f_82479_, best.f_82480_, best.f_82481_);
                    mob.faceNow(target.m_20182_());
                    Vfx.telegraphCircle(level(), best.m_82520_(0, 0.07, 0), 2.6f)    // where he will surface
                            .color(WARN).color2(WARN_DEEP).duration(until(go + 15)).send();
                    sound(ModSounds.KEEPER_KEYS.get(), 1.8f, 1.1f);
                }
            }
            // The arrived guard makes the surfacing run once even if tick 29 is seen twice.
            if (at(go) && !arrived) {
                arrived = true;
                flag(1024, false);
                flag(64, false);
                mob.playAction(form("arrive"));
                Vfx.flash(level(), mob.lanternHand().m_82520_(0, 0.6, 0), 1.8f)
                        .color(-4132198).color2(-9123752).duration(10).send();
                KeeperFx.lantern(level(), mob.lanternHand().m_82520_(0, 0.6, 0), 1.2f);
                sound(ModSounds.KEEPER_LANTERN.get(), 1.6f, 1.2f);
                if (target != null) mob.faceNow(target.m_20182_());
            }
            // The swing commits at 40, hits a 70-degree cone 4.6 deep at 44 with no done set (one
            // call, so one hit each), and clears flag 16 at 48.
            if (at(go + 15 - 4)) {
                commit(10); flag(16, true);
                sound(ModSounds.KEEPER_SWING.get(), 1.6f, 1.0f);
            }
            if (at(go + 15)) cut(70f, 4.6, 1.2f, false, null);
            if (at(go + 15 + 4)) flag(16, false);
        }

        /**
         * Clears flags 1024 and 64 on any stop, so an interrupted cast does not leave the keeper
         * in its hidden state.
         */
        @Override
        protected void onStop(boolean interrupted) { flag(1024, false); flag(64, false); }
    }

    /** Throws a chain along his facing, hooks the nearest visible victim on it and drags them in. */
    static final class ChainPull extends Move {
        /**
         * A single chain entry naming spade_combo, built with the values 27, 7.0 and 0.75 and
         * returned by chains().
         */
        private static final CombatMove.Chain[] CHAINS = {
                new CombatMove.Chain("spade_combo", 27, 7.0, 0.75f)};
        @Nullable private LivingEntity hooked;

        ChainPull(CryptKeeperEntity mob) { super(mob, "chain_pull"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 39; }
        @Override public int cooldown() { return 170; }
        @Override public double minRange() { return 5.5; }
        @Override public double maxRange() { return 15.0; }
        @Override public int tags() { return 514; }
        @Override public int weight() { return 8; }
        @Override public String animation() { return form("pull"); }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }
        @Override public int recoveryFrom() { return 27; }
        @Override public CombatMove.Chain[] chains() { return CHAINS; }

        /**
         * Cleared on each cast so the reel step never pulls a victim hooked by an earlier cast.
         */
        @Override protected void onStart(@Nullable LivingEntity target) { hooked = null; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(12)) track(target, 10f);
            if (at(4)) {
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 14.5f, 1.6f)
                        .color(WARN).color2(WARN_DEEP).duration(until(15)).send();
                sound(ModSounds.KEEPER_CHAIN.get(), 1.5f, 1.1f);
            }
            // Commits at 12 for the scaled six-tick window plus eight, covering the throw at 15
            // and the start of the reel at 21.
            if (at(12)) commit(mob.scaleTicks(6) + 8);

            if (at(15)) {
                Vec3 from = ahead(1.2, -0.5, 2.2);
                Vec3 end = from.m_82549_(forward().m_82490_(14.0));
                BlockHitResult wall = level().m_45547_(new ClipContext(from, end,   // the chain stops at walls
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                // The throw ends at the first wall on the ray, so the hook cannot reach through
                // blocks.
                if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();
                double best = Double.MAX_VALUE;
                // Of the entities in the line, the one nearest the keeper that it can also see is
                // hooked; nearer ones out of sight are passed over.
                for (LivingEntity e : Hits.inLine(mob, from, end, 0.9, 2.2)) {
                    double d = e.m_20280_(mob);
                    if (d < best && mob.m_142582_(e)) { best = d; hooked = e; }
                }
                // If nothing was hooked, the chain is still drawn to the wall or to its full 14
                // blocks, with no damage.
                if (hooked != null) {
                    end = hooked.m_20182_().m_82520_(0, hooked.m_20206_() * 0.6, 0);
                    Hits.magic(mob, hooked, 0.5f);
                    hooked.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
                    hitFeedback(hooked, false);
                }
                // The chain visual lasts until tick 21 plus six, overlapping the first ticks of
                // the reel.
                Vfx.chain(level(), from, end, until(21) + 6, false)
                        .color(-9123752).color2(-4132198).send();
                KeeperFx.chain(level(), from, end, until(21) + 6, false);
                sound(ModSounds.KEEPER_FLAIL.get(), 1.7f, 1.2f);
            }
            // reel the hooked victim in toward a point in front of him
            if (between(21, 26) && hooked != null && hooked.m_6084_()) {
                // The pull target is 2.6 blocks ahead of the keeper and only the horizontal
                // difference is used, so height gaps do not change the pull.
                Vec3 to = ahead(2.6, 0, 0);
                Vec3 d = to.m_82546_(hooked.m_20182_()).m_82542_(1, 0, 1);
                // Within 0.6 blocks the victim is left alone, which stops it jittering around the
                // pull point.
                if (d.m_82553_() > 0.6) {
                    // Speed is 35 percent of the distance, capped at 1.4. At 6 blocks that is 2.1,
                    // capped to 1.4; at 2 blocks it is 0.7. The vertical part is fixed at 0.18.
                    Vec3 v = d.m_82490_(Math.min(1.4, d.m_82553_() * 0.35) / d.m_82553_());
                    hooked.m_20334_(v.f_82479_, 0.18, v.f_82481_);
                    hooked.f_19864_ = true;
                }
            }
            if (at(21)) {
                sound(ModSounds.KEEPER_CHAIN.get(), 1.8f, 0.8f);
            }
        }
    }

    /** Three chain lashes along his facing; each leaves a chain wall lying on the ground. */
    static final class Litany extends Move {
        private static final float REACH = 11f;

        Litany(CryptKeeperEntity mob) { super(mob, "litany"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 57; }
        @Override public int cooldown() { return 210; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 14.0; }
        @Override public int tags() { return 146; }
        @Override public int weight() { return 10; }
        @Override public String animation() { return "litany"; }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }
        @Override public int recoveryFrom() { return 45; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Lashes land on ticks 15, 27 and 39, with tracking from 11 to 7 ticks before each and
            // the commit and telegraph 7 ticks before.
            for (int lash : new int[]{15, 27, 39}) {
                if (between(lash - 11, lash - 7)) track(target, 24f);    // aim is locked 7 ticks before each lash
                if (at(lash - 7)) {
                    commit(8);
                    Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), REACH, 1.8f)
                            .color(WARN).color2(WARN_DEEP).duration(until(lash)).send();
                    sound(ModSounds.KEEPER_FLAIL.get(), 1.6f, 1.3f);
                }
                if (at(lash)) {
                    // The lash runs from 1.4 to 11 blocks ahead, each end snapped to ground, and
                    // is tested for hits at chest height, 0.9 above the ends.
                    Vec3 a = ground(ahead(1.4, 0, 0));
                    Vec3 b = ground(ahead(REACH, 0, 0));
                    for (LivingEntity e : Hits.inLine(mob, a.m_82520_(0, 0.9, 0), b.m_82520_(0, 0.9, 0), 1.0, 2.4)) {
                        if (Hits.magic(mob, e, 0.85f)) {
                            hitFeedback(e, true);
                        }
                    }
                    Vfx.chain(level(), a.m_82520_(0, 0.2, 0), b.m_82520_(0, 0.2, 0), 70, true)
                            .color(-9123752).color2(-4132198).send();
                    KeeperFx.chain(level(), a.m_82520_(0, 0.2, 0), b.m_82520_(0, 0.2, 0), 70, true);
                    // Each lash leaves its own 70-tick wall, so by the third lash up to three
                    // walls can lie on the ground at once.
                    mob.addHazard(new ChainWall(a, b, new int[]{70}));
                    Vfx.burst(level(), b.m_82520_(0, 0.3, 0), 12, 0.3f, 0.4f, 1, 2)
                            .color(-4132198).send();                // dust at the end of the lash
                    KeeperFx.chainEnd(level(), b);
                    ScreenFx.shake(level(), b, 0.7f, 6, 18.0);
                    sound(ModSounds.KEEPER_CHAIN.get(), 1.9f, 0.9f);
                }
            }
        }
    }

    /** A fan of three homing wisps, released left to right a few ticks apart. */
    static final class Wisps extends Move {
        Wisps(CryptKeeperEntity mob) { super(mob, "wisps"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 35; }
        @Override public int cooldown() { return 240; }
        @Override public double minRange() { return 4.0; }
        @Override public double maxRange() { return 34.0; }
        @Override public int tags() { return 10; }
        @Override public int weight() { return 8; }
        @Override public String animation() { return "wisps"; }
        @Override public int recoveryFrom() { return 23; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(17)) track(target, 9f);
            if (at(17)) {
                sound(ModSounds.KEEPER_SOULFIRE.get(), 2.0f, 1.0f);
                sound(ModSounds.KEEPER_VOICE.get(), 1.4f, 1.2f);
                Vfx.flash(level(), mob.heart(), 2.4f).color(-4132198).color2(-9123752).duration(10).send();
                KeeperFx.lantern(level(), mob.heart(), 1.4f);
                // Offsets -1, 0 and 1: side offsets of -1.6, 0 and 1.6 blocks, heights 3.2, 2.8
                // and 3.2.
                for (int i = -1; i <= 1; i++) {
                    Vec3 from = ahead(0.6, i * 1.6, 2.8 + Math.abs(i) * 0.4);
                    // Wisps are released after 1, 8 and 15 ticks, in the order of i from -1 to 1.
                    int wait = 1 + (i + 1) * 7;
                    // Each lambda keeps its own from, worked out at tick 17, so later wisps start
                    // from where the keeper stood then even if it has moved.
                    after(wait, () -> mob.addHazard(new Wisp(mob, from, 0.24, 130, 1.8f, 0.75f)));
                }
            }
        }
    }

    /** Five bell tolls, then darkness falls: with braziers it strikes everyone unlit in a wide area;
     *  without them it is a small area with expanding rings. */
    static final class LongNight extends Move {
        private static final float RADIUS = 28f;
        /**
         * Toll ticks 18 apart; the fifth, at 103, brings the darkness down.
         */
        private static final int[] TOLLS = {31, 49, 67, 85, 103};
        private boolean fires;

        LongNight(CryptKeeperEntity mob) { super(mob, "long_night"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 139; }
        @Override public int cooldown() { return 800; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "long_night"; }
        @Override public int recoveryFrom() { return 109; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // Commits for 127 ticks from the start, covering all five tolls and the fall.
            commit(127);
            // Read once at the start; this one value picks the 28-block or 9.5-block radius and
            // the fall's behaviour, even after the first toll puts the braziers out.
            fires = mob.hasBraziers();
            sound(ModSounds.KEEPER_COUNT.get(), 2.6f, 1.0f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            Vec3 c = feet();
            // At 19 the darkness visual is planted, attached to the mob and lasting until the
            // final toll at 103, and each combatant gets a message for the brazier or no-brazier
            // case.
            if (at(19)) {
                flag(128, true);
                sound(ModSounds.KEEPER_DIG.get(), 2.0f, 0.7f);
                Vfx.night(level, c.m_82520_(0, 0.06, 0), fires ? RADIUS : 9.5f, until(103)).attach(mob)
                        .color(-9123752).color2(-4132198).send();
                KeeperFx.nightPlant(level, c, fires ? RADIUS : 9.5f, until(103));
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component.m_237115_(fires ? "message.melvadex.keeper.night"
                                    : "message.melvadex.keeper.night_open")
                            .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
                }
            }
            for (int i = 0; i < TOLLS.length; i++) {
                if (at(TOLLS[i])) {
                    // u rises 0.2, 0.4, 0.6, 0.8, 1.0, so each toll is louder (volume 2.4 up to
                    // 3.2), lower (pitch 1.0 down to 0.76) and wider (ring 13.2 up to 18 blocks).
                    float u = (i + 1) / 5f;
                    sound(ModSounds.KEEPER_BELL.get(), 2.2f + u, 1.0f - 0.06f * i);
                    Vfx.ring(level, c.m_82520_(0, 0.1, 0), 0.5f, 12f + 6f * u, 0.8f)
                            .color(-9123752).color2(-15187938).duration(18).send();
                    KeeperFx.toll(level, c, 0.5f, 12f + 6f * u, 18);
                    Vfx.flash(level, mob.heart(), 1.6f + u).color(-4132198).color2(-9123752).duration(8).send();
                    ScreenFx.shake(level, c, 0.5f + 0.8f * u, 10, 30.0);
                    // With braziers, the first toll puts them out, so lit braziers cannot give
                    // shelter at the fall.
                    if (i == 0 && fires) mob.setBraziers(level, false);    // the first toll puts the braziers out
                    // Without braziers, the third and fourth tolls each send a 0.5 ring and the
                    // fifth sends a 0.9 ring through fall(), three rings in all; with braziers
                    // only the fifth toll does harm.
                    if (i == 4) fall(level, c);
                    else if (!fires && i >= 2) ring(c, 0.5f);
                }
            }
            // Flag 128, set at 19, is cleared at 107, four ticks after the fall.
            if (at(107)) flag(128, false);
        }

        /** An expanding ring that hits each victim once as it passes. */
        private void ring(Vec3 c, float mult) {
            Vfx.ring(level(), c.m_82520_(0, 0.1, 0), 1f, 12f, 0.9f)
                    .color(-4132198).color2(-9123752).duration(14).send();
            KeeperFx.toll(level(), c, 1f, 12f, 14);
            // Each ring has its own age and hit set, so overlapping rings from later tolls can
            // each hit the same victim once.
            int[] age = {0};
            Set<Integer> hit = new HashSet<>();
            mob.addHazard((owner, lvl) -> {
                // The radius grows from 1 to 12 over 14 ticks. On the first call the band runs
                // from 0.6 (1 minus 0.4) to about 2.19 (1.79 plus 0.4); the 0.4 margins overlap
                // the bands so no victim falls between two ticks.
                float r0 = 1f + 11f * age[0] / 14f;
                age[0]++;
                float r1 = 1f + 11f * age[0] / 14f;
                for (LivingEntity e : Hits.inRing(owner, c, r0 - 0.4, r1 + 0.4, 0.9)) {
                    if (hit.add(e.m_19879_()) && Hits.magic(owner, e, mult)) {
                        Hits.shove(e, c, 0.6, 0.3);
                    }
                }
                // Ends after the fourteenth call, when the radius reaches 12, matching the ring
                // visual's duration of 14.
                return age[0] >= 14;
            });
        }

        /**
         * Sends the fall effects in every case; without braziers it only adds a final ring, and
         * with them it strikes every unlit victim within 28 blocks horizontally and 12 vertically.
         */
        private void fall(ServerLevel level, Vec3 c) {
            sound(ModSounds.KEEPER_DARK.get(), 3.0f, 1.0f);
            Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 1f, fires ? RADIUS : 9.5f, 3f)
                    .color(-15187938).color2(-9123752).duration(18).send();
            KeeperFx.nightFall(level, c, fires ? RADIUS : 9.5f);
            ScreenFx.impactFrame(level, c, 40.0, 1589278, 2);
            ScreenFx.distort(level, c.m_82520_(0, 2, 0), 44.0, 1.8f, 24);
            ScreenFx.shake(level, c, 2.0f, 20, 34.0);
            if (!fires) {
                ring(c, 0.9f);
                return;
            }
            // The search box grows the mob's own box by 28 blocks sideways and 12 up and down, so
            // it is a box rather than a circle of RADIUS.
            for (LivingEntity e : Hits.victims(mob, mob.m_20191_().m_82377_(RADIUS, 12.0, RADIUS))) {
                if (mob.inLight(e.m_20182_())) {                   // standing in light shelters
                    if (e instanceof ServerPlayer p) {
                        p.m_5661_(Component.m_237115_("message.melvadex.keeper.sheltered")
                                .m_130940_(ChatFormatting.GOLD), true);
                    }
                    continue;
                }
                // Only victims that Hits.sunder accepts get the 80-tick effect, heavy feedback
                // and, for players, a 60-tick vignette.
                if (Hits.sunder(mob, e, 0.5f)) {
                    e.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0));
                    hitFeedback(e, true);
                    if (e instanceof ServerPlayer p) {
                        ScreenFx.vignette(p, 0xFF000000, 60, 0.9f);
                    }
                }
            }
        }
    }
}
