/*
 * Builds the client-side fire visuals as VfxEffect subclasses. There is a crescent that travels
 * forward, a pyre that warns and then erupts, a ground sigil that fills, ignites or gutters out,
 * and a trail that follows a blade. Each effect reads its tuning from VfxPacket params, with
 * defaults. In tick it spawns particles through roll, which scales every chance by
 * VfxParticles.density. In render it draws camera-relative quads through quad and sheet, and uses
 * age plus ctx.partialTick as a smooth time.
 */
package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.aldric.HollowAldricEntity;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Fire effects. Each layers the shared fire texture (additive for the flame itself, translucent
 * for the soot beneath) with flame, ember, cinder and smoke particles.
 */
public final class FireEffects {
    private static final ResourceLocation FIRE = MelvaDexMod.id("textures/vfx/fire.png");
    private static final ResourceLocation SIGIL = MelvaDexMod.id("textures/vfx/vow_sigil.png");

    /**
     * Near-white tint for hot cores, sparks, edge lines and the inner trail band.
     */
    private static final int PALE = 0xFFF0C8;
    /**
     * Cool blue tint that marks the caster's shadow sector on the sigil.
     */
    private static final int SHELTER = 0xBFE4FF;

    private FireEffects() {
    }

    /**
     * Chance is multiplied by the density setting before the comparison. For example, roll(r,
     * 0.9f) at density 0.5 compares the draw against 0.45, so every particle count thins in
     * proportion.
     */
    private static boolean roll(RandomSource r, float chance) {
        return r.m_188501_() < chance * VfxParticles.density();
    }

    /**
     * Spawns at the given world point with the given velocity. Only flames take a scale; embers
     * and cinders always pass 1.
     */
    private static void flame(ClientLevel level, Vec3 at, double vx, double vy, double vz, int color, float scale) {
        level.m_7106_(ModParticles.opts(ModParticles.FLAME, color, scale), at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    private static void ember(ClientLevel level, Vec3 at, double vx, double vy, double vz, int color) {
        level.m_7106_(ModParticles.opts(ModParticles.EMBER, color, 1f), at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    private static void cinder(ClientLevel level, Vec3 at, double vx, double vy, double vz, int color) {
        level.m_7106_(ModParticles.opts(ModParticles.CINDER, color, 1f), at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    // --------- shared geometry ----------------------------------------------------------------

    /** A textured quad with independent colour at its two long ends (bottom/top). */
    private static void quad(VertexConsumer vc, Matrix4f m, VfxContext ctx,
                             Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int colLow, float alphaLow, int colHigh, float alphaHigh,
                             float u0, float u1, float v0, float v1) {
        // Vertices a and d carry the low colour and alpha at v1, while b and c carry the high ones
        // at v0. Each position is shifted by ctx.cam, so callers pass world coordinates.
        VfxDraw.vtx(vc, m, (float) (a.f_82479_ - ctx.cam.f_82479_), (float) (a.f_82480_ - ctx.cam.f_82480_), (float) (a.f_82481_ - ctx.cam.f_82481_), colLow, alphaLow, u0, v1);
        VfxDraw.vtx(vc, m, (float) (b.f_82479_ - ctx.cam.f_82479_), (float) (b.f_82480_ - ctx.cam.f_82480_), (float) (b.f_82481_ - ctx.cam.f_82481_), colHigh, alphaHigh, u0, v0);
        VfxDraw.vtx(vc, m, (float) (c.f_82479_ - ctx.cam.f_82479_), (float) (c.f_82480_ - ctx.cam.f_82480_), (float) (c.f_82481_ - ctx.cam.f_82481_), colHigh, alphaHigh, u1, v0);
        VfxDraw.vtx(vc, m, (float) (d.f_82479_ - ctx.cam.f_82479_), (float) (d.f_82480_ - ctx.cam.f_82480_), (float) (d.f_82481_ - ctx.cam.f_82481_), colLow, alphaLow, u1, v1);
    }

    /** A vertical fire sheet standing between two ground points, rising to {@code height}. */
    private static void sheet(VertexConsumer vc, Matrix4f m, VfxContext ctx, Vec3 a, Vec3 b,
                              float height, float t, int colLow, int colHigh, float alpha, float uSpan) {
        // The bottom edge a..b gets colLow at the given alpha, and the top edge at height fades to
        // alpha 0, so every sheet fades upward. The bottom edge samples v = t + 0.9 and the top
        // samples v = t, so a time-driven t scrolls the texture vertically, while u spans 0..uSpan
        // across the sheet.
        Vec3 at = a.m_82520_(0, height, 0);
        Vec3 bt = b.m_82520_(0, height, 0);
        quad(vc, m, ctx, a, at, bt, b, colLow, alpha, colHigh, 0f, 0f, uSpan, t, t + 0.9f);
    }

    // --------- THE CINDER ARC: one liquid lunge ------------------------------------------------

    /**
     * A crescent of fire travelling forward from its origin, widest in the middle and trailing
     * back at both tips, shedding flames and embers as it goes.
     * params: 0,1,2 = direction (x, y, z) · 3 = speed blocks/tick · 4 = width.
     */
    public static final class CinderArc extends VfxEffect {
        /**
         * Number of strips the crescent is cut into across its width in render.
         */
        private static final int SEGMENTS = 12;
        private final Vec3 from;
        private final Vec3 dir;
        private final Vec3 side;
        private final float speed;
        private final float width;

        public CinderArc(VfxPacket p) {
            super(p);
            from = pos();
            // The direction defaults to (0, 0, 1). A near-zero vector also falls back to +z, so
            // the normalisation never works on a zero-length vector.
            Vec3 d = new Vec3(p.param(0, 0), p.param(1, 0), p.param(2, 1));
            dir = d.m_82556_() < 0.0001 ? new Vec3(0, 0, 1) : d.m_82541_();
            // side is dir turned a quarter turn in the horizontal plane. A straight-up dir leaves
            // it with no length, so it falls back to +x.
            Vec3 s = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            side = s.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : s.m_82541_();
            // Defaults are 0.9 blocks per tick and 3 blocks wide.
            speed = p.param(3, 0.9f);
            width = p.param(4, 3f);
        }

        /** Where the leading point is at the given age. */
        private Vec3 head(float t) {
            // Linear travel from the origin. At speed 0.9, age 10 puts the head 9 blocks along
            // dir.
            return from.m_82549_(dir.m_82490_(speed * t));
        }

        /** A point on the crescent at lateral {@code s} (-1 outer left .. 1 outer right). */
        private Vec3 rim(Vec3 c, float s, float back) {
            // The point sits s times half the width out along side, and is pulled back along dir
            // by 0.9·s²·half-width plus back, which gives a parabola. With width 3 and back 0, s =
            // 0 is at c, and s = ±1 lies 1.5 to each side and 1.35 behind.
            return c.m_82549_(side.m_82490_(s * width * 0.5))
                    .m_82549_(dir.m_82490_(-(0.9 * s * s * width * 0.5) - back));
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The effect's own position follows the head, so pos() and anything reading x, y, z
            // track the arc.
            Vec3 c = head(age);
            x = c.f_82479_;
            y = c.f_82480_;
            z = c.f_82481_;
            RandomSource r = level.f_46441_;
            // Up to three flames per tick, placed anywhere across the crescent 0.2 behind the rim.
            // Their height offset (draw − 0.3)·0.5 ranges from −0.15 to 0.35. They drift backward
            // against dir and upward.
            for (int i = 0; i < 3; i++) {
                if (roll(r, 0.9f)) {
                    float s = r.m_188501_() * 2f - 1f;
                    Vec3 at = rim(c, s, 0.2f).m_82520_(0, (r.m_188500_() - 0.3) * 0.5, 0);
                    flame(level, at, -dir.f_82479_ * 0.05, 0.03 + r.m_188500_() * 0.04,
                            -dir.f_82481_ * 0.05, color, 1f);
                }
            }
            // Embers shed further back (0.6), with a small random sideways drift of up to ±0.03
            // per tick on each axis.
            if (roll(r, 0.7f)) {
                Vec3 at = rim(c, r.m_188501_() * 2f - 1f, 0.6f);
                ember(level, at, (r.m_188500_() - 0.5) * 0.06, 0.02 + r.m_188500_() * 0.05,
                        (r.m_188500_() - 0.5) * 0.06, color);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // k ramps 0→1 over the first 3 ticks and 1→0 over the last 5. With duration 20, t =
            // 1.5 gives 0.5, and t = 18 gives 1 × 0.4 = 0.4. Below 0.01 nothing is drawn.
            float k = Mth.m_14036_(t / 3f, 0f, 1f) * Mth.m_14036_((duration - t) / 5f, 0f, 1f);
            if (k <= 0.01f) {
                return;
            }
            Vec3 c = head(t);
            Matrix4f m = ctx.pose;
            // The body and flame layers are each drawn twice, once translucent underneath and once
            // additive on top, so the fire has a darker backing. The edge line uses the beam
            // texture.
            VertexConsumer under = ctx.buffer(CWRenderTypes.translucent(FIRE));
            VertexConsumer body = ctx.buffer(CWRenderTypes.additive(FIRE));
            VertexConsumer edge = ctx.buffer(CWRenderTypes.additive(VfxTextures.BEAM));

            // Flame height sways between 0.7 and 1.1.
            float tall = 0.9f + 0.2f * Mth.m_14031_(t * 0.9f);
            for (int i = 0; i < SEGMENTS; i++) {
                // s0..s1 split −1..1 into 12 equal steps. e = 1 − s² is 0 at the tips and 1 at the
                // centre. Segment 0 has s0 = −1 and e0 = 0, while segment 6 starts at s0 = 0 with
                // e0 = 1.
                float s0 = -1f + 2f * i / SEGMENTS;
                float s1 = -1f + 2f * (i + 1) / SEGMENTS;
                float e0 = 1f - s0 * s0;
                float e1 = 1f - s1 * s1;
                Vec3 a = rim(c, s0, 0f);
                Vec3 b = rim(c, s1, 0f);
                // The trailing edge is pulled back a further 1.3e + 0.2: 1.5 at the centre and 0.2
                // at the tips.
                Vec3 a2 = rim(c, s0, 1.3f * e0 + 0.2f);
                Vec3 b2 = rim(c, s1, 1.3f * e1 + 0.2f);
                // The flat body trailing behind the crescent, longest in the middle.
                quad(under, m, ctx, a2, a, b, b2, color2, 0f, color, 0.7f * k, s0, s1, t * 0.08f, t * 0.08f + 0.6f);
                // The front edge a..b gets color at the envelope alpha, and the trailing edge
                // a2..b2 fades to color2 at zero. u follows s across the crescent, and v scrolls
                // with t.
                quad(body, m, ctx, a2, a, b, b2, color2, 0f, color, 0.85f * k, s0, s1, t * 0.08f, t * 0.08f + 0.6f);
                // The licking flame, lifting out of the body.
                Vec3 lift0 = new Vec3(0, tall * (0.35 + 0.65 * e0), 0);
                // Height runs from 0.35·tall at the tips to the full tall at the centre. The base
                // dips 0.25 below the rim so the flame overlaps the body.
                Vec3 lift1 = new Vec3(0, tall * (0.35 + 0.65 * e1), 0);
                // The base takes color at an alpha weighted 0.3..1 by e0, and the top fades to
                // color2. u is stretched 1.5 times and v scrolls opposite to the body layer, so
                // the two layers do not move together.
                quad(under, m, ctx, a.m_82520_(0, -0.25, 0), a.m_82549_(lift0), b.m_82549_(lift1), b.m_82520_(0, -0.25, 0),
                        color, 0.75f * k * (0.3f + 0.7f * e0), color2, 0f, s0 * 1.5f, s1 * 1.5f, -t * 0.11f, -t * 0.11f + 0.8f);
                quad(body, m, ctx, a.m_82520_(0, -0.25, 0), a.m_82549_(lift0), b.m_82549_(lift1), b.m_82520_(0, -0.25, 0),
                        color, 0.8f * k * (0.3f + 0.7f * e0), color2, 0f, s0 * 1.5f, s1 * 1.5f, -t * 0.11f, -t * 0.11f + 0.8f);
                // The white-hot line along the flame's face.
                quad(edge, m, ctx, a.m_82520_(0, -0.12, 0), a.m_82520_(0, 0.12, 0),
                        b.m_82520_(0, 0.12, 0), b.m_82520_(0, -0.12, 0),
                        PALE, 0.9f * k * e0, PALE, 0.9f * k * e1, 0f, 1f, 0f, 1f);
            }
            // A soft glow just above the head, about half the crescent's width across.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, 0.2, 0), width * 0.55f, 0f, color, 0.35f * k);
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }

    // --------- the pyre -------------------------------------------------------------------------

    /**
     * A pyre. params: 0 = radius · 1 = height · 2 = warn ticks.
     * While it warns, embers rise and the ground glows. Then it erupts: crossed fire sheets around
     * a bright core beam, an expanding ring, and smoke once the flames settle.
     */
    public static final class Pyre extends VfxEffect {
        private final float radius;
        private final float height;
        private final int warn;

        public Pyre(VfxPacket p) {
            super(p);
            // Defaults are radius 2, height 6 and a 12-tick warning; the warning param is
            // truncated to whole ticks.
            radius = p.param(0, 2f);
            height = p.param(1, 6f);
            warn = (int) p.param(2, 12f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            Vec3 c = pos();
            // Three phases by age: embers while warning, flames for the 12 ticks after, then smoke
            // at half chance. The distance is a plain uniform draw rather than a square root, so
            // points cluster toward the centre.
            if (age < warn) {
                if (roll(r, 0.6f)) {
                    double a = r.m_188500_() * Math.PI * 2;
                    double d = r.m_188500_() * radius;
                    ember(level, c.m_82520_(Math.cos(a) * d, 0.1, Math.sin(a) * d),
                            0, 0.04 + r.m_188500_() * 0.06, 0, color);
                }
            } else if (age < warn + 12) {
                for (int i = 0; i < 5; i++) {
                    if (roll(r, 0.9f)) {
                        double a = r.m_188500_() * Math.PI * 2;
                        double d = r.m_188500_() * radius * 0.8;
                        // Flames start anywhere up to half the height and shoot up at 0.18–0.38
                        // per tick, with a slight outward push along their angle.
                        flame(level, c.m_82520_(Math.cos(a) * d, r.m_188500_() * height * 0.5, Math.sin(a) * d),
                                Math.cos(a) * 0.03, 0.18 + r.m_188500_() * 0.2, Math.sin(a) * 0.03, color, 1.4f);
                    }
                }
                // One spark burst on the first eruption tick. The count is 14 times density
                // against a float bound, so density 0.5 gives 7 sparks.
                if (age == warn) {
                    for (int i = 0; i < 14 * VfxParticles.density(); i++) {
                        double a = r.m_188500_() * Math.PI * 2;
                        level.m_7106_(ModParticles.opts(ModParticles.SPARK, PALE, 1f), c.f_82479_, c.f_82480_ + 0.3, c.f_82481_,
                                Math.cos(a) * 0.35, 0.3 + r.m_188500_() * 0.4, Math.sin(a) * 0.35);
                    }
                }
            } else if (roll(r, 0.5f)) {
                // Smoke comes from a square of side radius centred on the pyre, 0.6 above the
                // ground.
                level.m_7106_(ModParticles.opts(ModParticles.SMOKE, 0x3A3236, 1f), c.f_82479_ + (r.m_188500_() - 0.5) * radius, c.f_82480_ + 0.6, c.f_82481_ + (r.m_188500_() - 0.5) * radius,
                        0, 0.05, 0);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = pos();
            Matrix4f m = ctx.pose;

            if (t < warn) {
                // u goes 0→1 across the warning, and Math.max keeps the divisor at least 1. The
                // glow grows from 0.5 to 1.1 radius and brightens from 0.25 to 0.75 alpha.
                float u = t / Math.max(1f, warn);
                VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, 0.05, 0), radius * (0.5f + 0.6f * u), t * 0.05f, color, 0.25f + 0.5f * u);
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.06, 0), radius * 0.85f, radius * 1.02f, 28, 4f, t * 0.04f, color2, 0f, color2, 0.4f + 0.5f * u);
                return;
            }

            // e is the time since eruption and life is the time left after the warning. rise eases
            // the height up over 4 ticks, and fade drops over the last 9. As fade falls, height
            // shrinks to 60% and width to 75%. For example, duration 40 and warn 12 give life 28,
            // and at e = 23.5 fade is 0.5, so h = height·rise·0.8.
            float e = t - warn;
            float life = duration - warn;
            float rise = VfxDraw.easeOutCubic(Mth.m_14036_(e / 4f, 0f, 1f));
            float fade = Mth.m_14036_((life - e) / 9f, 0f, 1f);
            float h = height * rise * (0.6f + 0.4f * fade);
            float w = radius * (0.75f + 0.25f * fade);

            VertexConsumer body = ctx.buffer(CWRenderTypes.additive(FIRE));
            // Three sheets cross the centre 60° apart, starting at 0.4 rad, each spanning 2w.
            // Their scroll offsets and u spans differ, so they do not flicker in step.
            for (int i = 0; i < 3; i++) {
                float a = (float) Math.PI * i / 3f + 0.4f;
                Vec3 off = new Vec3(Mth.m_14089_(a) * w, 0, Mth.m_14031_(a) * w);
                sheet(body, m, ctx, c.m_82546_(off), c.m_82549_(off), h, -e * 0.13f + i * 0.31f, color, color, 0.85f * fade, 1f + i * 0.5f);
            }
            VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), c, h * 0.9f, w * 0.7f, PALE, 0.7f * fade, 0f, 0f, 0.2f);
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, 0.06, 0), radius * 1.5f, 0f, color, 0.7f * fade);
            // Over 8 ticks the ring expands from 0.8–1.1 radius to 1.8–2.4 radius, while its alpha
            // falls to zero.
            float ring = Mth.m_14036_(e / 8f, 0f, 1f);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.07, 0), radius * (0.8f + ring), radius * (1.1f + ring * 1.3f), 28, 4f, 0f, PALE, 0f, color, 0.8f * (1f - ring));
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }

    // --------- THE FIRESTARTER: the vow sigil --------------------------------------------------

    /**
     * The vow sigil. params: 0 = radius · 1 = shadow yaw (deg) · 2 = shadow half-angle
     * (deg; 0 or less means no shadow) · 3 = distance from the centre where the shadow starts ·
     * 4 = hang ticks. While it hangs, heat spreads over the ground and eight pyres catch one
     * after another; then fire tongues and a wall of flame rise across the sigil. The caster's
     * shadow is a sector the fire does not enter. If the caster is gone or drops the vow early,
     * it gutters out instead.
     */
    public static final class Sigil extends VfxEffect {
        /**
         * 72 sectors of 5° each, shared by the heat wedges and the wall of flame.
         */
        private static final int SECTORS = 72;
        private static final int PYRES = 8;
        private final float radius;
        private final float shadowYaw;
        private final float shadowHalf;
        /**
         * Tongues and particles closer to the centre than this (less 0.3) are never treated as
         * shadowed.
         */
        private final float shadowFrom;
        /** Ticks before the vow ignites. */
        private final int hang;
        /** Engulfing tongues: {dx, dz, stagger 0..1}, fixed per sigil so they never slide. */
        private final float[][] tongues = new float[7 * PYRES][3];
        /** Tick the vow began guttering out; -1 while it holds. */
        private int guttering = -1;

        public Sigil(VfxPacket p) {
            super(p);
            // Defaults are radius 12, no shadow, and a 70-tick hang. hang is clamped to at least 4
            // ticks so the window in tick where guttering can start is not empty.
            radius = p.param(0, 12f);
            shadowYaw = p.param(1, 0f);
            shadowHalf = p.param(2, 0f);
            shadowFrom = p.param(3, 0f);
            hang = Math.max(4, (int) p.param(4, 70f));
            // Seeded from the effect's position, so the same spot always yields the same 56
            // tongues. The square root of the draw spreads them evenly over the disc's area rather
            // than bunching them at the centre.
            RandomSource r = RandomSource.m_216335_((long) (x * 31 + z * 17));
            for (float[] tongue : tongues) {
                double a = r.m_188500_() * Math.PI * 2;
                double d = Math.sqrt(r.m_188500_()) * radius;
                tongue[0] = (float) (Math.cos(a) * d);
                tongue[1] = (float) (Math.sin(a) * d);
                tongue[2] = r.m_188501_();
            }
        }

        /** Whether a ground offset from the centre lies in the caster's shadow. */
        private boolean shadowed(float dx, float dz) {
            // A half-angle of 0 or less turns the shadow off. Points nearer than shadowFrom − 0.3
            // stay lit.
            if (shadowHalf <= 0f) {
                return false;
            }
            float d = Mth.m_14116_(dx * dx + dz * dz);
            if (d < shadowFrom - 0.3f) {
                return false;
            }
            // The offset's angle is converted from radians to degrees and shifted by 90 into the
            // yaw frame of shadowYaw, then compared after wrapping. With shadowYaw 0 and half 30,
            // a point at yaw 20 is shadowed and one at 40 is not.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
            return Math.abs(Mth.m_14177_(yaw - shadowYaw)) <= shadowHalf;
        }

        private Vec3 rim(float yawDeg, float r) {
            // A horizontal point r blocks from the centre in the direction of the given yaw.
            return pos().m_82549_(Vec3.m_82498_(0, yawDeg).m_82490_(r));
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            Vec3 c = pos();
            Entity caster = attached(level);
            // The vow gutters out once the caster is gone, dead, or no longer holds it.
            if (guttering < 0 && age > 3 && age < hang - 1
                    && !(caster instanceof HollowAldricEntity a && a.m_6084_() && a.hasFlag(128))) {
                // Guttering can start only while age is between 4 and hang − 2, and it is never
                // cleared. A vow that reaches ignition therefore burns out on duration instead.
                guttering = age;
            }
            // While guttering, smoke replaces every other particle and age is advanced here
            // instead of through super.tick. The effect reports finished 12 ticks later; guttering
            // at 20 ends when age reaches 33.
            if (guttering >= 0) {
                if (roll(r, 0.8f)) {
                    double a = r.m_188500_() * Math.PI * 2;
                    double d = r.m_188500_() * radius;
                    level.m_7106_(ModParticles.opts(ModParticles.SMOKE, 0x3A3236, 1f),
                            c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 0.2, c.f_82481_ + Math.sin(a) * d, 0, 0.04, 0);
                }
                age++;
                return age > guttering + 12;
            }
            if (age < hang) {
                // u is the fill fraction. The cinder chance rises from 0.5 to 1, and the spawn
                // radius grows with u, so the heat visibly spreads outward.
                float u = (float) age / hang;
                // Cinders spread outward as the vow fills.
                for (int i = 0; i < 3; i++) {
                    if (roll(r, 0.5f + 0.5f * u)) {
                        double a = r.m_188500_() * Math.PI * 2;
                        double d = r.m_188500_() * radius * u;
                        float dx = (float) (Math.cos(a) * d);
                        float dz = (float) (Math.sin(a) * d);
                        if (!shadowed(dx, dz)) {
                            cinder(level, c.m_82520_(dx, 0.1, dz), 0, 0.03 + r.m_188500_() * 0.06, 0, color);
                        }
                    }
                }
                // Each pyre burns from its lit tick, 0.4 inside the rim at its own yaw.
                for (int i = 0; i < PYRES; i++) {
                    if (age >= lit(i) && roll(r, 0.6f)) {
                        Vec3 at = rim(pyreYaw(i), radius - 0.4f);
                        flame(level, at.m_82520_((r.m_188500_() - 0.5) * 0.4, 0.2 + r.m_188500_() * 0.5, (r.m_188500_() - 0.5) * 0.4),
                                0, 0.06 + r.m_188500_() * 0.05, 0, color, 1.2f);
                    }
                }
            } else if (age < hang + 10) {
                // Ignition burst for 10 ticks: 26 times density flames per tick over the whole
                // disc, skipping shadowed points.
                for (int i = 0; i < 26 * VfxParticles.density(); i++) {
                    double a = r.m_188500_() * Math.PI * 2;
                    double d = Math.sqrt(r.m_188500_()) * radius;
                    float dx = (float) (Math.cos(a) * d);
                    float dz = (float) (Math.sin(a) * d);
                    if (shadowed(dx, dz)) {
                        continue;
                    }
                    flame(level, c.m_82520_(dx, 0.2 + r.m_188500_() * 1.5, dz), 0, 0.15 + r.m_188500_() * 0.25, 0, color, 1.5f);
                }
            }
            return super.tick(level);
        }

        /** Yaw of pyre {@code i}, alternating to either side away from the shadow. */
        private float pyreYaw(int i) {
            // (i + 1) / 2 is integer division, so pyres pair off at growing steps of 41.4°. The
            // offsets are i = 0 at 180° from the shadow, i = 1 and 2 at ∓41.4°, i = 3 and 4 at
            // ∓82.8°, up to i = 7 at −165.6°.
            return shadowYaw + 180f + (i % 2 == 0 ? 1 : -1) * ((i + 1) / 2) * 45f * 0.92f;
        }

        /** Tick at which pyre {@code i} catches. */
        private int lit(int i) {
            // hang·(i + 1) is computed as an int, then divided by 9.5 and truncated. With hang 70,
            // pyre 0 lights at 7 and pyre 7 at 58. Since 8/9.5 < 1, every pyre lights before hang.
            return (int) (hang * (i + 1) / 9.5f);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = pos();
            Matrix4f m = ctx.pose;
            // in fades everything up over the first 10 ticks.
            float in = Mth.m_14036_(t / 10f, 0f, 1f);
            // Once guttering, everything fades out over ten ticks.
            float gone = guttering >= 0 ? Mth.m_14036_(1f - (t - guttering) / 10f, 0f, 1f) : 1f;

            boolean burning = guttering < 0 && t >= hang;
            float after = burning ? t - hang : 0f;
            // After ignition the fire fades over the rest of the duration.
            float out = burning ? Mth.m_14036_(1f - after / (duration - hang), 0f, 1f) : 1f;
            // All three factors multiply. For example, duration 100 and hang 70 give out = 0.5
            // fifteen ticks after ignition.
            float a = in * gone * out;
            if (a <= 0.01f) {
                return;
            }
            // fill follows t/hang before ignition, is 1 once burning, and stays at its last value
            // while guttering.
            float fill = burning ? 1f : Mth.m_14036_(t / hang, 0f, 1f);

            // 1. Heat spreading over the ground; shadowed sectors stop where the shadow starts.
            VertexConsumer heat = ctx.buffer(CWRenderTypes.additive(VfxTextures.TELEGRAPH));
            // The heat reaches 15% of the radius at first and the full radius once filled. Its
            // strength rises from 0.16 to 0.46 before ignition, then becomes 0.9·out.
            float reach = radius * (0.15f + 0.85f * fill);
            float strength = (burning ? 0.9f * out : 0.16f + 0.3f * fill) * in * gone;
            for (int i = 0; i < SECTORS; i++) {
                float y0 = 360f * i / SECTORS;
                float y1 = 360f * (i + 1) / SECTORS;
                float mid = (y0 + y1) * 0.5f;
                // A sector counts as dark when its midpoint lies within shadowHalf of shadowYaw.
                // Its heat wedge stops at shadowFrom − 0.3, and it is skipped when that is 0.05 or
                // less, for example with shadowFrom 0.
                boolean dark = shadowHalf > 0f && Math.abs(Mth.m_14177_(mid - shadowYaw)) <= shadowHalf;
                float far = dark ? Math.min(reach, shadowFrom - 0.3f) : reach;
                if (far <= 0.05f) {
                    continue;
                }
                Vec3 p0 = rim(y0, far);
                Vec3 p1 = rim(y1, far);
                // Wedge from the centre, brighter toward its outer edge.
                quad(heat, m, ctx, c, p0, p1, c,
                        color, strength * 0.5f, color, strength, 0.5f, 0.5f, 0f, 1f);
                if (dark) {
                    VertexConsumer cool = ctx.buffer(CWRenderTypes.additive(VfxTextures.TELEGRAPH));
                    // The cool band runs from just past shadowFrom out to the rim. It pulses
                    // between 0.12 and 0.28 alpha and thins to 40% at the rim.
                    Vec3 q0 = rim(y0, shadowFrom + 0.2f);
                    Vec3 q1 = rim(y1, shadowFrom + 0.2f);
                    Vec3 r0 = rim(y0, radius);
                    Vec3 r1 = rim(y1, radius);
                    float pulse = 0.2f + 0.08f * Mth.m_14031_(t * 0.3f);
                    quad(cool, m, ctx, q0, r0, r1, q1, SHELTER, pulse * in * gone, SHELTER, pulse * 0.4f * in * gone, 0.5f, 0.5f, 0f, 1f);
                }
            }

            // 2. The sigil: two counter-rotating layers and a ring at its edge.
            RenderType sig = CWRenderTypes.additive(SIGIL);
            // Two sigil layers turn opposite ways at different speeds: the outer one at full
            // radius, the inner one at half.
            VfxDraw.groundQuad(ctx, sig, c.m_82520_(0, 0.015, 0), radius * 1.02f, t * 0.012f, color, 0.75f * a);
            VfxDraw.groundQuad(ctx, sig, c.m_82520_(0, 0.03, 0), radius * 0.5f, -t * 0.03f, color2, 0.6f * a);
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.04, 0),
                    radius - 0.35f, radius + 0.15f, 64, 10f, t * 0.01f, color2, 0f, color2, 0.9f * a);

            // 3. The shadow: two bright bands bound the dark sector so it reads at any camera.
            if (shadowHalf > 0f) {
                // s = −1 and s = 1 place one band on each bounding yaw of the shadow.
                for (int s = -1; s <= 1; s += 2) {
                    float yaw = shadowYaw + s * shadowHalf;
                    VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM),
                            rim(yaw, shadowFrom).m_82520_(0, 0.08, 0), rim(yaw, radius).m_82520_(0, 0.08, 0),
                            0.3f, SHELTER, 0.75f * in * gone, 0f, 0.2f);
                }
            }

            // 4. Pyres grow in once lit and stay at full size after ignition.
            for (int i = 0; i < PYRES; i++) {
                // Before ignition, unlit pyres are skipped and lit ones grow over 5 ticks. After
                // ignition every pyre draws at full size. flick sways the size between 0.7 and
                // 1.0, with its phase staggered by 2.1 per pyre.
                float since = t - lit(i);
                if (since < 0f && !burning) {
                    continue;
                }
                Vec3 at = rim(pyreYaw(i), radius - 0.4f);
                float grow = burning ? 1f : Mth.m_14036_(since / 5f, 0f, 1f);
                float flick = 0.85f + 0.15f * Mth.m_14031_(t * 1.3f + i * 2.1f);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), at.m_82520_(0, 0.8, 0),
                        1.3f * grow * flick, t * 0.05f + i, color2, 0.9f * a);
                VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), at,
                        2.2f * grow * flick, 0.5f, color, 0.7f * a, 0f, 0f, 0.2f);
            }

            // Everything below exists only after ignition and never while guttering.
            if (!burning) {
                return;
            }

            // 5. Fire tongues across the sigil, skipping the shadow.
            VertexConsumer body = ctx.buffer(CWRenderTypes.additive(FIRE));
            // Tongues and the wall ease up over 5 ticks after ignition.
            float rise = VfxDraw.easeOutCubic(Mth.m_14036_(after / 5f, 0f, 1f));
            for (int i = 0; i < tongues.length; i++) {
                float[] g = tongues[i];
                if (shadowed(g[0], g[1])) {
                    continue;
                }
                Vec3 base = c.m_82520_(g[0], 0, g[1]);
                // Tongue height is 2.2–5.6 by its stagger, times rise, and shrinks toward half as
                // out falls. Width is 0.8–1.5.
                float h = (2.2f + 3.4f * g[2]) * rise * (0.5f + 0.5f * out);
                float w = 0.8f + 0.7f * g[2];
                float ang = g[2] * 6.28f + i;
                Vec3 off = new Vec3(Mth.m_14089_(ang) * w, 0, Mth.m_14031_(ang) * w);
                sheet(body, m, ctx, base.m_82546_(off), base.m_82549_(off), h, -after * 0.12f + g[2], color, color, 0.8f * out, 1f);
                // A second sheet at right angles, 85% as tall, makes each tongue a cross so it
                // reads from any side.
                Vec3 off2 = new Vec3(-off.f_82481_, 0, off.f_82479_);
                sheet(body, m, ctx, base.m_82546_(off2), base.m_82549_(off2), h * 0.85f, -after * 0.1f + g[2] * 2f, color, color, 0.7f * out, 1f);
            }
            // The wall of flame along the rim, open where the shadow falls.
            for (int i = 0; i < SECTORS; i++) {
                float y0 = 360f * i / SECTORS;
                float y1 = 360f * (i + 1) / SECTORS;
                // Same midpoint test as the heat wedges, so the wall's gap matches the dark
                // sector.
                if (shadowHalf > 0f && Math.abs(Mth.m_14177_((y0 + y1) * 0.5f - shadowYaw)) <= shadowHalf) {
                    continue;
                }
                sheet(body, m, ctx, rim(y0, radius), rim(y1, radius), 4.5f * rise * (0.5f + 0.5f * out),
                        -after * 0.14f, color, color2, 0.75f * out, 0.35f);
            }
            // A pale flash under the whole sigil that fades out over the first 8 ticks after
            // ignition.
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, 0.05, 0), radius * 1.3f, 0f, PALE, 0.8f * Mth.m_14036_(1f - after / 8f, 0f, 1f));
        }

        @Override
        public double cullDistance() {
            return 128;
        }
    }

    // --------- the idle blade --------------------------------------------------------------------

    /**
     * A trail following the blade while it is drawn, with flames along it when the blade is
     * kindled.
     */
    public static final class BladeTrail extends VfxEffect {
        /**
         * Ticks for a sample to fade from full alpha to zero.
         */
        private static final float LIFE = 5f;

        /** Blade tip and base positions at one moment. Two samples form a trailing quad. */
        private record Sample(Vec3 tip, Vec3 base, float time) {
            Sample shrunk(float f) {
                // Moves base 72% of the way toward the tip when f is 0.72, with tip and time
                // unchanged, so the shrunk band covers only the outer 28% of the blade.
                return new Sample(tip, base.m_165921_(tip, f), time);
            }
        }

        private final HollowAldricEntity owner;
        /** Recent blade positions, oldest first. */
        private final Deque<Sample> samples = new ArrayDeque<>();

        public BladeTrail(HollowAldricEntity owner) {
            // Ended by the blade flag rather than by age.
            super(new VfxPacket(VfxKind.CINDER_ARC, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    new float[0], 0xFF7A2E, 0xA01C12, 4000, owner.m_19879_(), 0));
            this.owner = owner;
        }

        private boolean live() {
            // The trail records only while the owner is alive, not removed, and has flag 16 set.
            return owner.m_6084_() && !owner.m_213877_() && owner.hasFlag(16);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // age is advanced here and super.tick is never called, so the return value below alone
            // decides when the trail ends.
            age++;
            x = owner.m_20185_();
            y = owner.m_20186_();
            z = owner.m_20189_();
            boolean live = live();
            if (live && owner.isKindled()) {
                Vec3 tip = Anchors.get(owner.m_19879_(), "blade_tip",
                        level.m_46467_(), 2L);
                Vec3 base = Anchors.get(owner.m_19879_(), "blade_base",
                        level.m_46467_(), 2L);
                // Both anchors must resolve; otherwise no flames spawn this tick. Flames sit
                // between 30% and 100% of the way from base to tip.
                if (tip != null && base != null) {
                    for (int i = 0; i < 2; i++) {
                        if (roll(level.f_46441_, 0.9f)) {
                            Vec3 at = base.m_165921_(tip, 0.3 + level.f_46441_.m_188500_() * 0.7);
                            flame(level, at, 0, 0.02 + level.f_46441_.m_188500_() * 0.03, 0, color, 1f);
                        }
                    }
                }
            }
            float now = level.m_46467_();
            // Samples more than 6 ticks old are dropped from the front, already past the 5-tick
            // fade. The trail finishes once the blade is put away and fewer than two samples
            // remain, so it fades out first.
            while (!samples.isEmpty() && now - samples.peekFirst().time > 6f) {
                samples.pollFirst();
            }
            return !live && samples.size() < 2;
        }

        @Override
        public void render(VfxContext ctx) {
            // Samples are recorded per frame with partial-tick time.
            float now = ctx.level.m_46467_() + ctx.partialTick;
            long tick = ctx.level.m_46467_();

            // Record only while the blade is actually out.
            if (live()) {
                Vec3 tip = Anchors.get(owner.m_19879_(), "blade_tip", tick, 1L);
                Vec3 base = Anchors.get(owner.m_19879_(), "blade_base", tick, 1L);
                Sample last = samples.peekLast();
                // A new sample is added only when the tip has moved more than about 0.063 blocks,
                // the square root of 0.004, since the last one. The buffer is capped at 48,
                // dropping the oldest.
                if (tip != null && base != null && (last == null || last.tip.m_82557_(tip) > 0.004)) {
                    samples.addLast(new Sample(tip, base, now));
                    if (samples.size() > 48) {
                        samples.pollFirst();
                    }
                }
            }
            // A band needs two samples.
            if (samples.size() < 2) {
                return;
            }

            boolean fire = owner.isKindled();
            VertexConsumer under = ctx.buffer(CWRenderTypes.translucent(VfxTextures.TRAIL));
            VertexConsumer glow = ctx.buffer(CWRenderTypes.additive(VfxTextures.TRAIL));
            VertexConsumer body = fire ? ctx.buffer(CWRenderTypes.additive(FIRE)) : null;
            Matrix4f m = ctx.pose;
            float strength = fire ? 0.95f : 0.6f;

            Sample prev = null;
            for (Sample s : samples) {
                if (prev != null) {
                    // Each end's alpha falls linearly with its sample's age, 1 when new and 0 at
                    // LIFE. A sample 2.5 ticks old gives 0.5, squared to 0.25 for the soot and
                    // glow. Segments with both ends fully faded are skipped.
                    float a0 = Mth.m_14036_(1f - (now - prev.time) / LIFE, 0f, 1f);
                    float a1 = Mth.m_14036_(1f - (now - s.time) / LIFE, 0f, 1f);
                    if (a0 > 0 || a1 > 0) {
                        // Soot beneath, colour above.
                        band(under, m, ctx, prev, s, color2, color, 0.55f * strength * a0 * a0, 0.55f * strength * a1 * a1, a0, a1);
                        // The glow itself, with a pale inner band toward the tip.
                        band(glow, m, ctx, prev, s, color2, color, strength * a0 * a0, strength * a1 * a1, a0, a1);
                        band(glow, m, ctx, prev.shrunk(0.72f), s.shrunk(0.72f), color, PALE, 0.7f * strength * a0, 0.7f * strength * a1, a0, a1);
                        if (body != null) {
                            // The fire band offsets u by now·0.05, so the flame texture scrolls
                            // along the trail.
                            band(body, m, ctx, prev, s, color, color, 0.7f * a0, 0.7f * a1, a0 + now * 0.05f, a1 + now * 0.05f);
                        }
                    }
                }
                prev = s;
            }
        }

        private static void band(VertexConsumer vc, Matrix4f m, VfxContext ctx, Sample a, Sample b,
                                 int inner, int outer, float alphaA, float alphaB, float ua, float ub) {
            // Base vertices get 15% of the alpha so each band fades toward the blade's base. u
            // comes from the caller, so the glow bands map fresher samples to higher u.
            vtx(vc, m, ctx, a.base, inner, alphaA * 0.15f, ua, 1f);
            vtx(vc, m, ctx, a.tip, outer, alphaA, ua, 0f);
            vtx(vc, m, ctx, b.tip, outer, alphaB, ub, 0f);
            vtx(vc, m, ctx, b.base, inner, alphaB * 0.15f, ub, 1f);
        }

        private static void vtx(VertexConsumer vc, Matrix4f m, VfxContext ctx, Vec3 p, int color, float alpha, float u, float v) {
            // Shifts the world point by ctx.cam, the same camera-relative convention as the outer
            // quad helper.
            VfxDraw.vtx(vc, m, (float) (p.f_82479_ - ctx.cam.f_82479_), (float) (p.f_82480_ - ctx.cam.f_82480_), (float) (p.f_82481_ - ctx.cam.f_82481_), color, alpha, u, v);
        }

        @Override
        public double cullDistance() {
            return 96;
        }
    }
}
