package com.melvadex.client.sky;

import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;

import org.joml.Matrix4f;

/**
 * The sky for Aurelia: a vertex-coloured dome, then sky bodies, events and clouds, then a
 * horizon haze in the fog colour and a faint grain, each gated by quality and the
 * {@link SkyDebug} layer switches.
 */
public final class AureliaSky {

    private AureliaSky() {}

    public static void render(ClientLevel level, int ticks, float partialTick, PoseStack pose,
                              Camera camera, Matrix4f projection, Runnable setupFog) {
        // Whole-frame timing, only while debug timing is on.
        long began = SkyDebug.timing() ? System.nanoTime() : 0L;

        // Runs before the early return, so fog is set up even when no sky is drawn.
        setupFog.run();

        // No sky inside powder snow or lava, or while the camera entity is blind or in darkness.
        FogType fluid = camera.m_167685_();
        // Returns before the model-view stack or render state is touched, so nothing needs
        // restoring.
        if (fluid == FogType.POWDER_SNOW || fluid == FogType.LAVA
                || camera.m_90592_() instanceof LivingEntity living
                && (living.m_21023_(MobEffects.f_19610_) || living.m_21023_(MobEffects.f_216964_)))
            return;

        SkyState.update(level, partialTick);
        // Keep the current shader fog colour for the dome and the haze.
        float[] fog = RenderSystem.getShaderFogColor();
        SkyState.FOG[0] = fog[0];
        SkyState.FOG[1] = fog[1];
        SkyState.FOG[2] = fog[2];

        SkyQuality q = SkyDebug.quality();
        SkyAssets.ensure();
        org.joml.Matrix4f view = pose.m_85850_().m_252922_();

        PoseStack modelView = RenderSystem.getModelViewStack();
        // The view matrix is applied on the model-view stack for every layer and restored after
        // the last one, so no return may go in between.
        modelView.m_85836_();
        modelView.m_252931_(view);
        RenderSystem.applyModelViewMatrix();
        // The sky writes no depth, so terrain drawn later covers it.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1, 1, 1, 1);

        if (SkyDebug.layer(0)) {
            // The dome is opaque, the base every later layer blends over.
            RenderSystem.disableBlend();
            dome(q);
        }

        // Depth is not written, so later layers simply paint over earlier ones; this order decides
        // what covers what.
        if (SkyState.sky > 0.01f) {
            boolean full = q.atLeast(SkyQuality.LOW);
            if (full) SkyBodies.night(pose, projection, q);
            if (q.atLeast(SkyQuality.MEDIUM) && ClientConfig.skyPlanets() && SkyDebug.layer(3)) SkyBodies.planet(q);
            if (full && SkyDebug.layer(9)) SkyEvents.meteors(q);
            if (full && SkyDebug.layer(8)) SkyEvents.aurora(q);
            boolean clouds = full && SkyDebug.layer(7);
            if (clouds) SkyClouds.far(q);
            if (SkyDebug.layer(5)) SkyBodies.sun(q);
            if (SkyDebug.layer(6)) SkyBodies.moon(q);
            if (q.atLeast(SkyQuality.MEDIUM) && ClientConfig.skyPlanets() && SkyDebug.layer(4)) {
                SkyBodies.islands(q, false);
                SkyBodies.islands(q, true);
            }
            if (clouds) SkyClouds.near(q);
            if (full && SkyDebug.layer(10)) SkyEvents.cinders(pose, projection, q);
        }

        // Horizon haze always, grain only with some sky and outside full day.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // Drawn after the sky bodies so it fades their lower parts into the fog colour.
        if (SkyDebug.layer(11)) haze();
        if (SkyState.sky > 0.01f && q.atLeast(SkyQuality.MEDIUM) && SkyDebug.layer(12)) {
            if (SkyState.day < 0.9f) grain(pose, projection);
        }

        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);

        if (began != 0L) SkyDebug.frame(System.nanoTime() - began);
    }

    // Dome ring elevations in degrees, zenith to nadir, denser toward the horizon.
    private static final float[] RING = {
            90, 72, 56, 43, 33, 25, 18.5f, 13, 9, 6, 3.5f, 1.5f, 0, -4, -14, -90
    };
    /**
     * The angle tables hold SECTORS + 1 entries; the last repeats angle 0 at 2π and closes the
     * seam.
     */
    private static final int SECTORS = 32;
    private static final float[] SIN_E = new float[RING.length];
    private static final float[] COS_E = new float[RING.length];
    private static final float[] COS_A = new float[SECTORS + 1];
    private static final float[] SIN_A = new float[SECTORS + 1];
    private static final float[][][] COLOUR = new float[RING.length][SECTORS + 1][3];

    static {
        for (int i = 0; i < RING.length; i++) {
            SIN_E[i] = Mth.m_14031_(RING[i] * 0.017453292f);
            COS_E[i] = Mth.m_14089_(RING[i] * 0.017453292f);
        }
        for (int i = 0; i <= SECTORS; i++) {
            COS_A[i] = Mth.m_14089_(6.2831855f * i / SECTORS);
            SIN_A[i] = Mth.m_14031_(6.2831855f * i / SECTORS);
        }
    }

    /**
     * Colours the dome grid per vertex: zenith-to-horizon gradient, sun glow, a twilight tint
     * away from the sun and a moon glow, fading into the fog colour at and below the horizon.
     */
    private static void dome(SkyQuality q) {
        final float[] zen = SkyState.ZENITH, mid = SkyState.MID, hor = SkyState.HORIZON,
                glow = SkyState.GLOW, fog = SkyState.FOG;
        final float sx = SkyState.sunX, sy = SkyState.sunY, sz = SkyState.sunZ,
                sl = Mth.m_14116_(sx * sx + sz * sz) + 1.0E-4f;
        final float power = SkyState.glowPower;
        // Moon glow starts as moonY rises past -0.1 and is full from about 0.23.
        final float moon = SkyState.night * (1 - SkyState.rain)
                * Mth.m_14036_(SkyState.moonY * 3.0f + 0.3f, 0, 1);
        final float mr = Mth.m_14179_(SkyState.blood, 0.55f, 0.95f),
                mg = Mth.m_14179_(SkyState.blood, 0.65f, 0.15f),
                mb = Mth.m_14179_(SkyState.blood, 0.95f, 0.12f);
        // Twilight tint on the side of the sky away from the sun
        final float venus = SkyState.twilight * 0.3f * (1 - SkyState.rain) * (1 - SkyState.blood);

        boolean plain = q == SkyQuality.VANILLA_LIKE;
        for (int r = 0; r < RING.length; r++) {
            float se = SIN_E[r], ce = COS_E[r];
            float t1 = SkyState.step(0.0f, 0.34f, se);
            float t2 = SkyState.step(0.30f, 1.05f, se);
            // Sun glow weighting, strongest close to the horizon
            float lowness = (float) Math.exp(-Math.max(0, se) / 0.20f);
            // Fade from the fog colour into the sky just above the horizon
            float merge = SkyState.step(0.0f, 0.21f, se);
            // Narrow band a little above the horizon for the twilight tint
            float band = Math.max(0, 1 - Math.abs(se - 0.19f) / 0.15f);
            for (int s = 0; s <= SECTORS; s++) {
                float[] c = COLOUR[r][s];
                if (se <= 0) {
                    // At and below the horizon the dome is plain fog colour
                    c[0] = fog[0]; c[1] = fog[1]; c[2] = fog[2];
                    continue;
                }
                float x = ce * COS_A[s], z = ce * SIN_A[s];
                float cr = Mth.m_14179_(t2, Mth.m_14179_(t1, hor[0], mid[0]), zen[0]);
                float cg = Mth.m_14179_(t2, Mth.m_14179_(t1, hor[1], mid[1]), zen[1]);
                float cb = Mth.m_14179_(t2, Mth.m_14179_(t1, hor[2], mid[2]), zen[2]);
                // Cosine of the azimuth between this column and the sun: 1 toward it, -1 opposite;
                // the twilight tint uses only the negative side.
                float aa = (COS_A[s] * sx + SIN_A[s] * sz) / sl;
                if (power > 0.001f) {
                    float d = Math.max(0, x * sx + se * sy + z * sz);
                    // d40 is d6 to the fourth times d2 to the eighth, a tighter spot: at d = 0.95,
                    // d6 is about 0.74 but d40 about 0.13.
                    float d2 = d * d, d6 = d2 * d2 * d2,
                            d40 = d6 * d6 * d6 * d6 * d2 * d2 * d2 * d2 * d2 * d2 * d2 * d2;
                    float side = Math.max(0, aa);
                    // Vanilla-like quality keeps only the broad glow toward the sun, without the
                    // two tight terms.
                    float amount = power * (plain
                            ? 0.50f * side * side * side * lowness
                            : 0.55f * side * side * side * lowness + 0.40f * d6 + 0.55f * d40);
                    cr += glow[0] * amount; cg += glow[1] * amount; cb += glow[2] * amount;
                }
                if (venus > 0.001f && aa < 0) {
                    float k = venus * aa * aa * band;
                    cr += 0.75f * k; cg += 0.42f * k; cb += 0.55f * k;
                }
                if (moon > 0.001f) {
                    float d = Math.max(0, x * SkyState.moonX + se * SkyState.moonY
                            + z * SkyState.moonZ);
                    float d4 = d * d * d * d, d24 = d4 * d4 * d4 * d4 * d4 * d4;
                    float k = moon * (0.07f * d4 + 0.16f * d24);
                    cr += mr * k; cg += mg * k; cb += mb * k;
                }
                // Blend with the fog near the horizon and clamp
                c[0] = Math.min(1, Mth.m_14179_(merge, fog[0], cr));
                c[1] = Math.min(1, Mth.m_14179_(merge, fog[1], cg));
                c[2] = Math.min(1, Mth.m_14179_(merge, fog[2], cb));
            }
        }

        SkyDraw.flat();
        // Each quad joins rings r and r+1 across sectors s and s+1, on a radius of 100.
        for (int r = 0; r < RING.length - 1; r++) {
            for (int s = 0; s < SECTORS; s++) {
                corner(r, s);
                corner(r + 1, s);
                corner(r + 1, s + 1);
                corner(r, s + 1);
            }
        }
        SkyDraw.end();
    }

    private static void corner(int r, int s) {
        float[] c = COLOUR[r][s];
        SkyDraw.c(COS_E[r] * COS_A[s] * 100, SIN_E[r] * 100, COS_E[r] * SIN_A[s] * 100,
                c[0], c[1], c[2], 1);
    }

    // Horizon haze rings: elevation in degrees and the fog alpha at each, the same all the way round.
    private static final float[] HAZE_EL = {-90, 0, 1, 2.2f, 3.5f, 5, 6.5f, 8, 10};
    /**
     * Pairs index for index with HAZE_EL: full fog from nadir to horizon, gone by 10 degrees.
     */
    private static final float[] HAZE_A = {1.0f, 1.0f, 0.94f, 0.80f, 0.60f, 0.38f, 0.20f, 0.08f, 0};

    private static void haze() {
        float[] fog = SkyState.FOG;
        SkyDraw.blend();
        SkyDraw.flat();
        for (int r = 0; r < HAZE_EL.length - 1; r++) {
            float e0 = HAZE_EL[r] * 0.017453292f, e1 = HAZE_EL[r + 1] * 0.017453292f;
            float s0 = Mth.m_14031_(e0) * 100, c0 = Mth.m_14089_(e0) * 100;
            float s1 = Mth.m_14031_(e1) * 100, c1 = Mth.m_14089_(e1) * 100;
            for (int s = 0; s < SECTORS; s++) {
                SkyDraw.c(c0 * COS_A[s], s0, c0 * SIN_A[s], fog[0], fog[1], fog[2], HAZE_A[r]);
                SkyDraw.c(c1 * COS_A[s], s1, c1 * SIN_A[s], fog[0], fog[1], fog[2], HAZE_A[r + 1]);
                SkyDraw.c(c1 * COS_A[s + 1], s1, c1 * SIN_A[s + 1], fog[0], fog[1], fog[2], HAZE_A[r + 1]);
                SkyDraw.c(c0 * COS_A[s + 1], s0, c0 * SIN_A[s + 1], fog[0], fog[1], fog[2], HAZE_A[r]);
            }
        }
        SkyDraw.end();
    }

    private static void grain(PoseStack pose, Matrix4f projection) {
        SkyDraw.additive();
        // At full night with day 0 the alpha is 0.018.
        SkyDraw.color(1, 1, 1, (0.012f + 0.006f * SkyState.night) * (1 - SkyState.day));
        SkyDraw.mesh(SkyAssets.grain(), pose.m_85850_().m_252922_(), projection,
                SkyAssets.DITHER, false);
        SkyDraw.color(1, 1, 1, 1);
    }
}
