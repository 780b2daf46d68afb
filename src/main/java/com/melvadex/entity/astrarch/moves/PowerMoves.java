/*
 * Builds the boss's heavier attacks as AstrarchMove subclasses, each run tick by tick through
 * onTick, with the base class's helpers (at, before, between, every, until) keyed to the tick
 * count within one use. Each class reports its timing, range and selection numbers through
 * overrides and keeps only per-use state, which onStart or onStop resets. Every onTick first calls
 * boss.steer with a zero vector. A move then telegraphs an area and applies damage through base
 * helpers or BossCombat, with visuals sent through Vfx and AstrarchFx. MeridianSweep hands its
 * damage to a Sweep hazard that the boss keeps ticking after the move ends, and Tempest defers its
 * strikes with later.
 */
package com.melvadex.entity.astrarch.moves;

import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.AstrarchMove;
import com.melvadex.entity.astrarch.DebrisEntity;
import com.melvadex.entity.boss.BossCombat;
import com.melvadex.vfx.Vfx;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Astrarch's power moves: seize, debris, repulse, the arc and its chain,
 * the lance, the pillar sweep, the echoes, the tempest and the event horizon.
 */
public final class PowerMoves {

    /**
     * Only a holder for the nested move classes, so it is never instantiated.
     */
    private PowerMoves() {}

    // ── Gravity Seize: mark, hold, slam ───────────────────────

    public static final class GravitySeize extends AstrarchMove {
        /**
         * Ground point taken from the target's position at tick 3. It stays null when there was no
         * target, and that skips the grab and everything after it.
         */
        @Nullable private Vec3 mark;
        /**
         * The victim caught at the grab tick. It is cleared when the victim dies, after the slam
         * damage, and on any stop.
         */
        @Nullable private LivingEntity held;

        public GravitySeize(AstrarchEntity boss) { super(boss, "gravity_seize"); }

        /**
         * These are the move's own ticks: the slam at 42 and its damage at 44 both land before
         * recoveryFrom (46), which itself falls inside length (63).
         */
        @Override public int phases() { return 7; }
        @Override public int length() { return 63; }
        @Override public int cooldown() { return 230; }
        @Override public double minRange() { return 2.5; }
        @Override public double maxRange() { return 15.0; }
        @Override public int tags() { return 10; }
        @Override public int weight() { return 7; }
        @Override public String animation() { return "seize"; }
        @Override public int recoveryFrom() { return 46; }

        @Override
        protected void onStart(@Nullable LivingEntity target) { mark = null; held = null; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The pull runs from grab to slam - 1, and the slam damage lands two ticks after slam.
            final int grab = 15, slam = 42;
            boss.steer(Vec3.f_82478_, 0);
            // While a victim is held, the boss turns toward it rather than toward the original
            // target, and it stops turning once the slam tick is reached.
            if (before(slam)) track(held != null ? held : target, 14f);

            // The circle and ring both last until the grab tick, so the warning ends exactly when
            // the catch is tested.
            if (at(3) && target != null) {
                // Mark the spot where the target stands.
                mark = target.m_20182_();
                circleTelegraph(mark, 2.4f, until(grab), -6664961);
                Vfx.ring(level(), mark.m_82520_(0, 0.08, 0), 4.5f, 2.4f, 0.5f)
                    .color(-6664961).color2(-6664961).duration(until(grab)).send();
                sound(com.melvadex.registry.ModSounds.ASTRARCH_GRAB.get(), 1.8f, 1.0f);
            }
            // The box reaches 2.6 horizontally and 3 vertically, and the predicate then keeps only
            // victims within 2.4 horizontally, the telegraph's radius. Of those, the one nearest
            // the mark in full 3D distance is held. For example, one victim 1 block off at the
            // same height beats another 0.5 off but 2 blocks higher.
            if (at(grab) && mark != null) {
                // It holds whichever victim is closest to the mark.
                held = BossCombat.victims(boss,
                        new AABB(mark, mark).m_82377_(2.6, 3.0, 2.6),
                        v -> v.m_20182_().m_82542_(1, 0, 1)
                              .m_82554_(mark.m_82542_(1, 0, 1)) <= 2.4)
                    .stream().min(java.util.Comparator.comparingDouble(v -> v.m_20238_(mark)))
                    .orElse(null);
                // Feedback only plays on a catch. On a miss held stays null and the rest of the
                // move does nothing but track.
                if (held != null) {
                    sound(com.melvadex.registry.ModSounds.ASTRARCH_GRAB.get(), 2.0f, 1.4f);
                    Vfx.flash(level(), held.m_20182_().m_82520_(0, 1.0, 0), 2.0f)
                        .color(-6664961).color2(-6664961).duration(8).send();
                    com.melvadex.fight.fx.AstrarchFx.hold(level(), held, until(slam));
                }
            }
            // Held: pulled up to a point above the mark.
            if (held != null && !held.m_6084_()) held = null;
            if (held != null && mark != null && between(grab, slam - 1)) {
                Vec3 hold = mark.m_82520_(0, 3.3, 0);
                Vec3 d = hold.m_82546_(held.m_20182_());
                // Velocity is set to 35% of the remaining offset each tick, so the victim eases
                // toward the point. For example, 3.3 blocks below the point gives an upward speed
                // of 1.155, and 1 block gives 0.35. Fall distance is zeroed and the hurt flag set
                // on each tick.
                held.m_20256_(d.m_82490_(0.35));
                held.f_19789_ = 0;
                held.f_19864_ = true;
                // Every third tick of the hold, a lightning line and burst run from the boss's off
                // hand to the victim's mid-height.
                if (every(3)) {
                    // Constant arcs between boss and held target: a live
                    // line of current, not a single zap.
                    Vec3 body = held.m_20182_().m_82520_(0, held.m_20206_() * 0.5, 0);
                    Vfx.lightning(level(), offHand(), body, 0.22f)
                        .color(-6664961).color2(-53192).duration(4).send();
                    com.melvadex.fight.fx.AstrarchFx.bolt(level(), offHand(), body,
                        1.0f, 1, 0.4f, 4, false);
                    Vfx.burst(level(), body, 5, 0.12f, 1.3f, 0, 4).color(-6664961).send();
                }
            }
            // Sends the victim straight down at 2.4 per tick. Damage waits two ticks so the drop
            // plays first.
            if (at(slam) && held != null) {
                held.m_20334_(0, -2.4, 0);
                held.f_19864_ = true;
            }
            if (at(slam + 2) && held != null) {
                // The impact point uses the victim's horizontal position but the mark's height, so
                // the blast and ground effect sit on the floor the victim was lifted from.
                Vec3 g = new Vec3(held.m_20185_(),
                    mark != null ? mark.f_82480_ : held.m_20186_(), held.m_20189_());
                held.f_19789_ = 0;
                // Damage is the boss's attack attribute times 1.7 times damageScale. For example,
                // an attack of 10 at scale 1 deals 17, and the 3-block blast then hits around that
                // point as well.
                float damage = (float) boss.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_)
                    * 1.7f * boss.damageScale();
                held.m_6469_(boss.m_269291_().m_269104_(boss, boss), damage);
                blast(g, 3.0, 0.6f, BossCombat.Element.PHYSICAL, 0.8, false);
                groundImpact(g, 4.5f, 2.2f);
                boss.hitstop(3);
                // Clearing held ends the move's effect on the victim, so no later tick can repeat
                // the slam.
                held = null;
            }
        }

        @Override
        protected void onStop(boolean interrupted) { held = null; }
    }

    // ── Debris Barrage: five rocks, each telegraphed before launch

    public static final class DebrisBarrage extends AstrarchMove {
        /**
         * Rock i here is the rock that fires at fire[i]. The list is empty before tick 13 and
         * cleared on start and stop.
         */
        private final java.util.List<DebrisEntity> rocks = new java.util.ArrayList<>();

        public DebrisBarrage(AstrarchEntity boss) { super(boss, "debris_barrage"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 71; }
        @Override public int cooldown() { return 210; }
        @Override public double minRange() { return 6.0; }
        @Override public double maxRange() { return 28.0; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 8; }
        @Override public String animation() { return "debris"; }
        @Override public int recoveryFrom() { return 58; }

        /**
         * Emptying the list here keeps rocks from an earlier use out of this use's firing loop.
         */
        @Override protected void onStart(@Nullable LivingEntity target) { rocks.clear(); }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            boss.steer(Vec3.f_82478_, 0);
            track(target, 9f);
            ServerLevel level = level();
            if (at(13)) {
                // Spawns five rocks 3 blocks out, at yaw offsets of 110 to 250 degrees in
                // 35-degree steps, a fan on the far side of the boss's facing. For example, i = 2
                // gives +180, directly behind.
                for (int i = 0; i < 5; i++) {
                    float ang = (boss.m_146908_() + 110 + i * 35) * 0.017453292F;
                    Vec3 from = feet().m_82520_(-Mth.m_14031_(ang) * 3.0, 0, Mth.m_14089_(ang) * 3.0);
                    // Reads the block half a block under each spawn point and hands that floor to
                    // the rock.
                    var floor = level.m_8055_(
                        net.minecraft.core.BlockPos.m_274561_(from.f_82479_, from.f_82480_ - 0.5, from.f_82481_));
                    DebrisEntity rock = new DebrisEntity(level, boss, from, i, floor);
                    level.m_7967_(rock);
                    rocks.add(rock);
                    // Each lift effect lasts until that rock's launch tick, 31 + i * 6, which
                    // matches the fire array below.
                    com.melvadex.fight.fx.AstrarchFx.debrisLift(level, rock, from,
                        until(31 + i * 6));
                }
                level.m_5594_(null, boss.m_20183_(),
                    net.minecraft.sounds.SoundEvents.f_144108_, boss.m_5720_(), 2.0f, 0.6f);
                com.melvadex.vfx.ScreenFx.shake(level, feet(), 1.2f, 12, 24.0);
                sound(com.melvadex.registry.ModSounds.ASTRARCH_GRAB.get(), 1.6f, 0.8f);
            }
            // Each rock gets its own read and its own launch.
            int[] fire = {31, 37, 43, 49, 55};
            // Bounding by rocks.size() makes the loop a no-op before the spawn tick or if no rocks
            // were recorded.
            for (int i = 0; i < fire.length && i < rocks.size(); i++) {
                DebrisEntity rock = rocks.get(i);
                // Five ticks before its launch, each live rock aims at where the target is
                // predicted to be six ticks ahead, raised 0.9. The line telegraph starts under the
                // rock at the aim's height, runs the horizontal gap plus 2 blocks, and lasts until
                // 4 ticks past launch.
                if (at(fire[i] - 5) && target != null && rock.m_6084_()) {
                    Vec3 aim = lead(target, 6);
                    rock.aimAt(aim.m_82520_(0, 0.9, 0));
                    Vec3 d = aim.m_82546_(rock.m_20182_()).m_82542_(1, 0, 1);
                    lineTelegraph(new Vec3(rock.m_20185_(), aim.f_82480_, rock.m_20189_()),
                        com.melvadex.entity.astrarch.AstrarchEntity.yawTo(rock.m_20182_(), aim),
                        (float) d.m_82553_() + 2f, 1.3f, until(fire[i]) + 4);
                }
                // A live rock launches at its tick even when there was no target to aim it five
                // ticks before.
                if (at(fire[i]) && rock.m_6084_()) {
                    rock.launch();
                    com.melvadex.fight.fx.AstrarchFx.debrisLaunch(level, rock.m_20182_());
                    sound(com.melvadex.registry.ModSounds.ASTRARCH_SWING_HEAVY.get(),
                        1.6f, 0.6f);
                }
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Rocks that were never launched crumble.
            for (DebrisEntity rock : rocks) if (rock.m_6084_() && !rock.isLaunched()) rock.crumble();
            rocks.clear();
        }
    }

    // ── Repulse: clear the floor around the boss ──────────────

    public static final class Repulse extends AstrarchMove {
        /**
         * Shared by the telegraph, the blast and the visuals, so the warned circle and the damaged
         * area agree.
         */
        public static final float RADIUS = 7f;

        public Repulse(AstrarchEntity boss) { super(boss, "repulse"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 41; }
        @Override public int cooldown() { return 170; }
        /**
         * No minRange override, so the base class value applies.
         */
        @Override public double maxRange() { return 6.0; }
        @Override public int tags() { return 56; }
        @Override public int weight() { return 6; }
        @Override public int recoveryFrom() { return 24; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The single tick at which the blast and projectile push happen.
            final int burst = 21;
            ServerLevel level = level();
            boss.steer(Vec3.f_82478_, 0);
            if (at(2)) {
                // The floor circle lasts from tick 2 until the burst tick.
                circleTelegraph(feet(), RADIUS, until(burst), -6664961);
                sound(com.melvadex.registry.ModSounds.ASTRARCH_GRAB.get(), 1.8f, 0.7f);
            }
            // Before the burst, charge effects gather at the chest on every second tick.
            if (before(burst) && every(2)) {
                Vfx.burst(level, chest(), 7, 0.3f, 5f, 0, 4).color(-6664961).send();
                com.melvadex.fight.fx.AstrarchFx.gather(level, chest(), 5.0f);
            }
            if (at(burst)) {
                Vec3 c = feet();
                blast(c, RADIUS, 0.9f, BossCombat.Element.PHYSICAL, 1.0, true);
                // Projectiles nearby are taken over by the boss and
                // flung away from it, fast.
                for (net.minecraft.world.entity.projectile.Projectile p :
                        level.m_45976_(net.minecraft.world.entity.projectile.Projectile.class,
                        new AABB(c, c).m_82377_(8, 5, 8))) {
                    Vec3 away = p.m_20182_().m_82546_(chest());
                    p.m_5602_(boss);
                    p.m_20256_(
                        (away.m_82556_() < 1.0e-4 ? forward() : away.m_82541_()).m_82490_(1.4));
                    p.f_19864_ = true;
                }
                Vfx.shockwave(level, c, 0.5f, RADIUS + 1.5f, 2.6f).style(8)
                    .color(-6664961).duration(14).send();
                Vfx.dome(level, chest(), 0.5f, RADIUS).color(-6664961).color2(-6664961).duration(12).send();
                com.melvadex.fight.fx.AstrarchFx.repulse(level, c, RADIUS + 1.5f, 14);
                Vfx.burst(level, c.m_82520_(0, 0.3, 0), 30, 0.5f, 1.0f, 8, 1).color(-14015440).send();
                com.melvadex.vfx.ScreenFx.distort(level, chest(), 40, 1.5f, 18);
                com.melvadex.vfx.ScreenFx.shake(level, c, 2.4f, 14, 32.0);
                sound(com.melvadex.registry.ModSounds.ASTRARCH_PUSH.get(), 2.4f, 1.0f);
            }
        }
    }

    // ── Umbral Arc: the focused bolt + chain ──────────────────

    public static final class UmbralArc extends AstrarchMove {
        /**
         * Direction of the bolt from the off hand. It starts as +Z and is replaced at tick 11,
         * before the fire tick reads it.
         */
        private Vec3 aim = new Vec3(0, 0, 1);

        public UmbralArc(AstrarchEntity boss) { super(boss, "umbral_arc"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 43; }
        @Override public int cooldown() { return 110; }
        @Override public double minRange() { return 5.0; }
        @Override public double maxRange() { return 30.0; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "arc"; }
        @Override public int recoveryFrom() { return 23; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int fire = 20;
            ServerLevel level = level();
            boss.steer(Vec3.f_82478_, 0);
            // The charge point sits 1.2 above the chest and 0.8 to the boss's left.
            Vec3 raised = chest().m_82520_(0, 1.2, 0).m_82549_(right().m_82490_(-0.8));
            // Until tick 11 the boss turns quickly and crackles at the raised point every third
            // tick.
            if (before(fire - 9)) {
                track(target, 16f);
                if (every(3)) {
                    Vfx.burst(level, raised, 5, 0.1f, 0.5f, 1, 0).color(-6664961).send();
                    Vfx.lightning(level, raised, raised.m_82520_(boss.m_217043_().m_188583_(),
                            boss.m_217043_().m_188583_() * 0.6, boss.m_217043_().m_188583_()), 0.1f)
                        .color(-53192).color2(-6664961).duration(3).send();
                    com.melvadex.fight.fx.AstrarchFx.charge(level, raised);
                }
            }
            if (at(2)) sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_CAST.get(), 1.8f, 1.0f);
            if (at(fire - 9)) {
                // Without a target the bolt aims 10 blocks ahead of the chest. Otherwise it aims
                // at the target's mid-height, predicted 4 ticks ahead.
                Vec3 at = target == null ? chest().m_82549_(forward().m_82490_(10))
                    : lead(target, 4).m_82520_(0, target.m_20206_() * 0.5, 0);
                boss.faceNow(at);
                commit(14);
                // The aim is frozen here, so movement in the 9 ticks before firing does not steer
                // the bolt.
                aim = at.m_82546_(offHand()).m_82541_();
                // The telegraph follows the yaw just set by faceNow and is 21 long, the same
                // length as the bolt.
                lineTelegraph(feet(), boss.m_146908_(), 21f, 1.7f, until(fire)); // beam along predicted line
            }
            if (at(fire)) {
                // The bolt runs 21 blocks from the off hand and is cut short at the first
                // colliding block, ignoring fluids.
                Vec3 from = offHand(), end = from.m_82549_(aim.m_82490_(21));
                var wall = level.m_45547_(new net.minecraft.world.level.ClipContext(from, end,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, boss));
                if (wall.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS)
                    end = wall.m_82450_();
                // Everything close enough to the bolt's line is struck.
                java.util.List<LivingEntity> struck = new java.util.ArrayList<>();
                // Candidates come from the bolt's box grown by 2. Each body's mid-height point is
                // projected onto the segment, with u clamped to 0..1 so the ends count as the
                // nearest points.
                for (LivingEntity e : BossCombat.victims(boss,
                        new AABB(from, end).m_82400_(2.0), v -> true)) {
                    Vec3 p = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                    Vec3 ab = end.m_82546_(from);
                    double u = Mth.m_14008_(p.m_82546_(from).m_82526_(ab) / ab.m_82556_(), 0, 1);
                    // A body is struck when that point lies within 0.95 plus half its width of the
                    // segment. For example, a width of 0.6 allows 1.25 blocks.
                    if (from.m_82549_(ab.m_82490_(u)).m_82554_(p) <= 0.95 + e.m_20205_() * 0.5)
                        struck.add(e);
                }
                Vfx.bolt(level, from, end, 0.42f).duration(10).send();
                com.melvadex.fight.fx.AstrarchFx.bolt(level, from, end,
                    2.0f, 3, 0.8f, 10, true);
                Vfx.flash(level, end, 2.2f).style(8).duration(8).send();
                Vfx.flash(level, from, 1.6f).style(8).duration(6).send();
                sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), 2.2f, 1.0f);
                com.melvadex.vfx.ScreenFx.shake(level, from, 0.9f, 6, 20.0);
                // Seeding the chain list with every direct hit keeps hops from striking them
                // again.
                java.util.List<LivingEntity> chained = new java.util.ArrayList<>(struck);
                for (LivingEntity e : struck) strike(e, 1.1f, BossCombat.Element.UMBRAL, 0.3, false);
                // Up to three jumps, each to the nearest victim not yet hit.
                LivingEntity last = struck.isEmpty() ? null : struck.get(0);
                // Up to three hops. Each hop goes to the victim nearest the previous one, searched
                // within 7 blocks of its box, and the loop stops early when none remain. Each hop
                // strikes at 0.7 against 1.1 for a direct hit.
                for (int hop = 0; hop < 3 && last != null; hop++) {
                    final LivingEntity prev = last;
                    LivingEntity next = BossCombat.victims(boss,
                            prev.m_20191_().m_82400_(7), v -> !chained.contains(v))
                        .stream().min(java.util.Comparator.comparingDouble(v -> v.m_20280_(prev)))
                        .orElse(null);
                    if (next == null) break;
                    chained.add(next);
                    Vfx.bolt(level,
                        prev.m_20182_().m_82520_(0, 1, 0), next.m_20182_().m_82520_(0, 1, 0), 0.26f)
                        .p(4, 1f).duration(9).send();
                    com.melvadex.fight.fx.AstrarchFx.bolt(level, prev.m_20182_().m_82520_(0, 1, 0),
                        next.m_20182_().m_82520_(0, 1, 0), 1.0f, 1, 0.5f, 9, true);
                    BossCombat.strike(boss, next, 0.7f, BossCombat.Element.UMBRAL, 0);
                    last = next;
                }
            }
        }
    }

    // ── Storm Lance: the grounded line, turned by the head ────

    public static final class StormLance extends AstrarchMove {
        /**
         * Shared by the telegraph, the attached beam visual and the damage ray.
         */
        private static final float LENGTH = 22f;

        public StormLance(AstrarchEntity boss) { super(boss, "storm_lance"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 75; }
        @Override public int cooldown() { return 260; }
        @Override public double minRange() { return 5.0; }
        @Override public double maxRange() { return 28.0; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 7; }
        @Override public String animation() { return "lance"; }
        @Override public int recoveryFrom() { return 63; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_CAST.get(), 2.0f, 0.8f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The beam is live from tick 21 to tick 61.
            final int on = 21, off = 61;
            ServerLevel level = level();
            boss.steer(Vec3.f_82478_, 0);
            // Turns fast until the beam is live, then slowly; a little
            // faster from phase 3.
            float turn = before(on) ? 14f : boss.getPhase() >= 3 ? 2.3f : 1.7f;
            track(target, turn);
            if (target != null) {
                boss.setHeadAim(true);
                boss.m_21563_().m_24950_(target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), turn, 12f);
            }
            // Drawn once at tick 4 along the current body yaw. It lasts until the beam turns on.
            if (at(4)) lineTelegraph(feet(), boss.m_146908_(), LENGTH, 1.8f, until(on));
            if (at(on)) {
                Vfx.attachedBeam(level, boss, LENGTH, 0.8f)
                    .p(3, -1f).style(8).duration(until(off)).send();
                sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(), 2.2f, 0.7f);
            }
            if (between(on, off)) {
                // Recomputed every live tick from the look vector and head yaw, so the damage line
                // follows the head as it turns.
                Vec3 look = boss.m_20252_(1f);
                float yaw = boss.m_6080_() * 0.017453292F;
                // A horizontal vector at right angles to the head's yaw. It shifts the origin 0.35
                // sideways, and the origin also sits 0.6 forward at 72% of the boss's height.
                Vec3 side = new Vec3(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw));
                Vec3 from = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.72, 0)
                    .m_82549_(side.m_82490_(0.35)).m_82549_(look.m_82490_(0.6));
                Vec3 end = from.m_82549_(look.m_82490_(LENGTH));
                var wall = level.m_45547_(new net.minecraft.world.level.ClipContext(from, end,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, boss));
                // Clipping to the first colliding block keeps damage from passing through walls.
                if (wall.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS)
                    end = wall.m_82450_();
                // Damage pulses every fourth tick along the look direction, for the clipped length
                // only.
                if (every(4)) {
                    pierce(from, look, from.m_82554_(end), 0.9, 0.45f,
                        BossCombat.Element.UMBRAL, false, 0, null);
                    Vfx.burst(level, end, 8, 0.3f, 0.3f, 1, 0).color(-6664961).send();
                    com.melvadex.fight.fx.AstrarchFx.lanceCrackle(level, from, end);
                }
                if (every(8)) {
                    sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_CAST.get(),
                        1.2f, 1.4f);
                    com.melvadex.vfx.ScreenFx.shake(level, from, 0.5f, 8, 24.0);
                }
            }
            // Head aim ends at the off tick, and onStop repeats this so an interrupted lance does
            // not leave it on.
            if (at(off)) boss.setHeadAim(false);
        }

        @Override
        protected void onStop(boolean interrupted) { boss.setHeadAim(false); }
    }

    // ── Meridian Sweep: rotating pillar beams ─────────────────

    /** Every pillar sends a beam into the arena's hub, and five lasers
     *  sweep around the hub for the hazard's duration, damaging whoever
     *  they cross. */
    public static final class MeridianSweep extends AstrarchMove {
        public MeridianSweep(AstrarchEntity boss) { super(boss, "meridian_sweep"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 51; }
        @Override public int cooldown() { return 520; }
        /**
         * No range overrides, so the base class values apply.
         */
        @Override public int tags() { return 144; }
        @Override public int weight() { return 6; }
        @Override public String animation() { return "command"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            boss.steer(Vec3.f_82478_, 0);
            // Everything happens once at tick 23. The damage then lives on in the hazard after the
            // move ends.
            if (at(23)) {
                ServerLevel level = level();
                var a = boss.arenaOrVirtual();
                Vec3 hub = a.center();
                int duration = 200;
                // Beams stop 1 block inside the arena radius.
                float length = a.radius() - 1f;
                // The five beams are 72 degrees apart, so a random start in 0..72 covers every
                // possible layout.
                float start = boss.m_217043_().m_188501_() * 72f;
                // Spin direction is random, and the speed is in degrees per tick, as the hazard's
                // angle formula shows. At 1.4 the beams turn 280 degrees over the 200-tick
                // duration.
                float omega = (boss.m_217043_().m_188499_() ? 1f : -1f)
                    * (boss.getPhase() >= 3 ? 1.9f : 1.4f);
                var pillars = a.pillars();
                // Indexes five pillars and five colors, so both lists must hold at least five
                // entries.
                for (int i = 0; i < 5; i++) {
                    int color = com.melvadex.entity.astrarch.AstrarchArena.PILLAR_COLORS[i];
                    Vfx.beam(level, pillars.get(i), hub.m_82520_(0, 1.0, 0), 0.5f)
                        .color(color).color2(color).duration(duration).send();
                    Vfx.sweep(level, hub.m_82520_(0, 0.45, 0), length, start + i * 72f, omega)
                        .color(color).color2(color).duration(duration).send();
                }
                Vfx.flash(level, chest().m_82520_(0, 2.4, 0), 3.0f).style(8).duration(14).send();
                com.melvadex.fight.fx.AstrarchFx.pillarRunes(level, pillars,
                    com.melvadex.entity.astrarch.AstrarchArena.PILLAR_COLORS, duration);
                sound(com.melvadex.registry.ModSounds.ASTRARCH_PILLAR_BEAM.get(), 3.0f, 0.8f);
                // Each combatant gets a translated warning, sent with the overlay flag set.
                for (net.minecraft.server.level.ServerPlayer p : boss.combatants())
                    p.m_5661_(net.minecraft.network.chat.Component
                        .m_237115_("message.melvadex.astrarch.sweep")
                        .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
                // The hazard gets the same hub, length, start, spin and duration as the visuals,
                // so damage follows the drawn beams.
                boss.addHazard(new Sweep(hub, length, start, omega, duration));
            }
        }

        /**
         * The boss ticks this hazard and drops it when tick returns true.
         */
        private static final class Sweep implements AstrarchEntity.Hazard {
            private final Vec3 hub;
            private final float length, start, omega;
            private final int duration;
            /**
             * Entity id to the age of its last hit, used for the per-body 14-tick cooldown.
             */
            private final java.util.Map<Integer, Integer> lastHit = new java.util.HashMap<>();
            /**
             * Counts this hazard's own ticks. The first call sees 1.
             */
            private int age;
            Sweep(Vec3 hub, float length, float start, float omega, int duration) {
                this.hub = hub;
                this.length = length;
                this.start = start;
                this.omega = omega;
                this.duration = duration;
            }
            @Override
            public boolean tick(AstrarchEntity boss, ServerLevel level) {
                age++;
                // The first 30 ticks do no damage, and after that bodies are checked only on even
                // ticks.
                if (age > 30 && age % 2 == 0) {
                    // Five finite beams: only a body within reach of a
                    // beam's line is hit, at most once every 14 ticks.
                    AABB box = new AABB(hub, hub).m_82377_(length + 1f, 0, length + 1f)
                        .m_82363_(0, 1.0, 0);
                    for (LivingEntity e : BossCombat.victims(boss, box,
                            v -> v.m_20186_() - hub.f_82480_ < 0.9)) {
                        Vec3 d = e.m_20182_().m_82546_(hub).m_82542_(1, 0, 1);
                        double r = d.m_82553_();
                        // Bodies within 3 blocks of the hub or beyond the beam length are never
                        // hit.
                        if (r < 3.0 || r > length) continue;
                        // The -100 default lets a body's first hit pass the cooldown check.
                        if (age - lastHit.getOrDefault(e.m_19879_(), -100) < 14) continue;
                        // Converts the horizontal offset to a yaw in degrees in the beams' frame.
                        // For example, an offset of (0, 0, 5) gives atan2 = 90, so yaw 0.
                        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90f;
                        for (int i = 0; i < 5; i++) {
                            float beam = start + i * 72f + omega * age;
                            // The wrapped angle gap times the radius approximates the sideways
                            // distance to the beam. For example, 5 degrees at r = 10 gives about
                            // 0.87, under the 1.1 allowed for a body 0.6 wide, so it is hit.
                            double off = Math.abs(Mth.m_14177_(yaw - beam))
                                * 0.017453292F * r;
                            if (off < 0.8 + e.m_20205_() * 0.5) {
                                // The hit time is recorded before striking, so the cooldown runs
                                // even when strike returns false.
                                lastHit.put(e.m_19879_(), age);
                                if (BossCombat.strike(boss, e, 0.7f, BossCombat.Element.UMBRAL, 0.3))
                                    Vfx.burst(level,
                                        e.m_20182_().m_82520_(0, 0.6, 0), 12, 0.25f, 0.3f, 1, 0)
                                        .color(com.melvadex.entity.astrarch
                                            .AstrarchArena.PILLAR_COLORS[i]).send();
                                // At most one beam can hit a body per check.
                                break;
                            }
                        }
                    }
                }
                // Ends after the full duration or as soon as the boss is dead.
                return age >= duration || !boss.m_6084_();
            }
        }
    }

    // ── Echoes: summoned copies around the target ─────────────

    public static final class Echoes extends AstrarchMove {
        public Echoes(AstrarchEntity boss) { super(boss, "echoes"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 47; }
        @Override public int cooldown() { return 700; }
        @Override public int tags() { return 64; }
        @Override public int weight() { return 5; }
        /**
         * Allows only one wave at a time: the move cannot start while any echo is within 48 blocks
         * of the boss.
         */
        @Override public boolean canStart(LivingEntity target) {
            return boss.m_9236_().m_45976_(
                com.melvadex.entity.astrarch.AstrarchEchoEntity.class,
                boss.m_20191_().m_82400_(48)).isEmpty();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            boss.steer(Vec3.f_82478_, 0);
            if (at(25)) {
                ServerLevel level = level();
                // Two echoes, plus one from phase 3, plus one per extra combatant, capped at 4.
                // For example, phase 3 with three players gives 2 + 1 + 2 = 5, capped to 4. Solo
                // before phase 3 gives 2.
                int n = Math.min(4, 2 + (boss.getPhase() >= 3 ? 1 : 0)
                    + Math.max(0, boss.combatants().size() - 1));
                // Echoes ring the target, or the boss's own feet when there is none.
                Vec3 around = target != null ? target.m_20182_() : feet();
                float base = boss.m_217043_().m_188501_() * 6.2831855F;
                for (int i = 0; i < n; i++) {
                    // Evenly spaced around a random base angle, 6 blocks out.
                    float ang = base + 6.2831855F * i / n;
                    Vec3 at = around.m_82520_(Mth.m_14089_(ang) * 6.0, 0, Mth.m_14031_(ang) * 6.0);
                    Vec3 safe = com.melvadex.util.TeleportUtil.findFooting(level, boss.m_6095_(), at, 4);
                    var echo = com.melvadex.registry.ModEntities.ASTRARCH_ECHO.get().m_20615_(level);
                    // A spot with no footing or a failed entity creation is skipped, so fewer than
                    // n echoes can appear.
                    if (safe == null || echo == null) continue;
                    // Each echo is placed on its footing and faces the ring's centre.
                    echo.m_7678_(safe.f_82479_, safe.f_82480_, safe.f_82481_,
                        com.melvadex.entity.astrarch.AstrarchEntity.yawTo(safe, around), 0);
                    echo.setArena(boss.arenaOrVirtual());
                    // The echo is handed the move's target, which may be null.
                    echo.m_6710_(target);
                    level.m_7967_(echo);
                    boss.riftFlash(level, safe);
                    com.melvadex.fight.fx.AstrarchFx.summon(level, safe);
                }
                sound(com.melvadex.registry.ModSounds.ASTRARCH_RIFT_STEP.get(), 2.2f, 0.7f);
                Vfx.ring(level, feet().m_82520_(0, 0.06, 0), 0.5f, 6f, 0.8f)
                    .style(8).duration(16).send();
            }
        }
    }

    // ── Tempest: the storm comes down around it ───────────────

    /** A long channel: the boss rises while lightning strikes near each
     *  combatant and at random points across the arena. */
    public static final class Tempest extends AstrarchMove {
        /**
         * The boss holds its rise pose from tick 23 for 70 ticks, lands at tick 93 and hits the
         * ground at tick 100, before the 114-tick length ends.
         */
        private static final int CHANNEL = 70;

        public Tempest(AstrarchEntity boss) { super(boss, "tempest"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 114; }
        @Override public int cooldown() { return 380; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 7; }
        @Override public String animation() { return "rise"; }
        @Override public int recoveryFrom() { return 97; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_CAST.get(), 2.4f, 0.6f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int rise = 23;
            ServerLevel level = level();
            boss.steer(Vec3.f_82478_, 0);
            track(target, 6f);
            // Pose 2 is set at the rise. The land tick and onStop both return it to 0, so an
            // interrupt does not leave the boss raised.
            if (at(rise)) boss.setPoseState(2);
            // A wave every 6 ticks, from the rise until 12 ticks before landing. A wave at tick 81
            // resolves 16 ticks later at 97, the recoveryFrom tick.
            if (between(rise, rise + CHANNEL - 12) && every(6)) {
                // One strike led at each combatant, plus one at a random
                // point in the arena.
                java.util.List<net.minecraft.server.level.ServerPlayer> party
                    = boss.combatants();
                var a = boss.arenaOrVirtual();
                for (net.minecraft.server.level.ServerPlayer p : party) {
                    // Each combatant's strike is led 9 ticks ahead with a random jitter scaled by
                    // 1.2 on each horizontal axis, and kept at the player's current height.
                    Vec3 at = lead(p, 9).m_82520_(boss.m_217043_().m_188583_() * 1.2, 0,
                        boss.m_217043_().m_188583_() * 1.2);
                    strikeAt(level, new Vec3(at.f_82479_, p.m_20186_(), at.f_82481_));
                }
                float ang = boss.m_217043_().m_188501_() * 6.2831855F;
                // Taking the square root of a uniform value spreads points evenly over the disc's
                // area instead of bunching them at the centre. For example, an arena radius of 20
                // gives points up to 18 from the centre.
                double r = Math.sqrt(boss.m_217043_().m_188501_()) * (a.radius() - 2);
                strikeAt(level, a.center().m_82520_(Mth.m_14089_(ang) * r, 0, Mth.m_14031_(ang) * r));
            }
            if (at(rise + CHANNEL)) { boss.setPoseState(0); boss.playAction("land"); }
            if (at(rise + CHANNEL + 7)) groundImpact(feet(), 4f, 1.4f);
        }

        /**
         * The circle and the delayed strike both use 16 ticks, so the bolt lands as the warning
         * ends. The strike position is captured when it is scheduled.
         */
        private void strikeAt(ServerLevel level, Vec3 at) {
            circleTelegraph(at, 2.3f, 16, -6664961);
            later(16, () -> {
                // The bolt falls from 28 blocks up with a random horizontal offset at the top and
                // ends on the exact telegraphed point.
                Vfx.bolt(level, at.m_82520_(boss.m_217043_().m_188583_() * 3.0, 28.0,
                    boss.m_217043_().m_188583_() * 3.0), at, 0.5f).duration(10).send();
                Vfx.flash(level, at.m_82520_(0, 0.6, 0), 2.6f).style(8).duration(8).send();
                com.melvadex.fight.fx.AstrarchFx.tempestStrike(level, at);
                // The blast radius of 2.3 matches the telegraph circle.
                blast(at, 2.3, 0.9f, BossCombat.Element.UMBRAL, 0.4, false);
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    com.melvadex.registry.ModSounds.ASTRARCH_LIGHTNING_STRIKE.get(),
                    boss.m_5720_(), 2.2f, 0.8f + boss.m_217043_().m_188501_() * 0.4f);
                com.melvadex.vfx.ScreenFx.shake(level, at, 0.9f, 6, 12.0);
            });
        }

        @Override
        protected void onStop(boolean interrupted) { boss.setPoseState(0); }
    }

    // ── Event Horizon: pull in, then cleave ───────────────────

    /** Combatants are pulled toward the boss, then a wide cone in front
     *  of it is cut. */
    public static final class EventHorizon extends AstrarchMove {
        public EventHorizon(AstrarchEntity boss) { super(boss, "event_horizon"); }

        @Override public int phases() { return 4; }
        @Override public int length() { return 55; }
        @Override public int cooldown() { return 240; }

        @Override
        public double minRange() { return 4.0; }

        @Override
        public double maxRange() { return 20.0; }

        /**
         * Ticks 13 to 31 pull, ticks 31 to 35 telegraph the cone, and the cut lands at tick 35.
         */
        @Override public int tags() { return 521; }
        @Override public int weight() { return 9; }
        @Override public String animation() { return "horizon"; }
        @Override public int recoveryFrom() { return 38; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int on = 13, off = 31, hit = 35;
            ServerLevel level = level();
            boss.steer(Vec3.f_82478_, 0);
            // Tracking stops at tick 31, so the cone telegraphed then is the cone that is cut.
            if (before(off)) track(target, 9f);
            if (at(2)) sound(com.melvadex.registry.ModSounds.ASTRARCH_GRAB.get(), 2.2f, 0.6f);
            if (between(on, off)) {
                for (ServerPlayer p : boss.combatants()) {
                    // Horizontal offset from each combatant toward the boss. Players within 2.5
                    // blocks or 20 or more away are not pulled.
                    Vec3 d = boss.m_20182_().m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                    double dist = d.m_82553_();
                    if (dist > 2.5 && dist < 20) {
                        // Scaling by 0.11 / dist adds a fixed 0.11 of velocity per tick whatever
                        // the distance. For example, a player 10 away gets a vector of length 0.11
                        // toward the boss.
                        Vec3 pull = d.m_82490_(0.11 / dist);
                        p.m_5997_(pull.f_82479_, 0, pull.f_82481_);
                        p.f_19864_ = true;
                    }
                }
                if (every(2)) {
                    Vfx.burst(level, chest(), 10, 0.5f, 11f, 0, 4).color(-6664961).send();
                    com.melvadex.fight.fx.AstrarchFx.pull(level, chest());
                }
            }
            if (at(off)) {
                // The commit is 8 ticks (35 - 31 + 4), which runs past the hit tick.
                commit(hit - off + 4);
                // The telegraph uses the same 85 and 4.9 values as the cut, so the warned cone
                // matches the damaged one.
                coneTelegraph(85.0f, 4.9f, until(hit));
                swingSound(true);
            }
            if (at(hit)) {
                cut(0.0f, 85.0f, 4.9, 1.6f, true, 0.8);
                // Two slashes mirrored at plus and minus 35 mark the cut.
                Vfx.slash(level, chest(), boss.m_146908_(), 0, 35, 4.2f, 150, 1.1f).style(8).duration(10).send();
                Vfx.slash(level, chest(), boss.m_146908_(), 0, -35, 4.2f, 150, 1.1f).style(8).duration(10).send();
                com.melvadex.vfx.ScreenFx.shake(level, feet(), 1.6f, 8, 20.0);
            }
        }
    }
}
