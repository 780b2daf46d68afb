package com.melvadex.client.vfx;

import com.melvadex.network.VfxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The big effects: the rift, the orb, the cracks, the void lightning, the sweep, the crescent and the
 * shooting star, plus the plane, ring, ground line and jagged line helpers they share.
 */
public final class AstralEffects {

    private AstralEffects() {
    }

    // Writes one quad corner, relative to the camera position.
    private static void vertex(VertexConsumer c, Matrix4f m, VfxContext ctx, Vector3f p,
            int rgb, float a, float u, float v) {
        // Subtracting the camera in double before the float cast keeps precision far from the
        // world origin.
        VfxDraw.vtx(c, m, (float) (p.x - ctx.cam.f_82479_), (float) (p.y - ctx.cam.f_82480_),
                (float) (p.z - ctx.cam.f_82481_), rgb, a, u, v);
    }

    // Point on a plane given its center and two in-plane axes.
    private static Vector3f at(Vec3 c, Vector3f a, Vector3f b, float x, float y) {
        return new Vector3f((float) c.f_82479_ + a.x * x + b.x * y,
                (float) c.f_82480_ + a.y * x + b.y * y, (float) c.f_82481_ + a.z * x + b.z * y);
    }

    /**
     * Draws a quad centered on {@code c} in the plane spanned by {@code a} and {@code b}. The quad
     * is rotated by {@code rot} so the same texture can be reused as several independent layers.
     */
    static void planeQuad(VfxContext ctx, RenderType type, Vec3 c, Vector3f a, Vector3f b, float half,
            float rot, int rgb, float alpha) {
        VertexConsumer vc = ctx.buffer(type);
        float cos = Mth.m_14089_(rot) * half;
        float sin = Mth.m_14031_(rot) * half;
        // A square of half-size half, turned by rot. At rot 0 the corners are (-h,-h), (-h,h),
        // (h,h), (h,-h).
        float[][] corners = { { -cos + sin, -sin - cos }, { -cos - sin, -sin + cos },
                { cos - sin, sin + cos }, { cos + sin, sin - cos } };
        // UVs pair with corners by index, so the texture turns with the quad instead of being
        // stretched.
        float[][] uv = { { 0, 0 }, { 0, 1 }, { 1, 1 }, { 1, 0 } };
        for (int i = 0; i < 4; i++) vertex(vc, ctx.pose, ctx,
                at(c, a, b, corners[i][0], corners[i][1]), rgb, alpha, uv[i][0], uv[i][1]);
    }

    /**
     * A flat ring in the a/b plane. Color and alpha are blended from the inner edge {@code rIn} to the
     * outer edge {@code rOut}.
     */
    static void planeRing(VfxContext ctx, RenderType type, Vec3 c, Vector3f a, Vector3f b,
            float rIn, float rOut, int segments, float uRepeat, float uOffset,
            int colIn, float alphaIn, int colOut, float alphaOut) {
        VertexConsumer vc = ctx.buffer(type);
        // Zero or negative segments draw nothing.
        for (int i = 0; i < segments; i++) {
            float a0 = (float) Math.PI * 2F * i / segments;
            float a1 = (float) Math.PI * 2F * (i + 1) / segments;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // U runs from uOffset to uOffset + uRepeat around the ring, so the texture tiles
            // uRepeat times. With 3 over 48 segments, each segment covers 1/16 of a tile.
            float u0 = uOffset + uRepeat * i / segments, u1 = uOffset + uRepeat * (i + 1) / segments;
            // Inner, outer, outer, inner makes one quad per segment, with v = 0 at the inner edge
            // and v = 1 at the outer.
            vertex(vc, ctx.pose, ctx, at(c, a, b, c0 * rIn, s0 * rIn), colIn, alphaIn, u0, 0);
            vertex(vc, ctx.pose, ctx, at(c, a, b, c0 * rOut, s0 * rOut), colOut, alphaOut, u0, 1);
            vertex(vc, ctx.pose, ctx, at(c, a, b, c1 * rOut, s1 * rOut), colOut, alphaOut, u1, 1);
            vertex(vc, ctx.pose, ctx, at(c, a, b, c1 * rIn, s1 * rIn), colIn, alphaIn, u1, 0);
        }
    }

    /**
     * A flat strip from {@code p} to {@code q}, widened in the horizontal plane.
     */
    static void groundLine(VfxContext ctx, RenderType type, Vec3 p, Vec3 q, float width,
            int rgb, float alpha) {
        double dx = q.f_82479_ - p.f_82479_, dz = q.f_82481_ - p.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Only horizontal length counts, so a purely vertical segment is skipped rather than
        // dividing by zero.
        if (len < 1.0E-4) return;
        // Perpendicular in the ground plane.
        float sx = (float) (-dz / len) * width * 0.5F, sz = (float) (dx / len) * width * 0.5F;
        // For p to q along +x with width 0.5, (sx, sz) is (0, 0.25).
        VertexConsumer c = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float px = (float) (p.f_82479_ - ctx.cam.f_82479_), py = (float) (p.f_82480_ - ctx.cam.f_82480_),
                pz = (float) (p.f_82481_ - ctx.cam.f_82481_);
        float qx = (float) (q.f_82479_ - ctx.cam.f_82479_), qy = (float) (q.f_82480_ - ctx.cam.f_82480_),
                qz = (float) (q.f_82481_ - ctx.cam.f_82481_);
        // Each end keeps its own height, so a sloped line tilts rather than staying level.
        VfxDraw.vtxFlat(c, m, px - sx, py, pz - sz, rgb, alpha);
        VfxDraw.vtxFlat(c, m, px + sx, py, pz + sz, rgb, alpha);
        VfxDraw.vtxFlat(c, m, qx + sx, qy, qz + sz, rgb, alpha);
        VfxDraw.vtxFlat(c, m, qx - sx, qy, qz - sz, rgb, alpha);
    }

    /** A plain camera facing polyline at one width, color and alpha. */
    private static void polyline(VfxContext ctx, RenderType type, Vec3[] pts, float width,
            int rgb, float alpha) {
        int n = pts.length;
        float[] w = new float[n];
        float[] a = new float[n];
        int[] c = new int[n];
        for (int i = 0; i < n; i++) {
            w[i] = width;
            a[i] = alpha;
            c[i] = rgb;
        }
        VfxDraw.ribbon(ctx, type, pts, n, w, a, c, 0F, 0.3F);
    }

    /** Random displacement of a straight line, used for the lightning arcs. */
    private static Vec3[] jagged(RandomSource r, Vec3 a, Vec3 b, int segments, double amplitude) {
        Vec3 d = b.m_82546_(a);
        Vec3 dir = d.m_82541_();
        // pa and pb are two directions across the line. When the line is vertical, the product
        // with the up vector vanishes and the x axis is used instead.
        Vec3 pa = dir.m_82537_(new Vec3(0, 1, 0));
        pa = pa.m_82556_() < 1.0E-4 ? new Vec3(1, 0, 0) : pa.m_82541_();
        Vec3 pb = dir.m_82537_(pa).m_82541_();
        // segments must be at least 1; with 0, t is 0 / 0. Callers pass 5 or more.
        Vec3[] out = new Vec3[segments + 1];
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            // the ends stay on the endpoints so bolts always connect, the middle is what wiggles
            double amp = (i == 0 || i == segments) ? 0
                    : amplitude * (0.35 + 0.65 * Math.sin(Math.PI * t));
            // Two random values are drawn for every point, including the fixed endpoints, so each
            // call uses the same number of draws.
            out[i] = a.m_82549_(d.m_82490_(t))
                    .m_82549_(pa.m_82490_((r.m_188500_() - 0.5) * 2 * amp))
                    .m_82549_(pb.m_82490_((r.m_188500_() - 0.5) * 2 * amp));
        }
        return out;
    }

    // ---------------------------------------------------------------- Rift

    /**
     * A portal: a dark core disc, star cards behind swirling cards, two soft rings, a crackling rim and
     * particles drawn into it. It opens with an overshoot and collapses at the end. Sun rifts face the
     * camera, flat rifts lie on the ground, the rest stand upright at {@code yaw}.
     */
    public static final class Rift extends VfxEffect {
        // sky colors cycled through behind the stars
        private static final int[] SKIES = {0x8A3CFF, 0x3CC8FF, 0xFF4A6A, 0x6AFFC8, 0xFFD98A};
        private final float radius;
        private final float open;
        private final float close;
        private final boolean flat;
        private final boolean sun;
        private final float yaw;
        private final net.minecraft.util.RandomSource random;
        private final Vec3[][] arcs = new Vec3[5][];

        public Rift(VfxPacket p) {
            super(p);
            radius = p.param(0, 5);
            // The default of 90 makes rifts flat unless the packet says otherwise.
            flat = p.param(1, 90) > 45;
            // Degrees to radians.
            yaw = p.param(2, 0) * 0.017453292F;
            // Held at one tick or more, so size never divides by zero.
            open = Math.max(1, p.param(3, 30));
            close = Math.max(1, p.param(4, 12));
            sun = p.param(5, 0) > 0.5F;
            // The seed depends only on the position, so a rift at the same spot repeats its
            // particle and arc sequence. For x = 10, y = 64, z = 20 the seed is 130 + 140 + 192 =
            // 462.
            random = net.minecraft.util.RandomSource.m_216335_((long) (p.x() * 13 + p.z() * 7 + p.y() * 3));
        }

        // Radius at a given time: pops open with an overshoot, breathes slightly, then collapses.
        private float size(float time) {
            // in rises over open ticks with an overshoot. out falls over the last close ticks and
            // is squared, so the collapse speeds up. For radius 5, halfway into the close, r is 5
            // * 0.25 = 1.25, give or take the 3% breathing.
            float in = VfxDraw.easeOutBack(Mth.m_14036_(time / open, 0, 1));
            float out = Mth.m_14036_((duration - time) / close, 0, 1);
            return radius * in * out * out * (1 + 0.03F * Mth.m_14031_(time * 0.21F));
        }

        @Override
        public boolean tick(ClientLevel level) {
            float r = size(age);
            if (r > 0.3F && VfxParticles.density() > 0) {
                // Particles around the rift, drawn inward toward it.
                for (int i = 0; i < (sun ? 3 : 2); i++) {
                    float a = random.m_188501_() * (float) (Math.PI * 2);
                    // Particles start 1.3 to 2.5 radii out.
                    float d = r * (1.3F + random.m_188501_() * 1.2F);
                    double ox = Mth.m_14089_(a) * d, oz = Mth.m_14031_(a) * d;
                    // keep the swirl going around the rim's own plane
                    double oy = (random.m_188501_() - 0.5) * (flat ? 1 : d);
                    // A sideways push along the circle gives the swirl; the -0.06 offset term
                    // pulls particles inward.
                    double sx = -oz * 0.03, sy = 0, sz = ox * 0.03;
                    // Upright rifts remap the circle into the vertical plane: u runs along the rim
                    // axis, w is a random depth of up to 0.75 either side, and the sideways push
                    // is worked out again in that plane.
                    if (!flat) {
                        double u = ox, w = (random.m_188501_() - 0.5) * 1.5;
                        oy = Mth.m_14031_(a) * d;
                        // This axis must match the upright rift's a axis in render, or particles
                        // swirl in a different plane from the disc.
                        double ax = -Mth.m_14089_(yaw), az = -Mth.m_14031_(yaw);
                        ox = u * ax - w * az;
                        oz = u * az + w * ax;
                        sx = -oy * ax * 0.03;
                        sy = u * 0.03;
                        sz = -oy * az * 0.03;
                    }
                    // Forcing the top byte to 0xFF makes the particle color fully opaque.
                    VfxParticles.spawn(level, random.m_188503_(3) == 0 ? 7 : 0,
                            0xFF000000 | (i == 0 ? color : color2), 0.9F,
                            x + ox, y + oy, z + oz,
                            -ox * 0.06 + sx, -oy * 0.06 + sy, -oz * 0.06 + sz);
                }
            }
            // Arcs are kept in unit coordinates on the z = 0 plane, so render can scale them by
            // the current radius and map them into any plane. A rift that grows or turns between
            // rebuilds still has its crackle on the rim.
            if (age % 2 == 0) {
                for (int i = 0; i < arcs.length; i++) {
                    float a0 = random.m_188501_() * (float) (Math.PI * 2);
                    // Each arc spans 0.5 to 1.2 radians, with its 7 points span / 6 apart.
                    float span = 0.5F + random.m_188501_() * 0.7F;
                    Vec3[] pts = new Vec3[7];
                    for (int k = 0; k < 7; k++) {
                        float a = a0 + span * k / 6;
                        // The radius of each point jitters by up to 8% either way.
                        float rr = 1 + (random.m_188501_() - 0.5F) * 0.16F;
                        pts[k] = new Vec3(Mth.m_14089_(a) * rr, Mth.m_14031_(a) * rr, 0);
                    }
                    arcs[i] = pts;
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            float r = size(time);
            // Nothing is drawn while the rift is barely open or almost closed.
            if (r < 0.05F) return;

            // The plane we draw the rift in. Sun rifts face the camera; flat ones lie on the ground,
            // the rest stand upright at the given yaw.
            Vector3f a, b;
            if (sun) {
                // Camera axes make a sun rift face the viewer from every side.
                a = ctx.cameraRotation.transform(new Vector3f(1, 0, 0));
                b = ctx.cameraRotation.transform(new Vector3f(0, 1, 0));
            } else if (flat) {
                a = new Vector3f(1, 0, 0);
                b = new Vector3f(0, 0, 1);
            } else {
                a = new Vector3f(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
                b = new Vector3f(0, 1, 0);
            }
            Vec3 c = pos();
            // Layers fade in over the first 6 ticks.
            float fade = Mth.m_14036_(time / 6F, 0, 1);

            // the sky color drifts slowly through the SKIES palette
            int sky = VfxDraw.lerpColor(time * 0.011F % 1F, SKIES[(int) (time * 0.011F) % SKIES.length],
                    SKIES[((int) (time * 0.011F) + 1) % SKIES.length]);
            int hot = sun ? 0xFFB070 : color;

            // Haze behind everything else.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c, r * 2.6F, 0, color2, 0.4F * fade);

            // The portal itself: a dark translucent disc.
            AstralEffects.planeQuad(ctx, CWRenderTypes.translucent(VfxTextures.RIFT_CORE),
                    c, a, b, r * 1.04F, 0, 0, 0.96F * fade);

            // Stars seen through the portal, except for sun rifts.
            if (!sun) {
                AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.RIFT_STARS),
                        c, a, b, r * 0.98F, time * 0.006F, VfxDraw.whiten(sky, 0.55F), 0.9F * fade);
                // a second, differently scaled star layer turning the other way
                AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.RIFT_STARS),
                        c, a, b, r * 0.72F, -time * 0.011F + 1.7F, VfxDraw.whiten(color2, 0.4F), 0.7F * fade);
            }

            // swirl layers, turning at different speeds
            AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.RIFT_SWIRL),
                    c, a, b, r * 1.5F, time * 0.045F, color2, 0.75F * fade);
            // Different sizes and turning speeds keep the swirl layers from lining up.
            AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.RIFT_SWIRL),
                    c, a, b, r * 1.22F, time * 0.085F + 2, hot, 0.85F * fade);
            if (sun) AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.RIFT_SWIRL),
                    c, a, b, r * 2.1F, time * 0.03F + 4, VfxDraw.whiten(hot, 0.3F), 0.5F * fade);
            else {
                // Two slow circle layers on different scales, turning opposite ways.
                AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.circle(2)),
                        c, a, b, r * 1.62F, -time * 0.012F, color2, 0.4F * fade);
                AstralEffects.planeQuad(ctx, CWRenderTypes.additive(VfxTextures.circle(7)),
                        c, a, b, r * 1.95F, time * 0.007F, sky, 0.22F * fade);
            }

            // bright rim ring, fading out toward its outer edge
            AstralEffects.planeRing(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT),
                    c, a, b, r * 0.92F, r * 1.16F, 48, 3.0F, time * 0.01F,
                    VfxDraw.whiten(hot, 0.85F), fade, color2, 0);
            // inner ring, fading in toward the rim
            AstralEffects.planeRing(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT),
                    c, a, b, r * 0.6F, r * 0.97F, 48, 2.0F, -time * 0.008F, color2, 0, hot, 0.55F * fade);

            // the crackle along the rim, rebuilt every other tick and flickering each frame
            float flick = 0.6F + 0.4F * random.m_188501_();
            // Entries stay null until the first even tick has built them.
            for (Vec3[] arc : arcs) {
                if (arc == null) continue;
                Vec3[] pts = new Vec3[arc.length];
                for (int i = 0; i < arc.length; i++) {
                    // Unit arc points are scaled by the current radius and placed in the rift's
                    // plane.
                    Vector3f p = AstralEffects.at(c, a, b, (float) arc[i].f_82479_ * r, (float) arc[i].f_82480_ * r);
                    pts[i] = new Vec3(p.x, p.y, p.z);
                }
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM), pts, r * 0.2F, color2, 0.6F * flick * fade);
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), pts, r * 0.05F, 0xFFFFFF, flick * fade);
            }

            // The core flare, larger and brighter for sun rifts.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE),
                    c, r * (sun ? 1.5F : 0.7F), time * 0.02F, VfxDraw.whiten(hot, 0.5F), (sun ? 0.5F : 0.3F) * fade);
        }

        @Override
        public double cullDistance() {
            return 220;
        }
    }

    // ---------------------------------------------------------------- Orb

    /**
     * Lightning orb. A glow, two nested dome spheres, two flares and jagged lightning rebuilt every other
     * tick. It grows from {@code start} to {@code end} radius over {@code grow} ticks.
     */
    public static final class Orb extends VfxEffect {
        private final float start;
        private final float end;
        private final float grow;
        private final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.m_216327_();
        private final Vec3[][] arcs = new Vec3[4][];

        public Orb(VfxPacket p) {
            super(p);
            start = p.param(0, 0.5F);
            end = p.param(1, 3);
            // Held at one tick or more, so age / grow and time / grow stay finite.
            grow = Math.max(1, p.param(2, 20));
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (age % 2 == 0) {
                // This tick radius uses the clamped progress as is, while render eases it, so arcs
                // are sized from a slightly different radius than the drawn spheres while the orb
                // grows.
                float r = Mth.m_14179_(Mth.m_14036_(age / grow, 0, 1), start, end);
                for (int i = 0; i < arcs.length; i++) {
                    Vec3 dir = new Vec3(random.m_188583_(), random.m_188583_(), random.m_188583_()).m_82541_();
                    // Arcs start half a radius out and end 1.4 to 2.4 radii out, so they reach
                    // past the spheres. For r = 3 that is 1.5 to between 4.2 and 7.2, with 0.75
                    // amplitude.
                    arcs[i] = AstralEffects.jagged(random, pos().m_82549_(dir.m_82490_(r * 0.5)),
                            pos().m_82549_(dir.m_82490_(r * (1.4 + random.m_188500_()))), 6, r * 0.25);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            // Breathing adds up to 5% to the radius.
            float r = Mth.m_14179_(VfxDraw.easeInOut(Mth.m_14036_(time / grow, 0, 1)), start, end)
                    * (1 + 0.05F * Mth.m_14031_(time * 0.6F));
            // Fades in over 4 ticks and out over the last 6.
            float a = Mth.m_14036_(time / 4F, 0, 1) * Mth.m_14036_((duration - time) / 6F, 0, 1);
            Vec3 c = pos();

            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c, r * 2.4F, 0, color2, 0.5F * a);
            VfxDraw.sphere(ctx, CWRenderTypes.additive(VfxTextures.DOME), c, r, 12, 24, time * 0.012F, color, 0.8F * a, 1.6F);
            VfxDraw.sphere(ctx, CWRenderTypes.additive(VfxTextures.DOME), c, r * 0.62F, 10, 20, -time * 0.02F, VfxDraw.whiten(color2, 0.4F), 0.9F * a, 1.2F);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c, r * 1.25F, time * 0.07F, 0xFFFFFF, 0.75F * a);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c, r * 1.1F, -time * 0.05F, VfxDraw.whiten(color, 0.6F), a);

            for (Vec3[] arc : arcs) {
                if (arc == null) continue;
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM), arc, r * 0.18F, color2, 0.6F * a);
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), arc, r * 0.05F, 0xFFFFFF, a);
            }
        }
    }

    // ---------------------------------------------------------------- Cracks

    /**
     * Ground cracks. They spread outward from the center with a few side branches, glow for a moment,
     * then cool and fade. {@code radius} is the max reach.
     */
    public static final class Cracks extends VfxEffect {
        private final List<Vec3[]> lines = new ArrayList<>();
        private final List<float[]> reach = new ArrayList<>();
        private final float radius;

        public Cracks(VfxPacket p) {
            super(p);
            radius = p.param(0, 6);
            // At least three main cracks.
            int branches = Math.max(3, (int) p.param(1, 9));
            net.minecraft.util.RandomSource r =
                    net.minecraft.util.RandomSource.m_216335_((long) (p.x() * 31 + p.z() * 17));
            for (int i = 0; i < branches; i++) {
                // Evenly spaced, about 0.25 radians either way; 9 branches start 40 degrees apart.
                float ang = (float) Math.PI * 2 * i / branches + (r.m_188501_() - 0.5F) * 0.5F;
                grow(r, 0, ang, radius * (0.65F + r.m_188501_() * 0.35F), 2);
            }
        }

        // Records each point with the distance it sits from the center.
        private void grow(net.minecraft.util.RandomSource r, float from, float ang, float length, int depth) {
            // About one step per 0.9 blocks, at least 3. A 6 block crack gets 6 steps and 7
            // points.
            int steps = Math.max(3, (int) (length / 0.9F));
            Vec3[] pts = new Vec3[steps + 1];
            float[] dist = new float[steps + 1];
            double px = Mth.m_14089_(ang) * from, pz = Mth.m_14031_(ang) * from;
            float a = ang;
            for (int i = 0; i <= steps; i++) {
                // Lifted 0.02 so the crack is not drawn exactly in the floor plane.
                pts[i] = new Vec3(x + px, y + 0.02, z + pz);
                // dist is the path length along the crack, not the straight distance from the
                // center. Render uses it to reveal segments outward.
                dist[i] = from + length * i / steps;
                a += (r.m_188501_() - 0.5F) * 0.7F;
                px += Mth.m_14089_(a) * length / steps;
                pz += Mth.m_14031_(a) * length / steps;
                // branch never branches again, so depth only decides whether a line may branch at
                // all. Each interior point has a 28% chance.
                if (depth > 0 && i > 0 && i < steps && r.m_188501_() < 0.28F)
                    branch(r, pts[i], a + (r.m_188499_() ? 0.9F : -0.9F), length * 0.35F,
                            (float) Math.sqrt(px * px + pz * pz));
            }
            // lines and reach are appended together, so index l in one always pairs with index l
            // in the other; render relies on that.
            lines.add(pts);
            reach.add(dist);
        }

        private void branch(net.minecraft.util.RandomSource r, Vec3 start, float ang, float length, float from) {
            int steps = Math.max(2, (int) (length / 0.8F));
            Vec3[] pts = new Vec3[steps + 1];
            float[] dist = new float[steps + 1];
            Vec3 p = start;
            float a = ang;
            for (int i = 0; i <= steps; i++) {
                pts[i] = p;
                dist[i] = from + length * i / steps;
                a += (r.m_188501_() - 0.5F) * 0.8F;
                // Side branches stay at the height of their start point.
                p = p.m_82520_(Mth.m_14089_(a) * length / steps, 0, Mth.m_14031_(a) * length / steps);
            }
            lines.add(pts);
            reach.add(dist);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            // reach travels outward fast, then stays at full size
            float front = radius * VfxDraw.easeOutCubic(Mth.m_14036_(time / 7F, 0, 1)) + 0.3F;
            float t = progress(ctx.partialTick);
            // full glow for the first quarter, then cooling until it fades out
            float heat = t < 0.25F ? 1 : (float) Math.pow(1 - (t - 0.25F) / 0.75F, 1.4F);
            float pulse = 0.8F + 0.2F * Mth.m_14031_(time * 0.3F);

            for (int l = 0; l < lines.size(); l++) {
                Vec3[] pts = lines.get(l);
                float[] dist = reach.get(l);
                for (int i = 0; i < pts.length - 1; i++) {
                    // dist only grows along a line, so once one segment's far end is past the
                    // front, every later one is too.
                    if (dist[i + 1] > front) break;
                    // front never exceeds radius + 0.3, so drawn segments keep a positive taper.
                    // With radius 6, the smallest taper is 1 - 0.6 * 6.3 / 6 = 0.37.
                    float taper = 1 - 0.6F * dist[i] / radius;
                    // a wide soft glow along the crack, then a thin bright core on top
                    AstralEffects.groundLine(ctx, CWRenderTypes.ADDITIVE_FLAT, pts[i], pts[i + 1], 0.55F * taper,
                            color2, 0.3F * heat * pulse);
                    // The core is raised another 0.01 so it draws over the glow.
                    AstralEffects.groundLine(ctx, CWRenderTypes.ADDITIVE_FLAT,
                            pts[i].m_82520_(0, 0.01, 0), pts[i + 1].m_82520_(0, 0.01, 0), 0.14F * taper,
                            VfxDraw.whiten(color, 0.5F), 0.95F * heat);
                }
            }
        }
    }

    // ---------------------------------------------------------------- Bolt

    /**
     * Void lightning. The bolt is rebuilt every other tick during the first half of its life, drawn as a
     * dark under-stroke, a bright body and a hot core, with forking branches and a glow at the end point.
     */
    public static final class Bolt extends VfxEffect {
        private final Vec3 end;
        private final float width;
        private final int forks;
        private final net.minecraft.util.RandomSource random;
        private final List<Vec3[]> strokes = new ArrayList<>();

        public Bolt(VfxPacket p) {
            super(p);
            end = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            width = p.param(3, 0.4F);
            forks = (int) p.param(4, 3);
            random = net.minecraft.util.RandomSource.m_216335_((long) (p.x() * 31 + p.z() * 17 + p.y()));
            strike();
        }

        private void strike() {
            strokes.clear();
            Vec3 a = pos();
            double len = a.m_82554_(end);
            // About one segment per 1.4 blocks, held to 6..22. A 14 block bolt gets 10 segments
            // and a wiggle amplitude of 14 * 0.07 + 0.2 = 1.18.
            int seg = Mth.m_14045_((int) (len / 1.4), 6, 22);
            Vec3[] main = AstralEffects.jagged(random, a, end, seg, len * 0.07 + 0.2);
            strokes.add(main);
            for (int i = 0; i < forks; i++) {
                // Forks root between index 2 and seg - 2. For seg = 10 that is 2..8. The max keeps
                // the nextInt bound positive, and the min keeps the index in range.
                int from = 2 + random.m_188503_(Math.max(1, seg - 3));
                Vec3 root = main[Math.min(from, main.length - 1)];
                // The main direction plus random spread, wider sideways (0.7) than up or down
                // (0.4).
                Vec3 dir = end.m_82546_(a).m_82541_().m_82520_(random.m_188583_() * 0.7,
                        random.m_188583_() * 0.4, random.m_188583_() * 0.7).m_82541_();
                strokes.add(AstralEffects.jagged(random, root,
                        root.m_82549_(dir.m_82490_(len * (0.15 + random.m_188500_() * 0.2))), 5, len * 0.03 + 0.1));
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Only the first half of the life re-rolls the shape. After that the last shape stays
            // and fades.
            if (age % 2 == 0 && age < duration / 2) strike();
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            // Alpha falls as 1 - t * t, with up to 25% random flicker each frame.
            float a = (1 - t * t) * (0.75F + 0.25F * random.m_188501_());
            for (int i = 0; i < strokes.size(); i++) {
                // Forks are drawn at 55% of the main width.
                float w = width * (i == 0 ? 1 : 0.55F);
                Vec3[] pts = strokes.get(i);
                // The dark translucent stroke goes under the additive layers so the bolt reads
                // against bright skies.
                AstralEffects.polyline(ctx, CWRenderTypes.translucent(VfxTextures.BEAM), pts, w * 2.2F, 0x0A0010, 0.55F * a);
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM), pts, w * 3.0F, color2, 0.7F * a);
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM), pts, w * 1.4F, color, 0.9F * a);
                AstralEffects.polyline(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), pts, w * 0.5F, 0xFFFFFF, a);
            }
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), end, width * 6, 0, color2, 0.6F * a);
        }

        @Override
        public double cullDistance() {
            return 200;
        }
    }

    // -------------------------------------------------------------- Sweep

    /**
     * A rotating beam around the effect's position. Until {@code warn} ticks it is only a thin blinking
     * warning line; after that it becomes a bright beam with a streak on the floor beneath it.
     */
    public static final class Sweep extends VfxEffect {
        private final float length;
        private final float start;
        private final float omega;
        private final float inner;
        private final float width;
        private final float warn;

        public Sweep(VfxPacket p) {
            super(p);
            length = p.param(0, 20);
            start = p.param(1, 0);
            omega = p.param(2, 1.5F);
            inner = p.param(3, 3);
            width = p.param(4, 0.7F);
            warn = p.param(5, 30);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            // start is in degrees and omega in degrees per tick; omega 1.5 turns 30 degrees every
            // 20 ticks.
            float yaw = (start + omega * time) * 0.017453292F;
            Vec3 dir = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
            // The beam runs from inner to length, leaving a gap around the center.
            Vec3 a = pos().m_82549_(dir.m_82490_(inner));
            Vec3 b = pos().m_82549_(dir.m_82490_(length));
            // The warning line ignores this fade; only the beam fades over the last 8 ticks.
            float fade = Mth.m_14036_((duration - time) / 8F, 0, 1);
            if (time < warn) {
                // A thin blinking line as the warning.
                float blink = 0.35F + 0.25F * Mth.m_14031_(time * 0.8F);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), a, b, 0.22F,
                        color, blink, 0, 0.3F);
                return;
            }
            // the beam ramps in over 4 ticks after the warning
            float on = Mth.m_14036_((time - warn) / 4F, 0, 1) * fade;
            float w = width * (1 + 0.08F * Mth.m_14031_(time * 1.7F));

            // A streak on the floor under the beam.
            Vec3 floor = new Vec3(0, -0.4, 0);
            // The floor streak sits 0.4 below the beam line.
            AstralEffects.groundLine(ctx, CWRenderTypes.ADDITIVE_FLAT, a.m_82549_(floor), b.m_82549_(floor), w * 3.4F, color2, 0.22F * on);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), a, b, w * 2.6F,
                    color2, 0.5F * on, -time * 0.12F, 0.25F);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), a, b, w * 1.3F,
                    color, 0.9F * on, -time * 0.2F, 0.4F);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), a, b, w * 0.5F,
                    VfxDraw.whiten(color, 0.75F), on, -time * 0.3F, 0.5F);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), b, w * 2.4F,
                    time * 0.15F, VfxDraw.whiten(color, 0.4F), on);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), a, w * 2.2F, 0, color, 0.7F * on);
        }
    }

    // ------------------------------------------------------------- Crescent

    /**
     * A crescent slash flying along the given yaw at {@code speed} blocks per tick, tilted by the given
     * angle, fading in and out, with a streak left on the ground behind it.
     */
    public static final class Crescent extends VfxEffect {
        private final Vector3f forward;
        private final Vector3f across;
        private final float speed;
        private final float width;
        private final Vec3 origin;

        public Crescent(VfxPacket p) {
            super(p);
            // render moves x and z to the slash head every frame, so the path is measured from
            // this copy taken at construction.
            origin = pos();
            // The slash travels flat along the yaw.
            float yaw = p.param(0, 0) * 0.017453292F;
            // At yaw 0 the slash moves along +z, the same convention as Sweep.
            forward = new Vector3f(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
            speed = p.param(1, 1);
            width = p.param(2, 3);
            float tilt = p.param(3, 0) * 0.017453292F;
            Vector3f right = new Vector3f(-Mth.m_14089_(yaw), 0, -Mth.m_14031_(yaw));
            // A tilt of 0 leaves across horizontal to the right; 90 degrees turns it straight up.
            across = right.mul(Mth.m_14089_(tilt)).add(0, Mth.m_14031_(tilt), 0).normalize();
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            float d = speed * time;
            float fade = Mth.m_14036_((duration - time) / 5F, 0, 1) * Mth.m_14036_(time / 2F, 0, 1);
            float r = width;
            // The center sits r behind the distance travelled, so points r ahead of it are d from
            // the origin.
            Vec3 c = origin.m_82520_(forward.x * (d - r), 0, forward.z * (d - r));
            float half = 0.95F;
            // The shade is halfway between color2 and black.
            int shade = VfxDraw.lerpColor(0.5F, color2, 0x000000);
            VfxDraw.arc(ctx, CWRenderTypes.translucent(VfxTextures.SLASH), c, forward, across, r, r * 0.5F, -half, half, 24, shade, shade, 0.4F * fade, 0.4F * fade);
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, forward, across, r + 0.2F, r * 0.62F, -half, half, 24, color2, color2, 0.45F * fade, 0.45F * fade);
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, forward, across, r, r * 0.34F, -half, half, 24, color, color, fade, fade);
            VfxDraw.arc(ctx, CWRenderTypes.additive(VfxTextures.SLASH), c, forward, across, r, r * 0.1F, -half, half, 24, 0xFFFFFF, 0xFFFFFF, fade, fade);

            // the wake: a streak left flat on the ground behind the slash
            Vec3 head = origin.m_82520_(forward.x * d, 0, forward.z * d);
            // The wake covers the last 5 blocks travelled and never starts behind the origin.
            Vec3 tail = origin.m_82520_(forward.x * Math.max(0, d - 5), 0, forward.z * Math.max(0, d - 5));
            AstralEffects.groundLine(ctx, CWRenderTypes.ADDITIVE_FLAT, tail.m_82520_(0, -0.9, 0), head.m_82520_(0, -0.9, 0),
                    0.5F, color, 0.25F * fade);
            // The head becomes the effect's x and z each frame, while y stays where it was.
            x = head.f_82479_;
            z = head.f_82481_;
        }
    }

    // ------------------------------------------------------------- Star

    /**
     * A shooting star flying from the effect's position to {@code end}, with a tapered tail, a glow and
     * a flare at its head, and particles shed along the way.
     */
    public static final class Star extends VfxEffect {
        private final Vec3 end;
        private final float size;

        public Star(VfxPacket p) {
            super(p);
            end = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            size = p.param(3, 1.2F);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Particles shed from the head so the travel is traceable; the head speeds up along the path.
            float u = (float) Math.pow(Mth.m_14036_((float) age / duration, 0, 1), 1.6);
            Vec3 head = pos().m_165921_(end, u);
            VfxParticles.spawn(level, 7, 0xFF000000 | color, size,
                    head.f_82479_, head.f_82480_, head.f_82481_, 0, 0.02, 0);
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float time = age + ctx.partialTick;
            // This must use the same curve as tick, so shed particles sit on the drawn head.
            float u = (float) Math.pow(Mth.m_14036_(time / duration, 0, 1), 1.6);
            Vec3 head = pos().m_165921_(end, u);
            // The tail spans 0.45 of the path behind the head and is clamped at the start.
            Vec3 tailEnd = pos().m_165921_(end, Math.max(0, u - 0.45F));
            Vec3 mid = tailEnd.m_165921_(head, 0.6);

            // Wide dim tail behind the head, a bright thinner core riding it: a comet, not a laser.
            float s = size;
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM), new Vec3[] { tailEnd, mid, head }, 3,
                    new float[] { s * 0.2F, s * 1.1F, s * 1.8F }, new float[] { 0, 0.5F, 0.9F },
                    new int[] { color2, color2, color }, -time * 0.2F, 0.2F);
            VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), new Vec3[] { mid, head }, 2,
                    new float[] { s * 0.2F, s * 0.6F }, new float[] { 0.2F, 1 }, new int[] { 0xFFFFFF, 0xFFFFFF }, 0, 0.3F);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), head, s * 2.8F, 0, color2, 0.7F);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), head, s * 1.5F, time * 0.3F, 0xFFFFFF, 1);
        }

        @Override
        public double cullDistance() {
            return 220;
        }
    }
}
