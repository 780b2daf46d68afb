/*
 * Draws the event layer of the sky from shared SkyState values: aurora ribbons, shooting stars and
 * drifting cinders. aurora opens one additive graded layer and fills it with ribbon strips before
 * a single end call, and ribbon carries the previous segment's edge in static fields between loop
 * steps. meteors scans hashed time slots, so which meteors appear depends only on game time, a
 * per-stream salt and the slot index. force stores a seed, game time and camera yaw in static
 * fields, and meteors then draws that fireball for 75 ticks. cinders draws the prebuilt ember mesh
 * as one or two looping fields.
 */
package com.melvadex.client.sky;

import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** The event layer — aurora curtains, shooting stars from a deterministic per-slot hash, and
 *  falling cinders. */
final class SkyEvents
{
    private SkyEvents() {}

    private static final float DEG = 0.017453292F;
    private static final float[] WHITE = {1, 1, 1};

    // ---------------- aurora curtains ----------------

    /** Curtain template: center yaw, span, foot elevation, height (all degrees), phase. */
    private static final float[][] CURTAINS = {
            {180, 150, 30, 26, 0.0F},
            { 40, 120, 52, 28, 4.2F},
            {150, 110, 44, 24, 2.1F},
            {235, 100, 22, 22, 5.7F},
    };
    // aurora hue palette, cycled along each band
    private static final float[][] HUES = {
            {0.120F, 1.0F, 0.50F},
            {0.150F, 0.95F, 0.82F},
            {0.140F, 1.0F, 0.56F},
            {1.0F, 0.36F, 0.70F},
            {0.160F, 0.98F, 0.70F},
            {1.0F, 0.80F, 0.36F},
    };

    // previous segment's foot/head edge, carried between ribbon() iterations
    private static float px, py, pz, qx, qy, qz, pr, pg, pb, qr, qg, qb, pu;

    static void aurora(SkyQuality q)
    {
        // Nothing is drawn when the aurora is nearly dark or turned off in the client config.
        if (SkyState.auroraLight < 0.01F || !ClientConfig.skyAurora())
        {
            return;
        }
        int curtains = q == SkyQuality.HIGH ? 4 : q == SkyQuality.MEDIUM ? 3 : 2;
        int segs = q == SkyQuality.LOW ? 24 : 44;
        // Wrapping the time before the float cast keeps its magnitude small, so the phase terms
        // below keep their precision.
        float t = (float) (SkyState.time % 1000000.0), a = SkyState.auroraLight;

        SkyDraw.additive();
        // White lit and shade with grade 0 make the fallback tint lerp(0, 1, lit) equal 1, so
        // ribbon vertex colors pass through unchanged.
        SkyDraw.layer(SkyAssets.AURORA, WHITE, WHITE, 0, 1, 0);
        for (int k = 0; k < curtains; k++)
        {
            float[] c = CURTAINS[k];
            // The first pass is a broad, slowly scrolling sheet. From MEDIUM quality up, a
            // brighter second pass adds finer streaks (repeat 3.4) that scroll the other way.
            ribbon(c, k, segs, t, a * 0.80F, 1.1F, 0.00035F, 1.28F);
            if (q.atLeast(SkyQuality.MEDIUM))
            {
                ribbon(c, k, segs, t, a * 1.25F, 3.4F, -0.0011F, 1.0F);
            }
        }
        SkyDraw.end();
    }

    private static void ribbon(float[] c, int k, int segs, float t, float power, float repeat, float scroll, float tall)
    {
        // segs + 1 edges give segs quads. Step 0 only records its edge, because the quad needs the
        // previous edge too.
        for (int i = 0; i <= segs; i++)
        {
            float s = (float) i / segs;
            float ph = c[4];
            // the curtain's yaw and foot elevation wander with slow waves
            float yaw = (c[0] + (s - 0.5F) * c[1] + 2.5F * Mth.m_14031_(s * 9 + t * 0.017F + ph)) * DEG;
            float foot = (c[2] + 6.0F * Mth.m_14031_(s * 5.1F + t * 0.011F + ph)
                    + 2.5F * Mth.m_14031_(s * 13 + t * 0.023F + ph * 2)) * DEG;
            // The head is capped at 76 degrees of elevation, so a tall curtain cannot reach the
            // zenith.
            float head = Math.min(76.0F * DEG,
                    foot + c[3] * tall * (0.85F + 0.15F * Mth.m_14031_(s * 7 - t * 0.009F + ph)) * DEG);
            float lean = yaw + 2.0F * DEG; // the head is offset slightly in yaw from the foot

            float x0 = SkyDraw.dirX(yaw, foot) * SkyDraw.R, y0 = Mth.m_14031_(foot) * SkyDraw.R, z0 = SkyDraw.dirZ(yaw, foot) * SkyDraw.R;
            float x1 = SkyDraw.dirX(lean, head) * SkyDraw.R, y1 = Mth.m_14031_(head) * SkyDraw.R, z1 = SkyDraw.dirZ(lean, head) * SkyDraw.R;

            // palette sweep along the band, drifting over time
            float h = s * 2.2F + t * 0.0009F + k * 1.3F;
            int h0 = Mth.m_14143_(h);
            float hf = SkyState.ease(h - h0);
            // floorMod keeps the index in range even if h is negative. Example: h = 3.4 gives h0 =
            // 3, blending HUES[3] into HUES[4] with ease(0.4).
            float[] a = HUES[Math.floorMod(h0, HUES.length)], b = HUES[Math.floorMod(h0 + 1, HUES.length)];
            float blood = SkyState.blood; // blood moon pulls the curtains toward crimson
            float lr = Mth.m_14179_(blood, Mth.m_14179_(hf, a[0], b[0]), 1.0F);
            float lg = Mth.m_14179_(blood, Mth.m_14179_(hf, a[1], b[1]), 0.22F);
            float lb = Mth.m_14179_(blood, Mth.m_14179_(hf, a[2], b[2]), 0.30F);

            // sqrt(sin(pi*s)) fades the band to zero at both ends: s = 0.5 gives 1, s = 0 gives 0.
            // The max guards against sin(pi) rounding slightly below zero.
            float ends = (float) Math.sqrt(Math.max(0.0F, Mth.m_14031_(s * (float) Math.PI)));
            float glow = power * ends * (0.55F + 0.45F * Mth.m_14031_(s * 21 + t * 0.04F + ph * 3));
            float r0 = lr * glow, g0 = lg * glow, b0 = lb * glow;
            // head edge color shifted toward violet
            float r1 = Mth.m_14179_(0.60F, lr, 0.72F) * glow, g1 = Mth.m_14179_(0.60F, lg, 0.26F) * glow, b1 = Mth.m_14179_(0.60F, lb, 1.0F) * glow;
            // The texture coordinate scales with the curtain span, so wider curtains repeat more.
            // Example: span 150 and repeat 1.1 give 1.65 texture widths across the band.
            float u = s * repeat * c[1] / 100.0F + t * scroll + k * 0.37F;

            if (i > 0)
            {
                // Vertex order is previous head, previous foot, current foot, current head, with v
                // = 0 at the head and 1 at the foot.
                SkyDraw.v(qx, qy, qz, pu, 0, qr, qg, qb, 1); SkyDraw.v(px, py, pz, pu, 1, pr, pg, pb, 1);
                SkyDraw.v(x0, y0, z0, u, 1, r0, g0, b0, 1); SkyDraw.v(x1, y1, z1, u, 0, r1, g1, b1, 1);
            }
            px = x0; py = y0; pz = z0; qx = x1; qy = y1; qz = z1;
            pr = r0; pg = g0; pb = b0; qr = r1; qg = g1; qb = b1; pu = u;
        }
    }

    // ---------------- shooting stars (deterministic showers) ----------------

    private static long forcedAt = Long.MIN_VALUE;
    private static float forcedYaw;

    /**
     * Stores the seed and start tick and aims the fireball along the camera's current yaw.
     * forcedAt is never cleared, so an old force only stops drawing once its age passes 75.
     */
    static void force(long seed)
    {
        forcedSeed = seed;
        forcedAt = SkyState.gameTime;
        forcedYaw = Minecraft.m_91087_().f_91063_.m_109153_().m_90590_() * DEG;
    }

    private static long forcedSeed;

    private static final float[][] TRAILS = {{0.86F, 0.92F, 1.0F}, {0.86F, 0.92F, 1.0F}, {1.0F, 0.92F, 0.72F},
            {0.62F, 1.0F, 0.90F}, {1.0F, 0.72F, 0.84F}};

    /** splitmix-style 64-bit mixer. */
    private static long mix(long z)
    {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    static void meteors(SkyQuality q)
    {
        if (!ClientConfig.skyShootingStars())
        {
            return;
        }
        // fade out in daylight, rain and cinders
        float seen = SkyState.step(0.0F, -0.22F, SkyState.sunH) * (1.0F - SkyState.rain) * (1.0F - 0.6F * SkyState.cinder);
        if (seen < 0.02F)
        {
            return;
        }
        float shower = SkyState.starfall; // a shower brightens and thickens the stream

        SkyDraw.additive();
        // Arguments are salt, slot period in ticks, longest life to look back over, per-slot
        // chance, fireball flag, visibility and burst size.
        stream(1, 150, 26, 0.55F, false, seen, 1);                    // sporadics
        if (shower > 0.02F)
        {
            stream(2, 18, 26, 0.75F * shower, false, seen, 1);       // shower meteors
            if (q.atLeast(SkyQuality.MEDIUM))
            {
                stream(3, 31, 26, 0.55F * shower, false, seen, 1);
                stream(4, 211, 40, 0.60F * shower, false, seen, 3);  // bursts of 3 staggered meteors
            }
        }
        // Fireballs keep a base 5% chance per 520-tick slot even without a shower.
        stream(6, 520, 75, 0.05F + 0.75F * shower, true, seen, 1);        // rare large fireballs

        // forced fireball, aimed along the camera's yaw
        if (forcedAt != Long.MIN_VALUE)
        {
            // The partial tick makes the motion smooth between game ticks.
            float age = SkyState.gameTime - forcedAt + SkyState.partial;
            if (age >= 0 && age <= 75.0F)
            {
                meteor(mix(forcedSeed), age, 68, true, Math.max(seen, 0.6F), forcedYaw);
            }
        }
        // Resets the shader color, because each meteor leaves its own tint set.
        SkyDraw.color(1, 1, 1, 1);
    }

    /**
     * Each period-long slot is hashed. The low 16 bits decide against chance whether the slot
     * holds a meteor. Slots are scanned back far enough that a meteor started earlier is still
     * drawn: period 18 and longest 26 give back = 2, so three slots are checked.
     */
    private static void stream(int salt, long period, int longest, float chance, boolean big, float seen, int burst)
    {
        long now = SkyState.gameTime;
        long slot = Math.floorDiv(now, period);
        long back = longest / period + 1;
        for (long k = slot - back; k <= slot; k++)
        {
            long h = mix(k * -7046029254386353131L + salt * 104729L);
            if (((h & 0xFFFF) / 65535.0F) >= chance)
            {
                continue;
            }
            // Bits above 16 place the start somewhere within the slot.
            long start = k * period + Math.floorMod(h >>> 16, period);
            for (int j = 0; j < burst; j++)
            {
                long each = j == 0 ? h : mix(h + j); // staggered companions each get their own hash
                // Fireballs live 55 to 70 ticks and ordinary meteors 15 to 22, taken from four or
                // three hash bits.
                float life = big ? 55 + ((each >>> 40) & 0xF) : 15 + ((each >>> 40) & 7);
                // Burst companions start 5 ticks apart.
                float age = now - start - j * 5 + SkyState.partial;
                if (age >= 0 && age <= life)
                {
                    // NaN as the aim means the yaw comes from the hash.
                    meteor(each, age, life, big, seen, Float.NaN);
                }
            }
        }
    }

    private static void meteor(long h, float age, float life, boolean big, float seen, float towards)
    {
        // Four 10-bit fields of the hash set yaw, elevation, heading and arc length, each in 0..1.
        float u1 = ((h >>> 8) & 1023) / 1023.0F, u2 = ((h >>> 18) & 1023) / 1023.0F,
                u3 = ((h >>> 28) & 1023) / 1023.0F, u4 = ((h >>> 38) & 1023) / 1023.0F;

        float yaw = Float.isNaN(towards) ? u1 * 6.2831855F : towards + (u1 - 0.5F) * 0.5F; // forced meteors aim along the given yaw
        // Fireballs appear at 42 to 68 degrees of elevation and ordinary meteors at 26 to 74.
        float el = (big ? 42 + u2 * 26 : 26 + u2 * 48) * DEG;
        float dx = SkyDraw.dirX(yaw, el), dy = Mth.m_14031_(el), dz = SkyDraw.dirZ(yaw, el);

        // travel direction in the tangent plane, turned by the heading angle
        float rx = -dz, rz = dx, rl = Mth.m_14116_(rx * rx + rz * rz);
        rx /= rl; rz /= rl;
        float ux = -rz * dy, uy = rz * dx - rx * dz, uz = rx * dy; // up = right x d
        float heading = (u3 - 0.5F) * 2.2F;
        // Heading 0 sends the meteor straight down the sky along minus up. The range of about ±1.1
        // rad tilts it toward either side.
        float tx = rx * Mth.m_14031_(heading) - ux * Mth.m_14089_(heading), ty = -uy * Mth.m_14089_(heading), tz = rz * Mth.m_14031_(heading) - uz * Mth.m_14089_(heading);

        float arc = (big ? 46 + u4 * 24 : 15 + u4 * 19) * DEG;
        // The head sweeps arc * p along a great circle. The tail trails 55% (fireball) or 42% of
        // the arc behind it and stays at the start point until the head has moved that far.
        float p = age / life, headAng = arc * p, tailAng = Math.max(0.0F, headAng - arc * (big ? 0.55F : 0.42F));
        float hx = dx * Mth.m_14089_(headAng) + tx * Mth.m_14031_(headAng), hy = dy * Mth.m_14089_(headAng) + ty * Mth.m_14031_(headAng), hz = dz * Mth.m_14089_(headAng) + tz * Mth.m_14031_(headAng);
        float lx = dx * Mth.m_14089_(tailAng) + tx * Mth.m_14031_(tailAng), ly = dy * Mth.m_14089_(tailAng) + ty * Mth.m_14031_(tailAng), lz = dz * Mth.m_14089_(tailAng) + tz * Mth.m_14031_(tailAng);
        // The meteor is skipped once its head is near the horizon, with sin(elevation) below 0.03.
        if (hy < 0.03F)
        {
            return;
        }
        // trail width axis: normal of the plane the arc travels in
        float nx = dy * tz - dz * ty, ny = dz * tx - dx * tz, nz = dx * ty - dy * tx;
        float w = big ? 2.1F : 0.95F;
        // The top 16 bits pick a trail color. The first two entries are equal, so pale blue comes
        // up twice as often as each other color.
        float[] c = TRAILS[(int) ((h >>> 48) & 0xFFFF) % TRAILS.length];
        // Brightness follows sin(pi*p)^0.6, so it peaks at mid-life and is zero at both ends.
        float bright = (float) Math.pow(Math.max(0.0F, Mth.m_14031_(Math.min(1.0F, p) * (float) Math.PI)), 0.6) * seen * (big ? 1.0F : 0.85F);
        float red = SkyState.blood;

        SkyDraw.tex(SkyAssets.STREAK);
        // The blood moon pulls green toward 0.55 and blue toward 0.50, leaving red, so the streak
        // turns warm.
        SkyDraw.color(c[0], Mth.m_14179_(red, c[1], 0.55F), Mth.m_14179_(red, c[2], 0.50F), bright);
        float R = SkyDraw.R;
        // The tail end is 0.4 times the head's width, and u runs from 0 at the tail to 1 at the
        // head.
        SkyDraw.v(lx * R - nx * w * 0.4F, ly * R - ny * w * 0.4F, lz * R - nz * w * 0.4F, 0, 0);
        SkyDraw.v(lx * R + nx * w * 0.4F, ly * R + ny * w * 0.4F, lz * R + nz * w * 0.4F, 0, 1);
        SkyDraw.v(hx * R + nx * w, hy * R + ny * w, hz * R + nz * w, 1, 1);
        SkyDraw.v(hx * R - nx * w, hy * R - ny * w, hz * R - nz * w, 1, 0);
        SkyDraw.end();

        if (big)
        {
            // head flare rising from 0.80 to a peak at 0.93 of its life, then fading out by the end
            float burst = SkyState.step(0.80F, 0.93F, p) * SkyState.step(1.0F, 0.93F, p);
            SkyDraw.tex(SkyAssets.GLOW);
            SkyDraw.color(c[0], Mth.m_14179_(red, c[1], 0.55F), Mth.m_14179_(red, c[2], 0.50F), Math.min(1.0F, bright * 0.8F + burst * seen));
            // The flare grows from 3.6 to 29.6 half-size at the burst peak.
            float size = 3.6F + 26.0F * burst;
            SkyDraw.sprite(hx, hy, hz, size, size, 0, 0, 0, 1, 1);
            SkyDraw.end();
        }
    }

    // ---------------- falling cinders ----------------

    /** Ember field scrolling downward, faded by the cinder strength; a second, smaller and faster
     *  field is added on high quality. */
    static void cinders(PoseStack pose, Matrix4f projection, SkyQuality q)
    {
        // With no cinder strength, no field is drawn.
        if (SkyState.cinder < 0.01F)
        {
            return;
        }
        SkyDraw.additive();
        // One alpha from the cinder strength is applied to both fields.
        SkyDraw.color(1, 1, 1, SkyState.cinder * 0.95F);
        field(pose, projection, 0.55, 0, 1.0F);
        if (q == SkyQuality.HIGH)
        {
            field(pose, projection, 0.90, 1.3F, 0.62F);
        }
        SkyDraw.color(1, 1, 1, 1);
    }

    private static void field(PoseStack pose, Matrix4f projection, double speed, float turn, float scale)
    {
        // The offset wraps every 170 units, the same spacing as the two copies, so the wrap is not
        // visible.
        float fall = (float) ((SkyState.time * speed) % 170.0); // fall offset, wraps every 170 units
        for (int copy = 0; copy < 2; copy++) // two copies 170 apart so the field loops seamlessly
        {
            pose.m_85836_();
            // Each field turns slowly about the vertical axis. turn offsets the second field so
            // the two fields do not line up.
            pose.m_252781_(Axis.f_252436_.m_252961_(turn + (float) ((SkyState.time * 0.0006) % 6.2831854820251465)));
            pose.m_85841_(scale, 1.0F, scale);
            // The copies sit at 170 * copy - 40 - fall, so one copy covers the span the other has
            // left.
            pose.m_252880_(0.0F, -fall + copy * 170.0F - 40.0F, 0.0F);
            // colored = true selects the position-texture-color shader, so the mesh's own vertex
            // colors are used.
            SkyDraw.mesh(SkyAssets.embers(), pose.m_85850_().m_252922_(), projection, SkyAssets.EMBER, true);
            pose.m_85849_();
        }
    }
}
