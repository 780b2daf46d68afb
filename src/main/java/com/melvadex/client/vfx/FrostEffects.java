package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.isvard.IsvardMoves;
import com.melvadex.network.VfxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Frost-themed visual effects. */
public final class FrostEffects {
    private FrostEffects() {}

    private static final ResourceLocation ICE =
        MelvaDexMod.id("textures/vfx/ice_facet.png");
    private static final ResourceLocation AURORA =
        MelvaDexMod.id("textures/vfx/aurora_curtain.png");
    private static final ResourceLocation SNOW =
        MelvaDexMod.id("textures/vfx/snow_swirl.png");
    private static final int DEEP = 0x1B3A5C;

    /**
     * A four-sided ice spike: a pyramid pointing up, or down for a negative height, with
     * alternating face shades. The tip is offset sideways by the lean times the height.
     */
    static void spike(VfxContext ctx, VertexConsumer vc, double bx, double by, double bz,
                      float height, float width, float turn, float leanX, float leanZ,
                      int base, int tip, float alpha) {
        Matrix4f m = ctx.pose;
        // Subtracting in double before narrowing to float keeps vertex precision at large
        // coordinates.
        float ox = (float)(bx - ctx.cam.f_82479_);
        float oy = (float)(by - ctx.cam.f_82480_);
        float oz = (float)(bz - ctx.cam.f_82481_);
        // The lean uses the absolute height, so a downward spike leans the same way as an upward
        // one. Lean 0.2 with height -3 moves the tip 0.6 sideways.
        float tx = ox + leanX * Math.abs(height);
        float ty = oy + height;
        float tz = oz + leanZ * Math.abs(height);
        // Corners lie width / sqrt 2 from the centre, so the square base has side width. Width 1
        // puts the corners 0.707 out.
        float r = width * 0.7071f;
        for (int k = 0; k < 4; k++) {
            // There are four faces of a quarter turn (pi/2) each, starting at turn.
            float u0 = turn + 1.5707964f * k;
            float u1 = u0 + 1.5707964f;
            int shade = (k % 2 == 0) ? base : VfxDraw.lerpColor(0.3f, base, DEEP);
            // Each face is a quad with the tip vertex doubled, i.e. a triangle.
            VfxDraw.vtx(vc, m, ox + Mth.m_14089_(u0) * r, oy, oz + Mth.m_14031_(u0) * r, shade, alpha, 0f, 1f);
            VfxDraw.vtx(vc, m, ox + Mth.m_14089_(u1) * r, oy, oz + Mth.m_14031_(u1) * r, shade, alpha, 1f, 1f);
            VfxDraw.vtx(vc, m, tx, ty, tz, tip, alpha, 0.5f, 0f);
            VfxDraw.vtx(vc, m, tx, ty, tz, tip, alpha, 0.5f, 0f);
        }
    }

    // ---- Ice Lance --------------------------------------------------------------------------

    /**
     * A beam from the effect origin to the target point, with an ice tip and flare at the target
     * on the first ticks. Kind 1 draws a plain pulsing beam instead.
     */
    public static final class Lance extends VfxEffect {
        private final Vec3 to;
        private final int kind;
        private boolean sparked;

        public Lance(VfxPacket p) {
            super(p);
            // Missing target coordinates fall back to the packet position.
            this.to = new Vec3(p.param(0, (float)p.x()), p.param(1, (float)p.y()), p.param(2, (float)p.z()));
            this.kind = (int)p.param(3, 0);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The flag limits the spawn to the first tick.
            if (!sparked) {
                sparked = true;
                RandomSource r = level.f_46441_;
                // The chance scales with density. For kind 0, density 0.5 gives 40 percent, and
                // any density of 1.25 or more makes the spawn certain.
                if (r.m_188501_() < (kind == 1 ? 0.5f : 0.8f) * VfxParticles.density()) {
                    // One particle at the target on the first tick.
                    VfxParticles.spawn(level, kind == 1 ? 3 : 4, 0xFF000000 | color, 0.7f,
                        to.f_82479_, to.f_82480_, to.f_82481_,
                        (r.m_188500_() - 0.5) * 0.04, -0.01, (r.m_188500_() - 0.5) * 0.04);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = progress(ctx.partialTick);
            float env = 1f - t;
            Vec3 o = pos();
            if (kind == 1) {
                float flick = 0.85f + 0.15f * Mth.m_14031_((age + ctx.partialTick) * 1.3f);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), o, to,
                    0.5f * env, color, 0.5f * env, 0f, 1f);
                // The flash covers ages 0 and 1 only.
                if (age <= 1) {
                    // Flash at the target on the first ticks.
                    VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), to, 1.1f * flick, 0f, color, 0.9f);
                    VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), to, 0.6f * flick,
                        (age + ctx.partialTick) * 0.2f, color2, 1f);
                }
                return;
            }
            Vec3 axis = to.m_82546_(o);
            double len = axis.m_82553_();
            // A target equal to the origin has no direction. This also keeps the normalisation
            // below from dividing by zero.
            if (len < 1e-3) return;

            // Outer glow and bright core along the shaft.
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), o, to,
                0.45f * env, color2, 0.55f * env, 0f, 1f);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), o, to,
                0.14f * env + 0.03f, color, env, 0f, 1f);

            if (age <= 1) {
                // Ice tip ending at the target point.
                Vec3 n = axis.m_82490_(1.0 / len);
                // The tip is at most 1.5 long and never longer than the beam, so its base never
                // lies behind the origin.
                Vec3 base = to.m_82546_(n.m_82490_(Math.min(len, 1.5)));
                VfxDraw.beam(ctx, CWRenderTypes.translucent(ICE), base, to,
                    0.34f, VfxDraw.whiten(color, 0.3f), 0.95f, 0f, 0.66f);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), to, 0.5f, 0f, color, 0.9f);
            }
        }
    }

    // ---- Ice Spikes -------------------------------------------------------------------------

    /**
     * Field of ice spikes. The layout comes from a Random seeded with the packet position and
     * count, so every client draws the identical field.
     */
    public static final class Spikes extends VfxEffect {
        private final float[] ox, oz, hs, ws, turns, lx, lz, delay;
        private final int count;
        private final float rise;

        public Spikes(VfxPacket p) {
            super(p);
            float r = p.param(0, 1.5f), height = p.param(1, 2.0f);
            this.count = Mth.m_14045_((int) p.param(2, 6), 1, 40);
            this.rise = Math.max(1f, p.param(3, 3));
            // The seed uses only x, z and count, so every client builds the same field. Fields at
            // the same x and z with the same count share a layout whatever their y. Adding,
            // removing or reordering any rr draw below changes every field's layout.
            Random rr = new Random(Double.hashCode(p.x()) * 31L + Double.hashCode(p.z()) * 17L + count);
            ox = new float[count]; oz = new float[count]; hs = new float[count]; ws = new float[count];
            turns = new float[count]; lx = new float[count]; lz = new float[count]; delay = new float[count];
            for (int i = 0; i < count; i++) {
                // The square root spreads spikes evenly over the disc's area instead of bunching
                // them at the centre. rad stays below 1.
                float u = rr.nextFloat() * 6.2831855f, rad = (float)Math.sqrt(rr.nextFloat());
                ox[i] = Mth.m_14089_(u) * rad * r;
                oz[i] = Mth.m_14031_(u) * rad * r;
                // Spikes further from the center are shorter.
                hs[i] = height * (0.45f + 0.55f * rr.nextFloat()) * (1f - 0.45f * rad);
                // Heights run from 0.45 to 1 times height near the centre, scaled down to 0.55 of
                // that at the rim. Width is 20 to 34 percent of a spike's height, never under
                // 0.22.
                ws[i] = Math.max(0.22f, hs[i] * (0.20f + 0.14f * rr.nextFloat()));
                turns[i] = rr.nextFloat() * 6.2831855f;
                float lean = (0.10f + 0.30f * rr.nextFloat()) * rad; // outer spikes lean further outward
                lx[i] = Mth.m_14089_(u) * lean;
                lz[i] = Mth.m_14031_(u) * lean;
                // Delays of 0 to 2 ticks stagger the rise.
                delay[i] = rr.nextFloat() * 2f;
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // This fires once, on the tick age equals 3.
            if (age == 3) { // a particle at the tip of each spike
                RandomSource r = level.f_46441_;
                for (int i = 0; i < count; i++) {
                    if (r.m_188501_() < 0.45f * VfxParticles.density())
                        VfxParticles.spawn(level, 18, 0xFFDFF6FF, 1f,
                            x + ox[i] + lx[i] * hs[i], y + hs[i],
                            z + oz[i] + lz[i] * hs[i], 0, 0, 0);
                }
            }
            // The shatter fires one tick before render's fade begins. Fade drops below 1 only once
            // t passes duration - 6.
            if (age == duration - 7) { // shatter into shards scattered over the whole field
                RandomSource r = level.f_46441_;
                // Shards pick spikes with replacement, so one spike may get several. Count 6 at
                // density 1 gives 9 shards.
                int n = Math.round(count * 1.5f * VfxParticles.density());
                for (int j = 0; j < n; j++) {
                    int i = r.m_188503_(count);
                    VfxParticles.spawn(level, 4, 0xFF000000 | color, 0.8f,
                        x + ox[i], y + hs[i] * r.m_188501_(), z + oz[i],
                        (r.m_188500_() - 0.5) * 0.12, 0.02 + r.m_188500_() * 0.06,
                        (r.m_188500_() - 0.5) * 0.12);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float fade = Mth.m_14036_((duration - t) / 6f, 0f, 1f);
            VertexConsumer fx = ctx.buffer(CWRenderTypes.translucent(ICE));
            for (int i = 0; i < count; i++) {
                float grow = VfxDraw.easeOutBack(Mth.m_14036_((t - delay[i]) / rise, 0f, 1f))
                    * (0.3f + 0.7f * fade);
                // Spikes whose delay has not passed yet come out near zero and are skipped. The
                // 0.3 term leaves fading spikes at 30 percent of their height.
                if (grow <= 0.01f) continue;
                spike(ctx, fx, x + ox[i], y, z + oz[i], hs[i] * grow, ws[i], turns[i],
                    lx[i], lz[i], color2, VfxDraw.whiten(color, 0.5f), 0.92f * fade);
            }
            // The bright cores rise with the spikes.
            for (int i = 0; i < count; i++) {
                // The cores use the linear rise, not the eased one, and scale fully with fade.
                float grow = Mth.m_14036_((t - delay[i]) / rise, 0f, 1f) * fade;
                if (grow <= 0.01f) continue;
                Vec3 b = new Vec3(x + ox[i], y, z + oz[i]);
                Vec3 top = b.m_82520_(lx[i] * hs[i] * grow, hs[i] * grow, lz[i] * hs[i] * grow);
                // The flash is 1 when a spike starts and falls to 0.35 eight ticks later.
                float flash = 0.35f + 0.65f * Mth.m_14036_(1f - (t - delay[i]) / 8f, 0f, 1f);
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), b, top,
                    ws[i] * 0.55f, color, flash * fade, 0f, 1f);
            }
        }
    }

    // ---- Single icicle ----------------------------------------------------------------------

    public static final class Icicle extends VfxEffect {
        private final float height, size;
        private final int warn;
        private final float turn;

        public Icicle(VfxPacket p) {
            super(p);
            this.height = p.param(0, 14f);
            // The minimum of 9 keeps the fall window, which begins at warn - 8, from starting
            // before tick 1.
            this.warn = Math.max(9, (int) p.param(1, 26f));
            this.size = p.param(2, 1f);
            // The rotation comes from the position, so all clients agree. The remainder keeps it
            // within one full turn of zero.
            this.turn = (float)((p.x() * 0.7d + p.z() * 1.3d) % 6.2831854820251465d);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            if (t >= warn) return; // nothing is drawn once the icicle has landed
            // Hangs and shakes, then falls during the last 8 ticks.
            float k = Mth.m_14036_((t - (warn - 8)) / 8f, 0f, 1f);
            float h = 3.4f * size;
            // The drop is quadratic in k, so it speeds up. With height 14 and size 1, h is 3.4 and
            // the top falls 10.6 blocks. At k = 0.5 it has fallen 2.65, and at k = 1 the tip at cy
            // - h reaches y.
            double cy = y + height - (height - h) * k * k;
            // The icicle shakes only while hanging, and the shake builds up over the first half of
            // warn.
            float wob = k > 0 ? 0f : 0.05f * Mth.m_14031_(t * 2.7f) * Mth.m_14036_(t / warn * 2f, 0f, 1f);
            float arm = Mth.m_14036_(t / 5f, 0f, 1f);
            VertexConsumer fx = ctx.buffer(CWRenderTypes.translucent(ICE));
            // Negative height makes the spike point downward.
            spike(ctx, fx, x + wob, cy, z - wob, -h, 0.85f * size, turn,
                0f, 0f, color2, VfxDraw.whiten(color, 0.6f), 0.95f * arm);
            // Bright core along the icicle.
            Vec3 a = new Vec3(x, cy, z);
            Vec3 b = new Vec3(x, cy - h, z);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), a, b,
                0.3f * size, color, 0.7f * arm, 0f, 1f);
            if (k > 0) { // streak above while falling
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), a,
                    a.m_82520_(0, Math.min(6, y + height - cy), 0),
                    0.5f * size, color2, 0.35f * k, 0f, 1f);
            }
        }
    }

    // ---- Aurora Beam ------------------------------------------------------------------------

    /**
     * A standing aurora curtain rising from the ground in front of the caster, following the
     * caster's position and body yaw. With a mirror value the yaw is mirrored around it.
     */
    public static final class AuroraBeam extends VfxEffect {
        private final float length, height, mirror;
        private Entity caster;
        private float yaw, yawO;
        private Vec3 foot = Vec3.f_82478_, footO = Vec3.f_82478_;
        private boolean placed;

        public AuroraBeam(VfxPacket p) {
            super(p);
            this.length = p.param(0, 24f);
            this.height = p.param(1, 4.5f);
            this.mirror = p.param(2, Float.NaN);
        }

        @Override
        public boolean tick(ClientLevel level) {
            caster = attached(level);
            if (caster == null || !caster.m_6084_()) return true;
            // Without a mirror value the curtain follows the body yaw; with one, it is mirrored.
            float body = caster instanceof LivingEntity le ? le.f_20883_ : caster.m_146908_();
            // NaN, the default, means there is no mirror value.
            float ny = Float.isNaN(mirror) ? body : mirror - body;
            // The same applies to the yaw, so the first frame does not swing in from the field's
            // initial value.
            yawO = placed ? yaw : ny;
            yaw = ny;
            // On the first tick the previous position is set to the current one. Otherwise footO
            // would still be the zero vector, and the first frame would interpolate the curtain
            // from the world origin.
            footO = placed ? foot : caster.m_20182_();
            foot = caster.m_20182_();
            placed = true;
            // The effect's own position tracks the caster every tick.
            x = foot.f_82479_;
            y = foot.f_82480_;
            z = foot.f_82481_;
            // Particles drifting up at a random spot along the curtain.
            if (level.f_46441_.m_188501_() < 0.8f * VfxParticles.density()) {
                Vec3 rd = Vec3.m_82498_(0f, yaw);
                // Particles spawn from 2 blocks out to the curtain's length.
                double d = 2 + level.f_46441_.m_188500_() * (length - 2);
                VfxParticles.spawn(level, level.f_46441_.m_188499_() ? 19 : 0,
                    0xFF000000 | (level.f_46441_.m_188499_() ? color : color2), 0.9f,
                    foot.f_82479_ + rd.f_82479_ * d, foot.f_82480_ + level.f_46441_.m_188500_() * height,
                    foot.f_82481_ + rd.f_82481_ * d, 0, 0.04 + level.f_46441_.m_188500_() * 0.05, 0);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            // Nothing is drawn before the first tick has placed the curtain.
            if (!placed || caster == null) return;
            float t = age + ctx.partialTick;
            float alpha = Mth.m_14036_(t / 4f, 0f, 1f) * Mth.m_14036_((duration - t) / 5f, 0f, 1f);
            float ay = Mth.m_14189_(ctx.partialTick, yawO, yaw);
            Vec3 dir = Vec3.m_82498_(0f, ay);
            // This is the horizontal perpendicular of dir, used for the sideways ripple.
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 f = footO.m_165921_(foot, ctx.partialTick);
            Matrix4f pose = ctx.pose;

            // The curtain: two rippling bands, fading out upward and toward both ends.
            for (int band = 0; band < 2; band++) {
                VertexConsumer vc = ctx.buffer(CWRenderTypes.additive(AURORA));
                float speed = t * (band == 0 ? 0.021f : -0.014f);
                // There is about one segment per 1.6 blocks, at least 4. Length 24 gives 15.
                int segs = Math.max(4, Mth.m_14167_(length / 1.6f));
                float h0 = height * (band == 0 ? 1f : 0.78f);
                float a0 = alpha * (band == 0 ? 0.85f : 0.6f);
                for (int i = 0; i < segs; i++) {
                    float d0 = 1.5f + (length - 1.5f) * i / segs;
                    float d1 = 1.5f + (length - 1.5f) * (i + 1) / segs;
                    float w0 = ripple(d0, t, band), w1 = ripple(d1, t, band);
                    float x0 = (float)(f.f_82479_ + dir.f_82479_ * d0 + side.f_82479_ * w0 - ctx.cam.f_82479_);
                    float z0 = (float)(f.f_82481_ + dir.f_82481_ * d0 + side.f_82481_ * w0 - ctx.cam.f_82481_);
                    float x1 = (float)(f.f_82479_ + dir.f_82479_ * d1 + side.f_82479_ * w1 - ctx.cam.f_82479_);
                    float z1 = (float)(f.f_82481_ + dir.f_82481_ * d1 + side.f_82481_ * w1 - ctx.cam.f_82481_);
                    float floor = (float)(f.f_82480_ + 0.05 - ctx.cam.f_82480_);
                    float e0 = edge(d0), e1 = edge(d1);
                    float v = speed + d0 * 0.11f; // texture scrolls along the length
                    VfxDraw.vtx(vc, pose, x0, floor, z0, color, a0 * e0, v, 1f);
                    // The top vertices have zero alpha, which fades the curtain upward.
                    VfxDraw.vtx(vc, pose, x0, floor + h0, z0, color2, 0f, v, 0f);
                    VfxDraw.vtx(vc, pose, x1, floor + h0, z1, color2, 0f, speed + d1 * 0.11f, 0f);
                    VfxDraw.vtx(vc, pose, x1, floor, z1, color, a0 * e1, speed + d1 * 0.11f, 1f);
                }
            }
            // Bright core and glow along the ground line.
            Vec3 rr = f.m_82549_(dir.m_82490_(1.5)).m_82520_(0, 0.12, 0);
            Vec3 tip = f.m_82549_(dir.m_82490_(length)).m_82520_(0, 0.12, 0);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), rr, tip,
                0.5f, VfxDraw.whiten(color, 0.5f), alpha, -t * 0.1f, 0.25f);
            VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), rr, tip,
                1.7f, color, alpha * 0.6f, -t * 0.06f, 0.2f);

            // Link from the caster's lantern anchor to the curtain; only without a mirror value.
            Vec3 stern = Float.isNaN(mirror)
                ? Anchors.get(caster.m_19879_(), "lantern", ctx.level.m_46467_(), 2L) : null;
            if (stern != null) {
                VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), stern, rr.m_82520_(0, 1, 0),
                    0.35f, VfxDraw.whiten(color, 0.4f), alpha, 0f, 1f);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), stern,
                    1.6f + 0.2f * Mth.m_14031_(t * 0.9f), t * 0.1f, color, alpha);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), stern, 2.6f, 0f, color2, alpha * 0.6f);
            }
        }

        private static float ripple(float d, float t, int band) {
            // Two sines at different speeds make the folds wander; the ripple grows over the
            // first blocks and the second band is offset sideways.
            float w = (Mth.m_14031_(d * 0.55f + t * 0.33f + band * 2.1f) * 0.28f
                + Mth.m_14031_(d * 1.3f - t * 0.21f) * 0.10f)
                * Mth.m_14036_(d / 5f, 0f, 1f);
            // The second band sits 0.22 to the side of the first.
            return w + (band == 0 ? 0f : 0.22f);
        }

        private float edge(float d) {
            // The factor is zero at d = 1.5 and full from d = 3. Toward the far end it drops to
            // 0.15 at d = length and reaches 1 at 2.125 blocks from the end.
            return Mth.m_14036_((d - 1.5f) / 1.5f, 0f, 1f) * Mth.m_14036_((length - d) / 2.5f + 0.15f, 0f, 1f);
        }

        @Override
        public double cullDistance() {
            return 200.0;
        }
    }

    // ---- Blizzard ---------------------------------------------------------------------------

    /**
     * A snowstorm area: three rotating snow walls at different radii and speeds, swirling
     * snow particles inside, and a glowing ring at the boundary.
     */
    public static final class Blizzard extends VfxEffect {
        private final float radius, height;

        public Blizzard(VfxPacket p) {
            super(p);
            this.radius = p.param(0, 9f);
            this.height = p.param(1, 7f);
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource r = level.f_46441_;
            // Radius 9 gives 10 particles per tick at density 1. The cap of 14 is reached from a
            // radius of about 12.7.
            int n = Math.round(Math.min(14f, radius * 1.1f) * VfxParticles.density());
            for (int i = 0; i < n; i++) {
                float a = r.m_188501_() * 6.2831855f;
                float rd = (float)Math.sqrt(r.m_188501_()) * radius;
                // Velocity: a tangential component (turning with the walls) plus a small inward one.
                double out = -Mth.m_14031_(a) * 0.22 - Mth.m_14089_(a) * 0.03;
                double in = Mth.m_14089_(a) * 0.22 - Mth.m_14031_(a) * 0.03;
                // Of every 15 indices, 0, 5 and 10 use type 10; 3, 6, 9 and 12 use 21; the rest
                // use 3.
                VfxParticles.spawn(level, i % 5 == 0 ? 10 : (i % 3 == 0 ? 21 : 3),
                    0xFF000000 | color, 0.7f + r.m_188501_() * 0.6f,
                    x + Mth.m_14089_(a) * rd, y + r.m_188501_() * height, z + Mth.m_14031_(a) * rd,
                    out, -0.02 - r.m_188500_() * 0.03, in);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // The storm fades in over 12 ticks and out over the last 20.
            float alpha = Mth.m_14036_(t / 12f, 0f, 1f) * Mth.m_14036_((duration - t) / 20f, 0f, 1f);
            Vec3 o = new Vec3(x, y - 0.2, z);
            int white = VfxDraw.whiten(color, 0.6f);

            // Three snow walls at decreasing radii, alternating spin direction.
            float[] factor = {1.0f, 0.72f, 0.45f};
            for (int layer = 0; layer < factor.length; layer++) {
                float rk = radius * factor[layer];
                // Layers 0 and 2 turn one way and layer 1 the other, at 0.012, 0.018 and 0.024 per
                // tick.
                float turn = t * (0.012f + 0.006f * layer) * (layer % 2 == 0 ? 1 : -1);
                VfxDraw.wall(ctx, CWRenderTypes.translucent(SNOW), o, rk, height,
                    40, 3f + layer, turn, 1f, white, alpha * (0.5f - 0.1f * layer), white, 0f);
            }
            // The bright boundary ring of the storm.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), new Vec3(x, y + 0.06, z),
                radius - 1.2f, radius + 0.3f, 56, 4f, t * 0.01f, color2, 0f, color, alpha * 0.8f);
        }
    }

    // ---- Absolute Zero ----------------------------------------------------------------------

    /**
     * A creeping freeze telegraph around the caster with up to three stones. Each stone casts a
     * safe shadow sector; the gaps between the shadows are filled. If the caster is gone before
     * the freeze, the effect thaws out.
     */
    public static final class Absolute extends VfxEffect {
        private static final int GREEN = 0x5CFFB0;
        private final float radius;
        private final int hang;
        private final float[] angle = new float[3], dist = new float[3], half = new float[3];
        private int stones;
        private boolean thawed;
        private int thawAt = -1;

        public Absolute(VfxPacket p) {
            super(p);
            this.radius = p.param(0, 26f);
            // There are at least 10 ticks before the freeze.
            this.hang = Math.max(10, (int) p.param(1, 90f));
            for (int k = 0; k < 3; k++) {
                float dx = p.param(2 + 2 * k, 0f), dz = p.param(3 + 2 * k, 0f);
                float d = Mth.m_14116_(dx * dx + dz * dz);
                // Offsets under one block are skipped, including absent ones that default to zero.
                // Valid stones are packed into the first slots, so only indices below stones hold
                // data.
                if (d < 1f) continue;
                angle[stones] = (float) Mth.m_14136_(dz, dx);
                dist[stones] = d;
                // Half angle covered by a stone of radius 1.25 seen from the center at distance d.
                half[stones] = (float) Math.atan(1.25 / d);
                stones++;
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity c = attached(level);
            // Caster gone before the freeze: start thawing.
            if (!thawed && age < hang && entityId >= 0 && (c == null || !c.m_6084_())) {
                thawed = true;
                thawAt = age;
            }
            // Fade out over 10 ticks after thawing, then end.
            if (thawed && age - thawAt > 10) return true;
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            float died = thawed ? Mth.m_14036_(1f - (t - thawAt) / 10f, 0f, 1f) : 1f;
            boolean hanging = t >= hang && !thawed;
            float k = Mth.m_14036_(t / hang, 0f, 1f);
            // The exponent 0.8 makes early growth faster. Halfway to hang the radius is about 57
            // percent.
            float rk = radius * (hanging ? 1f : (float)Math.pow(k, 0.8));
            // The fade runs from 1 at hang to 0 at duration.
            float fade = hanging ? Mth.m_14036_(1f - (t - hang) / (duration - hang), 0f, 1f) : 0f;
            // Once frozen the fill flares up and fades out; before that it grows and pulses.
            float a = hanging ? 0.25f + 0.75f * fade : 0.16f + 0.2f * k + 0.05f * Mth.m_14031_(t * 0.5f);
            Vec3 c = new Vec3(x, y + 0.07, z);
            int col = hanging ? VfxDraw.whiten(color, 0.6f) : color;

            // Fill the arcs between the stones' shadows, sorted by angle; without stones, the full circle.
            float[] order = sorted();
            // With no stones, a single pass draws the full circle.
            for (int i = 0; i < Math.max(1, stones); i++) {
                float aw0, aw1;
                if (stones == 0) { aw0 = 0f; aw1 = 6.2831855f; }
                else {
                    // Stones are visited in angle order, so each gap runs from one stone's shadow
                    // edge to the next one's. The last gap wraps to the first stone.
                    int s0 = (int) order[i], s1 = (int) order[(i + 1) % stones];
                    aw0 = angle[s0] + half[s0];
                    aw1 = angle[s1] - half[s1];
                    while (aw1 <= aw0) aw1 += 6.2831855f; // the last one to the first one wraps around
                }
                // Fans use about 14 segments per radian of half-width, at least 6. The full circle
                // gets 43.
                float mid = (aw0 + aw1) * 0.5f, hw = (aw1 - aw0) * 0.5f;
                VfxDraw.fan(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH), c, mid, hw,
                    0f, rk, Math.max(6, (int)(hw * 14f)), col, a * died, a * died);
                VfxDraw.fan(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c, mid, hw,
                    Math.max(0f, rk - 2.2f), rk, Math.max(6, (int)(hw * 14f)),
                    VfxDraw.whiten(col, 0.4f), 0f, (hanging ? fade : 0.7f) * died);
            }

            for (int i = 0; i < stones; i++) {
                // The part of the stone's sector in front of the stone is still filled.
                float safe = Math.min(rk, dist[i] - 1.2f);
                if (safe > 0.2f) {
                    VfxDraw.fan(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH), c,
                        angle[i], half[i], 0f, safe, 4, col, a * died, a * died);
                }
                // Green edges of the shadow behind the stone; they pulse until the freeze.
                float dotted = 0.55f + 0.35f * Mth.m_14031_(t * 0.35f + i);
                float edge = (hanging ? fade : dotted) * died;
                for (int s = -1; s <= 1; s += 2) {
                    float aw = angle[i] + s * half[i];
                    Vec3 e0 = c.m_82520_(Mth.m_14089_(aw) * (dist[i] + 1f), 0.02, Mth.m_14031_(aw) * (dist[i] + 1f));
                    // Edges run from a block behind the stone to the full radius, not the current
                    // one.
                    Vec3 e1 = c.m_82520_(Mth.m_14089_(aw) * radius, 0.02, Mth.m_14031_(aw) * radius);
                    VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), e0, e1,
                        0.3f, GREEN, edge, 0f, 0.2f);
                }
                // Green glow just behind the stone marks the safe shadow.
                VfxDraw.fan(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c,
                    angle[i], half[i], dist[i] + 1f, Math.min(radius, dist[i] + 7f), 4,
                    GREEN, 0.3f * edge, 0f);
            }

            if (hanging) {
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING), c,
                    radius - 1.5f, radius, 72, 8f, t * 0.02f, col, 0f, 0xFFFFFF, fade);
            }
        }

        /**
         * Indices are kept as floats. Unused slots stay zero and are never read, because every
         * loop stops at stones.
         */
        private float[] sorted() {
            float[] o = new float[3];
            for (int i = 0; i < stones; i++) o[i] = i;
            for (int i = 0; i < stones; i++)
                for (int j = i + 1; j < stones; j++)
                    if (angle[(int) o[j]] < angle[(int) o[i]]) { float tmp = o[i]; o[i] = o[j]; o[j] = tmp; }
            return o;
        }

        @Override
        public double cullDistance() {
            return 200.0;
        }
    }

    // ---- Aurora Fall ------------------------------------------------------------------------

    /**
     * Circles telegraph the strike spots, then a light pillar falls on each. The spots come from
     * IsvardMoves.fallSpots with the packet parameters.
     */
    public static final class AuroraFall extends VfxEffect {
        private final int warn;
        /** x, z (relative to the effect origin), radius. */
        private final List<float[]> spots;

        public AuroraFall(VfxPacket p) {
            super(p);
            // There are at least 6 ticks of warning. Param 2 is used only here and is not passed
            // to fallSpots.
            this.warn = Math.max(6, (int) p.param(2, 30f));
            this.spots = IsvardMoves.fallSpots((int) p.param(0, 0f), p.param(1, 0f), p.param(3, 25f));
        }

        @Override
        public boolean tick(ClientLevel level) {
            // This fires once, on the tick age equals warn.
            if (age == warn) { // particles rise from each spot as the pillars land
                RandomSource r = level.f_46441_;
                float den = VfxParticles.density();
                for (float[] s : spots) {
                    if (r.m_188501_() < 0.6f * den)
                        VfxParticles.spawn(level, 19,
                            0xFF000000 | color, 1.2f,
                            x + s[0], y + 0.3, z + s[1],
                            (r.m_188500_() - 0.5) * 0.1, 0.12 + r.m_188500_() * 0.1, (r.m_188500_() - 0.5) * 0.1);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            if (t < warn) {
                float k = t / warn;
                float pulse = 0.55f + 0.3f * Mth.m_14031_(t * 0.7f); // pulsing edge
                for (float[] s : spots) {
                    Vec3 o = new Vec3(x + s[0], y + 0.07, z + s[1]);
                    // A disc growing from the center toward the marked edge.
                    VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH), o,
                        0f, s[2] * k, 20, 1f, 0f, color2, 0.3f, color, 0.5f);
                    VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH_EDGE), o,
                        s[2] - 0.22f, s[2], 20, 4f, t * 0.02f, color, pulse, color, pulse);
                }
                return;
            }
            float p = Mth.m_14036_((t - warn) / (duration - warn), 0f, 1f);
            // The alpha falls as (1 - p)^1.5, so at p = 0.5 it is about 0.35.
            float a = (float)Math.pow(1f - p, 1.5);
            for (float[] s : spots) {
                Vec3 o = new Vec3(x + s[0], y + 0.05, z + s[1]);
                // A wide light pillar with a white core and an expanding ring at the base.
                VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.PILLAR), o,
                    16f, s[2] * 2f * (1f - 0.4f * p), color, a, a * 0.2f, -t * 0.08f, 0.12f);
                VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), o,
                    16f, s[2] * 0.7f * (1f - p), 0xFFFFFF, a, 0f, 0f, 0.1f);
                // The ring's inner edge grows from 0.4 to 1.4 radii and its outer edge from 1 to
                // 1.8.
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING), o,
                    s[2] * (0.4f + p), s[2] * (1f + p * 0.8f), 20, 3f, 0f, color2, 0f, color, a);
            }
        }

        @Override
        public double cullDistance() {
            return 200.0;
        }
    }
}
