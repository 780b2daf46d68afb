/*
 * Holds the concrete visual effects built from a VfxPacket. Each nested class reads its tuning
 * values from the packet's indexed params in its constructor. Some override tick to track an
 * attached entity, spawn particles or decide when they end. In render, each draws layered rings,
 * quads, beams, fans and ribbons through VfxDraw with the additive or translucent CWRenderTypes.
 * Animation comes from age plus partialTick and from progress(partialTick), so motion stays smooth
 * between ticks. Where a shown tick override decides the end itself, it returns true once the
 * effect is done, as Burst and Trail do.
 */
package com.melvadex.client.vfx;

import com.melvadex.network.VfxPacket;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * All concrete effect types.
 */
public final class VfxEffects {
    /**
     * The private constructor keeps this class a namespace for the nested effect types; it is
     * never instantiated.
     */
    private VfxEffects() {
    }

    // ------------------------------------------------------------------
    // Rings & waves
    // ------------------------------------------------------------------

    /**
     * Expanding Floor ring / impact shockwave. Params:
     * {@code [start, end, thickness, lift]}.
     */
    public static final class Ring extends VfxEffect {
        private final float start;
        private final float end;
        private final float thickness;
        private final float lift;

        /**
         * The second argument of each param call is the slot's default. A bare packet therefore
         * gives a ring that expands from 0.5 to 6 with thickness 1, sitting 0.06 above y.
         */
        public Ring(VfxPacket p) {
            super(p);
            start = p.param(0, 0.5f);
            end = p.param(1, 6f);
            thickness = p.param(2, 1f);
            lift = p.param(3, 0.06f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            float e = VfxDraw.easeOutCubic(t);
            float r = Mth.m_14179_(e, start, end);
            // The band thins as the effect ages, reaching 60% of thickness at t = 1. With
            // thickness 1 and t = 0.5, w is 0.8.
            float w = thickness * (1f - 0.4f * t);
            // Alpha falls off faster than linearly and reaches 0 at t = 1. At t = 0.5 it is about
            // 0.38.
            float alpha = (float) Math.pow(1f - t, 1.4f);
            Vec3 c = new Vec3(x, y + lift, z);
            // The scroll grows by 0.02 per tick. The soft band uses -scroll and the core uses
            // +scroll, so the two textures slide in opposite directions.
            float scroll = (age + ctx.partialTick) * 0.02f;

            // Outer soft band.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c,
                    Math.max(0f, r - w * 2.4f), r + w * 0.35f, 72,
                    3f, -scroll, color2, 0f, color2, alpha * 0.5f);
            // Hot core band — the bright outer edge.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING), c,
                    Math.max(0f, r - w), r, 72,
                    6f, scroll, color, 0f, VfxDraw.whiten(color, 0.35f), alpha);
        }
    }

    /**
     * Expanding ground shock ring with a shrinking wall. Params:
     * {@code [start, end, wall]}.
     */
    public static final class Shockwave extends VfxEffect {
        private final float start;
        private final float end;
        private final float wall;

        /**
         * With default params the ring grows from 0.5 to 8 and starts with a wall 2 high.
         */
        public Shockwave(VfxPacket p) {
            super(p);
            start = p.param(0, 0.5f);
            end = p.param(1, 8f);
            wall = p.param(2, 2f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            float e = VfxDraw.easeOutCubic(t);
            float r = Mth.m_14179_(e, start, end);
            float alpha = (float) Math.pow(1f - t, 1.2f);
            // The wall shrinks more slowly than alpha fades because of the 0.7 exponent. With wall
            // 2 and t = 0.5, h is about 1.23.
            float h = wall * (float) Math.pow(1f - t, 0.7f);
            float time = age + ctx.partialTick;
            // The base sits 0.05 above y, so the scar and wall start just over the block surface
            // rather than at it.
            Vec3 base = new Vec3(x, y + 0.05, z);

            // Base ground scar: a broad faint ring.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), base,
                    Math.max(0f, r - 2.6f), r + 0.4f, 72,
                    3f, time * 0.01f, color2, 0f, color2, alpha * 0.55f);
            // This core band has a fixed width of 1.1 behind the leading radius r, unlike Ring,
            // whose width comes from a param. Its texture scrolls opposite to the scar.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING), base,
                    Math.max(0f, r - 1.1f), r, 72,
                    6f, -time * 0.02f, color, 0f, VfxDraw.whiten(color, 0.4f), alpha);
            // The wall stands at radius r, on the outer edge of the core band. Its two
            // colour/alpha pairs are the slightly whitened colour at 0.9 alpha and color2 at zero
            // alpha.
            VfxDraw.wall(ctx, CWRenderTypes.additive(VfxTextures.SHOCKWAVE_WALL), base,
                    r, h, 56,
                    5f, -time * 0.05f, 1f, VfxDraw.whiten(color, 0.2f), alpha * 0.9f, color2, 0f);
        }
    }

    // ------------------------------------------------------------------
    // Decals (ground)
    // ------------------------------------------------------------------

    /**
     * Ground decal that follows an attached entity when there is one.
     * Interpolates from the last tick position for smooth movement.
     */
    public static final class Decal extends VfxEffect {
        private final float radius;
        private final float spin;
        private final float fadeIn;
        /**
         * follow and followOld hold the attached entity's position from the last two ticks. Both
         * stay null until an entity is first found, and then they keep their last values if it
         * disappears.
         */
        private Vec3 follow;
        private Vec3 followOld;

        public Decal(VfxPacket p) {
            super(p);
            radius = p.param(0, 3f);
            spin = p.param(1, 1.5f);
            // fadeIn is held at 1 or more, so the growth input time / fadeIn can never divide by
            // zero or explode.
            fadeIn = Math.max(1f, p.param(2, 6f));
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity e = attached(level);
            if (e != null) {
                // The previous sample is shifted into followOld before the new one is read, so
                // render can interpolate between consecutive ticks.
                followOld = follow;
                follow = e.m_20182_();
                // On the first tick with an entity, both samples are set to the same point, so the
                // interpolation in render never meets a null followOld.
                if (followOld == null) {
                    followOld = follow;
                }
            }
            // Following only updates the decal's position; the parent tick still controls ageing
            // and expiry.
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            float t = progress(ctx.partialTick);
            // Scale grows as time / fadeIn goes from 0 to 1. With the default fadeIn of 6, the
            // input reaches 1 at time 6.
            float s = VfxDraw.easeOutBack(Mth.m_14036_(time / fadeIn, 0f, 1f));
            // The decal stays fully opaque until t = 0.75 and then fades linearly. At t = 0.875
            // alpha is 0.5, and at t = 1 it is 0.
            float alpha = t > 0.75f ? (1f - t) / 0.25f : 1f;
            // The followed position is used whenever an entity has been seen; otherwise the decal
            // stays at the packet position.
            Vec3 c = follow != null
                    ? followOld.m_165921_(follow, ctx.partialTick).m_82520_(0, 0.04, 0)
                    : new Vec3(x, y + 0.04, z);
            // spin is in degrees per tick and 0.017453292 converts it to radians. The default 1.5
            // turns the disc 1.5 degrees per tick.
            float angle = time * spin * 0.017453292f;
            float pulse = 0.85f + 0.15f * Mth.m_14031_(time * 0.25f);

            // Soft under-glow.
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c,
                    radius * 1.35f * s, 0f, color2, alpha * 0.28f * pulse);
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.circle(style)), c,
                    radius * s, angle, color, alpha);
            // The inner disc is raised a further 0.01 and is 58% as wide. It turns against the
            // outer disc at 1.7 times its angular speed.
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.circle(style)), c.m_82520_(0, 0.01, 0),
                    radius * 0.58f * s, -angle * 1.7f, VfxDraw.whiten(color, 0.3f), alpha * 0.75f);
        }
    }

    /** Telegraph: large soft zone. Params: {@code [radius]}. */
    public static final class TelegraphCircle extends VfxEffect {
        private final float radius;

        public TelegraphCircle(VfxPacket p) {
            super(p);
            // radius defaults to 3 when the packet gives no first param.
            radius = p.param(0, 3f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            float time = age + ctx.partialTick;
            Vec3 c = new Vec3(x, y + 0.03, z);
            // The pulse speeds up as the telegraph charges: its time factor rises from 0.4 at t =
            // 0 to 1.3 at t = 1.
            float pulse = 0.7f + 0.3f * Mth.m_14031_(time * (0.4f + t * 0.9f));
            // The final flash boost stays at 1 until t = 0.9 and then rises to 1.8 at t = 1. It
            // scales every layer's alpha.
            float lastFlash = t > 0.9f ? 1f + (t - 0.9f) * 8f : 1f;

            // Flat shader fill, alpha ramps up toward release.
            VfxDraw.groundQuad(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH), c,
                    radius, 0f, color2, 0.22f * lastFlash);
            // The inner fill's radius follows easeInOut(t), so it fills the zone as progress
            // advances. The layer heights of 0.03, 0.035 and 0.04 keep the stacked layers apart.
            VfxDraw.groundQuad(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH), c.m_82520_(0, 0.005, 0),
                    radius * VfxDraw.easeInOut(t), 0f, color, 0.45f * lastFlash);

            // The edge ring is a fixed 0.28-wide band just inside the full radius, and the fill
            // grows toward it.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH_EDGE), c.m_82520_(0, 0.01, 0),
                    radius - 0.28f, radius, 64,
                    8f, time * 0.03f, color, 0f, VfxDraw.whiten(color, 0.3f), 0.85f * pulse * lastFlash);
        }
    }

    /** Telegraph: charging rectangle. Params: {@code [angle, length, width]}. */
    public static final class TelegraphLine extends VfxEffect {
        private final float angle;
        private final float length;
        private final float halfWidth;

        public TelegraphLine(VfxPacket p) {
            super(p);
            // The yaw from the packet is passed through yawToAngle, and the result is used both
            // for the lanes and for the side-rail offset below.
            angle = VfxDraw.yawToAngle(p.param(0, 0f));
            length = p.param(1, 10f);
            // Only half the width is stored because the lanes and rails are placed from the centre
            // line. The default width 2 gives a halfWidth of 1.
            halfWidth = p.param(2, 2f) * 0.5f;
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            float time = age + ctx.partialTick;
            // Flat lane fill, two layers charging differently.
            Vec3 c = new Vec3(x, y + 0.03, z);
            // The flash stays at 1 until t = 0.88, then climbs linearly to 1.72 at t = 1.
            float flash = t > 0.88f ? 1f + (t - 0.88f) * 6f : 1f;
            VfxDraw.lane(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE), c, angle,
                    0f, length, halfWidth,
                    color2, 0.25f * flash, 0.15f * flash, -time * 0.05f, -time * 0.05f + length / 3f);
            // The charging lane's length grows with easeInOut(t) from the origin. At 92% width it
            // stays inside the background lane.
            VfxDraw.lane(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE), c.m_82520_(0, 0.005, 0), angle,
                    0f, length * VfxDraw.easeInOut(t), halfWidth * 0.92f,
                    color, 0.5f * flash, 0.35f * flash, 0f, length * t / 3f);

            float s = halfWidth;
            // Side guide rails on top.
            float fx = Mth.m_14089_(angle);
            float fz = Mth.m_14031_(angle);
            // (-fz, 0, fx) has a zero dot product with (fx, 0, fz), so side is horizontal and
            // perpendicular to the lane direction. Its length scales with halfWidth, which places
            // the rails on the lane edges.
            Vec3 side = new Vec3(-fz * s, 0, fx * s);
            // There are two thin 0.07 rails, one at c + side and one at c - side, both raised 0.01
            // above the fills.
            VfxDraw.lane(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), c.m_82549_(side).m_82520_(0, 0.01, 0), angle,
                    0f, length, 0.07f,
                    VfxDraw.whiten(color, 0.3f), 0.8f * flash, 0.4f, 0f, 1f);
            VfxDraw.lane(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), c.m_82546_(side).m_82520_(0, 0.01, 0), angle,
                    0f, length, 0.07f,
                    VfxDraw.whiten(color, 0.3f), 0.8f * flash, 0.4f, 0f, 1f);
        }
    }

    /** Telegraph: charging sector. Params: {@code [angle, halfAngleDeg, length]}. */
    public static final class TelegraphCone extends VfxEffect {
        private final float angle;
        private final float half;
        private final float length;

        public TelegraphCone(VfxPacket p) {
            super(p);
            angle = VfxDraw.yawToAngle(p.param(0, 0f));
            // The half-angle param is converted from degrees to radians. The default of 30 becomes
            // about 0.524.
            half = p.param(1, 30f) * 0.017453292f;
            length = p.param(2, 8f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            // Flat fan fill — a solid colored sector reading.
            Vec3 c = new Vec3(x, y + 0.03, z);
            float flash = t > 0.88f ? 1f + (t - 0.88f) * 6f : 1f;
            // The background fan starts at an inner radius of 0.30 rather than at the apex and
            // runs out to the full length.
            VfxDraw.fan(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE), c, angle, half,
                    0.30f, length, 24,
                    color2, 0.25f * flash, 0.15f * flash);
            // The charging fan's outer radius is 0.30 + (length - 0.30) * easeInOut(t). With
            // length 8 and an eased value of 0.5, that is 4.15.
            VfxDraw.fan(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH_EDGE), c.m_82520_(0, 0.005, 0), angle, half,
                    0.30f, 0.30f + (length - 0.30f) * VfxDraw.easeInOut(t), 24, color, 0.45f * flash,
                    0.30f * flash);
        }
    }

    // ------------------------------------------------------------------
    // Columns
    // ------------------------------------------------------------------

    /**
     * Rising Light Pillar column. Params:
     * {@code [radius, height, grow]}.
     */
    public static final class Pillar extends VfxEffect {
        private final float radius;
        private final float height;
        private final float grow;

        public Pillar(VfxPacket p) {
            super(p);
            radius = p.param(0, 1f);
            height = p.param(1, 12f);
            // grow is at least 1 so the height ramp's divisor stays positive. The default of 4
            // finishes the ramp input at time 4.
            grow = Math.max(1f, p.param(2, 4f));
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            float t = progress(ctx.partialTick);
            float g = VfxDraw.easeOutCubic(Mth.m_14036_(time / grow, 0f, 1f));
            // fade stays at 1 until t = 0.65, then drops linearly. At t = 0.825 it is 0.5, and at
            // t = 1 it is 0.
            float fade = t > 0.65f ? (1f - t) / 0.35f : 1f;
            // The radius narrows with sqrt(fade), shrinking to 45% as fade reaches 0. For example,
            // fade 0.25 gives a factor of 0.725. It also carries a 0.1 oscillating wobble.
            float r = radius * (1f + 0.1f * Mth.m_14031_(time * 0.7f)) * (0.45f + 0.55f * (float)Math.sqrt(fade));
            float h = height * g;
            Vec3 base = pos();

            // Outer diffuse shell.
            VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), base, h,
                    r * 3f, color2, 0.42f * fade, 0f, -time * 0.05f, 0.12f);
            // Body.
            VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), base, h * 0.96f,
                    r * 1.5f, color, 0.7f * fade, 0f, -time * 0.09f, 0.2f);
            // Bright core.
            VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), base, h * 0.9f,
                    r * 0.55f, VfxDraw.whiten(color, 0.6f), 0.9f * fade, 0f, -time * 0.14f, 0.3f);
            // Inward noise shroud.
            VfxDraw.wall(ctx, CWRenderTypes.additive(VfxTextures.PILLAR), base,
                    r * 0.95f, h * 0.8f, 20,
                    2f, -time * 0.07f, h / 5f, color2, 0.22f * fade, color2, 0f);

            // Origin engulf disc at the base.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), base.m_82520_(0, 0.05, 0), 0f,
                    r * 2.4f, 40, 2f, time * 0.02f,
                    color, 0.65f * fade, color2, 0f);
        }
    }

    // ------------------------------------------------------------------
    // Beams
    // ------------------------------------------------------------------

    /** Fixed-endpoint layered beam. Params: {@code [endX,endY,endZ,width]}. */
    public static class Beam extends VfxEffect {
        /**
         * This field initializer runs right after super(p) returns, so pos() already sees the
         * packet position. AttachedBeam later overwrites it each frame.
         */
        protected Vec3 start = pos();
        protected Vec3 end;
        protected final float width;

        public Beam(VfxPacket p) {
            super(p);
            // Each end coordinate falls back to the effect's own position, so a packet without end
            // params draws a zero-length beam.
            end = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            width = p.param(3, 0.6f);
        }

        /**
         * This subclass constructor skips the end params. It fills end with a placeholder, and
         * updateEnds replaces it before each render.
         */
        protected Beam(VfxPacket p, float width) {
            super(p);
            end = pos();
            this.width = width;
        }

        /**
         * This hook runs at the start of every render. In the base beam it does nothing, so the
         * endpoints stay where the constructor put them.
         */
        protected void updateEnds(VfxContext ctx) {
        }

        @Override
        public void render(VfxContext ctx) {
            updateEnds(ctx);
            // A subclass can clear start, as AttachedBeam does when its entity is missing, to skip
            // drawing for that frame.
            if (start == null || end == null) {
                return;
            }
            float time = age + ctx.partialTick;
            float fadeIn = Mth.m_14036_(time / 3f, 0f, 1f);
            // The beam fades in over the first 3 ticks and out over the last 5 before duration.
            // With duration 40 and time 37.5, the fade-out input is 2.5 / 5 = 0.5.
            float fadeOut = Mth.m_14036_((duration - time) / 5f, 0f, 1f);
            float a = fadeIn * fadeOut;
            float flicker = 1f + 0.08f * Mth.m_14031_(time * 1.7f) + 0.05f * Mth.m_14031_(time * 4.1f);
            // When a is 0 the beam still keeps 60% of its width, so it thins rather than vanishing
            // as it fades.
            float w = width * flicker * (0.6f + 0.4f * a);

            // Outer aura, body, white-hot core.
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), start, end,
                    w * 2.4f, color2, 0.5f * a, -time * 0.12f, 0.25f);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), start, end,
                    w * 1.2f, color, 0.85f * a, -time * 0.2f, 0.4f);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), start, end,
                    w * 0.45f, VfxDraw.whiten(color, 0.7f), a, -time * 0.3f, 0.5f);

            // The flare and glow billboards mark the impact point at end. A smaller glow marks the
            // origin at start.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), end,
                    w * 2.2f, time * 0.15f, VfxDraw.whiten(color, 0.4f), a);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), end,
                    w * 3.5f, 0f, color2, 0.5f * a);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), start,
                    w * 2.0f, 0f, color, 0.7f * a);
        }
    }

    /**
     * Beam that re-anchors each frame to an attached entity's hand and
     * raycasts to a hit point. Params:
     * {@code [range, width, handHeightFactor, handSide]}.
     */
    public static final class AttachedBeam extends Beam {
        private final float length;
        private final float handFactor;
        private final float side;
        private boolean lost;

        public AttachedBeam(VfxPacket p) {
            // The width (param 1) goes to the parent constructor. Range, hand height and side are
            // read afterwards from params 0, 2 and 3.
            super(p, p.param(1, 0.6f));
            length = p.param(0, 24f);
            handFactor = p.param(2, 0.72f);
            side = p.param(3, 1f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity caster = attached(level);
            // lost is never cleared once set. After the caster is missing or fails m_6084_, every
            // later tick returns true without calling the parent tick.
            if (caster == null || !caster.m_6084_()) {
                lost = true;
            }
            return lost || super.tick(level);
        }

        @Override
        protected void updateEnds(VfxContext ctx) {
            // The caster is looked up again each frame, so the beam follows it at frame rate
            // rather than tick rate.
            Entity e = attached(ctx.level);
            if (e == null) {
                start = null;
                return;
            }
            float pt = ctx.partialTick;
            Vec3 base = e.m_20318_(pt);
            Vec3 look = e.m_20252_(pt);
            // The caster's yaw for this frame is converted from degrees to radians and then used
            // to build the horizontal right vector.
            float yaw = e.m_5675_(pt) * 0.017453292f;
            Vec3 right = new Vec3(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
            // The hand point is raised by the entity's m_20206_ times handFactor, then shifted
            // 0.35 * side along right and 0.6 along the look vector. A negative side mirrors it to
            // the other hand.
            Vec3 hand = base.m_82520_(0, e.m_20206_() * handFactor, 0)
                    .m_82549_(right.m_82490_(0.35 * side))
                    .m_82549_(look.m_82490_(0.6));
            Vec3 far = hand.m_82549_(look.m_82490_(length));
            // The raycast runs from the hand to the full-range point. It stops at block colliders
            // and passes through fluids.
            BlockHitResult hit = ctx.level.m_45547_(new ClipContext(hand, far,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
            this.start = hand;
            // On a miss the beam runs the full length; otherwise it stops at the hit location.
            this.end = hit.m_6662_() == HitResult.Type.MISS ? far : hit.m_82450_();
            // x, y and z are moved to the hand so that pos() and anything else using them follow
            // the beam origin.
            this.x = hand.f_82479_;
            this.y = hand.f_82480_;
            this.z = hand.f_82481_;
        }
    }

    // ------------------------------------------------------------------
    // Bursts (impacts, cast flashes)
    // ------------------------------------------------------------------

    /**
     * Impact / cast flash: additive glow plus a spinning flare.
     * Params: {@code [size]}.
     */
    public static final class Flash extends VfxEffect {
        private final float size;
        private final float spinDir;

        public Flash(VfxPacket p) {
            super(p);
            size = p.param(0, 2f);
            // The spin direction comes from the packet position, so the same spot spins the same
            // way each time. A remainder above 1, such as 1.3, gives +1. A remainder of 1 or less,
            // including negatives, gives -1.
            spinDir = ((p.x() * 13 + p.z() * 7) % 2 > 1) ? 1f : -1f;
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            // The flare pops in over the first 15% of progress through easeOutCubic. After that it
            // keeps growing slowly, reaching 1.255 at t = 1.
            float s = t < 0.15f ? VfxDraw.easeOutCubic(t / 0.15f) : 1f + (t - 0.15f) * 0.3f;
            // Alpha stays full during the pop-in and then falls off quadratically. At t = 0.575 it
            // is 0.25.
            float a = t < 0.15f ? 1f : (float) Math.pow(1f - (t - 0.15f) / 0.85f, 2);
            float time = age + ctx.partialTick;
            Vec3 c = pos();

            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c,
                    size * 2.4f * s, 0f, color2, 0.6f * a);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c,
                    size * s, time * 0.04f * spinDir, VfxDraw.whiten(color, 0.45f), a);
        }
    }

    /**
     * Curved blade-trail slash. Params:
     * {@code [yawDeg, pitchDeg, rollDeg, radius, arcDeg, width]}.
     */
    public static final class Slash extends VfxEffect {
        private final Vector3f axisA = new Vector3f();
        private final Vector3f axisB = new Vector3f();
        private final float radius;
        private final float arc;
        private final float width;

        public Slash(VfxPacket p) {
            super(p);
            float yaw = p.param(0, 0f) * 0.017453292f;
            float pitch = p.param(1, 0f) * 0.017453292f;
            float roll = p.param(2, 0f) * 0.017453292f;
            radius = p.param(3, 3f);
            arc = p.param(4, 160f) * 0.017453292f;
            width = p.param(5, 1.2f);
            // Slash plane: forward = look direction; the arc sweeps in
            // the plane spanned by forward and the "horizontal right".
            Vector3f forward = new Vector3f(-Mth.m_14031_(yaw) * Mth.m_14089_(pitch),
                    -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
            Vector3f right = new Vector3f(-Mth.m_14089_(yaw), 0f, -Mth.m_14031_(yaw));
            // up is taken from the cross product of right and forward, normalised and negated, so
            // that the roll can tilt the plane out of the horizontal.
            Vector3f up = new Vector3f(right).cross(forward).normalize().negate();
            axisA.set(forward);
            // Roll rotates the slash plane around the forward axis.
            axisB.set(right).mul(Mth.m_14089_(roll)).add(new Vector3f(up).mul(Mth.m_14031_(roll))).normalize();
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            // The leading edge sweeps across the arc during the first 35% of the duration, but
            // never in less than 1 tick. For example, duration 20 gives 7 ticks.
            float sweepTime = Math.max(1f, duration * 0.35f);
            float head = VfxDraw.easeOutCubic(Mth.m_14036_(time / sweepTime, 0f, 1f));
            float t = progress(ctx.partialTick);
            // Alpha holds at 1 until t = 0.35, which is about when the sweep ends, and then fades
            // with exponent 1.5.
            float alpha = t < 0.35f ? 1f : (float) Math.pow(1f - (t - 0.35f) / 0.65f, 1.5f);
            float a0 = -arc * 0.5f;
            float aHead = a0 + arc * head;
            // The tail trails the head by 95% of the arc and is clamped at the arc start. With arc
            // 160 degrees, a0 is -80. At full sweep the head is at +80 and the tail at -72
            // degrees.
            float aTail = Math.max(a0, aHead - arc * 0.95f);
            Vec3 c = pos();
            // Wide faint trail volume.
            int shade = VfxDraw.lerpColor(0.5f, color2, 0);
            VfxDraw.arc(ctx, CWRenderTypes.translucent(VfxTextures.SLASH), c, axisA, axisB,
                    radius, width * 1.35f, aTail, aHead, 28, shade, shade, 0f, alpha * 0.45f);
            // Emissive color trail body with a white-hot leading edge.
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, axisA, axisB,
                    radius + width * 0.25f, width * 1.8f, aTail, aHead, 28, color2, color2, 0f, alpha * 0.4f);
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, axisA, axisB,
                    radius, width, aTail, aHead, 28, color, VfxDraw.whiten(color, 0.4f), 0f, alpha);
            // Thin hot spine.
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, axisA, axisB,
                    radius, width * 0.3f, aTail, aHead, 28, VfxDraw.whiten(color, 0.6f), 0xFFFFFF,
                    0f, alpha);
        }
    }

    /**
     * Expanding then fading dome shell. Params:
     * {@code [start, end, hold]}.
     */
    public static final class Dome extends VfxEffect {
        private final float start;
        private final float end;
        private final float hold;

        public Dome(VfxPacket p) {
            super(p);
            start = p.param(0, 0.5f);
            end = p.param(1, 6f);
            hold = p.param(2, 0f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            // hold does two jobs. If it is positive, the expansion runs three times faster and
            // finishes at t = 1/3. Math.min keeps the easing input at or below 1.
            float r = Mth.m_14179_(VfxDraw.easeOutCubic(Math.min(1f, t * (hold > 0 ? 3f : 1f))), start, end);
            // Alpha stays full while t < hold, then fades over the remaining progress. The 0.01
            // floor avoids dividing by zero when hold is 1 or more. With hold 0.5 and t = 0.75, a
            // is about 0.435.
            float a = t < hold ? 1f : (float) Math.pow(1f - (t - hold) / Math.max(0.01f, 1f - hold), 1.2f);
            float time = age + ctx.partialTick;
            VfxDraw.sphere(ctx, CWRenderTypes.additive(VfxTextures.DOME), pos(),
                    r, 14, 28, time * 0.004f, color, 0.6f * a, 2.4f);
        }
    }

    /**
     * Jagged persistent lightning strike, rerolled every other tick. Params:
     * {@code [endX,endY,endZ,width]}.
     */
    public static final class Lightning extends VfxEffect {
        private final Vec3 end;
        private final float width;
        /**
         * There are SEGMENTS + 1 points, so 14 segments need 15 vertices from start to end.
         */
        private final Vec3[] points = new Vec3[SEGMENTS + 1];
        private final RandomSource random;
        private static final int SEGMENTS = 14;

        public Lightning(VfxPacket p) {
            super(p);
            end = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            width = p.param(3, 0.4f);
            // The generator is seeded from the packet position. The same generator later drives
            // both the regenerated shapes and the per-frame flicker, so each draw advances the
            // other's sequence.
            random = RandomSource.m_216335_((long) (p.x() * 31 + p.z() * 17 + p.y()));
            regenerate();
        }

        /**
         * regenerate rebuilds the polyline along the straight start-to-end line, pushing the inner
         * points sideways along two perpendicular axes.
         */
        private void regenerate() {
            Vec3 a = pos();
            Vec3 d = end.m_82546_(a);
            double len = d.m_82553_();
            Vec3 dir = d.m_82541_();
            // Any vector perpendicular to dir.
            Vec3 perpA = dir.m_82537_(new Vec3(0, 1, 0));
            // If the first perpendicular candidate is below the 1.0e-4 threshold, (1, 0, 0) is
            // used instead. This keeps the next normalisation away from a near-zero vector.
            if (perpA.m_82556_() < 1.0e-4) {
                perpA = new Vec3(1, 0, 0);
            }
            perpA = perpA.m_82541_();
            Vec3 perpB = dir.m_82537_(perpA).m_82541_();
            for (int i = 0; i <= SEGMENTS; i++) {
                double t = i / (double) SEGMENTS;
                // Amplitude is 0 at both ends, so the bolt stays pinned to its endpoints. In
                // between it follows sin(pi * t) plus a 0.15 floor. With len 10 at the midpoint,
                // amp is 0.6 + 0.15 = 0.75.
                double amp = (i == 0 || i == SEGMENTS) ? 0 : len * 0.06 * Math.sin(Math.PI * t) + 0.15;
                points[i] = a.m_82549_(d.m_82490_(t))
                        .m_82549_(perpA.m_82490_((random.m_188500_() - 0.5) * 2 * amp))
                        .m_82549_(perpB.m_82490_((random.m_188500_() - 0.5) * 2 * amp));
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Reshaping only on even ages gives the bolt a new jagged path every other tick, while
            // render keeps the current points in between.
            if (age % 2 == 0) {
                regenerate();
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            // Fades over the lifetime with a random per-frame flicker.
            float t = progress(ctx.partialTick);
            // The bolt fades linearly over its lifetime. The random factor (0.7 plus 0.3 times a
            // fresh draw) changes brightness each frame.
            float a = (1f - t) * (0.7f + 0.3f * random.m_188501_());
            // These per-point arrays are filled with uniform values each frame because ribbon
            // takes per-vertex widths, alphas and colours.
            float[] wGlow = new float[points.length];
            float[] wCore = new float[points.length];
            float[] al = new float[points.length];
            int[] cGlow = new int[points.length];
            int[] cCore = new int[points.length];
            for (int i = 0; i < points.length; i++) {
                wGlow[i] = width * 2.5f;
                wCore[i] = width * 0.5f;
                al[i] = a;
                cGlow[i] = color2;
                cCore[i] = VfxDraw.whiten(color, 0.75f);
            }
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM), points, points.length,
                    wGlow, al, cGlow, 0f, 0.3f);
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), points, points.length,
                    wCore, al, cCore, 0f, 0.3f);
        }
    }

    /**
     * Ribbon trail that follows an entity through recorded positions and
     * keeps fading after it dies. Params: {@code [width, length]}.
     */
    public static final class Trail extends VfxEffect {
        private final float width;
        private final int length;
        private final ArrayDeque<Vec3> history = new ArrayDeque<>();
        private boolean entityGone;

        public Trail(VfxPacket p) {
            super(p);
            width = p.param(0, 0.5f);
            // The trail keeps at least 2 recorded points. The length param is truncated to an int,
            // so 10.9 becomes 10.
            length = Math.max(2, (int) p.param(1, 10f));
        }

        @Override
        public boolean tick(ClientLevel level) {
            // age is advanced here instead of through the parent tick, so the only end conditions
            // are the ones returned below.
            age++;
            Entity e = attached(level);
            // entityGone is never reset. Once the entity is missing or fails m_6084_, recording
            // stops for good.
            if (e == null || !e.m_6084_()) {
                entityGone = true;
            }
            if (!entityGone) {
                // The newest position, at half the entity's m_20206_, goes to the front. The deque
                // therefore runs from head to tail.
                history.addFirst(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0));
            } else if (!history.isEmpty()) {
                // After the entity is gone, one oldest point is dropped per tick, so the trail
                // retracts from its tail. A 10-point trail drains within 10 ticks.
                history.removeLast();
            }
            while (history.size() > length) {
                history.removeLast();
            }
            // The effect ends once a lost trail is fully drained or age reaches duration,
            // whichever comes first.
            return (entityGone && history.isEmpty()) || age >= duration;
        }

        @Override
        public void render(VfxContext ctx) {
            // Fewer than two recorded points cannot form a ribbon segment, so nothing is drawn.
            if (history.size() < 2) {
                return;
            }
            // Recorded history plus the head interpolated to the current frame.
            int n = history.size() + 1;
            Vec3[] pts = new Vec3[n];
            Entity e = entityGone ? null : attached(ctx.level);
            pts[0] = e != null ? e.m_20318_(ctx.partialTick).m_82520_(0, e.m_20206_() * 0.5, 0)
                    : history.peekFirst();
            Iterator<Vec3> it = history.iterator();
            for (int i = 1; i < n; i++) {
                pts[i] = it.next();
            }
            float[] w = new float[n];
            float[] a = new float[n];
            int[] c = new int[n];
            for (int i = 0; i < n; i++) {
                // f runs from 0 at the head to 1 at the tail. Width shrinks to 10% and alpha to 0
                // along the trail. With n 11 at i 5, f is 0.5, giving 0.55 of the width and an
                // alpha of 0.25.
                float f = i / (float) (n - 1);
                w[i] = width * (1f - 0.9f * f);
                a[i] = (1f - f) * (1f - f);
                c[i] = VfxDraw.lerpColor(f, VfxDraw.whiten(color, 0.5f), color2);
            }
            float time = age + ctx.partialTick;
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.TRAIL), pts, n,
                    w, a, c, -time * 0.1f, 0.4f);
            // Track the interpolated head position.
            this.x = pts[0].f_82479_;
            this.y = pts[0].f_82480_;
            this.z = pts[0].f_82481_;
        }
    }

    /** One-shot particle burst. Params as {@link VfxParticles#burst}. */
    public static final class Burst extends VfxEffect {
        private final VfxPacket packet;
        private boolean fired;

        public Burst(VfxPacket p) {
            super(p);
            this.packet = p;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The fired flag keeps the burst from being spawned twice, even if tick is called
            // again.
            if (!fired) {
                fired = true;
                VfxParticles.burst(level, packet);
            }
            // Returning true on the first tick ends the effect straight away; the particles
            // spawned by VfxParticles do the visible work.
            return true; // one-shot
        }

        @Override
        public void render(VfxContext ctx) {
        }
    }

    /** Corkscrew particle spiral. Params: {@code [radius, height, perTick, turns, particle]}. */
    public static final class Spiral extends VfxEffect {
        private final float radius;
        private final float height;
        private final float turns;
        private final int perTick;
        private final int particle;

        public Spiral(VfxPacket p) {
            super(p);
            radius = p.param(0, 1.5f);
            height = p.param(1, 3f);
            perTick = Math.max(1, (int) p.param(2, 3f));
            turns = p.param(3, 2f);
            particle = (int) p.param(4, 0f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // t is the fraction of the lifetime used, computed in float from age / duration.
            float t = (float) age / duration;
            for (int k = 0; k < perTick; k++) {
                // The strands are spaced evenly around the circle. With perTick 3 they start a
                // third of a turn (2*pi/3 radians) apart.
                float strand = 6.2831855f * k / perTick;
                // Each strand makes turns full revolutions over the lifetime. The default of 2
                // spirals twice around the axis.
                float ang = strand + t * turns * 6.2831855f;
                // The spiral tightens to half its radius by the end while rising by height. At t =
                // 0.5 with the defaults, r is 1.125 and the particles are 1.5 above y.
                float r = radius * (1f - t * 0.5f);
                double px = x + Mth.m_14089_(ang) * r;
                double pz = z + Mth.m_14031_(ang) * r;
                double py = y + t * height;
                // The velocity's horizontal pair swaps and negates the m_14089_/m_14031_ pair used
                // for the offset. Its dot product with the radial offset is therefore zero, so
                // particles drift sideways around the axis while rising 0.02.
                VfxParticles.spawn(level, particle, color, 1f, px, py, pz,
                        -Mth.m_14031_(ang) * 0.03, 0.02, Mth.m_14089_(ang) * 0.03);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
        }
    }

    // ------------------------------------------------------------------
    // Persistent attached auras
    // ------------------------------------------------------------------

    /**
     * Persistent aura on an attached entity: spinning ground circle, soft
     * ring, and sparse rising particles. Params: {@code [radius, spin]}.
     */
    public static final class Aura extends VfxEffect {
        private final float radius;
        private final float spin;
        private Vec3 follow;
        private Vec3 followOld;
        private boolean lost;

        public Aura(VfxPacket p) {
            super(p);
            radius = p.param(0, 2f);
            spin = p.param(1, 2f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity e = attached(level);
            // Tracking and particle spawning happen only while the entity is present and passes
            // m_6084_. On the first such tick, followOld takes the current position so
            // interpolation has two points.
            if (e != null && e.m_6084_()) {
                followOld = follow == null ? e.m_20182_() : follow;
                follow = e.m_20182_();
                // Every third tick, one particle spawns at a random angle on a circle at 80% of
                // the radius and rises at 0.04. Style 0 uses particle 3; any other style uses
                // particle 2.
                if (age % 3 == 0) {
                    float ang = level.f_46441_.m_188501_() * 6.2831855f;
                    VfxParticles.spawn(level, style == 0 ? 3 : 2, color, 1f,
                            follow.f_82479_ + Mth.m_14089_(ang) * radius * 0.8,
                            follow.f_82480_ + 0.1,
                            follow.f_82481_ + Mth.m_14031_(ang) * radius * 0.8,
                            0, 0.04, 0);
                }
            } else {
                // Once lost is set it is never cleared, so tick returns true from then on without
                // calling the parent tick.
                lost = true;
            }
            return lost || super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            // Nothing is drawn until a tick has seen a live entity and set follow.
            if (follow == null) {
                return;
            }
            float time = age + ctx.partialTick;
            float t = progress(ctx.partialTick);
            // The aura fades in over the first 8 ticks (time 4 gives 0.5) and fades out over the
            // last 15% of progress.
            float a = Math.min(1f, time / 8f) * (t > 0.85f ? (1f - t) / 0.15f : 1f);
            Vec3 c = followOld.m_165921_(follow, ctx.partialTick).m_82520_(0, 0.05, 0);
            float pulse = 0.8f + 0.2f * Mth.m_14031_(time * 0.3f);
            // The spinning circle turns at spin degrees per tick, converted to radians. Its alpha
            // carries the shared pulse and fade.
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.circle(style)), c,
                    radius, time * spin * 0.017453292f, color, 0.75f * a * pulse);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c,
                    radius * 0.6f, radius * 1.15f, 48,
                    3f, time * 0.02f, color2, 0f, color2, 0.45f * a * pulse);
        }
    }
}
