/*
 * Runs the two arena-wide ultimates as tick-driven scripts. Each onTick compares the move's clock
 * against fixed keyframe constants through at, between, every and before, and fires telegraphs,
 * visuals, damage and knockback at those points. Both moves start by rift-stepping the boss to the
 * arena center and levitating it. Both test cover with sheltered, a block raycast from the strike
 * point to the victim. Starfall schedules each star's landing with later callbacks. Outside a real
 * arena it swaps its final strike for a Wave hazard that widens a little on every hazard tick.
 * Each onStop clears levitation, so an interrupted cast does not leave the boss floating.
 */
package com.melvadex.entity.astrarch.moves;

import com.melvadex.entity.astrarch.AstrarchArena;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.astrarch.AstrarchMove;
import com.melvadex.entity.boss.BossCombat;
import com.melvadex.fight.fx.AstrarchFx;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The ultimates:
 *
 * <ul>
 *   <li><b>Starfall</b> — a rain of marked falling stars, then a great star over
 *       the whole arena that only cover shelters from.</li>
 *   <li><b>The Singularity</b> — a rift over the arena center pulls everyone in,
 *       then collapses; cover shelters from both.</li>
 * </ul>
 */
public final class Ultimates {
    /**
     * Static holder only.
     */
    private Ultimates() {}

    /** A block between the strike point and the victim counts as cover. */
    static boolean sheltered(AstrarchEntity boss, Vec3 from, LivingEntity victim) {
        // The ray aims at 60% of the victim's height and checks block colliders only, ignoring
        // fluids. Any hit means shelter, so a single block in the line is enough cover.
        Vec3 to = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        return boss.m_9236_()
                        .m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, boss))
                        .m_6662_()
                != HitResult.Type.MISS;
    }

    // ---- Starfall --------------------------------------------------------------

    public static final class Starfall extends AstrarchMove {
        /**
         * Keyframe ticks in unscaled form; the move helpers and scaleTicks map them onto the
         * running clock. Stars fall from FIRST to LAST. The great star is marked at GREAT and
         * strikes 40 ticks later at IMPACT, and the descent starts at DOWN.
         */
        private static final int FIRST = 60;
        private static final int LAST = 170;
        private static final int GREAT = 178;
        private static final int IMPACT = 218;
        private static final int DOWN = 226;
        private static final int LENGTH = 262;

        /**
         * Counts the stars spawned in this cast. Even values aim at a player and odd values at a
         * random spot.
         */
        private int index;

        public Starfall(AstrarchEntity boss) {
            super(boss, "starfall");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return LENGTH; }
        @Override public int cooldown() { return 100000; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public String animation() { return "rise"; }
        /**
         * Recovery starts 18 ticks after the great star lands, at tick 236.
         */
        @Override public int recoveryFrom() { return IMPACT + 18; }
        @Override public int recovery() { return 30; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // Reset so the first star of every cast aims at a player.
            index = 0;
            AstrarchArena arena = boss.arenaOrVirtual();
            // The boss moves only when it is more than 3 blocks from the center. Any closer, it
            // stays where it is.
            if (boss.m_20182_().m_82554_(arena.center()) > 3) {
                boss.riftStepTo(arena.center());
            }
            // Cleared again at DOWN and in onStop.
            boss.setLevitating(true);
            for (ServerPlayer p : boss.combatants()) {
                ScreenFx.title(p, 4, Component.m_237115_("attack.melvadex.astrarch.starfall"),
                        Component.m_237115_("attack.melvadex.astrarch.starfall.sub"), 80);
                ScreenFx.vignette(p, 0x1A0A30, 222, 0.45f);
            }
            sound(ModSounds.ASTRARCH_ROAR.get(), 2.6f, 1.3f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            AstrarchArena arena = boss.arenaOrVirtual();
            Vec3 c = arena.center();
            Vec3 rift = c.m_82520_(0, 18, 0);

            // 2 is the cast pose
            if (at(23)) boss.setPoseState(2);

            // The rise toward the rift over the arena center, then hold still until the descent.
            if (between(10, 50)) {
                // The boss climbs at 0.115 blocks per tick during the 10–50 window.
                boss.m_20334_(0, 0.115, 0);
            } else {
                // Outside the rise, velocity is zeroed every tick so the boss hangs in place. From
                // DOWN on it is left alone, so the downward velocity set at DOWN can carry the
                // boss down.
                if (before(DOWN)) boss.m_20256_(Vec3.f_82478_);
            }
            if (at(30)) {
                // The rift sits 18 blocks above the center. Its duration runs from now to 14 ticks
                // past the scaled impact tick, so it outlasts the great star.
                Vfx.rift(level, rift, 8.5f, 90, 0).p(3, 26).p(4, 12)
                        .duration(boss.scaleTicks(IMPACT + 14) - t).range(96.0).send();
                ScreenFx.distort(level, rift, 64, 1.2f, 30);
                sound(ModSounds.ASTRARCH_RIFT_OPEN.get(), 3.5f, 1.0f);
            }

            // A falling star every five ticks, alternating between one leading a player
            // and one at a random spot in the arena. Each is marked before it lands.
            if (between(FIRST, LAST) && every(5)) {
                // Stars spawn every 5 ticks during FIRST..LAST.
                List<ServerPlayer> people = boss.combatants();
                Vec3 where;
                // index advances on every star, so aiming alternates even when nobody is present.
                // With no combatants, the even stars fall at random spots as well.
                if (index++ % 2 == 0 && !people.isEmpty()) {
                    // A random combatant is chosen, and the point is taken from lead(p, 12). The
                    // point is jittered by Gaussian noise of spread 1.1 on x and z, then flattened
                    // to the arena center's height.
                    ServerPlayer p =
                            people.get(boss.m_217043_().m_188503_(people.size()));
                    where = lead(p, 12).m_82520_(boss.m_217043_().m_188583_() * 1.1, 0,
                            boss.m_217043_().m_188583_() * 1.1);
                    where = new Vec3(where.f_82479_, c.f_82480_, where.f_82481_);
                } else {
                    // Taking the square root of the uniform roll spreads the points evenly over
                    // the disc instead of bunching them at the center. The radius is capped at
                    // arena radius minus 2. Example: with radius 20 the cap is 18, and a roll of
                    // 0.25 gives r = 0.5 × 18 = 9.
                    float ang = boss.m_217043_().m_188501_() * 6.2831855F;
                    double r = Math.sqrt(boss.m_217043_().m_188501_())
                            * (arena.radius() - 2);
                    where = c.m_82520_(Mth.m_14089_(ang) * r, 0, Mth.m_14031_(ang) * r);
                }
                // An effectively final copy, so the delayed lambdas can capture it.
                Vec3 land = where;
                // The mark lasts 20 ticks, matching the blast delay below. The visual star
                // launches at 12 ticks and flies for 8, so it arrives as the blast hits.
                circleTelegraph(land, 2.6f, 20, 0xFF9A4CFF);
                later(12, () -> {
                    Vfx.star(level, rift.m_82520_(boss.m_217043_().m_188583_() * 2.5, 0,
                                    boss.m_217043_().m_188583_() * 2.5), land, 1.3f)
                            .duration(8).range(96.0).send();
                    level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_,
                            ModSounds.ASTRARCH_STARFALL.get(), boss.m_5720_(), 2.0f,
                            0.9f + boss.m_217043_().m_188501_() * 0.3f);
                });
                later(20, () -> {
                    // The blast radius of 2.6 matches the telegraph circle.
                    blast(land, 2.6, 1.0f, BossCombat.Element.PHYSICAL, 0.5, false);
                    Vfx.flash(level, land.m_82520_(0, 0.6, 0), 3.2f).style(7).duration(10).send();
                    Vfx.shockwave(level, land, 0.3f, 3.6f, 1.2f).style(7).duration(12).send();
                    AstrarchFx.starLand(level, land);
                    Vfx.burst(level, land.m_82520_(0, 0.3, 0), 22, 0.35f, 0.5f, 7, 2)
                            .color(0xFFC9D8FF).send();
                    level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_,
                            ModSounds.ASTRARCH_STAR_IMPACT.get(), boss.m_5720_(), 2.0f, 1.1f);
                    ScreenFx.shake(level, land, 1.0f, 8, 14);
                });
            }

            // The great star: marked over the whole arena; only cover shelters from it.
            if (at(GREAT)) {
                // A virtual arena offers no cover, so players are told to leap instead of hide.
                boolean cover = !(boss.arena() instanceof AstrarchArena.Virtual);
                // The mark covers the arena minus 1 block and lasts until IMPACT, 40 ticks after
                // GREAT.
                circleTelegraph(c, arena.radius() - 1, until(IMPACT), 0xFFFFE8C0);
                Vfx.star(level, rift, c, 5.5f).duration(until(IMPACT)).range(96.0).send();
                sound(ModSounds.ASTRARCH_STARFALL.get(), 4.0f, 0.5f);
                for (ServerPlayer p : boss.combatants()) {
                    p.m_5661_(Component.m_237115_(cover
                                    ? "message.melvadex.astrarch.starfall_cover"
                                    : "message.melvadex.astrarch.starfall_leap")
                            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
                }
            }

            if (at(IMPACT)) {
                Vec3 e = c.m_82520_(0, 1.6, 0);
                Vfx.flash(level, e, 15).style(7).duration(26).range(96.0).send();
                Vfx.shockwave(level, c, 0.5f, arena.radius() + 5, 4.5f).style(7).duration(26).send();
                Vfx.dome(level, e, 1.0f, arena.radius()).style(7).duration(18).send();
                AstrarchFx.greatStar(level, c, arena.radius());
                Vfx.burst(level, e, 160, 0.7f, 1.0f, 7, 0).color(0xFFC9D8FF).send();
                ScreenFx.shake(level, c, 4.2f, 30, 64);
                ScreenFx.distort(level, e, 72, 2.2f, 30);
                ScreenFx.flashNear(level, c, 72, 0xFFF4E0, 16, 0.8f);
                sound(ModSounds.ASTRARCH_STAR_IMPACT.get(), 4.0f, 0.55f);
                // In a virtual arena the wave is added instead of the direct strike.
                if (boss.arena() instanceof AstrarchArena.Virtual) {
                    // Without a real arena, an expanding wave from the center takes the strike's place.
                    boss.addHazard(new Wave(c, arena.radius() + 4));
                } else {
                    // The box is the center inflated by radius + 6 horizontally and 12 vertically,
                    // so victims just past the arena edge are still caught.
                    AABB all = new AABB(c, c).m_82377_(arena.radius() + 6, 12, arena.radius() + 6);
                    for (LivingEntity v : BossCombat.victims(boss, all, v -> true)) {
                        // Cover is tested from 1.6 blocks above the center. A sheltered victim
                        // gets only a spark burst and takes no damage or push.
                        if (sheltered(boss, e, v)) {
                            Vfx.burst(level, v.m_20182_().m_82520_(0, 1.0, 0), 10, 0.1f, 0.6f, 12, 0)
                                    .color(0xFFFFD98A).send();
                            continue;
                        }
                        sunder(v, 0.6f, BossCombat.Element.ECLIPSE);
                        // The victim gets a horizontal unit vector away from the center plus 0.45
                        // upward. A victim standing exactly on the center normalizes to zero and
                        // is pushed only upward.
                        Vec3 push = v.m_20182_().m_82546_(c).m_82542_(1, 0, 1)
                                .m_82541_().m_82490_(1.0);
                        v.m_5997_(push.f_82479_, 0.45, push.f_82481_);
                        // Flags the victim so the changed velocity is sent to the client.
                        v.f_19864_ = true;
                    }
                }
            }

            // Down.
            if (at(DOWN)) {
                // Levitation is dropped and a downward velocity of 0.6 is set, starting the
                // descent.
                boss.setLevitating(false);
                boss.m_20334_(0, -0.6, 0);
            }
            // The landing fires once the boss is past DOWN, still in the cast pose and on the
            // ground. Resetting the pose to 0 keeps it from firing twice.
            if (t > boss.scaleTicks(DOWN) && boss.getPoseState() == 2
                    && boss.m_20096_()) {
                boss.setPoseState(0);
                boss.playAction("land");
                groundImpact(feet(), 5.0f, 1.8f);
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Runs whether or not the cast finished, so the boss never stays levitating or in the
            // cast pose.
            boss.setLevitating(false);
            boss.setPoseState(0);
        }
    }

    /** The starfall outside a real arena — a ring that widens from the center, hitting each entity once. */
    private static final class Wave implements AstrarchEntity.Hazard {
        /**
         * Describes one expanding ring that lives in the boss's hazard list.
         */
        private final Vec3 center;
        private final double reach;
        /**
         * Entity ids already struck. The set is shared across ticks, so each entity is hit at most
         * once as the ring passes.
         */
        private final Set<Integer> hit = new HashSet<>();
        /**
         * Starting radius of the ring.
         */
        private double radius = 1.0;

        Wave(Vec3 center, double reach) {
            this.center = center;
            this.reach = reach;
        }

        @Override
        public boolean tick(AstrarchEntity boss, ServerLevel level) {
            // Each tick sweeps the band between the old radius and the new one, 1.15 blocks wider.
            // Example: arena radius 16 gives a reach of 20. The radius grows 1.0, 2.15, and so on,
            // and first exceeds 20 after 17 ticks (20.55).
            double from = radius;
            radius += 1.15;
            BossCombat.hitWave(boss, center, from, radius, 1.5f,
                    BossCombat.Element.ECLIPSE, hit);
            // Returns true only once the ring has grown past reach.
            return radius > reach;
        }
    }

    // ---- Event Horizon / the Singularity ---------------------------------------

    public static final class Singularity extends AstrarchMove {
        /**
         * OPEN opens the rift and starts the pull, which runs until COLLAPSE, 146 ticks. WARN
         * marks the kill circle 14 ticks before the collapse.
         */
        private static final int OPEN = 40;
        private static final int WARN = 172;
        private static final int COLLAPSE = 186;
        private static final int DOWN = 196;
        private static final int LENGTH = 232;
        /**
         * Measured horizontally from the arena center; height is ignored.
         */
        private static final double KILL_RADIUS = 13;

        public Singularity(AstrarchEntity boss) {
            super(boss, "singularity");
        }

        @Override public int phases() { return 4; }
        @Override public int length() { return LENGTH; }
        @Override public int cooldown() { return 100000; }
        @Override public int tags() { return 784; }
        @Override public int weight() { return 0; }
        @Override public String animation() { return "plunge"; }
        /**
         * Recovery starts at tick 204, 18 ticks after the collapse.
         */
        @Override public int recoveryFrom() { return COLLAPSE + 18; }
        @Override public int recovery() { return 20; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            AstrarchArena arena = boss.arenaOrVirtual();
            if (boss.m_20182_().m_82554_(arena.center()) > 3) {
                boss.riftStepTo(arena.center());
            }
            for (ServerPlayer p : boss.combatants()) {
                ScreenFx.title(p, 4, Component.m_237115_("attack.melvadex.astrarch.singularity"),
                        Component.m_237115_("attack.melvadex.astrarch.singularity.sub"), 80);
                ScreenFx.vignette(p, 0x05020A, 192, 0.6f);
            }
            sound(ModSounds.ASTRARCH_ROAR.get(), 2.8f, 0.8f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            AstrarchArena arena = boss.arenaOrVirtual();
            Vec3 c = arena.center();
            Vec3 core = c.m_82520_(0, 3.4, 0);

            // The plunge: the ground is struck before the rift opens.
            if (at(17)) {
                // The ground strike at the boss's feet comes before the rise and the rift.
                groundImpact(feet(), 9.0f, 2.6f);
                com.melvadex.fight.fx.AstrarchFx.singularityPlunge(level, c, 332);
            }
            // The cast pose and levitation begin together. The boss then climbs 0.14 blocks per
            // tick during 33–63.
            if (at(33)) {
                boss.setPoseState(2);
                boss.setLevitating(true);
            }
            if (between(33, 63)) {
                boss.m_20334_(0, 0.14, 0);
            } else if (boss.m_20068_()) {
                boss.m_20256_(Vec3.f_82478_);
            }

            if (at(OPEN)) {
                // The rift lasts exactly until COLLAPSE.
                Vfx.rift(level, core, 4.4f, 0, 0).p(3, 60).p(4, 8).p(5, 1)
                        .duration(until(COLLAPSE)).range(96.0).send();
                com.melvadex.fight.fx.AstrarchFx.singularity(level, core, 15, until(COLLAPSE));
                sound(ModSounds.ASTRARCH_SINGULARITY.get(), 4.0f, 1.0f);
                ScreenFx.distort(level, core, 72, 1.4f, 40);
            }

            // The swell: the pull toward the center grows as the rift opens.
            if (between(OPEN, COLLAPSE)) {
                // k is the clamped progress from OPEN to COLLAPSE in scaled ticks. The pull is
                // lerped from 0.05 to 0.15, so halfway through (k = 0.5) it is 0.10.
                float k = Mth.m_14036_((t - boss.scaleTicks(OPEN)) / (float) boss.scaleTicks(COLLAPSE - OPEN), 0, 1);
                double pull = Mth.m_14139_(k, 0.05, 0.15);
                for (ServerPlayer p : boss.combatants()) {
                    // Horizontal offset to the center, with y dropped; d is its length.
                    Vec3 to = c.m_82546_(p.m_20182_()).m_82542_(1, 0, 1);
                    double d = to.m_82553_();
                    // The pull skips players within 1 block of the center, which also avoids
                    // dividing by a near-zero d. It also skips players with cover between them and
                    // the core.
                    if (d > 1 && !sheltered(boss, core, p)) {
                        // Scaling by pull/d gives a vector of length pull, so every pulled player
                        // gains the same speed toward the center whatever their distance.
                        Vec3 step = to.m_82490_(pull / d);
                        p.m_5997_(step.f_82479_, 0, step.f_82481_);
                        // Flags the player so the pulled velocity reaches the client.
                        p.f_19864_ = true;
                    }
                }
                if (every(5)) {
                    // Every 5 ticks, the center within 3.4 blocks takes umbral damage, punishing
                    // anyone dragged all the way in.
                    blast(c, 3.4, 0.8f, BossCombat.Element.UMBRAL, 0, false);
                }
                if (every(2)) {
                    Vfx.burst(level, core, 14, 0.6f, 15.0f, 0, 4)
                            .color(t % 4 == 0 ? 0xFF9A4CFF : 0xFFFF3038).range(96).send();
                }
                if (every(7)) {
                    float ang = boss.m_217043_().m_188501_() * 6.2831855F;
                    // Bolts land between 4 blocks from the center and the arena radius minus 1.
                    double rr = 4.0f + boss.m_217043_().m_188501_() * (arena.radius() - 5);
                    Vfx.bolt(level, core, c.m_82520_(Mth.m_14089_(ang) * rr, 0, Mth.m_14031_(ang) * rr), 0.3f)
                            .duration(7).send();
                    com.melvadex.fight.fx.AstrarchFx.singularityBolt(level, core, c, t, arena.radius());
                }
                if (every(20)) {
                    // Shake strength grows with k, from 1.0 up to 2.5.
                    ScreenFx.shake(level, c, 1.0f + k * 1.5f, 20, 64);
                }
            }

            if (at(WARN)) {
                // The circle matches KILL_RADIUS and lasts until the collapse.
                circleTelegraph(c, (float) KILL_RADIUS, until(COLLAPSE), 0xFFFFF0E0);
                Vfx.ring(level, c.m_82520_(0, 0.1, 0), (float) KILL_RADIUS, 1.0f, 1.2f)
                        .color(0xFFFFFFFF).color2(0xFF9A4CFF).duration(until(COLLAPSE)).send();
                sound(ModSounds.ASTRARCH_RIFT_CLOSE.get(), 3.0f, 1.4f);
            }

            if (at(COLLAPSE)) {
                Vfx.flash(level, core, 16).style(8).duration(24).range(96.0).send();
                Vfx.shockwave(level, c, 0.5f, 20, 4).style(8).duration(24).send();
                Vfx.dome(level, core, 1.0f, (float) KILL_RADIUS).style(8).duration(16).send();
                Vfx.burst(level, core, 180, 0.8f, 1.0f, 1, 0).color(0xFF9A4CFF).send();
                com.melvadex.fight.fx.AstrarchFx.collapse(level, core);
                ScreenFx.shake(level, c, 4.5f, 30, 64);
                ScreenFx.distort(level, core, 72, 2.4f, 30);
                ScreenFx.aberration(level, core, 72, 2.0f, 30);
                ScreenFx.flashNear(level, c, 72, 0xE0C8FF, 14, 0.8f);
                sound(ModSounds.ASTRARCH_STAR_IMPACT.get(), 4.0f, 0.5f);
                // The box is square, so the filter below trims it to the circle by horizontal
                // distance. Corner entities outside KILL_RADIUS are not hit.
                AABB all = new AABB(c, c).m_82377_(KILL_RADIUS, 10, KILL_RADIUS);
                for (LivingEntity v : BossCombat.victims(boss, all, ent -> ent.m_20182_()
                        .m_82542_(1, 0, 1).m_82554_(c.m_82542_(1, 0, 1)) <= KILL_RADIUS)) {
                    // Cover is tested from the core, the same point the pull used.
                    if (sheltered(boss, core, v)) {
                        continue; // cover blocks the collapse
                    }
                    sunder(v, 0.55f, BossCombat.Element.ECLIPSE);
                    // Pushed away from the center at 1.2 horizontally and 0.5 upward. A victim
                    // exactly on the center normalizes to zero and is pushed only upward.
                    Vec3 push = v.m_20182_().m_82546_(c).m_82542_(1, 0, 1)
                            .m_82541_().m_82490_(1.2);
                    v.m_5997_(push.f_82479_, 0.5, push.f_82481_);
                    v.f_19864_ = true;
                }
            }

            // Levitation and pose reset here; no downward velocity is set.
            if (at(DOWN)) {
                boss.setLevitating(false);
                boss.setPoseState(0);
                boss.playAction("land");
            }

            // Runs only when the cast reaches its final tick, so an interrupted cast never calls
            // exhaust.
            if (at(LENGTH - 1)) {
                boss.exhaust(90);
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            boss.setLevitating(false);
            // Only an interrupted cast gets the small closing flash at the core.
            if (interrupted && boss.m_9236_() instanceof ServerLevel level) {
                Vec3 core = boss.arenaOrVirtual().center().m_82520_(0, 3.4, 0);
                Vfx.flash(level, core, 6).style(3).duration(14).send();
            }
        }
    }
}
