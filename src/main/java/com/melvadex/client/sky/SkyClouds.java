package com.melvadex.client.sky;

import com.melvadex.config.SkyQuality;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Cloud layers of the sky: textured decks laid over the dome, a ring-shaped bank at the
 * horizon, and additive sunset bars. Decks and bank are lit from the sun while it is up, from
 * the moon otherwise.
 */
final class SkyClouds {
    /** Altitudes, in degrees, of the dome's rings from the zenith down toward the horizon. */
    private static final float[] EL = {
        90, 70, 52, 38, 27, 19, 13, 8.5f, 5, 2.5f
    };
    /** Azimuth segments of the dome. */
    private static final int SECTORS = 24;
    /** Added to a ring's sine when projecting it onto the tiling plane. */
    private static final float MODEL_ROT = 0.12f;

    private static final float[] SIN_E = new float[EL.length];
    private static final float[] COS_E = new float[EL.length];
    private static final float[] PLANE = new float[EL.length];
    private static final float[] FADE = new float[EL.length];
    /**
     * There is one more entry than SECTORS. Entry SECTORS is the angle 2π, so the quad at s =
     * SECTORS - 1 can read s + 1 and close the seam on the first column.
     */
    private static final float[] COS_A = new float[SECTORS + 1];
    private static final float[] SIN_A = new float[SECTORS + 1];
    private static final float[] WHITE = {1.0f, 1.0f, 1.0f};

    /**
     * The light direction is read by vert() and bank(). light() sets it at the start of far() and
     * near(), so it must run before any deck or bank is drawn.
     */
    private static float lx, ly, lz;

    static {
        // PLANE is 0 at the zenith ring and grows toward the horizon: at 2.5 degrees it is about
        // 0.999 / (0.044 + 0.12) ≈ 6.1. MODEL_ROT keeps the divisor at least 0.12 as the sine
        // shrinks.
        for (int i = 0; i < EL.length; i++) {
            float v = EL[i] * 0.017453292f;
            SIN_E[i] = Mth.m_14031_(v);
            COS_E[i] = Mth.m_14089_(v);
            // Texture scale of the ring: its projection onto a plane above the viewer.
            PLANE[i] = COS_E[i] / (SIN_E[i] + MODEL_ROT);
            // Fade the low rings out toward the horizon.
            FADE[i] = SkyState.step(2.5f, 13f, EL[i]);
        }
        for (int i = 0; i <= SECTORS; i++) {
            float v = 6.2831855f * i / SECTORS;
            COS_A[i] = Mth.m_14089_(v);
            SIN_A[i] = Mth.m_14031_(v);
        }
    }

    private SkyClouds() {}

    private static void light() {
        // The sun keeps lighting the clouds until its direction drops 0.08 below level; then the
        // moon takes over.
        if (SkyState.sunY > -0.08f) {
            lx = SkyState.sunX; ly = SkyState.sunY; lz = SkyState.sunZ;
        } else {
            lx = SkyState.moonX; ly = SkyState.moonY; lz = SkyState.moonZ;
        }
    }

    /** The high decks (cirrus and cumulus) and the sunset bars. */
    static void far(SkyQuality q) {
        light();
        // dry falls to 0.25 in full rain, and full cinder scales night by a further 0.65.
        float dry = 1f - 0.75f * SkyState.rain;
        float night = Mth.m_14179_(SkyState.night, 1f, 0.34f) * (1f - 0.35f * SkyState.cinder);

        SkyDraw.blend();
        if (q.atLeast(SkyQuality.MEDIUM)) {
            deck(SkyAssets.CIRRUS, 0.42f, drift(1.1e-4), drift(4e-5), 0.56f * night * dry,
                SkyState.CLOUD_LIT, SkyState.CLOUD_LIT, 0f, 1f, 1f, 0.16f);
        }
        // The main cumulus sheet; on HIGH a second, smaller one drifts at its own pace on top.
        deck(SkyAssets.CUMULUS, 0.95f, drift(2.2e-4), drift(7e-5), 0.90f * night * dry,
            SkyState.CLOUD_LIT, SkyState.CLOUD_SHADE, 0.52f, 0.96f, 1f, 0.20f);
        if (q == SkyQuality.HIGH) {
            // These offsets start away from the main sheet's and drift about twice as fast, so the
            // two tilings do not line up.
            deck(SkyAssets.CUMULUS, 0.50f, 0.37f + drift(4.1e-4), 0.61f + drift(1.6e-4),
                0.66f * night * dry, SkyState.CLOUD_LIT, SkyState.CLOUD_SHADE, 0.52f, 0.96f, 1f, 0.20f);
        }

        // Sunset bars: around golden hour and twilight, gone under rain or cinder.
        float banks = Mth.m_14036_(SkyState.golden * 0.55f + SkyState.twilight * 0.9f, 0f, 1f)
            * (1f - SkyState.rain) * (1f - SkyState.cinder);
        if (q.atLeast(SkyQuality.MEDIUM) && banks > 0.02f) bars(banks);
    }

    /** The horizon bank, then the ash decks under cinder and the overcast deck under rain. */
    static void near(SkyQuality q) {
        light();
        SkyDraw.blend();
        bank(Mth.m_14179_(SkyState.night, 0.97f, 0.8f) * (1f - 0.45f * SkyState.rain));
        if (SkyState.cinder > 0.01f) {
            deck(SkyAssets.ASH, 0.50f, drift(5.0e-4), drift(2.1e-4), 0.80f * SkyState.cinder,
                WHITE, WHITE, 0f, 1f, 0f, 0f);
            if (q.atLeast(SkyQuality.MEDIUM)) {
                deck(SkyAssets.ASH, 0.27f, 0.43f + drift(8.1e-4), 0.17f + drift(3.3e-4),
                    0.60f * SkyState.cinder, WHITE, WHITE, 0f, 1f, 0f, 0f);
            }
        }
        if (SkyState.rain > 0.01f) {
            deck(SkyAssets.OVERCAST, 0.50f, drift(3.4e-4), drift(1.2e-4), 0.95f * SkyState.rain,
                SkyState.CLOUD_LIT, SkyState.CLOUD_SHADE, 0.46f, 0.94f, 1f, 0.10f);
        }
    }

    /** The whole-number part is dropped by the texture repeat anyway, so this never grows large. */
    private static float drift(double perTick) {
        // The modulo runs in double before the cast, so the offset stays below 1 and keeps float
        // precision however large time grows. At time 240000 and 2.2e-4 a tick, 52.8 becomes 0.8.
        // A negative time gives a negative remainder.
        return (float) (SkyState.time * perTick % 1.0);
    }

    /**
     * One deck: the dome's rings as quads, the texture tiled over each ring's projection onto a
     * plane and shifted by the drift offsets.
     */
    private static void deck(ResourceLocation tex, float scale, float du, float dv, float alpha,
                             float[] lit, float[] shade, float shadeMin, float shadeMax,
                             float flatten, float wrap) {
        if (alpha < 0.01f) return;
        SkyDraw.layer(tex, lit, shade, shadeMin, shadeMax, flatten);
        // Consecutive rings form 9 bands of 24 quads, which is 864 vertices per deck.
        for (int r = 0; r < EL.length - 1; r++) {
            for (int s = 0; s < SECTORS; s++) {
                vert(r, s, scale, du, dv, alpha, wrap);
                vert(r + 1, s, scale, du, dv, alpha, wrap);
                vert(r + 1, s + 1, scale, du, dv, alpha, wrap);
                vert(r, s + 1, scale, du, dv, alpha, wrap);
            }
        }
        SkyDraw.end();
    }

    private static void vert(int r, int s, float scale, float du, float dv, float alpha, float wrap) {
        float x = COS_E[r] * COS_A[s];
        float y = SIN_E[r];
        float z = COS_E[r] * SIN_A[s];
        // Brighter toward the light; wrap sets how much of the shading depends on it.
        float lit = Math.max(0f, x * lx + y * ly + z * lz);
        // With wrap 0.20, the side away from the light sits at 0.8 and the side facing it at 1.0.
        // The cube keeps the brightening close to the light's direction. With wrap 0, every vertex
        // stays at 1.
        float fade = (1f - wrap) + wrap * lit * lit * lit;
        SkyDraw.v(x * 100f, y * 100f, z * 100f,
            COS_A[s] * PLANE[r] * scale + du, SIN_A[s] * PLANE[r] * scale + dv,
            fade, fade, fade, alpha * FADE[r]);
    }

    // ---------------------------------------------------------------------------------------
    // Banks
    // ---------------------------------------------------------------------------------------

    /** A full ring of cloud bank from the horizon up to about 23.5 degrees. */
    private static void bank(float alpha) {
        SkyDraw.layer(SkyAssets.BANK, SkyState.CLOUD_LIT, SkyState.CLOUD_SHADE, 0.65f, 1f, 1f);

        int segs = 64;
        float top = 0.41015238f, bottom = 0f;
        float st = Mth.m_14031_(top), ct = Mth.m_14089_(top);
        float sb = Mth.m_14031_(bottom), cb = Mth.m_14089_(bottom);
        // A very slow slide of the texture around the ring.
        float drift = drift(1.2e-5);
        // Only the light's horizontal direction counts for the bank. The 1e-4 keeps the division
        // finite when the light stands straight up or down, and then the whole ring sits at 0.8.
        float len = Mth.m_14116_(lx * lx + lz * lz) + 1e-4f;
        float pk = 0f, pxc = 0f, pzc = 0f;
        // The loop runs segs + 1 times. The first pass only records a column, and each later pass
        // emits the quad between the previous column and this one, so 64 quads close the ring.
        for (int i = 0; i <= segs; i++) {
            float a = 6.2831855f * i / segs;
            float x = Mth.m_14089_(a), z = Mth.m_14031_(a);
            // Brighter on the side of the ring facing the light.
            float toward = Math.max(0f, (x * lx + z * lz) / len);
            float lit = 0.80f + 0.20f * toward * toward;
            if (i > 0) {
                // u covers 2 across the full ring, so the bank texture repeats twice around the
                // horizon.
                float u0 = (i - 1) * 2f / segs + drift;
                float u1 = i * 2f / segs + drift;
                // v stays just inside 0 and 1, away from the rows where a repeating texture meets
                // its opposite edge.
                SkyDraw.v(pxc * ct * 100f, st * 100f, pzc * ct * 100f,
                    u0, 0.004f, pk, pk, pk, alpha);
                SkyDraw.v(pxc * cb * 100f, sb * 100f, pzc * cb * 100f,
                    u0, 0.996f, pk, pk, pk, alpha);
                SkyDraw.v(x * cb * 100f, sb * 100f, z * cb * 100f,
                    u1, 0.996f, lit, lit, lit, alpha);
                SkyDraw.v(x * ct * 100f, st * 100f, z * ct * 100f,
                    u1, 0.004f, lit, lit, lit, alpha);
            }
            pk = lit; pxc = x; pzc = z;
        }
        SkyDraw.end();
    }

    // ---------------------------------------------------------------------------------------
    // Sunset bars: an additive arc centred on the sun's azimuth.
    // ---------------------------------------------------------------------------------------

    private static void bars(float alpha) {
        SkyDraw.additive();
        SkyDraw.layer(SkyAssets.BARS, WHITE, WHITE, 0f, 1f, 0f);

        float centre = (float) Mth.m_14136_(SkyState.sunZ, SkyState.sunX);
        int segs = 24;
        // In degrees, this band runs from about 2.5 up to 17 above the horizon.
        float top = 0.29670596f, bottom = 0.04363323f;
        float st = Mth.m_14031_(top), ct = Mth.m_14089_(top);
        float sb = Mth.m_14031_(bottom), cb = Mth.m_14089_(bottom);
        float drift = drift(6e-5);
        float pa = 0f, pxc = 0f, pzc = 0f;
        for (int s = 0; s <= segs; s++) {
            // e runs from -0.5 to 0.5, so the arc spans centre ± 1.3 radians. The weight below is
            // 1 at the centre and 0 at both ends; at e = 0.25 it is 0.707^1.5 ≈ 0.59.
            float e = (float) s / segs - 0.5f;
            float a = centre + e * 2.6f;
            float x = Mth.m_14089_(a), z = Mth.m_14031_(a);
            // Brightest at the sun's azimuth, fading toward both ends of the arc.
            float f = alpha * (float) Math.pow(Math.max(0f, Mth.m_14089_(e * 3.1415927f)), 1.5);
            if (s > 0) {
                // u covers 3 along the arc, so the bars texture repeats three times.
                float u0 = (s - 1) * 3f / segs + drift;
                float u1 = s * 3f / segs + drift;
                SkyDraw.v(pxc * ct * 100f, st * 100f, pzc * ct * 100f,
                    u0, 0f, pa * SkyState.GLOW[0], pa * SkyState.GLOW[1], pa * SkyState.GLOW[2], 1f);
                SkyDraw.v(pxc * cb * 100f, sb * 100f, pzc * cb * 100f,
                    u0, 1f, pa * SkyState.GLOW[0], pa * SkyState.GLOW[1], pa * SkyState.GLOW[2], 1f);
                SkyDraw.v(x * cb * 100f, sb * 100f, z * cb * 100f,
                    u1, 1f, f * SkyState.GLOW[0], f * SkyState.GLOW[1], f * SkyState.GLOW[2], 1f);
                SkyDraw.v(x * ct * 100f, st * 100f, z * ct * 100f,
                    u1, 0f, f * SkyState.GLOW[0], f * SkyState.GLOW[1], f * SkyState.GLOW[2], 1f);
            }
            pa = f; pxc = x; pzc = z;
        }
        SkyDraw.end();
        // Restore normal blending so layers drawn after the bars are not added.
        SkyDraw.blend();
    }
}
