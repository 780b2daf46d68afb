/*
 * Builds the boss's set of attacks and hands them to its CombatBrain through registerAll. Every
 * attack is a nested Move subclass. Its fixed overrides give length, cooldown, ranges, weight,
 * recovery and animation, while onTick tests the current tick with at, before and between to fire
 * telegraphs, hits, sounds and screen effects at set moments. Longer effects are handed off as
 * DamaSpells hazards, frost zones or later callbacks, so much of the damage lands after the tick
 * that schedules it. StillRain.center and Rimestep.dest are written on an early tick and read on
 * later ones, so those ticks must keep their order.
 */
package com.melvadex.entity.dama;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.prop.FightProp;
import com.melvadex.fight.prop.Homing;
import com.melvadex.fight.prop.PropLook;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class DamaMoves {

    /**
     * The class only groups the nested moves and registerAll; the private constructor means it is
     * never instantiated.
     */
    private DamaMoves() {}

    /**
     * Registers eleven instances, one per move class except Rebuke, which goes in twice; its
     * boolean picks the id, so the plain and ember variants are registered as rebuke and rebuke2.
     */
    static void registerAll(DamaEntity mob) {
        CombatBrain b = mob.brain();
        b.register(new OpeningCourtesy(mob));
        b.register(new StillRain(mob));
        b.register(new ThreeLotuses(mob));
        b.register(new CountedLances(mob));
        b.register(new Rimestep(mob));
        b.register(new CorollaOfSix(mob));
        b.register(new MarkedHour(mob));
        b.register(new FanOfKnives(mob));
        b.register(new Hush(mob));
        b.register(new Rebuke(mob, false));
        b.register(new Rebuke(mob, true));
    }

    /**
     * Base for every move here: fixes hyperArmor to true and adds the yaw and shard-spray helpers
     * used by the fan attacks.
     */
    abstract static class Move extends CombatMove<DamaEntity> {
        Move(DamaEntity mob, String id) { super(mob, id); }

        /** None of Dama's moves flinch. */
        @Override public boolean hyperArmor() { return true; }

        /**
         * Read from the mob on each call rather than stored, so a cone or spray fired later in a
         * tick uses whatever heading she has by then.
         */
        float yaw() { return mob.m_146908_(); }

        /** Spray of ice shards that fly straight and expire after {@code life} ticks. */
        void shards(Vec3 from, float yaw, float spread, int count, double speed, int life) {
            ServerLevel level = level();
            // For each heading from Homing.fan(yaw, spread, count), the velocity is built once
            // from Vec3.m_82498_(0, heading) scaled by speed, and that same v is captured by the
            // prop's lambda.
            for (float heading : Homing.fan(yaw, spread, count)) {
                Vec3 v = Vec3.m_82498_(0, heading).m_82490_(speed);
                // The lambda flies the prop by v until its age exceeds life, then removes it; with
                // OpeningCourtesy's 0.95 speed and life 9, the range of a shard depends on both
                // numbers together.
                FightProp.spawn(level, (EntityType) ModEntities.FIGHT_PROP.get(), from, PropLook.ICE_SHARD, 1f, mob,
                        (prop, age) -> { if (age > life) prop.m_146870_(); else prop.fly(v); });
            }
        }
    }

    // ---------------------------------------------------------------- 1

    static final class OpeningCourtesy extends Move {
        /**
         * LINE is the ice line's length, later cut into six cells of 17 / 6, about 2.83 blocks
         * each; WHEEL and HALF go to both the fan telegraph and the hit cone, and HALF * 2 gives
         * the 140 spread of the shards.
         */
        private static final float LINE = 17f;
        private static final float WHEEL = 9.5f;
        private static final float HALF = 70f;
        /**
         * The two aim-lock ticks; every other timing in onTick is an offset from them, so the line
         * fires at tick 27 and the fan sweeps at tick 47 within the 67-tick length.
         */
        private static final int AIM1 = 8, AIM2 = 34;

        OpeningCourtesy(DamaEntity mob) { super(mob, "opening_courtesy"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 67; }
        @Override public int cooldown() { return 440; }
        @Override public double maxRange() { return 20; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 5; }
        @Override public int recovery() { return 30; }
        @Override public String animation() { return "courtesy"; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(ModSounds.DAMA_VOICE.get(), 2.0f, 1.0f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();

            // ---- LINE: aim, set, fly
            if (before(AIM1)) track(target, 22f);
            // Tracking stops here and she commits; the commit length and the telegraph's duration
            // both derive from until(AIM1 + 19), the tick the line fires, with eight extra
            // committed ticks on top.
            if (at(AIM1)) {
                commit(until(AIM1 + 19) + 8);
                FightVfx.line(level, feet().m_82520_(0, 0.05, 0), yaw(), LINE, 2f, until(AIM1 + 19), false).send();
            }
            if (at(AIM1 + 16)) sound(ModSounds.DAMA_FAN_SHUT.get(), 1.6f, 1.1f);

            if (at(AIM1 + 19)) {
                sound(ModSounds.DAMA_ICE_LINE.get(), 2.2f, 1.0f);
                // Start point and direction are captured once, so all six delayed cells follow the
                // line as aimed even if she turns afterwards.
                Vec3 from = feet(), dir = forward();
                // The line resolves cell by cell, one per tick; each target is hit only once.
                Set<LivingEntity> struck = new HashSet<>();
                // Cell k is scheduled k + 1 ticks later and spans LINE * k / 6 to LINE * (k + 1) /
                // 6; for k = 2 that is about 5.67 to 8.5 blocks ahead.
                for (int i = 0; i < 6; i++) {
                    int k = i;
                    later(1 + i, () -> {
                        Vec3 a = from.m_82549_(dir.m_82490_(LINE * k / 6.0));
                        Vec3 b = from.m_82549_(dir.m_82490_(LINE * (k + 1) / 6.0));
                        // The struck set is shared by all six callbacks, and add returns false for
                        // an entity already in it, so a target standing across two cells takes the
                        // 1.0 hit just once.
                        for (LivingEntity e : Hits.inLine(mob, a, b, 1.0, 3f))
                            if (struck.add(e)) mob.smite(e, 1.0f, false);
                        // The burst sprite and any frost zone sit on the floor below the cell's
                        // midpoint, the sprite raised 0.9 above it.
                        Vec3 mid = mob.floorAt(a.m_82549_(b).m_82490_(0.5));
                        FightVfx.sprite(level, mid.m_82520_(0, 0.9, 0), Sprites.FROST_BURST, 1.9f).send();
                        if (k % 2 == 1) mob.layZone(mid, 1.6f, 240);    // every other cell freezes
                    });
                }
            }

            // ---- FAN: aim, set, sweep
            if (between(AIM1 + 22, AIM2 - 1)) track(target, 14f);
            // The second aim locks at tick 34; the fan telegraph lasts until the sweep at AIM2 +
            // 13, while the commit runs to AIM2 + 18 plus four.
            if (at(AIM2)) {
                commit(until(AIM2 + 18) + 4);
                FightVfx.fan(level, feet().m_82520_(0, 0.05, 0), yaw(), HALF, WHEEL, until(AIM2 + 13), false).send();
            }
            if (at(AIM2 + 7)) sound(ModSounds.DAMA_FAN_OPEN.get(), 2.0f, 1.0f);

            if (at(AIM2 + 13)) {
                sound(ModSounds.DAMA_FAN_SWEEP.get(), 2.2f, 0.9f);
                // Everyone in the cone takes a 1.3 hit with the true flag, a shove away from her
                // feet and an impact sprite at about chest height.
                for (LivingEntity e : Hits.inCone(mob, feet(), yaw(), HALF, WHEEL, 3.5))
                    { mob.smite(e, 1.3f, true); Hits.shove(e, feet(), 0.9, 0.3); FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1.0, 0), Sprites.IMPACT_STAR, 1.6f).send(); }
                // The wake of the sweep: a spray of shards and a frost burst ahead of her.
                shards(ahead(1.0, 0, 2.3), yaw(), HALF * 2f, 11, 0.95, 9);
                FightVfx.sprite(level, ahead(3.0, 0, 1.6), Sprites.FROST_BURST, 3.4f).send();
                // The shake is centred on her feet and fires on the same tick as the sweep.
                ScreenFx.shake(level, feet(), 0.5f, 6, 20);
            }
            // The closing sound plays at tick 61, six ticks before the 67-tick length runs out.
            if (at(AIM2 + 27)) sound(ModSounds.DAMA_FAN_SHUT.get(), 1.4f, 1.0f);
        }
    }

    // ---------------------------------------------------------------- 2

    /** Marks a circle on the target, then rains on it. */
    static final class StillRain extends Move {
        /**
         * One radius sizes both the telegraph circle and the rain hazard, so the warning matches
         * the area that is hit.
         */
        private static final float RADIUS = 6.5f;
        /**
         * Chosen at tick 3 and read at tick 20 and again inside the delayed hazard, so it has to
         * live in a field rather than a local.
         */
        private Vec3 center = Vec3.f_82478_;

        StillRain(DamaEntity mob) { super(mob, "still_rain"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 41; }
        @Override public int cooldown() { return 300; }
        @Override public double minRange() { return 3; }
        @Override public int tags() { return 146; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 18; }
        @Override public String animation() { return "still_rain"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking runs for the whole move; the circle's centre is still fixed at tick 3.
            track(target, 8f);

            if (at(3) && target != null) {
                // Aim at the target itself if it stands by a censer, otherwise where it is headed.
                Vec3 where = mob.bySomeCenser(target.m_20182_()) ? target.m_20182_() : lead(target, 16);
                // The aim point passes through keep with 2.0 and then floorAt; the circle stays up
                // for until(20) + 12, twelve ticks past the cast.
                center = mob.floorAt(mob.keep(where, 2.0));
                FightVfx.circle(level(), center.m_82520_(0, 0.05, 0), RADIUS, until(20) + 12, false).send();
            }
            if (at(20) && target != null) {
                sound(ModSounds.DAMA_RAIN_CAST.get(), 2.2f, 1.0f);
                // Flag 64 is raised on the cast tick; nothing in this move clears it.
                mob.setFlag(64, true);
                // Above the lowest difficulty the drops come more often.
                int every = mob.difficulty().ordinal() > 0 ? 3 : 4;
                // The rain hazard itself is only built when the after(10) wrapper runs its
                // callback, and then lasts 120 with every as its drop interval.
                mob.addHazard(DamaSpells.after(10, () -> {
                    mob.addHazard(DamaSpells.stillRain(mob, center, RADIUS, 120, every));
                }));
            }
        }
    }

    // ---------------------------------------------------------------- 3

    /** Three lotus pools around the target, and one on a second target. */
    static final class ThreeLotuses extends Move {
        ThreeLotuses(DamaEntity mob) { super(mob, "three_lotuses"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 49; }
        @Override public int cooldown() { return 220; }
        @Override public double maxRange() { return 26; }
        @Override public int tags() { return 144; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "three_lotuses"; }

        private void plant(@Nullable LivingEntity target, int which) {
            // Without a target no pool is planted.
            if (target == null) return;
            // One pool where the target is headed, one on each side of it.
            Vec3 to = target.m_20182_().m_82546_(feet()).m_82542_(1, 0, 1);
            // Swapping x and z with one sign flipped gives a ground perpendicular, normalised to
            // length 1; when m_82556_ of to is under 0.01 that offset is too small to turn, so
            // right() is used instead.
            Vec3 side = to.m_82556_() < 0.01 ? right() : new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_();
            // Case 0 leads the target by 18, case 1 puts the pool 3.9 to one side of its current
            // spot, and any other value puts it 3.9 to the other side.
            Vec3 at = switch (which) {
                case 0 -> lead(target, 18);
                case 1 -> target.m_20182_().m_82549_(side.m_82490_(3.9));
                default -> target.m_20182_().m_82549_(side.m_82490_(-3.9));
            };
            // Every planted pool passes through keep with 1.5 and floorAt and is created with 30
            // and 3.2.
            DamaSpells.lotus(mob, mob.floorAt(mob.keep(at, 1.5)), 30, 3.2f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            track(target, 8f);
            // Pools come eight ticks apart: first to one side, then ahead of the target, then to
            // the other side.
            if (at(15)) plant(target, 1);
            if (at(23)) plant(target, 0);
            if (at(31)) {
                plant(target, 2);
                // A fourth on another target, if there is one.
                LivingEntity other = mob.another(target);
                // another may return null or the same target, so the fourth pool goes only to a
                // distinct second one, and it uses 34 instead of 30.
                if (other != null && other != target)
                    DamaSpells.lotus(mob, mob.floorAt(other.m_20182_()), 34, 3.2f);
            }
        }
    }

    // ---------------------------------------------------------------- 4

    /** Five lances on a count, with extra ones after the last. */
    static final class CountedLances extends Move {
        /**
         * Count ticks eight apart; the index into this array sets the lance's target, side,
         * distance and tap pitch.
         */
        private static final int[] SNAPS = {17, 25, 33, 41, 49};

        CountedLances(DamaEntity mob) { super(mob, "counted_lances"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 67; }
        @Override public int cooldown() { return 180; }
        @Override public double minRange() { return 4; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 12; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return "counted_lances"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            track(target, 8f);
            for (int i = 0; i < SNAPS.length; i++) {
                if (!at(SNAPS[i])) continue;
                // Pitch rises 0.06 per count, from 0.9 on the first tap to 1.14 on the fifth.
                sound(ModSounds.DAMA_TAP.get(), 1.6f, 0.9f + i * 0.06f);
                // Odd counts aim at another target; the sides alternate and widen.
                LivingEntity at = (i % 2 == 1 ? mob.another(target) : target);
                // Worked offsets: i = 0 gives +1.3 sideways at 4.3 ahead, i = 1 gives -1.75 at
                // 4.55, and i = 4 gives +3.1 at 5.3.
                double side = (i % 2 == 0 ? 1 : -1) * (1.3 + i * 0.45);
                DamaSpells.lance(mob, ahead(-0.7, side, 4.3 + i * 0.25), at, 10, 0.9, 4.5, 0.9f);

                // After the last lance, extra ones follow in sequence.
                if (i == SNAPS.length - 1) {
                    // mob.perExtra(1) sets how many extras follow; extra k alternates sides
                    // starting at +3.6, widening by 0.5, and is delayed 6 + 6k ticks, so 6, 12, 18
                    // and on.
                    for (int k = 0; k < mob.perExtra(1); k++) {
                        double s = (k % 2 == 0 ? 1 : -1) * (3.6 + k * 0.5);
                        // The spawn point is fixed now from her current position, but
                        // another(null) is only called when the delayed lance fires, so its target
                        // is picked at that moment.
                        Vec3 p = ahead(-0.7, s, 5.0);
                        mob.addHazard(DamaSpells.after(6 + k * 6, () ->
                                DamaSpells.lance(mob, p, mob.another(null), 10, 0.9, 4.5, 0.9f)));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- 5

    /** Vanishes, reappears where the target was headed, and bursts. */
    static final class Rimestep extends Move {
        /**
         * She hides at HIDE + 1, tick 13, reappears at BACK, tick 25, and bursts at BURST, tick
         * 34.
         */
        private static final int HIDE = 12, GONE = 13, BACK = 25, BURST = 34;
        private static final float RADIUS = 3.5f;
        /**
         * Chosen on the hiding tick and read again on the return tick.
         */
        private Vec3 dest = Vec3.f_82478_;

        Rimestep(DamaEntity mob) { super(mob, "rimestep"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 54; }
        @Override public int cooldown() { return 240; }
        @Override public int tags() { return 1044; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 22; }
        /**
         * The move starts on rimestep_out; onTick switches to rimestep_in through playAction when
         * she reappears.
         */
        @Override public String animation() { return "rimestep_out"; }
        /**
         * Recovery starts at 45 and the chain into fan_of_knives, the id FanOfKnives registers, is
         * offered at 46.
         */
        @Override public int recoveryFrom() { return 45; }
        @Override public Chain[] chains() {
            return new Chain[] { new Chain("fan_of_knives", 46, 5.5, 0.7f) };
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(ModSounds.DAMA_RIMESTEP_OUT.get(), 1.8f, 1.0f);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // Each tick passes 0 as the first and third arguments of m_20334_ and min(0, f_82480_
            // of m_20184_) as the second, so only a value of that component at or below zero
            // carries over.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            if (at(HIDE + 1)) {
                mob.setFlag(16, true);                           // hidden until she reappears
                FightVfx.sprite(level, feet().m_82520_(0, 1.8, 0), Sprites.RIMESTEP, 3f).send();
                // Destination: where the target is headed, or her own spot without a target.
                Vec3 want = target != null ? lead(target, 8) : feet();
                // The destination passes through keep with 2.0 and floorAt; its circle lasts until
                // the burst tick.
                dest = mob.floorAt(mob.keep(want, 2.0));
                FightVfx.circle(level, dest.m_82520_(0, 0.05, 0), RADIUS, until(BURST), false).send();
            }

            if (at(BACK)) {
                // Reappear on safe footing near the destination, if there is any.
                var safe = TeleportUtil.findFooting(level, mob.m_6095_(), dest.m_82520_(0, 0.5, 0), 4);
                if (safe != null) mob.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                // faceNow turns her to the target at once instead of through tracking.
                if (target != null) mob.faceNow(target.m_20182_());
                mob.setFlag(16, false);
                mob.playAction("rimestep_in");
            }

            if (at(BURST)) {
                // The burst centres on where she actually stands, which can differ from dest after
                // findFooting.
                Vec3 c = feet();
                sound(ModSounds.DAMA_RIMESTEP_IN.get(), 2.2f, 1.0f);
                FightVfx.sprite(level, c.m_82520_(0, 1.2, 0), Sprites.FROST_BURST, 3.5f).send();
                Vfx.shockwave(level, c.m_82520_(0, 0.1, 0), 0.5f, 4.5f, 1.4f)
                        .color(0xFFC8F1FF).color2(0xFF3C8DBF).duration(10).send();
                ScreenFx.shake(level, c, 0.8f, 8, 20);
                // Hits use the same RADIUS as the telegraph circle: a 1.3 hit with the true flag
                // and a 1.0 shove.
                for (LivingEntity e : Hits.inRadius(mob, c, RADIUS, 3.5))
                    { mob.smite(e, 1.3f, true); Hits.shove(e, c, 1.0, 0.35); }
                mob.layZone(mob.floorAt(c), 2.5f, 280);         // frost zone where she landed
            }
        }
    }

    // ---------------------------------------------------------------- 6

    /** A ring of six around where the target is headed, and one on a second target. */
    static final class CorollaOfSix extends Move {
        CorollaOfSix(DamaEntity mob) { super(mob, "corolla_of_six"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 61; }
        @Override public int cooldown() { return 260; }
        @Override public double maxRange() { return 30; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 26; }
        @Override public String animation() { return "corolla"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking runs throughout, but both rings are placed once, on tick 20.
            track(target, 8f);
            if (at(20) && target != null) {
                sound(ModSounds.DAMA_FAN_OPEN.get(), 1.8f, 1.0f);
                // Lands where the target is headed, not where it is.
                int hold = until(41);
                // The ring leads the target by 5; its last argument is a random value times 60,
                // while the second ring uses a fixed 30.
                DamaSpells.corolla(mob, mob.floorAt(lead(target, 5)), 6, 5.0, hold, mob.m_217043_().m_188501_() * 60);
                // A second ring on another target, a little later.
                LivingEntity other = mob.another(target);
                // The second ring goes only to a distinct other target and holds six ticks longer.
                if (other != null && other != target)
                    DamaSpells.corolla(mob, mob.floorAt(other.m_20182_()), 6, 5.0, hold + 6, 30);
            }
            if (at(41)) sound(ModSounds.DAMA_FAN_SHUT.get(), 2.0f, 0.9f);
        }
    }

    // ---------------------------------------------------------------- 7

    /** Throws a marked lance at the target, and a second one in larger parties. */
    static final class MarkedHour extends Move {
        MarkedHour(DamaEntity mob) { super(mob, "the_marked_hour"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 41; }
        @Override public int cooldown() { return 280; }
        @Override public double minRange() { return 5; }
        @Override public int tags() { return 146; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return "marked_hour"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // The aim follows the target only until the throw at tick 19, then stays fixed.
            if (before(19)) track(target, 12f);
            if (at(19) && target != null) {
                sound(ModSounds.DAMA_MARK_THROW.get(), 2.0f, 1.0f);
                // The lance starts beside her at ahead(1.2, 0.5, 3.0) and lands on the floor under
                // the target's spot after keep with 1.0, with 60; the second starts on the
                // mirrored side, 3.2 up, with 70 and no keep.
                DamaSpells.markedLance(mob, ahead(1.2, 0.5, 3.0), mob.floorAt(mob.keep(target.m_20182_(), 1.0)), 60);
                // A second lance at another target when the party is larger than two.
                LivingEntity other = mob.another(target);
                // Needs a distinct other target and a party size above two.
                if (other != null && other != target && mob.partySize() > 2)
                    DamaSpells.markedLance(mob, ahead(1.2, -0.5, 3.2), mob.floorAt(other.m_20182_()), 70);
            }
        }
    }

    // ---------------------------------------------------------------- fillers

    /** Two quick lunging slashes, each with a spray of shards. */
    static final class FanOfKnives extends Move {
        FanOfKnives(DamaEntity mob) { super(mob, "fan_of_knives"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 38; }
        @Override public int cooldown() { return 80; }
        @Override public double maxRange() { return 4.8; }
        @Override public int tags() { return 1; }
        @Override public int weight() { return 14; }
        @Override public int recovery() { return 20; }
        @Override public String animation() { return "fan_of_knives"; }

        /**
         * Every entity in the cone of half and range is smitten; hitstop and the sprite follow
         * only when smite returns true, but the shove applies whenever push is positive, hit or
         * not.
         */
        private void cut(float half, double range, float mult, double push) {
            ServerLevel level = level();
            sound(ModSounds.DAMA_FAN_SWEEP.get(), 1.8f, 1.0f + mob.m_217043_().m_188501_() * 0.2f);
            // The trailing spray has 5 shards at 0.7 for 5 ticks over half * 1.6, so 99.2 for the
            // first cut and 112 for the second.
            for (LivingEntity e : Hits.inCone(mob, feet(), yaw(), half, range, 3.2))
                { if (mob.smite(e, mult, false)) { mob.hitstop(2); FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1.1, 0), Sprites.SHARD_HIT, 1.8f).send(); } if (push > 0) Hits.shove(e, feet(), push, 0.2); }
            // Each cut also throws a spray of shards.
            shards(ahead(0.8, 0, 2.2), yaw(), half * 1.6f, 5, 0.7, 5);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(9)) track(target, 16f);
            // Tracking until tick 9, then a short commit and a 0.42 lunge three ticks before the
            // first cut at 12.
            if (at(9)) { commit(6); lunge(0.42); sound(ModSounds.DAMA_FAN_OPEN.get(), 1.4f, 1.2f); }
            if (at(12)) cut(62, 4.6, 1.0f, 0);
            // A brief re-aim between the cuts, before the second lunge locks in at 18.
            if (between(14, 17)) track(target, 12f);
            if (at(18)) { commit(7); lunge(0.38); }
            // The second cut is wider, reaches further, hits for 1.2 and is the only one that
            // shoves.
            if (at(21)) cut(70, 5.0, 1.2f, 0.7);
        }
    }

    /** A hush ring that spreads from her out past the arena's centre by its radius. */
    static final class Hush extends Move {
        Hush(DamaEntity mob) { super(mob, "hush"); }

        @Override public int phases() { return 1; }
        @Override public int length() { return 57; }
        @Override public int cooldown() { return 320; }
        @Override public int tags() { return 24; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 28; }
        @Override public String animation() { return "hush"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // Same motion clamp as Rimestep: no sideways drift while she casts.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
            if (before(13)) track(target, 10f);

            if (at(13)) {
                // The commit lasts ten ticks past the ring's release, and the growing telegraph
                // ring ends exactly at tick 32.
                commit(until(32) + 10);
                sound(ModSounds.DAMA_HUSH.get(), 2.4f, 1.0f);
                FightVfx.ring(level, feet().m_82520_(0, 0.05, 0), 0.6f, 3.0f, until(32), false).send();
            }
            if (at(32)) {
                sound(ModSounds.DAMA_HUSH_RING.get(), 2.6f, 1.0f);
                Vec3 c = feet();
                // Example: 12 blocks from the centre with a radius of 20 gives 12 + 20 + 1 = 33,
                // capped at 30; at the centre with a radius of 10 the reach is 11.
                double reach = Math.min(30, Hits.flat(c, mob.center()) + mob.radius() + 1.0);
                // The ring starts at her feet with the computed reach and 0.55.
                mob.addHazard(DamaSpells.hushRing(mob, c, (float) reach, 0.55f));
                ScreenFx.shake(level, c, 0.5f, 6, 24);
            }
        }
    }

    // ---------------------------------------------------------------- reactions

    /**
     * Reaction: a ward, then a burst around her. The ember variant uses fire
     * visuals and chains into a lash instead of the fan of knives.
     */
    static final class Rebuke extends Move {
        /**
         * Shared by the telegraph circle and the burst's hit radius.
         */
        private static final float RADIUS = 8f;
        /**
         * Fixed at construction; it picks the id, animation, sounds, sprite, message key and chain
         * target.
         */
        private final boolean ember;

        Rebuke(DamaEntity mob, boolean ember) { super(mob, ember ? "rebuke2" : "rebuke"); this.ember = ember; }

        @Override public int phases() { return ember ? 6 : 1; }
        @Override public int length() { return ember ? 43 : 45; }
        @Override public int cooldown() { return 20; }
        @Override public int tags() { return 304; }
        @Override public int recovery() { return 14; }
        @Override public String animation() { return ember ? "rebuke2" : "rebuke"; }
        /**
         * For the plain variant, length 45 gives recovery from 36 and the chain at 37; for the
         * ember variant, 43 gives 34 and 35.
         */
        @Override public int recoveryFrom() { return length() - 9; }
        @Override public Chain[] chains() {
            return new Chain[] { new Chain(ember ? "lash" : "fan_of_knives",
                    length() - 8, 6.5, 1.0f) };
        }

        /** Ticks at which the ward goes up and the burst fires. */
        private int guard() { return ember ? 7 : 7; }
        private int burst() { return ember ? 23 : 23; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // Motion is clamped each tick as in Rimestep, so she holds her spot through the ward
            // and burst.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            // The circle appears on tick 1 and lasts until the burst tick; ember chooses its look.
            if (at(1)) FightVfx.circle(level, feet().m_82520_(0, 0.05, 0), RADIUS, until(burst()), ember).send();

            if (at(guard())) {
                mob.setFlag(2048, true);                              // ward up until burst()
                sound((ember ? ModSounds.DAMA_VEIL_OUT : ModSounds.DAMA_REBUKE_GUARD).get(), 2.2f, 1.0f);
                // The spoken line is keyed to the variant, alongside the guard sound.
                mob.say(level, ember ? "message.melvadex.dama.rebuke2" : "message.melvadex.dama.rebuke");
            }

            // The ward drops on the tick the burst fires.
            if (at(burst())) {
                mob.setFlag(2048, false);
                Vec3 c = feet();
                sound((ember ? ModSounds.DAMA_SUN_BURST : ModSounds.DAMA_REBUKE_BURST).get(), 2.8f, 1.0f);
                FightVfx.sprite(level, c.m_82520_(0, 1.6, 0), ember ? Sprites.FIRE_BURST : Sprites.FROST_BURST, 7.2f).send();
                FightVfx.wave(level, c, 0.8f, 1.2f, 7, ember).send();
                ScreenFx.shake(level, c, 1.1f, 10, 28);

                // The burst damages, chills and pushes away everyone nearby.
                for (LivingEntity e : Hits.inRadius(mob, c, RADIUS, 4.5)) {
                    // Each target in RADIUS takes a 0.8 hit without the true flag, a chill of 100
                    // and a 1.4 shove away from c.
                    mob.smite(e, 0.8f, false);
                    mob.chill(e, 100f);
                    Hits.shove(e, c, 1.4, 0.4);
                }

                // She turns to the target at once after the burst, just before the recovery and
                // chain window.
                if (target != null) mob.faceNow(target.m_20182_());
            }
        }
    }
}
