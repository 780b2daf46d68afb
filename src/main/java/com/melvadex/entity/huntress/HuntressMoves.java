/*
 * Defines the Scarlet Huntress's combat moves as CombatMove subclasses that registerAll hands to
 * her CombatBrain, plus hazards (Arrow, Loop, Ride and the rain lambdas) that moves add to the
 * entity and that keep ticking until their tick returns true. Each move's onTick ties actions to
 * tick marks through at, before and between, and uses the shared Move helpers for blade sweeps,
 * loosed shafts, ground warning lines and leap arcs. Moves also switch numbered flags on the
 * entity. The moves share state that lives on the entity: the snares counter, the quarry mark,
 * perch state and closeness reports. Gralloch, LongShot, Sidestep and the Bound leaps pick their
 * variant inside animation(), and their timing getters and ticks then read that choice.
 */
package com.melvadex.entity.huntress;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.fx.HuntressFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Scarlet Huntress's moves: blade cuts, bow shots, arrow rain, snares,
 * hounds, the wild hunt and her leaps to and from perches.
 *
 * <p>{@link #IDS} are the moves the brain picks on its own; {@link #ALL}
 * adds the mobility moves that are only forced.
 */
public final class HuntressMoves {

    /**
     * A private constructor, because the class only holds static lists, helpers and nested move
     * types.
     */
    private HuntressMoves() {}

    /** Moves the brain picks on its own. */
    public static final List<String> IDS = List.of(
        "gralloch", "backstep_shot", "volley", "red_rain", "pounce",
        "mistwalk", "snare", "call_hounds", "red_thread", "long_shot",
        "wild_hunt");

    /** Every move id — the picks plus the forced mobility moves
        (sidestep, go_up, come_down). */
    public static final List<String> ALL = List.of(
        "gralloch", "backstep_shot", "volley", "red_rain", "pounce",
        "mistwalk", "snare", "call_hounds", "red_thread", "long_shot",
        "wild_hunt", "sidestep", "go_up", "come_down");

    /**
     * Registers one instance of each of the fourteen move classes, the same set as ALL. Each
     * instance is built around this one entity, so per-run fields such as late, to and aim belong
     * to that huntress alone.
     */
    static void registerAll(ScarletHuntressEntity h) {
        CombatBrain b = h.brain();
        b.register(new Gralloch(h));
        b.register(new BackstepShot(h));
        b.register(new Volley(h));
        b.register(new RedRain(h));
        b.register(new Pounce(h));
        b.register(new Mistwalk(h));
        b.register(new Snare(h));
        b.register(new CallHounds(h));
        b.register(new RedThread(h));
        b.register(new LongShot(h));
        b.register(new WildHunt(h));
        b.register(new Sidestep(h));
        b.register(new GoUp(h));
        b.register(new ComeDown(h));
    }

    /**
     * ARGB colours for the ground telegraphs. WARN is the first colour of every warning line,
     * circle and rain marker, and WARN_DEEP is the second colour passed with it.
     */
    private static final int WARN = 0xFFFF4A3C, WARN_DEEP = 0xFF30060A;
    /** Most snares she keeps out at once. */
    public static final int SNARE_CAP = 5;

    /** First standable spot at or below a point; falls back to the mob's own height. */
    static Vec3 under(CombatMob mob, Vec3 p) {
        Level level = mob.m_9236_();
        // Starts half a block above p, so a point resting on a floor tests the block space just
        // above the floor first.
        BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 0.5, p.f_82481_).m_122032_();
        // Steps down one block at a time, at most fourteen times. A spot qualifies when the block
        // below fails the same shape test that the block at the spot passes.
        for (int i = 0; i < 14; i++) {
            if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                && level.m_8055_(at).m_60812_(level, at).m_83281_())
                return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
            at.m_122184_(0, -1, 0);
        }
        // Nothing qualified within fourteen blocks, for example over a deep drop, so p's x and z
        // are kept.
        return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
    }

    /**
     * Base for every huntress move. It wraps entity calls and holds the shared combat geometry, so
     * subclasses only have to schedule actions by tick.
     */
    private abstract static class Move extends CombatMove<ScarletHuntressEntity> {
        Move(ScarletHuntressEntity h, String id) { super(h, id); }

        boolean bleeding() { return mob.isBleeding(); }

        void flag(int flag, boolean on) { mob.setFlag(flag, on); }

        boolean sees(LivingEntity target) { return mob.m_142582_(target); }

        /** Nock point — roughly the drawn bow. */
        Vec3 muzzle() { return mob.m_20182_().m_82520_(0, 2.25, 0).m_82549_(forward().m_82490_(0.8)); }

        /** Aim point at an entity's chest height. */
        Vec3 chest(LivingEntity e) { return e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0); }

        /** Connected-hit feedback: sparks, flash, hitstop, screen shake. */
        void hitFeedback(LivingEntity victim, boolean heavy) {
            // Effects centre at 60% of the victim's height. Heavy hits double the burst count (16
            // against 8), enlarge the flash and raise hitstop from 1 tick to 3.
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            Vfx.burst(level(), at, heavy ? 16 : 8, 0.35f, 0.25f, 2, 0).color(0xFFE01828).send();
            Vfx.flash(level(), at, heavy ? 1.3f : 0.8f).color(0xFFFFB0A0).color2(0xFFE01828).duration(6).send();
            HuntressFx.hit(level(), at, heavy);
            mob.hitstop(heavy ? 3 : 1);
            // Screen shake, and for heavy hits a screen flash, are sent only when the victim is a
            // ServerPlayer.
            if (victim instanceof ServerPlayer sp) {
                ScreenFx.shake(level(), at, heavy ? 1.3f : 0.7f, heavy ? 9 : 5, 6);
                if (heavy) ScreenFx.flash(sp, 0xE01828, 4, 0.14f);
            }
        }

        /** Sweep her blade arc: damages and shoves, returns how many it
            bit. Optional shared hit-set across strikes. */
        int cut(float halfAngle, double range, float mult, boolean heavy,
                @Nullable Set<Integer> done) {
            // n counts only victims for which Hits.strike returned true, so the result can be
            // smaller than the number of entities in the cone.
            int n = 0;
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(),
                    halfAngle, range, 3)) {
                // With a shared set, an id already in it is skipped. Passing null lets every sweep
                // hit everything in the cone again.
                if (done != null && !done.add(e.m_19879_())) continue;
                // Damage is the move's multiplier scaled by mob.bonus for this victim. A false
                // result skips the knockback, the effects, the sound and the count.
                if (!Hits.strike(mob, e, mult * mob.bonus(e), heavy)) continue;
                // Heavy cuts push 0.6 forward and 0.25 up; light cuts push 0.3 and 0.1.
                Vec3 push = forward().m_82490_(heavy ? 0.6 : 0.3);
                e.m_5997_(push.f_82479_, heavy ? 0.25 : 0.1, push.f_82481_);
                e.f_19864_ = true;
                hitFeedback(e, heavy);
                sound(ModSounds.HUNTRESS_BLADE_HIT.get(), 1.2f,
                        0.9f + mob.m_217043_().m_188501_() * 0.2f);
                n++;
            }
            return n;
        }

        /** Loose one shaft toward a point, optionally homing on an entity. */
        void loose(Vec3 at, double speed, float mult, boolean heavy, @Nullable LivingEntity homing) {
            // Shafts always start at the muzzle point, whatever point the caller is aiming from.
            Vec3 from = muzzle();
            Vec3 d = at.m_82546_(from);
            // An aim point sitting on the muzzle gives a near-zero vector that cannot be
            // normalised, so the shaft falls back to her forward direction.
            if (d.m_82556_() < 1.0e-4) d = forward();
            // The heavy flag maps to kind 1 and otherwise to kind 0. Every loosed shaft gets 60
            // ticks of life, so at speed 1.6 it can travel about 96 blocks before it expires.
            mob.addHazard(new Arrow(mob, from, d.m_82541_().m_82490_(speed), mult,
                heavy ? 1 : 0, 60, homing));
        }

        /**
         * Draws a warning line from her feet along a yaw, lifted 0.07 so it renders just above the
         * floor, for the given number of ticks.
         */
        void line(float yaw, float length, float width, int ticks) {
            Vfx.telegraphLine(level(), feet().m_82520_(0, 0.07, 0), yaw, length, width)
                .color(WARN).color2(WARN_DEEP).duration(ticks).send();
        }

        /** Moves her along a parabolic leap arc. */
        void arc(Vec3 from, Vec3 to, float u, double height) {
            // Blends linearly from start to end and adds 4·h·u·(1−u). That term is zero at both
            // ends and equals h at u = 0.5; for example, a height of 3.8 puts her 3.8 blocks above
            // the straight line at the halfway point.
            Vec3 p = from.m_165921_(to, u).m_82520_(0, 4 * height * u * (1 - u), 0);
            // Sets her motion to the gap between the arc point and her current position. The curve
            // is followed by steering each tick, not by teleporting.
            mob.m_20256_(p.m_82546_(mob.m_20182_()));
            mob.f_19812_ = true;
        }

        /** Cheap collision sample along the flight arc (for leaps). */
        boolean clearArc(Vec3 from, Vec3 to, double height) {
            // Narrows her bounding box by 0.1 on x and z, so grazing the edge of a wall does not
            // fail the test.
            AABB box = mob.m_20191_().m_165897_(0.1, 0.0, 0.1);
            Vec3 at = mob.m_20182_();
            // Samples u = 1/11 through 10/11. The endpoints are left out, so the start and the
            // landing spot are not tested themselves.
            for (int i = 1; i <= 10; i++) {
                float u = i / 11f;
                Vec3 p = from.m_165921_(to, u).m_82520_(0, 4 * height * u * (1 - u), 0);
                // Each sample moves the box by the offset from her current position to that arc
                // point. The first blocked sample ends the check with false.
                if (!mob.m_9236_().m_45756_(mob, box.m_82383_(p.m_82546_(at)))) return false;
            }
            return true;
        }

        /** Is there room behind/beside? (Cornered archers don't backstep.) */
        boolean roomTo(Vec3 dir, double far) {
            // Narrows the box by 0.05 and moves it far blocks along dir's horizontal part and 0.4
            // up. Floor features lower than 0.4 therefore do not count as blocking, while a wall
            // does.
            return mob.m_9236_().m_45756_(mob,
                mob.m_20191_().m_165897_(0.05, 0.0, 0.05)
                    .m_82386_(dir.f_82479_ * far, 0.4, dir.f_82481_ * far));
        }
    }

    /**
     * A shaft in flight — moves each tick, resolves on contact, on a wall
     * or when its life runs out. Kind 0 = loose, 1 = heavy, 2 = magic bolt.
     */
    static final class Arrow implements Hazard {
        /**
         * The owner is kept typed as the huntress so that hits can use her bonus and mark her
         * quarry.
         */
        private final ScarletHuntressEntity mob;
        /**
         * vel is one tick's displacement, so its length is the speed in blocks per tick; pos
         * advances by it every tick the shaft flies on.
         */
        private Vec3 pos, vel;
        private final float mult;
        private final int kind;
        /**
         * Remaining ticks, counted down only on ticks where the shaft neither strikes nor meets a
         * wall.
         */
        private int life;
        /** Entity the shaft gently steers toward, if any. */
        @Nullable private final LivingEntity homing;

        Arrow(ScarletHuntressEntity mob, Vec3 from, Vec3 vel, float mult,
              int kind, int life, @Nullable LivingEntity homing) {
            this.mob = mob;
            this.pos = from;
            this.vel = vel;
            this.mult = mult;
            this.kind = kind;
            this.life = life;
            this.homing = homing;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // Steering runs only while the homed entity passes the check made on it here;
            // otherwise the shaft keeps its current heading.
            if (homing != null && homing.m_6084_()) {
                // The wanted direction points at 55% of the homed entity's height, the same chest
                // height that chest() aims at.
                Vec3 want = homing.m_20182_()
                    .m_82520_(0, homing.m_20206_() * 0.55, 0).m_82546_(pos);
                // Steering needs the target more than one block away and within 60 degrees of the
                // flight direction (dot product above 0.5). A shaft that has already passed its
                // mark flies on straight.
                if (want.m_82556_() > 1.0
                    && want.m_82541_().m_82526_(vel.m_82541_()) > 0.5) {
                    // Turns 9% of the way toward the wanted direction and then restores the old
                    // speed, so homing bends the path without changing how fast the shaft flies.
                    double speed = vel.m_82553_();
                    vel = vel.m_82541_().m_165921_(want.m_82541_(), 0.09)
                        .m_82541_().m_82490_(speed);
                }
            }
            // Raycasts from the current point to the next one against block colliders only,
            // ignoring fluids. A block hit cuts the step short at the impact point.
            Vec3 next = pos.m_82549_(vel);
            HitResult wall = level.m_45547_(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            boolean stopped = wall.m_6662_() != HitResult.Type.MISS;
            if (stopped) next = wall.m_82450_();

            // The trail is drawn for the possibly shortened step, so a shaft stopped by a wall
            // visibly ends at that wall.
            Vfx.arrow(level, pos, next, kind).color(kind == 2 ? 0xFFE01828 : 0xFFFFB0A0)
                .color2(0xFFE01828).send();
            HuntressFx.arrowTrail(level, pos, next, kind);

            // The shaft bites the nearest thing it crosses; the wall breaks it.
            LivingEntity struck = null;
            double best = Double.MAX_VALUE;
            // The hit width grows with kind: 0.38 for plain shafts, 0.5 for heavy ones and 0.7 for
            // the bolt. Every entity along the step is gathered, and only the one nearest the
            // step's start is kept.
            for (LivingEntity e : Hits.inLine(owner, pos, next, kind == 1 ? 0.5 : kind == 2 ? 0.7 : 0.38, 1.25)) {
                double d = e.m_20238_(pos);
                if (d < best) { best = d; struck = e; }
            }
            // Any struck entity ends the shaft and plays the hit sound, even when the strike or
            // magic hit returns false.
            if (struck != null) {
                Vec3 at = struck.m_20182_().m_82520_(0, struck.m_20206_() * 0.6, 0);
                // The bolt deals magic damage at its raw multiplier, without the bonus. It marks
                // the target as quarry only if that magic hit returned true.
                if (kind == 2) {
                    if (Hits.magic(owner, struck, mult)) mob.markQuarry(struck);
                } else if (Hits.strike(owner, struck, mult * mob.bonus(struck), kind == 1)) {
                    // Knockback follows the flight direction, 0.7 for heavy shafts and 0.25 for
                    // plain ones, with a fixed 0.1 lift.
                    Vec3 push = vel.m_82541_().m_82490_(kind == 1 ? 0.7 : 0.25);
                    struck.m_5997_(push.f_82479_, 0.1, push.f_82481_);
                    struck.f_19864_ = true;
                    Vfx.burst(level, at, kind == 1 ? 16 : 8, 0.3f, 0.2f, 2, 0).color(0xFFE01828).send();
                    HuntressFx.arrowHit(level, at, kind == 1);
                    // Only heavy shafts shake and flash a player's screen.
                    if (struck instanceof ServerPlayer sp && kind == 1) {
                        ScreenFx.shake(level, at, 1.2f, 8, 6);
                        ScreenFx.flash(sp, 0xE01828, 4, 0.14f);
                    }
                }
                level.m_5594_(null, BlockPos.m_274446_(at),
                    ModSounds.HUNTRESS_ARROW_HIT.get(), owner.m_5720_(),
                    1.2f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
                return true;
            }
            // The position moves on only when nothing was struck. After a wall hit it sits at the
            // impact point, where the end burst is drawn.
            pos = next;
            // Because of the short-circuit, a wall stop ends the shaft without spending life. With
            // life 60 and nothing in the way, the 60th free step ends it.
            if (stopped || --life <= 0) {
                Vfx.burst(level, pos, 5, 0.12f, 0.1f, 1, 0).color(0xFFFFB0A0).send();
                // Only wall stops play the quiet, high-pitched hit sound; a shaft that runs out of
                // life ends silently.
                if (stopped) level.m_5594_(null, BlockPos.m_274446_(pos),
                    ModSounds.HUNTRESS_ARROW_HIT.get(), owner.m_5720_(),
                    0.6f, 1.3f);
                return true;
            }
            return false;
        }
    }

    /**
     * Arrow rain: a telegraphed circle over a point; after {@code warn}
     * ticks the arrows land and hit everything inside. {@code bleed} leaves
     * the ground burning for a while after.
     */
    static void rain(ScarletHuntressEntity mob, Vec3 at, float radius,
                     int warn, float mult, boolean bleed) {
        // When the level is not a ServerLevel, nothing is drawn and no hazard is added.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        Vfx.telegraphCircle(level, at.m_82520_(0, 0.07, 0), radius)
            .color(WARN).color2(WARN_DEEP).duration(warn).send();
        // The countdown is held in a one-element array so that the hazard lambda can change it.
        int[] left = {warn};
        // Falling-arrow visuals shortly before the impact.
        mob.addHazard((owner, lvl) -> {
            // On hazard tick n, t equals warn − n. With warn 28, the seven falling shafts appear
            // on tick 23 and the rain lands on tick 28.
            int t = --left[0];
            if (t == 5) {
                for (int i = 0; i < 7; i++) {
                    double a = owner.m_217043_().m_188500_() * Math.PI * 2;
                    // Taking the square root of a uniform number spreads the visual shafts evenly
                    // over the circle's area instead of bunching them near the centre.
                    double r = Math.sqrt(owner.m_217043_().m_188500_()) * radius;
                    Vec3 to = at.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
                    // Each visual shaft starts 16 blocks above its landing point, with a small
                    // Gaussian sideways offset.
                    Vfx.arrow(lvl, to.m_82520_(owner.m_217043_().m_188583_() * 0.6, 16,
                        owner.m_217043_().m_188583_() * 0.6), to, 3)
                        .color(0xFFFFB0A0).color2(0xFFE01828).duration(6).send();
                }
            }
            if (t > 0) return false;
            lvl.m_5594_(null, BlockPos.m_274446_(at), ModSounds.HUNTRESS_ARROW_RAIN.get(),
                owner.m_5720_(), 1.5f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
            Vfx.burst(lvl, at.m_82520_(0, 0.2, 0), 16, 0.25f, radius * 0.5f, 1, 2)
                .color(0xFFFFB0A0).send();
            Vfx.ring(lvl, at.m_82520_(0, 0.08, 0), radius * 0.4f, radius, 0.3f)
                .color(0xFFE01828).duration(8).send();
            HuntressFx.rainLand(lvl, at, radius, bleed);
            // Landing damage uses mob.bonus for each entity, and each landed strike calls
            // hitstop(1) on her.
            for (LivingEntity e : Hits.inRadius(mob, at, radius, 3.6)) {
                if (Hits.strike(mob, e, mult * mob.bonus(e), false)) mob.hitstop(1);
            }
            if (bleed) {
                // Lingering burn: a small magic hit every 10 ticks.
                int[] burn = {80};
                // The burn counter starts at 80, and a hit fires whenever the counter is a
                // multiple of 10. Eight burns land, at counter values 80 down to 10, and the
                // hazard ends after its 80th tick.
                mob.addHazard((o, l) -> {
                    if (burn[0] % 10 == 0) {
                        for (LivingEntity e : Hits.inRadius(mob, at, radius, 1.2))
                            Hits.magic(mob, e, 0.22f);
                        Vfx.burst(l, at.m_82520_(0, 0.15, 0), 4, 0.03f, radius * 0.7f, 2, 2)
                            .color(0xFFE01828).send();
                    }
                    return --burn[0] <= 0;
                });
            }
            // Returning true ends the countdown hazard once the rain has landed. Any burn runs on
            // as its own separate hazard.
            return true;
        });
    }

    /**
     * Snare loop on the ground: arms after a short delay, then springs on
     * the first target standing in it (magic bite, slow, no jumping), or
     * expires after its life runs out.
     */
    private static final class Loop implements Hazard {
        private final ScarletHuntressEntity mob;
        private final Vec3 at;
        /**
         * arm counts the delay before the loop can spring; life counts the armed ticks before it
         * expires.
         */
        private int arm, life;

        Loop(ScarletHuntressEntity mob, Vec3 at, int arm, int life) {
            this.mob = mob;
            this.at = at;
            this.arm = arm;
            this.life = life;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // The ground marker is resent whenever life is a multiple of 20, drawn as unarmed
            // while arm is still positive. Its 24-tick duration overlaps the next resend.
            if (life % 20 == 0) {
                Vfx.snare(level, at.m_82520_(0, 0.06, 0), 1.1f, arm > 0)
                    .color(0xFFE01828).color2(0xFF4A0408).duration(24).send();
                HuntressFx.snareGlint(level, at);
            }
            // Nothing can spring the loop until arm reaches zero; with arm 20, the first check
            // happens on the 20th tick.
            if (--arm > 0) return false;
            for (LivingEntity e : Hits.inRadius(owner, at, 1.1, 1.0)) {
                // Entities more than 0.45 above the loop's height are skipped, so clearing it in a
                // jump avoids it.
                if (e.m_20186_() - at.f_82480_ > 0.45) continue;
                // A magic bite at 0.45 times her bonus for this victim.
                Hits.magic(owner, e, 0.45f * mob.bonus(e));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 34, 6)); // SLOWNESS
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 34, 128)); // JUMP off
                // Zeroes horizontal motion and clamps vertical motion to at most zero. Falling
                // continues, but any upward or sideways motion stops.
                e.m_20334_(0, Math.min(0, e.m_20184_().f_82480_), 0);
                e.f_19864_ = true;
                level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.HUNTRESS_SNARE_SPRING.get(),
                    owner.m_5720_(), 1.6f, 1.0f);
                Vfx.burst(level, at.m_82520_(0, 0.3, 0), 18, 0.3f, 0.5f, 1, 2).color(0xFFE01828).send();
                Vfx.pillar(level, at, 0.5f, 2.6f).color(0xFFE01828).color2(0xFF4A0408).duration(30).send();
                HuntressFx.snareSprung(level, at);
                // Only players get the translated snared message.
                if (e instanceof ServerPlayer p)
                    p.m_5661_(Component.m_237115_("message.melvadex.huntress.snared")
                        .m_130940_(ChatFormatting.RED), true);
                // Each loop decrements the shared count exactly once, on springing or on expiry,
                // which frees the slot that Snare.lay took. The decrement is clamped so the count
                // never goes below zero.
                mob.snares = Math.max(0, mob.snares - 1);
                // A sprung snare cues a long shot at the victim when she is
                // free to take it.
                if (!mob.brain().isBusy() && !mob.brain().hasForced() && !mob.hasFlag(512)
                    || mob.hasFlag(512)
                       && !mob.brain().isBusy()) {
                    // There are two cases. Without flag 512, the long shot is forced only when her
                    // brain is not busy and holds no forced move. With flag 512, not being busy is
                    // enough. The victim is set as her target first, so the forced shot aims at
                    // it.
                    mob.m_6710_(e);
                    mob.brain().force("long_shot");
                }
                // Only the first entity found springs the loop, and a loop is spent after one
                // victim.
                return true;
            }
            // An armed loop that never springs expires after life more ticks: 400 ticks after
            // arming with the values Snare uses.
            if (--life <= 0) {
                mob.snares = Math.max(0, mob.snares - 1);
                return true;
            }
            return false;
        }
    }

    /**
     * The hunt ride: a line racing across the floor after a warning.
     * Bites each target once.
     */
    private static final class Ride implements Hazard {
        private final ScarletHuntressEntity mob;
        private final Vec3 from, dir;
        /**
         * length is the distance from start to end, and half is the lane's half-width.
         */
        private final double length, half;
        private int warn;
        /**
         * How far along the lane the racing front has reached, in blocks.
         */
        private double front;
        /**
         * Ids this ride has already struck, so a victim caught by two consecutive segments takes
         * only one hit.
         */
        private final Set<Integer> done = new HashSet<>();

        Ride(ScarletHuntressEntity mob, Vec3 from, Vec3 to, double half, int warn) {
            this.mob = mob;
            this.from = from;
            // dir is the unit vector along the lane, so from and to are expected to differ.
            Vec3 d = to.m_82546_(from);
            this.length = d.m_82553_();
            this.dir = d.m_82541_();
            this.half = half;
            this.warn = warn;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // warn counts down first, and the ride runs from the warn-th tick onward.
            if (--warn > 0) return false;
            // After the first running tick, warn is negative, so the ride sound plays once, at the
            // lane's midpoint.
            if (warn == 0) level.m_5594_(null, BlockPos.m_274446_(
                from.m_82549_(dir.m_82490_(length * 0.5))),
                ModSounds.HUNTRESS_HUNT_RIDE.get(), owner.m_5720_(),
                2.2f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
            // The line races ahead of where it was last tick.
            double speed = 1.7;
            // Each tick tests the segment from the front to 1.7 blocks further, capped at the
            // lane's end and raised one block.
            Vec3 a = from.m_82549_(dir.m_82490_(front));
            Vec3 b = from.m_82549_(dir.m_82490_(Math.min(length, front + speed)));
            for (LivingEntity e : Hits.inLine(owner, a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), half, 2.4)) {
                if (!done.add(e.m_19879_())) continue;
                // A heavy strike at 1.35 times her bonus. A landed hit throws the victim along the
                // ride's direction with 0.35 lift.
                if (Hits.strike(owner, e, 1.35f * mob.bonus(e), true)) {
                    e.m_5997_(dir.f_82479_ * 0.9, 0.35, dir.f_82481_ * 0.9);
                    e.f_19864_ = true;
                    Vec3 at = e.m_20182_().m_82520_(0, 1, 0);
                    Vfx.burst(level, at, 18, 0.4f, 0.3f, 2, 0).color(0xFFE01828).send();
                    if (e instanceof ServerPlayer sp) {
                        ScreenFx.shake(level, at, 1.6f, 10, 6);
                        ScreenFx.flash(sp, 0xE01828, 5, 0.18f);
                    }
                }
            }
            front += speed;
            // Ends once the front reaches the end. A 30-block lane (reach 15) takes 18 ticks,
            // because 17 × 1.7 = 28.9 still falls short.
            return front >= length;
        }
    }

    // ========================================================================
    // Melee.
    // ========================================================================

    /**
     * Three-cut blade combo. The third cut is heavy and may come late;
     * while bleeding it also sends a travelling crescent.
     */
    static final class Gralloch extends Move {
        /**
         * Per-cut hit set, cleared before each cut, so one sweep never hits the same entity twice.
         */
        private final Set<Integer> done = new HashSet<>();
        /**
         * Chosen in animation(). length, recoveryFrom and the third cut's timing all read it, so
         * they reflect the current run only after animation() has picked it.
         */
        private boolean late;

        Gralloch(ScarletHuntressEntity h) { super(h, "gralloch"); }

        @Override public int phases() { return 7; }
        /**
         * The late variant adds 9 ticks, matching the third cut moving from tick 22 to tick 31.
         */
        @Override public int length() { return late ? 43 : 34; }
        @Override public int cooldown() { return 46; }
        @Override public double maxRange() { return 4.6; }
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 13; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return late ? 35 : 26; }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }

        @Override
        public Chain[] chains() {
            // Offers a follow-up backstep_shot two ticks after recovery opens (tick 28, or 37 when
            // late), weighted 0.5 while she is bleeding and 0.3 otherwise.
            return new Chain[]{ new Chain("backstep_shot", recoveryFrom() + 2, 5.0,
                bleeding() ? 0.5f : 0.3f) };
        }

        @Override
        public String animation() {
            // A non-null delayOverride on the entity forces the choice. Otherwise late is drawn
            // with 55% odds while bleeding and 40% otherwise.
            late = mob.delayOverride != null
                ? mob.delayOverride
                : mob.m_217043_().m_188501_() < (bleeding() ? 0.55f : 0.4f);
            return late ? "cut3_b" : "cut3_a";
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The cuts land on ticks 8, 14 and 22, or on 8, 14 and 31 in the late variant.
            int h1 = 8, h2 = 14, h3 = late ? 31 : 22;
            // She tracks hard (rate 16) until the first lunge at tick 5.
            if (before(h1 - 3)) track(target, 16);
            // Three ticks before each light cut she commits, sets flag 256, lunges 0.42 and plays
            // the swing sound.
            if (at(h1 - 3) || at(h2 - 3)) {
                commit(6);
                flag(256, true);
                lunge(0.42);
                sound(ModSounds.HUNTRESS_BLADE.get(), 1.3f, 1.0f + mob.m_217043_().m_188501_() * 0.2f);
            }
            // Light cuts use a 72-degree half-angle, 3.6 reach and a 0.62 multiplier.
            if (at(h1) || at(h2)) { done.clear(); cut(72, 3.6, 0.62f, false, done); }
            // Flag 256 goes off three ticks after each light cut and four ticks after the heavy
            // one.
            if (at(h1 + 3) || at(h2 + 3) || at(h3 + 4)) flag(256, false);
            // Re-aim between the cuts; slower before a delayed third cut.
            if (between(h1 + 3, h2 - 4) || between(h2 + 3, h3 - 5))
                track(target, late && tick > mob.scaleTicks(h2 + 3) ? 6 : 12);
            // Delayed variant: a glint before the late third cut.
            if (late && at(23)) {
                sound(ModSounds.HUNTRESS_GLINT.get(), 1.2f, 0.8f);
                Vfx.flash(level(), ahead(-0.6, 0.6, 1.0), 0.7f).color(0xFFFFB0A0)
                    .color2(0xFFE01828).duration(8).send();
            }
            // The third cut's wind-up has a longer commitment, a stronger lunge and a
            // lower-pitched swing.
            if (at(h3 - 3)) {
                commit(9);
                flag(256, true);
                lunge(0.55);
                sound(ModSounds.HUNTRESS_BLADE.get(), 1.6f, 0.8f);
            }
            if (at(h3)) {
                done.clear();
                // The heavy cut has a narrower 62-degree half-angle but a longer 4.2 reach and the
                // full multiplier.
                cut(62, 4.2, 1.0f, true, done);
                // While bleeding the third cut sends a crescent forward that
                // bites each target once, skipping those the cut already hit.
                if (bleeding()) {
                    Vec3 from = ahead(1.2, 0, 1.0), dir = forward();
                    Vfx.crescent(level(), from, mob.m_146908_(), 0.9f, 3.2f)
                        .color(0xFFE01828).color2(0xFF4A0408).duration(11).send();
                    // Step counter: each hazard tick moves the crescent 0.9 blocks, so ten steps
                    // carry it 9 blocks before the hazard ends.
                    int[] n = {0};
                    // A copy of the third cut's hit set. Changes to done when the move runs again
                    // cannot affect the crescent's exclusions.
                    Set<Integer> hit = new HashSet<>(done);
                    mob.addHazard((owner, lvl) -> {
                        Vec3 at = from.m_82549_(dir.m_82490_(0.9 * ++n[0]));
                        // Each step checks a 1.7 radius centred one block below the crescent's
                        // point, dealing magic damage at 0.55 times her bonus.
                        for (LivingEntity e : Hits.inRadius(owner, at.m_82520_(0, -1, 0), 1.7, 2.6))
                            if (hit.add(e.m_19879_())) Hits.magic(owner, e, 0.55f * mob.bonus(e));
                        return n[0] >= 10;
                    });
                }
            }
        }

        /**
         * Clears flag 256, so an interrupted combo does not leave it switched on.
         */
        @Override
        protected void onStop(boolean interrupted) { flag(256, false); }
    }

    /**
     * Kiting step-out: a backward leap followed by a quick shot.
     */
    static final class BackstepShot extends Move {
        BackstepShot(ScarletHuntressEntity h) { super(h, "backstep_shot"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 28; }
        @Override public int cooldown() { return 110; }
        @Override public double maxRange() { return 6.5; }
        @Override public int tags() { return 1058; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 10; }
        @Override public int recoveryFrom() { return 20; }
        @Override public String animation() { return "backstep_shot"; }
        /**
         * Starts only when a 3-block shift straight behind her facing is free.
         */
        @Override public boolean canStart(LivingEntity t) { return roomTo(forward().m_82490_(-1.0), 3.0); }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(16, false);
            // Reports not-close for 120, the opposite of what Pounce and Mistwalk report after
            // closing in.
            mob.setClose(false, 120);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracks the target until the shot at 15, including during the leap.
            if (before(15)) track(target, 20);
            if (at(5)) {
                // The leap comes at tick 5: 0.95 back along her facing, with 0.32 up.
                Vec3 back = forward().m_82490_(-0.95);
                mob.m_20334_(back.f_82479_, 0.32, back.f_82481_);
                mob.f_19812_ = true;
                sound(ModSounds.HUNTRESS_LEAP.get(), 1.2f, 1.2f);
                Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 8, 0.1f, 0.5f, 8, 1)
                    .color(0xFF6E1420).send();
                HuntressFx.vanish(level(), feet(), 0.6f);
            }
            if (at(7)) flag(32, true);
            if (at(9)) {
                flag(64, true);
                sound(ModSounds.HUNTRESS_DRAW.get(), 1.0f, 1.3f);
                // The warning line runs from her feet toward the target and six blocks past it,
                // capped at 26, lasting until the loose at 15.
                if (target != null)
                    line(Hits.yawTo(feet(), target.m_20182_()),
                        Math.min(26, mob.m_20270_(target) + 6), 0.5f, until(15));
            }
            if (at(15)) {
                flag(64, false);
                flag(32, false);
                sound(ModSounds.HUNTRESS_LOOSE.get(), 1.4f, 1.1f);
                // Without a target, the shaft aims at a point 12 blocks ahead. It flies at speed
                // 1.6 with a 0.8 multiplier and no homing.
                loose(target != null ? chest(target) : ahead(12, 0, 1.4), 1.6, 0.8f, false, null);
            }
        }
    }

    // ========================================================================
    // Ranged.
    // ========================================================================

    /** Volley: a fan of three; while bleeding a fan of five, then a second fan of four. */
    static final class Volley extends Move {
        /**
         * Vertical slope shared by every shaft of the current fan. fan() sets it and release()
         * uses it.
         */
        private float pitch;

        Volley(ScarletHuntressEntity h) { super(h, "volley"); }

        @Override public int phases() { return 7; }
        /**
         * The second fan adds ten ticks while she is bleeding.
         */
        @Override public int length() { return bleeding() ? 45 : 35; }
        @Override public int cooldown() { return 90; }
        @Override public double minRange() { return 4.0; }
        @Override public double maxRange() { return 28.0; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 12; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return bleeding() ? 35 : 26; }
        @Override public String animation() { return bleeding() ? "volley2" : "volley"; }
        @Override public boolean canStart(LivingEntity target) { return sees(target); }

        private void fan(@Nullable LivingEntity target, float[] offsets, int until) {
            // Without a target she keeps her current facing, and pitch keeps whatever value it
            // last held.
            if (target != null) {
                mob.faceNow(lead(target, 6));
                Vec3 d = chest(target).m_82546_(muzzle());
                // The slope is the height difference over the horizontal distance, with the
                // distance floored at 1 and the result clamped to ±0.6. For example, a chest 2
                // blocks lower at 10 blocks gives −0.2.
                pitch = (float) Mth.m_14008_(d.f_82480_
                    / Math.max(1, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)), -0.6, 0.6);
            }
            // The commitment covers the draw and runs two ticks past the release.
            commit(until + 2);
            // One 24-block warning line per shaft offset, each lasting until the release.
            for (float o : offsets) line(mob.m_146908_() + o, 24, 0.45f, until);
            sound(ModSounds.HUNTRESS_DRAW.get(), 1.2f, 1.0f);
        }

        private void release(float[] offsets) {
            flag(64, false);
            flag(32, false);
            sound(ModSounds.HUNTRESS_LOOSE.get(), 1.6f, 0.95f);
            Vec3 from = muzzle();
            for (float o : offsets) {
                // Each shaft's heading is her yaw plus its offset. The slope is added as y before
                // normalising, so all shafts in a fan share speed 1.5 and the same climb.
                Vec3 flat = Vec3.m_82498_(0, mob.m_146908_() + o);
                // Plain shafts at a 0.58 multiplier with 40 ticks of life (60 blocks at 1.5) and
                // no homing.
                mob.addHazard(new Arrow(mob, from, new Vec3(flat.f_82479_, pitch, flat.f_82481_)
                    .m_82541_().m_82490_(1.5), 0.58f, 0, 40, null));
            }
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            boolean two = bleeding();
            // While bleeding, the first fan runs faster: nock 7, draw 11 and release 19, against
            // 8, 13 and 22.
            int nock = two ? 7 : 8, draw = two ? 11 : 13, go = two ? 19 : 22;
            // The five-shaft fan spaces its shafts 13 degrees apart; the three-shaft fan spaces
            // them 15 degrees apart.
            float[] first = two ? new float[]{-26, -13, 0, 13, 26}
                                : new float[]{-15, 0, 15};
            // These offsets fall exactly midway between the five lanes of the first fan, so the
            // second fan covers the gaps the first one left.
            float[] second = {-19.5f, -6.5f, 6.5f, 19.5f};
            if (before(draw + 2)) track(target, 14);
            if (at(nock)) { flag(16, false); flag(32, true); }
            if (at(draw + 2)) { flag(64, true); fan(target, first, until(go)); }
            if (at(go)) release(first);
            if (two) {
                // Re-aims between the two fans, from go + 2 to 24, then draws the second fan at 24
                // and looses it at 31.
                if (between(go + 2, 24)) track(target, 14);
                if (at(24)) {
                    flag(32, true);
                    flag(64, true);
                    fan(target, second, until(31));
                }
                if (at(31)) release(second);
            }
        }
    }

    /** Red rain: a shot into the sky, then arrow rain on every combatant
        plus scattered extra spots around them. */
    static final class RedRain extends Move {
        RedRain(ScarletHuntressEntity h) { super(h, "red_rain"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 37; }
        @Override public int cooldown() { return 170; }
        @Override public double maxRange() { return 32.0; }
        @Override public int tags() { return 146; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return 26; }
        @Override public String animation() { return "skyshot"; }

        private void fall(@Nullable LivingEntity target, int warn) {
            // The list is copied so the target can be added without changing the entity's own
            // list. With no combatants, only the current target is rained on.
            List<LivingEntity> prey = new ArrayList<>(mob.combatants());
            if (prey.isEmpty() && target != null) prey.add(target);
            for (LivingEntity e : prey) {
                // Only the current target is led, by 14 ticks of the velocity the brain measured
                // for it. Other combatants get rain at their feet.
                Vec3 v = e == target ? mob.brain().targetVelocity() : Vec3.f_82478_;
                Vec3 at = under(mob, e.m_20182_().m_82520_(v.f_82479_ * 14, 0, v.f_82481_ * 14));
                // The main circle has radius 2.7 and a 0.9 multiplier, and it leaves a lingering
                // burn only while she is bleeding.
                rain(mob, at, 2.7f, warn, 0.9f, bleeding());
                // Two extra circles (three while bleeding) land 3.5 to 7 blocks from each victim.
                // They are kept within the arena and land 4, 8 and 12 ticks after the main one.
                for (int i = 0, n = bleeding() ? 3 : 2; i < n; i++) {
                    double a = mob.m_217043_().m_188500_() * Math.PI * 2;
                    double r = 3.5 + mob.m_217043_().m_188500_() * 3.5;
                    rain(mob, under(mob, mob.inArena(e.m_20182_().m_82520_(
                        Math.cos(a) * r, 0, Math.sin(a) * r), 1.5)), 2.3f, warn + 4 + i * 4, 0.9f, false);
                }
            }
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracks the target until the draw at 13.
            if (before(13)) track(target, 10);
            if (at(8)) { flag(16, false); flag(32, true); }
            if (at(13)) { flag(64, true); sound(ModSounds.HUNTRESS_DRAW.get(), 1.2f, 0.85f); }
            if (at(21)) {
                flag(64, false);
                flag(32, false);
                sound(ModSounds.HUNTRESS_LOOSE.get(), 1.6f, 0.8f);
                // A shaft climbs into the sky.
                Vec3 from = mob.m_20182_().m_82520_(0, 3.2, 0);
                // Purely visual: the climbing shaft is not a hazard and hits nothing.
                Vfx.arrow(level(), from, from.m_82520_(0, 22, 0), 1)
                    .color(0xFFFFB0A0).color2(0xFFE01828).duration(10).send();
                fall(target, 28);
                // While bleeding, a second wave is scheduled 18 ticks later with a shorter 24-tick
                // warning. It re-reads her target when it fires.
                if (bleeding()) later(18, () -> fall(mob.m_5448_(), 24));
            }
        }
    }

    // ========================================================================
    // Gap-closers.
    // ========================================================================

    /** Pounce: a telegraphed leap onto the target's predicted spot. */
    static final class Pounce extends Move {
        /**
         * Leap endpoints, reset to her position at each start so stale values from an earlier
         * pounce are never carried over.
         */
        private Vec3 from = Vec3.f_82478_;
        private Vec3 to = Vec3.f_82478_;
        /**
         * Peak height of the arc, fixed at tick 8 and possibly raised by 3.
         */
        private double height;

        Pounce(ScarletHuntressEntity h) { super(h, "pounce"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 33; }
        @Override public int cooldown() { return 120; }
        @Override public double minRange() { return 5.0; }
        @Override public double maxRange() { return 20.0; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 23; }
        @Override public String animation() { return "pounce"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        public Chain[] chains() {
            // Chains into gralloch from tick 24.
            return new Chain[]{ new Chain("gralloch", 24, 5.0, 0.7f) };
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(32, false);
            from = mob.m_20182_();
            to = from;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            int jump = 10, land = 19;
            // Tracks the target until takeoff at tick 10.
            if (before(jump)) track(target, 18);
            if (at(8)) { // pick the landing spot
                sound(ModSounds.HUNTRESS_VOICE.get(), 1.4f, 1.2f);
                // The landing is predicted for where the target will be at the landing tick.
                // Without a target, she aims 8 blocks ahead.
                Vec3 aim = target != null ? lead(target, until(land)) : ahead(8, 0, 0);
                Vec3 short1 = aim.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
                // When the aim lies more than a block away horizontally, it is pulled 1.2 blocks
                // back toward her, so she lands just short of the target rather than on it.
                if (short1.m_82556_() > 1) aim = aim.m_82546_(short1.m_82541_().m_82490_(1.2));
                // The aim is moved to half a block above the target's feet, kept within her leash,
                // then dropped onto footing by under().
                to = under(mob, mob.inLeash(aim.m_82520_(0,
                    target != null ? target.m_20186_() - aim.f_82480_ + 0.5 : 0.5, 0)));
                from = mob.m_20182_();
                // For example, a 10-block leap onto level ground gives 2.6 + 1.2 = 3.8. Landing 2
                // blocks higher adds another 1.0.
                height = 2.6 + Hits.flat(from, to) * 0.12
                    + Math.max(0, to.f_82480_ - from.f_82480_) * 0.5;
                // A blocked arc raises the peak by 3 once, without checking the arc again.
                if (!clearArc(from, to, height)) height += 3.0; // clear the obstacle
                Vfx.telegraphCircle(level(), to.m_82520_(0, 0.07, 0), 2.4f)
                    .color(WARN).color2(WARN_DEEP).duration(until(land)).send();
            }
            if (at(jump)) {
                // The commitment spans the flight plus two ticks.
                commit(until(land) + 2);
                mob.faceNow(to);
                // Leaves any perch and sets m_20242_ for the flight. Both the landing and onStop
                // set it back, so an interrupted leap does not leave it set.
                mob.endPerch();
                mob.m_20242_(true);
                // from is re-read at takeoff, because tracking may have moved her since tick 8.
                from = mob.m_20182_();
                sound(ModSounds.HUNTRESS_LEAP.get(), 1.6f, 1.0f);
                flag(256, true);
            }
            // span(jump, land) supplies this tick's fraction of the arc.
            if (between(jump + 1, land)) arc(from, to, span(jump, land), height);
            if (at(land)) {
                mob.m_20242_(false);
                // Motion is zeroed on landing, so leftover arc velocity does not carry her
                // further.
                mob.m_20256_(Vec3.f_82478_);
                Vec3 c = mob.m_20182_();
                sound(ModSounds.HUNTRESS_LAND.get(), 1.6f, 1.0f);
                Vfx.shockwave(level(), c.m_82520_(0, 0.08, 0), 0.4f, 3.2f, 0.7f)
                    .color(0xFFE01828).color2(0xFF4A0408).duration(10).send();
                Vfx.burst(level(), c.m_82520_(0, 0.2, 0), 14, 0.14f, 1.0f, 8, 1).color(0xFF6E1420).send();
                HuntressFx.pounce(level(), c, 2.4f);
                ScreenFx.shake(level(), c, 0.9f, 8, 14);
                // A heavy landing strike within a 2.4 radius at 1.1 times her bonus. Landed hits
                // shove victims away from the landing point.
                for (LivingEntity e : Hits.inRadius(mob, c, 2.4, 3.0))
                    if (Hits.strike(mob, e, 1.1f * mob.bonus(e), true)) {
                        Hits.shove(e, c, 0.5, 0.2);
                        hitFeedback(e, true);
                    }
                // She has landed close; tell the brain.
                mob.setClose(true, 120);
            }
            if (at(land + 4)) flag(256, false);
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Resets the flight state in case she is stopped mid-air.
            mob.m_20242_(false);
            flag(256, false);
        }
    }

    /** Mist-walk: fades out, reappears beside or behind the target and cuts. */
    static final class Mistwalk extends Move {
        /**
         * Reappearance point. It stays null when no spot is found, and then she reappears where
         * she faded.
         */
        @Nullable private Vec3 to;

        Mistwalk(ScarletHuntressEntity h) { super(h, "mistwalk"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 38; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 4.0; }
        @Override public double maxRange() { return 48.0; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 30; }
        @Override public String animation() { return "mistwalk"; }
        @Override public boolean hyperArmor() { return true; }

        /**
         * Both variants chain into gralloch at tick 31. Bleeding raises the chain's 4.5 to 5.0 and
         * its weight from 0.3 to 0.6.
         */
        @Override
        public Chain[] chains() {
            // The follow-up cut is likelier while bleeding.
            return bleeding() ? new Chain[]{ new Chain("gralloch", 31, 5.0, 0.6f) }
                              : new Chain[]{ new Chain("gralloch", 31, 4.5, 0.3f) };
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // Cleared at each start, so an earlier arrival point is never reused.
            to = null;
            flag(32, false);
            sound(ModSounds.HUNTRESS_MIST_OUT.get(), 1.6f, 1.0f);
            // Leave any perch before fading.
            mob.endPerch();
        }

        /** Where to reappear: behind or beside the target, on footing
            roughly level with it and not right on top of it. */
        @Nullable private Vec3 arrival(LivingEntity target) {
            // The offsets are built from the target's yaw, so "behind" is measured from where the
            // target is facing.
            Vec3 look = Vec3.m_82498_(0, target.m_146908_());
            Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_); // perpendicular to the target's facing
            // Dead behind first, then behind to either side, then the flanks.
            Vec3[] tries = {
                look.m_82490_(-2.6),                              // behind
                look.m_82490_(-2.0).m_82549_(side.m_82490_( 1.6)),// behind, one side
                look.m_82490_(-2.0).m_82549_(side.m_82490_(-1.6)),// behind, other side
                side.m_82490_( 2.6),                              // flank
                side.m_82490_(-2.6),
            };
            for (Vec3 off : tries) {
                // Each candidate is clamped into her leash before footing is searched near it,
                // starting 0.3 above.
                Vec3 want = mob.inLeash(target.m_20182_().m_82549_(off));
                Vec3 at = TeleportUtil.findFooting(level(), mob.m_6095_(),
                    want.m_82520_(0, 0.3, 0), 3);
                if (at == null) continue;
                // Skip spots too far above or below the target.
                if (Math.abs(at.f_82480_ - target.m_20186_()) >= 2.6) continue;
                // Also rejects spots within 1.2 horizontal blocks of the target.
                if (Hits.flat(at, target.m_20182_()) <= 1.2) continue;
                return at;
            }
            // When all five candidates fail, there is no arrival point.
            return null;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The timeline is: vanish at 8, choose the arrival at 14, move at 19, reappear at 21,
            // lunge at 24, cut at 26 and clear flag 256 at 30.
            int appear = 21, hit = 26;
            if (at(8)) { // gone
                flag(128, true);
                Vfx.burst(level(), feet().m_82520_(0, 1.2, 0), 36, 0.12f, 0.9f, 8, 0).color(0xFF6E1420).send();
                Vfx.burst(level(), feet().m_82520_(0, 1.2, 0), 10, 0.2f, 0.5f, 2, 2).color(0xFFE01828).send();
                HuntressFx.vanish(level(), feet(), 1.2f);
            }
            // The arrival is chosen seven ticks ahead, so its warning circle and gathering effect
            // play until she appears.
            if (at(appear - 7) && target != null) { // pick the arrival point
                to = arrival(target);
                if (to != null) {
                    Vfx.burst(level(), to.m_82520_(0, 1.0, 0), 30, 0.08f, 1.6f, 8, 4).color(0xFF6E1420).send();
                    Vfx.telegraphCircle(level(), to.m_82520_(0, 0.07, 0), 1.5f)
                        .color(WARN).color2(WARN_DEEP).duration(until(appear) + 2).send();
                    HuntressFx.gather(level(), to, until(appear) + 2);
                    level().m_5594_(null, BlockPos.m_274446_(to),
                        ModSounds.HUNTRESS_MIST_IN.get(), mob.m_5720_(), 1.8f, 1.0f);
                }
            }
            if (at(appear - 2)) {
                // She is moved two ticks before she becomes visible again, then turned to face the
                // target.
                if (to != null) mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                if (target != null) mob.faceNow(target.m_20182_());
            }
            if (at(appear)) {
                flag(128, false);
                flag(16, true);
                Vfx.burst(level(), feet().m_82520_(0, 1.2, 0), 24, 0.2f, 0.8f, 8, 1).color(0xFF6E1420).send();
                HuntressFx.vanish(level(), feet(), 1.0f);
            }
            if (between(appear, hit - 3)) track(target, 20);
            if (at(hit - 2)) {
                commit(8);
                flag(256, true);
                lunge(0.5);
                sound(ModSounds.HUNTRESS_BLADE.get(), 1.5f, 1.1f);
            }
            if (at(hit)) {
                // The cut uses a 36-degree half-angle, 4.4 reach and 1.25 times her bonus. It is a
                // light strike with heavy feedback.
                for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), 36, 4.4, 3))
                    if (Hits.strike(mob, e, 1.25f * mob.bonus(e), false)) {
                        Vec3 push = forward().m_82490_(0.5);
                        e.m_5997_(push.f_82479_, 0.15, push.f_82481_);
                        e.f_19864_ = true;
                        hitFeedback(e, true);
                        sound(ModSounds.HUNTRESS_BLADE_HIT.get(), 1.4f, 0.9f);
                    }
                mob.setClose(true, 100); // she is close now
            }
            if (at(hit + 4)) flag(256, false);
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clears both flags, so an interrupted fade does not leave either one set.
            flag(128, false);
            flag(256, false);
        }
    }

    // ========================================================================
    // Reserve.
    // ========================================================================

    /** Snare: lays up to three snares around the target, never more than
        {@link #SNARE_CAP} out at once. */
    static final class Snare extends Move {
        Snare(ScarletHuntressEntity h) { super(h, "snare"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 29; }
        @Override public int cooldown() { return 220; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 24.0; }
        @Override public int tags() { return 128; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 22; }
        @Override public String animation() { return "snare"; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(32, false);
            flag(16, false);
        }

        private void lay(Vec3 want) {
            // At the cap the lay is skipped. Each successful lay raises the shared count that Loop
            // lowers again.
            if (mob.snares >= SNARE_CAP) return;
            // The spot is kept 1.2 blocks inside the arena and then dropped onto footing.
            Vec3 at = under(mob, mob.inArena(want, 1.2));
            if (Hits.flat(at, mob.m_20182_()) < 1.5) return; // never under her boots
            mob.snares++;
            // Each loop takes 20 ticks to arm and stays armed for 400 ticks before it expires.
            mob.addHazard(new Loop(mob, at, 20, 400));
            Vfx.arrow(level(), ahead(0.6, 0.4, 1.6), at.m_82520_(0, 0.2, 0), 2)
                .color(0xFFE01828).color2(0xFF4A0408).duration(8).send();
            Vfx.snare(level(), at.m_82520_(0, 0.06, 0), 1.1f, true)
                .color(0xFFE01828).color2(0xFF4A0408).duration(24).send();
            sound(ModSounds.HUNTRESS_SNARE_SET.get(), 1.2f, 0.9f + mob.m_217043_().m_188501_() * 0.3f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracks every tick, and without a target no snares are laid.
            track(target, 10);
            if (target == null) return;
            // One off to her side, one where the target is heading, one
            // past the target.
            Vec3 to = target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
            // When the target stands directly above or below her, the horizontal offset vanishes,
            // so her forward direction is used instead.
            Vec3 dir = to.m_82556_() < 1e-4 ? forward() : to.m_82541_();
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // First snare: 60% of the way to the target, 2 blocks to one side, raised to the
            // target's height.
            if (at(9))  lay(mob.m_20182_().m_82549_(to.m_82490_(0.6)).m_82549_(side.m_82490_(-2.0))
                .m_82520_(0, target.m_20186_() - mob.m_20186_(), 0));
            // Second snare: the target's position led by 22 ticks.
            if (at(14)) lay(lead(target, 22));
            // Third snare: 3 blocks beyond the target and 2 blocks to the side opposite the first.
            if (at(19)) lay(target.m_20182_().m_82549_(dir.m_82490_(3.0)).m_82549_(side.m_82490_(2.0)));
        }
    }

    /** Call hounds: a whistle that brings two hounds, three while bleeding. */
    static final class CallHounds extends Move {
        CallHounds(ScarletHuntressEntity h) { super(h, "call_hounds"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 32; }
        @Override public int cooldown() { return bleeding() ? 340 : 440; }
        @Override public double minRange() { return 5.0; }
        @Override public int tags() { return 64; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 22; }
        @Override public String animation() { return "whistle"; }
        /**
         * Starts only while she has fewer hounds than houndCap().
         */
        @Override public boolean canStart(LivingEntity t) { return mob.hounds().size() < mob.houndCap(); }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(32, false);
            flag(16, false);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            track(target, 8);
            if (at(13)) {
                sound(ModSounds.HUNTRESS_WHISTLE.get(), 2.6f, 1.0f);
                Vfx.ring(level(), feet().m_82520_(0, 2.6, 0), 0.3f, 5.0f, 0.2f)
                    .color(0xFFFFB0A0).color2(0xFFE01828).duration(14).send();
                // Asks for two hounds, or three while she is bleeding.
                mob.callHounds(level(), bleeding() ? 3 : 2);
            }
        }
    }

    /** Red thread: a magic bolt that marks whoever it hits as her quarry. */
    static final class RedThread extends Move {
        RedThread(ScarletHuntressEntity h) { super(h, "red_thread"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 30; }
        @Override public int cooldown() { return 420; }
        @Override public double minRange() { return 3.0; }
        @Override public double maxRange() { return 24.0; }
        @Override public int tags() { return 514; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return 20; }
        @Override public String animation() { return "thread"; }
        /**
         * Starts only with no quarry marked and the target in sight, so the bolt cannot be cast
         * again while a quarry mark stands.
         */
        @Override public boolean canStart(LivingEntity t) { return mob.quarry() == null && sees(t); }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(32, false);
            flag(16, false);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            int wind = 8, cast = 14;
            if (before(wind + 2)) track(target, 16);
            if (at(wind)) sound(ModSounds.HUNTRESS_THREAD.get(), 1.6f, 1.0f);
            if (at(wind + 2)) {
                // Faces the target's position led by 5 ticks, then commits until four ticks after
                // the cast.
                if (target != null) mob.faceNow(lead(target, 5));
                commit(until(cast) + 4);
                line(mob.m_146908_(), 24, 0.9f, until(cast) + 6);
            }
            if (at(cast)) {
                Vec3 from = ahead(0.8, 0.3, 2.0);
                // The slope runs from the cast point to the target's chest over the horizontal
                // distance (floored at 1), clamped to ±0.5. It is zero without a target.
                double rise = target != null
                    ? Mth.m_14008_((chest(target).f_82480_ - from.f_82480_) / Math.max(1, Hits.flat(from, target.m_20182_())), -0.5, 0.5)
                    : 0;
                Vec3 f = forward();
                // The bolt flies at speed 2.0 for 12 ticks, about 24 blocks, matching maxRange,
                // with a 0.3 magic multiplier.
                mob.addHazard(new Arrow(mob, from, new Vec3(f.f_82479_, rise, f.f_82481_)
                    .m_82541_().m_82490_(2.0), 0.3f, 2, 12, null)); // bolt → marks quarry
            }
        }
    }

    /** Long shot: a long telegraphed heavy shot that homes on her quarry. */
    static final class LongShot extends Move {
        private boolean late;
        /**
         * Aim point frozen at the glint. The shot flies there even if the target moves afterwards.
         */
        private Vec3 aim = Vec3.f_82478_;

        LongShot(ScarletHuntressEntity h) { super(h, "long_shot"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return late ? 53 : 40; }
        @Override public int cooldown() { return 130; }
        @Override public double minRange() { return 6.0; }
        @Override public double maxRange() { return 44.0; }
        @Override public int tags() { return 10; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return late ? 41 : 28; }
        @Override public boolean canStart(LivingEntity t) { return sees(t); }

        @Override
        public String animation() {
            // Without an override, late is an even coin flip on each run.
            late = mob.delayOverride != null
                ? mob.delayOverride : mob.m_217043_().m_188499_();
            return late ? "longshot_b" : "longshot_a";
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The late variant moves the glint and the release 13 ticks later, the same 13 ticks
            // it adds to length.
            int glint = late ? 30 : 17, go = late ? 36 : 23;
            if (before(glint)) track(target, 16);
            if (at(7))  { flag(16, false); flag(32, true); }
            if (at(12)) { flag(64, true); sound(ModSounds.HUNTRESS_DRAW.get(), 1.4f, 0.8f); }
            // Between the draw and the glint, a short 4-tick guide line is redrawn every third
            // tick toward the target's current position, up to 44 blocks long.
            if (between(12, glint - 1) && tick % 3 == 0 && target != null)
                line(Hits.yawTo(feet(), target.m_20182_()),
                    Math.min(44, mob.m_20270_(target) + 8), 0.3f, 4);
            if (at(glint)) {
                aim = target != null ? chest(target) : ahead(16, 0, 1.4);
                mob.faceNow(aim);
                commit(until(go) + 2);
                // The final warning line runs to the frozen aim plus 10 blocks, capped at 44, and
                // lasts until the release.
                line(mob.m_146908_(), (float) Math.min(44, Hits.flat(feet(), aim) + 10), 0.55f, until(go));
                sound(ModSounds.HUNTRESS_GLINT.get(), 1.8f, 1.0f);
                Vfx.flash(level(), muzzle(), 1.0f).color(0xFFFFB0A0).color2(0xFFE01828).duration(until(go)).send();
                HuntressFx.glint(level(), mob, muzzle(), until(go));
            }
            // The release is a heavy shaft at speed 2.6 and a 1.55 multiplier; with the standard
            // 60 ticks of life it can reach about 156 blocks.
            if (at(go)) {
                flag(64, false);
                flag(32, false);
                sound(ModSounds.HUNTRESS_LOOSE_HEAVY.get(), 2.0f, 1.0f);
                Vfx.ring(level(), muzzle(), 0.2f, 1.6f, 0.2f).color(0xFFFFB0A0).color2(0xFFE01828).duration(6).send();
                // The shaft homes only on her marked quarry.
                loose(aim, 2.6, 1.55f, true, mob.isQuarry(target) ? target : null);
            }
        }
    }

    /**
     * The Wild Hunt: a horn, a moon over the arena, eight warned rides
     * sweeping across it from changing directions, then a heavy shot.
     *
     * <p>With an altar set the rides centre on the arena and reach further;
     * without one they centre on where she stands.
     */
    static final class WildHunt extends Move {
        /**
         * Centre for the rides and the moon, fixed when the move starts.
         */
        private Vec3 centre = Vec3.f_82478_;
        /**
         * A random base angle between 0 and π, so the first ride's heading changes from hunt to
         * hunt.
         */
        private double turn;
        private Vec3 aim = Vec3.f_82478_;

        WildHunt(ScarletHuntressEntity h) { super(h, "wild_hunt"); }

        @Override public int phases() { return 2; }
        @Override public int length() { return 170; }
        @Override public int cooldown() { return 0; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 30; }
        @Override public int recoveryFrom() { return 162; }
        @Override public String animation() { return "wild_hunt"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            flag(32, false);
            flag(16, false);
            mob.endPerch();
            // Centre the rides on the arena when she has an altar.
            centre = mob.altarPos() != null ? mob.arena() : mob.m_20182_();
            turn = mob.m_217043_().m_188500_() * Math.PI;
            if (mob.altarPos() != null) {
                // With an altar, she mist-steps to footing 2.6 blocks off the centre on z, but
                // only when that spot is more than 2 blocks from her.
                Vec3 by = TeleportUtil.findFooting(level(), mob.m_6095_(),
                    centre.m_82520_(0, 0.5, 2.6), 3);
                if (by != null && Hits.flat(by, mob.m_20182_()) > 2.0) mob.mistStep(level(), by);
            }
        }

        /** One ride per step of 45°, each warned 18 ticks ahead. */
        private void ride(int k) {
            // Each ride turns 45 degrees from the one before, so the eight rides fan through 315
            // degrees starting at turn.
            double a = turn + k * Math.PI * 0.25;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // reach is 15 with an altar and 13 without, so each lane runs 30 or 26 blocks.
            double reach = mob.altarPos() != null ? 15 : 13;
            // Even rides: one wide lane through the centre; odd rides: two
            // narrower lanes either side of it.
            double[] lanes = k % 2 == 0 ? new double[]{0} : new double[]{-6, 6};
            // The single centre lane is 3.0 blocks half-wide; each paired lane is 2.6.
            double half = k % 2 == 0 ? 3.0 : 2.6;
            for (double off : lanes) {
                // Rides 0, 1, 4 and 5 run from −reach to +reach along dir; rides 2, 3, 6 and 7 run
                // the opposite way.
                Vec3 from = centre.m_82549_(dir.m_82490_(-reach * (k % 4 < 2 ? 1 : -1))).m_82549_(side.m_82490_(off));
                Vec3 to = centre.m_82549_(dir.m_82490_( reach * (k % 4 < 2 ? 1 : -1))).m_82549_(side.m_82490_(off));
                // The lane visual uses the same 18 ticks as the Ride hazard's warning, so the
                // drawing ends as the ride begins.
                Vfx.huntRide(level(), from.m_82520_(0, 0.08, 0), to.m_82520_(0, 0.08, 0), (float) half, 18)
                    .color(0xFFE01828).color2(0xFFFFB0A0).send();
                mob.addHazard(new Ride(mob, from, to, half, 18));
            }
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Flag 2048 spans ticks 2 to 144, and onStop clears it if the hunt is interrupted.
            if (at(2)) flag(2048, true);
            if (at(16)) { // the horn
                sound(ModSounds.HUNTRESS_HORN.get(), 3.0f, 1.0f);
                // The moon and the players' vignette both last until tick 144.
                Vfx.moonfall(level(), centre, 15, 30, 1.0f).color(0xFFE01828).color2(0xFFFFB0A0).duration(until(144)).send();
                HuntressFx.huntMoon(level(), centre, 15, until(144));
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component.m_237115_("message.melvadex.huntress.hunt")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
                    ScreenFx.vignette(p, 0xB0102A, until(144), 0.28f);
                }
                ScreenFx.shake(level(), centre, 0.6f, 30, 30);
            }
            // Eight rides 13 ticks apart, each laid 18 ticks before it runs.
            int[] rides = {48, 61, 74, 87, 100, 113, 126, 139};
            if (at(82)) { sound(ModSounds.HUNTRESS_HORN.get(), 3.0f, 1.12f); ScreenFx.shake(level(), centre, 0.45f, 30, 20); }
            // ride(k) fires at 30, 43, …, 121, and the 18-tick warning makes each ride run at its
            // listed tick. The eight rides add twelve Ride hazards: one for each even ride and two
            // for each odd one.
            for (int k = 0; k < rides.length; k++) if (at(rides[k] - 18)) ride(k);
            // The hunt ends at 144. She then tracks hard for five ticks, freezes her aim at 149
            // and looses at 154.
            if (at(144)) { flag(2048, false);
                flag(32, true);
                sound(ModSounds.HUNTRESS_LAND.get(), 1.2f, 1.0f); }
            if (between(144, 149)) track(target, 24);
            if (at(149)) {
                flag(64, true);
                aim = target != null ? chest(target) : ahead(16, 0, 1.4);
                mob.faceNow(aim);
                commit(until(154) + 2);
                line(mob.m_146908_(), (float) Math.min(40, Hits.flat(feet(), aim) + 10), 0.55f, until(154));
                sound(ModSounds.HUNTRESS_GLINT.get(), 1.8f, 1.0f);
            }
            if (at(154)) {
                flag(64, false);
                flag(32, false);
                sound(ModSounds.HUNTRESS_LOOSE_HEAVY.get(), 2.0f, 0.9f);
                // The closing heavy shaft uses a 1.5 multiplier and homes only when the target is
                // her marked quarry.
                loose(aim, 2.6, 1.5f, true, mob.isQuarry(target) ? target : null);
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(2048, false);
        }
    }

    // ========================================================================
    // Mobility.
    // ========================================================================

    /** Sidestep: a quick hop to whichever side has room. */
    static final class Sidestep extends Move {
        /**
         * +1 means right and −1 means left; set in animation().
         */
        private int side = 1;

        Sidestep(ScarletHuntressEntity h) { super(h, "sidestep"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 14; }
        @Override public int cooldown() { return 70; }
        @Override public double maxRange() { return 30.0; }
        @Override public int tags() { return 32; }
        @Override public int weight() { return 3; }
        @Override public int recovery() { return 4; }
        /**
         * Needs 3 free blocks on at least one side.
         */
        @Override public boolean canStart(LivingEntity t) { return roomTo(right(), 3) || roomTo(right().m_82490_(-1), 3); }
        @Override
        public String animation() {
            boolean r = roomTo(right(), 3), l = roomTo(right().m_82490_(-1), 3);
            // With both sides open the side is random; with one side open, that side is used.
            side = r && l ? (mob.m_217043_().m_188499_() ? 1 : -1) : r ? 1 : -1;
            return side > 0 ? "sidestep_r" : "sidestep_l";
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            track(target, 20);
            if (at(4)) {
                // The hop comes at tick 4: 0.8 sideways with 0.2 up.
                Vec3 v = right().m_82490_(0.8 * side);
                mob.m_20334_(v.f_82479_, 0.2, v.f_82481_);
                mob.f_19812_ = true;
                sound(ModSounds.HUNTRESS_LEAP.get(), 0.9f, 1.4f);
                if (bleeding()) {
                    Vfx.burst(level(), feet().m_82520_(0, 1.2, 0), 14, 0.06f, 0.7f, 8, 0).color(0xFF6E1420).send();
                    HuntressFx.vanish(level(), feet(), 0.7f);
                }
            }
        }
    }

    /** Shared leap to a destination, used to climb to a perch and to come
        back down. */
    private abstract static class Bound extends Move {
        /**
         * Chosen in animation(). Null means the leap has nothing to do this run.
         */
        @Nullable private Vec3 to;
        private Vec3 from = Vec3.f_82478_;
        private double height;

        Bound(ScarletHuntressEntity h, String id) { super(h, id); }

        @Override public int phases() { return 7; }
        /**
         * With no destination the move lasts just 2 ticks, long enough for onTick to report the
         * miss.
         */
        @Override public int length() { return to == null ? 2 : 26; }
        @Override public int cooldown() { return 0; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 6; }
        @Override public boolean hyperArmor() { return true; }

        /** The bound's destination, or null if the move doesn't apply. */
        @Nullable abstract Vec3 destination();
        /** What happens on landing safe at the destination. */
        abstract void arrived();
        /** Called when no destination was found OR the landing missed. */
        void missed() { mob.endPerch(); }

        /**
         * For example, 10 flat blocks and 4 up gives 3.0 + 1.0 + 2.4 = 6.4.
         */
        double heightTo(Vec3 to) {
            Vec3 from = mob.m_20182_();
            return 3.0 + Hits.flat(from, to) * 0.1
                + Math.max(0, to.f_82480_ - from.f_82480_) * 0.6;
        }

        @Override
        public String animation() {
            to = null;
            // Calls destination() up to six times until a spot has a clear arc. Each call is
            // tested afresh, so a subclass that returns different spots gets several chances.
            for (int i = 0; i < 6 && to == null; i++) {
                Vec3 spot = destination();
                if (spot != null && clearArc(mob.m_20182_(), spot, heightTo(spot))) to = spot;
            }
            // A null animation pairs with the 2-tick length, so the move ends almost at once.
            return to == null ? null : "leap";
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Without a destination, tick 1 calls missed() exactly once and nothing else happens.
            if (to == null) { if (tick == 1) missed(); return; }
            int jump = 8, land = 19;
            if (before(jump)) mob.turnToward(to, 24);
            if (at(jump)) {
                mob.faceNow(to);
                // Commits through the landing, without the extra margin that Pounce adds.
                commit(until(land));
                mob.m_20242_(true);
                from = mob.m_20182_();
                // The height is recomputed from the takeoff point, so it can differ from the one
                // clearArc checked in animation() if she has moved since.
                height = heightTo(to);
                sound(ModSounds.HUNTRESS_LEAP.get(), 1.5f, 0.9f);
                Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 10, 0.1f, 0.6f, 8, 1).color(0xFF6E1420).send();
            }
            if (between(jump + 1, land)) arc(from, to, span(jump, land), height);
            if (at(land)) {
                mob.m_20242_(false);
                mob.m_20256_(Vec3.f_82478_);
                sound(ModSounds.HUNTRESS_LAND.get(), 1.2f, 1.1f);
                // She counts as arrived within 1.6 horizontal and 1.3 vertical blocks of the
                // destination. Otherwise missed() runs, which by default ends any perch.
                if (Hits.flat(mob.m_20182_(), to) < 1.6 && Math.abs(mob.m_20186_() - to.f_82480_) < 1.3)
                    arrived();
                else missed();
                if (target != null) mob.faceNow(target.m_20182_());
            }
        }

        /**
         * Resets m_20242_ in case the leap is interrupted mid-flight.
         */
        @Override
        protected void onStop(boolean interrupted) { mob.m_20242_(false); }
    }

    /** Leap up to a perch spot chosen around the target. */
    static final class GoUp extends Bound {
        GoUp(ScarletHuntressEntity h) { super(h, "go_up"); }

        @Override
        @Nullable Vec3 destination() {
            LivingEntity target = mob.m_5448_();
            // Perch spots are sought around the target, or around herself with no target. Spots 34
            // or more horizontal blocks away are rejected.
            Vec3 spot = mob.perchSpot(target != null ? target.m_20182_() : mob.m_20182_());
            return spot != null && Hits.flat(spot, mob.m_20182_()) < 34 ? spot : null;
        }

        @Override
        void arrived() {
            mob.beginPerch();
            // On arrival she begins perching, and flag 32 is set only while she is not bleeding.
            flag(32, !bleeding());
        }
    }

    /** Leap down toward the arena centre. */
    static final class ComeDown extends Bound {
        ComeDown(ScarletHuntressEntity h) { super(h, "come_down"); }

        @Override
        @Nullable Vec3 destination() {
            Vec3 c = mob.arena();
            Vec3 in = c.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
            if (in.m_82556_() < 1.0) return null; // already at the centre
            // Aims 9 blocks toward the arena centre, kept 3 blocks inside the arena.
            Vec3 want = mob.inArena(mob.m_20182_().m_82549_(in.m_82541_().m_82490_(9)), 3);
            // Footing is searched from the centre's height plus 0.5, not from her perch height, so
            // she comes down to the arena floor. A null result means there is no destination.
            return TeleportUtil.findFooting(level(), mob.m_6095_(),
                new Vec3(want.f_82479_, c.f_82480_ + 0.5, want.f_82481_), 3);
        }

        @Override
        void arrived() { mob.endPerch(); }
    }
}
