/*
 * Spawns particles and draws camera-relative geometry for several grave-themed client effects.
 * Each effect is a VfxEffect subclass built from a VfxPacket, whose params supply sizes, targets
 * and flags, each with a default. tick runs once per game tick: it moves the effect's x/y/z,
 * spawns particles through the level and returns a flag. Flail, Night and Trail set that flag to
 * true when their subject is gone or has faded. render runs every frame with a partial tick and
 * draws through VfxDraw and the local quad helper. Flail keeps its history of head positions in
 * tick, and Trail keeps its anchor history in render; both draw these histories as ribbons.
 */
package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.entity.combat.Anchors;
import com.melvadex.entity.combat.CombatMob;
import com.melvadex.network.VfxPacket;
import com.melvadex.registry.ModParticles;
import com.melvadex.vfx.VfxKind;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client-side visual effects for the grave-themed abilities.
 */
public final class GraveEffects {

    private static final ResourceLocation SOUL  = MelvaDexMod.id("textures/vfx/soul.png");
    private static final ResourceLocation CHAIN = MelvaDexMod.id("textures/vfx/chain.png");
    private static final ResourceLocation GRASP = MelvaDexMod.id("textures/vfx/grasp.png");
    private static final ResourceLocation COUNT = MelvaDexMod.id("textures/vfx/count_sigil.png");

    private static final int PALE  = 0xE8FFD8;
    private static final int IRON  = 0x8A8794;
    private static final int WARM  = 0xFFC060;

    private GraveEffects() {}

    /**
     * Scales the chance by the global particle density. For example, 0.9 at a density of 0.5
     * passes 45% of the time, and any chance times density of 1 or more passes on every call.
     */
    private static boolean roll(RandomSource r, float chance) {
        return r.m_188501_() < chance * VfxParticles.density();
    }

    /**
     * Spawns one soul particle tinted with color at the given scale, with vx, vy and vz as its
     * velocity.
     */
    private static void soul(ClientLevel level, Vec3 at, double vx, double vy, double vz, int color, float scale) {
        level.m_7106_(ModParticles.opts(ModParticles.SOUL, color, scale), at.f_82479_, at.f_82480_, at.f_82481_, vx, vy, vz);
    }

    /**
     * One camera-relative quad in A-D order. A and D take alphaLow, B and C take alphaHigh.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, VfxContext ctx, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int col, float alphaLow, float alphaHigh, float u0, float u1, float v0, float v1) {
        // Each corner is shifted by the camera position before the pose matrix is applied, so
        // vertex values stay small near the viewer. A gets (u0,v1), B (u0,v0), C (u1,v0) and D
        // (u1,v1), so the A–D edge maps to v1 and the B–C edge to v0.
        VfxDraw.vtx(vc, m, (float) (a.f_82479_ - ctx.cam.f_82479_), (float) (a.f_82480_ - ctx.cam.f_82480_), (float) (a.f_82481_ - ctx.cam.f_82481_), col, alphaLow, u0, v1);
        VfxDraw.vtx(vc, m, (float) (b.f_82479_ - ctx.cam.f_82479_), (float) (b.f_82480_ - ctx.cam.f_82480_), (float) (b.f_82481_ - ctx.cam.f_82481_), col, alphaHigh, u0, v0);
        VfxDraw.vtx(vc, m, (float) (c.f_82479_ - ctx.cam.f_82479_), (float) (c.f_82480_ - ctx.cam.f_82480_), (float) (c.f_82481_ - ctx.cam.f_82481_), col, alphaHigh, u1, v0);
        VfxDraw.vtx(vc, m, (float) (d.f_82479_ - ctx.cam.f_82479_), (float) (d.f_82480_ - ctx.cam.f_82480_), (float) (d.f_82481_ - ctx.cam.f_82481_), col, alphaLow, u1, v1);
    }

    /**
     * One chain, drawn twice: the links in iron, then a slightly wider additive glow pass. The
     * texture scrolls along its length by slide.
     */
    private static void chain(VfxContext ctx, Vec3 a, Vec3 b, float width, int glow, float alpha, float slide) {
        // Both passes share slide, so the glow scrolls with the links. The glow is 15% wider and
        // drawn at 55% of the alpha, so it haloes the iron pass instead of covering it.
        VfxDraw.beam(ctx, CWRenderTypes.translucent(CHAIN), a, b, width, IRON, alpha, slide, 1f);
        VfxDraw.beam(ctx, CWRenderTypes.additive(CHAIN), a, b, width * 1.15f, glow, alpha * 0.55f, slide, 1f);
    }

    /**
     * A soul wisp travelling from its spawn point to a target, shedding soul particles and trailing
     * a ribbon back toward where it came from.
     */
    public static final class Wisp extends VfxEffect {
        /**
         * Captured from the packet position at construction, before tick starts rewriting x/y/z,
         * so it stays the fixed start of the path.
         */
        private final Vec3 from = pos();
        private final Vec3 to;
        private final float size;

        public Wisp(VfxPacket p) {
            super(p);
            // Each target coordinate defaults to the spawn coordinate. A packet without params
            // therefore gives from equal to to, and the tail ribbon is then skipped.
            to = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            size = p.param(3, 0.6f);
        }

        private Vec3 at(float t) {
            // Linear progress clamped to 0..1, so the wisp rests at to once t passes duration. For
            // example, duration 20 at t 5 gives u 0.25.
            float u = Mth.m_14036_(t / duration, 0f, 1f);
            return from.m_165921_(to, u);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Moves the effect's own position along the path, so particles and anything using
            // x/y/z follow the wisp.
            Vec3 c = at(age);
            x = c.f_82479_;
            y = c.f_82480_;
            z = c.f_82481_;
            if (roll(level.f_46441_, 0.9f)) {
                // Particles scatter inside a cube whose side is size, centred on the wisp, and
                // drift upward at 0.01 per tick.
                soul(level, c.m_82520_((level.f_46441_.m_188500_() - 0.5) * size, (level.f_46441_.m_188500_() - 0.5) * size,
                        (level.f_46441_.m_188500_() - 0.5) * size), 0, 0.01, 0, color, 1f);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = at(t);
            // The flicker factor swings between 0.7 and 1.0 and scales both billboards.
            float flick = 0.85f + 0.15f * Mth.m_14031_(t * 1.7f);

            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c, size * 1.9f * flick, 0f, color, 0.6f);
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), c, size * flick, t * 0.2f, PALE, 0.9f);

            // Tail ribbon pointing back toward the start.
            Vec3 back = from.m_82546_(to);
            // Guards the normalize below against a zero-length direction when to equals from.
            if (back.m_82556_() > 1.0e-4) {
                back = back.m_82541_();
                // Three points sit 0, 1.6 and 3.4 sizes behind the head. Width tapers to 0.05 and
                // alpha to zero, and the colour changes from color to color2 at the far end.
                VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.TRAIL), new Vec3[]{
                        c, c.m_82549_(back.m_82490_(size * 1.6)), c.m_82549_(back.m_82490_(size * 3.4))}, 3,
                        new float[]{size * 0.9f, size * 0.6f, 0.05f}, new float[]{0.8f, 0.4f, 0f},
                        new int[]{color, color, color2}, 0f, 0.3f);
            }
        }

        @Override public double cullDistance() { return 96; }
    }

    /**
     * Bone hands rising out of the ground in a circle, clutching, then sinking back.
     */
    public static final class Grasp extends VfxEffect {
        private final float radius;
        /** Per hand: x offset, z offset, yaw, scale, delay in ticks. */
        private final float[][] hands;

        public Grasp(VfxPacket p) {
            super(p);
            // Radius of the ring of hands, which also sets how many hands there are and the size
            // of the ground glow.
            radius = p.param(0, 1.8f);
            // One seed from the position keeps this deterministic for every client.
            RandomSource r = RandomSource.m_216335_((long) (x * 31 + z * 17 + y));
            // The hand count grows with area. The default radius 1.8 gives (int)(3.24 * 2.4) = 7,
            // and the result is clamped to 4..14.
            int n = Mth.m_14045_((int) (radius * radius * 2.4f), 4, 14);
            hands = new float[n][5];
            for (float[] h : hands) {
                double a = r.m_188500_() * Math.PI * 2;
                // The square root of a uniform value spreads hands evenly over the disc instead of
                // bunching them at the centre. The factor 0.9 keeps them just inside the radius.
                double d = Math.sqrt(r.m_188500_()) * radius * 0.9;
                h[0] = (float) (Math.cos(a) * d);
                h[1] = (float) (Math.sin(a) * d);
                // Yaw is in radians over a full turn, scale is 0.8..1.4, and a delay of 0..4 ticks
                // staggers the rises.
                h[2] = r.m_188501_() * 6.2831855f;
                h[3] = 0.8f + r.m_188501_() * 0.6f;
                h[4] = r.m_188501_() * 4f;
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (age == 0) {
                // One burst of bone particles on the first tick.
                Vec3 c = pos();
                // The loop bound is scaled by density and compared as a float, so fractions round
                // up. For example, 12 * 0.55 = 6.6 spawns 7 bones, and density 0.5 spawns 6.
                for (int i = 0; i < 12 * VfxParticles.density(); i++) {
                    double a = level.f_46441_.m_188500_() * Math.PI * 2;
                    double d = level.f_46441_.m_188500_() * radius;
                    // Bones spawn across the disc 0.2 above the centre and are thrown upward at
                    // 0.2..0.4 with a small sideways drift.
                    level.m_7106_(ModParticles.opts(ModParticles.BONE, 0xD8CFB4, 1f),
                            c.f_82479_ + Math.cos(a) * d, c.f_82480_ + 0.2, c.f_82481_ + Math.sin(a) * d,
                            (level.f_46441_.m_188500_() - 0.5) * 0.2, 0.2 + level.f_46441_.m_188500_() * 0.2,
                            (level.f_46441_.m_188500_() - 0.5) * 0.2);
                }
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = pos();
            Matrix4f m = ctx.pose;

            // The global fade stays at 1 until the last six ticks, then falls linearly to 0 at
            // duration.
            float fade = Mth.m_14036_((float) duration - t, 0f, 6f) / 6f;

            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), c.m_82520_(0, 0.05, 0),
                    radius * 1.3f, 0f, color, 0.55f * fade);

            // Both buffers are fetched once and reused for every hand. The body pass uses white so
            // the texture keeps its own colours, and the glow pass tints with color.
            VertexConsumer body = ctx.buffer(CWRenderTypes.translucent(GRASP));
            VertexConsumer glow = ctx.buffer(CWRenderTypes.additive(GRASP));

            for (float[] h : hands) {
                // Time since this hand's delay. A hand whose delay has not yet passed draws
                // nothing.
                float e = t - h[4];
                if (e <= 0f) continue;
                // Rise, grasp (twitch), and sink back into the ground.
                float up = VfxDraw.easeOutBack(Mth.m_14036_(e / 5f, 0f, 1f))
                        * Mth.m_14036_((float) (duration - 2) - t, 0f, 6f) / 6f;
                // Height scales with the hand's own scale. up combines a 5-tick easeOutBack rise
                // with a 6-tick sink that ends 2 ticks before duration, so with duration 40 the
                // hand is fully down at t 38.
                float height = 1.7f * h[3] * up;
                // Clutch oscillates between -0.12 and 0.12 blocks and drives the lean below.
                float clutch = 0.12f * Mth.m_14031_(e * 0.9f);

                Vec3 base = c.m_82520_(h[0], 0.02, h[1]);
                // Half-width vector of the hand: 0.55 times its scale, pointing along its yaw in
                // the horizontal plane.
                Vec3 side = new Vec3(Mth.m_14089_(h[2]) * 0.55 * h[3], 0, Mth.m_14031_(h[2]) * 0.55 * h[3]);
                // Sideways lean that twitches with the clutch.
                Vec3 lean = new Vec3(-side.f_82481_, 0, side.f_82479_).m_82490_(clutch);

                // Two quads per hand, the second turned 90 degrees about the vertical, so the hand
                // has width along both horizontal axes.
                for (int k = 0; k < 2; k++) {
                    Vec3 s = k == 0 ? side : new Vec3(-side.f_82481_, 0, side.f_82479_);
                    Vec3 a = base.m_82546_(s), b = base.m_82549_(s);
                    // Top corners are raised by height and shifted by lean. v runs from 0 at the
                    // top to up at the base, so a half-risen hand shows only the upper half of the
                    // texture.
                    quad(body, m, ctx, a, a.m_82549_(lean).m_82520_(0, height, 0),
                            b.m_82549_(lean).m_82520_(0, height, 0), b, 0xFFFFFF, fade, fade, 0, 1, 0, up);
                    // The glow pass repeats the same geometry in color at 35% of the fade.
                    quad(glow, m, ctx, a, a.m_82549_(lean).m_82520_(0, height, 0),
                            b.m_82549_(lean).m_82520_(0, height, 0), b, color, 0.35f * fade, 0.35f * fade, 0, 1, 0, up);
                }
            }
        }

        @Override public double cullDistance() { return 80; }
    }

    /**
     * A chain laid between two points. As a wall it stacks three rattling chains, sheds souls and
     * lights a lane on the ground beneath.
     */
    public static final class ChainLine extends VfxEffect {
        /**
         * Fixed start of the chain, captured before anything can change x/y/z.
         */
        private final Vec3 from = pos();
        private final Vec3 to;
        private final boolean wall;

        public ChainLine(VfxPacket p) {
            super(p);
            to = new Vec3(p.param(0, (float) x), p.param(1, (float) y), p.param(2, (float) z));
            // Any param 3 above 0.5 selects the wall form. Without it the effect is a single plain
            // chain.
            wall = p.param(3, 0f) > 0.5f;
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (wall && roll(level.f_46441_, 0.5f)) {
                // Souls rising along the chain wall.
                Vec3 at = from.m_165921_(to, level.f_46441_.m_188500_());
                soul(level, at.m_82520_(0, level.f_46441_.m_188500_() * 1.6, 0), 0, 0.01, 0, color, 0.8f);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            // Fade in over two ticks, fade out over the last eight.
            float a = Mth.m_14036_(t / 2f, 0f, 1f) * Mth.m_14036_((float) duration - t, 0f, 8f) / 8f;
            // Skips drawing once nearly invisible. For example, duration 40 at t 36 gives a = 1 *
            // 4/8 = 0.5.
            if (a <= 0.01f) return;

            Vec3 end = from.m_165921_(to, Mth.m_14036_(t / 3f, 0f, 1f)); // Extends to the far end over three ticks.

            if (!wall) {
                // A plain chain slides with time at -0.2t. The wall chains below use fixed slides
                // of i * 0.37, so their links do not line up.
                chain(ctx, from, end, 0.3f, color, a, -t * 0.2f);
                return;
            }

            // Wall: three stacked chains, their ends rattling in opposite directions.
            for (int i = 0; i < 3; i++) {
                // Each chain rattles by ±0.05 blocks, phase-shifted by 2 radians per chain.
                double rattle = 0.05 * Math.sin(t * 1.3 + i * 2);
                // Chains sit 0.25, 0.95 and 1.65 blocks above the line. The rattle is added at one
                // end and subtracted at the other, so each chain tilts rather than bobbing.
                chain(ctx,
                        from.m_82520_(0, 0.25 + i * 0.7 + rattle, 0),
                        end.m_82520_(0, 0.25 + i * 0.7 - rattle, 0),
                        0.32f, color, a, i * 0.37f);
            }
            // Telegraph lane along the ground under the wall.
            VfxDraw.lane(ctx, CWRenderTypes.additive(VfxTextures.TELEGRAPH), from.m_82520_(0, 0.05, 0),
                    (float) Math.atan2(end.f_82481_ - from.f_82481_, end.f_82479_ - from.f_82479_), 0f,
                    (float) from.m_82554_(end), 0.6f, color, 0.3f * a, 0.3f * a, 0f, 1f);
        }

        @Override public double cullDistance() { return 96; }
    }

    /**
     * A flail head swung around its owner, chained to the left hand, with a ribbon through its
     * recent positions and a glow on the ground beneath.
     */
    public static final class Flail extends VfxEffect {
        private final float radius;
        private final float startYaw;
        private final float sweep;
        private final float height;
        private final boolean lantern;
        /**
         * Head positions from the most recent ticks, oldest first, capped at nine. Only tick fills
         * it.
         */
        private final Deque<Vec3> trail = new ArrayDeque<>();

        public Flail(VfxPacket p) {
            super(p);
            radius = p.param(0, 6f);
            startYaw = p.param(1, 0f);
            // Sweep is in degrees of yaw over the whole life. The default turns 200 degrees in the
            // negative direction.
            sweep = p.param(2, -200f);
            height = p.param(3, 0.7f);
            // A lantern head draws larger glow and flare billboards. Any param 4 at or below 0.5
            // turns it off.
            lantern = p.param(4, 1f) > 0.5f;
        }

        private Vec3 head(Entity owner, float t, float pt) {
            // Reach starts at 35% of radius and hits the full radius once u passes 0.13. For
            // example, radius 6 at u 0.05 gives 6 * 0.6 = 3.6.
            float u = Mth.m_14036_(t / duration, 0f, 1f);
            float reach = radius * Mth.m_14036_(0.35f + u * 5f, 0f, 1f);
            Vec3 c = owner.m_20318_(pt);
            // A direction from zero pitch and a yaw in degrees, so the head orbits in a flat
            // circle, lifted by height above the owner's position.
            Vec3 out = Vec3.m_82498_(0f, startYaw + sweep * u);
            return c.m_82549_(out.m_82490_(reach)).m_82520_(0, height, 0);
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity owner = attached(level);
            // A missing or dead owner returns true at once, before the position, trail or
            // particles are touched.
            if (owner == null || !owner.m_6084_()) return true;

            // Partial tick 1 places the head at the owner's current position for this logical
            // tick.
            Vec3 h = head(owner, age, 1f);
            x = h.f_82479_;
            y = h.f_82480_;
            z = h.f_82481_;
            trail.addLast(h);
            // Keeps at most nine past positions, dropping the oldest first.
            if (trail.size() > 9) trail.pollFirst();

            // Soul sparks off the head while it turns.
            for (int i = 0; i < 2; i++) if (roll(level.f_46441_, 0.9f)) {
                // The vertical offset runs from -0.15 to 0.35, so sparks are biased above the
                // head.
                soul(level, h.m_82520_((level.f_46441_.m_188500_() - 0.5) * 0.5, (level.f_46441_.m_188500_() - 0.3) * 0.5,
                        (level.f_46441_.m_188500_() - 0.5) * 0.5), 0, 0.02, 0, color, 1f);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            Entity owner = attached(ctx.level);
            // Without an owner there is nothing to anchor the head or chain to, so nothing is
            // drawn.
            if (owner == null) return;
            float t = age + ctx.partialTick;
            Vec3 h = head(owner, t, ctx.partialTick);

            // The chain from the left hand anchor, or from above the owner if there is none.
            Vec3 hand = Anchors.get(owner.m_19879_(), "left_hand", ctx.level.m_46467_(), 2);
            if (hand == null) hand = owner.m_20318_(ctx.partialTick).m_82520_(0, 2.2, 0);
            // The chain slides at -0.3t, so its links appear to run along it as the head swings.
            chain(ctx, hand, h, 0.26f, color, 1f, -t * 0.3f);

            // The head.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), h,
                    lantern ? 1.5f : 0.9f, 0f, color, 0.7f);
            // The flare spins with time. Its size, like the glow's, depends on the lantern flag.
            VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), h,
                    lantern ? 0.8f : 0.45f, t * 0.3f, PALE, 0.95f);

            // Ribbon through the recent head positions, widening and brightening toward the head.
            int n = trail.size();
            // A ribbon needs at least two recorded positions.
            if (n >= 2) {
                // One extra slot holds the interpolated head, so the ribbon ends where the head is
                // drawn this frame rather than at the last tick's position.
                Vec3[] pts = new Vec3[n + 1];
                float[] w = new float[n + 1], al = new float[n + 1];
                int[] col = new int[n + 1];
                int i = 0;
                for (Vec3 pnt : trail) {
                    pts[i] = pnt;
                    // k runs from 0 to (n-1)/n. With n 9, the oldest point is 0.2 wide with alpha
                    // 0, and the newest (k 0.889) is 1.0 wide with alpha about 0.59.
                    float k = i / (float) n;
                    w[i] = 0.2f + 0.9f * k;
                    al[i] = 0.75f * k * k;
                    col[i] = color;
                    i++;
                }
                // Cap the ribbon at the current head position.
                pts[n] = h;
                // The cap at the head is the widest and brightest point and is coloured PALE.
                w[n] = 1.1f;
                al[n] = 0.8f;
                col[n] = PALE;
                VfxDraw.ribbon(ctx, CWRenderTypes.additive(VfxTextures.TRAIL), pts, n + 1, w, al, col, 0f, 0.2f);
            }

            // The ground glow sits under the head but at the owner's feet height, so it stays on
            // the floor whatever the head height is.
            VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW),
                    new Vec3(h.f_82479_, owner.m_20186_() + 0.05, h.f_82481_), 1.6f, 0f, color, 0.35f);
        }

        @Override public double cullDistance() { return 96; }
    }

    /**
     * A counting sigil over the field that grows for hang ticks, marks nearby lit braziers, and then
     * bursts outward. It lifts early if the caster dies or loses the channel flag.
     */
    public static final class Night extends VfxEffect {
        private final float radius;
        /**
         * Length of the count in ticks, which sets the beam timing, fill growth and fall.
         */
        private final int hang;
        private final List<BlockPos> fires = new ArrayList<>();
        /**
         * The age at which the count was lifted early, or -1 while it still runs. It is set at
         * most once.
         */
        private int lifted = -1;

        public Night(VfxPacket p) {
            super(p);
            radius = p.param(0, 20f);
            // hang is at least 5 ticks, with a default of 80.
            hang = Math.max(5, (int) p.param(1, 80f));
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity caster = attached(level);
            // Lift early once the caster is gone, dead, or no longer holds flag 128.
            if (lifted < 0 && age > 3 && age < hang - 1
                    && !(caster instanceof CombatMob c && c.m_6084_() && c.hasFlag(128))) {
                // Recorded only while age is between 4 and hang - 2, so no check is made in the
                // first ticks or at the very end of the count.
                lifted = age;
            }
            // Once lifted, super.tick is no longer called, so age is advanced here. Scans and
            // souls stop, and true is returned once age passes lifted + 12.
            if (lifted >= 0) {
                age++;
                return age > lifted + 12;
            }
            // Braziers are rescanned every fifth tick instead of every tick, and the previous list
            // is discarded first.
            if (age % 5 == 0) {
                fires.clear();
                BlockPos c = BlockPos.m_274561_(x, y, z);
                // The horizontal scan radius is the ceiling of radius, capped at 26. The default
                // 20 covers 41 by 6 by 41 = 10,086 positions.
                int r = Math.min(26, Mth.m_14167_(radius));
                for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-r, -2, -r), c.m_7918_(r, 3, r))) {
                    // The box iterator reuses one mutable position, so each match is stored as an
                    // immutable copy.
                    if (CryptBrazierBlock.isLit(level, p)) fires.add(p.m_7949_());
                }
            }
            // Souls rising across the field while it holds.
            if (age < hang && roll(level.f_46441_, 0.8f)) {
                // Souls spawn within at most 14 blocks of the centre, even on larger fields, and
                // rise at 0.03..0.07 per tick.
                double a = level.f_46441_.m_188500_() * Math.PI * 2, d = level.f_46441_.m_188500_() * Math.min(radius, 14f);
                soul(level, pos().m_82520_(Math.cos(a) * d, 0.1, Math.sin(a) * d),
                        0, 0.03 + level.f_46441_.m_188500_() * 0.04, 0, color, 1f);
            }
            return super.tick(level);
        }

        @Override
        public void render(VfxContext ctx) {
            float t = age + ctx.partialTick;
            Vec3 c = pos();

            // Fades in over the first 10 ticks. gone fades over 10 ticks after a lift.
            float in = Mth.m_14036_(t / 10f, 0f, 1f);
            float gone = lifted >= 0 ? Mth.m_14036_(1f - (t - lifted) / 10f, 0f, 1f) : 1f;
            // Fallen: the count ran its full length without being lifted.
            boolean fallen = lifted < 0 && t >= hang;
            // After the fall, out drops from 1 to 0 over duration - hang ticks. For example, hang
            // 80 and duration 120 give 0.5 at t 100.
            float after = fallen ? t - hang : 0f;
            float out = fallen ? Mth.m_14036_(1f - after / (float) (duration - hang), 0f, 1f) : 1f;
            float a = in * gone * out;
            if (a <= 0.01f) return;

            // Fill tracks the count's progress from 0 to 1 and is held at 1 once fallen.
            float fill = fallen ? 1f : Mth.m_14036_(t / hang, 0f, 1f);
            // Sigil size is capped at 9 blocks.
            float sig = Math.min(radius, 9f);

            // Two sigils turning in opposite directions.
            RenderType count = CWRenderTypes.additive(COUNT);
            VfxDraw.groundQuad(ctx, count, c.m_82520_(0, 0.02, 0), sig, t * 0.01f, color, 0.8f * a);
            // The inner sigil is 45% of the size, sits slightly higher than the outer one and
            // turns 2.5 times faster.
            VfxDraw.groundQuad(ctx, count, c.m_82520_(0, 0.035, 0), sig * 0.45f, -t * 0.025f, color2, 0.6f * a);

            // Dark fill and soft rim grow toward the full radius as the count runs.
            float reach = radius * (0.1f + 0.9f * fill);
            // A dark disc from 0 to reach, with alpha scaled by fill while counting. For example,
            // radius 20 at fill 0.5 gives reach 11.
            VfxDraw.ring(ctx, CWRenderTypes.translucent(VfxTextures.TELEGRAPH), c.m_82520_(0, 0.012, 0),
                    0f, reach, 48, 1f, 0f, 0x020403, 0.55f * a * (fallen ? 1f : fill), 0x020403, 0.72f * a * (fallen ? 1f : 0.4f + 0.6f * fill));
            // A soft rim band from reach - 0.5 to reach + 0.2, following the disc's edge as it
            // grows.
            VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.04, 0),
                    reach - 0.5f, reach + 0.2f, 64, 12f, t * 0.01f, color, 0f, color, 0.8f * a);

            // Five beams around the sigil, lighting in turn as the count runs.
            for (int i = 0; i < 5; i++) {
                // Beam i lights at t = hang * (0.2 + 0.2i) - 2. With hang 80 that is ticks 14, 30,
                // 46, 62 and 78, and each beam grows to full height over 5 ticks.
                float lit = t - hang * (0.2f + 0.2f * i) + 2f;
                // Once the count has fallen, all five beams show at full size.
                if (lit < 0 && !fallen) continue;
                // Beams start at -90 degrees, are spaced 72 degrees apart and rotate slowly, at
                // half the sigil size from the centre.
                double ang = -Math.PI / 2 + i * Math.PI * 2 / 5 + t * 0.01;
                Vec3 at = c.m_82520_(Math.cos(ang) * sig * 0.5, 0, Math.sin(ang) * sig * 0.5);
                float grow = fallen ? 1f : Mth.m_14036_(lit / 5f, 0f, 1f);
                VfxDraw.verticalBeam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), at, 2.6f * grow, 0.5f, color, 0.8f * a, 0f, 0f, 0.2f);
                VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.FLARE), at.m_82520_(0, 0.9, 0), 0.9f * grow, t * 0.05f + i, PALE, 0.9f * a);
            }

            // Pulsing rings around each lit brazier nearby.
            float pulse = 0.75f + 0.25f * Mth.m_14031_(t * 0.35f);
            // Fixed ring radius around each brazier, independent of the field radius.
            float r = 4.5f;
            for (BlockPos f : fires) {
                // Rings and glow sit just above the brazier position, so they are not buried in
                // the block surface.
                Vec3 at = Vec3.m_82539_(f).m_82520_(0, 0.05, 0);
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), at,
                        r - 0.4f, r + 0.1f, 40, 8f, -t * 0.02f, WARM, 0f, WARM, 0.95f * a * pulse);
                VfxDraw.groundQuad(ctx, CWRenderTypes.additive(VfxTextures.GLOW), at, r * 1.25f, 0f, WARM, 0.28f * a * pulse);
            }

            // After the count: an expanding shockwave ring and a shrinking soul wall riding it.
            if (fallen) {
                // The shockwave expands to the full radius over the 10 ticks after the fall,
                // fading as it goes.
                float wave = Mth.m_14036_(after / 10f, 0f, 1f);
                VfxDraw.ring(ctx, CWRenderTypes.additive(VfxTextures.RING_SOFT), c.m_82520_(0, 0.08, 0),
                        radius * wave - 2f, radius * wave + 1f, 64, 6f, 0f, color2, 0f, color, 0.9f * (1f - wave));
                // Wall height shrinks from 5.5 at the fall to 0.5 as the wave reaches the radius.
                float grow = 5f * (1f - wave) + 0.5f;
                VfxDraw.wall(ctx, CWRenderTypes.additive(SOUL), c, radius * wave, grow, 48, 10f,
                        -after * 0.1f, 1f, color, 0.8f * (1f - wave), color2, 0f);
            }
        }

        @Override public double cullDistance() { return 128; }
    }

    /**
     * A ribbon swept between two anchor points on the owner. While the flag is set it records where
     * the anchors were each frame; each band fades out over LIFE ticks.
     */
    public static final class Trail extends VfxEffect {
        /**
         * Band lifetime in ticks. tick drops samples older than 6, one tick past full fade.
         */
        private static final float LIFE = 5f;
        private final CombatMob owner;
        private final String tip, base;
        private final int flag;
        private final boolean fire;
        /**
         * Anchor pairs recorded in render, oldest first, each stamped with game time plus partial
         * tick.
         */
        private final Deque<Sample> samples = new ArrayDeque<>();

        private record Sample(Vec3 tip, Vec3 base, float time) {}

        public Trail(CombatMob owner, String tip, String base, int flag, int color, int color2, boolean fire) {
            // Built from a packet at the owner's position carrying the owner's id and no params.
            // Because tick never calls super.tick, the trail's end is decided only by live() and
            // the samples.
            super(new VfxPacket(VfxKind.WISP, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                    new float[0], color, color2, 4000, owner.m_19879_(), 0));
            this.owner = owner;
            this.tip = tip;
            this.base = base;
            this.flag = flag;
            this.fire = fire;
        }

        private boolean live() {
            // The trail records only while the owner is alive, not removed, and holds the given
            // flag bit.
            return owner.m_6084_() && !owner.m_213877_() && owner.hasFlag(flag);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // age is advanced here because super.tick is not called.
            age++;
            x = owner.m_20185_();
            y = owner.m_20186_();
            z = owner.m_20189_();

            // Samples older than 6 ticks are dropped. The trail reports done once recording has
            // stopped and fewer than two samples remain.
            float now = level.m_46467_();
            while (!samples.isEmpty() && now - samples.peekFirst().time > 6f) samples.pollFirst();
            // Stay alive after the flag drops until the remaining samples have expired.
            return !live() && samples.size() < 2;
        }

        @Override
        public void render(VfxContext ctx) {
            float now = ctx.level.m_46467_() + ctx.partialTick;

            // Samples are taken once per frame, so band density follows the frame rate, capped at
            // 48 samples.
            if (live()) {
                long tick = ctx.level.m_46467_();
                Vec3 t = Anchors.get(owner.m_19879_(), tip, tick, 1);
                Vec3 b = Anchors.get(owner.m_19879_(), base, tick, 1);
                // Skip samples whose tip has barely moved.
                Sample last = samples.peekLast();
                // Both anchors must resolve. 0.004 is a squared distance, so the tip must move
                // about 0.063 blocks before a new sample is kept.
                if (t != null && b != null && (last == null || last.tip.m_82557_(t) > 0.004)) {
                    samples.addLast(new Sample(t, b, now));
                    if (samples.size() > 48) samples.pollFirst();
                }
            }
            // A band needs two samples, so nothing is drawn with fewer.
            if (samples.size() < 2) return;

            VertexConsumer under = ctx.buffer(CWRenderTypes.translucent(VfxTextures.TRAIL));
            VertexConsumer glow = ctx.buffer(CWRenderTypes.additive(VfxTextures.TRAIL));
            // Only fire trails add the third, soul-textured body pass. Otherwise body is null and
            // that pass is skipped.
            VertexConsumer body = fire ? ctx.buffer(CWRenderTypes.additive(GraveEffects.SOUL)) : null;
            Matrix4f m = ctx.pose;

            // Fire trails are drawn stronger. The under pass uses half of this value and the glow
            // pass uses all of it.
            float strength = fire ? 0.95f : 0.6f;
            Sample prev = null;
            for (Sample s : samples) {
                if (prev != null) {
                    // Each band end fades linearly over LIFE ticks. A sample 2.5 ticks old gives
                    // 0.5, squared to 0.25, so a non-fire glow edge there has alpha 0.6 * 0.25 =
                    // 0.15.
                    float a0 = Mth.m_14036_(1f - (now - prev.time) / LIFE, 0f, 1f);
                    float a1 = Mth.m_14036_(1f - (now - s.time) / LIFE, 0f, 1f);
                    if (a0 > 0f || a1 > 0f) {
                        band(under, m, ctx, prev, s, color2, 0.5f * strength * a0 * a0, 0.5f * strength * a1 * a1, a0, a1);
                        band(glow, m, ctx, prev, s, color, strength * a0 * a0, strength * a1 * a1, a0, a1);
                        if (body != null)
                            band(body, m, ctx, prev, s, color, 0.7f * a0, 0.7f * a1, a0 + now * 0.05f, a1 + now * 0.05f);
                    }
                }
                // Each band spans the previous sample and this one, so n samples give n - 1 bands.
                prev = s;
            }
        }

        /** A->B: the base end dimmed at v=1, the tip at full alpha at v=0. */
        private static void band(VertexConsumer vc, Matrix4f m, VfxContext ctx, Sample a, Sample b,
                                 int color, float alphaA, float alphaB, float ua, float ub) {
            // The fade value doubles as u, so the texture stretches along the trail by age, and
            // the fire pass adds now * 0.05 so its texture scrolls. Base corners get 15% of the
            // alpha.
            vtx(vc, m, ctx, a.base, color, alphaA * 0.15f, ua, 1f);
            vtx(vc, m, ctx, a.tip,  color, alphaA,         ua, 0f);
            vtx(vc, m, ctx, b.tip,  color, alphaB,         ub, 0f);
            vtx(vc, m, ctx, b.base, color, alphaB * 0.15f, ub, 1f);
        }

        private static void vtx(VertexConsumer vc, Matrix4f m, VfxContext ctx, Vec3 p, int color, float alpha, float u, float v) {
            // Shifts the point by the camera position before VfxDraw.vtx, like the shared quad
            // helper.
            VfxDraw.vtx(vc, m, (float) (p.f_82479_ - ctx.cam.f_82479_), (float) (p.f_82480_ - ctx.cam.f_82480_),
                    (float) (p.f_82481_ - ctx.cam.f_82481_), color, alpha, u, v);
        }

        @Override public double cullDistance() { return 96; }
    }
}
