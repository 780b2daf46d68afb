/*
 * Builds the client-side water visuals: a travelling wave, a whirlpool, a geyser, a splash, a
 * flood sheet, a lash strand and a swing trail that follows a TideboundColossusEntity. Each nested
 * effect reads its settings from a VfxPacket in its constructor, spawns particles through the
 * shared droplet and foam emitters in tick, and draws camera-relative geometry through VfxDraw in
 * render. tick works in whole ticks, and render adds ctx.partialTick to age. Particle counts are
 * scaled by VfxParticles.density(), either per attempt through roll or directly in the burst loops
 * of Geyser and Splash.
 */
package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.colossus.TideboundColossusEntity;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.network.VfxPacket;
import com.melvadex.registry.ModParticles;
import com.melvadex.vfx.VfxKind;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The water library: waves that travel, a geyser pillar, a flood that lifts
 * and recedes, a whirlpool, a lash, landfall splashes and a swing trail.
 */
public final class WaterEffects {

    private static final ResourceLocation WATER = MelvaDexMod.id("textures/vfx/water.png");
    private static final ResourceLocation WHIRL = MelvaDexMod.id("textures/vfx/whirl.png");
    /** Foam colour shared by every effect. */
    private static final int FOAM = 0xEEFFFF;

    private WaterEffects() {}

    /* ---- shared particle emitters ------------------------------------- */

    private static void droplet(ClientLevel level, Vec3 at, double vx, double vy, double vz, int color) {
        // Spawns a ModParticles.DROPLET tinted with the caller's colour, at the position and
        // velocity given.
        level.m_7106_(ModParticles.opts(ModParticles.DROPLET, color, 1f),
                at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    /**
     * Same as droplet but always uses ModParticles.FOAM in the fixed FOAM colour.
     */
    private static void foam(ClientLevel level, Vec3 at, double vx, double vy, double vz) {
        level.m_7106_(ModParticles.opts(ModParticles.FOAM, FOAM, 1f),
                at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    /**
     * The chance is multiplied by VfxParticles.density(), so a lower density thins out every
     * per-tick emitter that uses roll. At 0.8 with density 1, four attempts yield about 3.2
     * particles per tick.
     */
    private static boolean roll(RandomSource r, float chance) {
        return r.m_188501_() < chance * VfxParticles.density();
    }

    /** A flat disc: a fan of quads from the centre, inner colour to outer. */
    private static void disc(VfxContext ctx, RenderType type, Vec3 center,
            float radius, int segments, float uvScale, float scrollU, float scrollV,
            int colorIn, float alphaIn, int colorOut, float alphaOut) {
        // Vertex positions are made relative to ctx.cam before use, as in every other draw path in
        // this class.
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        // Each segment emits four vertices with the centre repeated first and last, so each quad
        // collapses into one fan triangle. That lets the fan share a quad-based buffer.
        for (int i = 0; i < segments; i++) {
            // 6.2831855f is 2π. With 40 segments, each slice spans 9 degrees.
            float a0 = 6.2831855f * i / segments;
            float a1 = 6.2831855f * (i + 1) / segments;
            float x0 = Mth.m_14089_(a0) * radius, z0 = Mth.m_14031_(a0) * radius;
            float x1 = Mth.m_14089_(a1) * radius, z1 = Mth.m_14031_(a1) * radius;
            VfxDraw.vtx(vc, m, cx, cy, cz, colorIn, alphaIn, scrollU, scrollV);
            // Texture UVs are the rim offsets times uvScale, shifted by the scroll values. The
            // centre samples exactly at the scroll point.
            VfxDraw.vtx(vc, m, cx + x0, cy, cz + z0, colorOut, alphaOut, x0 * uvScale + scrollU, z0 * uvScale + scrollV);
            VfxDraw.vtx(vc, m, cx + x1, cy, cz + z1, colorOut, alphaOut, x1 * uvScale + scrollU, z1 * uvScale + scrollV);
            VfxDraw.vtx(vc, m, cx, cy, cz, colorIn, alphaIn, scrollU, scrollV);
        }
    }

    /* === wave ============================================================ */

    /** Params: 0=direction yaw, 1=travel speed per tick, 2=width, 3=crest height. */
    public static final class Wave extends VfxEffect {

        /** The shared profile: {forward offset, height fraction}, from swell over the crest to the lip. */
        private static final float[][] PROFILE = {
                {-2.3f, 0.00f}, {-1.5f, 0.42f}, {-0.7f, 0.82f}, {0.0f, 1.0f},
                {0.5f, 0.86f}, {0.78f, 0.50f}, {0.6f, 0.0f},
        };
        /**
         * Number of slices across the wave's width. Both the body loop and the foam-lip loop step
         * s from -1 to 1 in this many slices.
         */
        private static final int STRIPS = 10;

        /** Where the crest starts, direction, speed, width, height — frozen at cast. */
        private final Vec3 from = pos();
        /**
         * dir comes from the yaw in param 0. side is dir turned a quarter turn in the horizontal
         * plane, so it runs along the crest.
         */
        private final Vec3 dir, side;
        private final float speed, width, height;

        public Wave(VfxPacket p) {
            super(p);
            // The pitch passed is 0, so dir stays horizontal and the wave never climbs or sinks.
            dir = Vec3.m_82498_(0, p.param(0, 0));
            side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // along the crest, perpendicular to travel
            speed = p.param(1, 0.5f);
            width = p.param(2, 5.0f);
            height = p.param(3, 2.4f);
        }

        /** The crest line as it stands at a given age — the single source of geometry. */
        private Vec3 crest(float t) {
            // Moves linearly at speed blocks per tick. With the default 0.5, the crest is 10
            // blocks from its start after 20 ticks.
            return from.m_82549_(dir.m_82490_(speed * t));
        }

        @Override public boolean tick(ClientLevel level) {
            // The effect's own x, y, z are moved onto the crest every tick, so pos() and anything
            // based on it follow the wave.
            Vec3 c = crest(age);
            x = c.f_82479_; y = c.f_82480_; z = c.f_82481_;
            RandomSource r = level.f_46441_;
            // Spray thrown up off the crest.
            for (int i = 0; i < 4; i++) {
                if (!roll(r, 0.8f)) continue;
                // Lateral offset spread evenly over the full width. With width 5 it falls between
                // -2.5 and 2.5.
                double lat = (r.m_188500_() - 0.5) * width;
                // Spray starts at 70–100% of the crest height and is thrown forward at a quarter
                // block per tick plus a small random sideways jitter.
                Vec3 at = c.m_82549_(side.m_82490_(lat)).m_82520_(0, height * (0.7 + r.m_188500_() * 0.3), 0);
                droplet(level, at, dir.f_82479_ * 0.25 + (r.m_188500_() - 0.5) * 0.1,
                        0.12 + r.m_188500_() * 0.15,
                        dir.f_82481_ * 0.25 + (r.m_188500_() - 0.5) * 0.1, color);
            }
            if (roll(r, 0.7f)) {
                // Foam is laid 1.8 blocks behind the crest, on the swell, not on the lip.
                foam(level, c.m_82549_(side.m_82490_((r.m_188500_() - 0.5) * width)).m_82549_(dir.m_82490_(-1.8))
                                .m_82520_(0, 0.15, 0),
                        0, 0.01, 0);
            }
            return super.tick(level);
        }

        @Override public void render(VfxContext ctx) {
            // t is fractional between ticks, so the crest moves smoothly across frames.
            float t = age + ctx.partialTick;
            // Swell in over 5 ticks, hold, slump out over the last 7.
            float k = VfxDraw.easeOutCubic(Mth.m_14036_(t / 5f, 0, 1))
                    * Mth.m_14036_((duration - t) / 7f, 0, 1);
            // k is the envelope. With duration 40 at t = 36, the tail factor is 4/7, about 0.57.
            // Near zero, nothing is drawn.
            if (k <= 0.01f) return;
            Vec3 c = crest(t);

            // ---- the body: strips across the width, rows along the profile ----
            VertexConsumer body = ctx.buffer(CWRenderTypes.translucent(WATER));
            Matrix4f m = ctx.pose;
            float half = width * 0.5f;
            // Each strip is one slice of the width, and each row j is one span between consecutive
            // PROFILE points. That gives 10 × 6 quads for the body.
            for (int i = 0; i < STRIPS; i++) {
                float s0 = -1 + 2f * i / STRIPS, s1 = -1 + 2f * (i + 1) / STRIPS;
                for (int j = 0; j < PROFILE.length - 1; j++) {
                    float[] a = point(c, s0, j, t, k, half, ctx);
                    float[] b = point(c, s0, j + 1, t, k, half, ctx);
                    float[] d = point(c, s1, j, t, k, half, ctx);
                    float[] e = point(c, s1, j + 1, t, k, half, ctx);
                    // Rows j and j + 1 each take their own colour and alpha, so the shading blends
                    // smoothly along the profile.
                    int ca = shade(j), cb = shade(j + 1);
                    float aa = alpha(j) * k, ab = alpha(j + 1) * k;
                    // V follows the profile and scrolls over time.
                    float v0 = j / 6f + t * 0.06f, v1 = (j + 1) / 6f + t * 0.06f;
                    // Vertex order a, b, e, d walks the quad's corners around its edge. U is s
                    // times 1.2, so the texture spans the width about 2.4 times.
                    VfxDraw.vtx(body, m, a[0], a[1], a[2], ca, aa, s0 * 1.2f, v0);
                    VfxDraw.vtx(body, m, b[0], b[1], b[2], cb, ab, s0 * 1.2f, v1);
                    VfxDraw.vtx(body, m, e[0], e[1], e[2], cb, ab, s1 * 1.2f, v1);
                    VfxDraw.vtx(body, m, d[0], d[1], d[2], ca, aa, s1 * 1.2f, v0);
                }
            }
            // ---- the foam lip along that curve ----
            VertexConsumer lip = ctx.buffer(CWRenderTypes.additive(VfxTextures.BEAM));
            // The lip reuses the body's point calculation so it sits exactly on the sheet.
            for (int i = 0; i < STRIPS; i++) {
                float s0 = -1 + 2f * i / STRIPS, s1 = -1 + 2f * (i + 1) / STRIPS;
                float[] a = point(c, s0, 2, t, k, half, ctx); // just before the crest
                float[] b = point(c, s0, 4, t, k, half, ctx); // just past the crest
                float[] d = point(c, s1, 2, t, k, half, ctx);
                float[] e = point(c, s1, 4, t, k, half, ctx);
                // Alpha is 0 at row 2 and 0.45·k at row 4, so the additive foam fades in over the
                // crest.
                VfxDraw.vtx(lip, m, a[0], a[1], a[2], FOAM, 0f, 0f, 0f);
                VfxDraw.vtx(lip, m, b[0], b[1], b[2], FOAM, 0.45f * k, 0f, 0.5f);
                VfxDraw.vtx(lip, m, e[0], e[1], e[2], FOAM, 0.45f * k, 1f, 0.5f);
                VfxDraw.vtx(lip, m, d[0], d[1], d[2], FOAM, 0f, 1f, 0f);
            }
        }

        /** One crest-sheet point: {x, y, z} already camera-relative. */
        private float[] point(Vec3 c, float s, int j, float t, float k, float half, VfxContext ctx) {
            // s is -1..1 across the width. edge is 1 at the middle and 0 at either end (s = ±1),
            // which pinches the sheet down to the ground at the wings.
            float edge = 1f - s * s * s * s;                    // the crest line flattens at the wings
            // A sine over s and t ripples the height between 72% and 100% of the crest.
            float h = height * k * edge * (0.86f + 0.14f * Mth.m_14031_(s * 5f + t * 0.55f));
            // Each profile offset is scaled by 0.75 of the crest height. With height 2.4, the
            // start of the swell sits 4.14 blocks behind the crest, and the wing ends trail
            // another 0.9 blocks (s² = 1).
            float fwd = PROFILE[j][0] * height * 0.75f - s * s * 0.9f; // the ends trail behind the middle
            // The profile's height fraction is applied to h. At row 3 (fraction 1.0) the point is
            // at full height.
            float up = PROFILE[j][1] * h;
            return new float[]{
                    (float) (c.f_82479_ + dir.f_82479_ * fwd + side.f_82479_ * s * half - ctx.cam.f_82479_),
                    (float) (c.f_82480_ + up - ctx.cam.f_82480_),
                    (float) (c.f_82481_ + dir.f_82481_ * fwd + side.f_82481_ * s * half - ctx.cam.f_82481_)};
        }

        /**
         * For rows 0–6 this gives color2, color2, color, a 50% blend, an 85% blend toward FOAM, a
         * 50% blend, and color2.
         */
        private int shade(int j) {
            // Rows 3–5 blend toward foam, row 2 is the main colour, the rest the shadow colour.
            return j >= 3 && j <= 5 ? VfxDraw.lerpColor(j == 4 ? 0.85f : 0.5f, color, FOAM)
                    : j == 2 ? color : color2;
        }

        /**
         * Only the first and last profile rows are more transparent, which softens the sheet's
         * leading and trailing edges.
         */
        private float alpha(int j) {
            return j == 0 || j == PROFILE.length - 1 ? 0.35f : 0.82f;
        }

        @Override public double cullDistance() {
            return 96.0;
        }
    }

    /* === whirlpool ======================================================= */

    /** Param 0 = radius. A standing eddy: layered swirl textures spinning under a foam rim. */
    public static final class Whirlpool extends VfxEffect {

        /**
         * Outer radius of the eddy, default 6. render starts it at 40% of this and grows it to
         * full size.
         */
        private final float radius;

        public Whirlpool(VfxPacket p) {
            super(p);
            radius = p.param(0, 6.0f);
        }

        @Override public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            // Droplets spiralling inward around the rim.
            for (int i = 0; i < 3; i++) {
                // Each of the three attempts places a droplet between 35% and 100% of the radius
                // at a random angle.
                if (!roll(r, 0.85f)) continue;
                double a = r.m_188500_() * Math.PI * 2, d = radius * (0.35 + r.m_188500_() * 0.65);
                // The droplet sits 0.12 above the centre height so it spawns just over the drawn
                // layers.
                Vec3 at = pos().m_82520_(Math.cos(a) * d, 0.12, Math.sin(a) * d);
                // Velocity: tangential plus a little inward pull.
                droplet(level, at, -Math.sin(a) * 0.22 - Math.cos(a) * 0.1, 0.06,
                        Math.cos(a) * 0.22 - Math.sin(a) * 0.1, color);
            }
            // Rim foam moves tangentially at 0.08, the same spin direction as the droplets, with
            // no inward pull.
            if (roll(r, 0.6f)) {
                double a = r.m_188500_() * Math.PI * 2;
                foam(level, pos().m_82520_(Math.cos(a) * radius, 0.1, Math.sin(a) * radius),
                        -Math.sin(a) * 0.08, 0, Math.cos(a) * 0.08);
            }
            return super.tick(level);
        }

        @Override public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // The alpha fades in over the first 8 ticks and out over the last 8.
            float a = Mth.m_14036_(t / 8f, 0, 1) * Mth.m_14036_((duration - t) / 8f, 0, 1);
            // The drawn radius eases from 40% to 100% of radius over the first 10 ticks.
            float r = radius * (0.4f + 0.6f * VfxDraw.easeOutCubic(Mth.m_14036_(t / 10f, 0, 1)));
            // The three funnel layers share one render type and differ only in size, spin and
            // colour.
            RenderType swirl = CWRenderTypes.translucent(WHIRL);
            Vec3 c = pos();

            // Dark core.
            VfxDraw.groundQuad(ctx, CWRenderTypes.translucent(VfxTextures.GLOW), c, r * 0.5f, 0,
                    0x02080A, 0.85f * a);
            // Three layers of the funnel spiralling at different rates and depths.
            VfxDraw.groundQuad(ctx, swirl, c.m_82520_(0, 0.012, 0), r, -t * 0.085f, color2, 0.80f * a);
            // Layers sit 0.012 apart in height so the overlapping translucent quads do not share a
            // plane. The inner, smaller layers spin faster: 0.085, 0.16 and then 0.30 per tick.
            VfxDraw.groundQuad(ctx, swirl, c.m_82520_(0, 0.024, 0), r * 0.7f, -t * 0.16f + 1.3f, color, 0.75f * a);
            // The innermost layer uses a half blend of color and FOAM so the centre of the funnel
            // reads lighter.
            VfxDraw.groundQuad(ctx, swirl, c.m_82520_(0, 0.036, 0), r * 0.42f, -t * 0.30f + 2.6f,
                    VfxDraw.lerpColor(0.5f, color, FOAM), 0.80f * a);
            // Foam ring at the rim.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.05, 0),
                    r * 0.9f, r * 1.06f, 40, 6f, -t * 0.03f, FOAM, 0f, FOAM, 0.5f * a);
        }

        @Override public double cullDistance() {
            return 96.0;
        }
    }

    /* === geyser ========================================================== */

    /** Params: 0=pillar radius, 1=height, 2=warning ticks before the eruption. */
    public static final class Geyser extends VfxEffect {

        /**
         * radius is the area marked during the warning. The eruption draws its column at fractions
         * of it.
         */
        private final float radius, height;
        private final int warn;

        public Geyser(VfxPacket p) {
            super(p);
            radius = p.param(0, 2.0f);
            height = p.param(1, 7.0f);
            // The warning length arrives as a float parameter and is truncated to whole ticks.
            warn = (int) p.param(2, 0f);
        }

        @Override public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            Vec3 c = pos();
            // The three branches are exclusive: warning bubbles, a single eruption burst on the
            // tick where age equals warn, then column spray.
            if (age < warn) {
                // Warning: foam bubbling up inside the area.
                if (roll(r, 0.9f)) {
                    double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * radius * 0.8;
                    foam(level, c.m_82520_(Math.cos(a) * d, 0.1, Math.sin(a) * d), 0, 0.03, 0);
                }
            } else if (age == warn) {
                // With radius 2 and density 1, this gives round(28) = 28 droplets. The 46 cap
                // applies from radius about 3.3 upward.
                int n = Math.round(Math.min(46, radius * 14f) * VfxParticles.density());
                for (int i = 0; i < n; i++) {
                    double a = r.m_188500_() * Math.PI * 2, d = r.m_188500_() * radius * 0.6;
                    droplet(level, c.m_82520_(Math.cos(a) * d, 0.3, Math.sin(a) * d),
                            Math.cos(a) * 0.12, 0.5 + r.m_188500_() * 0.7, Math.sin(a) * 0.12, color);
                }
            } else if (age < duration - 8 && roll(r, 0.9f)) {
                double a = r.m_188500_() * Math.PI * 2;
                // Spray starts at 60–100% of the full height at 40% of the radius, in the FOAM
                // colour rather than the effect colour.
                droplet(level, c.m_82520_(Math.cos(a) * radius * 0.4, height * (0.6 + r.m_188500_() * 0.4),
                                Math.sin(a) * radius * 0.4),
                        Math.cos(a) * 0.2, 0.1, Math.sin(a) * 0.2, FOAM);
            }
            return super.tick(level);
        }

        @Override public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = pos();
            // During the warning only the ring and mound are drawn, and the method returns early.
            if (t < warn) {
                // u runs 0 to 1 over the warning. The max guards the division when warn is 0.
                float u = t / Math.max(1, warn);
                // Ring marking the area.
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT),
                        c.m_82520_(0, 0.06, 0), radius * (1f - 0.5f * u), radius, 28, 4f, t * 0.05f,
                        FOAM, 0f, color, 0.35f + 0.35f * u);
                // Low water mound rising during the warning.
                VfxDraw.wall(ctx, CWRenderTypes.translucent(WATER), c,
                        radius * 0.5f, 0.15f + 0.5f * u * u, 14, 2f, -t * 0.08f,
                        0.3f, color2, 0.6f, color, 0f);
                // The mound's height grows with u², so it stays low and then rises sharply just
                // before the eruption.
                return;
            }
            // Eruption: fast rise, settle into a sustained column, cave in.
            float e = t - warn, left = (duration - warn) - e;
            // The column reaches full height within 4 ticks of the eruption.
            float rise = VfxDraw.easeOutCubic(Mth.m_14036_(e / 4f, 0, 1));
            float fall = Mth.m_14036_(left / 9f, 0, 1);
            // As fall drops to 0 over the last 9 ticks, the height sinks to half. For example,
            // with height 7 and 4.5 ticks left, fall is 0.5 and h is 5.25.
            float h = height * rise * (0.5f + 0.5f * fall);
            // Alpha shares the fall ramp, so the column fades out as it sinks.
            float a = fall;
            RenderType water = CWRenderTypes.translucent(WATER);
            // Outer sheath, bright core, glow at the top.
            VfxDraw.wall(ctx, water, c, radius * 0.62f, h, 16, 2f, -e * 0.2f, h * 0.4f, color2, 0.85f * a, color, 0.55f * a);
            // The core is slightly taller (1.04×) than the sheath so its additive top shows above
            // it.
            VfxDraw.wall(ctx, CWRenderTypes.additive(VfxTextures.BEAM), c, radius * 0.34f, h * 1.04f, 12, 1f,
                    -e * 0.3f, h * 0.5f, color, 0.5f * a, FOAM, 0.4f * a);
            // The glow billboard rides the current column top at h.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, h, 0),
                    radius * 1.5f, 0, FOAM, 0.55f * a);
            // Ring spreading at the base.
            float spread = radius * (0.7f + Mth.m_14036_(e / 10f, 0, 1) * 1.1f);
            // The base ring widens from 70% to 180% of radius over 10 ticks, while its alpha fades
            // to zero over 14 ticks.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.07, 0),
                    spread * 0.6f, spread, 28, 4f, 0, FOAM, 0f, FOAM,
                    0.6f * a * (1f - Mth.m_14036_(e / 14f, 0, 1)));
        }
    }

    /* === splash =========================================================== */

    /** Param 0 = radius. A burst of droplets and foam with a ring of rising water sheets. */
    public static final class Splash extends VfxEffect {

        /** Number of water sheets around the ring. */
        private static final int SHEETS = 12;

        /**
         * Ring radius, default 3. It sets the particle count, the sheet ring's size and the peak
         * sheet height.
         */
        private final float radius;

        public Splash(VfxPacket p) {
            super(p);
            radius = p.param(0, 3.0f);
        }

        @Override public boolean tick(ClientLevel level) {
            // Particles are emitted in one burst on the first tick only. Later ticks just run the
            // base tick.
            if (age == 0) {
                RandomSource r = level.f_46441_;
                // With radius 3 and density 1, min(40, 27) gives 27 droplets.
                int n = Math.round(Math.min(40, radius * 9f) * VfxParticles.density());
                for (int i = 0; i < n; i++) {
                    double a = r.m_188500_() * Math.PI * 2, s = 0.15 + r.m_188500_() * 0.3;
                    droplet(level, pos().m_82520_(Math.cos(a) * radius * 0.3, 0.2, Math.sin(a) * radius * 0.3),
                            Math.cos(a) * s, 0.3 + r.m_188500_() * 0.45, Math.sin(a) * s, color);
                }
                // Integer division: 27 droplets give 6 foam puffs, and fewer than 4 droplets give
                // none.
                for (int i = 0; i < n / 4; i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    foam(level, pos().m_82520_(Math.cos(a) * radius * 0.6, 0.12, Math.sin(a) * radius * 0.6),
                            Math.cos(a) * 0.05, 0.01, Math.sin(a) * 0.05);
                }
            }
            return super.tick(level);
        }

        /**
         * progress is used here as a 0..1 lifetime fraction. Every size and alpha below is derived
         * from it.
         */
        @Override public void render(VfxContext ctx) {
            float u = progress(ctx.partialTick);
            // The ring expands from 30% to 100% of radius with an eased curve.
            float ring = radius * (0.3f + 0.7f * VfxDraw.easeOutCubic(u));
            // Sheet height peaks halfway through.
            float h = radius * 0.8f * 4f * u * (1f - u);
            // Alpha falls slowly at first and reaches 0 as u reaches 1.
            float a = 1f - u * u;
            VertexConsumer vc = ctx.buffer(CWRenderTypes.translucent(WATER));
            Matrix4f m = ctx.pose;
            // Computed from the effect's own x, y, z, which is the same point pos() gives the base
            // ring.
            float cx = (float) (x - ctx.cam.f_82479_), cy = (float) (y - ctx.cam.f_82480_), cz = (float) (z - ctx.cam.f_82481_);
            // Each sheet spans 0.08 to 0.92 of its 30-degree slot, leaving a gap of 0.16 slot
            // between neighbours.
            for (int i = 0; i < SHEETS; i++) {
                // Small gaps between neighbouring sheets.
                float a0 = 6.2831855f * (i + 0.08f) / SHEETS, a1 = 6.2831855f * (i + 0.92f) / SHEETS;
                // Height varies per sheet.
                float hi = h * (0.7f + 0.3f * Mth.m_14031_(i * 2.4f));
                // Taller sheets lean further out, because their tops are pushed outward by 40% of
                // their height.
                float out = ring + hi * 0.4f;
                // Four vertices: inner bottom, outer top, outer top, inner bottom.
                VfxDraw.vtx(vc, m, cx + Mth.m_14089_(a0) * ring, cy + 0.05f, cz + Mth.m_14031_(a0) * ring,
                        color2, 0.7f * a, 0, 1);
                // Tops use FOAM and bottoms use color2, so each sheet goes from dark to white
                // upward. V runs 1 to 0 from bottom to top.
                VfxDraw.vtx(vc, m, cx + Mth.m_14089_(a0) * out, cy + hi, cz + Mth.m_14031_(a0) * out,
                        FOAM, 0.75f * a, 0, 0);
                VfxDraw.vtx(vc, m, cx + Mth.m_14089_(a1) * out, cy + hi, cz + Mth.m_14031_(a1) * out,
                        FOAM, 0.75f * a, 0.5f, 0);
                VfxDraw.vtx(vc, m, cx + Mth.m_14089_(a1) * ring, cy + 0.05f, cz + Mth.m_14031_(a1) * ring,
                        color2, 0.7f * a, 0.5f, 1);
            }
            // The additive ring spans 70% to 125% of the sheet ring and shares its alpha.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), pos().m_82520_(0, 0.06, 0),
                    ring * 0.7f, ring * 1.25f, 32, 5f, 0, FOAM, 0f, FOAM, 0.55f * a);
        }

        @Override public double cullDistance() {
            return 64.0;
        }
    }

    /* === flood ============================================================ */

    /** Params: 0=radius, 1=depth, 2=hang flag (above 0.5). A water sheet that rises and
     *  recedes, or with the hang flag, keeps slowly rising for its whole life. */
    public static final class Flood extends VfxEffect {

        /**
         * depth is how far the sheet rises above pos(). radius is its full disc radius, default
         * 14.
         */
        private final float radius, depth;
        private final boolean hang;

        public Flood(VfxPacket p) {
            super(p);
            radius = p.param(0, 14f);
            depth = p.param(1, 1f);
            // Param 2 is treated as a flag: any value above 0.5 selects the hanging mode.
            hang = p.param(2, 0f) > 0.5f;
        }

        @Override public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            // A square root of a uniform value spreads points evenly over the disc's area, so foam
            // does not bunch at the centre.
            if (roll(r, 0.9f)) {
                // Foam spread evenly over the surface.
                double a = r.m_188500_() * Math.PI * 2, d = Math.sqrt(r.m_188500_()) * radius;
                // Foam sits at a fixed 0.2 above pos() and does not follow the sheet's rising
                // level.
                foam(level, pos().m_82520_(Math.cos(a) * d, 0.2, Math.sin(a) * d), 0, 0.01, 0);
            }
            return super.tick(level);
        }

        @Override public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float r, level, alpha;
            // The two modes differ only in how r, level and alpha are computed. The drawing below
            // is shared.
            if (hang) {
                // Hanging: rises steadily with a slight ripple and does not recede.
                float u = t / duration;
                // In hanging mode the disc is always full size.
                r = radius;
                // The level climbs linearly from 25% of depth to full depth over the life, with a
                // ±0.04 ripple.
                level = depth * (0.25f + 0.75f * u) + 0.04f * Mth.m_14031_(t * 0.8f);
                // Alpha builds from 0.30 toward 0.48 over the life, with a small wobble, after a
                // 6-tick fade-in.
                alpha = (0.30f + 0.18f * u + 0.06f * Mth.m_14031_(t * 0.5f)) * Mth.m_14036_(t / 6f, 0, 1);
            } else {
                // Rise over ~10 ticks, recede over the last 45%.
                float in = VfxDraw.easeOutCubic(Mth.m_14036_(t / 10f, 0, 1));
                // out stays at 1 for the first 55% of the life. With duration 100 it starts
                // falling after t = 55 and reaches 0 at t = 100.
                float out = Mth.m_14036_((duration - t) / (duration * 0.45f), 0, 1);
                // The level eases up with in and drains with out, so the sheet sinks back as it
                // recedes.
                level = depth * in * out;
                // Scaling by 1.4 keeps alpha at full strength until out drops below about 0.71.
                alpha = 0.60f * Mth.m_14036_(out * 1.4f, 0, 1);
                // The disc spreads from 35% to full radius as it rises.
                r = radius * (0.35f + 0.65f * in);
            }
            // The 0.06 base lift keeps the sheet above pos() even when level is 0.
            Vec3 c = pos().m_82520_(0, 0.06 + level, 0);
            // The translucent body goes from color at the centre to color2 at the rim. The
            // additive layer above it scrolls the other way and fades to 0 at its edge.
            WaterEffects.disc(ctx, CWRenderTypes.translucent(WATER), c, r, 40, 0.16f,
                    t * 0.012f, t * 0.007f, color, alpha, color2, alpha * 0.85f);
            WaterEffects.disc(ctx, CWRenderTypes.additive(WATER), c.m_82520_(0, 0.01, 0), r, 40, 0.11f,
                    -t * 0.009f, t * 0.014f, color, alpha * 0.3f, color, 0);
            // The foam rim tracks r, so it spreads along with the sheet.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.02, 0),
                    r * 0.94f, r * 1.03f, 48, 8f, t * 0.02f, FOAM, 0f, FOAM, alpha);
        }

        @Override public double cullDistance() {
            return 128.0;
        }
    }

    /* === lash ============================================================= */

    /** Params: 0..2=end position, 3=width. A water strand from the caster toward the end
     *  point that shoots out and pulls back, dripping droplets. */
    public static final class Lash extends VfxEffect {

        /**
         * Number of points along the strand that both ribbons are built from.
         */
        private static final int POINTS = 18;

        /**
         * If any of params 0–2 is absent, that coordinate defaults to the effect's own position.
         */
        private final Vec3 end;
        private final float width;
        /**
         * start holds the pos() value until render finds the head anchor. tick's drips use
         * whatever start last held.
         */
        private Vec3 start = pos();

        public Lash(VfxPacket p) {
            super(p);
            // Each param default is the matching coordinate of the effect's current position, cast
            // to float.
            end = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            width = p.param(3, 0.5f);
        }

        /**
         * Drips fall from a random point on the line between start and end, 0.2 below it, not from
         * the drawn curve.
         */
        @Override public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            if (roll(r, 0.8f)) {
                // Drips from below the strand.
                droplet(level, start.m_165921_(end, r.m_188500_()).m_82520_(0, -0.2, 0), 0, -0.05, 0, color);
            }
            return super.tick(level);
        }

        @Override public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // The start follows the caster's head anchor.
            if (entityId >= 0) {
                // The anchor is looked up by entityId at the current game time, with a last
                // argument of 3L. A null result keeps the previous start.
                Vec3 crown = Anchors
                        .get(entityId, "anchor_head", ctx.level.m_46467_(), 3L);
                if (crown != null) start = crown;
            }
            // The strand shoots out over 3 ticks.
            float outF = VfxDraw.easeOutCubic(Mth.m_14036_(t / 3f, 0, 1));
            // back stays at 1 until the last 30% of the life, then falls to 0.
            float back = Mth.m_14036_((duration - t) / (duration * 0.30f), 0, 1);
            // Tip position along the reeling line; the body is from start to that tip.
            Vec3 tip = start.m_165921_(end, outF * (0.10f + 0.9f * back));
            // along runs from start to the tip, so every point below sits on or beside that
            // segment.
            Vec3 along = tip.m_82546_(start);
            double len = along.m_82553_();
            // When the tip is within 0.2 of the start, nothing is drawn.
            if (len < 0.2) return;

            // sideways is built from along and the vertical axis, giving a horizontal offset
            // direction for the wobble.
            Vec3 sideways = along.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3[] points = new Vec3[POINTS];
            float[] widths = new float[POINTS], alphas = new float[POINTS], thin = new float[POINTS];
            int[] colors = new int[POINTS], pale = new int[POINTS];
            // Sag and wobble amount: smallest while the strand is fully out.
            float taut = 1f - 0.75f * outF * back;
            // For each point, u runs from 0 at start to 1 at the tip.
            for (int i = 0; i < POINTS; i++) {
                float u = i / (float) (POINTS - 1);
                // Bulge along the middle of the strand.
                float belly = Mth.m_14031_(3.1415927f * u);
                // Because belly is 0 at both ends, the wobble and sag leave the start and tip
                // where they are. The wobble peaks at 0.45 × (0.3 + taut) in the middle.
                double wobble = Math.sin(u * 9.0 - t * 0.9) * 0.45 * belly * (0.3 + taut);
                // When fully out, taut is 0.25 and the middle sags 0.175. While reeling or slack
                // it sags up to 0.7.
                points[i] = start.m_82549_(along.m_82490_(u))
                        .m_82549_(sideways.m_82490_(wobble))
                        .m_82520_(0, -0.7 * belly * taut, 0); // sag in the middle
                // Width varies between 0.8 and 1.05 times width along the strand and over time.
                widths[i] = width * (0.8f + 0.25f * Mth.m_14031_(u * 14f + t * 0.6f));
                // The inner core ribbon is 35% as wide as the outer one.
                thin[i] = widths[i] * 0.35f;
                alphas[i] = 0.85f;
                colors[i] = color;
                pale[i] = FOAM;
            }
            // Both ribbons share the same points and alphas. The core scrolls faster and is tinted
            // FOAM.
            VfxDraw.ribbon(ctx, CWRenderTypes.translucent(VfxTextures.BEAM), points, POINTS,
                    widths, alphas, colors, -t * 0.12f, 0.35f);
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), points, POINTS,
                    thin, alphas, pale, -t * 0.20f, 0.5f);
            // Glow at the tip.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), tip, width * 2.6f,
                    t * 0.2f, FOAM, 0.7f);
        }
    }

    /* === swing ribbon ===================================================== */

    /**
     * Swing trail for the colossus: while flag 16 is set, head and grip anchor samples are
     * recorded and quad strips are drawn between consecutive samples, fading with age.
     */
    public static final class SwingRibbon extends VfxEffect {

        /**
         * A sample fades out over 6 ticks. tick removes samples once they are more than 7 ticks
         * old.
         */
        private static final float LIFE = 6f;
        private final TideboundColossusEntity owner;
        private record Sample(Vec3 head, Vec3 grip, float time) {}
        /**
         * Samples are in time order, oldest first.
         */
        private final Deque<Sample> samples = new ArrayDeque<>();

        public SwingRibbon(
                TideboundColossusEntity owner) {
            // The packet is built directly: it takes the owner's position and entity id, fixed
            // colours, and 4000 as the lifetime-like value.
            super(new VfxPacket(VfxKind.SPLASH, owner.m_20185_(), owner.m_20186_(),
                    owner.m_20189_(), new float[0], 0x3CE0DC, 0x0A5A66, 4000,
                    owner.m_19879_(), 0));
            this.owner = owner;
        }

        @Override public boolean tick(ClientLevel level) {
            // tick advances age itself, does not call the base tick, and returns its own end
            // condition.
            age++;
            x = owner.m_20185_(); y = owner.m_20186_(); z = owner.m_20189_();
            // The trail is live only while the owner passes its two state checks and hasFlag(16).
            boolean live = owner.m_6084_() && !owner.m_213877_() && owner.hasFlag(16);
            if (live) {
                // Drops shed from the head anchor.
                Vec3 head = Anchors.get(owner.m_19879_(), "anchor_head",
                        level.m_46467_(), 2L);
                // Droplets are shed only while live and only if the head anchor resolves.
                if (head != null && roll(level.f_46441_, 0.9f)) {
                    droplet(level, head, (level.f_46441_.m_188500_() - 0.5) * 0.2, 0.05,
                            (level.f_46441_.m_188500_() - 0.5) * 0.2, color);
                }
            }
            // Game time without a partial tick. Samples older than LIFE + 1 ticks are dropped from
            // the front.
            float now = level.m_46467_();
            while (!samples.isEmpty() && now - samples.peekFirst().time > LIFE + 1) samples.pollFirst();
            // The effect ends once the trail is not live and fewer than two samples remain, so a
            // trail already drawn can finish fading first.
            return !live && samples.size() < 2;
        }

        @Override public void render(VfxContext ctx) {
            // now includes the partial tick for smooth fading. tick uses the whole game time for
            // the anchor lookups.
            float now = ctx.level.m_46467_() + ctx.partialTick;
            long tick = ctx.level.m_46467_();
            // Samples are recorded per rendered frame, not per tick, and only while flag 16 is
            // set.
            if (owner.hasFlag(16)) {
                Vec3 head = Anchors.get(owner.m_19879_(), "anchor_head", tick, 1L);
                Vec3 grip = Anchors.get(owner.m_19879_(), "anchor_grip", tick, 1L);
                Sample last = samples.peekLast();
                // A new sample is added only when m_82557_ between the last and current head
                // exceeds 0.01, so a still head adds no duplicates.
                if (head != null && grip != null && (last == null || last.head.m_82557_(head) > 0.01)) {
                    samples.addLast(new Sample(head, grip, now));
                    // At most 40 samples are kept, dropping the oldest first.
                    if (samples.size() > 40) samples.pollFirst();
                }
            }
            // A quad needs two samples, so one sample draws nothing.
            if (samples.size() < 2) return;
            VertexConsumer body = ctx.buffer(CWRenderTypes.translucent(VfxTextures.TRAIL));
            VertexConsumer edge = ctx.buffer(CWRenderTypes.additive(VfxTextures.TRAIL));
            Matrix4f m = ctx.pose;
            Sample prev = null;
            // Each consecutive pair of samples becomes one quad, drawn twice: a translucent body
            // and an additive edge.
            for (var s : samples) {
                if (prev != null) {
                    // Fade is linear over LIFE. A sample 3 ticks old has alpha 0.5, and one 6 or
                    // more ticks old has 0.
                    float a0 = Mth.m_14036_(1f - (now - prev.time) / LIFE, 0, 1);
                    float a1 = Mth.m_14036_(1f - (now - s.time) / LIFE, 0, 1);
                    // Fully faded pairs are skipped, but prev still advances so the next pair is
                    // correct.
                    if (a0 <= 0 && a1 <= 0) { prev = s; continue; }
                    // The faded alphas also serve as the texture U, so the texture slides along
                    // the trail as it fades.
                    quad(body, m, ctx, prev, s, color2, color, 0.55f * a0, 0.55f * a1, a0, a1);
                    quad(edge, m, ctx, prev, s, color, FOAM, 0.5f * a0, 0.5f * a1, a0, a1);
                }
                prev = s;
            }
        }

        /**
         * The grip corners use 20% of the head alpha, so each quad brightens toward the head. V is
         * 1 at the grip and 0 at the head.
         */
        private static void quad(VertexConsumer vc, Matrix4f m, VfxContext ctx,
                Sample a, Sample b, int inner, int outer, float alphaA, float alphaB,
                float ua, float ub) {
            // grip → head: inner → outer; brighter toward the tip.
            vtx(vc, m, ctx, a.grip, inner, alphaA * 0.2f, ua, 1);
            vtx(vc, m, ctx, a.head, outer, alphaA, ua, 0);
            vtx(vc, m, ctx, b.head, outer, alphaB, ub, 0);
            vtx(vc, m, ctx, b.grip, inner, alphaB * 0.2f, ub, 1);
        }

        /**
         * Converts a world position to camera-relative before handing it to VfxDraw.vtx.
         */
        private static void vtx(VertexConsumer vc, Matrix4f m, VfxContext ctx,
                Vec3 p, int color, float alpha, float u, float v) {
            VfxDraw.vtx(vc, m, (float) (p.f_82479_ - ctx.cam.f_82479_), (float) (p.f_82480_ - ctx.cam.f_82480_),
                    (float) (p.f_82481_ - ctx.cam.f_82481_), color, alpha, u, v);
        }
    }
}
