/*
 * Builds client-side hunt visuals as VfxEffect subclasses, each constructed from a VfxPacket whose
 * numbered params set its shape, with tick spawning particles and render drawing through VfxDraw.
 * Mark and Thread follow live entities. Their tick returns true at once when an entity is gone or
 * when its id was put into the shared CLEARED map at or after the effect's first tick, and Clear
 * only writes that map. Ride, Moonfall, Snare and Arrow stay where they were built and are timed
 * only by age and duration. Every particle spawn goes through roll, so each one scales with the
 * particle density setting.
 */
package com.melvadex.client.vfx;

import com.melvadex.entity.combat.Anchors;
import com.melvadex.network.VfxPacket;
import com.melvadex.registry.ModParticles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HuntEffects {

    private HuntEffects() {
    }

    // Entity id -> game time at which its hunt effects were cleared.
    private static final Map<Integer, Long> CLEARED = new HashMap<>();

    /**
     * A clear counts only if it happened at or after this effect's first tick. With an entry of
     * 100 and born 90 the check is true, but a clear stored at 80 does not cancel a mark born at
     * 90, so a fresh mark can follow an old clear.
     */
    private static boolean cleared(int id, long born) {
        Long at = CLEARED.get(id);
        return at != null && at >= born;
    }

    /**
     * The chance is scaled by the density setting before comparing with a random float. A chance
     * of 0.25 passes about 25% of the time at density 1 and about 50% at density 2, and any
     * product of 1 or more always passes.
     */
    private static boolean roll(RandomSource random, float chance) {
        return random.m_188501_() < chance * VfxParticles.density();
    }

    public static final class Mark extends VfxEffect {
        /**
         * The value -1 means the first tick has not run yet. On that tick born is set to the level
         * time and then compared against CLEARED entries.
         */
        private long born = -1;

        public Mark(VfxPacket packet) {
            super(packet);
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (born < 0) {
                born = level.m_46467_();
            }
            Entity target = attached(level);
            // This returns true without running the base tick, and it covers a missing target, a
            // failed liveness check, or a clear recorded for this entity since born.
            if (target == null || !target.m_6084_() || cleared(entityId, born)) {
                return true;
            }
            // The effect's own coordinates follow the target each tick, so whatever the base class
            // does with x, y and z tracks the marked entity.
            x = target.m_20185_();
            y = target.m_20186_();
            z = target.m_20189_();
            // Embers spawn at a random height within the target's height and drift slowly upward.
            if (roll(level.f_46441_, 0.25F)) {
                level.m_7106_(ModParticles.opts(ModParticles.EMBER, color, 0.6F),
                        target.m_20208_(0.5), target.m_20186_() + level.f_46441_.m_188500_() * target.m_20206_(),
                        target.m_20262_(0.5), 0, 0.03, 0);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            // Render does not repeat tick's liveness or clear checks. It only needs the entity to
            // exist to find the anchor point.
            Entity target = attached(ctx.level);
            if (target == null) {
                return;
            }
            float t = age + ctx.partialTick;
            // The fade-in is clamped over the first 8 ticks and the fade-out over the last 10, so
            // a mark with duration 100 shows full alpha from t=8 to t=90.
            float in = Mth.m_14036_(t / 8F, 0, 1);
            float out = Mth.m_14036_((duration - t) / 10F, 0, 1);
            // In the final 60 ticks the mark pulses between 0.2 and 1.0 as a warning that it is
            // about to expire. Before that, gutter stays at 1.
            float gutter = duration - t < 60 ? 0.6F + 0.4F * Mth.m_14031_(t * 0.9F) : 1F;
            float alpha = in * out * gutter;
            // The mark floats 0.75 above the entity's head and bobs by 0.06.
            Vec3 markAt = target.m_20318_(ctx.partialTick)
                    .m_82520_(0, target.m_20206_() + 0.75 + 0.06 * Mth.m_14031_(t * 0.15F), 0);
            // The ring starts 60% larger and shrinks as it fades in. At in=0 the radius is 0.672,
            // at t=4 (in=0.5) it is 0.546, and from t=8 it stays at 0.42.
            float radius = 0.42F * (1F + 0.6F * (1F - in));
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.RING), markAt, radius,
                    t * 0.06F, color, 0.95F * alpha);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), markAt, radius * 1.5F,
                    -t * 0.04F, color, 0.5F * alpha);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), markAt, radius * 0.55F,
                    t * 0.02F, color2, 0.9F * alpha);
            // A short downward beam starts at the ring's bottom edge and points toward the entity.
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE),
                    markAt.m_82520_(0, -radius, 0), markAt.m_82520_(0, -radius - 0.45, 0),
                    0.04F, color, 0.8F * alpha, 0, 1);
        }
    }

    public static final class Clear extends VfxEffect {
        public Clear(VfxPacket packet) {
            super(packet);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The clear is stamped with the current level time, so only marks and threads whose
            // born is at or before this time are cancelled.
            CLEARED.put(entityId, level.m_46467_());
            // Entries older than 2400 ticks are pruned so the map does not grow without limit. At
            // time 5000 an entry from 2500 is removed, while one from 2700 stays.
            CLEARED.values().removeIf(time -> level.m_46467_() - time > 2400);
            return true;
        }

        @Override
        public void render(VfxContext ctx) {
        }
    }

    public static final class Thread extends VfxEffect {
        private final int target;
        private long born = -1;

        public Thread(VfxPacket packet) {
            super(packet);
            // Param 0 carries the other entity's id as a float and is rounded back to an int. When
            // the param is absent the default is -1.
            target = Math.round(packet.param(0, -1F));
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (born < 0) {
                born = level.m_46467_();
            }
            Entity holder = attached(level);
            Entity goal = level.m_6815_(target);
            // The clear check uses the goal's id rather than the holder's, so clearing the marked
            // entity also drops every thread drawn to it.
            if (holder == null || goal == null || !holder.m_6084_() || !goal.m_6084_()
                    || cleared(target, born)) {
                return true;
            }
            x = holder.m_20185_();
            y = holder.m_20186_();
            z = holder.m_20189_();
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            Entity holder = attached(ctx.level);
            Entity goal = ctx.level.m_6815_(target);
            if (holder == null || goal == null) {
                return;
            }
            float t = age + ctx.partialTick;
            float alpha = Mth.m_14036_(t / 6F, 0, 1) * Mth.m_14036_((duration - t) / 10F, 0, 1);
            // The line starts at the holder's recorded wrist anchor when one is available.
            // Otherwise it falls back to 60% of the holder's height.
            Vec3 from = Anchors.get(holder.m_19879_(), "wrist",
                    ctx.level.m_46467_(), 2L);
            if (from == null) {
                from = holder.m_20318_(ctx.partialTick).m_82520_(0, holder.m_20206_() * 0.6, 0);
            }
            Vec3 to = goal.m_20318_(ctx.partialTick).m_82520_(0, goal.m_20206_() * 0.62, 0);
            double length = from.m_82554_(to);
            // The same 12 points are reused by both ribbons below, so the core and the glow follow
            // exactly the same curve.
            int segments = 12;
            Vec3[] spine = new Vec3[segments];
            float[] widths = new float[segments];
            float[] alphas = new float[segments];
            int[] colors = new int[segments];
            for (int i = 0; i < segments; i++) {
                float u = i / (float) (segments - 1);
                // Sagging, gently waving thread between the two entities.
                double sag = Math.min(1.6, length * 0.07) * 4 * u * (1 - u);
                // Multiplying by sin(u*pi) pins the wave to zero at both endpoints, so the thread
                // stays attached to wrist and target.
                double wave = Math.sin(u * 9.0 - t * 0.35) * 0.06 * Math.sin(u * Math.PI);
                spine[i] = from.m_165921_(to, u).m_82520_(wave, -sag + wave, -wave);
                widths[i] = 0.05F;
                alphas[i] = alpha;
                colors[i] = color;
            }
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), spine, segments,
                    widths, alphas, colors, -t * 0.05F, 0.5F);
            // The second pass widens the same spine to 0.18 at 30% alpha to draw a soft glow
            // around the thin core.
            for (int i = 0; i < segments; i++) {
                widths[i] = 0.18F;
                alphas[i] = alpha * 0.3F;
            }
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM), spine, segments,
                    widths, alphas, colors, -t * 0.05F, 0.5F);
        }
    }

    public static final class Ride extends VfxEffect {
        // Distance the rider front advances per tick once the warning period ends.
        private static final double SPEED = 1.7;

        private final Vec3 from;
        private final Vec3 to;
        private final Vec3 dir;
        private final Vec3 side;
        /**
         * half is the lane's half-width across the path, with a default of 3.
         */
        private final float half;
        /**
         * warn is the telegraph time in ticks before the riders start moving, with a default of
         * 18.
         */
        private final float warn;
        private final double length;

        public Ride(VfxPacket packet) {
            super(packet);
            from = pos();
            to = new Vec3(packet.param(0, (float) x), packet.param(1, (float) y),
                    packet.param(2, (float) z));
            half = packet.param(3, 3F);
            warn = packet.param(4, 18F);
            Vec3 delta = to.m_82546_(from);
            // The length is floored at 0.1 so the render's fill ratios and rider bounds never work
            // with a zero-length lane.
            length = Math.max(0.1, delta.m_82553_());
            dir = delta.m_82541_();
            // This is the horizontal perpendicular to dir, found by swapping x and z and negating
            // one. Scaling it by plus or minus half reaches the two lane edges.
            side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The front stays negative during the warning period. For example, at age 20 with warn
            // 18 it sits 3.4 blocks along the lane.
            double front = (age - warn) * SPEED;
            // Smoke is only spawned while the front is inside the lane, with up to three puffs per
            // tick scattered across its full width.
            if (front > 0 && front < length) {
                for (int i = 0; i < 3; i++) {
                    if (roll(level.f_46441_, 0.8F)) {
                        Vec3 at = from.m_82549_(dir.m_82490_(front)).m_82549_(side.m_82490_(
                                (level.f_46441_.m_188500_() * 2 - 1) * half));
                        level.m_7106_(ModParticles.opts(ModParticles.SMOKE, 0x6E1420, 1.0F),
                                at.f_82479_, at.f_82480_ + 0.2 + level.f_46441_.m_188500_(), at.f_82481_,
                                dir.f_82479_ * 0.1, 0.03, dir.f_82481_ * 0.1);
                    }
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float heading = (float) Math.atan2(dir.f_82481_, dir.f_82479_);
            float fade = Mth.m_14036_((duration - t) / 6F, 0, 1);
            // fill climbs from 0 to 1 over the warning period and drives both the growing inner
            // lane and the brightening rails.
            float fill = Mth.m_14036_(t / warn, 0, 1);
            // Alpha rises as fill squared, from 0.18 to 0.52. Once the riders start it drops by
            // 0.55 to about 0.29 so the lane does not compete with them.
            float lane = (0.18F + 0.34F * fill * fill) * fade
                    * (t > warn ? 0.55F : 1F);

            VfxDraw.lane(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE), from,
                    heading, 0, (float) length, half, color, lane, lane,
                    -t * 0.05F, -t * 0.05F + (float) length / 3F);
            VfxDraw.lane(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE),
                    from.m_82520_(0, 0.005, 0), heading, 0, (float) length * fill, half * 0.92F,
                    color, lane * 0.8F, lane * 0.6F, 0, (float) length * fill / 3F);
            for (int rail = -1; rail <= 1; rail += 2) {
                Vec3 point = from.m_82549_(side.m_82490_(half * rail));
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), point,
                        point.m_82549_(dir.m_82490_(length)), 0.07F, color2,
                        0.8F * fade * (0.4F + 0.6F * fill), 0, 1);
            }

            double front = (t - warn) * SPEED;
            // The extra 6 blocks exceed the largest rider lag of 5, so trailing riders can still
            // reach the end before drawing stops.
            if (front <= 0 || front > length + 6) {
                return;
            }
            // Wider lanes get more riders. With half 3 there are 11 riders.
            int riders = 5 + Math.round(half * 2);
            for (int i = 0; i < riders; i++) {
                // Stepping by 0.618 spreads the lags unevenly over 0 to 5 blocks. Rider 1 lags
                // 3.09 and rider 2 lags 1.18, so the riders do not move in a line.
                double lag = (i * 0.618) % 1 * 5;
                double along = front - lag;
                if (along < 0 || along > length) {
                    continue;
                }
                // A second fractional step places riders across the lane between plus and minus
                // (half - 0.3), keeping them off the rails.
                double off = ((i * 0.381 + 0.17) % 1 * 2 - 1) * (half - 0.3);
                // Every third rider, starting with rider 0, is a taller bolt with a longer tail
                // and two extra slanted beams above its head.
                boolean bolt = i % 3 == 0;
                double height = (bolt ? 1.7 : 0.7) + 0.18 * Math.sin(t * 0.9 + i * 1.7);
                Vec3 head = from.m_82549_(dir.m_82490_(along)).m_82549_(side.m_82490_(off)).m_82520_(0, height, 0);
                Vec3 tail = head.m_82546_(dir.m_82490_(bolt ? 3.4 : 2.4))
                        .m_82520_(0, bolt ? -0.3 : 0.1, 0);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), tail, head,
                        bolt ? 0.7F : 0.5F, color, 0.75F * fade, (float) -along * 0.2F, 0.3F);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.TRAIL),
                        tail.m_82520_(0, -0.4, 0), head.m_82520_(0, -0.4, 0), bolt ? 0.9F : 0.6F, color,
                        0.35F * fade, 0, 0.3F);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), head,
                        bolt ? 0.5F : 0.36F, t * 0.1F + i, color2, 0.95F * fade);
                if (bolt) {
                    VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE),
                            head.m_82520_(0, 0.2, 0), head.m_82549_(side.m_82490_(0.5)).m_82520_(0, 0.95, 0),
                            0.06F, color2, 0.8F * fade, 0, 1);
                    VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE),
                            head.m_82520_(0, 0.2, 0), head.m_82549_(side.m_82490_(-0.5)).m_82520_(0, 0.95, 0),
                            0.06F, color2, 0.8F * fade, 0, 1);
                }
            }
            // A crossbar spans the lane at the front, clamped to the lane's end once the front
            // passes it.
            Vec3 visible = from.m_82549_(dir.m_82490_(Math.min(front, length)));
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM),
                    visible.m_82549_(side.m_82490_(-half)).m_82520_(0, 0.1, 0),
                    visible.m_82549_(side.m_82490_(half)).m_82520_(0, 0.1, 0), 0.5F, color2,
                    0.5F * fade, 0, 1);
        }

        @Override
        public double cullDistance() {
            return 128;
        }
    }

    public static final class Moonfall extends VfxEffect {
        private final float radius;
        private final float height;
        private final float strength;

        public Moonfall(VfxPacket packet) {
            super(packet);
            radius = packet.param(0, 14F);
            height = packet.param(1, 26F);
            strength = packet.param(2, 0.4F);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The mote count scales with area and strength but is never below 1. The defaults give
            // round(14*0.25*0.4)=1, while radius 40 at strength 1 gives 10.
            int motes = Math.max(1, Math.round(radius * 0.25F * strength));
            for (int i = 0; i < motes; i++) {
                if (roll(level.f_46441_, 0.5F)) {
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                    // Taking the square root of the random value spreads motes evenly over the
                    // disc's area instead of bunching them at the centre.
                    double dist = Math.sqrt(level.f_46441_.m_188500_()) * radius;
                    level.m_7106_(ModParticles.opts(ModParticles.EMBER, color,
                                    0.5F + level.f_46441_.m_188501_() * 0.5F),
                            x + Math.cos(angle) * dist,
                            y + 2 + level.f_46441_.m_188500_() * Math.min(12.0, height),
                            z + Math.sin(angle) * dist,
                            0, -0.03 - level.f_46441_.m_188500_() * 0.03, 0);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // Strength scales the whole effect's alpha, after a 12-tick fade-in and a 14-tick
            // fade-out.
            float alpha = Mth.m_14036_(t / 12F, 0, 1) * Mth.m_14036_((duration - t) / 14F, 0, 1) * strength;
            Vec3 c = pos();
            VfxDraw.wall(ctx, CWRenderTypes.additive(VfxTextures.SHOCKWAVE_WALL), c, radius,
                    height, 40, 4F, t * 0.004F, 1, color, 0.22F * alpha, color2, 0);
            VfxDraw.wall(ctx, CWRenderTypes.additive(VfxTextures.SHOCKWAVE_WALL), c,
                    radius * 0.5F, height * 1.2F, 28, 3F, -t * 0.006F, 1, color, 0.14F * alpha,
                    color2, 0);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT),
                    c.m_82520_(0, 0.06, 0), 0, radius, 40, 1, 0, color, 0.1F * alpha,
                    color, 0.3F * alpha);
            VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.PILLAR), c, height * 1.4F,
                    radius * 0.35F, color, 0.18F * alpha, 0, t * 0.01F, 0.1F);
        }

        @Override
        public double cullDistance() {
            return 192;
        }
    }

    public static final class Snare extends VfxEffect {
        private final float radius;
        private final boolean arming;

        public Snare(VfxPacket packet) {
            super(packet);
            radius = packet.param(0, 1.1F);
            // Param 1 acts as a flag, where any value above 0.5 selects the arming look.
            arming = packet.param(1, 0F) > 0.5F;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Only an armed snare sheds embers, placed on its rim with a chance of 6% per tick
            // scaled by density.
            if (!arming && roll(level.f_46441_, 0.06F)) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                level.m_7106_(ModParticles.opts(ModParticles.EMBER, color, 0.4F),
                        x + Math.cos(angle) * radius, y + 0.05,
                        z + Math.sin(angle) * radius, 0, 0.02, 0);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float alpha = Mth.m_14036_(t / 4F, 0, 1) * Mth.m_14036_((duration - t) / 4F, 0, 1);
            if (arming) {
                // While arming, alpha pulses between 0.1 and 1.0 of its base value.
                alpha *= 0.55F + 0.45F * Mth.m_14031_(t * 1.4F);
            }
            long now = ctx.level.m_46467_();
            // Spin follows level time rather than age, so all snares turn in step no matter when
            // they were created.
            float spin = (now + ctx.partialTick) * 0.02F;
            Vec3 c = pos();
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), c,
                    radius - 0.07F, radius + 0.07F, 28, 6F, spin, color, 0.9F * alpha, color, 0.9F * alpha);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.BEAM), c, radius * 0.45F,
                    radius * 0.62F, 20, 4F, -spin * 2, color, 0.45F * alpha, color2, 0.2F * alpha);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c, 0, radius, 20, 1,
                    0, color2, 0, color, 0.16F * alpha);
        }

        @Override
        public double cullDistance() {
            return 64;
        }
    }

    public static final class Arrow extends VfxEffect {
        private final Vec3 from;
        private final Vec3 to;
        private final int kind;

        public Arrow(VfxPacket packet) {
            super(packet);
            from = pos();
            to = new Vec3(packet.param(0, (float) x), packet.param(1, (float) y),
                    packet.param(2, (float) z));
            // Param 3 selects the look. Kind 3 is a moving streak, and kinds 1 and 2 change the
            // width of a static beam, with any other value treated like 0.
            kind = Math.round(packet.param(3, 0F));
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float fade = Mth.m_14036_(1F - t / duration, 0, 1);
            if (kind == 3) {
                // Travelling projectile: a short streak moving from source to target.
                Vec3 head = from.m_165921_(to, Mth.m_14036_(t / duration, 0, 1));
                Vec3 tail = head.m_82549_(from.m_82546_(to).m_82541_().m_82490_(3.0));
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), tail, head, 0.12F,
                        color2, 0.8F, 0, 1);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE),
                        tail.m_165921_(head, 0.4), head, 0.05F, color, 1F, 0, 1);
                return;
            }
            // Kind 1 is the widest at 0.2 and kind 2 the thinnest at 0.07. The core is always 40%
            // of the chosen width.
            float width = kind == 1 ? 0.2F : kind == 2 ? 0.07F : 0.11F;
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), from, to,
                    width * (0.5F + 0.5F * fade), color2, 0.85F * fade, 0, 1);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), from, to,
                    width * 0.4F, color, fade, 0, 1);
            // A brief flare marks the hit point for the first 2 ticks, except for kind 2.
            if (t < 2F && kind != 2) {
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), to,
                        kind == 1 ? 0.5F : 0.28F, 0, color, 0.9F);
            }
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }
}
