package com.melvadex.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Lightsaber-<em>style</em> blades, hand-rolled: a layered, flickering
 * blade core (deep saturated outer → colour → near-white spine, so even a black
 * "dark side" blade is a legible vivid cylinder rather than an additively-invisible
 * smudge), a hilt bloom + diffuse "lit" haze along the blade, and a dynamic
 * sabre ARC trail in the sweep plane (wide deep-hued swept band + bright colour edge, in
 * the blade's colour) that only fires when the motion is fast enough to read as a swing.
 *
 * <p>Per-owner state is keyed by entity id and blade slot, so several wielders each get
 * their own flickering blades and trail. Owners are reaped once their blades stop being
 * fed and their trail has faded.</p>
 */
public final class SaberFx {
    private SaberFx() {}

    private static final float TRAIL_LIFE = 3.6F;     // ticks a swept arc lingers

    private record Sample(Vec3 hilt, Vec3 tip, float time) {}

    private static final class Blade {
        Vec3 hilt = Vec3.f_82478_;
        Vec3 tip = Vec3.f_82478_;
        float lit;
        int color;        // blade colour, RRGGBB
        int deep;         // deep saturated base of the same colour
        int seenFrame = -1;
        float seenTime;
        final ArrayDeque<Sample> trail = new ArrayDeque<>();
    }

    // Keyed by the (wielder entity id, blade slot) pair packed into a long.
    private static final Map<Long, Blade> BLADES = new HashMap<>();
    private static int frame;

    private static float now() {
        // Milliseconds to ticks at 50 ms per tick. The modulo wraps the clock every 100,000,000
        // ms, so values stay below 2,000,000 ticks.
        return (Util.m_137550_() % 100_000_000L) / 50.0f;
    }

    /**
     * Record a saber blade for this frame.
     *
     * @param ownerId wielder entity id (blade state rides the entity)
     * @param slot    blade slot
     * @param hilt    the hilt (hand) point
     * @param tip     the far tip position at full length
     * @param length  0..1 ignition
     * @param color   blade colour, RRGGBB
     * @param deep    deep saturated base colour, RRGGBB
     */
    public static void record(int ownerId, int slot, Vec3 hilt, Vec3 tip, float length, int color, int deep) {
        // The slot fills the low 3 bits, so keys stay distinct only for slots 0..7. For example,
        // owner 5, slot 2 packs to 42.
        Blade b = BLADES.computeIfAbsent((long) ownerId << 3 | slot, k -> new Blade());
        float t = now();
        // Below 2% ignition the blade counts as off. seenTime is not refreshed here, so render()
        // can still reap the owner 20 ticks after it was last lit.
        if (length < 0.02f) {
            b.trail.clear();
            b.lit = 0;
            b.seenFrame = frame;
            return;
        }
        // Scales the hilt-to-tip vector by ignition. For example, length 0.5 puts the end midway
        // along the blade.
        Vec3 end = hilt.m_82549_(tip.m_82546_(hilt).m_82490_(length));
        // A long gap since it was last fed — or a teleport-sized jump — same as a fresh
        // ignition: drop the stale trail so no phantom streak bridges the discontinuity.
        if (b.seenFrame < frame - 2
                || (!b.trail.isEmpty() && b.trail.peekFirst().tip.m_82557_(end) > 36.0)) {
            b.trail.clear();
        }
        b.hilt = hilt;
        b.tip = end;
        b.lit = length;
        b.color = color & 0xFFFFFF;
        b.deep = deep & 0xFFFFFF;
        b.seenFrame = frame;
        b.seenTime = t;
        // The trail is ordered newest first and capped at 48 samples, dropping the oldest.
        b.trail.addFirst(new Sample(hilt, end, t));
        while (b.trail.size() > 48) {
            b.trail.removeLast();
        }
    }

    static boolean hasWork() {
        return !BLADES.isEmpty();
    }

    static void clear() {
        BLADES.clear();
    }

    static void render(VfxContext ctx) {
        float t = now();
        Iterator<Blade> it = BLADES.values().iterator();
        while (it.hasNext()) {
            Blade b = it.next();
            // Age out the swept trail.
            while (!b.trail.isEmpty() && t - b.trail.peekLast().time > TRAIL_LIFE) {
                b.trail.removeLast();
            }
            // Live only if recorded since the last render() advanced frame. Calls to record() must
            // therefore come before render() within a frame.
            boolean live = b.seenFrame == frame && b.lit > 0.02f;
            // Once the whole arc has dissipated and the blade is gone, reap the owner.
            if (!live && b.trail.size() < 2) {
                // Keeps the entry for 20 ticks after the last lit record. Until then hasWork()
                // stays true.
                if (t - b.seenTime > 20.0f) {
                    it.remove();
                }
                continue;
            }
            trail(ctx, b, t);
            if (live) {
                blade(ctx, b, t);
            }
        }
        frame++;
    }

    private static void blade(VfxContext ctx, Blade b, float t) {
        // Flickering power, then a hilt bloom + a long soft "lit" haze so the blade
        // visibly illuminates the space around it.
        float pow = 1.0f + 0.06f * Mth.m_14031_(t * 1.9f) + 0.04f * Mth.m_14031_(t * 5.3f + b.color);

        Vec3 hilt = b.hilt;
        Vec3 tip = b.tip;

        // Layered flat blade ribbon: deep saturated outer → colour middle → near-white spine.
        VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), hilt, tip, 0.62f * pow, b.deep, 0.42f, 0.0f, 0.20f);
        VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM), hilt, tip, 0.30f * pow, b.color, 0.95f, 0.0f, 0.20f);
        VfxDraw.beam(ctx, CWRenderTypes.additive(VfxTextures.BEAM_CORE), hilt, tip, 0.13f, VfxDraw.whiten(b.color, 0.88f), 1.0f, 0.0f, 0.20f);

        // Tip + hilt blooms.
        VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), tip, 0.24f * pow, 0.0f, b.color, 0.90f);
        VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), hilt, 0.20f, 0.0f, VfxDraw.whiten(b.color, 0.6f), 0.80f);

        // Diffuse "lit" haze around the running blade — reads as light actually being cast.
        Vec3 mid = hilt.m_82549_(tip).m_82490_(0.5);
        VfxDraw.billboard(ctx, CWRenderTypes.additive(VfxTextures.GLOW), mid, 1.5f * pow, 0.0f, b.deep, 0.16f);
    }

    // ---- swept trail --------------------------------------------------------------

    private static void trail(VfxContext ctx, Blade b, float t) {
        if (b.trail.size() < 2) {
            return;
        }
        VertexConsumer vc = ctx.buffer(CWRenderTypes.ADDITIVE_FLAT);
        Matrix4f pose = ctx.pose;

        // The trail iterates newest to oldest, so prev is always the newer sample and prev.time -
        // cur.time is not negative.
        Sample prev = null;
        float prevFade = 0;
        for (Sample cur : b.trail) {
            float age = (t - cur.time) / TRAIL_LIFE;
            // Aging at the start of render() keeps age within 0..1. For example, age 0.5 gives
            // fade 0.25.
            float fade = (1.0f - age) * (1.0f - age); // quadratic fade → long soft tail

            if (prev != null) {
                // Tip speed across this segment (blocks per tick). Only fast motion reads
                // as a dynamic sabre arc; a slow drift scores ~0 and draws nothing. The
                // band colours below are blade-coloured, so the arc is tinted by the blade
                // that swept it (including black), not a fixed white.
                float dt = Math.max(0.02f, prev.time - cur.time);
                float speed = (float) prev.tip.m_82554_(cur.tip) / dt;
                // Ramps from 0 at 0.22 blocks/tick to full at 0.72. For example, a speed of 0.47
                // gives 0.5.
                float strength = Mth.m_14036_((speed - 0.22f) / 0.50f, 0.0f, 1.0f);
                if (strength > 0.01f) {
                    float f0 = prevFade * strength;
                    float f1 = fade * strength;
                    // Width-graded arc: wide faint deep-hued swept band (carries the sweep
                    // plane and reads inky-dark for a black blade) + a bright colour edge,
                    // so even a dark blade throws a visible arc through the air.
                    band(vc, pose, ctx, prev, cur, 0.25f, 1.00f, b.deep, 0.0f, b.color, 0.55f, f0, f1);
                    band(vc, pose, ctx, prev, cur, 0.82f, 1.00f, b.color, 0.25f, VfxDraw.whiten(b.color, 0.7f), 0.95f, f0, f1);
                }
            }
            prev = cur;
            prevFade = fade;
        }
    }

    /**
     * A quad-strip band between two trail cross-sections, interpolating blade position
     * between hilt and tip at {@code tA}→{@code tB} of the way along (0 = hilt … 1 = tip).
     * {@code f0}/{@code f1} are the trail fade at the newer/older sample.
     */
    private static void band(VertexConsumer vc, Matrix4f m, VfxContext ctx, Sample a, Sample b, float tA, float tB,
                             int colInA, float alphaInA, int colOutA, float alphaOutA, float f0, float f1) {
        Vec3 a0 = a.hilt.m_165921_(a.tip, tA);
        Vec3 a1 = a.hilt.m_165921_(a.tip, tB);
        Vec3 b0 = b.hilt.m_165921_(b.tip, tA);
        Vec3 b1 = b.hilt.m_165921_(b.tip, tB);
        // Vertices are emitted in the order a0, a1, b1, b0, so the quad's edges go around its
        // outline without crossing.
        vertex(vc, m, ctx, a0, colInA, alphaInA * f0);
        vertex(vc, m, ctx, a1, colOutA, alphaOutA * f0);
        vertex(vc, m, ctx, b1, colOutA, alphaOutA * f1);
        vertex(vc, m, ctx, b0, colInA, alphaInA * f1);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, VfxContext ctx, Vec3 p, int col, float alpha) {
        // Positions are sent relative to the camera, matching the pose matrix.
        VfxDraw.vtxFlat(vc, m,
                (float) (p.f_82479_ - ctx.cam.f_82479_), (float) (p.f_82480_ - ctx.cam.f_82480_), (float) (p.f_82481_ - ctx.cam.f_82481_),
                col, alpha);
    }
}
