/*
 * Defines Aldric's thirteen attacks and the hazards they leave behind, and registers one instance
 * of each into the entity's CombatBrain. Each move is a CombatMove subclass whose onTick schedules
 * events by move tick through at, before and between: tracking, commit, lunges, hit checks through
 * Hits, then effects and sounds. Longer-lived damage is handed to mob.addHazard as Hazard objects
 * that tick on their own and return true when finished: expanding rings, travelling fire arcs, the
 * growing fissure, delayed pyre columns and after() callbacks. The kindled phase, read from
 * isKindled, swaps in animations ending in "2" and adds extra burns, scars or follow-up attacks.
 * Ground lookups share one downward column scan, surface, used by both ground and under.
 */
package com.melvadex.entity.aldric;

import com.melvadex.block.EmberScarBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.fx.AldricFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Das Arsenal: die 13 Moves von Aldric samt ihrer geteilten Hazards. Phase 2 ("kindled") spielt die "…2"-Animationen
 * und legt zusätzliche Schichten auf.
 */
public final class AldricMoves {
    /** Warnfarben der Telegraphen. */
    private static final int WARN = 0xFFFF9A4A;
    /**
     * WARN and WARN_DEEP go together as first and second colour on every telegraphLine,
     * telegraphCircle and telegraphCone call below, so changing one recolours all warning shapes.
     */
    private static final int WARN_DEEP = 0xFF5A1408;

    /**
     * No instances: the class only holds static helpers and the nested move and hazard types.
     */
    private AldricMoves() {}

    /**
     * Thirteen ids in the same order as registerAll adds the moves; each string equals the id the
     * matching move passes to its super constructor, and the chains refer to moves by these
     * strings, so a rename has to touch all of those places.
     */
    public static final List<String> IDS = List.of(
            "vigil_cuts", "bulwark", "lance", "verdict", "gatebreaker",
            "ember_arc", "riposte", "withdraw", "censure", "pyre_cleave", "scarline", "cinder_burst", "last_vigil");

    /**
     * Builds a fresh instance of every move for this one entity, so per-use fields such as Lance's
     * hit set or Gatebreaker's landing point belong to a single boss.
     */
    static void registerAll(HollowAldricEntity aldric) {
        CombatBrain brain = aldric.brain();
        brain.register(new VigilCuts(aldric));
        brain.register(new Bulwark(aldric));
        brain.register(new Lance(aldric));
        brain.register(new Verdict(aldric));
        brain.register(new Gatebreaker(aldric));
        brain.register(new EmberArc(aldric));
        brain.register(new Riposte(aldric));
        brain.register(new Withdraw(aldric));
        brain.register(new Censure(aldric));
        brain.register(new PyreCleave(aldric));
        brain.register(new Scarline(aldric));
        brain.register(new CinderBurst(aldric));
        brain.register(new LastVigil(aldric));
    }

    /** Begehbarer Grund am Punkt [p], gesucht ab 3 Blöcken über dem Mob. */
    static Vec3 ground(CombatMob mob, Vec3 p) {
        // Scans 9 cells at p's horizontal position, starting 3 above mob.m_20186_(); with that
        // value at 64, cells 67 down to 59 are checked. p's own height is ignored, so this finds
        // floor near the boss's level, not near p.
        return surface(mob, p, mob.m_20186_() + 3, 9);
    }

    /**
     * Grund UNTER dem Punkt [p] (bis 14 Blöcke hinab); liegt [p] weiter als 14 Blöcke über/unter dem Mob und wurde
     * nichts gefunden, wird auf [ground] ausgewichen.
     */
    static Vec3 under(CombatMob mob, Vec3 p) {
        // Starts half a block above p itself and checks 14 cells downward, so it can find the
        // floor under a point that sits well above or below the boss.
        Vec3 s = surface(mob, p, p.f_82480_ + 0.5, 14);
        // surface reports a miss by returning the mob's own m_20186_ as height, so equality is
        // read as nothing found; only if p is also more than 14 off that height does the search
        // restart through ground. Example: p 20 above the boss with no floor within 14 cells falls
        // back to ground(mob, p).
        if (s.f_82480_ == mob.m_20186_() && Math.abs(p.f_82480_ - mob.m_20186_()) > 14) return ground(mob, p);
        return s;
    }

    /**
     * Walks a column downward from fromY for depth cells and returns the first cell that passes
     * the m_83281_ test on its m_60812_ shape while the cell beneath fails it. The result keeps
     * p's exact horizontal coordinates with the cell's whole-block height.
     */
    private static Vec3 surface(CombatMob mob, Vec3 p, double fromY, int depth) {
        Level lv = mob.m_9236_();
        // A mutable position lets the loop step the same object down one cell at a time.
        BlockPos.MutableBlockPos m = BlockPos.m_274561_(p.f_82479_, fromY, p.f_82481_).m_122032_();
        for (int i = 0; i < depth; i++) {
            boolean solidBelow = !lv.m_8055_(m.m_7495_()).m_60812_(lv, m.m_7495_()).m_83281_();
            boolean clear = lv.m_8055_(m).m_60812_(lv, m).m_83281_();
            if (solidBelow && clear) return new Vec3(p.f_82479_, m.m_123342_(), p.f_82481_);
            // No match at this cell: move one down and test again.
            m.m_122184_(0, -1, 0);
        }
        // Fallback after all depth cells fail; under relies on this exact mob height to detect the
        // miss.
        return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
    }

    /**
     * Shared base for all moves: phase-dependent animation names, flag toggles, ground lookups,
     * delayed actions and the common cone strike with its feedback. Subclasses only schedule their
     * events by tick.
     */
    private abstract static class Move extends CombatMove<HollowAldricEntity> {
        Move(HollowAldricEntity aldric, String id) { super(aldric, id); }
        /** Zweite Phase aktiv → die "…2"-Animationen werden gespielt. */
        boolean kindled() { return mob.isKindled(); }
        /**
         * In the kindled phase "lance" becomes "lance2"; moves whose animation() skips form keep
         * one animation in both phases.
         */
        String form(String base) { return kindled() ? base + "2" : base; }
        /** Schwung-Flag an/aus. */
        void swing(boolean on) { mob.setFlag(16, on); }
        /** Glut-Flag an/aus. */
        void flare(boolean on) { mob.setFlag(128, on); }

        Vec3 ground(Vec3 p) { return AldricMoves.ground(mob, p); }
        boolean sees(LivingEntity t) { return mob.m_142582_(t); }

        Vec3 under(Vec3 p) { return AldricMoves.under(mob, p); }

        /** Führt [action] einmal nach [delay] Ticks aus. */
        void after(int delay, Runnable action) {
            // The countdown sits in a one-element array because the lambda cannot reassign a
            // captured local. Delay is raised to at least 1; with delay 8 the counter reaches zero
            // on the hazard's 8th tick, the action runs once, and returning true is the same end
            // signal the record hazards give when their life runs out.
            int[] left = {Math.max(1, delay)};
            mob.addHazard((owner, lvl) -> {
                if (--left[0] > 0) return false;
                action.run();
                return true;
            });
        }

        /**
         * Sets e alight for s via m_20254_, skipped when e.m_5825_() is true.
         */
        void burn(LivingEntity e, int s) { if (!e.m_5825_()) e.m_20254_(s); }

        /** Funken-Effekt an [at]. */
        void clash(Vec3 at, float size) {
            // Particle count scales with size and is truncated: size 1.4 gives 19.6, so 19
            // particles.
            Vfx.burst(level(), at, (int) (14 * size), 0.5f, 0.25f, 1, 0).color(0xFFFFE2A0).send();
            Vfx.flash(level(), at, 0.9f * size).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(6).send();
            AldricFx.clash(level(), at, size);
        }

        /** Bodenaufprall: Schockwelle, Partikel, Wackeln und Glutnarben. */
        void slam(Vec3 at, float radius, float shake) {
            // Layers one ground impact: ring, sparks, debris and, when kindled, an extra ember
            // burst; the scar disc covers three quarters of radius and lasts 110 instead of 170 in
            // the kindled phase.
            var lv = level();
            Vfx.shockwave(lv, at.m_82520_(0, 0.08, 0), 0.4f, radius, 1.3f).color(0xFFFF7A2E).color2(0xFFA01C12).duration(12).send();
            Vfx.burst(lv, at.m_82520_(0, 0.25, 0), 30, 0.5f, 0.5f, 1, 2).color(0xFFFFE2A0).send();
            Vfx.burst(lv, at.m_82520_(0, 0.2, 0), 16, 0.16f, radius * 0.4f, 11, 1).color(0xFF3A3236).send();
            if (kindled()) Vfx.burst(lv, at.m_82520_(0, 0.3, 0), 22, 0.3f, radius * 0.3f, 9, 2).color(0xFFFF7A2E).send();
            AldricFx.slam(lv, at, radius, kindled());
            ScreenFx.shake(lv, at, shake, 12, 26);
            // Pitch is 0.9 plus 0.15 times a random float from the mob's random source, so
            // repeated landings vary.
            sound(ModSounds.ALDRIC_LAND.get(), 1.9f, 0.9f + mob.m_217043_().m_188501_() * 0.15f);
            EmberScarBlock.disc(lv, at, radius * 0.75, 0.42f, kindled(), kindled() ? 110 : 170);
        }

        /* --- Treffer-Feedback --- */
        void hitFeedback(LivingEntity victim, boolean heavy) {
            // Effects centre at 0.6 of the victim's m_20206_ above its position. heavy raises
            // particles from 10 to 20, flash from 0.9 to 1.5 and the boss's hitstop from 2 to 3;
            // only players get screen shake, and only heavy hits add the screen flash. When
            // kindled, every call also burns the victim for 3.
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            Vfx.burst(level(), at, heavy ? 20 : 10, 0.4f, 0.25f, 1, 0).color(0xFFFFE2A0).send();
            Vfx.flash(level(), at, heavy ? 1.5f : 0.9f).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(6).send();
            AldricFx.hit(level(), at, heavy);
            mob.hitstop(heavy ? 3 : 2);
            if (kindled()) burn(victim, 3);
            if (victim instanceof ServerPlayer p) {
                ScreenFx.shake(level(), at, heavy ? 1.6f : 0.8f, heavy ? 10 : 6, 6);
                if (heavy) ScreenFx.flash(p, 0xFFD0A0, 4, 0.18f);
            }
        }

        /** Kegelhieb; liefert die Zahl der Treffer. */
        int cut(float forward, float halfDeg, double dist, float mult, boolean shove, @Nullable Set<Integer> done) {
            // Yaw is the boss's m_146908_ plus forward, so forward turns the cone away from
            // straight ahead; every caller here passes 0.
            int n = 0;
            float yaw = mob.m_146908_() + forward;
            for (LivingEntity e : Hits.inCone(mob, feet(), yaw, halfDeg, dist, 3.2)) {
                // With a done set, Set.add returns false for an id already present, so one entity
                // is struck at most once per set; null disables the check, as in Riposte's single
                // cut.
                if (done != null && !done.add(e.m_19879_())) continue;
                // Knockback and feedback follow only a strike that Hits.strike reports as landed;
                // the returned count also counts only those.
                if (Hits.strike(mob, e, mult, shove)) {
                    // Push along facing at 0.45 with a fixed 0.18 lift; f_19864_ is set right
                    // after the velocity change.
                    Vec3 f = forward().m_82490_(0.45);
                    e.m_5997_(f.f_82479_, 0.18, f.f_82481_);
                    e.f_19864_ = true;
                    // Heavy when shoving or at multiplier 1.2 or more, so Riposte's 1.1 and
                    // VigilCuts' 0.8 give light feedback.
                    hitFeedback(e, shove || mult >= 1.2f);
                    n++;
                }
            }
            return n;
        }
    }

    /* --------------------------------------------------- Geteilte Hazard-Typen der Moves */

    /** Expandierender Ring; trifft jedes Ziel höchstens einmal. */
    private record ShockRing(Vec3 center, float from, float to, int life, float mult, int[] age, Set<Integer> done)
            implements Hazard {
        /**
         * Supplies a fresh counter and hit set; the record's array and set are mutable and held by
         * reference, so sharing them between rings would carry age and hits over.
         */
        ShockRing(Vec3 center, float from, float to, int life, float mult) {
            this(center, from, to, life, mult, new int[1], new HashSet<>());
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel lv) {
            // r0 is the radius at the tick's start and r1 after the step; the band spans both plus
            // 0.4 either side, so targets between successive radii stay inside it. Verdict's ring
            // (1.5 to 6.5 over 9 ticks) covers 1.1 to about 2.46 on its first tick and widens 5/9
            // of a block per tick.
            float r0 = from + (to - from) * age[0] / life;
            age[0]++;
            float r1 = from + (to - from) * age[0] / life;
            // The id enters done before the strike is tried, so an entity whose strike fails is
            // not tried again by this ring.
            for (LivingEntity e : Hits.inRing(owner, center, r0 - 0.4, r1 + 0.4, 0.9))
                if (done.add(e.m_19879_()) && Hits.strike(owner, e, mult, false))
                    Hits.shove(e, center, 0.6, 0.3);
            // Ends after life ticks, when the radius has reached to.
            return age[0] >= life;
        }
    }

    /** Wandernder Flammenbogen: stoppt an Wänden und zündet Getroffene. */
    private record FireArc(Vec3 from, Vec3 dir, double speed, double half, int life, float mult, int[] age,
                           Set<Integer> done) implements Hazard {
        @Override
        public boolean tick(CombatMob owner, ServerLevel lv) {
            // head uses the age before the increment and tip the age after plus 0.6, so each tick
            // sweeps a segment overlapping the last; at EmberArc's 0.95, tick one covers 0 to 1.55
            // and tick two 0.95 to 2.5.
            Vec3 head = from.m_82549_(dir.m_82490_(speed * (age[0]++)));
            Vec3 tip = from.m_82549_(dir.m_82490_(speed * age[0] + 0.6));
            // A ray from head to tip against block colliders, fluids ignored, finds any wall
            // inside this tick's segment.
            BlockHitResult wall = lv.m_45547_(new ClipContext(head, tip,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, owner));
            // Entities are struck before the wall test, so a target at the wall is still hit on
            // the final tick; as in ShockRing, an id enters done even when its strike fails.
            for (LivingEntity e : Hits.inLine(owner, head, tip, half, 1.5)) {
                if (done.add(e.m_19879_()) && Hits.strike(owner, e, mult, false)) {
                    // Fire for 3 unless m_5825_, then a 0.5 push along dir with 0.15 lift.
                    if (!e.m_5825_()) e.m_20254_(3);
                    e.m_5997_(dir.f_82479_ * 0.5, 0.15, dir.f_82481_ * 0.5);
                    e.f_19864_ = true;
                }
            }
            // Any block hit ends the arc at once with sparks at the contact point, however much
            // life remains.
            if (wall.m_6662_() != HitResult.Type.MISS) {
                Vfx.burst(lv, wall.m_82450_(), 16, 0.35f, 0.3f, 1, 0).color(0xFFFFE2A0).send();
                AldricFx.clash(lv, wall.m_82450_(), 0.8f);
                return true;
            }
            // Otherwise it expires after life ticks; EmberArc's 26 ticks at 0.95 reach about 25
            // blocks.
            return age[0] >= life;
        }
    }

    /* =============== 1. VIGIL_CUTS — drei Hiebe, zwei Rhythmen (cuts_a/cuts_b) */

    static final class VigilCuts extends Move {
        /**
         * Cleared before each of the first two cuts, so the second can strike a target the first
         * already hit.
         */
        private final Set<Integer> done = new HashSet<>();
        /**
         * true selects the slower cuts_b rhythm, moving the last blow from tick 33 to 43.
         */
        private boolean late;

        VigilCuts(HollowAldricEntity aldric) { super(aldric, "vigil_cuts"); }
        @Override public int phases() { return 1; }
        /**
         * length and recoveryFrom read late, so they follow the rhythm last set in animation();
         * both grow by 10 to match the later final blow.
         */
        @Override public int length() { return late ? 60 : 50; }
        @Override public int cooldown() { return 70; }
        @Override public double maxRange() { return 5.4; }
        @Override public int tags() { return 1; }
        @Override public int weight() { return 13; }
        @Override public int recovery() { return 22; }
        @Override public int recoveryFrom() { return late ? 48 : 38; }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }

        /**
         * A non-null delayOverride fixes the rhythm; otherwise a random float below 0.45 picks the
         * late one.
         */
        @Override public String animation() {
            // delayOverride erzwingt den Rhythmus, sonst entscheidet der Zufall.
            late = mob.delayOverride != null ? mob.delayOverride : mob.m_217043_().m_188501_() < 0.45f;
            return late ? "cuts_b" : "cuts_a";
        }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // hit1 and hit2 stay fixed; only hit3 moves with the rhythm, 33 or 43.
            int hit1 = 13, hit2 = 22;
            int hit3 = late ? 43 : 33;
            // Turns toward the target up to tick 10, then stays locked for the first swing.
            if (before(hit1 - 3)) track(target, 10);
            if (at(hit1 - 3)) { commit(6); swing(true); lunge(0.30); sound(ModSounds.ALDRIC_SWING.get(), 1.5f, 1.0f); }
            if (at(hit1)) { done.clear(); cut(0, 62, 4.7, 0.8f, false, done); }
            if (at(hit1 + 3)) swing(false);
            // Re-aims between blows at ticks 17 and 18; the next window runs from 26 to 28 or 38,
            // turning slower (5) in the late rhythm.
            if (between(hit1 + 4, hit2 - 4)) track(target, 7);
            if (at(hit2 - 3)) { commit(6); swing(true); lunge(0.32); sound(ModSounds.ALDRIC_SWING.get(), 1.5f, 1.1f); }
            if (at(hit2)) { done.clear(); cut(0, 66, 4.8, 0.8f, false, done); }
            if (at(hit2 + 3)) swing(false);
            if (between(hit2 + 4, hit3 - 5)) track(target, late ? 5 : 7);
            // The lane appears at tick 28 in both rhythms and lasts until(hit3), 5 ticks in cuts_a
            // and 15 in cuts_b.
            if (at(28)) {
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 5.4f, 2.2f)
                        .color(WARN).color2(WARN_DEEP).duration(until(hit3)).send();
                sound(ModSounds.ALDRIC_GRUNT.get(), 1.4f, 0.9f);
            }
            if (late && at(34)) { flare(true); sound(ModSounds.ALDRIC_EMBER.get(), 1.6f, 1.5f); }
            // commit(14) against 6 for the light cuts; the heavy swing starts at 29 or 39.
            if (at(hit3 - 4)) { commit(14); swing(true); lunge(0.36); sound(ModSounds.ALDRIC_SWING_HEAVY.get(), 1.8f, 1.0f); }
            if (at(hit3)) {
                // The final blow is a 5.3-block line from one block above the feet, 1.25 wide, at
                // multiplier 1.3 with shove; each struck target is pushed away from the feet and
                // gets heavy feedback.
                for (LivingEntity e : Hits.inLine(mob, feet().m_82520_(0, 1.0, 0), ahead(5.3, 0, 1.0), 1.25, 3.2))
                    if (Hits.strike(mob, e, 1.3f, true)) { Hits.shove(e, feet(), 0.7, 0.3); hitFeedback(e, true); }
                // The slam is grounded 3.6 ahead; the scar line starts 1.6 ahead and runs 3.6,
                // ending at 5.2.
                Vec3 clock = ground(ahead(3.6, 0, 0));
                slam(clock, 2.2f, 1.0f);
                EmberScarBlock.line(level(), ground(ahead(1.6, 0, 0)), forward(), 3.6, kindled(), 160);
                // flare is only set in the late rhythm, at tick 34; both flags are cleared here
                // either way.
                swing(false); flare(false);
            }
        }
    }

    /* =============== 2. BULWARK — Schildstoß */

    static final class Bulwark extends Move {
        /**
         * A single follow-up chain to the move with id "lance", the charge below.
         */
        private static final Chain[] CHAINS = {
                new Chain("lance", 20, 11.0, 0.6f)};

        Bulwark(HollowAldricEntity aldric) { super(aldric, "bulwark"); }
        @Override public int phases() { return 1; }
        @Override public int length() { return 31; }
        @Override public int cooldown() { return 110; }
        @Override public double maxRange() { return 4.4; }
        @Override public int tags() { return 1033; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "bash"; }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 20; }
        @Override public Chain[] chains() { return CHAINS; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Strong tracking (12) up to tick 11, then the bash direction stays locked.
            if (before(11)) track(target, 12);
            // commit(8) and a 0.58 lunge two ticks before contact close the gap for the short
            // 3.7-block cone.
            if (at(11)) { commit(8); lunge(0.58); sound(ModSounds.ALDRIC_GRUNT.get(), 1.5f, 1.1f); }
            if (at(13)) {
                // landed turns true if any strike lands; only then is the bash louder and the
                // clash sparks shown.
                boolean landed = false;
                for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 55, 3.7, 3.0))
                    if (Hits.strike(mob, e, 0.7f, true)) {
                        // Shoved from the feet with 1.5 push and 0.38 lift.
                        Hits.shove(e, feet(), 1.5, 0.38);
                        hitFeedback(e, true);
                        landed = true;
                    }
                sound(ModSounds.ALDRIC_BASH.get(), landed ? 2.0f : 1.3f, 1.0f);
                if (landed) clash(ahead(1.7, 0, 1.9), 1.4f);
            }
        }
    }

    /* =============== 3. LANCE — Sturmstoß; prallt an Wänden ab */

    static final class Lance extends Move {
        /**
         * Per-charge state, reset in onStart because the same instance serves every use.
         */
        private final Set<Integer> done = new HashSet<>();
        private boolean stopped;
        private double speed;

        Lance(HollowAldricEntity aldric) { super(aldric, "lance"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 42; }
        @Override public int cooldown() { return 130; }
        @Override public double minRange() { return 4.5; }
        @Override public double maxRange() { return 13; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return form("lance"); }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 25; }
        @Override public boolean hyperArmor() { return true; }

        /**
         * speed starts at 0.9 but is recomputed at tick 12, before the charge begins at 16.
         */
        @Override protected void onStart(@Nullable LivingEntity t) { done.clear(); stopped = false; speed = 0.9; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (before(12)) track(target, 11);
            if (at(5)) {  // Vorwarn-Gasse bis knapp hinter das Ziel
                // Without a target the lane assumes 8 blocks; it runs 3 past the target, capped at
                // 13, so a target 6 away gives a 9-block lane.
                double dst = target == null ? 8 : Hits.flat(feet(), target.m_20182_());
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(),
                        (float) Math.min(13, dst + 3.0), 1.9f).color(WARN).color2(WARN_DEEP).duration(until(16)).send();
            }
            if (at(12)) { commit(18); double dst = target == null ? 8 : Hits.flat(feet(), target.m_20182_());
                // Aims for scaleTicks(5) lunges to cover the distance minus 2.4, then applies
                // Mth.m_14008_ with bounds 0.45 and 1.6; Math.max keeps the divisor at least 1. If
                // scaleTicks(5) returns 5, a target 10 away gives 7.6/5 = 1.52, one 4 away gives
                // 0.32, below the lower bound.
                speed = Mth.m_14008_((dst - 2.4) / Math.max(1, mob.scaleTicks(5)), 0.45, 1.6);
                sound(ModSounds.ALDRIC_GRUNT.get(), 1.6f, 0.9f); }
            if (at(16)) { swing(true); sound(ModSounds.ALDRIC_SWING_HEAVY.get(), 1.7f, 1.3f);
                AldricFx.lance(level(), mob, until(21)); }
            // Lunges each tick from 16 to 21 unless a wall stopped it; stopped stays true for the
            // rest of the move.
            if (between(16, 21) && !stopped) {
                lunge(speed);
                Vec3 f = forward();
                // The hit line runs from 0.8 to 4.5 ahead at 1.3 above the feet, 0.95 wide; done
                // spans the whole charge, so a target is struck once however many ticks it stays
                // in the line.
                for (LivingEntity e : Hits.inLine(mob, feet().m_82520_(0, 1.3, 0).m_82549_(f.m_82490_(0.8)),
                        feet().m_82520_(0, 1.3, 0).m_82549_(f.m_82490_(4.5)), 0.95, 2.2))
                    if (done.add(e.m_19879_()) && Hits.strike(mob, e, 1.25f, false)) {
                        // A full-strength push along facing with 0.3 lift.
                        e.m_5997_(f.f_82479_ * 1.0, 0.3, f.f_82481_ * 1.0);
                        e.f_19864_ = true;
                        hitFeedback(e, true);
                    }
                // Kindled charges leave a one-block scar at the feet each tick.
                if (kindled()) EmberScarBlock.line(level(), feet(), f, 1.0, true, 90);
                // Waits until age() exceeds scaleTicks(16) + 1, so the charge's opening tick
                // cannot end it. Then the charge stops for good: clash, 10 poise lost and velocity
                // zeroed.
                if (mob.f_19862_ && age() > mob.scaleTicks(16) + 1) {  // gegen eine Wand: der Stoß prallt ab
                    stopped = true; clash(ahead(1.6, 0, 1.4), 1.5f);
                    sound(ModSounds.ALDRIC_BLOCK.get(), 1.6f, 0.7f);
                    mob.losePoise(10);
                    mob.m_20256_(Vec3.f_82478_);
                }
            }
            // The charge ends keeping only a quarter of its velocity.
            if (at(21)) { swing(false); mob.m_20256_(mob.m_20184_().m_82490_(0.25)); }
        }
    }

    /* =============== 4. VERDICT — schwerer Hieb mit Schockring */

    static final class Verdict extends Move {
        Verdict(HollowAldricEntity aldric) { super(aldric, "verdict"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 65; }
        @Override public int cooldown() { return 170; }
        @Override public double maxRange() { return 6.2; }
        @Override public int tags() { return 25; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 26; }
        @Override public String animation() { return form("verdict"); }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 33; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tracking is strong (9) until 22, faint (2.5) until 26 and absent after, so the
            // blow's direction is set four ticks before the swing starts.
            if (before(22)) track(target, 9);
            else if (before(26)) track(target, 2.5f);
            // Lane 6.4 long and 2.7 wide, lasting until the hit at 31; the hit line itself reaches
            // 5.7.
            if (at(8)) Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(),
                    6.4f, 2.7f).color(WARN).color2(WARN_DEEP).duration(until(31)).send();  // Gasse bis zum Treffer
            if (at(24)) { flare(true); sound(ModSounds.ALDRIC_VOICE.get(), 1.6f, 1.1f); }
            // commit(30) reaches well past the hit at 31.
            if (at(26)) { commit(30); swing(true); lunge(0.30); sound(ModSounds.ALDRIC_SWING_HEAVY.get(), 2.0f, 0.8f); }
            if (at(31)) {
                // Multiplier 1.8 with shove, the highest strike multiplier in this class.
                for (LivingEntity e : Hits.inLine(mob, feet().m_82520_(0, 1.0, 0), ahead(5.7, 0, 1.0), 1.35, 3.4))
                    if (Hits.strike(mob, e, 1.8f, true)) { Hits.shove(e, feet(), 0.9, 0.45); hitFeedback(e, true); }
                // Grounded 4 ahead; slam, ring hazard, ring visuals and distortion all centre on
                // this point.
                Vec3 burst = ground(ahead(4.0, 0, 0));
                slam(burst, 3.2f, 1.7f);
                // Grows from 1.5 to 6.5 over 9 ticks at multiplier 0.5; Vfx.ring and AldricFx.ring
                // reuse the same radii and duration so the drawing matches the damage band.
                mob.addHazard(new ShockRing(burst, 1.5f, 6.5f, 9, 0.5f));
                Vfx.ring(level(), burst.m_82520_(0, 0.1, 0), 1.5f, 6.5f, 0.8f).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(9).send();
                AldricFx.ring(level(), burst, 1.5f, 6.5f, 9);
                // A 5.2-block scar from 1.4 ahead; kindled scars last 120 instead of 180.
                EmberScarBlock.line(level(), ground(ahead(1.4, 0, 0)), forward(), 5.2, kindled(),
                        kindled() ? 120 : 180);
                ScreenFx.distort(level(), burst.m_82520_(0, 1.0, 0), 20, 0.7f, 10);
                swing(false); flare(false);
            }
        }
    }

    /* =============== 5. GATEBREAKER — Sprung mit Landeschlag und Schockring */

    static final class Gatebreaker extends Move {
        /**
         * from is captured at takeoff; to stays null until a landing is planned at tick 6, and
         * flight only runs while it is set.
         */
        private Vec3 from = Vec3.f_82478_;
        @Nullable private Vec3 to;
        private double height;

        Gatebreaker(HollowAldricEntity aldric) { super(aldric, "gatebreaker"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 42; }
        @Override public int cooldown() { return 180; }
        @Override public double minRange() { return 5.0; }
        @Override public double maxRange() { return 17; }
        @Override public int tags() { return 21; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return form("leap"); }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 28; }
        @Override public boolean hyperArmor() { return true; }

        /**
         * Clears the previous plan so a leap never flies toward an old landing point.
         */
        @Override protected void onStart(@Nullable LivingEntity t) { to = null; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (before(12)) track(target, 14);
            if (at(6)) {
                // With a target, aims under its position led by 10 ticks; without one, 8 ahead at
                // the boss's level. A point more than 4.5 above or 8 below the boss is then
                // re-grounded from the boss's level.
                Vec3 tgt = target != null ? under(lead(target, 10)) : ground(ahead(8, 0, 0));
                // Zu hoch oder zu tief gelegene Ziele: auf den Grund in Mob-Höhe ausweichen.
                if (tgt.f_82480_ - mob.m_20186_() > 4.5 || mob.m_20186_() - tgt.f_82480_ > 8.0) tgt = ground(tgt);
                Vec3 flat = tgt.m_82546_(feet()).m_82542_(1, 0, 1);
                // Horizontal distance minus 1.9, with Mth.m_14008_ bounds 1 and 13: a target 10
                // away lands 8.1 ahead, 2 away gives 0.1 and lands 1 ahead, 20 away lands 13
                // ahead.
                double dst = Mth.m_14008_(flat.m_82553_() - 1.9, 1.0, 13.0);  // Landung kurz VOR dem Ziel
                // A near-zero offset has no usable direction, so facing is used.
                Vec3 dir = flat.m_82556_() < 0.01 ? forward() : flat.m_82541_();
                Vec3 land = feet().m_82549_(dir.m_82490_(dst));
                // Takes the target point's height with the shortened horizontal position.
                to = new Vec3(land.f_82479_, tgt.f_82480_, land.f_82481_);
                // Apex grows with jump length, from 2.56 at dst 1 to 4.48 at dst 13; 8.1 gives
                // about 3.70.
                height = 2.4 + dst * 0.16;
                // The circle marks the target point itself, not the landing 1.9 short of it, and
                // lasts until impact at 24.
                Vfx.telegraphCircle(level(), tgt.m_82520_(0, 0.07, 0), 3.6f).color(WARN).color2(WARN_DEEP).duration(until(24)).send();
                sound(ModSounds.ALDRIC_GRUNT.get(), 1.6f, 0.8f);
            }
            // Takeoff only with a plan; from is fixed here so the arc starts where the boss
            // actually stands.
            if (at(12) && to != null) {
                from = feet();
                // m_20242_ is set true for the flight and set false at 22, at 24 and in onStop, so
                // an interrupted leap resets it too.
                mob.m_20242_(true);
                // commit spans the scaled flight plus 10 ticks.
                commit(mob.scaleTicks(12) + 10);
                swing(true);
                sound(ModSounds.ALDRIC_LEAP.get(), 1.8f, 1.0f);
                Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 18, 0.25f, 0.8f, 11, 1).color(0xFF3A3236).send();
            }
            int land = 22;
            if (between(12, land - 1) && to != null) {
                // Flight fraction from span(12, 22) plus one tick's share, 1/(scaleTicks(22) −
                // scaleTicks(12)) with a divisor of at least 1, capped at 1, so each velocity aims
                // at the point due next tick.
                float g = Math.min(1f, span(12, land) + 1f / Math.max(1, mob.scaleTicks(land) - mob.scaleTicks(12)));
                // Parabelbahn von [from] nach [to] mit Scheitelhöhe [height].
                Vec3 step = from.m_165921_(to, g).m_82520_(0, 4.0 * g * (1 - g) * height, 0);
                // The lift 4·g·(1−g)·height is zero at g = 0 and 1 and equals height at g = 0.5.
                // Velocity is the gap from the current position to that point, each component
                // passed through Mth.m_14008_ with bounds ±2.5, so a very long gap is covered over
                // more than one tick.
                Vec3 vel = step.m_82546_(mob.m_20182_());
                mob.m_20334_(Mth.m_14008_(vel.f_82479_, -2.5, 2.5), Mth.m_14008_(vel.f_82480_, -2.5, 2.5),
                        Mth.m_14008_(vel.f_82481_, -2.5, 2.5));
                // Set on every flight tick; f_19789_ is zeroed again at landing and impact.
                mob.f_19812_ = true; mob.f_19789_ = 0f;
            }
            // At tick 22 the flight ends and velocity becomes (0, -0.8, 0).
            if (at(land)) { mob.m_20242_(false); mob.m_20334_(0, -0.8, 0); mob.f_19789_ = 0f; }
            if (at(24)) {
                mob.m_20242_(false);
                mob.f_19789_ = 0f;
                // The impact centre is 1.9 ahead of where the boss now stands, the same 1.9 by
                // which the landing fell short of the target.
                Vec3 c = ground(ahead(1.9, 0, 0));
                // Direct hits within 3.6 (vertical 3.4) at 1.4, shoved outward from c; the ring
                // from 2.5 to 8.5 over 10 ticks has its own hit set, so a target struck here can
                // be struck again by it.
                for (LivingEntity e : Hits.inRadius(mob, c, 3.6, 3.4))
                    if (Hits.strike(mob, e, 1.4f, false)) { Hits.shove(e, c, 1.1, 0.5); hitFeedback(e, true); }
                slam(c, 4.0f, 1.9f);
                mob.addHazard(new ShockRing(c, 2.5f, 8.5f, 10, 0.5f));
                Vfx.ring(level(), c.m_82520_(0, 0.1, 0), 2.5f, 8.5f, 0.9f).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(10).send();
                AldricFx.ring(level(), c, 2.5f, 8.5f, 10);
                swing(false);
            }
        }

        /**
         * Runs on any stop, interrupted or not, so the flag set at takeoff cannot stay on.
         */
        @Override
        protected void onStop(boolean interrupted) { mob.m_20242_(false); }
    }

    /* =============== 6. EMBER_ARC — geworfener Flammenbogen, kindled ein zweiter */

    static final class EmberArc extends Move {
        /**
         * SPEED and LIFE feed both the visual arcs and the FireArc hazard, keeping drawing and
         * damage in step.
         */
        private static final double SPEED = 0.95;
        private static final int LIFE = 26;
        EmberArc(HollowAldricEntity aldric) { super(aldric, "ember_arc"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 31; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 6.0; }
        @Override public double maxRange() { return 24; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 8; }
        @Override public String animation() { return form("arc"); }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 19; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tracks until tick 14, when the throw commits.
            if (before(14)) track(target, 11);
            if (at(8)) {
                sound(ModSounds.ALDRIC_SCRAPE.get(), 1.6f, 1.0f);
                // Scrape sparks and a 1.6 scar at the grounded point ahead(-1.3, 0.7, 0).
                Vec3 rim = ground(ahead(-1.3, 0.7, 0));
                Vfx.burst(level(), rim.m_82520_(0, 0.15, 0), 20, 0.3f, 0.5f, 1, 2).color(0xFFFFE2A0).send();
                EmberScarBlock.line(level(), rim, forward(), 1.6, kindled(), 120);
                if (target != null) {
                    // The lane runs 2 past the target, capped at 22; without a target no lane is
                    // drawn.
                    double dst = Math.min(22, Hits.flat(feet(), target.m_20182_()) + 2.0);
                    Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), (float) dst, 3.0f)
                            .color(WARN).color2(WARN_DEEP).duration(until(16)).send();
                }
            }
            if (at(14)) { commit(8); swing(true); sound(ModSounds.ALDRIC_FIRE_WHOOSH.get(), 1.9f, 1.0f); }
            // The first arc at tick 16 aims at the target's current position, lead 0.
            if (at(16)) {
                fire(target, 0);
                // The kindled second arc fires 8 ticks later at whatever m_5448_ returns then, led
                // by 8 ticks, so a target change in between redirects it.
                if (kindled())
                    after(8, () -> fire(mob.m_5448_(), 8));
            }
            if (at(19)) swing(false);
        }

        private void fire(@Nullable LivingEntity target, int lead) {
            // Checks m_6084_ on the boss, which matters for the delayed second arc; when false no
            // arc is made.
            if (!mob.m_6084_()) return;
            Vec3 origin = ahead(1.6, 0.2, 1.5);
            // Aims at half the target's m_20206_ above its led position; without a target, at
            // ahead(12, 0, 1.2).
            Vec3 aim = target != null ? lead(target, lead).m_82520_(0, target.m_20206_() * 0.5, 0)
                    : ahead(12, 0, 1.2);
            Vec3 v = aim.m_82546_(origin);
            // flat is the length over the f_82479_ and f_82481_ components of the aim vector.
            double flat = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
            // Below 0.5 the aim vector gives no usable direction, so facing is used.
            if (flat < 0.5) v = forward();
            else {  // Steigung begrenzen
                // The f_82480_ component is held between −1.2 and 1.4 times flat before
                // normalizing: flat 3 with a rise of 6 is cut to 4.2. Normalizing makes SPEED the
                // distance per tick.
                double maxRise = flat * 1.4;
                v = new Vec3(v.f_82479_, Mth.m_14008_(v.f_82480_, -flat * 1.2, maxRise), v.f_82481_).m_82541_();
            }
            Vfx.cinderArc(level(), origin, v, (float) SPEED, 3.2f).color(0xFFFF7A2E).color2(0xFFA01C12).duration(LIFE).send();
            AldricFx.cinderArc(level(), origin, v, (float) SPEED, LIFE);
            // Half-width 1.5, multiplier 0.9, fresh counter and hit set per arc, so the two
            // kindled arcs can each strike the same target.
            mob.addHazard(new FireArc(origin, v, SPEED, 1.5, LIFE, 0.9f, new int[1], new HashSet<>()));
        }

    }

    /* =============== 7. RIPOSTE — Stoß und Konterhieb */

    static final class Riposte extends Move {
        Riposte(HollowAldricEntity aldric) { super(aldric, "riposte"); }
        @Override public int phases() { return 1; }
        @Override public int length() { return 24; }
        @Override public int cooldown() { return 20; }
        @Override public int tags() { return 33; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 16; }
        @Override public String animation() { return "riposte"; }
        @Override public int recoveryFrom() { return 15; }
        @Override public boolean hyperArmor() { return true; }

        /**
         * onStart turns hard toward the target (rate 60) and lights flare, which is cleared at
         * tick 14.
         */
        @Override
        protected void onStart(@Nullable LivingEntity target) { track(target, 60); flare(true); }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tick 6 is a 60° cone shove at 0.5 without hitFeedback; the real cut follows at 11.
            if (at(6)) {
                commit(12); lunge(0.35);
                boolean hit = false;
                for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 60, 3.5, 3.0))
                    if (Hits.strike(mob, e, 0.5f, true)) {
                        Hits.shove(e, feet(), 1.1, 0.28); hit = true;
                    }
                sound(ModSounds.ALDRIC_BASH.get(), hit ? 1.8f : 1.2f, 1.2f);
                if (hit) clash(ahead(1.6, 0, 1.9), 1.2f);
            }
            if (at(9)) { swing(true); sound(ModSounds.ALDRIC_SWING.get(), 1.6f, 1.2f); }
            // A single call, so no hit set is needed.
            if (at(11)) cut(0, 70, 4.9, 1.1f, false, null);
            if (at(14)) { swing(false); flare(false); }
        }
    }

    /* =============== 8. WITHDRAW — Rückwärtssprung mit Anschlussketten */

    static final class Withdraw extends Move {
        /**
         * Two follow-ups after the backstep: the lance charge and the ember arc throw, by those
         * moves' ids.
         */
        private static final Chain[] CHAINS = {
                new Chain("lance", 11, 12.0, 0.55f),
                new Chain("ember_arc", 11, 14.0, 0.5f)};

        Withdraw(HollowAldricEntity aldric) { super(aldric, "withdraw"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 14; }
        @Override public int cooldown() { return 120; }
        @Override public double maxRange() { return 3.6; }
        @Override public int tags() { return 32; }
        @Override public int weight() { return 4; }
        @Override public int recovery() { return 4; }
        @Override public String animation() { return form("backstep"); }
        @Override public int recoveryFrom() { return 11; }
        @Override public boolean canStart(LivingEntity t) {
            // Offered only when the brain reports the target hugging or aggressive.
            if (!mob.brain().targetHugging() && !mob.brain().targetAggressive()) return false;
            // Hinter ihm muss Platz sein, und die Landestelle darf nicht abfallen.
            Vec3 back = forward().m_82490_(-3.2);
            // The landing is 3.2 behind the feet.
            Vec3 landing = feet().m_82549_(back);
            // The bounding box, adjusted by m_165897_(0.05, 0, 0.05) and shifted 3.2 back and 0.4
            // up, must pass m_45756_, and the floor found at the landing must be within 1.2 of the
            // boss's m_20186_.
            return mob.m_9236_().m_45756_(mob, mob.m_20191_().m_165897_(0.05, 0, 0.05).m_82386_(back.f_82479_, 0.4, back.f_82481_))
                    && Math.abs(ground(landing).f_82480_ - mob.m_20186_()) < 1.2;
        }
        @Override public Chain[] chains() { return CHAINS; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (before(5)) track(target, 14);
            // At tick 5 velocity points opposite to facing at 0.95 per horizontal component with
            // 0.26 lift.
            if (at(5)) { commit(8); Vec3 f = forward();
                mob.m_20334_(-f.f_82479_ * 0.95, 0.26, -f.f_82481_ * 0.95);
                mob.f_19812_ = true;
                sound(ModSounds.ALDRIC_STEP.get(), 1.4f, 1.2f); }
            // At tick 11 horizontal velocity is cut to 30% while the vertical part is kept.
            if (at(11)) { mob.m_20256_(mob.m_20184_().m_82542_(0.30, 1.0, 0.30));
                sound(ModSounds.ALDRIC_STEP.get(), 1.6f, 0.9f); }   // Schwung gekappt
        }
    }

    /* =============== 9. CENSURE — Feuersäule unter dem Ziel, kindled zwei weitere */

    static final class Censure extends Move {
        /**
         * Serves both as the warning time and as the lead, so the column is placed where the
         * target is projected to be when it ignites.
         */
        private static final int WARN_TICKS = 16;

        Censure(HollowAldricEntity aldric) { super(aldric, "censure"); }
        @Override public int phases() { return 7; }
        @Override public int length() { return 33; }
        @Override public int cooldown() { return 200; }
        @Override public double minRange() { return 7; }
        @Override public double maxRange() { return 30; }
        @Override public int tags() { return 10; }
        @Override public int weight() { return 5; }
        @Override public String animation() { return form("censure"); }
        @Override public int recoveryFrom() { return 20; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (before(13)) track(target, 12);
            if (at(4)) { flare(true); sound(ModSounds.ALDRIC_EMBER.get(), 1.6f, 1.3f); }
            // Without a target at tick 13 no column is placed, and neither are the kindled extras.
            if (at(13) && target != null) {
                sound(ModSounds.ALDRIC_GRUNT.get(), 1.5f, 1.0f); pyre(mob, under(lead(target, WARN_TICKS)), 2.1f, WARN_TICKS, 1f);
                // Kindled adds two more columns, 9 and 18 ticks later.
                if (kindled()) after(9, this::again);
                if (kindled()) after(18, this::again);
            }
            if (at(19)) flare(false);
        }

        private void again() {
            // Re-reads the current m_5448_ target at call time and needs both it and the boss to
            // pass m_6084_; extras use 0.9 against 1 for the first column.
            var t = mob.m_5448_();
            if (t != null && t.m_6084_() && mob.m_6084_())
                pyre(mob, under(lead(t, WARN_TICKS)), 2.1f, WARN_TICKS, 0.9f);
        }
    }

    /** Feuersäule mit Vorwarnung: zündet nach [warn] Ticks und trifft alles im Radius. */
    static void pyre(HollowAldricEntity mob, Vec3 at, float radius, int warn, float mult) {
        // Only runs on a ServerLevel.
        if (!(mob.m_9236_() instanceof ServerLevel lv)) return;
        // The column visual lasts warn plus 22 ticks; the warning circle lasts exactly warn.
        Vfx.pyre(lv, at, radius, 6, warn).color(0xFFFF7A2E).color2(0xFFFFE2A0).duration(warn + 22).send();
        Vfx.telegraphCircle(lv, at.m_82520_(0, 0.07, 0), radius).color(WARN).color2(WARN_DEEP).duration(warn).send();
        AldricFx.pyre(lv, at, radius, warn);
        // Counts down like after: with warn 16 the column ignites on the hazard's 16th tick.
        int[] left = {warn};
        mob.addHazard((owner, lvl) -> {
            if (--left[0] > 0) return false;
            // Sound at the block position of at, pitch 0.9 plus 0.2 times a random float.
            lvl.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ALDRIC_PYRE.get(), mob.m_5720_(), 1.8f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
            ScreenFx.shake(lvl, at, 0.8f, 8, 12);
            // Every entity within radius (vertical 5.5) that Hits.magic reports as hit burns for 4
            // unless m_5825_, is launched 0.55 up, and adds 2 hitstop to the boss.
            for (LivingEntity e : Hits.inRadius(mob, at, radius, 5.5))
                if (Hits.magic(mob, e, mult)) {
                    if (!e.m_5825_()) e.m_20254_(4);
                    e.m_5997_(0, 0.55, 0);
                    e.f_19864_ = true;
                    mob.hitstop(2);
                }
            // Scar disc at 0.9 of the radius, always passing true for the kindled form.
            EmberScarBlock.disc(lvl, at, radius * 0.9, 0.6f, true, 100);
            return true;
        });
    }

    /* =============== 10. PYRE_CLEAVE — zwei Flammenschwünge, zwei Rhythmen (cleave_a/cleave_b) */
    static final class PyreCleave extends Move {
        /**
         * The same verdict chain in both rhythms; only the second number differs, 30 for cleave_a
         * and 40 for cleave_b, chosen through late in chains().
         */
        private static final Chain[] CHAINS_A = {new Chain("verdict", 30, 7.0, 0.30f)};
        private static final Chain[] CHAINS_B = {new Chain("verdict", 40, 7.0, 0.30f)};
        private final Set<Integer> done = new HashSet<>();
        /**
         * Set in animation(), random below 0.4 unless delayOverride decides; it moves the second
         * sweep from 26 to 36 and shifts length and recoveryFrom by 10.
         */
        private boolean late;

        PyreCleave(HollowAldricEntity aldric) { super(aldric, "pyre_cleave"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return late ? 59 : 49; }
        @Override public int cooldown() { return 80; }
        @Override public double maxRange() { return 6.4; }
        @Override public int tags() { return 17; }
        @Override public int weight() { return 13; }
        @Override public int recovery() { return 20; }
        @Override public int recoveryFrom() { return late ? 40 : 30; }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public Chain[] chains() { return late ? CHAINS_B : CHAINS_A; }
        @Override public boolean hyperArmor() { return true; }

        @Override public String animation() {
            late = mob.delayOverride != null ? mob.delayOverride : mob.m_217043_().m_188501_() < 0.4f;
            return late ? "cleave_b" : "cleave_a";
        }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            int hit1 = 15;
            int hit2 = late ? 36 : 26;
            if (before(hit1 - 4)) track(target, 10);
            // First warning at tick 4, an 85° cone 5.7 long, lasting until the first sweep at 15.
            if (at(4)) Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 85, 5.7f)
                    .color(WARN).color2(WARN_DEEP).duration(until(hit1)).send();
            if (at(hit1 - 4)) { commit(8); swing(true); lunge(0.32); sound(ModSounds.ALDRIC_FIRE_WHOOSH.get(), 1.9f, 0.9f); }
            if (at(hit1)) sweep();
            if (at(hit1 + 3)) swing(false);
            // Re-aims from tick 19 until 21 or 31, slower (4) in the late rhythm.
            if (between(hit1 + 4, hit2 - 5)) track(target, late ? 4 : 8);
            // The second warning appears at tick 20 and lasts until the second sweep.
            if (at(hit1 + 5)) Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 85, 5.7f)
                    .color(WARN).color2(WARN_DEEP).duration(until(hit2)).send();
            // Only the late rhythm lights flare, at 27; both clear it after the second sweep.
            if (late && at(27)) { flare(true); sound(ModSounds.ALDRIC_EMBER.get(), 1.6f, 1.5f); }
            if (at(hit2 - 4)) { commit(10); swing(true); lunge(0.36); sound(ModSounds.ALDRIC_FIRE_WHOOSH.get(), 2.0f, 1.05f); }
            if (at(hit2)) sweep();
            if (at(hit2 + 3)) { swing(false); flare(false); }
        }

        private void sweep() {
            // Cleared so each sweep can hit everyone again.
            done.clear();
            cut(0, 88, 5.7, 1.0f, false, done);
            // Der nachlaufende Flammenbogen verschont, wen der Hieb schon getroffen hat.
            Vec3 origin = ahead(1.6, 0, 1.0);
            Vec3 dir = forward();
            Vfx.cinderArc(level(), origin, dir, 0.6f, 5.4f).color(0xFFFF7A2E).color2(0xFFA01C12).duration(12).send();
            AldricFx.cinderArc(level(), origin, dir, 0.6f, 12);
            // The hazard gets a copy of done: the trailing arc skips targets this sweep hit, and
            // the next sweep's clear does not alter its set. At 0.6 per tick for 12 ticks its tip
            // reaches 7.8, half-width 2.6.
            mob.addHazard(new FireArc(origin, dir, 0.6, 2.6, 12, 0.55f, new int[1], new HashSet<>(done)));
            // A 2.6 scar disc centred 2.6 ahead.
            EmberScarBlock.disc(level(), ground(ahead(2.6, 0, 0)), 2.6, 0.3f, true, 90);
        }
    }

    /* =============== 11. SCARLINE — Schleifen, Hieb und brennender Riss */

    static final class Scarline extends Move {
        Scarline(HollowAldricEntity aldric) { super(aldric, "scarline"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 47; }
        @Override public int cooldown() { return 190; }
        @Override public double minRange() { return 5; }
        @Override public double maxRange() { return 22; }
        @Override public int tags() { return 134; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "scar"; }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }
        @Override public int recoveryFrom() { return 29; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            // Tracks until tick 11.
            if (before(11)) track(target, 11);
            // A 20-block lane from tick 4 to the cut at 25; the fissure itself starts 1.4 ahead
            // and runs 15.
            if (at(4)) Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 20f, 2.4f)
                    .color(WARN).color2(WARN_DEEP).duration(until(25)).send();
            // commit spans the scaled grind plus 12.
            if (at(11)) { commit(mob.scaleTicks(12) + 12); sound(ModSounds.ALDRIC_SCRAPE.get(), 1.9f, 0.9f); }
            // Ticks 13 to 22: a 0.5 lunge each tick, a 0.8 scar from the grounded point
            // ahead(-0.8, 0.6, 0), sparks every second tick.
            if (between(13, 22)) {
                lunge(0.50);
                EmberScarBlock.line(level(), ground(ahead(-0.8, 0.6, 0)), forward(), 0.8, true, 110);
                if (every(2)) Vfx.burst(level(), ground(ahead(-1.0, 0.7, 0)).m_82520_(0, 0.15, 0), 8, 0.3f, 0.3f, 1, 2).color(0xFFFFE2A0).send();
            }
            if (at(22)) { swing(true); sound(ModSounds.ALDRIC_FIRE_WHOOSH.get(), 2.0f, 0.8f); }
            if (at(25)) {
                // Velocity drops to 20% as the cut lands.
                mob.m_20256_(mob.m_20184_().m_82490_(0.2));
                Vec3 start = ground(ahead(1.4, 0, 0));
                // A narrow 40° cone, then the fissure continues along the facing at this tick.
                cut(0, 40, 4.6, 1.0f, false, null);
                // Length 15: one block per tick for 15 ticks unless a wall stops it.
                mob.addHazard(new Fissure(mob, start, forward(), 15));
            }
            if (at(28)) swing(false);
        }
    }

    /** Brennender Riss in Blickrichtung; wächst einen Block pro Tick und zündet gestaffelt. */
    private static final class Fissure implements Hazard {
        private final HollowAldricEntity mob;
        private final Vec3 from, dir;
        private final double length;
        private final List<double[]> due = new ArrayList<>();  // [tick, x, y, z]
        /**
         * One set for all of the fissure's columns, so a target is hit once by the whole fissure.
         */
        private final Set<Integer> done = new HashSet<>();
        private int age;
        private boolean walled;   // der Riss ist an eine Wand gestoßen

        Fissure(HollowAldricEntity mob, Vec3 from, Vec3 dir, double length) {
            this.mob = mob;
            this.from = from;
            this.dir = dir;
            this.length = length;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel lv) {
            // age rises first, so the first tick works at distance 1.
            age++;
            double dst = age * 1.0;
            // Growth stops for good once walled or once dst passes length; length 15 gives 15
            // growth ticks.
            if (!walled && dst <= length) {
                Vec3 tile = ground(owner, from.m_82549_(dir.m_82490_(dst)));
                // The ray runs from one step back to the new tile, both raised 0.6; prev keeps
                // from's height while tile is grounded, so a step in the floor between them can
                // also register as a block hit.
                Vec3 prev = from.m_82549_(dir.m_82490_(dst - 1)).m_82520_(0, 0.6, 0);
                HitResult hit = lv.m_45547_(new ClipContext(prev, tile.m_82520_(0, 0.6, 0),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, owner));
                if (hit.m_6662_() != HitResult.Type.MISS) walled = true;
                else {
                    // Each reached tile gets a 0.6 scar.
                    EmberScarBlock.line(lv, tile, dir, 0.6, true, 100);
                    if (age % 2 == 0) {  // jede zweite Stelle wird mit Verzögerung gezündet
                        Vfx.pyre(lv, tile, 1.5f, 5, 6).color(0xFFFF7A2E).color2(0xFFFFE2A0).duration(26).send();
                        AldricFx.pyre(lv, tile, 1.5f, 6);
                        // Ages 2, 4 … 14 queue columns due six ticks later, 8 … 20, matching the
                        // 6-tick warning passed to the visuals.
                        due.add(new double[]{age + 6, tile.f_82479_, tile.f_82480_, tile.f_82481_});
                    }
                }
            }
            // Backwards, so removing index i does not shift entries still to be visited.
            for (int i = due.size() - 1; i >= 0; i--) {
                double[] d = due.get(i);
                if (d[0] <= age) {
                    due.remove(i);
                    Vec3 at = new Vec3(d[1], d[2], d[3]);
                    // Sound only for entries at even list indices.
                    if (i % 2 == 0) lv.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ALDRIC_PYRE.get(), owner.m_5720_(), 1.3f, 1.1f);
                    // Each due column strikes within 1.5 (vertical 4.5) via Hits.magic at 1.1,
                    // burns for 4 unless m_5825_ and lifts 0.5.
                    for (LivingEntity e : Hits.inRadius(owner, at, 1.5, 4.5))
                        if (done.add(e.m_19879_()) && Hits.magic(owner, e, 1.1f)) {
                            if (!e.m_5825_()) e.m_20254_(4);
                            e.m_5997_(0, 0.5, 0);
                            e.f_19864_ = true;
                        }
                }
            }
            // Ends once growth is over and nothing is pending: unwalled with length 15, growth
            // ends at age 16 and the last column fires at 20, ending the hazard on tick 20.
            return (walled || dst > length) && due.isEmpty();
        }
    }

    /* =============== 12. CINDER_BURST — Rundum-Puls */

    static final class CinderBurst extends Move {
        /**
         * Shared by the warning circle, the hit radius and the final effects; maxRange uses the
         * same 4.6.
         */
        private static final float RADIUS = 4.6f;
        CinderBurst(HollowAldricEntity aldric) { super(aldric, "cinder_burst"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 26; }
        @Override public int cooldown() { return 140; }
        @Override public double maxRange() { return 4.6; }
        @Override public int tags() { return 1072; }
        @Override public int weight() { return 5; }
        @Override public String animation() { return "burst"; }
        @Override public int recoveryFrom() { return 15; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity t) {
            // All setup is in onStart: commit 15, flare, a circle warning until tick 12 and the
            // gathering effect at the boss's heart.
            commit(15); flare(true);
            Vfx.telegraphCircle(level(), feet().m_82520_(0, 0.06, 0), RADIUS)
                    .color(WARN).color2(WARN_DEEP).duration(until(12)).send();
            sound(ModSounds.ALDRIC_EMBER.get(), 1.8f, 1.4f);
            Vfx.burst(level(), mob.heart(), 20, 0.3f, 2.6f, 2, 4).color(0xFFFF7A2E).send();
            AldricFx.gather(level(), mob.heart(), until(12));
        }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            if (at(12)) {
                Vec3 c = feet();
                // Pulse within 4.6 (vertical 3.6) via Hits.magic: shove 1.5 from the feet, burn 3,
                // heavy feedback, which burns for 3 again when kindled.
                for (LivingEntity e : Hits.inRadius(mob, c, RADIUS, 3.6))
                    if (Hits.magic(mob, e, 0.8f)) { Hits.shove(e, c, 1.5, 0.45); burn(e, 3); hitFeedback(e, true); }
                Vfx.dome(level(), c.m_82520_(0, 1.4, 0), 0.6f, 5.2f).color(0xFFFF7A2E).color2(0xFFA01C12).duration(10).send();
                Vfx.shockwave(level(), c.m_82520_(0, 0.08, 0), 0.6f, 5.6f, 1.6f).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(10).send();
                Vfx.burst(level(), c.m_82520_(0, 1.6, 0), 60, 0.55f, 0.6f, 9, 0).color(0xFFFF7A2E).send();
                Vfx.burst(level(), c.m_82520_(0, 1.2, 0), 30, 0.6f, 0.5f, 1, 0).color(0xFFFFE2A0).send();
                AldricFx.cinderBurst(level(), c, RADIUS);
                ScreenFx.shake(level(), c, 1.3f, 10, 20);
                ScreenFx.distort(level(), c.m_82520_(0, 1.5, 0), 22, 0.9f, 12);
                sound(ModSounds.ALDRIC_PYRE.get(), 2.2f, 0.8f);
                // A 3.0 scar disc, smaller than the 4.6 hit radius.
                EmberScarBlock.disc(level(), c, 3.0, 0.4f, true, 100);
            }
            if (at(16)) flare(false);
        }
    }

    /* =============== 13. LAST_VIGIL — langes Sigil, dann Eruption; nur der Schatten der Krone schützt */

    static final class LastVigil extends Move {
        /**
         * Half-angle in degrees of the shadow cone behind the crest, used by the sigil visuals and
         * by sheltered.
         */
        private static final float SHADOW_HALF = 27.0f;
        /**
         * Frozen at tick 21; the eruption centres here even if the boss moves.
         */
        private Vec3 center = Vec3.f_82478_;
        /**
         * Null when no usable crest exists; then nobody is sheltered.
         */
        @Nullable private Vec3 crest;
        private float radius;

        LastVigil(HollowAldricEntity aldric) { super(aldric, "last_vigil"); }
        @Override public int phases() { return 6; }
        @Override public int length() { return 135; }
        @Override public int cooldown() { return 800; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "last_vigil"; }
        @Override public int recoveryFrom() { return 99; }

        /**
         * commit(121) at start; crest is cleared so the previous cast's crest is not reused.
         */
        @Override
        protected void onStart(@Nullable LivingEntity t) { commit(121); crest = null; sound(ModSounds.ALDRIC_TOLL.get(), 2.6f, 1.0f); }

        @Override
        protected void onTick(int t, @Nullable LivingEntity target) {
            ServerLevel lv = level();
            if (at(21)) {
                center = feet();
                BlockPos crestAt = mob.crestPos();
                // distance is 0 when mob.crestPos() returns null.
                double distance = crestAt == null ? 0 : Hits.flat(center, Vec3.m_82539_(crestAt));
                // A crest counts only more than 1.6 and less than 13 away horizontally and within
                // 3 of the boss's m_20186_.
                crest = crestAt != null && distance > 1.6 && distance < 13 && Math.abs(crestAt.m_123342_() - mob.m_20186_()) < 3 ? Vec3.m_82539_(crestAt) : null;
                // Without a crest 9.5; with one, distance + 6.5 through Mth.m_14008_ with bounds
                // 10 and 16: 5 away gives 11.5, 12 away gives 18.5, held to 16. Either way a valid
                // crest lies inside the blast.
                radius = crest == null ? 9.5f : (float) Mth.m_14008_(distance + 6.5, 10, 16);
                // Ticks until the eruption at 95; the sigil lasts 16 longer.
                int hang = until(95);
                flare(true);
                // Without a crest the sigil gets yaw 0 and shadow half-angle 0.
                float yaw = crest != null ? Hits.yawTo(center, crest) : 0f;
                Vfx.sigil(lv, center.m_82520_(0, 0.06, 0), radius, yaw, crest != null ? SHADOW_HALF : 0f, (float) distance, hang)
                        .attach(mob).color(0xFFFF7A2E).color2(0xFFFFE2A0).duration(hang + 16).send();
                sound(ModSounds.ALDRIC_CHANNEL.get(), 2.6f, 1.0f);
                AldricFx.vigilPlant(lv, center, radius, hang);
                ScreenFx.shake(lv, center, 0.9f, 10, 26);
                // Each combatant gets the vigil key when a crest exists, vigil_open otherwise, in
                // gold bold via m_5661_ with true.
                for (ServerPlayer p : mob.combatants())
                    p.m_5661_(Component.m_237115_(crest != null ? "message.melvadex.aldric.vigil"
                            : "message.melvadex.aldric.vigil_open").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            }
            // Charge-up from 22 to 94; b rises from 0 at tick 21 to 1 at 95.
            if (between(22, 94)) {
                float b = span(21, 95);
                if (every(6)) {
                    // Shake 0.3 + 0.8·b every 6 ticks; every 12 the ember sound gets volume 1.4 +
                    // b and pitch 0.8 + 0.9·b, so at b ≈ 0.5 shake is 0.7 and pitch 1.25.
                    ScreenFx.shake(lv, center, 0.3f + 0.8f * b, 8, 28);
                    Vfx.burst(lv, mob.heart(), 10, 0.3f, radius * 0.5f, 2, 4).color(0xFFFF7A2E).send();
                }
                if (every(12)) sound(ModSounds.ALDRIC_EMBER.get(), 1.4f + b, 0.8f + 0.9f * b);
            }
            if (at(95)) {
                flare(false);
                sound(ModSounds.ALDRIC_ERUPT.get(), 3.0f, 1.0f);
                Vfx.shockwave(lv, center.m_82520_(0, 0.1, 0), 1.0f, radius, 3.2f).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(16).send();
                Vfx.pillar(lv, center, 2.2f, 14).color(0xFFFFE2A0).color2(0xFFFF7A2E).duration(26).send();
                AldricFx.vigilErupt(lv, center, radius);
                ScreenFx.impactFrame(lv, center, 40, 0xFFE2A0, 2);
                ScreenFx.distort(lv, center.m_82520_(0, 2.0, 0), 44, 2f, 26);
                ScreenFx.aberration(lv, center, 40, 1.4f, 20);
                ScreenFx.shake(lv, center, 2.2f, 20, 34);
                // Every entity within radius (vertical 9) of the frozen centre: sheltered players
                // get a message, sheltered others nothing; the rest go through Hits.sunder at 0.5
                // and, when it lands, are shoved, burned for 5 and get heavy feedback.
                for (LivingEntity e : Hits.inRadius(mob, center, radius, 9))
                    if (sheltered(e)) {
                        if (e instanceof ServerPlayer p)
                            p.m_5661_(Component.m_237115_("message.melvadex.aldric.sheltered").m_130940_(ChatFormatting.AQUA), true);
                    } else if (Hits.sunder(mob, e, 0.5f)) {
                        Hits.shove(e, center, 1.3, 0.6);
                        burn(e, 5);
                        hitFeedback(e, true);
                    }
                // Sparks on the crest itself.
                if (crest != null) clash(crest.m_82520_(0, 0.9, 0), 2.0f);
                // Scar disc radius capped at 10, though the blast may reach 16.
                EmberScarBlock.disc(lv, center, Math.min(radius, 10), 0.22f, true, 120);
            }
        }

        /** Steht [e] von der Mitte aus hinter der Krone in ihrem Schattenkegel? */
        private boolean sheltered(LivingEntity e) {
            // Without a crest nobody is sheltered.
            if (crest == null) return false;
            double cd = Hits.flat(center, crest), ed = Hits.flat(center, e.m_20182_());
            // Anyone nearer the centre than the crest, minus 0.3, stands in front of it.
            if (ed < cd - 0.3) return false;                       // vor der Krone — kein Schutz
            // Angle between the directions to e and to the crest, passed through Mth.m_14177_
            // before the absolute value.
            float off = Math.abs(Mth.m_14177_(Hits.yawTo(center, e.m_20182_()) - Hits.yawTo(center, crest)));
            // Allowed offset is 27° plus atan2(0.4, ed) in degrees, which widens the cone by about
            // 0.4 block at e's distance; ed is floored at 1, capping that extra at about 21.8°. At
            // ed 4 the limit is 27 + 5.7 = 32.7°.
            return off <= SHADOW_HALF + Math.toDegrees(Math.atan2(0.4, Math.max(1, ed)));
        }
    }
}
