/*
 * Holds the Astrarch boss's sword attacks as nested AstrarchMove subclasses, each built from an
 * AstrarchEntity and a string id that other moves' chains refer to, such as "zenith_thrust" or
 * "rift_step". Every move reports its numbers through getters and runs a tick-scripted attack in
 * onTick, where the at, before, between and every calls choose the ticks for tracking, telegraphs,
 * lunges and hits. The variant picked in canStart (MeridianCuts.spin, EclipticFlurry.late) feeds
 * length, animation, recoveryFrom, chains and onTick, so canStart must run before those are read
 * for a use. Each move that calls setFlag, setGuarding or setPoseState also resets it in onStop.
 */
package com.melvadex.entity.astrarch.moves;

import com.melvadex.entity.astrarch.AstrarchArena;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.AstrarchMove;
import com.melvadex.entity.astrarch.ThrownSaberEntity;
import com.melvadex.entity.boss.BossCombat;
import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BladeMoves {

    /**
     * Private so the holder is never instantiated; the moves are its static nested classes.
     */
    private BladeMoves() {
    }

    // ======== 1. MeridianCuts — two cuts, then either a thrust or a full spin ========
    public static final class MeridianCuts extends AstrarchMove {
        /**
         * Set in canStart. True picks the spinning finisher at tick 41, and false picks the thrust
         * at tick 43.
         */
        private boolean spin;

        public MeridianCuts(AstrarchEntity boss) {
            super(boss, "meridian_cuts");
        }

        @Override
        public int phases() {
            return 7;
        }

        @Override
        public int length() {
            // Both values are the finisher tick plus 12 (41 + 12 = 53, 43 + 12 = 55), so the tail
            // after the last hit is the same for either variant.
            return spin ? 53 : 55;
        }

        @Override
        public int cooldown() {
            return 60;
        }

        @Override
        public double maxRange() {
            return 6.5;
        }

        @Override
        public int tags() {
            return 1;
        }

        @Override
        public int weight() {
            return boss.getPhase() == 1 ? 16 : 9;
        }

        @Override
        public int recovery() {
            return 16;
        }

        @Override
        public String animation() {
            return spin ? "cuts_b" : "cuts_a";
        }

        @Override
        public int recoveryFrom() {
            // Finisher tick plus 3, which gives 44 for the spin and 46 for the thrust.
            return (spin ? 41 : 43) + 3;
        }

        @Override
        public AstrarchMove.Chain[] chains() {
            // Chains open six ticks after the finisher tick, at 47 or 49.
            int w = spin ? 47 : 49;
            return new AstrarchMove.Chain[]{
                    new AstrarchMove.Chain("repulse", w, 5.0, 0.3f),
                    new AstrarchMove.Chain("zenith_thrust", w, 12.0, 0.3f),
                    new AstrarchMove.Chain("rift_step", w, 16.0, 0.35f)};
        }

        @Override
        public boolean canStart(LivingEntity target) {
            // The threshold is 0.30 in phase 1 and 0.50 in any other phase. The method never
            // refuses; it only records the variant for this use.
            spin = boss.m_217043_().m_188501_() < (boss.getPhase() == 1 ? 0.30f : 0.50f);
            return true;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Hit ticks are 14 and 26 for the two cuts and h3 for the finisher.
            int h1 = 14, h2 = 26, h3 = spin ? 41 : 43;

            // The turn rate drops as the combo goes on: 16 until tick 12, 9 between 17 and 23,
            // then 6 for the thrust or 0 for the spin between 29 and h3 - 7 (34 or 36). No track
            // call is made around the swings themselves.
            if (before(h1 - 2)) track(target, 16f);
            else if (between(h1 + 3, h2 - 3)) track(target, 9f);
            else if (between(h2 + 3, h3 - 7)) track(target, spin ? 0f : 6f);

            // Each opening cut is preceded by a 0.5 lunge three ticks earlier, at 11 and 23.
            if (at(h1 - 3) || at(h2 - 3)) {
                lunge(0.5);
                swingSound(false);
            }

            if (at(h1)) cut(0f, 85f, 4.4, 1.0f, false, 0.5);
            if (at(h2)) cut(0f, 85f, 4.4, 1.0f, false, 0.5);

            if (spin) {
                if (at(h2 + 6)) {
                    // The ring's radius of 4.9 matches the spin cut's reach. until(h3) ties its
                    // lifetime to the hit, so it shows from tick 32 to 41.
                    circleTelegraph(feet(), 4.9f, until(h3), -50642);
                }
                if (at(h3 - 3)) {
                    lunge(0.45);
                    swingSound(true);
                }
                if (at(h3)) {
                    // The cut reaches 4.9, the same as the ring drawn at tick 32. The slash visual
                    // sweeps 340 to go with the 180 arc.
                    cut(0f, 180f, 4.9, 1.4f, true, 0.8);
                    Vfx.slash(level(), chest(), boss.m_146908_(), 0f, 0f, 4.6f, 340f, 1.2f)
                            .style(8).duration(12).send();
                }
            } else {
                if (at(h2 + 6)) {
                    // A 6.2 by 2.4 line runs from the feet along the current yaw from tick 32
                    // until the thrust at 43; the 5.8 pierce stays within its length.
                    lineTelegraph(feet(), boss.m_146908_(), 6.2f, 2.4f, until(h3));
                }
                if (at(h3 - 6)) {
                    // commit(10) is called at tick 37, six ticks before the thrust and after
                    // tracking ended at 36.
                    commit(10);
                }
                if (at(h3 - 2)) {
                    lunge(0.7);
                    swingSound(true);
                }
                if (at(h3)) {
                    // The pierce starts 0.6 above the feet and runs 5.8 along forward(). Null is
                    // passed for the hit set, unlike the dash moves, which pass a set.
                    pierce(feet().m_82520_(0, 0.6, 0), forward(), 5.8, 1.3, 1.6f, BossCombat.Element.PLASMA, true, 0.6, null);
                    // The impact point is 3.4 ahead of the feet, inside the 5.8 pierce.
                    groundImpact(feet().m_82549_(forward().m_82490_(3.4)), 5.0f, 1.8f);
                }
            }
        }
    }

    // ======== 2. ZenithThrust — telegraphed dash that pierces along its line ========
    public static final class ZenithThrust extends AstrarchMove {
        /**
         * Per-tick dash distance set in onStart, before onTick applies getTempo.
         */
        private double speed;

        /**
         * The same set is passed to every pierce of one dash and cleared in onStart, so it
         * collects across all dash ticks rather than per tick.
         */
        private final Set<Integer> hit = new HashSet<>();

        public ZenithThrust(AstrarchEntity boss) {
            super(boss, "zenith_thrust");
        }

        @Override
        public int phases() {
            return 7;
        }

        @Override
        public int length() {
            return 39;
        }

        @Override
        public int cooldown() {
            return 130;
        }

        @Override
        public double minRange() {
            return 4.5;
        }

        @Override
        public double maxRange() {
            return 20.0;
        }

        @Override
        public int tags() {
            return 13;
        }

        @Override
        public int weight() {
            return 9;
        }

        @Override
        public String animation() {
            return "thrust";
        }

        @Override
        public int recoveryFrom() {
            return 22;
        }

        @Override
        public AstrarchMove.Chain[] chains() {
            return new AstrarchMove.Chain[]{new AstrarchMove.Chain("meridian_cuts", 30, 5.5, 0.4f)};
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            hit.clear();
            // With no target, the dash plans for a distance of 8.
            double dist = target == null ? 8.0 : boss.m_20270_(target);
            // Planned travel is the distance plus 3, passed through Mth.m_14008_ with bounds 7 and
            // 15.
            double total = Mth.m_14008_(dist + 3.0, 7.0, 15.0);
            // Math.max(1, 5) is 5, so speed is total / 5. For example, a total of 10 gives 2 per
            // tick and a telegraph of 2 * (20 - 15) + 2.5 = 12.5.
            speed = total / Math.max(1, 5);
            sound(ModSounds.ASTRARCH_DEFLECT.get(), 1.4f, 0.7f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            int dash = 15, end = 20;

            // Aim locks three ticks before the dash: tracking at 22 stops after tick 12, the same
            // tick commit is called.
            if (before(dash - 3)) track(target, 22f);

            if (at(3)) {
                // The line covers the planned travel of speed times the five dash ticks plus a 2.5
                // margin, and it lasts until the dash starts.
                lineTelegraph(feet(), boss.m_146908_(), (float) (speed * (end - dash)) + 2.5f, 2.4f, until(dash));
            }

            if (at(dash - 3)) {
                // commit(13) at tick 12 covers the five dash ticks plus 8.
                commit(end - dash + 8);
            }
            if (at(dash)) {
                sound(ModSounds.ASTRARCH_DASH.get(), 2.0f, 0.9f);
                Vfx.trail(level(), boss, 1.6f, 9).style(8).duration(until(end) + 8).send();
            }

            if (between(dash, end)) {
                Vec3 f = forward();
                // getTempo scales the planned speed, so the actual travel can differ from the
                // telegraphed length whenever the tempo is not 1.
                Vec3 v = f.m_82490_(speed * boss.getTempo());

                // stop short of the arena edge
                AstrarchArena a = boss.arenaOrVirtual();
                // This is the horizontal offset from the arena center after this tick's step; the
                // (1, 0, 1) multiply drops y.
                Vec3 next = boss.m_20182_().m_82549_(v).m_82546_(a.center()).m_82542_(1, 0, 1);
                // The cutoff sits 1.5 inside the radius, so with a radius of 20 any step ending
                // beyond 18.5 is replaced and the dash stalls for that tick, while the pierce
                // below still runs.
                if (next.m_82553_() > a.radius() - 1.5) {
                    v = Vec3.f_82478_;
                }

                // Math.min caps vertical speed at 0, so the dash never lifts the boss but lets an
                // existing downward speed continue.
                boss.m_20334_(v.f_82479_, Math.min(0, boss.m_20184_().f_82480_), v.f_82481_);

                // The hit box starts 0.5 behind the feet and 0.9 up and reaches 4.2 along the dash
                // direction.
                pierce(feet().m_82520_(0, 0.9, 0).m_82546_(f.m_82490_(0.5)), f, 4.2, 1.4, 1.5f,
                        BossCombat.Element.PLASMA, true, 0.7, hit);
            }

            if (at(end + 1)) {
                // At tick 21, one tick after the dash window, the velocity is set to Vec3.f_82478_
                // through m_20256_.
                boss.m_20256_(Vec3.f_82478_);
                Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 14, 0.2f, 0.6f, 8, 1)
                        .color(-14015440).send();
            }
        }
    }

    // ======== 3. NullGuard — hold a guard for a fixed window ========
    public static final class NullGuard extends AstrarchMove {
        /**
         * The guard turns on at ON and off at OFF. recoveryFrom is ON + 46, which equals OFF, and
         * LENGTH leaves 14 ticks after it.
         */
        public static final int ON = 6, OFF = 52, LENGTH = 66;

        public NullGuard(AstrarchEntity boss) {
            super(boss, "null_guard");
        }

        @Override
        public int phases() {
            return 3;
        }

        @Override
        public int length() {
            return LENGTH;
        }

        @Override
        public int cooldown() {
            return 200;
        }

        @Override
        public double maxRange() {
            return 14.0;
        }

        @Override
        public int tags() {
            return 32;
        }

        @Override
        public int weight() {
            return 4;
        }

        @Override
        public int recovery() {
            return 6;
        }

        @Override
        public String animation() {
            // No animation name is given; onStart sets pose state 1 instead.
            return null;
        }

        @Override
        public int recoveryFrom() {
            return ON + 46;
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            boss.setPoseState(1);
            sound(ModSounds.ASTRARCH_DEFLECT.get(), 1.8f, 1.0f);
            Vfx.ring(level(), feet().m_82520_(0, 0.06, 0), 2.6f, 0.6f, 0.5f).style(8).duration(10).send();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // steer is called with Vec3.f_82478_ and 0.0 on every tick of the move, including the
            // windup before ON.
            boss.steer(Vec3.f_82478_, 0.0);
            // Tracking runs until OFF, so the boss keeps turning toward the target while guarding.
            if (before(OFF)) track(target, 20f);

            if (at(ON)) boss.setGuarding(true);
            // every(12) inside 6 to 52 repeats the flash through the guard, placing it 1 ahead of
            // the chest.
            if (between(ON, OFF) && every(12)) {
                Vfx.flash(level(), chest().m_82549_(forward().m_82490_(1.0)), 0.9f).style(8).duration(8).send();
            }
            if (at(OFF)) {
                boss.setGuarding(false);
                boss.setPoseState(0);
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // This repeats the OFF cleanup, so a move stopped before tick 52 does not leave
            // guarding or pose state 1 set; on a normal finish both calls are repeats.
            boss.setGuarding(false);
            boss.setPoseState(0);
        }
    }

    // ======== 4. Riposte — a quick single cut ========
    public static final class Riposte extends AstrarchMove {
        public Riposte(AstrarchEntity boss) {
            super(boss, "riposte");
        }

        @Override
        public int phases() {
            return 7;
        }

        @Override
        public int length() {
            return 21;
        }

        @Override
        public int cooldown() {
            return 0;
        }

        @Override
        public int weight() {
            return 0;
        }

        @Override
        public int tags() {
            return 1;
        }

        @Override
        public int recovery() {
            return 10;
        }

        @Override
        public int recoveryFrom() {
            return 11;
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // scaleTicks(9) lines up with the cut at tick 9, and the 70 cone with 4.4 reach
            // matches the cut's arc and range.
            coneTelegraph(70f, 4.4f, boss.scaleTicks(9));
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // A fast turn rate of 30 applies until tick 7, when the 0.6 lunge starts two ticks
            // before the cut.
            if (before(7)) track(target, 30f);
            if (at(7)) {
                lunge(0.6);
                swingSound(false);
            }
            if (at(9)) cut(0f, 70f, 4.4, 1.25f, false, 0.7);
        }
    }

    // ======== 5. OrbitThrow — throw the saber out, then catch it on its return ========
    public static final class OrbitThrow extends AstrarchMove {
        public OrbitThrow(AstrarchEntity boss) {
            super(boss, "orbit_throw");
        }

        @Override
        public int phases() {
            return 3;
        }

        @Override
        public int length() {
            return 59;
        }

        @Override
        public int cooldown() {
            return 190;
        }

        @Override
        public double minRange() {
            return 5.0;
        }

        @Override
        public double maxRange() {
            return 22.0;
        }

        @Override
        public int tags() {
            return 2;
        }

        @Override
        public int weight() {
            return 7;
        }

        @Override
        public String animation() {
            return "saber_throw";
        }

        @Override
        public int recoveryFrom() {
            return 18;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The saber leaves at tick 16 and returns at 49, and it is given a flight time of
            // scaleTicks(33).
            int release = 16, back = 49;

            if (before(release - 3)) track(target, 18f);

            if (at(4)) {
                // With no target, no line is drawn, but the throw at 16 still happens with a
                // length of 10.
                if (target != null) {
                    // The length is the distance plus 3, passed through Mth.m_14008_ with bounds 8
                    // and 18. The same formula is recomputed at release, so a moving target can
                    // make the line and the throw differ.
                    float len = (float) Mth.m_14008_(boss.m_20270_(target) + 3.0, 8.0, 18.0);
                    lineTelegraph(feet(), boss.m_146908_(), len, 2.6f, until(release));
                }
            }

            if (at(release)) {
                Vec3 f = forward();
                double len = target == null ? 10.0 : Mth.m_14008_(boss.m_20270_(target) + 3.0, 8.0, 18.0);
                // The arguments are a point 1.2 ahead of the chest, a second point len ahead of
                // the feet and 1.2 up, the flight ticks, and a flag that is true from phase 2 on.
                ThrownSaberEntity saber = new ThrownSaberEntity(level(), boss,
                        chest().m_82549_(f.m_82490_(1.2)),
                        feet().m_82549_(f.m_82490_(len)).m_82520_(0, 1.2, 0),
                        boss.scaleTicks(back - release),
                        boss.getPhase() >= 2);
                level().m_7967_(saber);
                // Flag 8 is held true from release to back and cleared in onStop if the move ends
                // early.
                boss.setFlag(8, true);
                sound(ModSounds.ASTRARCH_SWING_HEAVY.get(), 2.0f, 0.7f);
            }

            // A slow turn rate of 4 applies while the saber is away.
            if (between(release, back)) track(target, 4f);

            if (at(back)) {
                boss.setFlag(8, false);
                sound(ModSounds.ASTRARCH_CLASH.get(), 1.2f, 1.5f);
                Vfx.flash(level(), chest().m_82549_(forward().m_82490_(0.9)), 1.6f).style(8).duration(8).send();
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            boss.setFlag(8, false);
        }
    }

    // ======== 6. TwinMeridian — advancing whirl that hits all around, then a closing cut ========
    public static final class TwinMeridian extends AstrarchMove {
        public TwinMeridian(AstrarchEntity boss) {
            super(boss, "twin_meridian");
        }

        @Override
        public int phases() {
            return 2;
        }

        @Override
        public int length() {
            return 63;
        }

        @Override
        public int cooldown() {
            return 170;
        }

        @Override
        public double maxRange() {
            return 11.0;
        }

        @Override
        public int tags() {
            return 17;
        }

        @Override
        public int weight() {
            return 12;
        }

        @Override
        public String animation() {
            return "whirl";
        }

        @Override
        public int recoveryFrom() {
            return 55;
        }

        @Override
        public AstrarchMove.Chain[] chains() {
            return new AstrarchMove.Chain[]{new AstrarchMove.Chain("umbral_arc", 60, 20.0, 0.4f)};
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // The ring of radius 3.6 lasts scaleTicks(15), which is the whirl start tick.
            circleTelegraph(feet(), 3.6f, boss.scaleTicks(15), -50642);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The whirl runs from 15 to 47, and the final cut lands at 52.
            int start = 15, end = 47, fin = 52;

            if (before(start)) track(target, 14f);

            if (between(start, end)) {
                track(target, 5f);

                // Horizontal velocity is overwritten with 0.26 along forward() on every whirl
                // tick, while the vertical part is kept.
                Vec3 v = forward().m_82490_(0.26);
                boss.m_20334_(v.f_82479_, boss.m_20184_().f_82480_, v.f_82481_);

                // every(5) inside the window fires the ring hit, a swing sound, and a slash whose
                // yaw is offset by t * 67.
                if (every(5)) {
                    blade(3.5, 0.6f);
                    swingSound(false);
                    Vfx.slash(level(), chest(), boss.m_146908_() + t * 67, 0f, 8f, 3.6f, 200f, 0.9f)
                            .style(8).duration(9).send();
                }
            }

            if (at(end + 1)) {
                // Whirl movement stops at 48. The cone for the final cut (100 wide and 5.2 deep,
                // matching the cut) stays up until 52.
                boss.m_20256_(Vec3.f_82478_);
                coneTelegraph(100f, 5.2f, until(fin));
            }
            // A turn rate of 10 from 47 to 50 re-aims the boss between the whirl and the cut.
            if (between(end, fin - 2)) track(target, 10f);

            if (at(fin - 2)) {
                lunge(0.55);
                swingSound(true);
            }
            if (at(fin)) cut(0f, 100f, 5.2, 1.3f, true, 0.9);
        }

        private void blade(double radius, float mult) {
            // The box is the feet ± (radius + 1) sideways and ± 3 vertically. The predicate then
            // keeps entities whose m_20270_ to the boss is within radius plus half their m_20205_
            // value, for example 3.5 + 0.3 = 3.8 for a value of 0.6.
            for (LivingEntity e : BossCombat.victims(boss,
                    new AABB(feet(), feet()).m_82377_(radius + 1, 3, radius + 1),
                    v -> v.m_20270_(boss) <= radius + v.m_20205_() * 0.5)) {
                // No hit set is passed here, so each pass strikes every entity that matches.
                strike(e, mult, BossCombat.Element.PLASMA, 0.35, false);
            }
        }
    }

    // ======== 7. EclipticFlurry — three cuts, a thrust and a dash, in one of two timings ========
    public static final class EclipticFlurry extends AstrarchMove {
        /**
         * Chosen in canStart; true selects the tighter timing table and the 61-tick length.
         */
        private boolean late;

        /**
         * Collects dash victims. It is cleared in onStart and shared by the pierces of the dash
         * window.
         */
        private final Set<Integer> hit = new HashSet<>();

        public EclipticFlurry(AstrarchEntity boss) {
            super(boss, "ecliptic_flurry");
        }

        @Override
        public int phases() {
            return 2;
        }

        @Override
        public int length() {
            return late ? 61 : 67;
        }

        @Override
        public int cooldown() {
            return 150;
        }

        @Override
        public double maxRange() {
            return 7.5;
        }

        @Override
        public int tags() {
            return 1;
        }

        @Override
        public int weight() {
            return 13;
        }

        @Override
        public String animation() {
            return late ? "flurry_b" : "flurry_a";
        }

        @Override
        public int recoveryFrom() {
            // Last hit tick plus 5, which gives 51 late and 58 early.
            return (late ? 46 : 53) + 5;
        }

        @Override
        public boolean canStart(LivingEntity target) {
            // m_188499_ decides the variant each time canStart runs, and the move never declines.
            late = boss.m_217043_().m_188499_();
            return true;
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            hit.clear();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The entries are three cuts, the thrust, then the dash. Early: 12, 19, 26, 44, 53.
            // Late: 12, 18, 24, 31, 46.
            int[] h = late ? new int[]{12, 18, 24, 31, 46} : new int[]{12, 19, 26, 44, 53};

            boolean swinging = false;
            // Tracking pauses within two ticks either side of any hit tick, for example 10 to 14
            // for the first cut, so each swing keeps its facing.
            for (int i = 0; i < 5; i++) if (between(h[i] - 2, h[i] + 2)) swinging = true;
            if (!swinging) track(target, 11f);

            // Only the first three entries are cuts, and each lunges three ticks before, for
            // example at 9, 16 and 23 in the early table.
            for (int i = 0; i < 3; i++) {
                if (at(h[i] - 3)) {
                    lunge(0.45);
                    swingSound(false);
                }
                if (at(h[i])) cut(0f, 85f, 4.6, 0.9f, false, 0.4);
            }

            // The thrust line goes up five ticks after the third cut. That is 31 for a thrust at
            // 44 early, but 29 for a thrust at 31 late, so the late warning lasts two ticks.
            if (at(h[2] + 5)) {
                lineTelegraph(feet(), boss.m_146908_(), 6.2f, 2.4f, until(h[3]));
            }
            if (at(h[3] - 2)) {
                lunge(0.6);
                swingSound(true);
            }
            if (at(h[3])) {
                pierce(feet().m_82520_(0, 0.6, 0), forward(), 5.8, 1.3, 1.5f, BossCombat.Element.PLASMA, true, 0.5, null);
                groundImpact(feet().m_82549_(forward().m_82490_(3.4)), 4.5f, 1.6f);
            }

            if (at(h[3] + 3)) {
                // The 9.0 dash line is shown from three ticks after the thrust until the dash
                // tick.
                lineTelegraph(feet(), boss.m_146908_(), 9.0f, 2.2f, until(h[4]));
            }
            if (at(h[4] - 3)) {
                // commit(8) three ticks before the dash covers the dash window and the stop after
                // it.
                commit(8);
            }

            // Velocity is 1.5 along forward() for ticks h[4] - 1 to h[4] + 2, keeping the vertical
            // part, and the shared hit set is passed each tick.
            if (between(h[4] - 1, h[4] + 2)) {
                Vec3 v = forward().m_82490_(1.5);
                boss.m_20334_(v.f_82479_, boss.m_20184_().f_82480_, v.f_82481_);
                pierce(feet().m_82520_(0, 0.9, 0), forward(), 4.2, 1.3, 1.4f, BossCombat.Element.PLASMA, true, 0.7, hit);
            }
            if (at(h[4] - 1)) {
                sound(ModSounds.ASTRARCH_DASH.get(), 1.8f, 1.0f);
            }
            if (at(h[4] + 3)) {
                // One tick after the dash window the velocity is reset, at 56 early or 49 late.
                boss.m_20256_(Vec3.f_82478_);
            }
        }
    }

    // ======== 8. RiftStep — vanish, reappear behind the target, then a single cut ========
    public static final class RiftStep extends AstrarchMove {
        /**
         * Landing point picked at the vanish tick; onStart resets it to null.
         */
        @Nullable
        private Vec3 destination;

        public RiftStep(AstrarchEntity boss) {
            super(boss, "rift_step");
        }

        @Override
        public int phases() {
            return 6;
        }

        @Override
        public int length() {
            return 37;
        }

        @Override
        public int cooldown() {
            return 140;
        }

        @Override
        public double minRange() {
            return 3.0;
        }

        @Override
        public double maxRange() {
            return 30.0;
        }

        @Override
        public int tags() {
            return 5;
        }

        @Override
        public int weight() {
            return 10;
        }

        @Override
        public int recoveryFrom() {
            return 23;
        }

        @Override
        public AstrarchMove.Chain[] chains() {
            return new AstrarchMove.Chain[]{
                    new AstrarchMove.Chain("meridian_cuts", 28, 5.5, 0.35f),
                    new AstrarchMove.Chain("dying_star", 28, 6.0, 0.5f)};
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            destination = null;
            sound(ModSounds.ASTRARCH_RIFT_STEP.get(), 1.8f, 1.1f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Vanish at 10, reappear at 14, cut at 20. Here hit is a tick, not a set.
            int vanish = 10, appear = 14, hit = 20;

            if (at(vanish)) {
                boss.riftFlash(level(), feet());
                // Flag 16 stays true from vanish to appear, and onStop clears it if the move ends
                // in between.
                boss.setFlag(16, true);

                if (target != null) {
                    // This is a point 2.8 from the target, opposite the direction built from its
                    // m_146908_ value.
                    Vec3 behind = target.m_20182_().m_82546_(Vec3.m_82498_(0, target.m_146908_()).m_82490_(2.8));
                    AstrarchArena a = boss.arenaOrVirtual();
                    // Horizontal offset of that point from the arena center.
                    Vec3 off = behind.m_82546_(a.center()).m_82542_(1, 0, 1);
                    // too close to the arena edge: land on the center side of the target instead
                    if (off.m_82553_() > a.radius() - 2.5) {
                        // The edge margin here is 2.5, wider than the 1.5 used by ZenithThrust.
                        // The replacement point lies 2.8 from the target along the flattened
                        // direction to the center.
                        behind = target.m_20182_().m_82549_(
                                a.center().m_82546_(target.m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(2.8));
                    }
                    // findFooting may return null. With no target, destination stays null from
                    // onStart.
                    destination = TeleportUtil.findFooting(level(), boss.m_6095_(), behind, 4);
                }
                if (destination == null) {
                    // Without a usable landing point, the boss reappears where it stands.
                    destination = feet();
                }

                // The flash, ring and glint mark the landing point for the four ticks to appear
                // plus 2.
                Vfx.flash(level(), destination.m_82520_(0, 1.8, 0), 1.3f).color(-50642).color2(-50642).duration(until(appear) + 2).send();
                Vfx.ring(level(), destination.m_82520_(0, 0.06, 0), 2.2f, 0.4f, 0.4f).color(-50642).color2(-9434608).duration(until(appear) + 2).send();
                AstrarchFx.riftGlint(level(), destination, until(appear) + 2);
            }

            // destination is set whenever the vanish step runs, so this check matters only if tick
            // 14 is reached without it.
            if (at(appear) && destination != null) {
                boss.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                if (target != null) {
                    boss.faceNow(target.m_20182_());
                }

                // commit(10) from 14 covers the six ticks to the cut plus 4.
                commit(hit - appear + 4);
                boss.setFlag(16, false);
                boss.riftFlash(level(), destination);

                // The 75-wide, 4.4-deep cone matches the cut at 20.
                coneTelegraph(75f, 4.4f, until(hit));
                sound(ModSounds.ASTRARCH_RIFT_STEP.get(), 1.8f, 0.8f);
            }

            if (at(hit - 2)) {
                lunge(0.5);
                swingSound(true);
            }
            if (at(hit)) cut(0f, 75f, 4.4, 1.35f, false, 0.8);
        }

        @Override
        protected void onStop(boolean interrupted) {
            boss.setFlag(16, false);
        }
    }

    // ======== 9. DyingStar — six alternating cuts, a backward leap, then a twin crescent wave ========
    public static final class DyingStar extends AstrarchMove {
        /**
         * Ticks each crescent keeps moving, also used as its visual's duration.
         */
        private static final int WAVE_TICKS = 18;

        /**
         * Shared by both crescents over their whole flight and cleared only in onStart.
         */
        private final Set<Integer> waveHit = new HashSet<>();
        private Vec3 waveFrom = Vec3.f_82478_;
        private float waveYaw;
        /**
         * -1 means no wave is moving; the value is set to 0 at cross and counted up to WAVE_TICKS.
         */
        private int waveAge = -1;

        public DyingStar(AstrarchEntity boss) {
            super(boss, "dying_star");
        }

        @Override
        public int phases() {
            return 4;
        }

        @Override
        public int length() {
            return 67;
        }

        @Override
        public int cooldown() {
            return 110;
        }

        @Override
        public double maxRange() {
            return 8.0;
        }

        @Override
        public int tags() {
            return 3;
        }

        @Override
        public int weight() {
            return 16;
        }

        @Override
        public String animation() {
            return "dual_flurry";
        }

        @Override
        public int recoveryFrom() {
            return 51;
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            waveAge = -1;
            waveHit.clear();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The cuts span 11 to 31, the leap is at 35, and the crescents release at 47.
            int c1 = 11, c6 = 31, leap = 35, cross = 47;

            if (before(leap)) track(target, 10f);

            for (int i = 0; i < 6; i++) {
                // Integer spacing gives 11 + 20 * i / 5 = 11, 15, 19, 23, 27, 31, and each cut
                // lunges one tick before.
                int at = c1 + (c6 - c1) * i / 5;
                if (at(at - 1)) {
                    lunge(0.42);
                    swingSound(false);
                }
                if (at(at)) {
                    // Even cuts use -12 and odd cuts use 12, alternating sides.
                    cut((i % 2 == 0 ? -12f : 12f), 72f, 4.1, 0.55f, false, 0.2);
                }
            }

            if (at(leap)) {
                Vec3 back = forward().m_82490_(-0.95);
                // This gives a backward horizontal push of 0.95 and an upward speed of 0.46, and
                // sets f_19812_ to true.
                boss.m_20334_(back.f_82479_, 0.46, back.f_82481_);
                boss.f_19812_ = true;
                sound(ModSounds.ASTRARCH_DASH.get(), 1.6f, 1.2f);
            }

            if (at(leap + 2)) {
                // Two 22-long lines at yaw ± 11 start 3.5 behind the feet and last until cross;
                // they match the crescent yaws.
                for (int s : new int[]{-1, 1}) {
                    lineTelegraph(feet().m_82546_(forward().m_82490_(3.5)),
                            boss.m_146908_() + s * 11, 22.0f, 2.2f, until(cross));
                }
            }
            // Re-aims at 8 from the leap until 44, when commit is called.
            if (between(leap, cross - 3)) {
                track(target, 8f);
            }

            if (at(cross - 3)) {
                commit(8);
                swingSound(true);
            }

            if (at(cross)) {
                // The origin, 1.2 ahead of the feet, and the yaw are frozen here, so later turning
                // does not bend the waves.
                waveFrom = feet().m_82549_(forward().m_82490_(1.2));
                waveYaw = boss.m_146908_();
                waveAge = 0;
                for (int s : new int[]{-1, 1}) {
                    Vfx.crescent(level(), waveFrom.m_82520_(0, 1.0, 0), waveYaw + s * 11, 1.1f, 3.4f)
                            .p(3, s * 38).duration(WAVE_TICKS).send();
                }
                // A close cut lands on the same tick as the wave release.
                cut(0f, 80f, 4.2, 0.9f, false, 0.6);
                ScreenFx.shake(level(), feet(), 1.4f, 8, 24.0);
            }

            // advance both crescent waves outward, one step per tick
            if (waveAge >= 0 && waveAge < WAVE_TICKS) {
                waveAge++;
                for (int s : new int[]{-1, 1}) {
                    Vec3 dir = Vec3.m_82498_(0, waveYaw + s * 11);
                    Vec3 head = waveFrom.m_82549_(dir.m_82490_(1.1 * waveAge));
                    // Each box starts 1.2 behind the head and 0.9 up and is 1.6 long.
                    pierce(head.m_82546_(dir.m_82490_(1.2)).m_82520_(0, 0.9, 0), dir,
                            1.6, 1.5, 1.1f, BossCombat.Element.PLASMA, false, 0.5, waveHit);
                }
            }
        }
    }
}
