/*
 * Registers Dama's twelve combat moves with her combat brain, and defines each move as a timed
 * script whose onTick checks the current tick against fixed marks to aim, commit, show a warning,
 * strike and spawn spells. Whip moves share a base class that holds one set of targets already
 * hit, reset at the start of each swing, and that ends the whip whenever the move stops. The fire
 * moves hand their projectiles, eruptions and floor hazards to DamaSpells and the mob, and only
 * choose where and when these appear. Some moves keep state across the ticks of one run, such as
 * CinderVeil's destination and UnfinishedWaltz's orbit angle and per-target hit times.
 */
package com.melvadex.entity.dama;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.fight.FightVfx;
import com.melvadex.fight.beacon.CounterBeacon;
import com.melvadex.fight.prop.PropLook;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.fight.whip.Whip;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Dama's move set: her whip attacks and the fire spells she casts alongside them.
 */
final class EmberMoves {

    private EmberMoves() {}

    /**
     * Every move is built around the same mob. A move class that is defined below but left out of
     * this list is never given to the brain.
     */
    static void registerAll(DamaEntity mob) {
        CombatBrain b = mob.brain();
        b.register(new Lash(mob));
        b.register(new DoubleReprimand(mob));
        b.register(new LongReach(mob));
        b.register(new Scourge(mob));
        b.register(new CinderVeil(mob));
        b.register(new BlackSun(mob));
        b.register(new Ashfall(mob));
        b.register(new CinderwingFlight(mob));
        b.register(new MourningCloak(mob));
        b.register(new WingbeatRebuff(mob));
        b.register(new PyreRoses(mob));
        b.register(new UnfinishedWaltz(mob));
    }

    // ================================================================ base

    /** The shared rhythm of every whip exchange. */
    abstract static class WhipMove extends DamaMoves.Move {
        /** Who the current swing has already hit — a lash is one contact per target. */
        protected final Set<LivingEntity> struck = new HashSet<>();

        WhipMove(DamaEntity mob, String id) {
            super(mob, id);
        }

        /** Starts a swing: resets the hit set, starts the whip and plays the swing sound. */
        void begin(int style, int ticks) {
            // The set is cleared before the whip starts, so a target hit by an earlier stroke of
            // the same move, as in DoubleReprimand, can be hit again by the next stroke.
            struck.clear();
            mob.startWhip(style, ticks);
            // The pitch is 0.9 plus 0.2 times the sampled value, so a sample between 0 and 1 gives
            // a pitch between 0.9 and 1.1.
            sound(ModSounds.DAMA_WHIP_SWING.get(), 1.8F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
        }

        /** Contact, following the hand. Call this every tick of the live swing. */
        void lashAlong(int style, float length, float from, float mult, boolean heavy) {
            ServerLevel level = level();
            // The shared struck set is passed into Whip.strike on every tick of the swing.
            // LongReach compares its size before and after this call to detect new hits. Hitstop
            // is applied only when smite reports true, but the ember sprite appears 1.1 above each
            // contacted target either way.
            Whip.strike(mob, mob.whipHand(), yaw(), style, mob.whipProgress(), length, from, 0.85,
                    struck, e -> {
                        if (mob.smite(e, mult, heavy)) mob.hitstop(2);
                        FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1.1, 0), Sprites.EMBER_HIT, 2.0F).send();
                    });
        }

        /** Crack effect and sound at the whip tip. */
        void crack(int style, float length) {
            // The crack effect is placed at the whip's current tip position for this style and
            // progress, so it follows wherever the swing has reached on that tick.
            Vec3 tip = Whip.world(mob.whipHand(), yaw(), style, mob.whipProgress(), 1F, length);
            FightVfx.sprite(level(), tip, Sprites.WHIP_CRACK, 1.8F).send();
            mob.soundAt(tip, ModSounds.DAMA_WHIP_CRACK.get(), 2.2F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
        }

        @Override
        protected void onStop(boolean interrupted) {
            // This runs for interrupted and finished moves alike, so a move cut off mid-swing does
            // not leave the whip drawn. Moves that end normally have usually already called
            // endWhip at their landing tick.
            mob.endWhip();
        }
    }

    // ================================================================ basics

    /** A single telegraphed lash. */
    static final class Lash extends WhipMove {
        private static final float LENGTH = DamaEntity.whipReach(1);

        Lash(DamaEntity mob) {
            super(mob, "lash");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 33; }
        @Override public int cooldown() { return 60; }
        @Override public double maxRange() { return 7.5; }
        @Override public int tags() { return 1; }
        @Override public int weight() { return 14; }
        @Override public int recovery() { return 16; }
        @Override public String animation() { return "lash"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Timeline: she aims until tick 5, then commits through 22. The swing starts at 11,
            // contact is tested from 12 to 22, and the crack lands at 15, the same tick the ground
            // warning runs out.
            final int load = 5, swing = 11, landing = 22, crack = 15;

            // The aim is frozen from the load tick on, so a target that moves after the warning
            // appears can step out of the drawn fan.
            if (before(load)) track(target, 16F);

            if (at(load)) {
                // The fan's duration is taken from until(crack), so the warning vanishes exactly
                // when the tip cracks.
                commit(until(landing));
                // The warning, drawn along the ground the moment she decides.
                FightVfx.fan(level(), feet().m_82520_(0, 0.05, 0), yaw(), 48F, LENGTH,
                        until(crack), true).send();
            }
            if (at(swing)) begin(1, swing);
            // Contact uses multiplier 1.1 and from 0.25, and is not heavy. Because struck was
            // cleared by begin, each target takes at most one hit in this window.
            if (between(swing + 1, landing)) lashAlong(1, LENGTH, 0.25F, 1.1F, false);
            if (at(crack)) crack(1, LENGTH);
            // The whip is put away at 22, while the move runs to 33. The remaining ticks give no
            // further contact.
            if (at(landing)) mob.endWhip();
        }
    }

    /** Two strokes in quick succession, the second one slightly harder. */
    static final class DoubleReprimand extends WhipMove {
        private static final float LENGTH = DamaEntity.whipReach(2);

        DoubleReprimand(DamaEntity mob) {
            super(mob, "double_reprimand");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 45; }
        @Override public int cooldown() { return 140; }
        @Override public double maxRange() { return 8.5; }
        @Override public int tags() { return 17; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 20; }
        @Override public String animation() { return "reprimand"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(5)) track(target, 18F);

            if (at(5)) {
                // The first commitment covers only stroke 1, up to tick 19. Stroke 2 commits again
                // at tick 20, up to 31.
                commit(until(19));
                FightVfx.fan(level(), feet().m_82520_(0, 0.05, 0), yaw(), 95F, LENGTH,
                        until(13), true).send();
            }
            // stroke 1
            if (at(10)) begin(2, 9);
            // Stroke 1 uses style 2 with multiplier 1. Its telegraph fan is 95 wide, twice the
            // Lash fan, because both strokes sweep a wider arc.
            if (between(11, 19)) lashAlong(2, LENGTH, 0.2F, 1F, false);
            if (at(13)) crack(2, LENGTH);

            // stroke 2
            if (at(20)) { commit(until(31)); begin(3, 11); }
            // Stroke 2 calls begin again, which clears struck, so a target hit by stroke 1 can be
            // hit again here, at multiplier 1.1.
            if (between(21, 31)) lashAlong(3, LENGTH, 0.2F, 1.1F, false);
            if (at(24)) crack(3, LENGTH);

            if (at(31)) mob.endWhip();
        }
    }

    /** A long-range lash that drags distant targets back toward her. */
    static final class LongReach extends WhipMove {
        private static final float LENGTH = DamaEntity.whipReach(5);

        LongReach(DamaEntity mob) {
            super(mob, "long_reach");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 39; }
        @Override public int cooldown() { return 180; }
        @Override public double minRange() { return 5.5; }
        @Override public double maxRange() { return 13.5; }
        @Override public int tags() { return 518; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "long_reach"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Unlike the other whip moves, this one has a minimum range of 5.5, so it is kept for
            // targets beyond close reach.
            if (before(5)) track(target, 14F);

            if (at(5)) {
                commit(until(27));
                // A straight line is drawn instead of a fan, 1.7 wide, and it lasts until the
                // crack at 17.
                FightVfx.line(level(), feet().m_82520_(0, 0.05, 0), yaw(), LENGTH, 1.7F,
                        until(17), true).send();
            }
            if (at(13)) begin(5, 14);
            if (between(15, 23)) {
                // On a new hit, anything struck from more than three blocks away is pulled toward her.
                int before = struck.size();
                // This is a heavy hit with multiplier 1.4, and contact is tested from tick 15 to
                // 23.
                lashAlong(5, LENGTH, 0.15F, 1.4F, true);
                // When any new target is hit, the loop walks every entry in struck, including
                // targets hit on earlier ticks. Those far targets are pulled again on that tick.
                if (struck.size() > before) {
                    Vec3 c = feet();
                    for (LivingEntity e : struck) {
                        // This is the horizontal offset from the target to her feet. The y part is
                        // zeroed so the pull never lifts or drops the target along the slope.
                        Vec3 d = c.m_82546_(e.m_20182_()).m_82542_(1, 0, 1);
                        if (d.m_82556_() > 9) {
                            // The pull strength is 0.14 per block of distance, capped at 1.5. A
                            // target 10 blocks away gets 1.4, and one 12 blocks away hits the cap
                            // at 1.5. The 9 on the line above is the square of the three-block
                            // limit.
                            d = d.m_82541_().m_82490_(Math.min(1.5, d.m_82553_() * 0.14));
                            // Each pulled target also gets a fixed upward component of 0.3, so it
                            // is lifted slightly while dragged.
                            e.m_5997_(d.f_82479_, 0.3, d.f_82481_);
                            e.f_19864_ = true;
                        }
                    }
                }
            }
            if (at(17)) crack(5, LENGTH);
            if (at(27)) mob.endWhip();
        }
    }

    /**
     * The whip is planted in the floor ahead of her, and lines of eruptions
     * fan out from the planting point — three, or five with more than two
     * players.
     */
    static final class Scourge extends WhipMove {
        Scourge(DamaEntity mob) {
            super(mob, "three_tongued_scourge");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 57; }
        @Override public int cooldown() { return 260; }
        @Override public double minRange() { return 2.5; }
        @Override public double maxRange() { return 17.0; }
        @Override public int tags() { return 154; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 26; }
        @Override public String animation() { return "scourge"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // Each tick, x and z are set to 0 and y is kept only if it is negative. She stays in
            // place during the move but can still fall.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            if (before(14)) track(target, 14F);

            if (at(14)) {
                // The commitment runs 12 ticks past the end of the whip at 35.
                commit(until(35) + 12);
                begin(6, 21);
            }
            if (at(20)) {
                // The planting point is 3 blocks ahead of her, snapped to the floor. Both the
                // direct hit and every eruption line start from it.
                Vec3 plant = mob.floorAt(ahead(3.0, 0, 0));
                sound(ModSounds.DAMA_WHIP_PLANT.get(), 2.4F, 1.0F);
                FightVfx.sprite(level, plant.m_82520_(0, 0.8, 0), Sprites.EMBER_HIT, 2.6F).send();
                ScreenFx.shake(level, plant, 0.8F, 8, 24);
                // Targets within radius 1.8 of the plant take a heavy hit at multiplier 1.2, at
                // the moment of planting.
                for (LivingEntity e : Hits.inRadius(mob, plant, 1.8, 3.0)) mob.smite(e, 1.2F, true);
                // wait is the number of ticks left until 35, so the first eruption line starts as
                // the whip is put away.
                int wait = until(35);

                // Eruption lines start from the planting point, each one
                // delayed a little more than the last. More than two players
                // adds two outer lines.
                int extra = mob.partySize() > 2 ? 2 : 0;
                // The angles are offsets from her facing: a centre line, one 28 to each side, and,
                // with more than two players, one 56 to each side.
                float[] turns = extra > 0
                        ? new float[] { 0, -28, 28, -56, 56 }
                        : new float[] { 0, -28, 28 };
                for (int i = 0; i < turns.length; i++) {
                    // Each line starts 6 ticks after the one before. With wait 15 and five lines,
                    // they start 15, 21, 27, 33 and 39 ticks after planting.
                    DamaSpells.eruptionLine(mob, plant, yaw() + turns[i], 14F, wait + 6 * i);
                }
            }
            if (at(35)) mob.endWhip();
        }
    }

    // ================================================================ fire

    /**
     * She vanishes in embers, reappears beside the target and bursts outward,
     * leaving a trail of ember zones along the way.
     */
    static final class CinderVeil extends DamaMoves.Move {
        /**
         * At GONE she hides and picks her destination, at BACK she moves there and reappears, and
         * at OPEN she bursts. Each later mark reads dest set at GONE.
         */
        private static final int HIDE = 14, GONE = 16, BACK = 30, OPEN = 39;
        /**
         * dest is not reset when the move starts. It is overwritten at GONE on every run, before
         * BACK reads it.
         */
        private Vec3 dest = Vec3.f_82478_;

        CinderVeil(DamaEntity mob) {
            super(mob, "cinder_veil");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 53; }
        @Override public int cooldown() { return 220; }
        @Override public int tags() { return 164; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 14; }
        @Override public String animation() { return "veil_out"; }

        @Override
        public int recoveryFrom() { return 46; }

        @Override
        public CombatMove.Chain[] chains() {
            return new CombatMove.Chain[] { new CombatMove.Chain("double_reprimand", 47, 9.0, 0.85F) };
        }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            sound(ModSounds.DAMA_VEIL_OUT.get(), 2.0F, 1.0F);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            // Pick a spot past the target, off to a random side.
            if (at(GONE)) {
                Vec3 from = feet();
                // Flag 16 is set here and cleared at BACK. Changing one of these without the other
                // would leave the flag stuck.
                mob.setFlag(16, true);
                FightVfx.sprite(level, from.m_82520_(0, 2.2, 0), Sprites.EMBER_SWIRL, 3.6F).send();

                // With no target, want stays at her own position, so she reappears near where she
                // vanished.
                Vec3 want = from;
                if (target != null) {
                    Vec3 to = target.m_20182_().m_82546_(from).m_82542_(1, 0, 1);
                    // If the target stands almost exactly on her, its direction is too short to
                    // normalise, so her facing is used instead.
                    Vec3 dir = to.m_82556_() < 0.01 ? forward() : to.m_82541_();
                    // The side offset is 3.6 blocks perpendicular to dir, to the left or right
                    // depending on a coin flip.
                    Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_)
                            .m_82490_(mob.m_217043_().m_188499_() ? 3.6 : -3.6);
                    // Example: a target 8 blocks due east gives dir east, so want is 2.2 blocks
                    // past the target and 3.6 blocks north or south of that point.
                    want = target.m_20182_().m_82549_(dir.m_82490_(2.2)).m_82549_(side);
                }
                // want is passed through keep with 2.5 and then snapped to the floor. The landing
                // circle is then shown there until OPEN.
                dest = mob.floorAt(mob.keep(want, 2.5));
                FightVfx.circle(level, dest.m_82520_(0, 0.05, 0), 3.2F, until(OPEN), true).send();

                Vec3 path = dest.m_82546_(from);
                // There is one trail point per full 3 blocks of travel. A 10-block path gives n =
                // 3, so points land at one third and two thirds. Any path under 6 blocks leaves no
                // trail.
                int n = (int) (path.m_82553_() / 3.0);
                for (int i = 1; i < n; i++) {
                    Vec3 at = mob.floorAt(from.m_82549_(path.m_82490_((double) i / n)));
                    // Trail point i appears i ticks after GONE, so the ember zones follow her
                    // route in order.
                    later(i, () -> {
                        FightVfx.sprite(level, at.m_82520_(0, 0.6, 0), Sprites.EMBER_HIT, 1.6F).send();
                        mob.layZone(at, 1.5F, 200);
                    });
                }
            }

            if (at(BACK)) {
                // A footing is searched near dest, raised by 0.5 within 4. If none is found she
                // stays where she vanished, but still reappears and plays veil_in.
                Vec3 to = TeleportUtil.findFooting(level, mob.m_6095_(), dest.m_82520_(0, 0.5, 0), 4);
                if (to != null) mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                if (target != null) mob.faceNow(target.m_20182_());
                mob.setFlag(16, false);
                mob.playAction("veil_in");
                sound(ModSounds.DAMA_VEIL_IN.get(), 2.2F, 1.0F);
            }
            if (at(OPEN)) {
                Vec3 c = feet();
                sound(ModSounds.DAMA_WING_BEAT.get(), 2.0F, 1.0F);
                FightVfx.sprite(level, c.m_82520_(0, 2.0, 0), Sprites.FIRE_BURST, 3.2F).send();
                // The burst hits everything within 3.2 of her new position at multiplier 0.9, and
                // shoves each target away from that point with 0.9 outward and 0.3 upward.
                for (LivingEntity e : Hits.inRadius(mob, c, 3.2, 3.5)) {
                    mob.smite(e, 0.9F, false);
                    Hits.shove(e, c, 0.9, 0.3);
                }
            }
        }
    }

    // ================================================================ walls

    /** Hurls a black sun at the target; only one may be out at a time. */
    static final class BlackSun extends DamaMoves.Move {
        BlackSun(DamaEntity mob) {
            super(mob, "black_sun");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 49; }
        @Override public int cooldown() { return 300; }
        @Override public double minRange() { return 4.5; }
        @Override public int tags() { return 130; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 24; }
        @Override public String animation() { return "black_sun"; }

        /** Only while no black sun is already out. */
        @Override
        public boolean canStart(LivingEntity target) {
            // The count of live black-sun props must be zero, so a new throw waits until the last
            // sun is gone.
            return mob.propCount(PropLook.BLACK_SUN) == 0;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // She aims until the throw at 28. The gathering sun is drawn above her from tick 11,
            // with a 9-long line warning.
            if (before(28)) track(target, 12F);

            if (at(11)) {
                sound(ModSounds.DAMA_SUN_GATHER.get(), 2.2F, 1.0F);
                // The sprite is attached to her and lasts until the throw, so it moves with her
                // while she turns.
                FightVfx.sprite(level, feet().m_82520_(0, 6.6, 0), Sprites.BLACK_SUN, 1.2F)
                        .duration(until(28)).attach(mob).send();
                FightVfx.line(level, feet().m_82520_(0, 0.05, 0), yaw(), 9F, 3F,
                        until(28), true).send();
            }

            if (at(28)) {
                sound(ModSounds.DAMA_SUN_THROW.get(), 2.4F, 1.0F);
                // The target is passed in with the spell, not just a launch point.
                DamaSpells.blackSun(mob, ahead(1.6, 0, 4.6), target);
                // With more than two players, a second sun goes at another one.
                LivingEntity other = mob.another(target);
                // A second sun needs a different combatant and a party of more than two. Otherwise
                // only one is thrown.
                if (other != null && other != target && mob.partySize() > 2) {
                    DamaSpells.blackSun(mob, ahead(1.6, 2.0, 4.6), other);
                }
            }
        }
    }

    /** Three waves of molten rock aimed at the party and scattered around them. */
    static final class Ashfall extends DamaMoves.Move {
        /**
         * These are the ticks at which each of the three waves falls.
         */
        private static final int[] WAVES = { 24, 38, 52 };

        Ashfall(DamaEntity mob) {
            super(mob, "ashfall");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 73; }
        @Override public int cooldown() { return 340; }
        @Override public int tags() { return 146; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 26; }
        @Override public String animation() { return "ashfall"; }

        @Override
        public int recoveryFrom() { return 62; }

        @Override
        public CombatMove.Chain[] chains() {
            return new CombatMove.Chain[] { new CombatMove.Chain("black_sun", 63, 40.0, 0.55F) };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
            // Tracking runs on every tick of the move, at 6, so she keeps turning slowly toward
            // the target throughout.
            track(target, 6F);

            if (at(15)) {
                sound(ModSounds.DAMA_WINGS_OPEN.get(), 2.6F, 1.0F);
                FightVfx.sprite(level, feet().m_82520_(0, 4.6, 0), Sprites.WINGS_FLARE, 1.0F)
                        .range(96).send();
            }

            for (int w = 0; w < WAVES.length; w++) {
                if (!at(WAVES[w])) continue;
                // The pitch rises with each wave: 0.9, 0.98, then 1.06.
                sound(ModSounds.DAMA_WING_BEAT.get(), 2.4F, 0.9F + 0.08F * w);
                Vfx.burst(level, feet().m_82520_(0, 3, 0), 30, 0.5F, 1.4F, 2, 0).color(0xFFFFB347).send();

                // Example: a base of 6 rocks, plus perExtra(2), plus 2 more once her phase is 3 or
                // higher. Phase 3 with no extra gives 8 rocks per wave.
                int n = 6 + mob.perExtra(2) + (mob.getPhase() >= 3 ? 2 : 0);

                // One rock on each combatant (leading the target), the rest
                // scattered around a random combatant.
                List<ServerPlayer> party = mob.combatants();
                for (int i = 0; i < n; i++) {
                    Vec3 at;
                    // The first party.size() rocks go on combatants, one each. If the party
                    // outnumbers n, the players beyond n get no rock aimed at them.
                    if (i < party.size()) {
                        ServerPlayer p = party.get(i);
                        // Only the current target is led by 20. Every other player gets a rock
                        // where they stand now.
                        at = p == target ? lead(p, 20) : p.m_20182_();
                    } else {
                        // With an empty party, scattered rocks fall around her center instead.
                        LivingEntity near = party.isEmpty() ? null
                                : party.get(mob.m_217043_().m_188503_(party.size()));
                        Vec3 base = near != null ? near.m_20182_() : mob.center();
                        double a = mob.m_217043_().m_188500_() * Math.PI * 2;
                        // The scatter distance is 2.5 plus 10 times the sample, so a sample
                        // between 0 and 1 puts rocks 2.5 to 12.5 blocks from the base.
                        double d = 2.5 + mob.m_217043_().m_188500_() * 10.0;
                        at = base.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
                    }
                    // Rock delays cycle 24, 27, 30 by index, so rocks in one wave land in three
                    // staggered beats.
                    DamaSpells.moltenRock(mob, mob.floorAt(mob.keep(at, 1.0)), 24 + (i % 3) * 3, 2.2F);
                }
            }
        }
    }

    /** A fan of cinderwings released toward the target. */
    static final class CinderwingFlight extends DamaMoves.Move {
        CinderwingFlight(DamaEntity mob) {
            super(mob, "cinderwing_flight");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 45; }
        @Override public int cooldown() { return 200; }
        @Override public double minRange() { return 3.5; }
        @Override public double maxRange() { return 30.0; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "flight"; }

        @Override
        public int recoveryFrom() { return 32; }

        @Override
        public CombatMove.Chain[] chains() {
            return new CombatMove.Chain[] { new CombatMove.Chain("black_sun", 33, 40.0, 0.4F) };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // She aims until the release at 22. The 38-wide fan appears at 13 and lasts until the
            // release.
            if (before(22)) track(target, 12F);

            if (at(13)) {
                FightVfx.fan(level(), feet().m_82520_(0, 0.05, 0), yaw(), 38F, 14F,
                        until(22), true).send();
            }
            if (at(22)) {
                sound(ModSounds.DAMA_FLIGHT_RELEASE.get(), 2.4F, 1.0F);
                // The wing count is 9 plus perExtra(3), spread over 72 around her facing.
                DamaSpells.cinderwings(mob, ahead(1.4, 0, 2.8), yaw(), 9 + mob.perExtra(3), 72F);
            }
        }
    }

    /** Sends a mourning cloak after the target. */
    static final class MourningCloak extends DamaMoves.Move {
        MourningCloak(DamaEntity mob) {
            super(mob, "mourning_cloak");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 39; }
        @Override public int cooldown() { return 280; }
        @Override public double minRange() { return 5.0; }
        @Override public int tags() { return 66; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "cloak"; }

        /** At most one cloak out, or two with more than two players. */
        @Override
        public boolean canStart(LivingEntity target) {
            // The limit is 1 cloak, or 2 when the party has more than two players. With one cloak
            // already out, a party of three can still start a second.
            return mob.propCount(PropLook.MOURNING_CLOAK)
                    < 1 + (mob.partySize() > 2 ? 1 : 0);
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking continues through the whole move, including after the release at 20.
            track(target, 10F);
            if (at(20)) {
                sound(ModSounds.DAMA_CLOAK_RELEASE.get(), 2.2F, 1.0F);
                DamaSpells.mourningCloak(mob, ahead(1.6, -0.7, 3.6), target);
            }
        }
    }

    // ================================================================ answers

    /**
     * A close-range wingbeat: a wide cone in front of her that damages and
     * shoves everything caught in it away.
     */
    static final class WingbeatRebuff extends DamaMoves.Move {
        /**
         * HALF and REACH feed both the warning fan and the hit cone, so the drawn area and the
         * damage area stay the same.
         */
        private static final float REACH = 6.5F, HALF = 78F;

        WingbeatRebuff(DamaEntity mob) {
            super(mob, "wingbeat_rebuff");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 29; }
        @Override public int cooldown() { return 160; }
        @Override public double maxRange() { return 5.0; }
        @Override public int tags() { return 1073; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 18; }
        @Override public String animation() { return "rebuff"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            // The turn rate of 24 is the fastest here, but it applies only before tick 3, when she
            // commits.
            if (before(3)) track(target, 24F);

            if (at(3)) {
                commit(until(19));
                FightVfx.fan(level, feet().m_82520_(0, 0.05, 0), yaw(), HALF, REACH, until(12), true).send();
            }
            if (at(12)) {
                Vec3 c = feet();
                sound(ModSounds.DAMA_WING_BEAT.get(), 2.6F, 0.9F);
                FightVfx.sprite(level, ahead(2.6, 0, 2.2), Sprites.FIRE_BURST, 3.4F).send();
                Vfx.burst(level, ahead(1.5, 0, 2.0), 40, 0.7F, 0.9F, 2, 0).color(0xFFFFB347).send();
                ScreenFx.shake(level, c, 0.6F, 6, 20);
                // Each target in the cone takes multiplier 0.9. The shove of 1.7 outward and 0.45
                // up is stronger than the shoves in other moves.
                for (LivingEntity e : Hits.inCone(mob, c, yaw(), HALF, REACH, 4)) {
                    mob.smite(e, 0.9F, false);
                    // Pushed away from her.
                    Hits.shove(e, c, 1.7, 0.45);
                }
            }
        }
    }

    /** Pyre roses under the party and around them, appearing one after another. */
    static final class PyreRoses extends DamaMoves.Move {
        PyreRoses(DamaEntity mob) {
            super(mob, "pyre_roses");
        }

        @Override public int phases() { return 4; }
        @Override public int length() { return 51; }
        @Override public int cooldown() { return 240; }
        @Override public int tags() { return 144; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 22; }
        @Override public String animation() { return "pyre_roses"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            track(target, 8F);
            if (at(13)) sound(ModSounds.DAMA_VOICE_EMBER.get(), 2.2F, 1.0F);

            if (at(22)) {
                // One rose under each combatant, the rest in a ring around a
                // random combatant, each spawning a few ticks after the last.
                List<ServerPlayer> party = mob.combatants();
                // The rose count is 5 plus perExtra(2). The first roses go under combatants, and
                // the rest go in the ring.
                int n = 5 + mob.perExtra(2);
                for (int i = 0; i < n; i++) {
                    Vec3 at;
                    if (i < party.size()) {
                        // first pass: where they stand
                        at = party.get(i).m_20182_();
                    } else {
                        // second pass: around a random combatant, or around her if there are none
                        LivingEntity near = party.isEmpty() ? null
                                : party.get(mob.m_217043_().m_188503_(party.size()));
                        Vec3 base = near != null ? near.m_20182_() : feet();
                        // Spreading i over n evenly around the circle, plus a random offset, keeps
                        // ring roses from bunching up.
                        double a = Math.PI * 2 * i / n + mob.m_217043_().m_188500_();
                        // The ring distance is 4 plus 3.5 times the sample, so 4 to 7.5 blocks for
                        // a sample between 0 and 1.
                        double d = 4.0 + mob.m_217043_().m_188500_() * 3.5;
                        at = base.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
                    }
                    // A position is snapped once when the move runs. A combatant who moves
                    // afterward does not move their rose.
                    Vec3 floor = mob.floorAt(mob.keep(at, 1.5));
                    // Rose i appears 1 + 3i ticks later. For five roses that is 1, 4, 7, 10 and
                    // 13.
                    later(1 + i * 3, () -> DamaSpells.pyreRose(mob, floor, 36, 2.2F, 60));
                }
            }
        }
    }

    // ================================================================ finale

    /**
     * The fight's set piece: she spins around the arena centre, returns to it
     * and then bursts across the whole arena; only standing by a censer softens it.
     */
    static final class UnfinishedWaltz extends DamaMoves.Move {
        /**
         * Timeline: she holds still until SPIN at 29 and orbits from 30 to 209. She glides home
         * from 210 to 235, settles at STILL, warns at OPEN (248), flares at 260 and bursts at
         * BURST (278).
         */
        private static final int SPIN = 29, STORM = 180, HOME = 26, STILL = 235, OPEN = 248, BURST = 278;

        /**
         * This maps each entity to the age at which the spin last hit it, so it can be throttled.
         * It is cleared at start so hits from an earlier waltz do not carry over.
         */
        private final Map<LivingEntity, Integer> burnt = new HashMap<>();

        /**
         * angle holds her orbit position between ticks. turn is +1 or -1, chosen at start.
         */
        private double angle;
        private int turn = 1;

        UnfinishedWaltz(DamaEntity mob) {
            super(mob, "unfinished_waltz");
        }

        @Override public int phases() { return 6; }
        @Override public int length() { return 302; }
        @Override public int cooldown() { return 400; }
        @Override public int tags() { return 400; }
        @Override public int recovery() { return 46; }
        @Override public String animation() { return "waltz_start"; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            burnt.clear();
            sound(ModSounds.DAMA_WALTZ_START.get(), 3.0F, 1.0F);
            mob.say(level(), "message.melvadex.dama.waltz");

            Vec3 c = mob.center(), p = feet();
            // The starting angle comes from where she stands relative to the centre, so the orbit
            // begins at her current spot and she does not jump.
            angle = Math.atan2(p.f_82481_ - c.f_82481_, p.f_82479_ - c.f_82479_);
            // Random spin direction.
            turn = mob.m_217043_().m_188499_() ? 1 : -1;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            ServerLevel level = level();
            Vec3 c = mob.center();

            // Before the spin she is held still, as in the other moves, keeping only downward y.
            if (before(SPIN)) mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            if (at(SPIN)) {
                // Flag 128 marks the spin. It is cleared at STILL and also in onStop, so an
                // interrupted waltz does not leave it set.
                mob.setFlag(128, true);
                sound(ModSounds.DAMA_WALTZ_WIND.get(), 3.0F, 1.0F);
                FightVfx.sprite(level, feet().m_82520_(0, 2, 0), Sprites.FIRE_BURST, 4.0F).send();
            }

            // The spin itself: orbit the arena centre.
            if (between(SPIN + 1, STILL - 26)) {
                // The orbit radius swells and shrinks over time.
                int k = age() - mob.scaleTicks(SPIN);
                // The radius swings between 5 and 5 + (radius - 9.5). With an arena radius of
                // 19.5, for example, it sways between 5 and 15 as k advances.
                double r = 5.0 + (mob.radius() - 9.5) * (0.5 + 0.5 * Math.sin(k * 0.05));
                // The step is divided by the radius, floored at 4, so her speed along the circle
                // stays near 0.58. At r = 10 the angle moves 0.058 per tick.
                angle += turn * 0.58 / Math.max(4.0, r);
                Vec3 want = new Vec3(c.f_82479_ + Math.cos(angle) * r, feet().f_82480_,
                        c.f_82481_ + Math.sin(angle) * r);
                // Slide there by velocity rather than being set there.
                Vec3 v = want.m_82546_(feet()).m_82542_(1, 0, 1);
                // The 0.36 limit is 0.6 squared. Any slide longer than 0.6 per tick is cut to
                // exactly 0.6, so she catches up to the target point smoothly.
                if (v.m_82556_() > 0.36) v = v.m_82541_().m_82490_(0.6);
                mob.m_20334_(v.f_82479_, mob.m_20184_().f_82480_, v.f_82481_);
                mob.f_19812_ = true;

                Vec3 at = feet();
                if (k % 30 == 0) {
                    sound(ModSounds.DAMA_WALTZ_WIND.get(), 2.6F, 1.0F);
                }
                // Twisters and ember zones are left along her path.
                if (k % (mob.getPhase() >= 3 ? 22 : 28) == 14) DamaSpells.twister(mob, mob.floorAt(at), 120);
                // An ember zone is left every 9 ticks of the spin.
                if (k % 9 == 0) mob.layZone(mob.floorAt(at), 1.4F, 160);

                for (LivingEntity e : Hits.inRadius(mob, at, 2.5, 4.5)) {
                    Integer when = burnt.get(e);
                    // An entity hit less than 16 ticks ago is skipped, so standing in her path
                    // costs one hit per 16 ticks, not one per tick.
                    if (when != null && age() - when < 16) continue;
                    burnt.put(e, age());
                    mob.smite(e, 1.2F, true);
                    Hits.shove(e, at, 1.3, 0.45);
                    FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1, 0), Sprites.EMBER_HIT, 2.0F).send();
                }
            }

            // Glide back to the arena centre.
            if (between(STILL - 25, STILL)) {
                // The y part is zeroed, so the glide is horizontal toward the centre only.
                Vec3 v = c.m_82546_(feet()).m_82542_(1, 0, 1);
                double d = v.m_82553_();
                // The speed is the remaining distance spread over the ticks left, but never below
                // 0.75. With 10 blocks and 5 ticks left she moves 2 per tick. Within 0.75 the
                // offset is used as it is.
                v = d > 0.75 ? v.m_82541_().m_82490_(Math.max(0.75, d / Math.max(1, until(STILL)))) : v;
                mob.m_20334_(v.f_82479_, mob.m_20184_().f_82480_, v.f_82481_);
                mob.f_19812_ = true;
            }

            if (at(STILL)) {
                Vec3 mid = TeleportUtil.findFooting(level, mob.m_6095_(), c.m_82520_(0, 0.5, 0), 4);
                // She is placed at the found footing only if she is more than 0.6 off it.
                // Otherwise the glide is close enough and she is not moved.
                if (mid != null && Hits.flat(feet(), mid) > 0.6) mob.m_6021_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                mob.setFlag(128, false);
                mob.playAction("waltz_end");
                // Face the target, or another combatant if there is none.
                LivingEntity face = target != null ? target : mob.another(null);
                if (face != null) mob.faceNow(face.m_20182_());
            }
            // Stand still once back at the centre.
            if (age() > mob.scaleTicks(STILL)) mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);

            if (at(OPEN)) {
                // warn is the ticks left until the burst, 30 ticks apart by the constants. Every
                // warning below uses this duration, so they all end together.
                int warn = until(BURST);
                // The drawn circle reaches 6 blocks past the arena radius.
                float reach = (float) mob.radius() + 6;
                sound(ModSounds.DAMA_WALTZ_BELL.get(), 3.2F, 1.0F);
                sound(ModSounds.DAMA_WINGS_OPEN.get(), 2.8F, 1.0F);
                // Warn of the burst and mark the area of every standing censer.
                FightVfx.circle(level, c.m_82520_(0, 0.05, 0), reach, warn, true).range(128).send();
                FightVfx.sprite(level, c.m_82520_(0, 0.07, 0), Sprites.SIGIL_WALTZ,
                        reach / 6F, 1, 0).duration(warn).range(128).send();
                // Only censers that are alive and standing get a disc, so a broken censer shows no
                // safe area.
                for (CounterBeacon b : mob.censers()) {
                    if (b.m_6084_() && b.standing()) {
                        FightVfx.disc(level, b.foot().m_82520_(0, 0.09, 0), b.radius(), warn, false)
                                .range(128).send();
                    }
                }
                // Each combatant gets the hint message in gold, passed with true to the message
                // call.
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component.m_237115_("message.melvadex.dama.waltz_hint")
                            .m_130940_(ChatFormatting.GOLD), true);
                }
            }

            if (at(OPEN + 12)) {
                FightVfx.sprite(level, feet().m_82520_(0, 4.8, 0), Sprites.WINGS_FLARE, 1.3F).range(128).send();
            }

            if (at(BURST)) {
                sound(ModSounds.DAMA_WALTZ_BURST.get(), 3.6F, 1.0F);
                FightVfx.wave(level, c, 1.0F, 2.0F, (int) Math.ceil(mob.radius() / 2.0) + 4, true).send();
                FightVfx.sprite(level, feet().m_82520_(0, 2.4, 0), Sprites.FIRE_BURST, 7.0F).range(128).send();
                ScreenFx.impactFrame(level, c, 64, 0xFFE2B0, 2);
                ScreenFx.shake(level, c, 2.0F, 18, 64);

                // The hit radius is the arena radius plus 7.5, which is 1.5 past the drawn circle.
                for (LivingEntity e : Hits.inRadius(mob, c, mob.radius() + 7.5, 24)) {
                    // Safety depends only on where each entity stands at the burst tick. Near a
                    // censer they take 0.55 and chill 9; elsewhere they take a heavy 2.2, chill 46
                    // and a shove.
                    if (mob.bySomeCenser(e.m_20182_())) {
                        // Near a censer the burst is much weaker.
                        if (e instanceof ServerPlayer sp) {
                            // Only players standing by a censer get the dama_waltz advancement.
                            ModAdvancements.award(sp, "dama_waltz");
                        }
                        mob.smite(e, 0.55F, false);
                        mob.chill(e, 9);
                        FightVfx.sprite(level, e.m_20182_().m_82520_(0, 1, 0), Sprites.CENSER_GLOW, 2.4F).send();
                    } else {
                        mob.smite(e, 2.2F, true);
                        mob.chill(e, 46);
                        Hits.shove(e, c, 1.0, 0.45);
                    }
                }
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Flag 128 is cleared here, so it does not stay set if the waltz is interrupted
            // between SPIN and STILL.
            mob.setFlag(128, false);
        }
    }
}
