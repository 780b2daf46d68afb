/*
 * Builds each of the boss's attack moves as a per-tick script or a ticking hazard. Most moves
 * spawn a FightProp whose lambda is called with the prop's age every tick; the lambda moves the
 * prop, tests hits through Hits or touched, and discards the prop when the move ends. Hazards are
 * returned or queued with addHazard and report true once they are finished. Mutable state lives in
 * each call's closure: one-element arrays hold velocity and counters, and per-move sets or maps
 * limit how often one victim is hit. Most scripts end themselves once the boss is no longer alive.
 */
package com.melvadex.entity.dama;

import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.prop.FightProp;
import com.melvadex.fight.prop.Homing;
import com.melvadex.fight.prop.PropLook;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.registry.ModEffects;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Spell effects of the Dama fight, one move to a call.
 *
 * Most moves are carried by a {@link FightProp}: an entity that owns its own motion
 * and consults a {@link FightProp.Script} every tick.
 */
final class DamaSpells {

    private DamaSpells() {}

    /**
     * Every move uses the same registered prop entity type; the PropLook passed to spawn is what
     * tells the moves apart.
     */
    private static EntityType<FightProp> prop() { return ModEntities.FIGHT_PROP.get(); }

    /**
     * The cast assumes the boss is in a server level. On any other level it throws a
     * ClassCastException.
     */
    private static ServerLevel level(DamaEntity mob) { return (ServerLevel) mob.m_9236_(); }

    // -------------------------------------------------------- shared frames

    /** A move held a few ticks and then spent as one. */
    static Hazard after(int ticks, Runnable action) {
        // The counter sits in an array so the lambda can decrement it across calls. The action
        // runs on the ticks-th call: with ticks = 3, the first two calls return false and the
        // third runs it. A ticks value of 1 or less fires on the first call.
        final int[] left = {ticks};
        return (owner, level) -> {
            if (--left[0] > 0) return false;
            action.run();
            return true;
        };
    }

    /**
     * A point counts as blocked only when the block containing it has a non-empty collision shape,
     * so air and passable blocks let props through.
     */
    private static boolean blocked(ServerLevel level, Vec3 at) {
        BlockPos p = BlockPos.m_274446_(at);
        return !level.m_8055_(p).m_60812_(level, p).m_83281_();
    }

    /**
     * Returns the distance from p to the nearest point of segment a–b by projecting p onto the
     * segment and clamping the fraction u to [0, 1]. A near-zero-length segment uses a itself.
     * Example: a=(0,0,0), b=(4,0,0), p=(6,1,0) gives u=1.5, clamped to 1, so the distance is to b,
     * √5 ≈ 2.24.
     */
    private static double toSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        double u = len2 < 1.0E-8 ? 0 : Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / len2, 0, 1);
        return p.m_82554_(a.m_82549_(ab.m_82490_(u)));
    }

    private static List<LivingEntity> touched(DamaEntity mob, Vec3 a, Vec3 b, double radius) {
        // The broad phase takes the box spanning the segment, inflated by radius + 1, so that any
        // entity that could qualify is in the list before the exact test runs.
        List<LivingEntity> out = Hits.victims(mob, new AABB(a, b).m_82400_(radius + 1));
        // An entity is dropped only when all three probes miss: mid-body, 15% up its height, and
        // its eyes. Each probe must lie more than radius + half its width from the segment.
        // Sweeping the tick's whole path this way keeps a fast prop from skipping past a target
        // between two positions.
        out.removeIf(e -> toSegment(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), a, b)
                > radius + e.m_20205_() * 0.5
                && toSegment(e.m_20182_().m_82520_(0, e.m_20206_() * 0.15, 0), a, b)
                > radius + e.m_20205_() * 0.5
                && toSegment(e.m_146892_(), a, b) > radius + e.m_20205_() * 0.5);
        return out;
    }

    /** Ice Lance, one. Window to lock, then a curve it may lose. */
    static FightProp lance(DamaEntity mob, Vec3 from, @Nullable LivingEntity target,
                           int aim, double speed, double turn, float mult) {
        ServerLevel level = level(mob);
        // The velocity stays zero during the aim window. It is set once at launch and then only
        // bent by homing.
        Vec3[] vel = {Vec3.f_82478_};
        mob.soundAt(from, ModSounds.DAMA_LANCE_FORM.get(), 1.2F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
        return FightProp.spawn(level, prop(), from, PropLook.ICE_LANCE, 1, mob, (prop, age) -> {
            // The lance has a hard lifetime of aim + 70 ticks, whether it hits or not.
            if (!mob.m_6084_() || age > aim + 70) { prop.m_146870_(); return; }
            Vec3 pos = prop.m_20182_();
            boolean live = target != null && target.m_6084_();
            // While the target lives, the lance aims at its mid-height. Otherwise it aims 8 blocks
            // along its current heading, so a lance that has lost its target keeps flying
            // straight.
            Vec3 at = live ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                    : pos.m_82549_(prop.heading().m_82490_(8));
            // During the lock window the lance only turns to face the aim point. It neither moves
            // nor tests for hits.
            if (age < aim) { prop.point(at.m_82546_(pos)); return; }
            if (age == aim) {
                prop.setState(1);
                // The launch velocity points straight at the aim point at full speed. Homing only
                // corrects it afterwards.
                vel[0] = at.m_82546_(pos).m_82541_().m_82490_(speed);
                mob.soundAt(pos, ModSounds.DAMA_LANCE_FLY.get(), 1.2F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
            } else if (live && age < aim + 22 && !Homing.passed(pos, vel[0], at, 2.0)) {
                vel[0] = Homing.steer(pos, vel[0], at, speed, turn);
            }
            // The prop moves before the hit test, and pos still holds the old position, so touched
            // sweeps exactly the stretch flown this tick.
            prop.fly(vel[0]);
            Vec3 now = prop.m_20182_();
            // The loop ends on its first victim, so one lance damages at most one entity.
            for (LivingEntity e : touched(mob, pos, now, 0.45)) {
                mob.smite(e, mult, false);
                breakLance(mob, now);
                prop.m_146870_();
                return;
            }
            // The wall test uses the new position, but the shatter is drawn at the previous one,
            // just outside the block.
            if (blocked(level, now)) { breakLance(mob, pos); prop.m_146870_(); }
        });
    }

    private static void breakLance(DamaEntity mob, Vec3 at) {
        // This is the shared shatter effect: a shard sprite plus the hit sound at a random pitch
        // from 0.9 to 1.2.
        FightVfx.sprite(mob.m_9236_(), at, Sprites.SHARD_HIT, 1.6F).send();
        mob.soundAt(at, ModSounds.DAMA_LANCE_HIT.get(), 1.2F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
    }

    /** A ring of lances, each its own prop on a chosen beat. */
    static void volley(DamaEntity mob, int count, int gap) {
        // The centre is captured once. Later lances form around where the boss stood when the
        // volley began, even if it has moved since.
        Vec3 c = mob.m_20182_();
        for (int i = 0; i < count; i++) {
            final int k = i;
            // Lance i fires on hazard tick 1 + i·gap. With count 6 and gap 4 they fire on ticks 1,
            // 5, 9, 13, 17 and 21.
            mob.addHazard(after(1 + i * gap, () -> {
                LivingEntity target = mob.another(null);
                // The target is chosen when each lance fires. If there is none, only that lance is
                // skipped.
                if (target == null) return;
                // The angles are spaced evenly and offset by 20°. With count 4 they are 20°, 110°,
                // 200° and 290°.
                double a = Math.toRadians(k * 360.0 / count + 20);
                // The lances sit 2.8 blocks out, with heights alternating between 4.6 and 5.4 so
                // neighbours do not overlap.
                Vec3 from = c.m_82520_(Math.cos(a) * 2.8, 4.6 + (k % 2) * 0.8, Math.sin(a) * 2.8);
                lance(mob, from, target, 12, 0.85, 4.0, 0.9F);
            }));
        }
    }

    /** Corolla of Knives: a ring of props holding, then every one of them flying at once. */
    static void corolla(DamaEntity mob, Vec3 center, int count, double radius, int hold, float startDeg) {
        ServerLevel level = level(mob);
        // The struck set is shared by every knife in the ring, so each victim is damaged once per
        // corolla however many knives pass through it.
        Set<LivingEntity> struck = new HashSet<>();
        Vec3 mid = center.m_82520_(0, 1.2, 0);
        FightVfx.circle(level, center.m_82520_(0, 0.05, 0), (float) radius, hold, false).send();
        mob.soundAt(center, ModSounds.DAMA_COROLLA_RING.get(), 1.8F, 1.0F);
        Vec3[] ring = Homing.circle(mid, radius, count, startDeg);
        // Flight lasts long enough to cross the whole diameter at 1.05 per tick, plus 2 ticks.
        // Example: radius 6 gives ceil(12 / 1.05) = 12, plus 2, for 14 ticks.
        int flight = (int) Math.ceil(radius * 2 / 1.05) + 2;
        for (int i = 0; i < count; i++) {
            Vec3 from = ring[i];
            // Each knife keeps the fixed direction toward the centre, so after passing the middle
            // it carries on across to the far side.
            Vec3 dir = mid.m_82546_(from).m_82541_();
            // Only the first knife plays the closing sound, so it sounds once per ring.
            boolean first = i == 0;
            FightProp.spawn(level, prop(), from, PropLook.ICE_LANCE, 1, mob, (prop, age) -> {
                if (!mob.m_6084_()) { prop.m_146870_(); return; }
                if (age < hold) { prop.point(dir); return; }
                if (age == hold) {
                    prop.setState(1);
                    if (first) mob.soundAt(center, ModSounds.DAMA_COROLLA_CLOSE.get(), 2.0F, 1.0F);
                }
                Vec3 pos = prop.m_20182_();
                prop.fly(dir.m_82490_(1.05));
                for (LivingEntity e : touched(mob, pos, prop.m_20182_(), 0.55)) {
                    if (struck.add(e)) {
                        mob.smite(e, 1.4F, true);
                        FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1, 0), Sprites.IMPACT_STAR, 1.6F).send();
                    }
                }
                // Knives do not test for walls. They shatter only when their flight time runs out.
                if (age >= hold + flight) { breakLance(mob, prop.m_20182_()); prop.m_146870_(); }
            });
        }
    }

    /** One Frost Lotus planted, opening later. Several of these are the field. */
    static void lotus(DamaEntity mob, Vec3 floor, int fuse, float radius) {
        ServerLevel level = level(mob);
        // The warning disc lasts exactly fuse ticks, so it disappears as the bloom opens.
        FightVfx.disc(level, floor.m_82520_(0, 0.05, 0), radius, fuse, false).send();
        mob.soundAt(floor, ModSounds.DAMA_LOTUS_PLANT.get(), 1.4F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
        // The prop carries the bloom; the zone laid on bursting outlives it.
        FightProp p = FightProp.spawn(level, prop(), floor, PropLook.LOTUS, radius / 2.4F, mob, (prop, age) -> {
            if (!mob.m_6084_()) { prop.m_146870_(); return; }
            // The burst happens only on the tick where age equals fuse. Before that the lotus
            // waits, and afterwards it lingers as a visual until fuse + 14.
            if (age != fuse) {
                if (age >= fuse + 14) prop.m_146870_();
                return;
            }
            prop.setState(1);
            FightVfx.sprite(level, floor.m_82520_(0, 0.9, 0), Sprites.FROST_BURST, radius * 0.9F).send();
            mob.soundAt(floor, ModSounds.DAMA_LOTUS_BURST.get(), 1.8F, 1.0F);
            for (LivingEntity e : Hits.inRadius(mob, floor, radius, 3)) mob.smite(e, 1.1F, true);
            // The frost zone lasts 320 ticks and stays behind after the prop is gone.
            mob.layZone(floor, radius, 320);
            if (age >= fuse + 14) prop.m_146870_();
        });
        p.setAux(fuse);
    }

    /** Lays several lotuses around combatants, planted a few ticks apart. */
    static void scatterLotuses(DamaEntity mob, int count) {
        RandomSource rng = mob.m_217043_();
        for (int i = 0; i < count; i++) {
            // A null target ends the whole loop, so fewer than count lotuses may be laid.
            LivingEntity target = mob.another(null);
            if (target == null) return;
            double a = rng.m_188500_() * Math.PI * 2;
            // One lotus per party member lands almost under its target; the rest
            // scatter 2.5 to 7.5 blocks out.
            double d = i < mob.partySize() ? 0.5 : 2.5 + rng.m_188500_() * 5;
            // Positions are computed now, when the call is made, even though planting is delayed.
            // A target that moves during the stagger is not followed.
            Vec3 at = mob.floorAt(mob.keep(target.m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d), 1.5));
            // Each later lotus is planted three ticks later and gets a fuse five ticks longer, so
            // bursts are spaced about eight ticks apart. Lotus 0 is planted on hazard tick 1 with
            // fuse 32; lotus 2 is planted on tick 7 with fuse 42.
            int fuse = 32 + i * 5;
            mob.addHazard(after(1 + i * 3, () -> lotus(mob, at, fuse, 3.0F)));
        }
    }

    /** One Icicle, falling onto a warned spot. */
    static void icicle(DamaEntity mob, Vec3 floor, int warn) {
        ServerLevel level = level(mob);
        double h = mob.headroom(floor, 10);
        // The fall speed is chosen so the icicle covers the whole headroom in warn ticks. Example:
        // h = 10 and warn = 13 gives about 0.77 blocks per tick.
        double speed = h / warn;
        FightVfx.disc(level, floor.m_82520_(0, 0.05, 0), 1.1F, warn, false).send();
        FightProp.spawn(level, prop(), floor.m_82520_(0, h, 0), PropLook.ICICLE, 1.3F, mob, (prop, age) -> {
            if (!mob.m_6084_()) { prop.m_146870_(); return; }
            // The icicle is moved with a direct position set, with no collision, so it passes
            // straight down through anything on its path.
            prop.m_6034_(prop.m_20185_(), prop.m_20186_() - speed, prop.m_20189_());
            // Impact fires once age + 1 reaches warn, when the icicle has dropped about its full
            // headroom.
            if (age + 1 < warn) return;
            FightVfx.sprite(level, floor.m_82520_(0, 0.5, 0), Sprites.ICE_SPLASH, 2.0F).send();
            mob.soundAt(floor, ModSounds.DAMA_ICICLE.get(), 1.0F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
            for (LivingEntity e : Hits.inRadius(mob, floor, 1.15, 2.6)) mob.smite(e, 0.8F, false);
            // There is a 22% chance that an impact leaves a small lingering zone for 240 ticks.
            if (mob.m_217043_().m_188501_() < 0.22F) mob.layZone(floor, 1.5F, 240);
            prop.m_146870_();
        });
    }

    /** Icicle rain over an area for {@code ticks} ticks, one icicle every {@code every}
     *  ticks. Every fourth one falls on a combatant standing inside the area, if any. */
    static Hazard stillRain(DamaEntity mob, Vec3 center, float radius, int ticks, int every) {
        int[] elapsed = {0};
        return (owner, level) -> {
            // The hazard finishes on call ticks + 1. Before that it only ever returns false.
            if (++elapsed[0] > ticks) return true;
            // Only every every-th tick drops an icicle.
            if (elapsed[0] % every != 0) return false;
            RandomSource rng = mob.m_217043_();
            Vec3 at = null;
            // Every fourth drop is aimed at a combatant. Example: with every = 5, drops happen on
            // ticks 5, 10, 15 and 20, and tick 20 (drop 4) is the aimed one.
            if (elapsed[0] / every % 4 == 0) {
                // The first combatant standing within radius + 1 horizontally is taken. The others
                // are not considered for this drop.
                for (ServerPlayer p : mob.combatants()) {
                    if (Hits.flat(p.m_20182_(), center) > radius + 1) continue;
                    // Lead the chased target by its velocity; anyone else gets it where they stand.
                    Vec3 v = mob.brain().targetVelocity();
                    // The lead is 12 ticks of the tracked velocity, applied only on the horizontal
                    // axes.
                    at = p == mob.m_5448_()
                            ? p.m_20182_().m_82520_(v.f_82479_ * 12, 0, v.f_82481_ * 12)
                            : p.m_20182_();
                    break;
                }
            }
            // When no combatant qualifies, the drop falls back to a random point. Taking the
            // square root of a uniform number for the distance spreads points evenly over the
            // disc's area rather than bunching them at the centre.
            if (at == null) {
                double a = rng.m_188500_() * Math.PI * 2;
                double d = Math.sqrt(rng.m_188500_()) * radius;
                at = center.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
            }
            // The warning time is fixed at 13 ticks for every icicle in the rain.
            icicle(mob, mob.floorAt(at), 13);
            return false;
        };
    }

    /** Mark Lance: flies to a floor spot, plants there and bursts after {@code fuse} ticks. */
    static void markedLance(DamaEntity mob, Vec3 from, Vec3 floor, int fuse) {
        ServerLevel level = level(mob);
        // The lance aims 0.3 above the floor spot so its last stretch ends just above the ground.
        Vec3 path = floor.m_82520_(0, 0.3, 0).m_82546_(from);
        double speed = 1.5;
        // Flight ticks are the path length divided by 1.5, rounded up, with a minimum of 1.
        // Example: a 12-block path gives 8 ticks.
        int flight = Math.max(1, (int) Math.ceil(path.m_82553_() / speed));
        Vec3 v = path.m_82541_().m_82490_(speed);
        float radius = 4.5F;
        FightProp.spawn(level, prop(), from, PropLook.MARK_LANCE, 1.2F, mob, (prop, age) -> {
            if (!mob.m_6084_()) { prop.m_146870_(); return; }
            // State 0 means flying, and any entity swept during a flight tick is damaged.
            if (prop.state() == 0) {
                Vec3 pos = prop.m_20182_();
                prop.fly(v);
                for (LivingEntity e : touched(mob, pos, prop.m_20182_(), 0.5)) mob.smite(e, 0.9F, false);
                // On the last flight tick the lance snaps exactly onto the floor spot, switches to
                // state 1 and draws a warning circle lasting fuse ticks.
                if (age + 1 >= flight) {
                    prop.m_6034_(floor.f_82479_, floor.f_82480_, floor.f_82481_);
                    prop.setAux(fuse);
                    prop.setState(1);
                    FightVfx.circle(level, floor.m_82520_(0, 0.05, 0), radius, fuse, false).send();
                    breakLance(mob, floor.m_82520_(0, 0.4, 0));
                }
                return;
            }
            // planted counts ticks since flight ended, which relies on age continuing from the
            // flight phase.
            int planted = age - flight;
            if (planted % 10 == 0 && planted < fuse) {
                // The tick sound plays every 10 ticks, with pitch rising from 0.8 toward 1.6.
                // Example: with fuse 40, pitches are 0.8, 1.0, 1.2 and 1.4.
                mob.soundAt(floor, ModSounds.DAMA_MARK_TICK.get(), 1.6F, 0.8F + 0.8F * planted / fuse);
            }
            if (planted < fuse) return;
            FightVfx.sprite(level, floor.m_82520_(0, 1.2, 0), Sprites.FROST_BURST, radius).send();
            Vfx.shockwave(level, floor.m_82520_(0, 0.1, 0), 0.5F, radius + 1, 1.6F)
                    .color(0xFFC8F1FF).color2(0xFF3C8DBF).duration(12).send();
            mob.soundAt(floor, ModSounds.DAMA_MARK_BURST.get(), 2.4F, 1.0F);
            ScreenFx.shake(level, floor, 0.9F, 10, 24);
            for (LivingEntity e : Hits.inRadius(mob, floor, radius, 4)) {
                mob.smite(e, 1.6F, true);
                Hits.shove(e, floor, 0.9, 0.35);
            }
            // The lingering zone (3.5) is smaller than the blast radius (4.5).
            mob.layZone(floor, 3.5F, 360);
            prop.m_146870_();
        });
    }

    /** Hush Ring: an expanding ring that hits each target once and slows it. */
    static Hazard hushRing(DamaEntity mob, Vec3 center, float maxRadius, float speed) {
        ServerLevel lvl = level(mob);
        float start = 0.8F;
        // The visual wave lasts ceil((max − start) / speed) ticks. Example: max 12 and speed 0.4
        // give 28 ticks, the same tick on which the hazard below finishes.
        FightVfx.wave(lvl, center, start, speed, (int) Math.ceil((maxRadius - start) / speed), false).send();
        float[] reach = {start};
        Set<LivingEntity> struck = new HashSet<>();
        return (owner, level) -> {
            float before = reach[0];
            reach[0] += speed;
            // Hits are taken from the band between last tick's radius and this one's, widened by
            // 0.45 on each side so no one slips between two steps.
            for (LivingEntity e : Hits.inRing(mob, center, before - 0.45, reach[0] + 0.45, 0.75)) {
                if (struck.add(e)) {
                    mob.smite(e, 1.2F, true);
                    // Brief Slowness II on the hit.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false, true));
                    FightVfx.sprite(level, e.m_20182_().m_82520_(0, 0.6, 0), Sprites.ICE_SPLASH, 2.0F).send();
                }
            }
            // The hazard finishes once the front reaches maxRadius. Example: 0.8 + 0.4·28 = 12.
            return reach[0] >= maxRadius;
        };
    }

    /** Moth: a slow drifting ember that wanders the arena while the boss is in its
     *  chrysalis; the first combatant without Borrowed Ember that touches it takes it. */
    static FightProp moth(DamaEntity mob, Vec3 at) {
        ServerLevel level = level(mob);
        // The spawn height is kept as the centre of the vertical bob.
        double base = at.f_82480_;
        float[] heading = {mob.m_217043_().m_188501_() * 360};
        mob.soundAt(at, ModSounds.DAMA_MOTH.get(), 1.2F, 1.0F);
        FightVfx.sprite(level, at, Sprites.EMBER_HIT, 1.2F).send();
        return FightProp.spawn(level, prop(), at, PropLook.MOTH, 1, mob, (prop, age) -> {
            // If the boss dies or leaves the chrysalis, an untaken moth puffs out. A taken one
            // vanishes without the puff.
            if (!mob.m_6084_() || !mob.inChrysalis()) {
                if (prop.state() == 0) FightVfx.sprite(level, prop.m_20182_(), Sprites.EMBER_HIT, 1).send();
                prop.m_146870_();
                return;
            }
            // State 1 means taken. The moth lingers a little more than 12 ticks and then goes.
            if (prop.state() == 1) {
                if (prop.stateAge() > 12) prop.m_146870_();
                return;
            }
            Vec3 pos = prop.m_20182_();
            Vec3 c = mob.center();
            // Wanders with a slow random turn, steered back when it strays too far out or
            // too close to the center, and bobs around its spawn height.
            heading[0] += (mob.m_217043_().m_188501_() - 0.5F) * 24;
            double out = Hits.flat(pos, c);
            // The moth is steered when it drifts past radius − 4 from the centre, or closer than
            // 4.5 to it.
            if (out > mob.radius() - 4 || out < 4.5) {
                // home is the angle toward the centre in degrees, matching the sin/cos order used
                // for motion below. Adding 180° points it outward when the moth is too close.
                float home = (float) (Mth.m_14136_(c.f_82479_ - pos.f_82479_, c.f_82481_ - pos.f_82481_) * 57.295776F)
                        + (out < 4.5 ? 180 : 0);
                // The heading turns at most 9° per tick toward home.
                heading[0] = Mth.m_14148_(heading[0], home, 9.0F);
            }
            double a = heading[0] * 0.017453292F;
            // This moves the moth a fifth of the way per tick toward a target height that bobs
            // ±0.35 around base.
            double y = base + Math.sin(age * 0.09) * 0.35 - pos.f_82480_;
            prop.fly(new Vec3(Math.sin(a) * 0.07, y * 0.2, Math.cos(a) * 0.07));
            if (age % 50 == 25) {
                mob.soundAt(pos, ModSounds.DAMA_MOTH.get(), 0.8F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
            }
            for (ServerPlayer p : mob.combatants()) {
                // The touch test inflates each player's box by 0.75. Players who already carry
                // Borrowed Ember are skipped, so the moth goes to someone else.
                if (p.m_20191_().m_82400_(0.75).m_82390_(prop.m_20182_())
                        && !p.m_21023_(ModEffects.BORROWED_EMBER.get())) {
                    // Setting state 1 before returning stops a second player from taking the same
                    // moth.
                    prop.setState(1);
                    p.m_7292_(new MobEffectInstance(ModEffects.BORROWED_EMBER.get(), 300, 0, false, true, true));
                    mob.soundAt(pos, ModSounds.DAMA_MOTH_TAKE.get(), 1.8F, 1.0F);
                    p.m_5661_(Component.m_237115_("message.melvadex.dama.moth_taken")
                            .m_130940_(ChatFormatting.GOLD), true);
                    return;
                }
            }
        });
    }

    /** Last Moth: flies in and settles at a point just in front of the boss. */
    static void lastMoth(DamaEntity mob, Vec3 at) {
        ServerLevel level = level(mob);
        Vec3 facing = Vec3.m_82498_(0, mob.m_146908_());
        // The start point is 7 blocks ahead, 4.5 up and 3 to one side, using the horizontal
        // perpendicular (−z, x) of the facing.
        Vec3 from = at.m_82549_(facing.m_82490_(7)).m_82520_(-facing.f_82481_ * 3, 4.5, facing.f_82479_ * 3);
        // The rest point is 0.75 ahead and 2.25 up, half a block to the side opposite the start.
        Vec3 hand = at.m_82549_(facing.m_82490_(0.75)).m_82520_(-facing.f_82481_ * -0.5, 2.25, facing.f_82479_ * -0.5);
        // This is the only prop here spawned with a null owner.
        FightProp.spawn(level, prop(), from, PropLook.MOTH, 0.9F, null, (prop, age) -> {
            // This checks removal rather than being alive, so the moth keeps flying while the boss
            // is dying. A flag check or 200 ticks also ends it.
            if (mob.m_213877_() || mob.hasFlag(256) || age > 200) {
                prop.m_146870_();
                return;
            }
            Vec3 to = hand.m_82546_(prop.m_20182_());
            // Each step is capped at 0.14 or the remaining distance, whichever is smaller, so the
            // moth lands on the point without overshooting and stops within 0.1 of it.
            if (to.m_82556_() > 0.01) {
                prop.fly(to.m_82541_().m_82490_(Math.min(0.14, to.m_82553_()))
                        .m_82520_(0, Math.sin(age * 0.2) * 0.01, 0));
            }
        });
    }

    /** Molten Rock: slow enough to read, wide enough that reading is not enough. */
    static void moltenRock(DamaEntity mob, Vec3 floor, int warn, float radius) {
        ServerLevel level = level(mob);
        double h = mob.headroom(floor, 14);
        // As with the icicle, the speed covers the headroom, here up to 14, in warn ticks.
        double speed = h / warn;
        FightVfx.disc(level, floor.m_82520_(0, 0.05, 0), radius, warn, true).send();
        FightProp.spawn(level, prop(), floor.m_82520_(0, h, 0), PropLook.MOLTEN_ROCK, radius / 1.4F, mob, (prop, age) -> {
            if (!mob.m_6084_()) { prop.m_146870_(); return; }
            prop.m_6034_(prop.m_20185_(), prop.m_20186_() - speed, prop.m_20189_());
            // The fall sound plays 8 ticks before impact, 4 blocks up. With warn below 8 it never
            // plays.
            if (age == warn - 8) {
                mob.soundAt(floor.m_82520_(0, 4, 0), ModSounds.DAMA_ROCK_FALL.get(), 1.4F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
            }
            if (age + 1 < warn) return;
            FightVfx.sprite(level, floor.m_82520_(0, 1, 0), Sprites.ROCK_IMPACT, radius * 0.9F).send();
            mob.soundAt(floor, ModSounds.DAMA_ROCK_IMPACT.get(), 1.8F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
            ScreenFx.shake(level, floor, 0.5F, 6, 16);
            for (LivingEntity e : Hits.inRadius(mob, floor, radius, 3)) {
                mob.smite(e, 1.3F, true);
                Hits.shove(e, floor, 0.6, 0.3);
            }
            // There is a 50% chance of a lingering zone at 90% of the blast radius.
            if (mob.m_217043_().m_188501_() < 0.5F) mob.layZone(floor, radius * 0.9F, 280);
            prop.m_146870_();
        });
    }

    /** Eruption Line: the wall that makes you choose a side instead of a direction. */
    static void eruptionLine(DamaEntity mob, Vec3 from, float yaw, float length, int delay) {
        ServerLevel level = level(mob);
        Vec3 dir = Vec3.m_82498_(0, yaw);
        Vec3 end = from.m_82549_(dir.m_82490_(length));
        FightVfx.line(level, from.m_82520_(0, 0.05, 0), yaw, length, 2.4F, delay, true).send();
        // Damage and visuals all wait until the delay, matching the warning line drawn for delay
        // ticks.
        mob.addHazard(after(delay, () -> {
            // The set keeps any duplicate in the returned list from being hit twice.
            Set<LivingEntity> struck = new HashSet<>();
            for (LivingEntity e : Hits.inLine(mob, from, end, 1.25, 4)) {
                if (struck.add(e)) {
                    mob.smite(e, 1.3F, true);
                    e.m_5997_(0, 0.55, 0);
                    // Marking the entity as hurt makes the upward push reach clients, including
                    // players.
                    e.f_19864_ = true;
                }
            }
            // The line gets n segments about 2.2 blocks long, with a minimum of 2, giving n + 1
            // eruption points including both ends. Example: length 12 gives n = 5, with points
            // every 2.4 blocks and zones at i = 1, 3 and 5.
            int n = Math.max(2, (int) (length / 2.2F));
            for (int i = 0; i <= n; i++) {
                Vec3 at = mob.floorAt(from.m_82549_(dir.m_82490_(length * i / n)));
                FightVfx.sprite(level, at, Sprites.ERUPTION, 1.5F).send();
                if (i % 2 == 1) mob.layZone(at, 1.6F, 280);
            }
            mob.soundAt(from.m_82549_(dir.m_82490_(length * 0.5)), ModSounds.DAMA_ERUPTION.get(), 2.2F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
            ScreenFx.shake(level, from, 0.7F, 8, 24);
        }));
    }

    /** Black Sun: drops to the floor and rolls after its target, burning a trail, until
     *  it leaves the arena, meets a wall or burns out; then it bursts. */
    static FightProp blackSun(DamaEntity mob, Vec3 from, @Nullable LivingEntity target) {
        ServerLevel level = level(mob);
        // The sun starts moving along the boss's facing at 0.5 per tick.
        Vec3[] vel = {Vec3.m_82498_(0, mob.m_146908_()).m_82490_(0.5)};
        Set<LivingEntity> struck = new HashSet<>();
        int life = 100;
        return FightProp.spawn(level, prop(), from, PropLook.BLACK_SUN, 1.5F, mob, (prop, age) -> {
            if (!mob.m_6084_()) { prop.m_146870_(); return; }
            Vec3 pos = prop.m_20182_();
            Vec3 floor = mob.floorAt(pos);
            // While airborne it drifts horizontally and drops at most 0.45 per tick, clamped so it
            // never sinks below the floor.
            if (pos.f_82480_ > floor.f_82480_ + 0.05) {
                prop.m_6034_(pos.f_82479_ + vel[0].f_82479_, Math.max(floor.f_82480_, pos.f_82480_ - 0.45), pos.f_82481_ + vel[0].f_82481_);
            } else {
                // On the floor it homes on the target's horizontal position at the sun's own
                // height, at speed 0.5 with turn 2.2, while Homing.passed with a margin of 2.5 is
                // false.
                if (target != null && target.m_6084_() && !Homing.passed(pos, vel[0], target.m_20182_(), 2.5)) {
                    vel[0] = Homing.steer(pos, vel[0], new Vec3(target.m_20185_(), pos.f_82480_, target.m_20189_()), 0.5, 2.2);
                }
                prop.fly(new Vec3(vel[0].f_82479_, 0, vel[0].f_82481_));
                // Snapping to the floor height after each horizontal move makes the sun follow
                // steps in the ground.
                prop.m_6034_(prop.m_20185_(), floor.f_82480_, prop.m_20189_());
            }
            pos = prop.m_20182_();
            // A trail zone is laid every 12 ticks, starting at age 6.
            if (age % 12 == 6) mob.layZone(mob.floorAt(pos), 1.5F, 200);
            if (age % 30 == 0) mob.soundAt(pos, ModSounds.DAMA_SUN_ROLL.get(), 1.6F, 1.0F);
            // Each victim takes the rolling hit once. The final burst hits again regardless of
            // this set.
            for (LivingEntity e : Hits.inRadius(mob, pos, 1.7, 3.2)) {
                if (struck.add(e)) {
                    mob.smite(e, 1.5F, true);
                    Hits.shove(e, pos, 1.0, 0.4);
                }
            }
            // Leaving the arena or running into a block ends it.
            boolean out = Hits.flat(pos, mob.center()) > mob.radius() - 0.5
                    || blocked(level, pos.m_82549_(vel[0].m_82541_().m_82490_(1.6)).m_82520_(0, 0.6, 0));
            // The sun rolls until age reaches life (100) or the exit test trips, then it bursts
            // and is removed.
            if (age < life && !out) return;
            FightVfx.sprite(level, pos.m_82520_(0, 1.4, 0), Sprites.FIRE_BURST, 3.6F).send();
            Vfx.shockwave(level, pos.m_82520_(0, 0.1, 0), 0.5F, 4.5F, 1.6F)
                    .color(0xFFFFB347).color2(0xFFB3201C).duration(12).send();
            mob.soundAt(pos, ModSounds.DAMA_SUN_BURST.get(), 2.4F, 1.0F);
            ScreenFx.shake(level, pos, 0.9F, 10, 24);
            for (LivingEntity e : Hits.inRadius(mob, pos, 3.6, 4)) mob.smite(e, 1.0F, false);
            mob.layZone(mob.floorAt(pos), 2.6F, 280);
            prop.m_146870_();
        });
    }

    /** Cinderwings: a fan of burning butterflies that home on the nearest combatant ahead of them. */
    static void cinderwings(DamaEntity mob, Vec3 from, float yaw, int count, float spread) {
        ServerLevel level = level(mob);
        float[] headings = Homing.fan(yaw, spread, count);
        // Each target takes damage from at most three wings.
        Map<LivingEntity, Integer> burns = new HashMap<>();
        for (int i = 0; i < count; i++) {
            Vec3 dir = Vec3.m_82498_(0, headings[i]);
            // Each wing keeps its own velocity, which homing bends tick by tick.
            Vec3[] vel = {dir.m_82490_(0.5)};
            float phase = mob.m_217043_().m_188501_() * 6.28F;
            // The cruise height is rolled once per wing, within ±0.7 of the launch height.
            double height = from.f_82480_ + (mob.m_217043_().m_188501_() - 0.5) * 1.4;
            // Staggers the launch of the wings by up to four ticks.
            int delay = (i * 7) % 5;
            // Each wing waits out its delay before it moves.
            FightProp.spawn(level, prop(), from.m_82549_(dir.m_82490_(0.6)), PropLook.CINDERWING, 1, mob, (prop, age) -> {
                // The lifetime is 75 ticks past each wing's own delay. Wings that time out while
                // the boss lives puff an ember.
                if (!mob.m_6084_() || age > 75 + delay) {
                    if (mob.m_6084_()) FightVfx.sprite(level, prop.m_20182_(), Sprites.EMBER_HIT, 1).send();
                    prop.m_146870_();
                    return;
                }
                if (age < delay) return;
                Vec3 pos = prop.m_20182_();
                LivingEntity near = null;
                // 81 is 9 squared, so only combatants within 9 blocks can bait a wing.
                double best = 81;
                for (ServerPlayer p : mob.combatants()) {
                    double d = p.m_20238_(pos);
                    // Only what is ahead: overtaking a player takes them off the bait.
                    if (d < best && p.m_20182_().m_82546_(pos).m_82526_(vel[0]) > 0) { best = d; near = p; }
                }
                if (near != null) {
                    // The wing aims 1 block above the player's feet.
                    vel[0] = Homing.steer(pos, vel[0], near.m_20182_().m_82520_(0, 1, 0), 0.5, 1.6);
                }
                // Weave sideways and bob around the height rolled at spawn.
                Vec3 side = new Vec3(-vel[0].f_82481_, 0, vel[0].f_82479_).m_82541_().m_82490_(Math.sin(age * 0.35 + phase) * 0.09);
                double lift = (height + Math.sin(age * 0.2 + phase) * 0.4 - pos.f_82480_) * 0.15;
                prop.fly(new Vec3(vel[0].f_82479_ + side.f_82479_, lift, vel[0].f_82481_ + side.f_82481_));
                // Every 20 ticks there is a one-in-three chance of a flutter sound.
                if (age % 20 == 10 && mob.m_217043_().m_188503_(3) == 0) {
                    mob.soundAt(pos, ModSounds.DAMA_BUTTERFLY.get(), 0.7F, 0.9F + mob.m_217043_().m_188501_() * 0.3F);
                }
                for (LivingEntity e : touched(mob, pos, prop.m_20182_(), 0.5)) {
                    // The merge counts contacts per victim across the whole fan. A fourth wing
                    // still pops on contact but deals no damage.
                    if (burns.merge(e, 1, Integer::sum) <= 3) mob.smite(e, 0.7F, false);
                    FightVfx.sprite(level, prop.m_20182_(), Sprites.EMBER_HIT, 1.4F).send();
                    prop.m_146870_();
                    return;
                }
                if (blocked(level, prop.m_20182_())) {
                    FightVfx.sprite(level, pos, Sprites.EMBER_HIT, 1).send();
                    prop.m_146870_();
                }
            });
        }
    }

    /** Mourning Cloak: a slow seeker that bursts on reaching a target; a player's hit dispels it. */
    static FightProp mourningCloak(DamaEntity mob, Vec3 from, @Nullable LivingEntity quarry) {
        ServerLevel level = level(mob);
        // The cloak starts slowly along the boss's facing, at 0.3 per tick.
        Vec3[] vel = {Vec3.m_82498_(0, mob.m_146908_()).m_82490_(0.3)};
        // The target sits in an array so the script can replace it when it is lost.
        LivingEntity[] target = {quarry};
        FightProp p = FightProp.spawn(level, prop(), from, PropLook.MOURNING_CLOAK, 1, mob,
                new FightProp.Script() {
            @Override
            public void tick(FightProp prop, int age) {
                // Bursting and dispelling both only set state 1. The prop is then removed on its
                // next tick.
                if (!mob.m_6084_() || prop.state() == 1) { prop.m_146870_(); return; }
                if (target[0] == null || !target[0].m_6084_()) target[0] = mob.another(null);
                Vec3 pos = prop.m_20182_();
                // A turn rate of 6 lets the slow cloak follow a target closely.
                if (target[0] != null) vel[0] = Homing.steer(pos, vel[0], target[0].m_20182_().m_82520_(0, 1.1, 0), 0.3, 6);
                prop.fly(vel[0].m_82520_(0, Math.sin(age * 0.18) * 0.02, 0));
                if (age % 24 == 12) mob.soundAt(pos, ModSounds.DAMA_BUTTERFLY.get(), 1, 0.6F);
                boolean arrived = false;
                // Arrival means any victim lies within a box inflated by 1 around the cloak.
                for (LivingEntity e : Hits.victims(mob, new AABB(pos, pos).m_82400_(1))) arrived = true;
                // The cloak bursts on arrival, or after 240 ticks if it never arrives.
                if (!arrived && age <= 240) return;
                Vec3 at = prop.m_20182_();
                FightVfx.sprite(level, at, Sprites.FIRE_BURST, 3.2F).send();
                mob.soundAt(at, ModSounds.DAMA_CLOAK_BURST.get(), 2.2F, 1.0F);
                ScreenFx.shake(level, at, 0.8F, 8, 20);
                for (LivingEntity e : Hits.inRadius(mob, mob.floorAt(at), 3, 4.5)) {
                    mob.smite(e, 1.4F, true);
                    mob.chill(e, 10.0F);
                    Hits.shove(e, at, 0.8, 0.3);
                }
                mob.layZone(mob.floorAt(at), 2.4F, 240);
                prop.setState(1);
            }

            // A player's hit dispels the cloak before it bursts.
            @Override
            public boolean onHurt(FightProp prop, DamageSource source, float amount) {
                // Only an attack from a Player, while the cloak is still in state 0, dispels it.
                if (prop.state() != 0 || !(source.m_7639_() instanceof Player)) return false;
                FightVfx.sprite(level, prop.m_20182_(), Sprites.MOTH_TAKE, 2).send();
                mob.soundAt(prop.m_20182_(), ModSounds.DAMA_CLOAK_DISPEL.get(), 1.8F, 1.0F);
                prop.setState(1);
                return true;
            }
        });
        // Making the prop hittable is what routes attacks on it into onHurt.
        p.setHittable(true);
        return p;
    }

    /** Twister: drifts slowly toward the arena center, hitting anything near it at most once every 20 ticks. */
    static FightProp twister(DamaEntity mob, Vec3 at, int life) {
        ServerLevel level = level(mob);
        Map<LivingEntity, Integer> last = new HashMap<>();
        Vec3 c = mob.center();
        Vec3 drift = new Vec3(c.f_82479_ - at.f_82479_, 0, c.f_82481_ - at.f_82481_);
        // Within 1 block of the centre the twister stands still. Otherwise it drifts at 0.035 per
        // tick, about 7 blocks over 200 ticks.
        Vec3 v = drift.m_82556_() < 1 ? Vec3.f_82478_ : drift.m_82541_().m_82490_(0.035);
        return FightProp.spawn(level, prop(), at, PropLook.TWISTER, 0.75F, mob, (prop, age) -> {
            if (!mob.m_6084_() || age > life) { prop.m_146870_(); return; }
            // Only the horizontal position changes, with no collision checks.
            prop.m_6034_(prop.m_20185_() + v.f_82479_, prop.m_20186_(), prop.m_20189_() + v.f_82481_);
            for (LivingEntity e : Hits.inRadius(mob, prop.m_20182_(), 1.3, 3.2)) {
                Integer when = last.get(e);
                // Each entity has its own 20-tick cooldown, measured in the prop's age.
                if (when != null && age - when < 20) continue;
                last.put(e, age);
                mob.smite(e, 0.8F, false);
                Hits.shove(e, prop.m_20182_(), 0.7, 0.3);
            }
        });
    }

    /** Pyre Rose: a slow bloom that becomes a fire when the flower opens. */
    static void pyreRose(DamaEntity mob, Vec3 floor, int fuse, float radius, int burn) {
        ServerLevel level = level(mob);
        FightVfx.circle(level, floor.m_82520_(0, 0.05, 0), radius, fuse, true).send();
        mob.soundAt(floor, ModSounds.DAMA_PYRE_ROSE.get(), 1.4F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
        Map<LivingEntity, Integer> last = new HashMap<>();
        FightProp p = FightProp.spawn(level, prop(), floor, PropLook.PYRE_ROSE, radius / 1.5F, mob, (prop, age) -> {
            // The rose lives fuse + burn ticks.
            if (!mob.m_6084_() || age > fuse + burn) { prop.m_146870_(); return; }
            if (age == fuse) {
                prop.setState(1);
                mob.soundAt(floor, ModSounds.DAMA_PYRE_BURN.get(), 2.0F, 1.0F);
                // The zone lasts burn + 160 ticks, so it outlives the rose by 160 ticks.
                mob.layZone(floor, radius, burn + 160);
            }
            if (age < fuse) return;
            // The fire sprite is refreshed every 14 ticks while the rose burns.
            if ((age - fuse) % 14 == 0) FightVfx.sprite(level, floor, Sprites.ERUPTION, radius * 0.8F).send();
            for (LivingEntity e : Hits.inRadius(mob, floor, radius, 5)) {
                Integer when = last.get(e);
                if (when != null && age - when < 10) continue;
                last.put(e, age);
                // The opening tick deals a heavy hit. After that, anyone inside takes a lighter
                // hit at most every 10 ticks. Example: with fuse 30, someone standing in the fire
                // is hit on ticks 30, 40 and 50.
                mob.smite(e, age == fuse ? 1.3F : 0.7F, age == fuse);
            }
        });
        p.setAux(fuse);
    }
}
