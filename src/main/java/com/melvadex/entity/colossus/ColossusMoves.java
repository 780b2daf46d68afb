/*
 * Defines the twelve attacks of the Tidebound Colossus as CombatMove subclasses and registers one
 * instance of each with the mob's combat brain. Each move times itself by tick marks in onTick:
 * most track the target, show a telegraph, commit, then land hits through the Hits helpers
 * together with visual and screen effects. The shared Move base supplies ground lookups, the
 * common slam effect, soaking and hit feedback. Longer-lived damage is handed to the mob as Hazard
 * records (ShockRing, Wave) that tick on their own. Per-use state such as hit sets, pools, hooks
 * or eddies lives in each move's fields and is reset in onStart, in onStop or at the tick where it
 * is set.
 */
package com.melvadex.entity.colossus;

import com.melvadex.block.TidePoolBlock;
import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.fx.ColossusFx;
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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Tidebound Colossus's moves, registered into its combat brain.
 */
public final class ColossusMoves {
    private ColossusMoves() {}

    /**
     * Holds the twelve ids in the same order that registerAll registers the moves, and each string
     * matches the id that its move passes to the Move constructor.
     */
    public static final List<String> IDS = List.of(
            "crushing_tide", "anchor_sweep", "maelstrom", "stomp",
            "breaker", "undertow", "geysers", "seize",
            "tide_cannon", "tide_lash", "riptide", "tidal_collapse");

    /**
     * Creates one instance of every move, each bound to c through its constructor, and registers
     * it with c's brain. Because the moves keep mutable per-use fields, each Colossus needs its
     * own set of instances.
     */
    static void registerAll(TideboundColossusEntity c) {
        CombatBrain b = c.brain();
        b.register(new CrushingTide(c));
        b.register(new AnchorSweep(c));
        b.register(new Maelstrom(c));
        b.register(new Stomp(c));
        b.register(new Breaker(c));
        b.register(new Undertow(c));
        b.register(new Geysers(c));
        b.register(new Seize(c));
        b.register(new TideCannon(c));
        b.register(new TideLash(c));
        b.register(new Riptide(c));
        b.register(new TidalCollapse(c));
    }

    /** Telegraph colours. */
    private static final int WARN = 0xFF7CF4E8;
    private static final int WARN_DEEP = 0xFF0E4A54;
    /**
     * Base class for every move here. It adds helpers that find ground positions and apply the
     * shared slam, soak and hit-feedback effects.
     */
    private abstract static class Move extends CombatMove<TideboundColossusEntity> {
        Move(TideboundColossusEntity c, String id) {
            super(c, id);
        }

        /** Ground height at {@code p}, searching down from just above the mob. */
        Vec3 ground(Vec3 p) {
            ServerLevel level = level();
            // The search starts three blocks above the mob's m_20186_, at p's horizontal position,
            // and steps down one block per pass. Nine passes therefore cover cells from three
            // above the mob down to five below it.
            BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, mob.m_20186_() + 3, p.f_82481_).m_122032_();
            for (int i = 0; i < 9; i++) {
                // A cell is accepted when the test on the cell below fails and the same test on
                // the cell itself passes, meaning a floor with open space on top. The returned Y
                // is that open cell's own Y.
                if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                        && level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                    return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
                }
                at.m_122184_(0, -1, 0);
            }
            // With no floor found within the nine cells, the mob's own height is used, so callers
            // still get a point they can use.
            return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
        }

        /** Ground under {@code p}, searching down from {@code p} itself; falls back to {@link #ground}. */
        Vec3 under(Vec3 p) {
            ServerLevel level = level();
            // The search starts half a block above p itself rather than at the mob's height. A
            // target standing well above or below the Colossus therefore still finds its own
            // floor. Fourteen passes test the start cell and the thirteen cells below it.
            BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 0.5, p.f_82481_).m_122032_();
            for (int i = 0; i < 14; i++) {
                if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                        && level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                    return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
                }
                at.m_122184_(0, -1, 0);
            }
            // When the deeper search finds nothing, it falls back to the search around the mob's
            // height.
            return ground(p);
        }

        /** Soak an entity: puts out fire and briefly slows it. */
        void soak(LivingEntity e) {
            e.m_20095_();
            // The slow lasts forty ticks at amplifier 0. Both trailing flags are false, so the
            // effect is neither ambient nor shown with particles.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
        }

        /** Shared slam effects, scaled to {@code radius}; also floods the ground around it. */
        void impact(Vec3 at, float radius, float shake) {
            ServerLevel level = level();
            // Every visual is scaled from radius: the shockwave grows to radius, the splash
            // reaches 0.9 times radius and the wide spray 0.45 times radius. The tight white burst
            // does not change with radius.
            Vfx.shockwave(level, at.m_82520_(0, 0.08, 0), 0.5f, radius, 1.8f)
                    .color(0xFF3CE0DC).color2(0xFF0A5A66).duration(14).send();
            Vfx.splash(level, at, radius * 0.9f).color(0xFF3CE0DC).send();
            Vfx.burst(level, at.m_82520_(0, 0.3, 0), 36, 0.5f, 0.7f, 13, 2)
                    .color(0xFFE8FFFF).send();
            Vfx.burst(level, at.m_82520_(0, 0.2, 0), 18, 0.2f, radius * 0.45f,
                    14, 1).color(0xFFE8FFFF).send();
            ColossusFx.impact(level, at, radius);
            ScreenFx.shake(level, at, shake, 14, 30);
            // The pitch is 0.9 plus 0.15 times the random value from the mob's source, so
            // consecutive slams do not sound identical.
            sound(ModSounds.COLOSSUS_SLAM.get(), 2.2f, 0.9f + mob.m_217043_().m_188501_() * 0.15f);
            // The tide pools flood out to the same radius as the visuals. For example, Crushing
            // Tide's 5-block slam leaves a flood of radius 5 centred on the block at the impact
            // point.
            TidePoolBlock.flood(level, BlockPos.m_274446_(at), radius, 0.4f, 260, mob.m_217043_());
        }

        /** Particles, hitstop and screen feedback for a struck victim. */
        void hitFeedback(LivingEntity victim, boolean heavy) {
            // Effects are placed at 0.6 of the victim's m_20206_ above its position, not at its
            // feet.
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            Vfx.burst(level(), at, heavy ? 26 : 14, 0.35f, 0.3f, 13, 0)
                    .color(0xFFE8FFFF).send();
            Vfx.flash(level(), at, heavy ? 1.8f : 1.1f).color(0xFFE8FFFF).color2(0xFF3CE0DC)
                    .duration(7).send();
            ColossusFx.hit(level(), at, heavy);
            // Hitstop is applied to the Colossus itself: 4 for a heavy hit and 2 for a light one.
            mob.hitstop(heavy ? 4 : 2);
            // Only players get the camera shake. Heavy hits on players also add a short screen
            // flash.
            if (victim instanceof ServerPlayer sp) {
                ScreenFx.shake(level(), at, heavy ? 2.0f : 1.0f, heavy ? 12 : 7, 6);
                if (heavy) {
                    ScreenFx.flash(sp, 0xBFFFF6, 5, 0.22f);
                }
            }
        }
    }

    /** An expanding shock ring that hits each entity once — used by Crushing Tide and Stomp. */
    private record ShockRing(Vec3 center, float from, float to, int life, float mult,
                             int[] age, Set<Integer> done) implements Hazard {
        /**
         * Starts with a zero counter and an empty hit set. The age is kept in a one-element array
         * so that the record, whose fields cannot be reassigned, can still count ticks.
         */
        ShockRing(Vec3 center, float from, float to, int life, float mult) {
            this(center, from, to, life, mult, new int[1], new HashSet<>());
        }

        /**
         * Each tick sweeps the band between this tick's radius and the next one, widened by 0.4 on
         * each side so a fast ring skips no one. Crushing Tide's ring grows from 4 to 13 over 18
         * ticks, or 0.5 per tick. On the first tick r0 = 4 and r1 = 4.5, giving a band of 3.6 to
         * 4.9. On the last tick r0 = 12.5 and r1 = 13. The method returns true once age reaches
         * life.
         */
        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            float r0 = from + (to - from) * age[0] / life;
            age[0]++;
            float r1 = from + (to - from) * age[0] / life;
            for (LivingEntity e : Hits.inRing(owner, center, r0 - 0.4, r1 + 0.4, 0.9)) {
                // The entity's m_19879_ key goes into done before the strike is tried. An entity
                // whose strike is refused is therefore still marked and is not tested again. Only
                // a successful strike shoves the entity away from center.
                if (done.add(e.m_19879_()) && Hits.strike(owner, e, mult, false)) {
                    Hits.shove(e, center, 0.7, 0.35);
                }
            }
            return age[0] >= life;
        }
    }

    /** Crushing Tide — a slam that becomes an expanding crush ring. */
    static final class CrushingTide extends Move {
        CrushingTide(TideboundColossusEntity c) {
            super(c, "crushing_tide");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 74; }
        @Override public int cooldown() { return 110; }
        @Override public double maxRange() { return 8; }
        @Override public int tags() { return 25; }
        @Override public int weight() { return 12; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "slam"; }
        @Override public int recoveryFrom() { return 52; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(ModSounds.COLOSSUS_GROWL.get(), 1.8f, 0.8f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking stops at 25; the slam lands where it was aimed then.
            if (before(25)) {
                track(target, 6);
            }
            // The warning circle appears at mark 10, on the ground 3.4 blocks ahead, and lasts
            // until the slam at 34.
            if (at(10)) {
                Vec3 c = ground(ahead(3.4, 0, 0));
                Vfx.telegraphCircle(level(), c.m_82520_(0, 0.06, 0), 4.6f)
                        .color(WARN).color2(WARN_DEEP).duration(until(34)).send();
            }
            // Tracking ends here, so commit(40), flag 16 and the swing sound all mark the moment
            // the slam direction is fixed. The flag is cleared again right after the slam.
            if (at(25)) {
                commit(40);
                mob.setFlag(16, true);
                sound(ModSounds.COLOSSUS_SWING.get(), 2.0f, 0.7f);
            }
            if (at(34)) {
                // The slam point is recomputed from the facing fixed at mark 25. Anyone within 4.6
                // takes a 1.6 strike, a shove and heavy feedback.
                Vec3 c = ground(ahead(3.4, 0, 0));
                impact(c, 5f, 2.2f);
                for (LivingEntity e : Hits.inRadius(mob, c, 4.6, 4.5)) {
                    if (Hits.strike(mob, e, 1.6f, true)) {
                        Hits.shove(e, c, 1.1, 0.5);
                        hitFeedback(e, true);
                    }
                }
                // The ring runs from 4 to 13 over 18 ticks at 0.7. Its hit set is separate from
                // the direct hits above, so it reaches those standing just outside the slam.
                mob.addHazard(new ShockRing(c, 4, 13, 18, 0.7f));
                Vfx.ring(level(), c.m_82520_(0, 0.1, 0), 4, 13, 1.2f)
                        .color(0xFFE8FFFF).color2(0xFF3CE0DC).duration(18).send();
                ColossusFx.ring(level(), c, 4, 13, 18);
                mob.setFlag(16, false);
            }
        }
    }

    /** Anchor Sweep — a wide sweeping arc that can chain into Maelstrom. */
    static final class AnchorSweep extends Move {
        /**
         * A single follow-up option into maelstrom. Its numeric fields are read by CombatMove, not
         * by this class.
         */
        private static final CombatMove.Chain[] CHAINS = {new CombatMove.Chain("maelstrom", 38, 9, 0.5f)};
        /**
         * Holds m_19879_ keys of entities already struck during the current sweep. It is cleared
         * in onStart, so each sweep hits a given entity once across all of its hit ticks.
         */
        private final Set<Integer> done = new HashSet<>();

        AnchorSweep(TideboundColossusEntity c) {
            super(c, "anchor_sweep");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 58; }
        @Override public int cooldown() { return 80; }
        @Override public double maxRange() { return 8.5; }
        @Override public int tags() { return 17; }
        @Override public int weight() { return 13; }
        @Override public String animation() { return "sweep"; }
        @Override public int recoveryFrom() { return 38; }
        @Override public CombatMove.Chain[] chains() { return CHAINS; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            done.clear();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The Colossus turns toward the target until mark 20. The cone telegraph at 8 uses the
            // facing at that moment.
            if (before(20)) {
                track(target, 6);
            }
            if (at(8)) {
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 105, 7.4f)
                        .color(WARN).color2(WARN_DEEP).duration(until(29)).send();
            }
            if (at(20)) {
                commit(30);
                mob.setFlag(16, true);
                sound(ModSounds.COLOSSUS_SWING.get(), 2.2f, 0.9f);
                // The sweep effect lasts for the scaled length of the 26 to 32 hit window and
                // starts when that window opens.
                ColossusFx.sweep(level(), mob, 7.4f, mob.scaleTicks(32) - mob.scaleTicks(26), until(26));
            }
            if (between(26, 32)) {
                // The hit direction is interpolated from 105 degrees on one side of the facing to
                // 105 degrees on the other across marks 26 to 32. At the midpoint it points
                // straight ahead. Each tick tests a cone of reach 7.4 around that direction, so
                // the arc is covered step by step.
                float yaw = mob.m_146908_() + Mth.m_14179_(span(26, 32), 105f, -105f);
                for (LivingEntity e : Hits.inCone(mob, feet(), yaw, 34, 7.4, 4)) {
                    if (done.add(e.m_19879_()) && Hits.strike(mob, e, 1.25f, true)) {
                        // The victim is thrown at yaw minus 80, roughly across the swing, rather
                        // than straight away from the Colossus.
                        Vec3 side = Vec3.m_82498_(0, yaw - 80);
                        e.m_5997_(side.f_82479_ * 1.2, 0.4, side.f_82481_ * 1.2); // swept off their feet
                        e.f_19864_ = true;
                        hitFeedback(e, true);
                    }
                }
            }
            if (at(34)) {
                mob.setFlag(16, false);
            }
        }
    }

    /** Maelstrom — a full spin with long reach. */
    static final class Maelstrom extends Move {
        private final Set<Integer> done = new HashSet<>();

        Maelstrom(TideboundColossusEntity c) {
            super(c, "maelstrom");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 56; }
        @Override public int cooldown() { return 130; }
        @Override public double maxRange() { return 7.5; }
        @Override public int tags() { return 1041; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 34; }
        @Override public String animation() { return "spin"; }
        @Override public int recoveryFrom() { return 36; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // done is cleared and the move commits as soon as it starts. Maelstrom has no tracking
            // phase, so the spin centres on the facing held at the start. The foot circle warns
            // until mark 18.
            done.clear();
            commit(38);
            Vfx.telegraphCircle(level(), feet().m_82520_(0, 0.06, 0), 7.4f)
                    .color(WARN).color2(WARN_DEEP).duration(until(18)).send();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Flag 16, the swing and chain sounds and the spin effect all begin at 12, two ticks
            // before the hit window opens.
            if (at(12)) {
                mob.setFlag(16, true);
                sound(ModSounds.COLOSSUS_SWING.get(), 2.4f, 0.75f);
                sound(ModSounds.COLOSSUS_CHAIN.get(), 1.6f, 1.1f);
                ColossusFx.spin(level(), mob, 7.4f, mob.scaleTicks(32) - mob.scaleTicks(14), until(14));
            }
            if (between(14, 32)) {
                // The yaw runs from facing + 90 at span 0 to facing - 270 at span 1, which is one
                // full turn. For example, span 0.25 gives the facing itself, and span 0.5 gives
                // facing - 90.
                float yaw = mob.m_146908_() + 90 - 360 * span(14, 32);
                for (LivingEntity e : Hits.inCone(mob, feet(), yaw, 38, 7.4, 4)) {
                    // The cone passes over everyone once per turn, and done keeps each entity to a
                    // single hit per spin.
                    if (done.add(e.m_19879_()) && Hits.strike(mob, e, 1.15f, true)) {
                        Hits.shove(e, feet(), 1.3, 0.45);
                        hitFeedback(e, true);
                    }
                }
                // Every third tick a spray marks the blade tip, 6 blocks out along the current
                // direction and 1.2 blocks up.
                if (every(3)) {
                    Vec3 tip = feet().m_82549_(Vec3.m_82498_(0, yaw).m_82490_(6));
                    Vfx.burst(level(), tip.m_82520_(0, 1.2, 0), 6, 0.3f, 0.3f, 13, 0)
                            .color(0xFFE8FFFF).send();
                }
            }
            if (at(34)) {
                mob.setFlag(16, false);
            }
        }
    }

    /** Stomp — a close-range slam followed by a short shock ring. */
    static final class Stomp extends Move {
        Stomp(TideboundColossusEntity c) {
            super(c, "stomp");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 40; }
        @Override public int cooldown() { return 70; }
        @Override public double maxRange() { return 5; }
        @Override public int tags() { return 1041; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 18; }
        @Override public String animation() { return "stomp"; }
        @Override public int recoveryFrom() { return 27; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // The telegraph is shown as soon as the move starts and lasts until the stomp lands at
            // 19. Stomp does not track, so it hits around wherever the Colossus stands.
            Vfx.telegraphCircle(level(), feet().m_82520_(0, 0.06, 0), 4.2f)
                    .color(WARN).color2(WARN_DEEP).duration(until(19)).send();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (at(19)) {
                // The visual impact is set 0.5 ahead, but the damage test centres on feet() with
                // radius 4.2. Hits here are light: 0.85 with no heavy feedback.
                Vec3 c = ground(ahead(0.5, 0.75, 0));
                impact(c, 4.2f, 1.5f);
                for (LivingEntity e : Hits.inRadius(mob, feet(), 4.2, 3)) {
                    if (Hits.strike(mob, e, 0.85f, false)) {
                        Hits.shove(e, feet(), 1.2, 0.55);
                        hitFeedback(e, false);
                    }
                }
                // The aftershock ring grows from 3.6 to 8 over 10 ticks, about 0.44 per tick, at
                // multiplier 0.5. Its outer radius goes past the 4.2 stomp radius.
                mob.addHazard(new ShockRing(feet(), 3.6f, 8, 10, 0.5f)); // the ground still shakes
                ColossusFx.ring(level(), feet(), 3.6f, 8, 10);
            }
        }
    }

    /** A travelling wave: hits each entity once, floods as it moves, and stops at blocks. */
    private record Wave(Vec3 from, float yaw, double speed, double halfWidth, int life,
                        float mult, int[] age, Set<Integer> done) implements Hazard {
        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // a is the wave front at the start of this tick, and b lies 0.8 beyond the next step.
            // With speed 0.55 and age 10, a sits 5.5 blocks along yaw and b sits 0.55 × 11 + 0.8 =
            // 6.85. Over Breaker's 44 ticks the last front reaches 0.55 × 44 + 0.8 = 25 blocks.
            Vec3 dir = Vec3.m_82498_(0, yaw);
            Vec3 a = from.m_82549_(dir.m_82490_(speed * age[0]));
            age[0]++;
            Vec3 b = from.m_82549_(dir.m_82490_(speed * age[0] + 0.8));
            // Solid blocks stop the wave.
            BlockHitResult wall = level.m_45547_(new ClipContext(
                    a.m_82520_(0, 1.2, 0), b.m_82520_(0, 1.2, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            // The hit line runs 1 block up, with halfWidth to each side. The done set allows each
            // entity one hit per wave.
            for (LivingEntity e : Hits.inLine(owner, a.m_82520_(0, 1, 0), b.m_82520_(0, 1, 0), halfWidth + 0, 2.2)) {
                if (done.add(e.m_19879_()) && Hits.strike(owner, e, mult, false)) {
                    // Victims are pushed along the wave's travel direction, not away from its
                    // origin.
                    e.m_5997_(dir.f_82479_ * 1.0, 0.4, dir.f_82481_ * 1.0);
                    e.f_19864_ = true;
                    // These two calls repeat what soak does, because a record hazard has no Move
                    // instance to call soak on.
                    e.m_20095_();
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false));
                }
            }
            // The age has already been incremented here, so flooding happens on ages 4, 8, 12 and
            // so on. It floods around the tick's starting front a, using halfWidth as the radius.
            if (age[0] % 4 == 0) {
                TidePoolBlock.flood(level, BlockPos.m_274446_(a), halfWidth, 0.25f, 240, owner.m_217043_());
            }
            // The wave ends when life is reached or when the clip hit anything, whichever comes
            // first.
            return age[0] >= life || wall.m_6662_() != HitResult.Type.MISS;
        }
    }

    /** The Breaker — the Colossus sends travelling waves down one or three lanes. */
    static final class Breaker extends Move {
        /**
         * Distance the wave front moves per tick, in blocks. The same value feeds both the visual
         * and the Wave hazard so the two stay aligned.
         */
        private static final double SPEED = 0.55;
        /**
         * Lifetime in ticks, shared by the visual's duration and the hazard's life.
         */
        private static final int LIFE = 44;
        /**
         * Facing captured at mark 16 and reused at 31, so the telegraphed lanes and the released
         * waves share one heading.
         */
        private float yaw;

        Breaker(TideboundColossusEntity c) {
            super(c, "breaker");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 62; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 5; }
        @Override public double maxRange() { return 26; }
        @Override public int tags() { return 130; }
        @Override public int weight() { return 10; }
        @Override public String animation() { return "wave"; }
        @Override public int recoveryFrom() { return 41; }

        /** One lane, three from phase 2 on. */
        private float[] lanes() {
            // Offsets in degrees added to yaw: -24, 0 and 24 once the phase is 2 or more,
            // otherwise just 0. The phase is read on each call.
            return mob.getPhase() >= 2 ? new float[]{-24, 0, 24} : new float[]{0};
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(16)) {
                track(target, 7);
            }
            if (at(16)) {
                commit(40);
                yaw = mob.m_146908_();
                sound(ModSounds.COLOSSUS_WHIRLPOOL.get(), 1.6f, 1.3f);
                for (float lane : lanes()) {
                    // Each lane's line starts 2 blocks ahead and runs 24.2 long and 5 wide,
                    // matching a halfWidth of 2.5. It stays up 6 ticks past the release at 31.
                    Vfx.telegraphLine(level(), ahead(2, 0, 0.06), yaw + lane, 24.2f, 5f)
                            .color(WARN).color2(WARN_DEEP).duration(until(31) + 6).send();
                }
                Vfx.burst(level(), ahead(-2, 0.8, 0.4), 30, 0.25f, 3f, 13, 4)
                        .color(0xFF3CE0DC).send();
            }
            if (at(31)) {
                sound(ModSounds.COLOSSUS_WAVE.get(), 2.4f, 1.0f);
                ScreenFx.shake(level(), feet(), 1.0f, 12, 24);
                for (float lane : lanes()) {
                    // Every lane starts from the same point 2.5 blocks ahead. Each one gets its
                    // own Wave with a fresh counter and hit set, so a single entity can be hit
                    // once per lane.
                    Vec3 from = ground(ahead(2.5, 0, 0));
                    Vfx.wave(level(), from, yaw + lane, (float) SPEED, 5, 2.6f)
                            .color(0xFF3CE0DC).color2(0xFF0A5A66).duration(LIFE).send();
                    ColossusFx.wave(level(), from, yaw + lane, (float) SPEED, LIFE);
                    mob.addHazard(new Wave(from, yaw + lane, SPEED, 2.5, LIFE, 1.0f,
                            new int[1], new HashSet<>()));
                }
            }
        }
    }

    /** Undertow — whirlpools open under players and drag them in, then erupt. */
    static final class Undertow extends Move {
        /**
         * Radius of each whirlpool's pull, of its visual and of its flood.
         */
        private static final float RADIUS = 6.5f;
        /**
         * Whirlpool centres for the current use, filled at mark 22 and read until the eruption at
         * 80. The list is cleared in onStart.
         */
        private final List<Vec3> pools = new ArrayList<>();

        Undertow(TideboundColossusEntity c) {
            super(c, "undertow");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 98; }
        @Override public int cooldown() { return 320; }
        @Override public double minRange() { return 4; }
        @Override public double maxRange() { return 24; }
        @Override public int tags() { return 642; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "undertow"; }
        @Override public int recoveryFrom() { return 86; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            pools.clear();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            if (before(15)) {
                track(target, 6);
            }
            if (at(15)) {
                Vec3 a = ground(ahead(1.2, 0.8, 0));
                Vfx.splash(level, a, 2f).color(0xFF3CE0DC).send();
                sound(ModSounds.COLOSSUS_CHAIN.get(), 1.6f, 0.7f);
                // Flag 32 stays set from the splash at 15 until the eruption at 80.
                mob.setFlag(32, true);
            }
            // One pool under the target; from phase 2 a second under another combatant, or near the target.
            if (at(22) && target != null) {
                // Unscaled visual lifetime. 22 + 58 = 80, so the whirlpool visuals last until the
                // eruption tick, plus 4.
                int life = 58;
                // The first pool uses under, which searches from the target's own height, so a
                // target on a ledge still gets a pool beneath it.
                pools.add(under(target.m_20182_()));
                if (mob.getPhase() >= 2) {
                    List<ServerPlayer> party = mob.combatants();
                    // Removing the target from the list means the second pool goes to another
                    // combatant. With no one else present, it lands 9 blocks from the target in a
                    // random direction instead.
                    party.remove(target);
                    Vec3 second = party.isEmpty()
                            ? target.m_20182_().m_82549_(Vec3.m_82498_(0, mob.m_217043_().m_188501_() * 360).m_82490_(9))
                            : party.get(mob.m_217043_().m_188503_(party.size())).m_20182_();
                    pools.add(ground(second));
                }
                sound(ModSounds.COLOSSUS_WHIRLPOOL.get(), 2.4f, 0.9f);
                // Both pools get their visuals and a flood of radius RADIUS. If the target was
                // null at mark 22, the list stays empty and every later pool step does nothing.
                for (Vec3 p : pools) {
                    Vfx.whirlpool(level, p.m_82520_(0, 0.07, 0), RADIUS)
                            .color(0xFF3CE0DC).color2(0xFF0A5A66).duration(mob.scaleTicks(life) + 4).send();
                    ColossusFx.whirl(level, p, RADIUS, mob.scaleTicks(life) + 4);
                    TidePoolBlock.flood(level, BlockPos.m_274446_(p), RADIUS, 0.5f, 200, mob.m_217043_());
                }
            }
            if (between(22, 76)) {
                // The grip strengthens linearly with span(22, 76): 0.07 at span 0 and 0.105 at
                // span 1.
                float grip = 0.07f + 0.035f * span(22, 76);
                for (Vec3 p : pools) {
                    for (LivingEntity e : Hits.inRadius(mob, p, RADIUS, 3)) {
                        // Soaked entities are pulled 1.25 times harder. For example, a grip of
                        // 0.08 becomes 0.1.
                        Hits.pull(e, p, grip * (TidePoolBlock.isSoaked(e) ? 1.25 : 1.0));
                        // Damage is dealt only every 10 ticks, and only to those within 2.2 flat
                        // blocks of a centre. Entities at the rim are pulled but not hurt.
                        if (every(10) && Hits.flat(e.m_20182_(), p) < 2.2) {
                            Hits.magic(mob, e, 0.25f); // damage near the centre
                        }
                    }
                }
            }
            // A 3-block warning circle appears over each pool four ticks before the eruption.
            if (at(76)) {
                for (Vec3 p : pools) {
                    Vfx.telegraphCircle(level, p.m_82520_(0, 0.09, 0), 3f)
                            .color(0xFFE8FFFF).color2(WARN).duration(until(80)).send();
                }
            }
            if (at(80)) {
                mob.setFlag(32, false);
                // The arm impact is a separate slam 1.6 ahead. Each pool then erupts within radius
                // 3, striking at 1.4 and launching victims straight up with a soak.
                impact(ground(ahead(1.6, -0.6, 0)), 2.6f, 1.2f);
                for (Vec3 p : pools) {
                    ColossusFx.geyser(level, p, 1.5f, 0);
                    sound(ModSounds.COLOSSUS_GEYSER.get(), 2.2f, 0.8f);
                    ScreenFx.shake(level, p, 1.6f, 14, 22);
                    for (LivingEntity e : Hits.inRadius(mob, p, 3.0, 4)) {
                        if (Hits.strike(mob, e, 1.4f, true)) {
                            e.m_5997_(0, 1.0, 0);
                            e.f_19864_ = true;
                            soak(e);
                            hitFeedback(e, true);
                        }
                    }
                }
            }
        }
    }

    /** Geysers — four eruptions chase the target; from phase 2 each adds a second, scattered one. */
    static final class Geysers extends Move {
        /**
         * Unscaled lead time between each geyser's warning and its blast. It is used both to place
         * the warning earlier and to predict the target's position.
         */
        private static final int WARN_TICKS = 15;

        Geysers(TideboundColossusEntity c) {
            super(c, "geysers");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 78; }
        @Override public int cooldown() { return 200; }
        @Override public double minRange() { return 3; }
        @Override public double maxRange() { return 30; }
        @Override public int tags() { return 138; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "geysers"; }
        @Override public int recoveryFrom() { return 62; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The arm slam at 23 coincides with the second geyser warning.
            if (at(23)) {
                impact(ground(ahead(2.2, -0.6, 0)), 2.6f, 1.3f);
            }
            // Aim where the target will be when the warning ends.
            for (int mark : new int[]{30, 38, 46, 54}) {
                if (at(mark - WARN_TICKS) && target != null) {
                    erupt(under(lead(target, WARN_TICKS)));
                    if (mob.getPhase() >= 2) {
                        erupt(ground(target.m_20182_()
                                .m_82549_(Vec3.m_82498_(0, mob.m_217043_().m_188501_() * 360).m_82490_(3.5))));
                    }
                }
            }
        }

        /**
         * Draws the warning immediately and schedules the blast with later after the scaled
         * warning time. The lambda captures at, so the blast lands where the warning was shown
         * even if the target has since moved.
         */
        private void erupt(Vec3 at) {
            ServerLevel level = level();
            int warn = mob.scaleTicks(WARN_TICKS);
            ColossusFx.geyser(level, at, 1.0f, warn);
            Vfx.telegraphCircle(level, at.m_82520_(0, 0.07, 0), 2f)
                    .color(WARN).color2(WARN_DEEP).duration(warn).send();
            later(warn, () -> {
                // Two geyser sounds play: one through the move's sound helper with a slightly
                // random pitch, and one placed at the blast position.
                sound(ModSounds.COLOSSUS_GEYSER.get(), 1.8f, 1.0f + mob.m_217043_().m_188501_() * 0.2f);
                level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.COLOSSUS_GEYSER.get(),
                        mob.m_5720_(), 1.4f, 1.1f);
                ScreenFx.shake(level, at, 0.9f, 8, 12);
                // Blast hits within 2.0 blocks take a 0.9 strike, a 0.95 upward launch, a soak and
                // light feedback.
                for (LivingEntity e : Hits.inRadius(mob, at, 2.0, 5)) {
                    if (Hits.strike(mob, e, 0.9f, true)) {
                        e.m_5997_(0, 0.95, 0);
                        e.f_19864_ = true;
                        soak(e);
                        hitFeedback(e, false);
                    }
                }
                // The flood radius of 2.4 is slightly wider than the 2.0 hit radius.
                TidePoolBlock.flood(level, BlockPos.m_274446_(at), 2.4, 0.7f, 260,
                        mob.m_217043_());
            });
        }
    }

    /** Seize — grab, lift and drain, then slam the victim down. */
    static final class Seize extends Move {
        private static final int HOLD = 34;
        /**
         * Records whether the grab connected during this use. It switches length and recoveryFrom,
         * and it selects which half of onTick runs.
         */
        private boolean caught;
        /**
         * Tick of the slam, set to 73 in onStart. The release happens 16 ticks later and the move
         * ends 42 ticks later.
         */
        private int slamAt;
        /**
         * Value of age() at the grab. It sets the phase of the held-message cadence.
         */
        private int caughtAt;

        Seize(TideboundColossusEntity c) {
            super(c, "seize");
        }

        @Override public int phases() { return 7; }
        /**
         * When the grab is caught, the length is 73 + 42 = 115. On a miss it is 44, so a whiff
         * ends early.
         */
        @Override public int length() { return caught ? slamAt + 42 : 44; }
        @Override public int cooldown() { return 260; }
        @Override public double minRange() { return 2; }
        @Override public double maxRange() { return 7; }
        @Override public int tags() { return 9; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "grab"; }
        /**
         * Recovery begins at 73 + 34 = 107 after a catch, or at 24 after a miss.
         */
        @Override public int recoveryFrom() { return caught ? slamAt + 34 : 24; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Refuses targets for which m_20159_ is true, and targets 2.5 or more apart from the
            // mob in m_20186_.
            return !target.m_20159_() && Math.abs(target.m_20186_() - mob.m_20186_()) < 2.5;
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            caught = false;
            slamAt = 73;
            sound(ModSounds.COLOSSUS_GROWL.get(), 1.6f, 1.2f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Until the grab lands, the return at the end of this block skips everything below.
            // The drain, lift and slam steps therefore run only while caught.
            if (!caught) {
                if (before(18)) {
                    track(target, 7);
                }
                if (at(6)) {
                    // A yellow strip 6.4 long and 3.4 wide, in different colours from the usual
                    // warnings, is shown until the grab check at 21.
                    Vfx.telegraphLine(level(), feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 6.4f, 3.4f)
                            .color(0xFFFFD98A).color2(0xFF6A4A10).duration(until(21)).send();
                }
                if (at(18)) {
                    commit(20);
                    lunge(0.5f);
                    sound(ModSounds.COLOSSUS_SWING.get(), 1.6f, 1.3f);
                }
                if (at(21)) {
                    // Prefer the target if it is in the strip, otherwise the first one found.
                    LivingEntity best = null;
                    // The grab strip runs from 0.8 to 5.6 blocks ahead with a half-width of 1.7.
                    // Candidates for which m_20159_ is true are skipped.
                    for (LivingEntity e : Hits.inLine(mob, ahead(0.8, -0.4, 0.5), ahead(5.6, -0.4, 0.5), 1.7, 3)) {
                        // The first valid candidate is kept unless the target turns up later in
                        // the list, in which case the target replaces it. If the target comes
                        // first, no later candidate replaces it.
                        if (!e.m_20159_() && (best == null || e == target)) {
                            best = e;
                        }
                    }
                    // mob.seize can refuse. In that case caught stays false and the move ends at
                    // 44 like a miss.
                    if (best != null && mob.seize(best)) {
                        caught = true;
                        caughtAt = age();
                        mob.playAction("grab_lift");
                        sound(ModSounds.COLOSSUS_GRAB.get(), 2.0f, 1.0f);
                        ScreenFx.shake(level(), best.m_20182_(), 1.2f, 8, 6);
                        ColossusFx.hit(level(), best.m_20182_().m_82520_(0, 1, 0), true);
                    }
                }
                return;
            }
            // Held: drain the victim until the slam.
            LivingEntity victim = mob.heldVictim();
            // The message is sent every 20 ticks, offset by 3 from the catch. For example, a catch
            // at age 50 gives messages at 53, 73, 93 and so on.
            if (victim instanceof ServerPlayer held && (age() - caughtAt) % 20 == 3) {
                held.m_5661_(Component.m_237115_("message.melvadex.colossus.seized")
                        .m_130940_(ChatFormatting.RED), true);
            }
            int lifted = 39;
            if (at(lifted)) {
                // The lifted pose lasts from 39 until the slam at slamAt, where it is set back to
                // 0.
                mob.setPoseState(1);
            }
            // Between the lift at 39 and the slam at 73, the held victim takes 0.15 magic damage
            // every 10 ticks, shown by a small burst.
            if (between(lifted, slamAt) && victim != null && every(10)) {
                Hits.magic(mob, victim, 0.15f);
                Vfx.burst(level(), victim.m_20182_().m_82520_(0, 1, 0), 6, 0.2f, 0.4f, 13, 0)
                        .color(0xFFE8FFFF).send();
            }
            if (at(slamAt)) {
                mob.setPoseState(0);
                mob.playAction("grab_slam");
                sound(ModSounds.COLOSSUS_ROAR.get(), 1.6f, 1.25f);
            }
            // At slamAt + 16, which is 89, the victim is released. release returns the thrown
            // entity or null, and the slam lands 2.6 blocks ahead.
            if (at(slamAt + 16)) {
                LivingEntity thrown = mob.release(true);
                Vec3 c = ground(ahead(2.6, -0.4, 0));
                impact(c, 3.6f, 2.2f);
                if (thrown != null) {
                    // The thrown victim first takes a 0.3 sunder, then a separate 0.9 strike with
                    // heavy feedback.
                    Hits.sunder(mob, thrown, 0.3f);
                    thrown.f_19802_ = 0; // clear i-frames so the strike lands right after the sunder
                    if (Hits.strike(mob, thrown, 0.9f, true)) {
                        hitFeedback(thrown, true);
                    }
                }
                // Bystanders within 3.4 take a light 0.9 strike and a shove. The thrown victim is
                // excluded because it was already handled above.
                for (LivingEntity e : Hits.inRadius(mob, c, 3.4, 3.5)) {
                    if (e != thrown && Hits.strike(mob, e, 0.9f, false)) {
                        Hits.shove(e, c, 1.0, 0.4);
                    }
                }
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clearing caught on any stop makes length and recoveryFrom report the miss values
            // until the next grab.
            caught = false;
        }
    }

    /**
     * Tide Cannon — a charged beam from the head that slowly follows the target.
     */
    static final class TideCannon extends Move {
        /**
         * Beam reach before walls. It is used for the attached visuals and as the length of the
         * damage ray.
         */
        private static final float LENGTH = 26f;
        /**
         * Head pitch carried from tick to tick and eased toward the target. It is reset to 0 in
         * onStart.
         */
        private float pitch;

        TideCannon(TideboundColossusEntity c) {
            super(c, "tide_cannon");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 98; }
        @Override public int cooldown() { return 280; }
        @Override public double minRange() { return 6; }
        @Override public double maxRange() { return 28; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 34; }
        @Override public String animation() { return "cannon"; }
        @Override public int recoveryFrom() { return 86; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            pitch = 0;
            // From the start of the move the head is driven through aimHead in aim, each tick up
            // to mark 82.
            mob.manualHead = true;
        }

        private void aim(@Nullable LivingEntity target, float turn) {
            if (target != null) {
                // With a target, the body turns at rate turn and the pitch is stepped toward the
                // desired angle at the same rate. With a null target, both the body and the pitch
                // are held.
                track(target, turn);
                Vec3 d = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(mob.core());
                // The desired pitch is taken from the vertical offset to the target's mid-height
                // versus the horizontal distance from the mob's core. It is scaled to degrees by
                // 57.29… and negated.
                float want = (float) -(Mth.m_14136_(d.f_82480_,
                        Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
                // The desired angle is held within -40 to 55 before the current pitch moves toward
                // it.
                pitch = Mth.m_14121_(pitch, Mth.m_14036_(want, -40, 55), turn);
            }
            mob.aimHead(mob.m_146908_(), pitch);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            if (at(8)) {
                mob.setFlag(32, true);
                sound(ModSounds.COLOSSUS_CHARGE.get(), 2.2f, 1.0f);
                // A thin 0.08 charging beam is shown from mark 8 until firing at 38.
                Vfx.attachedBeam(level, mob, LENGTH, 0.08f).p(2, 0.635f).p(3, 0f).color(0xFFE8FFFF).color2(0xFF3CE0DC)
                        .duration(until(38)).send();
                ColossusFx.charge(level, mob, until(38));
            }
            // Three stages follow. Before 33 the head turns quickly at rate 5. From 33 to 37 it is
            // frozen so the shot can be read. From 38 to 81 it follows slowly at 0.95, or at 1.5
            // from phase 2.
            if (before(33)) {
                aim(target, 5f); // charging: fast tracking
                // Charge particles appear every 4 ticks from mark 8 to 32.
                if (every(4) && !before(8)) {
                    Vfx.burst(level, mob.core(), 6, 0.3f, 2.6f, 13, 4).color(0xFF3CE0DC).send();
                }
            } else if (before(38)) {
                aim(null, 0f); // locked just before firing
            } else if (before(82)) {
                aim(target, mob.getPhase() >= 2 ? 1.5f : 0.95f); // firing: slow tracking, faster from phase 2
            }
            if (at(38)) {
                sound(ModSounds.COLOSSUS_BEAM.get(), 2.6f, 1.0f);
                // At firing, two beams are layered: a wide 1.3 outer beam and a 0.45 white core,
                // both lasting until 82.
                Vfx.attachedBeam(level, mob, LENGTH, 1.3f).p(2, 0.635f).p(3, 0f).color(0xFF3CE0DC).color2(0xFF0A5A66)
                        .duration(until(82)).send();
                Vfx.attachedBeam(level, mob, LENGTH, 0.45f).p(2, 0.635f).p(3, 0f).color(0xFFE8FFFF).color2(0xFF3CE0DC)
                        .duration(until(82)).send();
                ScreenFx.shake(level, feet(), 0.7f, until(82), 24);
            }
            // The damage ray is evaluated every 4 ticks while firing. It starts 0.6 blocks ahead
            // of the core along the direction given by m_20252_(1).
            if (between(38, 82) && every(4)) {
                Vec3 from = mob.core().m_82549_(mob.m_20252_(1).m_82490_(0.6));
                Vec3 far = from.m_82549_(mob.m_20252_(1).m_82490_(LENGTH));
                BlockHitResult wall = level.m_45547_(new ClipContext(
                        from, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                // The beam stops at the first wall. When nothing blocks it, it runs the full
                // LENGTH.
                Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? far : wall.m_82450_();
                Vec3 dir = end.m_82546_(from).m_82541_();
                // Entities in the line take 0.34 magic damage and are soaked only if that damage
                // landed. The push along the beam is applied to everyone in the line whether or
                // not they were damaged.
                for (LivingEntity e : Hits.inLine(mob, from, end, 1.0, 2.0)) {
                    if (Hits.magic(mob, e, 0.34f)) {
                        soak(e);
                    }
                    e.m_5997_(dir.f_82479_ * 0.4, 0.05, dir.f_82481_ * 0.4);
                    e.f_19864_ = true;
                }
                Vfx.splash(level, end, 1.6f).color(0xFF3CE0DC).send();
                ColossusFx.beamEnd(level, end);
                // Flooding happens only where the beam strikes a wall, not at the open end of a
                // miss.
                if (wall.m_6662_() != HitResult.Type.MISS) {
                    TidePoolBlock.flood(level, BlockPos.m_274446_(end), 2.0, 0.5f, 200, mob.m_217043_());
                }
            }
            if (at(82)) {
                mob.setFlag(32, false);
            }
        }
    }

    /** Tide Lash — a whip that hooks whoever it hits and reels them in. */
    static final class TideLash extends Move {
        /**
         * Two follow-up options, into stomp and into crushing_tide. Their numeric fields are read
         * by CombatMove.
         */
        private static final CombatMove.Chain[] CHAINS = {
                new CombatMove.Chain("stomp", 62, 7, 0.7f),
                new CombatMove.Chain("crushing_tide", 62, 8, 0.5f)
        };
        /**
         * Entities struck by the lash at 21 and reeled in from 46 to 62. The list is cleared in
         * onStart.
         */
        private final List<LivingEntity> hooked = new ArrayList<>();
        /**
         * The aim point, updated while tracking. At 21 it is replaced by the actual tip.
         */
        private Vec3 end = Vec3.f_82478_;

        TideLash(TideboundColossusEntity c) {
            super(c, "tide_lash");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 74; }
        @Override public int cooldown() { return 220; }
        @Override public double minRange() { return 7; }
        @Override public double maxRange() { return 24; }
        @Override public int tags() { return 526; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "cast"; }
        @Override public int recoveryFrom() { return 62; }
        @Override public CombatMove.Chain[] chains() { return CHAINS; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            hooked.clear();
            // Without a target, the lash aims 12 blocks straight ahead.
            end = target != null ? target.m_20182_() : ahead(12, 0, 0);
        }

        /** Where the lash starts, raised above the ground. */
        private Vec3 crown() {
            // The lash starts 3.2 blocks ahead and 2.6 blocks up, not from the feet.
            return ahead(3.2, 0.5, 2.6);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            if (before(16) && target != null) {
                track(target, 8);
                // The end follows the target until the move commits.
                end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            }
            if (at(12)) {
                // The telegraph length is the flat distance to the aim point plus 1.5, capped at
                // 24.
                Vfx.telegraphLine(level, feet().m_82520_(0, 0.06, 0), mob.m_146908_(),
                        (float) Math.min(24.0, Hits.flat(feet(), end) + 1.5), 1.8f)
                        .color(WARN).color2(WARN_DEEP).duration(until(21)).send();
            }
            if (at(16)) {
                commit(30);
            }
            if (at(21)) {
                Vec3 from = crown();
                Vec3 dir = end.m_82546_(from);
                // The reach overshoots the aim point by 1.5 and is capped at 24. For example, a
                // point 10 blocks from the crown puts the tip at 11.5, while one 30 blocks away is
                // cut to 24.
                double reach = Math.min(24.0, dir.m_82553_() + 1.5);
                Vec3 tip = from.m_82549_(dir.m_82541_().m_82490_(reach));
                end = tip;
                sound(ModSounds.COLOSSUS_SWING.get(), 2.0f, 1.2f);
                sound(ModSounds.COLOSSUS_WAVE.get(), 1.6f, 1.5f);
                Vfx.lash(level, from, tip, 0.55f).attach(mob).color(0xFF3CE0DC).color2(0xFFE8FFFF)
                        .duration(until(62)).send();
                Vfx.splash(level, tip, 2).color(0xFF3CE0DC).send();
                ColossusFx.lashTip(level, tip, from);
                // Anyone in the line with a half-width of 1.2 who takes the 0.6 strike is hooked
                // and soaked. Players are also sent a hooked message.
                for (LivingEntity e : Hits.inLine(mob, from, tip, 1.2, 2.6)) {
                    if (Hits.strike(mob, e, 0.6f, true)) {
                        hooked.add(e);
                        soak(e);
                        hitFeedback(e, false);
                        if (e instanceof ServerPlayer p) {
                            p.m_5661_(Component.m_237115_("message.melvadex.colossus.hooked")
                                    .m_130940_(ChatFormatting.RED), true);
                        }
                    }
                }
            }
            if (between(46, 62)) { // reel the hooked entities in
                if (at(46)) {
                    sound(ModSounds.COLOSSUS_CHAIN.get(), 2.0f, 1.0f);
                }
                // The reel point is 4.2 blocks ahead and is recomputed each tick, so it follows
                // the Colossus.
                Vec3 to = ahead(4.2, 0, 0);
                for (LivingEntity e : hooked) {
                    // Entities for which m_6084_ is false are skipped, as are those already within
                    // 1.5 flat blocks of the reel point.
                    if (e.m_6084_() && Hits.flat(e.m_20182_(), to) > 1.5) {
                        Vec3 d = to.m_82546_(e.m_20182_());
                        // The speed is 0.35 per block of distance, capped at 1.1. An entity 2
                        // blocks away moves at 0.7, while one 6 blocks away is capped at 1.1.
                        Vec3 v = d.m_82541_().m_82490_(Math.min(1.1, d.m_82553_() * 0.35));
                        e.m_20334_(v.f_82479_, Math.max(0.12, v.f_82480_ * 0.5), v.f_82481_); // the hook always lifts them
                        e.f_19864_ = true;
                        // f_19789_ is set to 0 on every reel tick while the entity is lifted and
                        // dragged.
                        e.f_19789_ = 0;
                    }
                }
            }
        }
    }

    /** Riptide — a flooding charge that stops at walls. */
    static final class Riptide extends Move {
        /**
         * Keys of entities already hit during this charge, cleared in onStart, so each entity is
         * hit at most once per charge.
         */
        private final Set<Integer> done = new HashSet<>();
        /**
         * Set when the Colossus hits a wall. It blocks the rest of the 20 to 38 charge window.
         */
        private boolean stopped;

        Riptide(TideboundColossusEntity c) {
            super(c, "riptide");
        }

        @Override public int phases() { return 7; }
        @Override public int length() { return 60; }
        @Override public int cooldown() { return 200; }
        @Override public double minRange() { return 8; }
        @Override public double maxRange() { return 24; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 32; }
        @Override public String animation() { return "charge"; }
        @Override public int recoveryFrom() { return 38; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            done.clear();
            stopped = false;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            if (before(16)) {
                track(target, 8);
            }
            if (at(4)) {
                Vfx.telegraphLine(level, feet().m_82520_(0, 0.06, 0), mob.m_146908_(), 15, 4.4f)
                        .color(WARN).color2(WARN_DEEP).duration(until(20)).send();
            }
            if (at(16)) {
                commit(40);
                sound(ModSounds.COLOSSUS_WAVE.get(), 2.2f, 1.25f);
            }
            if (between(20, 38) && !stopped) {
                // The forward lunge is reapplied on every tick of the charge window until a wall
                // stops it.
                lunge(0.82);
                // Every second tick, a splash, a bow wave and a 2.2-radius flood are placed at the
                // mob's current position, leaving a flooded trail.
                if (every(2)) {
                    Vfx.splash(level, feet(), 2.6f).color(0xFF3CE0DC).send();
                    ColossusFx.bowWave(level, mob);
                    TidePoolBlock.flood(level, mob.m_20183_(), 2.2, 0.5f, 220, mob.m_217043_());
                }
                // Hits are tested in a 2.5-radius zone 1.8 blocks ahead. Victims are thrown along
                // the charge direction at 1.6 and 0.55 upward.
                for (LivingEntity e : Hits.inRadius(mob, ahead(1.8, 0, 0), 2.5, 4)) {
                    if (done.add(e.m_19879_()) && Hits.strike(mob, e, 1.4f, true)) {
                        Vec3 f = forward();
                        e.m_5997_(f.f_82479_ * 1.6, 0.55, f.f_82481_ * 1.6);
                        e.f_19864_ = true;
                        hitFeedback(e, true);
                    }
                }
                // Wall contact is ignored until two ticks after the scaled start of the charge.
                // For example, if scaleTicks(20) is 20, age() must exceed 22. This keeps contact
                // from before the charge starting from ending it at once.
                if (mob.f_19862_ && age() > mob.scaleTicks(20) + 2) {
                    stopped = true; // hitting a wall ends the charge and costs poise
                    impact(ground(ahead(1.6, 0, 0)), 3f, 1.8f);
                    mob.losePoise(14f);
                    // Velocity is zeroed so the stopped Colossus does not slide.
                    mob.m_20256_(Vec3.f_82478_);
                }
            }
            // At the end of the window, any remaining velocity is cut to 30%.
            if (at(38)) {
                mob.m_20256_(mob.m_20184_().m_82490_(0.3));
            }
        }
    }

    /** Tidal Collapse — floods the whole arena; only the eddies placed near each player are safe. */
    static final class TidalCollapse extends Move {
        /**
         * Radius of the whole-arena telegraph, the flood visual and the final hit.
         */
        private static final float RADIUS = 22f;
        /**
         * Radius of each safe eddy's ring. The safety test adds 0.4 on top of it.
         */
        private static final float EDDY = 2.8f;
        /**
         * Eddy ground positions for the current use, filled at mark 22, read at 94 and cleared in
         * both onStart and onStop.
         */
        private final List<Vec3> eddies = new ArrayList<>();

        TidalCollapse(TideboundColossusEntity c) {
            super(c, "tidal_collapse");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 148; }
        @Override public int cooldown() { return 600; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 40; }
        @Override public String animation() { return "collapse"; }
        @Override public int recoveryFrom() { return 98; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            eddies.clear();
            // Commits for 124 ticks as soon as it starts, so the whole build-up and collapse play
            // out in one go.
            commit(124);
            sound(ModSounds.COLOSSUS_ROAR.get(), 2.6f, 0.7f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // The centre is taken from feet() on every tick and is used for the telegraph, the
            // shake and the final hit.
            Vec3 c = feet();
            if (at(22)) {
                // Ticks remaining until the collapse at 94. Visual durations are stretched a few
                // ticks past it.
                int hang = until(94);
                mob.setFlag(32, true);
                mob.setFlag(16, true);
                sound(ModSounds.COLOSSUS_CHARGE.get(), 2.6f, 0.7f);
                sound(ModSounds.COLOSSUS_WHIRLPOOL.get(), 2.4f, 0.6f);
                Vfx.telegraphCircle(level, c.m_82520_(0, 0.05, 0), RADIUS)
                        .color(WARN).color2(WARN_DEEP).duration(hang).send();
                Vfx.flood(level, c, RADIUS, 0.5f).color(0xFF3CE0DC).color2(0xFF0A5A66).p(2, 1)
                        .duration(hang + 3).send();
                // One eddy near each player on free ground, falling back to a spot further from the centre.
                List<Vec3> wanted = new ArrayList<>();
                for (ServerPlayer p : mob.combatants()) {
                    Vec3 spot = null;
                    // Up to ten tries pick a random direction and a distance of 6 to 9 blocks from
                    // the player.
                    for (int i = 0; i < 10 && spot == null; i++) {
                        Vec3 w = p.m_20182_().m_82549_(Vec3.m_82498_(0, mob.m_217043_().m_188501_() * 360)
                                .m_82490_(6 + mob.m_217043_().m_188501_() * 3));
                        double d = Hits.flat(w, c);
                        // A spot is accepted if it lies more than 5 and less than 20 flat blocks
                        // from the centre, and if the player's bounding box moved there
                        // horizontally passes m_45772_.
                        if (d > 5 && d < 20 && level.m_45772_(p.m_20191_()
                                .m_82383_(w.m_82546_(p.m_20182_()).m_82542_(1, 0, 1)))) {
                            spot = w;
                        }
                    }
                    if (spot == null) {
                        Vec3 away = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                        // If every try fails, the spot is placed along the player's outward
                        // direction at the player's distance plus 6, clamped to 6 to 19. For
                        // example, a player 4 blocks out gets a spot 10 blocks out, and one 16
                        // blocks out gets 19. A player within 0.1 of the centre uses the +X
                        // direction.
                        spot = c.m_82549_((away.m_82556_() < 0.01 ? new Vec3(1, 0, 0) : away.m_82541_())
                                .m_82490_(Mth.m_14008_(away.m_82553_() + 6, 6, 19.0)));
                    }
                    wanted.add(spot);
                }
                // The extra eddy is placed in a random direction at 9 plus m_188503_(8) blocks
                // from the centre.
                wanted.add(c.m_82549_(Vec3.m_82498_(0, mob.m_217043_().m_188501_() * 360)
                        .m_82490_(9 + mob.m_217043_().m_188503_(8)))); // plus one random eddy
                for (Vec3 w : wanted) {
                    Vec3 g = ground(w);
                    eddies.add(g);
                    Vfx.ring(level, g.m_82520_(0, 0.12, 0), EDDY, EDDY - 0.5f, 0.5f)
                            .color(0xFFE8FFFF).color2(0xFFFFE9A8).duration(hang + 6).send();
                    Vfx.pillar(level, g, 0.5f, 7f)
                            .color(0xFFE8FFFF).color2(0xFFFFE9A8).duration(hang + 6).send();
                    // Each eddy spot is drained with drain(g, 3, 2) on its own ground.
                    TidePoolBlock.drain(level, BlockPos.m_274446_(g), 3, 2);
                }
                ColossusFx.collapseRise(level, c, RADIUS, eddies, EDDY, hang);
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component.m_237115_("message.melvadex.colossus.collapse")
                            .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
                }
            }
            if (between(22, 94) && every(6)) {
                // The shake builds every 6 ticks, from 0.4 at mark 22 to 1.3 at 94.
                ScreenFx.shake(level, c, 0.4f + 0.9f * span(22, 94), 8, 30);
                Vfx.burst(level, c.m_82520_(0, 9, 0), 14, 0.2f, 9f, 13, 3)
                        .color(0xFF3CE0DC).send();
            }
            if (at(94)) {
                mob.setFlag(32, false);
                mob.setFlag(16, false);
                impact(ground(ahead(3.4, 0, 0)), 6f, 3f);
                sound(ModSounds.COLOSSUS_WAVE.get(), 3f, 0.6f);
                Vfx.flood(level, c, RADIUS, 2.4f).color(0xFF3CE0DC).color2(0xFF0A5A66)
                        .duration(50).send();
                Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 2, RADIUS, 3.4f)
                        .color(0xFFE8FFFF).color2(0xFF3CE0DC).duration(20).send();
                ColossusFx.collapseFall(level, c, RADIUS);
                ScreenFx.impactFrame(level, c, 40, 0xDFFFFA, 2);
                ScreenFx.distort(level, c.m_82520_(0, 2, 0), 48, 2.2f, 30);
                ScreenFx.aberration(level, c, 40, 1.6f, 24);
                // Everyone within RADIUS is checked against every eddy. Being within EDDY + 0.4 =
                // 3.2 flat blocks of any one of them marks the entity safe.
                for (LivingEntity e : Hits.inRadius(mob, c, RADIUS, 12)) {
                    boolean safe = false;
                    for (Vec3 eddy : eddies) {
                        safe |= Hits.flat(e.m_20182_(), eddy) <= EDDY + 0.4;
                    }
                    // Those who are not safe take a 0.55 sunder. Only if it lands are they shoved,
                    // soaked and given feedback, so a refused sunder also skips those steps.
                    if (safe || !Hits.sunder(mob, e, 0.55f)) {
                        continue; // standing in an eddy avoids the hit
                    }
                    Hits.shove(e, c, 1.4, 0.7);
                    soak(e);
                    hitFeedback(e, true);
                }
                // The lasting flood covers RADIUS - 6 = 16 blocks around the mob's own block.
                TidePoolBlock.flood(level, mob.m_20183_(), RADIUS - 6, 0.6f, 500, mob.m_217043_());
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clearing eddies here as well as in onStart drops the positions even when the move is
            // interrupted.
            eddies.clear();
        }
    }
}
