/*
 * Defines the boss's whole move set, the shared helpers those moves call, and the ground and
 * projectile hazards they leave behind. registerAll gives the entity's brain one instance of each
 * move. Each move declares its timing and selection numbers through overrides and runs its effects
 * in onTick, keyed to tick marks through at, before and between. Effects that must outlive a move
 * are handed to mob.addHazard as Hazard objects or lambdas; each one is called with the owner and
 * level and returns true once it is finished. Moves share state only through the entity: flags set
 * with setFlag, hitstop, blocks changed through scar and restored through heal, and the ward hook
 * that entity code reaches through wardStruck.
 */
package com.melvadex.entity.isvard;

import com.melvadex.entity.combat.CombatBrain;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hazard;
import com.melvadex.entity.combat.Hits;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Isvard's moves: the staff tolls, the thrown ice, the ground hazards and
 * the phase barrages, all registered on her combat brain.
 */
public final class IsvardMoves {

    /**
     * The private constructor stops instances; everything here is static or a nested class.
     */
    private IsvardMoves() {}

    /**
     * The seventeen move ids, in the order registerAll creates the moves, without backstep. Each
     * string must equal the id passed to that move's constructor, so renaming a move means
     * changing it in both places.
     */
    public static final List<String> IDS = List.of(
            "toll_strike", "toll_overhead", "toll_feint", "ferrymans_hook", "rime_lance",
            "glacier_line", "whiteout", "pale_step", "vigils_ward", "lantern_wisp",
            "stag_hunt", "frostfall", "aurora_sweep", "icicle_rain", "breaking_ice",
            "absolute_vigil", "door_opens");

    /**
     * The same ids as IDS, plus backstep at the end, giving all eighteen moves that registerAll
     * registers. List.of makes both lists unmodifiable.
     */
    public static final List<String> ALL = List.of(
            "toll_strike", "toll_overhead", "toll_feint", "ferrymans_hook", "rime_lance",
            "glacier_line", "whiteout", "pale_step", "vigils_ward", "lantern_wisp",
            "stag_hunt", "frostfall", "aurora_sweep", "icicle_rain", "breaking_ice",
            "absolute_vigil", "door_opens", "backstep");

    // Telegraph colours (ARGB).
    private static final int WARN = -2099457;
    /**
     * Each telegraph pairs WARN as its first colour with WARN_DEEP as color2; hit effects pair
     * WARN with the literal colour used throughout this class.
     */
    private static final int WARN_DEEP = -14992804;
    /**
     * The aurora pair is used only by the aurora_sweep telegraphs. Inside DoorOpens, the name WARN
     * is shadowed by its own int tick count, not this colour.
     */
    private static final int WARN_AURORA = -7536688;
    private static final int WARN_AURORA_DEEP = -14019504;

    /**
     * Builds a fresh instance of every move bound to this entity and registers it on the entity's
     * brain. Moves keep per-run state in fields (done sets, hooked lists, aim arrays), so each
     * entity needs its own instances.
     */
    static void registerAll(IsvardEntity i) {
        CombatBrain b = i.brain();
        b.register(new TollStrike(i));
        b.register(new TollOverhead(i));
        b.register(new TollFeint(i));
        b.register(new FerrymansHook(i));
        b.register(new RimeLance(i));
        b.register(new GlacierLine(i));
        b.register(new Whiteout(i));
        b.register(new PaleStep(i));
        b.register(new VigilsWard(i));
        b.register(new LanternWisp(i));
        b.register(new StagHunt(i));
        b.register(new Frostfall(i));
        b.register(new AuroraSweep(i));
        b.register(new IcicleRain(i));
        b.register(new BreakingIce(i));
        b.register(new AbsoluteVigil(i));
        b.register(new DoorOpens(i));
        b.register(new Backstep(i));
    }

    // ===== shared rig ==========================================================

    /** The floor under a point: searches down up to 16 blocks for an open
     *  block standing on a solid one, else falls back to her own height. */
    static Vec3 under(CombatMob mob, Vec3 p) {
        // The search starts at the block holding p lifted by half a block. A point that sits
        // exactly on a floor, or slightly sunk into it, therefore begins in the open block above
        // rather than inside the floor.
        Level level = mob.m_9236_();
        BlockPos.MutableBlockPos at = BlockPos.m_274561_(p.f_82479_, p.f_82480_ + 0.5, p.f_82481_).m_122032_();
        // Sixteen tries cover the start block and the fifteen below it.
        for (int i = 0; i < 16; i++) {
            // Stops at the first block whose own collision shape is empty while the block beneath
            // it has a non-empty one. Example: p at y 64.2 over a solid block at y 63 gives start
            // block 64, which is open over solid, so the result is y 64.0. From y 70.0 it steps
            // down six times to reach the same floor.
            if (!level.m_8055_(at.m_7495_()).m_60812_(level, at.m_7495_()).m_83281_()
                    && level.m_8055_(at).m_60812_(level, at).m_83281_()) {
                // Only y changes; x and z stay exactly as given, so callers keep their sub-block
                // aim.
                return new Vec3(p.f_82479_, at.m_123342_(), p.f_82481_);
            }
            at.m_122184_(0, -1, 0);
        }
        // If the start lies inside solid blocks the search keeps descending and can settle on a
        // lower floor; if no floor is found in sixteen blocks, the mob's own y is used instead.
        return new Vec3(p.f_82479_, mob.m_20186_(), p.f_82481_);
    }

    /** A chilling hit: adds freeze ticks (capped just past full freeze) and,
     *  when {@code slow} is not negative, slowness of that tier. */
    static void chill(LivingEntity e, int ticks, int slow) {
        // The new freeze count is the smaller of the current count plus ticks and the full-freeze
        // value plus 40. Example: from 0 with 60 ticks it becomes 60 when the cap is above that. A
        // body already at the cap gains nothing, and a count above the cap is lowered to it.
        e.m_146917_(Math.min(e.m_146891_() + 40, e.m_146888_() + ticks));
        // Callers in this class pass tiers 0 to 3; 0 is the first slowness level.
        if (slow >= 0) {
            // Slowness lasts half the freeze ticks but at least 20: 60 ticks gives 30, 30 ticks
            // gives 20. The flags turn off ambient and particles and keep the status icon.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Math.max(20, ticks / 2), slow, false, false, true));
        }
    }

    /** True when a block stands between {@code from} and the victim's middle. */
    static boolean sheltered(CombatMob mob, Vec3 from, LivingEntity victim) {
        // Aims at the victim's mid-height, so a block that only covers their feet or head may not
        // stop the ray.
        Vec3 to = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);
        // The ray uses block collision shapes and ignores fluids, so water from an opened plate
        // gives no cover.
        HitResult hit = mob.m_9236_().m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        // Compares squared distances, so the 0.3 margin is in squared units. Example: a victim 10
        // blocks away gives 100, and the hit must lie under 99.7, about 9.985 blocks out. A block
        // touching the victim's own middle therefore does not count as cover.
        return hit.m_6662_() != HitResult.Type.MISS
                && hit.m_82450_().m_82557_(from) < to.m_82557_(from) - 0.3;
    }

    /** A fall pattern's drop spots as {x, z, radius} offsets from the centre.
     *  {@code pattern}: 0 = eight radial lines, 1 = inner rings plus the
     *  centre, 2 = outer rings; rotated by {@code turn} degrees. */
    public static List<float[]> fallSpots(int pattern, float turn, float radius) {
        // Each entry is {x offset, z offset, hit radius}, offsets measured from the centre with x
        // from sine and z from cosine of the angle.
        List<float[]> out = new ArrayList<>();
        // Pattern 0 gives eight spokes 45 degrees apart, with spots every 5 blocks from 6 out
        // while they stay within radius − 1. Radius 24 gives distances 6, 11, 16 and 21 on each
        // spoke, so 32 spots of radius 2.5.
        if (pattern == 0) {
            for (int s = 0; s < 8; s++) {
                double a = Math.toRadians(turn + s * 45.0);
                for (float d = 6f; d <= radius - 1f; d += 5f) {
                    out.add(new float[] { (float) (Math.sin(a) * d), (float) (Math.cos(a) * d), 2.5f });
                }
            }
            return out;
        }
        // Any pattern other than 0 or 1 takes the outer rings at 13 and 23.
        float[] rings = pattern == 1 ? new float[] { 8f, 18f } : new float[] { 13f, 23f };
        // Only the inner-ring pattern puts a wider spot of radius 3.2 on the centre itself.
        if (pattern == 1) out.add(new float[] { 0f, 0f, 3.2f });
        for (float ring : rings) {
            // Rings that would reach within a block of the edge are dropped, so on a radius-20
            // arena pattern 2 keeps only the 13 ring.
            if (ring > radius - 1f) continue;
            // Spot count is the circumference divided by 4.3, at least 6: ring 8 gives 12, 18
            // gives 26, 13 gives 19, 23 gives 34. Neighbours sit about 4.3 apart while each spot
            // is 4.8 across, so the discs overlap and each ring has no gaps.
            int n = Math.max(6, Math.round(ring * (float) Math.PI * 2f / 4.3f));
            for (int i = 0; i < n; i++) {
                // turn is converted to radians here, and each ring starts at that angle.
                double a = Math.toRadians(turn) + i * Math.PI * 2d / n;
                out.add(new float[] { (float) (Math.sin(a) * ring), (float) (Math.cos(a) * ring), 2.4f });
            }
        }
        return out;
    }

    /** Forwards a blow that met her to the ward, if the ward is up. */
    static void wardStruck(IsvardEntity mob, @Nullable LivingEntity attacker, boolean projectile) {
        // Blows are forwarded only while vigils_ward is the brain's current move; at any other
        // time this call does nothing.
        if (mob.brain().current() instanceof VigilsWard ward) ward.struck(attacker, projectile);
    }

    /**
     * Base for every move here: thin wrappers over the entity so move bodies read briefly, plus
     * the shared strike, telegraph and blink routines.
     */
    private abstract static class Move extends CombatMove<IsvardEntity> {
        Move(IsvardEntity i, String id) { super(i, id); }

        /**
         * crowned and waking pick the stronger variants throughout; waking means phase 3 or
         * higher.
         */
        boolean crowned() { return mob.isCrowned(); }
        boolean waking() { return mob.getPhase() >= 3; }

        void flag(int flag, boolean on) { mob.setFlag(flag, on); }
        boolean sees(LivingEntity target) { return mob.m_142582_(target); }
        IsvardArena arena() { return mob.arena(); }

        /**
         * Lances aim at 55% of body height, a little above the mid-height used by the wisp and
         * beam checks.
         */
        Vec3 chest(LivingEntity e) { return e.m_20182_().m_82520_(0, e.m_20206_() * 0.55, 0); }

        /** Where a shot leaves the staff. */
        Vec3 muzzle() { return mob.m_20182_().m_82520_(0, 4.2, 0).m_82549_(forward().m_82490_(2.9)).m_82549_(right().m_82490_(-0.6)); }

        /**
         * Light hits use smaller values throughout: 9 particles against 18, flash 0.9 against 1.5,
         * hitstop 1 against 3, shake 0.7 against 1.4.
         */
        void hitFeedback(LivingEntity victim, boolean heavy) {
            Vec3 at = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
            Vfx.burst(level(), at, heavy ? 18 : 9, 0.35f, 0.25f, 4, 0).color(-7345678).send();
            Vfx.flash(level(), at, heavy ? 1.5f : 0.9f).color(WARN).color2(-7345678).duration(6).send();
            // Hitstop is applied to her once per landed hit, so a sweep that lands on three bodies
            // calls it three times.
            mob.hitstop(heavy ? 3 : 1);
            // Shake and the screen flash are only sent when the victim is a server player; mobs
            // get the world particles alone.
            if (victim instanceof ServerPlayer sp) {
                ScreenFx.shake(level(), at, heavy ? 1.4f : 0.7f, heavy ? 9 : 5, 6.0);
                if (heavy) ScreenFx.flash(sp, 14677759, 4, 0.14f);
            }
        }

        /** Strikes everyone in the cone ahead once per {@code done} set;
         *  returns how many were hit. */
        int sweepHit(float halfAngle, double range, float mult, boolean heavy, Set<Integer> done) {
            // The count covers landed strikes only; bodies that were in the cone but not struck
            // are not counted.
            int n = 0;
            // The cone points along her body yaw from her feet, so it follows whatever tracking or
            // face calls set before the hit tick.
            for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(),
                    halfAngle, range, 3.4)) {
                // HashSet.add returns false for an id already present, so a body hit once is
                // skipped until the caller clears the set. The id is recorded even when the strike
                // then fails.
                if (!done.add(e.m_19879_())) continue;
                // Knockback, feedback and sound follow only when Hits.strike reports a landed hit.
                if (Hits.strike(mob, e, mult, heavy)) {
                    // Heavy hits push 0.7 forward and 0.3 up; light ones 0.4 and 0.12.
                    Vec3 push = forward().m_82490_(heavy ? 0.7 : 0.4);
                    e.m_5997_(push.f_82479_, heavy ? 0.3 : 0.12, push.f_82481_);
                    e.f_19864_ = true;
                    hitFeedback(e, heavy);
                    sound(ModSounds.ISVARD_STAFF_HIT.get(), 1.4f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
                    n++;
                }
            }
            return n;
        }

        /** Strikes everyone along a line ahead once per {@code done} set;
         *  returns those hit. */
        List<LivingEntity> lineHit(double near, double far, double radius, float mult, boolean heavy, Set<Integer> done) {
            // Returns the bodies struck so that callers can add their own effects: ferrymans_hook
            // pulls them and toll_feint pushes them.
            List<LivingEntity> out = new ArrayList<>();
            for (LivingEntity e : Hits.inLine(mob,
                    ahead(near, 0, 1), ahead(far, 0, 1), radius, 2.6)) {
                // Same once-per-set rule as sweepHit; no push is applied here.
                if (!done.add(e.m_19879_())) continue;
                if (Hits.strike(mob, e, mult, heavy)) {
                    hitFeedback(e, heavy);
                    sound(ModSounds.ISVARD_STAFF_HIT.get(), 1.4f, 0.8f + mob.m_217043_().m_188501_() * 0.2f);
                    out.add(e);
                }
            }
            return out;
        }

        void warnLine(Vec3 from, float yaw, float length, float width, int ticks) {
            // Lifted 0.07 above the given point so the marking draws just above the floor surface.
            Vfx.telegraphLine(level(), from.m_82520_(0, 0.07, 0), yaw, length, width)
                    .color(WARN).color2(WARN_DEEP).duration(ticks).send();
        }

        void warnCircle(Vec3 at, float radius, int ticks) {
            Vfx.telegraphCircle(level(), at.m_82520_(0, 0.07, 0), radius)
                    .color(WARN).color2(WARN_DEEP).duration(ticks).send();
        }

        /** Moves her along a parabolic jump arc at progress {@code u}. */
        void arc(Vec3 from, Vec3 to, float u, double height) {
            // Blends horizontally from start to end and adds the height 4·h·u·(1 − u), which is 0
            // at both ends and peaks at h when u is 0.5. Example: h 4.2 at u 0.5 gives 4·4.2·0.25
            // = 4.2.
            Vec3 p = from.m_165921_(to, u).m_82520_(0, 4.0 * height * u * (1.0 - u), 0);
            // Velocity is set to the gap between her current position and the arc point, so each
            // tick's movement lands her on the curve instead of building up speed.
            mob.m_20256_(p.m_82546_(mob.m_20182_()));
            mob.f_19812_ = true;
        }

        /** Room to move that way for {@code far} metres without colliding. */
        boolean roomTo(Vec3 dir, double far) {
            // Her box is shrunk 0.05 on each horizontal side, moved far along dir and lifted 0.4
            // so the ground she stands on does not count as a collision, then tested for being
            // free.
            return mob.m_9236_().m_45756_(mob, mob.m_20191_().m_165897_(0.05, 0, 0.05)
                    .m_82386_(dir.f_82479_ * far, 0.4, dir.f_82481_ * far));
        }

        /** The shared body after a blink: reappear, wind up, sweep, close —
         *  counted from {@code from}. */
        void arrive(int from, Set<Integer> done) {
            // Timings count from the blink tick: she reappears at +5, winds up at +12, sweeps at
            // +15 and lowers the swing flag at +19. The wind-up is written as 15 − 3 so it stays
            // tied to the hit tick.
            if (at(from + 5)) { flag(16, false); sound(ModSounds.ISVARD_BLINK_IN.get(), 1.6f, 1.0f); Vfx.burst(level(), feet().m_82520_(0, 1.8, 0), 40, 0.14f, 1.0f, 3, 4).color(WARN).send(); }
            // The commit begins three ticks before the sweep, and flag 64 is raised with it.
            if (at(from + 15 - 3)) { commit(8); flag(64, true); sound(ModSounds.ISVARD_SWING.get(), 1.5f, 1.0f); }
            // Clearing done just before the sweep lets each run of the move hit the same body
            // again.
            if (at(from + 15)) { done.clear(); sweepHit(92f, 4.9, 1.0f, false, done); }
            if (at(from + 15 + 4)) flag(64, false);
        }

        /** A footing to the side of the target, {@code dist} away, or null. */
        @Nullable
        Vec3 beside(LivingEntity target, double dist) {
            // The direction from the target to her, flattened, is the base the side offsets are
            // measured from.
            Vec3 away = mob.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
            // When she stands on top of the target the flattened vector is near zero, so yaw 0 is
            // used instead of a meaningless angle.
            float base = away.m_82556_() < 0.01 ? 0f : Hits.yawTo(Vec3.f_82478_, away);
            // Eight tries; a null result means none worked, and callers then leave her where she
            // is.
            for (int i = 0; i < 8; i++) {
                // Each try picks 90 to 180 degrees to a random side of the base; tries 5, 6 and 7
                // add a further 40, 80 and 120 degrees to reach round toward the target's far
                // side.
                float turn = (90f + mob.m_217043_().m_188501_() * 90f) * (mob.m_217043_().m_188499_() ? 1 : -1)
                        + (i > 4 ? (i - 4) * 40f : 0f);
                Vec3 d = Vec3.m_82498_(0, base + turn);
                // The wanted point is pulled to at least 2 blocks inside the arena edge before the
                // footing search.
                Vec3 want = arena().keep(target.m_20182_().m_82549_(d.m_82490_(dist)), 2.0);
                // The footing search starts 0.2 above the target's floor rather than her own
                // height, so she lands level with the target.
                Vec3 at = TeleportUtil.findFooting(mob.m_9236_(), mob.m_6095_(),
                        new Vec3(want.f_82479_, under(mob, target.m_20182_()).f_82480_ + 0.2, want.f_82481_), 3);
                // A footing is accepted only when it is more than 1.8 blocks from the target
                // horizontally, so the reappearance never lands on top of them.
                if (at != null && Hits.flat(at, target.m_20182_()) > 1.8) return at;
            }
            return null;
        }

    }

    // ===== projectiles =========================================================

    /** A straight ice lance: hits the first body on its path, or stops at a wall. */
    private static final class Lance implements Hazard {
        /**
         * pos advances every tick; life counts the ticks left before the lance expires in open
         * air.
         */
        private Vec3 pos;
        private final Vec3 vel;
        private final float mult;
        private int life;

        Lance(Vec3 from, Vec3 vel, float mult, int life) {
            this.pos = from;
            this.vel = vel;
            this.mult = mult;
            this.life = life;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // Each tick covers one step of vel; a wall hit cuts the step short at the hit point.
            Vec3 next = pos.m_82549_(vel);
            HitResult wall = level.m_45547_(new ClipContext(
                    pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            // Any block hit means the lance ends this tick after the body check.
            boolean stopped = wall.m_6662_() != HitResult.Type.MISS;
            if (stopped) next = wall.m_82450_();
            Vfx.lance(level, pos, next, 0).send();

            // The nearest body along this tick's segment takes the hit.
            LivingEntity struck = null;
            double best = Double.MAX_VALUE;
            // The candidate with the smallest squared distance to the step's start is nearest
            // along the path, so one lance can hit at most one body.
            for (LivingEntity e : Hits.inLine(owner, pos, next, 0.45, 1.3)) {
                double d = e.m_20238_(pos);
                if (d < best) { best = d; struck = e; }
            }
            // The lance ends as soon as a body is found, whether or not the strike landed; only a
            // landed strike pushes and chills.
            if (struck != null) {
                Vec3 at = struck.m_20182_().m_82520_(0, struck.m_20206_() * 0.6, 0);
                if (Hits.strike(owner, struck, mult, false)) {
                    Vec3 push = vel.m_82541_().m_82490_(0.45);
                    struck.m_5997_(push.f_82479_, 0.1, push.f_82481_);
                    struck.f_19864_ = true;
                    chill(struck, 70, 1);
                }
                Vfx.burst(level, at, 14, 0.3f, 0.3f, 4, 0).color(-7345678).send();
                level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ISVARD_LANCE_HIT.get(),
                        owner.m_5720_(), 1.3f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
                return true;
            }
            // After a wall hit next is the hit point, so the end burst and spikes sit on the wall
            // face.
            pos = next;
            // The short-circuit means life is only reduced on steps that did not hit a wall.
            // RimeLance fires at 1.7 per tick for 44 ticks, up to about 74.8 blocks of flight.
            if (stopped || --life <= 0) {
                Vfx.burst(level, pos, 10, 0.2f, 0.2f, 4, 0).color(WARN).send();
                if (stopped) {
                    Vfx.iceSpikes(level, pos.m_82520_(0, -0.2, 0), 0.6f, 0.9f, 3, 30).send();
                    level.m_5594_(null, BlockPos.m_274446_(pos), ModSounds.ISVARD_LANCE_HIT.get(),
                            owner.m_5720_(), 0.7f, 1.3f);
                }
                return true;
            }
            return false;
        }
    }

    /** A homing wisp that bursts on contact, on a wall, or when its life runs out. */
    private static final class Wisp implements Hazard {
        /**
         * vel changes every tick as it steers; prey is fixed at launch and never changes.
         */
        private Vec3 pos;
        private Vec3 vel;
        private final LivingEntity prey;
        private final float mult;
        private int life;

        Wisp(Vec3 from, Vec3 vel, LivingEntity prey, float mult, int life) {
            this.pos = from;
            this.vel = vel;
            this.prey = prey;
            this.mult = mult;
            this.life = life;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // Steers gradually toward the prey while it lives, speeding up slightly.
            if (prey.m_6084_()) {
                // Aims at the prey's mid-height, so steering targets the body centre.
                Vec3 want = prey.m_20182_().m_82520_(0, prey.m_20206_() * 0.5, 0).m_82546_(pos);
                // Steering stops inside about 0.71 blocks (squared 0.5), which keeps a near-zero
                // vector from being normalised.
                if (want.m_82556_() > 0.5) {
                    // Speed grows by 0.01 per tick while steering, up to 0.31. Launched at 0.2 by
                    // lantern_wisp, it reaches full speed after 11 steering ticks.
                    double speed = Math.min(0.31, vel.m_82553_() + 0.01);
                    // Each tick blends the heading 7.5% toward the prey and renormalises, so turns
                    // are gradual and a fast sidestep can outpace it. Once the prey dies it flies
                    // straight.
                    vel = vel.m_82541_().m_165921_(want.m_82541_(), 0.075).m_82541_().m_82490_(speed);
                }
            }
            // Unlike the lance the step is not clipped, so after a wall hit pos still moves the
            // full step.
            Vec3 next = pos.m_82549_(vel);
            HitResult wall = level.m_45547_(new ClipContext(
                    pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            boolean stopped = wall.m_6662_() != HitResult.Type.MISS;
            Vfx.lance(level, pos, next, 1).color(-7345678).color2(WARN).send();
            // Burst is chosen before the body check; life only counts down on steps that did not
            // hit a wall.
            boolean burst = stopped || --life <= 0;
            // Contact means any body's mid-height within 1.3 of the new position, not only the
            // prey, so another body in the way sets it off.
            for (LivingEntity e : Hits.victims(owner, new AABB(next, next).m_82400_(1.1))) {
                if (e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82557_(next) < 1.3 * 1.3) {
                    burst = true;
                    break;
                }
            }
            // Detonation damages everyone within 2.2 of a point 1.2 below the wisp, with magic
            // damage plus a tier-2 chill, so bodies beside the one touched are caught too.
            pos = next;
            if (!burst) return false;
            for (LivingEntity e : Hits.inRadius(owner, pos.m_82520_(0, -1.2, 0), 2.2, 3.0)) {
                if (Hits.magic(owner, e, mult)) chill(e, 110, 2);
            }
            Vfx.dome(level, pos, 0.3f, 2.4f).color(-7345678).color2(WARN_DEEP).duration(10).send();
            Vfx.burst(level, pos, 26, 0.3f, 0.4f, 3, 0).color(WARN).send();
            Vfx.flash(level, pos, 1.6f).color(-7345678).color2(WARN).duration(8).send();
            level.m_5594_(null, BlockPos.m_274446_(pos), ModSounds.ISVARD_WISP_BURST.get(),
                    owner.m_5720_(), 1.4f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
            return true;
        }
    }

    /** ferrymans_hook: a reaching swing that drags whoever it catches back to her. */
    static final class FerrymansHook extends Move {
        /**
         * Cleared at the hit tick, so each run strikes a body once.
         */
        private final Set<Integer> done = new HashSet<>();
        /**
         * The bodies the hook landed on; they are pulled each tick of the drag window and chilled
         * at its end.
         */
        private final List<LivingEntity> hooked = new ArrayList<>();

        FerrymansHook(IsvardEntity i) { super(i, "ferrymans_hook"); }

        @Override public int phases() { return 7; }
        /**
         * Length 43 covers wind-up, the swing at 19 and a drag ending at 27, with room to recover
         * after.
         */
        @Override public int length() { return 43; }
        @Override public int cooldown() { return 130; }
        @Override public double minRange() { return 4.5; }
        @Override public double maxRange() { return 11.5; }
        @Override public int tags() { return 517; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return 29; }
        @Override public String animation() { return "hook"; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Requires line of sight to the target before the hook can start.
            return sees(target);
        }

        @Override
        public CombatMove.Chain[] chains() {
            // The only follow-up offered is toll_overhead.
            return new CombatMove.Chain[] {
                    new CombatMove.Chain("toll_overhead", 30, 5.5, 0.5f),
            };
        }

        /**
         * hooked is emptied at start, and again in onStop, so no body from an earlier run is
         * pulled.
         */
        @Override
        protected void onStart(@Nullable LivingEntity target) { hooked.clear(); }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Marks: tracking stops and the warning appears at 9, the swing starts at 17, the hit
            // lands at 19 and the chill comes at 24.
            final int reach = 17;
            final int hit = 19;
            final int pull = 24;
            // Turning stops at the same tick the warning is drawn, so the line shown is the line
            // struck.
            if (before(reach - 8)) track(target, 14f);
            // The warning line is 10.5 long and lasts until the hit tick; the line hit itself
            // reaches 0.6 to 7.4 ahead after the lunge.
            if (at(reach - 8)) {
                commit(16);
                warnLine(feet(), mob.m_146908_(), 10.5f, 1.3f, until(hit));
                sound(ModSounds.ISVARD_CHARMS.get(), 1.4f, 1.1f);
            }
            if (at(reach)) {
                flag(64, true);
                lunge(1.45);
                sound(ModSounds.ISVARD_SWING_HEAVY.get(), 1.7f, 1.1f);
            }
            // Only bodies the line hit actually landed on are added to the pull list.
            if (at(hit)) {
                done.clear();
                hooked.addAll(lineHit(0.6, 7.4, 1.15, 0.8f, false, done));
            }
            // From the tick after the hit to three ticks past the chill, each living hooked body
            // is pulled toward a point 2.4 ahead of her, recomputed every tick as she moves.
            if (between(hit + 1, pull + 3)) {
                Vec3 to = ahead(2.4, 0, 0);
                for (LivingEntity e : hooked) if (e.m_6084_()) Hits.pull(e, to, 0.6);
            }
            // The chill tick falls inside the drag window, so the pull goes on for three ticks
            // after it.
            if (at(pull)) {
                for (LivingEntity e : hooked) chill(e, 50, 1);
                flag(64, false);
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clears the swing flag and the list when the move ends early, so nothing stays raised
            // or dragged.
            flag(64, false);
            hooked.clear();
        }
    }

    /** rime_lance: a volley of aimed lances, every other one unless crowned. */
    static final class RimeLance extends Move {
        /**
         * Shots are five ticks apart; each is aimed seven ticks before it fires.
         */
        private static final int[] SHOTS = { 21, 26, 31, 36, 41 };
        /**
         * One locked aim point per shot, filled at that shot's warning tick.
         */
        private final Vec3[] aim = new Vec3[SHOTS.length];

        RimeLance(IsvardEntity i) { super(i, "rime_lance"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 55; }
        @Override public int cooldown() { return 120; }
        @Override public double minRange() { return 6; }
        @Override public double maxRange() { return 34; }
        @Override public int tags() { return 2; }
        @Override public int weight() { return 10; }
        @Override public int recovery() { return 18; }
        @Override public int recoveryFrom() { return 49; }
        @Override public String animation() { return "lance"; }

        @Override
        public boolean canStart(LivingEntity target) {
            return sees(target);
        }

        /** Whether shot {@code i} is thrown: all when crowned, else every other. */
        private boolean thrown(int i) {
            // Uncrowned she throws shots 0, 2 and 4, at ticks 21, 31 and 41; crowned she throws
            // all five.
            return crowned() || i % 2 == 0;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking runs until the last shot, so she keeps turning while the lances go out.
            if (before(41)) track(target, 12f);
            if (at(13)) { flag(128, true); sound(ModSounds.ISVARD_LANCE_CAST.get(), 1.8f, 1.0f); }
            for (int i = 0; i < SHOTS.length; i++) {
                if (!thrown(i)) continue;
                // The aim is locked at the warning, so each lance flies where the target was seven
                // ticks before it fires, not where they are when it leaves.
                if (at(SHOTS[i] - 7)) {
                    Vec3 from = muzzle();
                    // Without a target the aim falls to a point 14 ahead at the height the helper
                    // is given.
                    aim[i] = target != null ? chest(target) : ahead(14, 0, 1.4);
                    float yaw = Hits.yawTo(feet(), aim[i]);
                    // Warning length is the distance from muzzle to aim plus 6, capped at 32.
                    warnLine(feet(), yaw, (float) Math.min(32, Hits.flat(from, aim[i]) + 6), 0.55f, until(SHOTS[i]));
                }
                // The null check covers a shot whose warning tick never ran.
                if (at(SHOTS[i]) && aim[i] != null) {
                    Vec3 from = muzzle();
                    // Direction runs from the muzzle at fire time, which has moved with her
                    // turning, to the locked aim.
                    Vec3 d = aim[i].m_82546_(from);
                    // If the aim is on the muzzle the direction cannot be normalised, so it falls
                    // back to her forward.
                    if (d.m_82556_() < 0.0001) d = forward();
                    // Speed 1.7 per tick, 0.66 damage multiplier, 44 ticks of flight.
                    mob.addHazard(new Lance(from, d.m_82541_().m_82490_(1.7), 0.66f, 44));
                    sound(ModSounds.ISVARD_LANCE_FIRE.get(), 1.5f, 0.9f + i * 0.06f);
                    Vfx.flash(level(), from, 1.2f).color(-7345678).color2(WARN).duration(5).send();
                    Vfx.burst(level(), from, 5, 0.05f, 0.5f, 18, 0).send();
                }
            }
            if (at(44)) flag(128, false);
        }
    }

    /** glacier_line: she plants the staff and frost runs along the ground
     *  in one or more lanes. */
    static final class GlacierLine extends Move {
        GlacierLine(IsvardEntity i) { super(i, "glacier_line"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 43; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 3.5; }
        @Override public double maxRange() { return 26; }
        @Override public int tags() { return 130; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return 35; }
        @Override public String animation() { return "glacier"; }

        /** Lane angles: one lane, three once crowned, five once waking. */
        private float[] lanes() {
            // waking is tested first, so phase 3 gives five lanes whether or not she is crowned.
            return waking()
                    ? new float[] { 0, -20, 20, -40, 40 }
                    : crowned() ? new float[] { 0, -24, 24 } : new float[] { 0 };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int plant = 19;
            // Tracking stops at the warning tick, so the lanes strike the yaw that was warned.
            if (before(plant - 7)) track(target, 12f);
            if (at(13)) flag(128, true);
            // Warnings last eight ticks past the plant, while the frost runs.
            if (at(plant - 7)) {
                commit(14);
                for (float turn : lanes()) {
                    warnLine(ahead(1.2, 0, 0), mob.m_146908_() + turn, 24f, 2.2f, until(plant) + 8);
                }
            }
            // lanes() is called again here; each lane gets its own Creep from 1.5 ahead, 24 long,
            // at 0.9 damage.
            if (at(plant)) {
                flag(128, false);
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.0f, 1.0f);
                sound(ModSounds.ISVARD_GLACIER.get(), 1.8f, 0.8f);
                ScreenFx.shake(level(), feet(), 0.9f, 8, 20.0);
                Vec3 from = ahead(1.5, 0, 0);
                Vfx.cracks(level(), from.m_82520_(0, 0.05, 0), 2.6f)
                        .color(WARN).color2(-7345678).duration(60).send();
                for (float turn : lanes()) {
                    // Direction comes from yaw alone with zero pitch, so each creep runs flat
                    // along the ground.
                    mob.addHazard(new Creep(mob, from,
                            Vec3.m_82498_(0, mob.m_146908_() + turn), 24, 0.9f));
                }
            }
        }
    }

    /** A front of ice spikes advancing along the ground, striking each body once. */
    private static final class Creep implements Hazard {
        /**
         * Kept as the entity type, separate from the owner argument, because the arena check needs
         * it.
         */
        private final IsvardEntity mob;
        private final Vec3 from, dir;
        private final double length;
        private final float mult;
        /**
         * Distance the front has travelled along dir; length is the goal.
         */
        private double front;
        private int age;
        /**
         * One set per creep: a body is hit once per lane, but parallel lanes each have their own
         * set and can all hit it.
         */
        private final Set<Integer> done = new HashSet<>();

        Creep(IsvardEntity mob, Vec3 from, Vec3 dir, double length, float mult) {
            this.mob = mob;
            this.from = from;
            this.dir = dir;
            this.length = length;
            this.mult = mult;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // At 0.85 per tick a 24-long lane needs 29 ticks, since 28 steps reach only 23.8.
            front += 0.85;
            age++;
            Vec3 flat = from.m_82549_(dir.m_82490_(front));
            if (!mob.arena().has(flat, 2.5)) return true; // stops at the arena edge
            // The floor search starts one block above the lane's start height, so the front
            // follows drops but climbs about one block at most.
            Vec3 at = under(owner, new Vec3(flat.f_82479_, from.f_82480_ + 1.0, flat.f_82481_));
            // Spikes draw every second tick and the sound plays every sixth.
            if (age % 2 == 0) {
                Vfx.iceSpikes(level, at, 1.25f, 2.3f, 5, 34).send();
                if (age % 6 == 0) level.m_5594_(null, BlockPos.m_274446_(at),
                        ModSounds.ISVARD_GLACIER.get(), owner.m_5720_(), 1.0f,
                        0.9f + owner.m_217043_().m_188501_() * 0.3f);
            }
            // Hits within 1.35 of the front; each body takes one magic hit, an upward toss and a
            // chill.
            for (LivingEntity e : Hits.inRadius(owner, at, 1.35, 2.6)) {
                if (done.add(e.m_19879_()) && Hits.magic(owner, e, mult)) {
                    e.m_5997_(0, 0.5, 0);
                    e.f_19864_ = true;
                    chill(e, 60, 1);
                    Vfx.burst(level, e.m_20182_().m_82520_(0, 0.6, 0), 10, 0.3f, 0.3f, 4, 2).color(-7345678).send();
                }
            }
            // Ends once the front reaches the full length, unless the arena edge ended it first.
            return front >= length;
        }
    }

    // ===== close — the toll ====================================================

    /** toll_strike: a quick sweep of the staff that may chain into the
     *  overhead or the feint. */
    static final class TollStrike extends Move {
        /**
         * Cleared before each sweep so a later run can hit the same body again.
         */
        private final Set<Integer> done = new HashSet<>();

        TollStrike(IsvardEntity i) { super(i, "toll_strike"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 37; }
        @Override public int cooldown() { return 44; }
        @Override public double maxRange() { return 5.4; }
        @Override public int tags() { return 1025; }
        @Override public int weight() { return 15; }
        @Override public int recovery() { return 16; }
        @Override public int recoveryFrom() { return 25; }
        @Override public String animation() { return "toll_a"; }

        @Override
        public boolean canStart(LivingEntity target) { return sees(target); }

        @Override
        public CombatMove.Chain[] chains() {
            // Both chain entries share the same first value.
            final int w = 26;
            // A forced follow-up replaces the normal choice.
            final Boolean forced = mob.followOverride;
            if (forced != null) {
                return new CombatMove.Chain[] {new CombatMove.Chain(
                        forced ? "toll_overhead" : "toll_feint", w, 30, 4f)};
            }
            // With no override both follow-ups are offered together, each with its own numbers.
            return new CombatMove.Chain[] {
                    new CombatMove.Chain("toll_overhead", w, 7, 0.42f),
                    new CombatMove.Chain("toll_feint", w, 8, 0.40f),
            };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Marks: tracking until 15, commit and lunge at 16, hit at 20, flag down at 24.
            if (before(15)) track(target, 13f);
            if (at(16)) {
                commit(8);
                flag(64, true);
                lunge(0.5);
                sound(ModSounds.ISVARD_SWING.get(), 1.5f, 0.9f + mob.m_217043_().m_188501_() * 0.15f);
            }
            if (at(20)) {
                done.clear();
                // A light sweep over an 88-degree cone, 5 long, at 0.85 damage.
                sweepHit(88f, 5.0, 0.85f, false, done);
            }
            if (at(24)) flag(64, false);
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Lowers the swing flag if the move stops before tick 24.
            flag(64, false);
        }
    }

    /** toll_overhead: a heavy two-handed blow that cracks the ice ahead. */
    static final class TollOverhead extends Move {
        /**
         * Shared by the line hit and the splash, so one blow never counts twice on the same body.
         */
        private final Set<Integer> done = new HashSet<>();

        TollOverhead(IsvardEntity i) { super(i, "toll_overhead"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 47; }
        @Override public int cooldown() { return 90; }
        @Override public double maxRange() { return 6.2; }
        @Override public int tags() { return 25; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 24; }
        @Override public int recoveryFrom() { return 41; }
        @Override public String animation() { return "toll_b"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int hit = 30;
            // Crowned she tracks until tick 25 at 9 per tick; otherwise she stops at 22 and turns
            // at 7, which leaves a longer locked swing.
            if (before(hit - (crowned() ? 5 : 8))) track(target, crowned() ? 9f : 7f);
            if (at(15)) sound(ModSounds.ISVARD_CHARMS.get(), 1.4f, 0.8f);
            // Commit, flag and lunge come four ticks before impact.
            if (at(hit - 4)) {
                commit(12);
                flag(64, true);
                lunge(0.4);
                sound(ModSounds.ISVARD_SWING_HEAVY.get(), 1.8f, 0.85f);
            }
            // The splash centre is the floor 3.3 ahead of her, taken before the line hit.
            if (at(hit)) {
                done.clear();
                Vec3 at = under(mob, ahead(3.3, 0, 1));
                // The heavy line hit covers 0.8 to 4.8 ahead, 1.5 wide, at 1.5 damage; the bodies
                // it lands on stay in done.
                lineHit(0.8, 4.8, 1.5, 1.5f, true, done);
                // The impact splash around the staff's tip.
                for (LivingEntity e : Hits.inRadius(mob, at, 3.3, 2.4)) {
                    if (done.add(e.m_19879_()) && Hits.magic(mob, e, 0.55f)) {
                        Hits.shove(e, at, 0.6, 0.3);
                        chill(e, 60, 1);
                    }
                }
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.0f, 0.9f);
                sound(ModSounds.ISVARD_ICE_CRACK.get(), 1.6f, 1.0f);
                Vfx.shockwave(level(), at.m_82520_(0, 0.08, 0), 0.4f, 5.5f, 1.2f)
                        .color(WARN).color2(-7345678).duration(14).send();
                Vfx.iceSpikes(level(), at, 2.2f, 2.0f, 9, 40).send();
                Vfx.cracks(level(), at.m_82520_(0, 0.05, 0), 3.4f)
                        .color(WARN).color2(-7345678).duration(90).send();
                ScreenFx.shake(level(), at, 1.2f, 10, 18.0);
            }
            if (at(hit + 5)) flag(64, false);
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(64, false);
        }
    }

    /** toll_feint: a false swing, then a late turn into a lunging line strike. */
    static final class TollFeint extends Move {
        private final Set<Integer> done = new HashSet<>();

        TollFeint(IsvardEntity i) { super(i, "toll_feint"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 49; }
        @Override public int cooldown() { return 110; }
        @Override public double maxRange() { return 7.5; }
        @Override public int tags() { return 1; }
        /**
         * Crowned she picks the feint twice as often.
         */
        @Override public int weight() { return crowned() ? 6 : 3; }
        @Override public int recovery() { return 18; }
        @Override public int recoveryFrom() { return 43; }
        @Override public String animation() { return "toll_feint"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int hit = 34;
            // Marks: slow turn until 21, a quiet, higher decoy swing sound at 19, fast tracking
            // from 21 to 30, commit at 31, hit at 34.
            if (before(21)) track(target, 8f);
            if (at(19)) sound(ModSounds.ISVARD_SWING.get(), 0.9f, 1.3f);
            // The late turn at 15 per tick is what makes the strike follow a dodge the decoy
            // baited.
            if (between(21, hit - 4)) track(target, 15f);
            if (at(hit - 3)) {
                commit(9);
                flag(64, true);
                lunge(0.8);
                sound(ModSounds.ISVARD_SWING.get(), 1.6f, 0.8f);
            }
            if (at(hit)) {
                done.clear();
                // Each body the line hit is thrown forward 0.8 and up 0.15.
                for (LivingEntity e : lineHit(0.5, 6.2, 1.1, 1.15f, false, done)) {
                    Vec3 push = forward().m_82490_(0.8);
                    e.m_5997_(push.f_82479_, 0.15, push.f_82481_);
                    e.f_19864_ = true;
                }
            }
            if (at(hit + 4)) flag(64, false);
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(64, false);
        }
    }

    // ===== the sweep ===========================================================

    /** aurora_sweep: a long beam swept across an arc; a mirrored second
     *  beam once waking. */
    static final class AuroraSweep extends Move {
        /**
         * The beam sweeps 124 degrees over the fire window and reaches 27 blocks.
         */
        private static final float ARC = 124f;
        private static final float LENGTH = 27f;
        /**
         * start is the yaw of the arc edge the sweep begins from; dir is +1 or −1 and picks which
         * way it turns.
         */
        private float start, dir;
        /** Age at which each entity was last burned, to space out repeat hits. */
        private final Map<Integer, Integer> last = new HashMap<>();

        AuroraSweep(IsvardEntity i) { super(i, "aurora_sweep"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 83; }
        @Override public int cooldown() { return 280; }
        @Override public double maxRange() { return 34; }
        @Override public int tags() { return 18; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 22; }
        @Override public int recoveryFrom() { return 79; }
        @Override public String animation() { return "sweep"; }
        @Override public boolean hyperArmor() { return true; }

        /** Sets body, head and yaw together. */
        private void face(float yaw) {
            // Body, head and yaw are set together so the beam, which follows her, is not thrown
            // off by head turning.
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
            mob.f_20885_ = yaw;
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int aim = 21;
            final int fire = 29;
            final int stop = 69;
            if (before(aim - 8)) track(target, 14f);
            // Marks: aim and telegraph at 13, turn to the start edge from 14 to 28, fire at 29,
            // burn until 69.
            if (at(aim - 8)) {
                // Without a target the arc centres on her current yaw.
                float centre = target != null ? Hits.yawTo(feet(), target.m_20182_()) : mob.m_146908_();
                dir = mob.m_217043_().m_188499_() ? 1f : -1f;
                // Example: centre 90 and dir +1 give start 28, so the sweep runs from 28 to 152.
                start = centre - dir * ARC * 0.5f;
                last.clear();
                // The manual head flag is raised here and is not lowered anywhere in this class.
                mob.manualHead = true;
                flag(128, true);
                sound(ModSounds.ISVARD_BEAM_CHARGE.get(), 2.2f, 1.0f);
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.07, 0), centre, 62f, LENGTH)
                        .color(WARN_AURORA).color2(WARN_AURORA_DEEP).duration(until(fire) + 10).range(128.0).send();
                Vfx.telegraphLine(level(), feet().m_82520_(0, 0.09, 0), start, LENGTH, 1.6f)
                        .color(WARN_AURORA).color2(WARN_AURORA_DEEP).duration(until(fire)).range(128.0).send();
            }
            // Turns at most 12 degrees per tick; any remaining gap is closed by snapping at the
            // fire tick.
            if (between(aim - 7, fire - 1)) {
                // Turn toward the starting edge of the arc.
                float yaw = Mth.m_14148_(mob.m_146908_(), start, 12f);
                face(yaw);
            }
            // The beam effect lasts until stop; the mirrored beam starts from the far edge,
            // 2·start + dir·ARC.
            if (at(fire)) {
                face(start);
                flag(256, true);
                int ticks = until(stop);
                Vfx.auroraBeam(level(), mob, LENGTH, 4.6f, Float.NaN, ticks).send();
                // Only the waking phase adds the second beam.
                if (waking()) Vfx.auroraBeam(level(), mob, LENGTH, 4.6f, 2 * start + dir * ARC, ticks).send();
                sound(ModSounds.ISVARD_BEAM.get(), 2.6f, 1.0f);
                ScreenFx.shake(level(), feet(), 0.7f, ticks, 24.0);
            }
            if (between(fire, stop)) {
                // t is the fraction of the fire-to-stop window, so the beam covers 124 degrees in
                // 40 ticks, 3.1 per tick.
                float t = span(fire, stop);
                // The mirror yaw equals start + dir·ARC at t 0 and start at t 1, so the two beams
                // cross at the arc centre halfway through.
                float yaw = start + dir * ARC * t;
                face(yaw);
                burn(yaw, dir);
                if (waking()) {
                    // The mirrored beam sweeps the same arc the other way.
                    float y2 = 2 * start + dir * ARC - yaw;
                    burn(y2, -dir);
                }
            }
            if (at(stop)) {
                flag(256, false);
                flag(128, false);
            }
        }

        private void burn(float yaw, float side) {
            // The damage line starts 1.6 ahead and 1.2 up and runs 27 on; the cover ray starts 1
            // ahead at 1.6 up.
            Vec3 d = Vec3.m_82498_(0, yaw);
            Vec3 from = feet().m_82549_(d.m_82490_(1.6)).m_82520_(0, 1.2, 0);
            Vec3 end = from.m_82549_(d.m_82490_(LENGTH));
            Vec3 eye = feet().m_82549_(d.m_82490_(1.0)).m_82520_(0, 1.6, 0);
            int now = age();
            for (LivingEntity e : Hits.inLine(mob, from, end, 1.0, 4.0)) {
                // A body hit within the last 14 ticks is skipped; the map is shared by both beams,
                // so one body cannot take both within that gap.
                Integer skip = last.get(e.m_19879_());
                if (skip != null && now - skip < 14) continue;
                // The shelter check runs before the time is recorded, so a body stepping out of
                // cover can be hit on the very next tick.
                if (sheltered(mob, eye, e)) continue;
                // The time is recorded even when the magic hit fails.
                last.put(e.m_19879_(), now);
                if (Hits.magic(mob, e, 1.0f)) {
                    // Knocked sideways in the direction of the sweep.
                    Vec3 along = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82490_(0.7 * side);
                    e.m_5997_(along.f_82479_, 0.25, along.f_82481_);
                    e.f_19864_ = true;
                    chill(e, 60, 0);
                    Vec3 at = e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0);
                    Vfx.burst(level(), at, 14, 0.3f, 0.3f, 0, 0).color(-10682448).send();
                    if (e instanceof ServerPlayer sp) ScreenFx.flash(sp, 9240528, 5, 0.2f);
                }
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Lowers both flags if the sweep stops early.
            flag(256, false);
            flag(128, false);
        }
    }

    // ===== the thrown ==========================================================

    /** icicle_rain: icicles dropped on and around each combatant, plus
     *  scattered ones across the arena. */
    static final class IcicleRain extends Move {
        IcicleRain(IsvardEntity i) { super(i, "icicle_rain"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 47; }
        @Override public int cooldown() { return 200; }
        @Override public double maxRange() { return 48; }
        @Override public int tags() { return 26; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return 39; }
        @Override public String animation() { return "icicle_rain"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Marks: flag at 13, icicles placed at 21, flag down at 31.
            if (at(13)) flag(128, true);
            if (at(21)) {
                sound(ModSounds.ISVARD_ICICLE_CALL.get(), 2.2f, 1.0f);
                RandomSource r = mob.m_217043_();
                IsvardArena a = arena();
                // Landing delays build on this base: each player adds 2 ticks, near icicles add 6
                // and 11, scattered ones add 4 plus 4 each.
                final int warn = 28;
                int n = 0;
                // Spots are fixed at placement, so players escape by leaving the marked circles
                // before they land.
                for (ServerPlayer p : mob.combatants()) {
                    // One on the player, two close around them.
                    Vec3 on = under(mob, p.m_20182_());
                    // The icicle on the player is wider (2.1) than the others (1.9).
                    icicle(mob, on, 2.1f, warn + n * 2, 1.0f);
                    for (int k = 0; k < 2; k++) {
                        double ang = r.m_188500_() * Math.PI * 2;
                        // The two near icicles fall 3 to 5.5 blocks away at random angles, pulled
                        // 1.5 inside the arena edge.
                        double d = 3.0 + r.m_188500_() * 2.5;
                        Vec3 near = a.keep(on.m_82520_(Math.cos(ang) * d, 0, Math.sin(ang) * d), 1.5);
                        icicle(mob, under(mob, near.m_82520_(0, 1.5, 0)), 1.9f, warn + 6 + k * 5 + n * 2, 1.0f);
                    }
                    n++;
                }
                // Scattered across the open floor.
                int extra = waking() ? 9 : 6;
                for (int k = 0; k < extra; k++) {
                    // The square root of a uniform value spreads spots evenly over the disc's
                    // area, out to two blocks short of the edge.
                    Vec3 at = a.at(r.m_188501_() * 360f, Math.sqrt(r.m_188500_()) * (a.radius() - 2));
                    icicle(mob, under(mob, at.m_82520_(0, 1.5, 0)), 1.9f, warn + 4 + k * 4, 1.0f);
                }
            }
            if (at(31)) {
                flag(128, false);
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 1.4f, 1.2f);
            }
        }
    }

    /** A telegraphed icicle that lands after {@code warn} ticks. */
    static void icicle(IsvardEntity mob, Vec3 at, float radius, int warn, float mult) {
        // Does nothing outside a server level.
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        Vfx.telegraphCircle(level, at.m_82520_(0, 0.07, 0), radius)
                .color(WARN).color2(WARN_DEEP).duration(warn).send();
        Vfx.icicle(level, at, 15f, warn, radius * 0.6f).send();
        // A one-slot array serves as the countdown the lambda can change.
        int[] left = { warn };
        mob.addHazard((owner, lvl) -> {
            // The hazard returns false on its first warn − 1 calls and lands on the warn-th,
            // matching the telegraph duration.
            if (--left[0] > 0) return false;
            lvl.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ISVARD_ICICLE_BREAK.get(),
                    owner.m_5720_(), 1.6f, 0.85f + owner.m_217043_().m_188501_() * 0.3f);
            Vfx.iceSpikes(lvl, at, radius * 0.8f, 1.9f, 7, 46).send();
            Vfx.burst(lvl, at.m_82520_(0, 0.4, 0), 22, 0.35f, radius * 0.4f, 4, 2).color(WARN).send();
            Vfx.ring(lvl, at.m_82520_(0, 0.08, 0), radius * 0.3f, radius * 1.3f, 0.35f)
                    .color(WARN).color2(-7345678).duration(9).send();
            // Physical strike, not magic, within the icicle radius; each landed hit chills and
            // adds one hitstop.
            for (LivingEntity e : Hits.inRadius(mob, at, radius, 4.5)) {
                if (Hits.strike(mob, e, mult, false)) {
                    chill(e, 60, 1);
                    mob.hitstop(1);
                }
            }
            return true;
        });
    }

    // ===== ground pressure — the tiles under you ===============================

    /** Blocks that breaking_ice may open up. */
    private static boolean isIce(BlockState state) {
        // The mod's mirror ice plus five vanilla block types; only these are turned to water.
        return state.m_60713_(ModBlocks.MIRROR_ICE.get()) || state.m_60713_(Blocks.f_50354_)
                || state.m_60713_(Blocks.f_50568_) || state.m_60713_(Blocks.f_50126_)
                || state.m_60713_(Blocks.f_50127_) || state.m_60713_(Blocks.f_50449_);
    }

    /** breaking_ice: ice plates under the players and around the arena
     *  break open into water, then close again. */
    static final class BreakingIce extends Move {
        BreakingIce(IsvardEntity i) { super(i, "breaking_ice"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 43; }
        @Override public int cooldown() { return 340; }
        @Override public double maxRange() { return 40; }
        @Override public int tags() { return 144; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return 35; }
        @Override public String animation() { return "breaking_ice"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Everything happens at tick 21; the plates run on as hazards after the move ends.
            if (at(21)) {
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2f, 0.9f);
                sound(ModSounds.ISVARD_ICE_CRACK.get(), 2f, 0.8f);
                ScreenFx.shake(level(), feet(), 1.0f, 10, 28.0);
                IsvardArena a = arena();
                RandomSource r = mob.m_217043_();
                List<Vec3> spots = new ArrayList<>();
                // Up to three plates under combatants.
                for (ServerPlayer p : mob.combatants()) {
                    // At most three plates go under players; further combatants get none.
                    if (spots.size() < 3) spots.add(a.keep(p.m_20182_(), 3.0));
                }
                // Plus a few random spots across the arena.
                int more = waking() ? 3 : 2;
                for (int k = 0; k < more; k++) {
                    spots.add(a.at(r.m_188501_() * 360f, 5.0 + r.m_188500_() * (a.radius() - 9)));
                }
                // The first plate opens after 30 ticks and each later one 4 ticks after the one
                // before.
                int warn = 30;
                for (Vec3 s : spots) {
                    if (Hits.flat(s, feet()) < 3.5) continue; // never under her own feet
                    // Spots within 3.5 of her feet are skipped without taking a delay slot, so
                    // warn only grows for placed plates.
                    Vec3 at = under(mob, s.m_82520_(0, 1.5, 0));
                    float radius = 2.7f;
                    warnCircle(at, radius, warn);
                    Vfx.cracks(level(), at.m_82520_(0, 0.05, 0), radius + 0.4f)
                            .color(WARN).color2(-7345678).duration(warn + 6).send();
                    // Radius 2.7, with 0.85 damage when it breaks.
                    mob.addHazard(new Plate(mob, at, radius, warn, 0.85f));
                    warn += 4;
                }
            }
        }
    }

    /** One plate: after its warning the ice inside turns to water, chills
     *  whoever swims there, and is restored when it closes. */
    private static final class Plate implements Hazard {
        private final IsvardEntity mob;
        private final Vec3 at;
        private final float radius, mult;
        /**
         * warn counts down to the break; open then counts 130 ticks of open water.
         */
        private int warn, open = 130;
        /**
         * Positions actually changed, so close restores exactly these and nothing else.
         */
        private final List<BlockPos> holes = new ArrayList<>();

        Plate(IsvardEntity mob, Vec3 at, float radius, int warn, float mult) {
            this.mob = mob;
            this.at = at;
            this.radius = radius;
            this.warn = warn;
            this.mult = mult;
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // The break happens on the tick warn reaches zero; water ticking starts on the next
            // call.
            if (warn > 0) {
                if (--warn > 0) return false;
                breakOpen(level);
                return false;
            }
            // Bodies in the water take a small chilling hit every half second.
            if (open % 10 == 0) {
                // While open, the water is checked every 10 ticks (open 130, 120 … 10) from 2
                // below the floor; only bodies in water take the 0.28 magic hit and the tier-2
                // chill.
                for (LivingEntity e : Hits.inRadius(owner, at.m_82520_(0, -2, 0), radius, 2.4)) {
                    if (e.m_20069_()) {
                        Hits.magic(owner, e, 0.28f);
                        chill(e, 80, 2);
                    }
                }
            }
            // If nothing opened, open was set to 1, so the next call skips the water check (1 % 10
            // is 1), drops to 0 and closes, and close returns at once.
            if (--open > 0) return false;
            close(level);
            return true;
        }

        private void breakOpen(ServerLevel level) {
            // x and z are floored to block coordinates; y is the block just below the floor
            // surface.
            int cx = Mth.m_14107_(at.f_82479_), cz = Mth.m_14107_(at.f_82481_);
            int y = Mth.m_14107_(at.f_82480_ - 0.5);
            // Radius 2.7 rounds up to 3 for the loop, but the disc test keeps offsets with dx² +
            // dz² ≤ 7.29: (2, 1) passes at 5, while (2, 2) at 8 and (3, 0) at 9 do not.
            int r = Mth.m_14167_(radius);
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
                // For each column the loop tries the surface block and the one below; only ice
                // types change, via scar.
                if (dx * dx + dz * dz > radius * radius) continue;
                // The top two layers of ice become water.
                for (int dy = 0; dy >= -1; dy--) {
                    BlockPos p = new BlockPos(cx + dx, y + dy, cz + dz);
                    // Non-ice blocks in the disc are left untouched and never recorded.
                    if (!isIce(level.m_8055_(p))) continue;
                    // A position is recorded only when scar reports the change, so heal is never
                    // called for blocks that did not change.
                    if (mob.scar(p, Blocks.f_49990_.m_49966_())) holes.add(p);
                }
            }
            level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ISVARD_ICE_SHATTER.get(),
                    mob.m_5720_(), 1.8f, 0.8f + mob.m_217043_().m_188501_() * 0.3f);
            Vfx.iceSpikes(level, at, radius, 1.6f, 9, 30).send();
            Vfx.burst(level, at.m_82520_(0, 0.3, 0), 30, 0.4f, radius * 0.5f, 4, 2).color(WARN).send();
            Vfx.burst(level, at.m_82520_(0, 0.2, 0), 20, 0.25f, radius * 0.5f, 13, 2).color(-6629136).send();
            // The break itself hits everyone within the radius, in water or not, with the plate's
            // multiplier.
            for (LivingEntity e : Hits.inRadius(mob, at, radius, 3.0)) {
                if (Hits.magic(mob, e, mult)) chill(e, 80, 1);
            }
            // Nothing opened: end on the next tick.
            if (holes.isEmpty()) open = 1;
        }

        private void close(ServerLevel level) {
            // With nothing opened there is nothing to lift or restore.
            if (holes.isEmpty()) return;
            // Lift bodies still in the hole back up onto the restored floor.
            for (LivingEntity e : level.m_45976_(LivingEntity.class,
                    new AABB(at, at).m_82377_(radius + 1, 3, radius + 1))) {
                // Bodies below the floor surface and within radius + 0.6 horizontally are lifted
                // onto it before the ice returns, so nobody is sealed inside the restored blocks;
                // she is excluded.
                if (e != mob && e.m_20186_() < at.f_82480_ - 0.1
                        && Hits.flat(e.m_20182_(), at) < radius + 0.6) {
                    e.m_6021_(e.m_20185_(), at.f_82480_ + 0.05, e.m_20189_());
                }
            }
            // Every recorded hole is restored, then the list is cleared so a second close does
            // nothing.
            for (BlockPos p : holes) mob.heal(p);
            holes.clear();
            Vfx.burst(level, at.m_82520_(0, 0.2, 0), 18, 0.08f, radius * 0.7f, 10, 2).color(WARN).send();
            level.m_5594_(null, BlockPos.m_274446_(at), ModSounds.ISVARD_ICE_CRACK.get(),
                    mob.m_5720_(), 0.9f, 1.3f);
        }
    }

    // ===== barrage =============================================================

    /** absolute_vigil: from the arena centre she raises three ice stones
     *  as cover, then freezes the whole arena; only those sheltered behind
     *  a block escape the heavy hit. */
    static final class AbsoluteVigil extends Move {
        /**
         * Block positions placed by raiseStones; restored by shatterStones.
         */
        private final List<BlockPos> stones = new ArrayList<>();
        /**
         * Pillar centres, passed to the visual and used for the shatter effects.
         */
        private final List<Vec3> spots = new ArrayList<>();
        /**
         * Set in onStart to her position after the step to the centre.
         */
        private Vec3 center = Vec3.f_82478_;

        AbsoluteVigil(IsvardEntity i) { super(i, "absolute_vigil"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 163; }
        @Override public int cooldown() { return 600; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 34; }
        @Override public int recoveryFrom() { return 151; }
        @Override public String animation() { return "absolute"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            stones.clear();
            spots.clear();
            // Step to the arena centre first, if she is away from it.
            IsvardArena a = arena();
            // Starts from the arena centre to decide whether to step there.
            center = a.center();
            // She steps only when more than 2.5 from the centre and a footing is found there.
            if (Hits.flat(feet(), center) > 2.5) {
                Vec3 at = TeleportUtil.findFooting(level(), mob.m_6095_(),
                        center.m_82520_(0, 0.3, 0), 3);
                if (at != null) mob.snowStep(level(), at);
            }
            // Replaced with her actual position whether or not the step happened, so stones, blast
            // and cover checks all centre on where she stands.
            center = new Vec3(mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
            // She faces the point 6 blocks from her on the reverse of the arena's gate direction.
            mob.faceNow(center.m_82546_(a.toGate().m_82490_(6)));
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int stonesAt = 27;
            final int freeze = 123;
            // Held in place: no horizontal motion, never rising.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
            // Marks: message at 13, stones at 27, particles from 53, orb at 103, freeze at 123,
            // stones shatter at 141.
            if (at(13)) {
                flag(128, true);
                sound(ModSounds.ISVARD_ABSOLUTE_GATHER.get(), 3.0f, 1.0f);
                // Each combatant receives the translated message in aqua italics.
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component
                            .m_237115_("message.melvadex.isvard.absolute")
                            .m_130944_(ChatFormatting.AQUA, ChatFormatting.ITALIC), true);
                }
            }
            if (at(stonesAt)) {
                // Stones must stand before the freeze, since the cover check only sees blocks.
                raiseStones();
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 2.4f, 0.7f);
                ScreenFx.shake(level(), center, 1.2f, 12, 40.0);
                Vfx.absolute(level(), center, (float) arena().radius() + 2, until(freeze), spots).attach(mob).send();
            }
            // Every five ticks from 53 to 119 a burst is drawn, its spread shrinking from 14
            // toward 2 as the window passes.
            if (between(53, freeze - 4) && every(5)) {
                Vfx.burst(level(), center.m_82520_(0, 2.4, 0), 10, 0.5f,
                        12f * (1f - span(53, freeze)) + 2f, 3, 4).color(WARN).send();
            }
            // The orb appears 20 ticks before the freeze and lasts 22.
            if (at(freeze - 20)) {
                Vfx.orb(level(), center.m_82520_(0, 5.2, 0), 0.3f, 2.2f).p(2, 18f).color(WARN).color2(-7345678).duration(22).send();
            }
            // The blast reaches the arena radius plus 3 from the centre, within a tall box from 3
            // below.
            if (at(freeze)) {
                flag(128, false);
                Vec3 eye = center.m_82520_(0, 1.6, 0);
                // Taken from the arena radius, not the distance to any combatant.
                float radius = (float) arena().radius() + 3;
                sound(ModSounds.ISVARD_ABSOLUTE_FREEZE.get(), 3.4f, 1.0f);
                Vfx.shockwave(level(), center.m_82520_(0, 0.08, 0), 1.0f, radius, 3.2f)
                        .color(WARN).color2(-7345678).duration(16).range(128.0).send();
                Vfx.dome(level(), center.m_82520_(0, 1.0, 0), 1.0f, radius)
                        .color(WARN).color2(-7345678).duration(14).range(128.0).send();
                Vfx.cracks(level(), center.m_82520_(0, 0.05, 0), radius)
                        .color(WARN).color2(-7345678).duration(160).range(128.0).send();
                ScreenFx.flashNear(level(), center, 64.0, 15399935, 18, 0.75f);
                ScreenFx.shake(level(), center, 2.4f, 20, 64.0);
                // share is half the difficulty's damage value, clamped to 0.3–0.8: 1.0 gives 0.5,
                // 2.0 gives 0.8, 0.4 gives 0.3.
                float share = Mth.m_14036_(0.5f * mob.difficulty().damage, 0.3f, 0.8f);
                // Every body in range is tested; the cover ray runs from her centre at eye height.
                for (LivingEntity e : Hits.inRadius(mob, center.m_82520_(0, -3, 0), radius, 30)) {
                    // Any block on the line counts as cover, not only the raised stones.
                    if (sheltered(mob, eye, e)) { // cover only takes a light chill
                        chill(e, 60, 0);
                        continue;
                    }
                    // Only a landed sunder adds the tier-3, 200-tick chill and the shove away from
                    // the centre.
                    if (Hits.sunder(mob, e, share)) {
                        chill(e, 200, 3);
                        Hits.shove(e, center, 1.2, 0.4);
                        Vfx.burst(level(), e.m_20182_().m_82520_(0, 1.0, 0), 24, 0.3f, 0.6f, 4, 0).color(WARN).send();
                    }
                }
            }
            // Stones fall 18 ticks after the freeze; onStop covers the case where the move ends
            // before that.
            if (at(freeze + 18)) shatterStones();
        }

        /** Three 2×2 ice pillars around her, 10 m out, placed only into air
         *  or replaceable blocks; bodies inside a pillar are pushed out. */
        private void raiseStones() {
            IsvardArena a = arena();
            // A random base up to 120 degrees, with the pillars 120 apart from it, so the layout
            // turns from one cast to the next.
            float base = mob.m_217043_().m_188501_() * 120f;
            for (int k = 0; k < 3; k++) {
                // Each pillar aims 10 blocks out, pulled 3.5 inside the arena edge, then dropped
                // onto the floor.
                Vec3 d = Vec3.m_82498_(0, base + k * 120f);
                Vec3 want = a.keep(center.m_82549_(d.m_82490_(10.0)), 3.5);
                Vec3 ground = under(mob, want.m_82520_(0, 1.5, 0));
                // The foot block is the first open block above the floor; columns grow upward from
                // it.
                BlockPos foot = BlockPos.m_274561_(ground.f_82479_, ground.f_82480_ + 0.01, ground.f_82481_);

                boolean any = false;
                for (int dx = 0; dx <= 1; dx++) for (int dz = 0; dz <= 1; dz++) {
                    // Columns alternate heights 4 and 3 in a checkerboard, and k flips the pattern
                    // per pillar.
                    int height = 4 - ((dx + dz + k) % 2);
                    for (int dy = 0; dy < height; dy++) {
                        BlockPos p = foot.m_7918_(dx, dy, dz);
                        BlockState now = level().m_8055_(p);
                        if (!now.m_60795_() && !now.m_247087_()) continue; // never overwrite real building
                        // The top block of each column gets a different block type from the rest.
                        BlockState state = (dy == height - 1 ? Blocks.f_50568_ : Blocks.f_50354_).m_49966_();
                        // Only positions scar reports as changed are kept, so heal restores
                        // exactly those.
                        if (mob.scar(p, state)) {
                            stones.add(p);
                            any = true;
                        }
                    }
                }
                // mid is the corner shared by the four columns, the pillar's centre.
                Vec3 mid = new Vec3(foot.m_123341_() + 1.0, ground.f_82480_, foot.m_123343_() + 1.0);
                if (any) {
                    spots.add(mid);
                    // When a pillar rose, bodies within 1.4 of it horizontally and 4 vertically
                    // are moved 2.2 out from its centre onto the floor height; she is excluded.
                    for (LivingEntity e : level()
                            .m_45976_(LivingEntity.class,
                                    new AABB(mid, mid).m_82377_(1.4, 4, 1.4))) {
                        if (e != mob) {
                            Vec3 out = e.m_20182_().m_82546_(mid).m_82542_(1, 0, 1);
                            // A body exactly at the centre has no outward direction, so it is
                            // pushed along the pillar's spoke from her.
                            out = (out.m_82556_() < 0.01 ? d : out.m_82541_()).m_82490_(2.2);
                            e.m_6021_(mid.f_82479_ + out.f_82479_, ground.f_82480_ + 0.05, mid.f_82481_ + out.f_82481_);
                        }
                    }
                }
                Vfx.iceSpikes(level(), mid, 2.2f, 1.4f, 8, 30).send();
                Vfx.burst(level(), mid.m_82520_(0, 1.0, 0), 26, 0.3f, 1.2f, 4, 2).color(WARN).send();
                level().m_5594_(null, BlockPos.m_274446_(mid), ModSounds.ISVARD_ICE_CRACK.get(),
                        mob.m_5720_(), 2.0f, 0.7f + k * 0.1f);
            }
        }

        private void shatterStones() {
            // Returns at once when there are no stones, so the later onStop call does nothing
            // after an earlier shatter.
            if (stones.isEmpty()) return;
            for (BlockPos p : stones) mob.heal(p);
            stones.clear();
            for (Vec3 s : spots) {
                Vfx.burst(level(), s.m_82520_(0, 1.8, 0), 40, 0.4f, 1.4f, 4, 0).color(WARN).send();
                level().m_5594_(null, BlockPos.m_274446_(s), ModSounds.ISVARD_ICE_SHATTER.get(),
                        mob.m_5720_(), 1.8f, 1f);
            }
            spots.clear();
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(128, false);
            // Lowers the flag and restores any still-standing stones if the move stops early.
            shatterStones(); // does nothing if the stones already fell
        }
    }

    /** door_opens: from the arena centre she opens a rift in the sky, and
     *  aurora falls in rotating patterns every {@link #EVERY} ticks. */
    static final class DoorOpens extends Move {
        /**
         * Ticks between falls.
         */
        private static final int EVERY = 22;
        /**
         * Ticks from drawing a fall to its hit; shadows the outer colour constant inside this
         * class.
         */
        private static final int WARN = 30;
        /**
         * Unlike absolute_vigil, the centre stays the arena centre even when her step there fails.
         */
        private Vec3 center = Vec3.f_82478_;
        /**
         * A random starting rotation up to 45 degrees for the fall patterns.
         */
        private float turn;
        private int falls;

        DoorOpens(IsvardEntity i) { super(i, "door_opens"); }

        @Override public int phases() { return 4; }
        @Override public int length() { return 173; }
        @Override public int cooldown() { return 600; }
        @Override public int tags() { return 272; }
        @Override public int weight() { return 0; }
        @Override public int recovery() { return 30; }
        @Override public int recoveryFrom() { return 163; }
        @Override public String animation() { return "door_opens"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            IsvardArena a = arena();
            // Fall count resets each run, so the pattern cycle starts from radial lines.
            center = a.center();
            falls = 0;
            turn = mob.m_217043_().m_188501_() * 45f;
            if (Hits.flat(feet(), center) > 2.5) {
                Vec3 at = TeleportUtil.findFooting(level(), mob.m_6095_(),
                        center.m_82520_(0, 0.3, 0), 3);
                if (at != null) mob.snowStep(level(), at);
            }
            // She faces the point 6 blocks from her on the reverse of the arena's gate direction.
            mob.faceNow(mob.m_20182_().m_82546_(a.toGate().m_82490_(6)));
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int open = 33;
            final int end = 153;
            // Horizontal motion is zeroed and vertical speed may not be positive: she can fall but
            // not rise.
            mob.m_20334_(0, Math.min(0, mob.m_20184_().f_82480_), 0);
            if (at(23)) {
                flag(128, true);
                sound(ModSounds.ISVARD_DOOR_OPENS.get(), 3.2f, 1.0f);
                // The rift sits 24 above the centre and lasts 24 ticks past the end mark.
                Vfx.rift(level(), center.m_82520_(0, 24, 0), 17f, 90f, 0f).p(3, 16f).p(4, 18f)
                        .color(-10682448).color2(-5210881).duration(until(end) + 24).range(192.0).send();
                ScreenFx.shake(level(), center, 1.0f, 20, 64.0);
                for (ServerPlayer p : mob.combatants()) {
                    p.m_5661_(Component
                            .m_237115_("message.melvadex.isvard.door")
                            .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC), true);
                }
            }
            // Falls start at 33 and come every 22 ticks while the tick stays within end − WARN − 4
            // = 119, so each fall resolves before the end. With unscaled ticks that is 33, 55, 77
            // and 99; 121 is past the window.
            if (between(open, end - WARN - 4) && (tick - mob.scaleTicks(open)) % EVERY == 0) {
                fall(falls++);
            }
            if (at(end)) {
                flag(128, false);
            }
        }

        /** One aurora fall: drawn now, resolved {@link #WARN} ticks later on
         *  the spots from {@link IsvardMoves#fallSpots}. */
        private void fall(int n) {
            // The radius is read when the fall is drawn and used again when it resolves.
            float radius = (float) arena().radius();
            // Cycle: radial lines, inner rings, radial lines (offset), outer rings.
            int pattern = switch (n % 4) { case 1 -> 1; case 2, 0 -> 0; default -> 2; };
            // Pattern 0 on the third fall of each cycle turns 22.5 degrees so its spokes fall
            // between the first fall's. n / 4 is integer division, so each full cycle of four adds
            // 11 degrees.
            float turn = this.turn + (n % 4 == 2 ? 22.5f : 0) + n / 4 * 11f;
            Vec3 c = center;
            Vfx.auroraFall(level(), c, pattern, turn, WARN, radius).send();

            // Spots are fixed now, so the hit matches the drawn pattern even if her state changes
            // in the 30-tick wait.
            List<float[]> spots = fallSpots(pattern, turn, radius);
            // A one-slot array serves as the countdown; the hit comes on the WARN-th call.
            int[] left = { WARN };
            // The hazard runs after the move as well, so a late fall still lands if the move ends
            // early.
            mob.addHazard((owner, lvl) -> {
                if (--left[0] > 0) return false;
                lvl.m_5594_(null, BlockPos.m_274446_(c), ModSounds.ISVARD_AURORA_FALL.get(),
                        owner.m_5720_(), 2.4f, 0.9f + owner.m_217043_().m_188501_() * 0.2f);
                ScreenFx.shake(lvl, c, 1.1f, 8, 40.0);
                // Candidates are everyone within radius + 3 of the centre in a tall box from 3
                // below; each is then tested against the spots.
                for (LivingEntity e : Hits.inRadius(mob, c.m_82520_(0, -3, 0), radius + 3, 30)) {
                    // Body offsets are compared with the spot offsets, which are relative to the
                    // same centre.
                    double ex = e.m_20185_() - c.f_82479_, ez = e.m_20189_() - c.f_82481_;
                    for (float[] s : spots) {
                        double dx = ex - s[0], dz = ez - s[1];
                        // A body is inside a spot within its radius plus 0.3. Example: a 2.5 spot
                        // catches bodies within 2.8 of its centre.
                        if (dx * dx + dz * dz <= (s[2] + 0.3) * (s[2] + 0.3)) {
                            if (Hits.magic(mob, e, 1.05f)) {
                                e.m_5997_(0, 0.45, 0);
                                e.f_19864_ = true;
                                Vfx.burst(lvl, e.m_20182_().m_82520_(0, 1, 0), 16, 0.3f, 0.4f, 0, 0)
                                        .color(-10682448).send();
                                if (e instanceof ServerPlayer sp)
                                    ScreenFx.flash(sp, 11566335, 5, 0.2f);
                            }
                            // The loop stops at the first matching spot even when the hit fails,
                            // so overlapping spots never hit twice.
                            break; // one hit per body per fall
                        }
                    }
                }
                return true;
            });
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(128, false);
        }
    }

    // ===== wide — the answers that come to you ==================================

    /** lantern_wisp: homing wisps released from the lantern; more when
     *  crowned or waking. */
    static final class LanternWisp extends Move {
        LanternWisp(IsvardEntity i) { super(i, "lantern_wisp"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 35; }
        @Override public int cooldown() { return 170; }
        @Override public double minRange() { return 5; }
        @Override public double maxRange() { return 32; }
        @Override public int tags() { return 130; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 10; }
        @Override public int recoveryFrom() { return 29; }
        @Override public String animation() { return "wisp"; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (before(19)) track(target, 12f);
            if (at(13)) {
                flag(128, true);
                sound(ModSounds.ISVARD_WISP.get(), 1.6f, 1.0f);
                Vfx.orb(level(), ahead(0.9, 0.5, 2.9), 0.1f, 0.45f).p(2, 6f)
                        .color(-7345678).color2(WARN_DEEP).duration(until(19)).send();
            }
            // Wisps only launch with a target, since each one homes on it.
            if (at(19) && target != null) {
                flag(128, false);
                // One wisp, two crowned, three waking.
                int n = waking() ? 3 : crowned() ? 2 : 1;
                Vec3 from = ahead(1.4, 0.5, 2.6);
                for (int k = 0; k < n; k++) {
                    // Fanned out 46° apart, launched slightly upward.
                    float turn = n == 1 ? 0 : (k - (n - 1) * 0.5f) * 46f;
                    // Pitch −10 tips each wisp slightly upward; fan offsets for three are −46, 0
                    // and 46, and for two −23 and 23.
                    Vec3 d = Vec3.m_82498_(-10f, mob.m_146908_() + turn);
                    // Speed 0.2, 0.9 damage, 170 ticks of life before it bursts on its own.
                    mob.addHazard(new Wisp(from, d.m_82490_(0.2), target, 0.9f, 170));
                }
                sound(ModSounds.ISVARD_LANCE_FIRE.get(), 1.2f, 0.6f);
            }
        }
    }

    /** stag_hunt: summons pale stags at the arena rim, up to her cap. */
    static final class StagHunt extends Move {
        StagHunt(IsvardEntity i) { super(i, "stag_hunt"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 55; }
        @Override public int cooldown() { return 520; }
        @Override public int tags() { return 64; }
        @Override public int weight() { return 7; }
        @Override public int recovery() { return 14; }
        @Override public int recoveryFrom() { return 47; }
        @Override public String animation() { return "stag_hunt"; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Starts only while she has fewer stags than her cap.
            return mob.stags().size() < mob.stagCap();
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (at(15)) {
                flag(128, true);
                sound(ModSounds.ISVARD_STAG_CALL.get(), 2.6f, 1.0f);
                Vfx.burst(level(), feet().m_82520_(0, 2, 0), 6, 0.05f, 1.4f, 20, 2).send();
            }
            if (at(25)) {
                flag(128, false);
                sound(ModSounds.ISVARD_STAFF_PLANT.get(), 1.6f, 1.1f);
                Vfx.shockwave(level(), feet().m_82520_(0, 0.08, 0), 0.5f, 9f, 0.8f)
                        .color(WARN).color2(-7345678).duration(16).send();
                // Room is read again here, since stags may have changed since canStart; if none is
                // left, want is zero or less and nothing spawns.
                int room = mob.stagCap() - mob.stags().size();
                // Two per cast, three waking, never past the cap.
                int want = Math.min(room, waking() ? 3 : 2);
                IsvardArena a = arena();
                float base = mob.m_217043_().m_188501_() * 360f;
                for (int k = 0; k < want; k++) {
                    // Stags spread evenly round the rim from a random base, each with up to 30
                    // degrees of jitter, 2.5 inside the edge. Example: two stags go near base and
                    // base + 180.
                    Vec3 rim = a.at(base + k * (360f / want) + mob.m_217043_().m_188501_() * 30f, a.radius() - 2.5);
                    // Footing is searched for the stag's own entity type; a spot with no footing
                    // is skipped and not retried.
                    Vec3 at = TeleportUtil.findFooting(level(),
                            ModEntities.PALE_STAG.get(), rim.m_82520_(0, 0.2, 0), 3);
                    // Skipped spots are not replaced, so fewer stags than wanted may appear.
                    if (at == null) continue;
                    Mob stag = ModEntities.PALE_STAG.get().m_20615_(level());
                    if (stag == null) continue;
                    stag.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                            Hits.yawTo(at, a.center()), 0);
                    // Marks the stag as hers.
                    stag.getPersistentData().m_128362_("VigilOf", mob.m_20148_());
                    // Spawn setup runs before the stag is added to the world, with the summoned
                    // spawn type.
                    stag.m_6518_(level(), level().m_6436_(stag.m_20183_()),
                            MobSpawnType.MOB_SUMMONED, null, null);
                    // The stag takes the move's target, or her current target when the move has
                    // none.
                    stag.m_6710_(target != null ? target : mob.m_5448_());
                    // Only here does the stag join the level.
                    level().m_7967_(stag);
                    Vec3 on = at.m_82520_(0, 0.9, 0);
                    Vfx.burst(level(), on, 26, 0.12f, 0.9f, 10, 0).color(WARN).send();
                    Vfx.burst(level(), on, 12, 0.2f, 0.5f, 3, 2).color(-7345678).send();
                }
            }
        }
    }

    /** frostfall: a leap onto where the target is heading, a heavy slam,
     *  then three expanding frost rings. */
    static final class Frostfall extends Move {
        /**
         * Takeoff and landing, set at the jump tick and used by the arc and the slam.
         */
        private Vec3 from = Vec3.f_82478_, to = Vec3.f_82478_;

        Frostfall(IsvardEntity i) { super(i, "frostfall"); }

        @Override public int phases() { return 6; }
        @Override public int length() { return 51; }
        @Override public int cooldown() { return 180; }
        @Override public double maxRange() { return 17; }
        @Override public int tags() { return 1052; }
        @Override public int weight() { return 9; }
        @Override public int recovery() { return 20; }
        @Override public int recoveryFrom() { return 45; }
        @Override public String animation() { return "frostfall"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            final int jump = 15;
            final int slam = 26;
            if (before(jump)) track(target, 14f);
            if (at(10)) sound(ModSounds.ISVARD_CHARMS.get(), 1.4f, 0.7f);
            // Marks: tracking until 15, charm sound at 10, leap at 15, slam at 26, extra rings at
            // 32 and 38.
            if (at(jump)) {
                from = feet();
                // Aim where the target will be, capped at 12 m horizontally.
                Vec3 want = target != null ? lead(target, 8) : ahead(6, 0, 0);
                // Only the horizontal part is measured for the 12-block cap.
                Vec3 d = want.m_82546_(from).m_82542_(1, 0, 1);
                // Example: a lead point 20 blocks out is pulled back to 12 blocks along the same
                // heading.
                if (d.m_82553_() > 12) want = from.m_82549_(d.m_82541_().m_82490_(12));
                // The landing is kept 3 inside the arena edge.
                want = arena().keep(want, 3.0);
                // The floor search starts 1.5 above her takeoff height, so she lands on floor near
                // her own level.
                to = under(mob, new Vec3(want.f_82479_, from.f_82480_ + 1.5, want.f_82481_));
                warnCircle(to, 4.2f, until(slam));
                // This flag is cleared at the slam and again in onStop, so an interrupted leap
                // does not leave it set.
                mob.m_20242_(true);
                // The commit covers the 11 airborne ticks plus 6.
                commit(slam - jump + 6);
                sound(ModSounds.ISVARD_LEAP.get(), 2.0f, 1.0f);
                Vfx.burst(level(), from.m_82520_(0, 0.3, 0), 20, 0.12f, 1.4f, 3, 1).color(WARN).send();
            }
            // Progress runs from the jump to the slam; the arc peaks 4.2 above the straight line
            // halfway.
            if (between(jump + 1, slam - 1)) {
                arc(from, to, span(jump, slam), 4.2);
            }
            // She is placed exactly on the landing with zero velocity, whatever the arc's last
            // step did.
            if (at(slam)) {
                mob.m_20242_(false);
                mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                mob.m_20256_(Vec3.f_82478_);
                Vec3 c = to;
                sound(ModSounds.ISVARD_SLAM.get(), 2.6f, 1.0f);
                Vfx.iceSpikes(level(), c, 4.2f, 3f, 18, 44).send();
                Vfx.cracks(level(), c.m_82520_(0, 0.05, 0), 6f).color(WARN).color2(-7345678).duration(100).send();
                Vfx.burst(level(), c.m_82520_(0, 0.4, 0), 40, 0.4f, 1.4f, 4, 2).color(WARN).send();
                ScreenFx.shake(level(), c, 1.8f, 14, 28.0);
                // Heavy strike within 4.2 of the landing at 1.4 damage, with shove, chill and
                // heavy feedback.
                for (LivingEntity e : Hits.inRadius(mob, c, 4.2, 3.4)) {
                    if (Hits.strike(mob, e, 1.4f, true)) {
                        Hits.shove(e, c, 1.0, 0.45);
                        chill(e, 80, 1);
                        hitFeedback(e, true);
                    }
                }
                // The first ring starts at 3; later rings start at 2. All expand to 24 over 46
                // ticks.
                mob.addHazard(new FrostRing(level(), c, 3f, 24f, 46, 0.75f));
            }
            // Rings are centred on the landing, and each has its own hit set, so one body can be
            // hit by all three.
            if (at(32) || at(38)) {
                sound(ModSounds.ISVARD_ICE_CRACK.get(), 1.6f, 1.1f);
                mob.addHazard(new FrostRing(level(), to, 2f, 24f, 46, 0.75f));
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clears the flag set at takeoff if the leap is cut short.
            mob.m_20242_(false);
        }
    }

    /** An expanding frost ring on the ground that hits each body once as
     *  its edge passes. */
    private static final class FrostRing implements Hazard {
        /**
         * Centre, radii and life are fixed at creation; only age changes.
         */
        private final Vec3 center;
        private final float start, end, mult;
        private final int life;
        private int age;
        /**
         * Each body is hit at most once per ring.
         */
        private final Set<Integer> done = new HashSet<>();

        FrostRing(ServerLevel level, Vec3 center, float start, float end, int life, float mult) {
            this.center = center;
            this.start = start;
            this.end = end;
            this.life = life;
            this.mult = mult;
            // The visual is sent when the ring is constructed, so creating it is what shows it.
            Vfx.shockwave(level, center.m_82520_(0, 0.08, 0), start, end, 0.9f)
                    .color(WARN).color2(-7345678).duration(life).range(96.0).send();
        }

        /** Ring radius at {@code age}, eased out (cubic). */
        private float radius(int age) {
            // u is age over life, clamped to 0–1.
            float u = Mth.m_14036_(age / (float) life, 0f, 1f);
            // Cubic ease-out: 1 − (1 − u)³. Example: start 3, end 24, life 46 at age 23 gives u
            // 0.5, eased 0.875, radius 3 + 21·0.875 = 21.375, so the ring covers most of its
            // distance early.
            float e = 1f - (1f - u) * (1f - u) * (1f - u);
            return Mth.m_14179_(e, start, end);
        }

        @Override
        public boolean tick(CombatMob owner, ServerLevel level) {
            // Radii before and after this tick bound the band the edge swept through.
            float before = radius(age);
            float now = radius(++age);
            // The band reaches 0.5 inside the smaller radius and 0.35 beyond the new one, so a
            // fast-moving edge does not skip bodies between ticks.
            for (LivingEntity e : Hits.inRing(owner, center, Math.min(before, now) - 0.5, now + 0.35, 0.6)) {
                if (done.add(e.m_19879_()) && Hits.magic(owner, e, mult)) {
                    Hits.shove(e, center, 0.5, 0.42);
                    chill(e, 70, 1);
                }
            }
            // Ends at age life − 3, three ticks before the visual runs out.
            return age >= life - 3;
        }
    }

    /** whiteout: a blizzard around her that keeps chilling, then she blinks
     *  out and reappears beside the target with a sweep. */
    static final class Whiteout extends Move {
        /**
         * The blink-in tick; arrive counts the rest from here.
         */
        private static final int STEP = 41;
        private final Set<Integer> done = new HashSet<>();

        Whiteout(IsvardEntity i) { super(i, "whiteout"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 70; }
        @Override public int cooldown() { return 420; }
        @Override public double maxRange() { return 26; }
        @Override public int tags() { return 176; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 64; }
        @Override public String animation() { return "whiteout"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (at(13)) {
                flag(128, true);
                sound(ModSounds.ISVARD_WHITEOUT.get(), 2.2f, 1.0f);
                Vfx.spiral(level(), feet(), 2.6f, 5f, 3).color(WARN).duration(24).send();
            }
            // The storm is fixed at her feet as of tick 23 and lasts 150 ticks, well past the
            // move's 70.
            if (at(23)) {
                Vec3 c = feet();
                float radius = 10f;
                int life = 150;
                Vfx.blizzard(level(), c, radius, 7f, life).send();
                // A one-slot array serves as the countdown for the lambda.
                int[] left = { life };
                mob.addHazard((owner, lvl) -> {
                    // Every half second, chill everyone in the storm.
                    if (left[0] % 10 == 0) {
                        // The storm only chills, tier 0 for 30 ticks, and deals no damage; the
                        // check runs at counts 150, 140 … 10, fifteen times in all.
                        for (LivingEntity e : Hits.inRadius(owner, c.m_82520_(0, -2, 0), radius, 9.0)) {
                            chill(e, 30, 0);
                            if (e instanceof ServerPlayer sp)
                                ScreenFx.vignette(sp, 14677759, 16, 0.6f);
                        }
                    }
                    // Returns true after 150 calls, ending the storm.
                    return --left[0] <= 0;
                });
            }
            // She blinks out at 33 and reappears at 41.
            if (at(33)) {
                flag(128, false);
                flag(16, true);
                sound(ModSounds.ISVARD_BLINK_OUT.get(), 1.6f, 0.9f);
                Vfx.burst(level(), feet().m_82520_(0, 1.8, 0), 40, 0.14f, 1.0f, 3, 0).color(WARN).send();
            }
            // Without a target or a footing she reappears where she left.
            if (at(STEP)) {
                Vec3 to = target != null ? beside(target, 3.0) : null;
                if (to != null) {
                    mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                    mob.faceNow(target.m_20182_());
                }
                // The blink-in animation plays even when she did not move.
                mob.playAction("blink_in");
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.07, 0),
                        mob.m_146908_(), 88f, 4.9f).color(WARN).color2(WARN_DEEP).duration(until(STEP + 15)).send();
            }
            // Runs every tick; arrive acts only on its own marks: reappear at 46, commit at 53,
            // sweep at 56, flag down at 60.
            arrive(STEP, done);
        }

        @Override
        protected void onStop(boolean interrupted) {
            // Clears the swing and blink flags if the move ends early.
            flag(64, false);
            flag(16, false);
        }
    }

    /** pale_step: blink out and reappear beside the target with a sweep. */
    static final class PaleStep extends Move {
        /**
         * Blink out at 12, reappear at 14; arrive gives commit at 26, sweep at 29, flag down at
         * 33.
         */
        private static final int STEP = 14;
        private final Set<Integer> done = new HashSet<>();

        PaleStep(IsvardEntity i) { super(i, "pale_step"); }

        @Override public int phases() { return 7; }
        @Override public int length() { return 43; }
        @Override public int cooldown() { return 150; }
        @Override public double minRange() { return 5; }
        @Override public double maxRange() { return 48; }
        @Override public int tags() { return 5; }
        @Override public int weight() { return 8; }
        @Override public int recovery() { return 12; }
        @Override public int recoveryFrom() { return 37; }
        @Override public String animation() { return "blink_out"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        public CombatMove.Chain[] chains() {
            // The last chain value doubles from 0.2 to 0.4 when crowned.
            return new CombatMove.Chain[] {
                    new CombatMove.Chain("toll_overhead", 38, 6, crowned() ? 0.4f : 0.2f),
            };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Two ticks separate the blink out from the move to the target.
            if (at(12)) {
                flag(16, true);
                sound(ModSounds.ISVARD_BLINK_OUT.get(), 1.6f, 1.0f);
                Vfx.burst(level(), feet().m_82520_(0, 1.8, 0), 40, 0.14f, 1.0f, 3, 0).color(WARN).send();
            }
            // Same placement as whiteout: beside the target at 3 blocks, or no move when none is
            // found.
            if (at(STEP)) {
                Vec3 to = target != null ? beside(target, 3.0) : null;
                if (to != null) {
                    mob.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                    mob.faceNow(target.m_20182_());
                }
                mob.playAction("blink_in");
                Vfx.telegraphCone(level(), feet().m_82520_(0, 0.07, 0),
                        mob.m_146908_(), 88f, 4.9f).color(WARN).color2(WARN_DEEP).duration(until(STEP + 15)).send();
                Vfx.burst(level(), feet().m_82520_(0, 0.4, 0), 14, 0.06f, 1.6f, 10, 2).color(WARN).send();
            }
            // arrive raises and lowers flags 16 and 64 on its marks; onStop clears them if the
            // move ends early.
            arrive(STEP, done);
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(64, false);
            flag(16, false);
        }
    }

    /**
     * vigils_ward: she raises a ward and holds it. A melee blow that meets
     * the ward arms a counter-burst a few ticks later; projectiles are
     * absorbed without triggering it. Unanswered, the ward drops on its own.
     */
    static final class VigilsWard extends Move {
        /**
         * Unanswered, the ward holds until tick 69 and the move runs to HOLD + 26 = 82.
         */
        private static final int HOLD = 56;
        private int answer; // tick the counter starts, or -1 while unanswered
        /**
         * length() returns this, so the move's length changes when a melee blow arms the counter.
         */
        private int total;

        VigilsWard(IsvardEntity i) { super(i, "vigils_ward"); }

        @Override public int phases() { return 7; }
        /**
         * Reads the live value, so an armed counter shortens or lengthens the move mid-run.
         */
        @Override public int length() { return total; }
        @Override public int cooldown() { return 220; }
        @Override public double maxRange() { return 8; }
        @Override public int tags() { return 1056; }
        @Override public int weight() { return 6; }
        @Override public int recovery() { return 10; }
        @Override public String animation() { return "ward_in"; }
        @Override public boolean hyperArmor() { return true; }

        @Override
        protected void onStart(@Nullable LivingEntity target) {
            // Both are reset on every start, since one instance serves every cast.
            answer = -1;
            total = HOLD + 26;
        }

        /**
         * Age scaled by the entity's tempo and rounded.
         */
        private int now() { return Math.round(age() * mob.getTempo()); }

        /** A blow met the ward: clang, and arm the counter once for melee blows. */
        void struck(@Nullable LivingEntity attacker, boolean projectile) {
            Vec3 at = ahead(1.0, 0, 2.4);
            sound(ModSounds.ISVARD_WARD_CLANG.get(), 1.8f, 0.9f + mob.m_217043_().m_188501_() * 0.2f);
            Vfx.burst(level(), at, 12, 0.35f, 0.3f, 1, 0).color(WARN).send();
            Vfx.flash(level(), at, 1.2f).color(WARN).color2(-7345678).duration(5).send();
            // Only the first melee blow arms the counter; later blows and every projectile only
            // clang.
            if (!projectile && answer < 0) {
                // The counter starts two ticks after the blow. Example: struck at tempo-scaled age
                // 30 gives answer 32 and total 59, and the burst lands at 41.
                answer = now() + 2;
                total = answer + 27;
                // Without an attacker she keeps her current facing.
                if (attacker != null) mob.faceNow(attacker.m_20182_());
            }
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            if (at(11)) {
                flag(32, true);
                sound(ModSounds.ISVARD_WARD_UP.get(), 1.6f, 1.0f);
                Vfx.dome(level(), feet().m_82520_(0, 2.0, 0), 2.2f, 2.6f)
                        .color(-7345678).color2(WARN_DEEP).duration(12).send();
            }
            // While unanswered she turns slowly and lowers the ward at 69; the move then runs out
            // its length.
            if (answer < 0) {
                track(target, 5f);
                if (at(69)) {
                    flag(32, false);
                    mob.playAction("ward_out");
                }
                return;
            }
            // Lowers the ward flag as the counter starts and commits for 27 ticks, which matches
            // the extended total.
            if (at(answer)) {
                flag(32, false);
                mob.playAction("ward_counter");
                commit(27);
            }
            // The burst comes nine ticks into the counter.
            if (at(answer + 9)) {
                Vec3 c = feet();
                sound(ModSounds.ISVARD_WARD_BURST.get(), 2.2f, 1.0f);
                Vfx.shockwave(level(), c.m_82520_(0, 0.08, 0), 0.5f, 6.5f, 1.8f)
                        .color(WARN).color2(-7345678).duration(12).send();
                Vfx.iceSpikes(level(), c, 4.6f, 2.4f, 16, 36).send();
                ScreenFx.shake(level(), c, 1.3f, 10, 18.0);
                // Heavy strike within 5.2 at 1.15 damage, with shove, chill and heavy feedback.
                for (LivingEntity e : Hits.inRadius(mob, c, 5.2, 3.4)) {
                    if (Hits.strike(mob, e, 1.15f, true)) {
                        Hits.shove(e, c, 1.3, 0.35);
                        chill(e, 80, 1);
                        hitFeedback(e, true);
                    }
                }
            }
        }

        @Override
        protected void onStop(boolean interrupted) {
            flag(32, false);
            // Sets the ward cooldown on the entity whether the move finished or was interrupted.
            mob.wardCooldown = 240;
        }
    }

    // ===== backstep ============================================================

    /** backstep: a hop backwards, only when there is room behind her;
     *  may chain into a ranged move. */
    static final class Backstep extends Move {
        Backstep(IsvardEntity i) { super(i, "backstep"); }

        /**
         * A single-phase hop of 17 ticks.
         */
        @Override public int phases() { return 1; }
        @Override public int length() { return 17; }
        @Override public int cooldown() { return 140; }
        @Override public double maxRange() { return 4.2; }
        @Override public int tags() { return 1056; }
        @Override public int weight() { return 5; }
        @Override public int recovery() { return 6; }
        @Override public String animation() { return "backstep"; }
        @Override public int recoveryFrom() { return 13; }

        @Override
        public boolean canStart(LivingEntity target) {
            // Needs 3.5 blocks of free space directly behind her and a point 4 blocks behind still
            // in the arena by the margin −2.
            return roomTo(forward().m_82490_(-1), 3.5)
                    && arena().has(feet().m_82546_(forward().m_82490_(4)), -2);
        }

        @Override
        public CombatMove.Chain[] chains() {
            // Offers glacier_line and rime_lance as follow-ups.
            return new CombatMove.Chain[] {
                    new CombatMove.Chain("glacier_line", 14, 14, 0.5f),
                    new CombatMove.Chain("rime_lance", 14, 14, 0.6f),
            };
        }

        @Override
        protected void onTick(int tick, @Nullable LivingEntity target) {
            // Tracking runs every tick, so she keeps facing the target through the hop.
            track(target, 16f);
            if (at(3)) {
                Vec3 back = forward().m_82490_(-1);
                // Sets velocity once at tick 3: her reversed forward vector horizontally and 0.26
                // up.
                mob.m_20334_(back.f_82479_, 0.26, back.f_82481_);
                mob.f_19812_ = true;
                Vfx.burst(level(), feet().m_82520_(0, 0.2, 0), 10, 0.1f, 0.8f, 3, 1).color(WARN).send();
            }
        }
    }
}
