package com.melvadex.client.sky;

import com.melvadex.client.ClientWorldState;
import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Sky, cloud and lightmap behaviour of the Aurelia dimension. The sky itself is handed to
 * {@link AureliaSky} when the custom sky is enabled.
 */
public class AureliaSkyEffects extends DimensionSpecialEffects {
    /**
     * One array is reused and returned on every call, so the values a caller got earlier change on
     * the next call.
     */
    private final float[] sunrise = new float[4];

    public AureliaSkyEffects() { super(232.0F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false); }

    @Override
    public Vec3 m_5927_(Vec3 fog, float sun) {
        // At sun 0 the fog keeps 8% of red and green and 10% of blue; at sun 1 it keeps all of it.
        return fog.m_82542_(sun * 0.92F + 0.08F, sun * 0.92F + 0.08F, sun * 0.9F + 0.1F);
    }

    @Override public boolean m_5781_(int x, int y) { return false; }

    @Override
    @Nullable
    public float[] m_7518_(float time, float partial) {
        float height = Mth.m_14089_(time * 6.2831855F);
        // Outside ±0.45 there is no sunrise colour at all. The negated form also returns null when
        // height is NaN.
        if (!(height >= -0.45F && height <= 0.45F)) return null;
        // Maps height -0.45..0.45 onto progress 0..1; height 0 gives 0.5.
        float progress = height / 0.45F * 0.5F + 0.5F;
        // Alpha is 0.01 at both ends of the band and 1 at progress 0.5, so sunrise[3] peaks at
        // 0.82.
        float alpha = 1.0F - (1.0F - Mth.m_14031_(progress * 3.1415927F)) * 0.99F;
        boolean setting = Mth.m_14031_(time * 6.2831855F) > 0.0F;
        sunrise[0] = 1.0F;
        sunrise[1] = (setting ? 0.5F : 0.62F) + progress * 0.22F;
        sunrise[2] = (setting ? 0.24F : 0.4F) + progress * 0.22F;
        sunrise[3] = alpha * alpha * 0.82F;
        return sunrise;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack pose, Camera camera,
            Matrix4f projection, boolean fog, Runnable fogSetup) {
        SkyDebug.begin();
        // Returning false leaves the sky to the game. SkyDebug.begin() runs every frame even then.
        if (!ClientConfig.customSky()) return false;
        AureliaSky.render(level, ticks, partialTick, pose, camera, projection, fogSetup);
        return true;
    }

    /**
     * NaN when the custom sky is painted (any quality but vanilla-like) and the game's own clouds
     * are switched off; otherwise the default cloud height.
     */
    @Override
    public float m_108871_() {
        boolean remade = ClientConfig.customSky() && SkyDebug.quality() != SkyQuality.VANILLA_LIKE;
        return remade && !ClientConfig.skyGameClouds() ? Float.NaN : super.m_108871_();
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose,
            double x, double y, double z, Matrix4f projection) {
        // Skips the vanilla cloud pass when CloudsFirst has already drawn the clouds this frame.
        return CloudsFirst.handled();
    }

    @Override
    public void adjustLightmapColors(ClientLevel level, float partial, float sky, float block,
            float flicker, int u, int v, Vector3f colors) {
        float mistMood = CryptAtmosphere.mood(partial);
        if (mistMood > 0.01F) {
            // Darkens the lightmap inside the crypt, the low block-light columns the most.
            float atHall = Mth.m_14036_((u - 1) / 8.0F, 0.0F, 1.0F);
            colors.mul(Mth.m_14179_(mistMood, 1.0F, 0.24F + 0.76F * atHall));
        }

        if (!ClientConfig.customSky()) {
            // Without the custom sky only the blood moon tints the lightmap, scaled by sky light.
            if (ClientWorldState.isEvent("blood_moon")) {
                // At most 0.75, with full event blend and sky light 15, so the tint never fully
                // replaces the colour.
                float m = ClientWorldState.eventBlend(partial) * (v / 15.0F) * 0.75F;
                colors.set(Mth.m_14179_(m, colors.x(), Math.min(1.0F, colors.x() * 1.1F + 0.06F)),
                        Mth.m_14179_(m, colors.y(), colors.y() * 0.55F),
                        Mth.m_14179_(m, colors.z(), colors.z() * 0.55F));
            }
            return;
        }

        // Sky-lit columns follow the sky state: warmer at golden hour and in cinder storms, cooler
        // at night, with a slight green lift from the aurora.
        float weight = v / 15.0F;
        // Example at v 15 with golden 1 and the rest 0: red ×1.05, blue ×0.93.
        float warmth = (0.05F * SkyState.golden + 0.07F * SkyState.cinder - 0.05F * SkyState.night) * weight;
        float aurora = 0.03F * SkyState.auroraLight * weight;
        colors.set(Math.min(1.0F, colors.x() * (1.0F + warmth)),
                Math.min(1.0F, colors.y() * (1.0F - 0.03F * SkyState.cinder * weight) + aurora),
                Math.min(1.0F, colors.z() * (1.0F - warmth * 1.4F - 0.06F * SkyState.cinder * weight)));
        // The blood moon pass below is the same tint as the non-custom path, driven by
        // SkyState.blood instead.
        if (SkyState.blood < 0.001F) return;

        float blend = SkyState.blood * weight * 0.75F;
        colors.set(Mth.m_14179_(blend, colors.x(), Math.min(1.0F, colors.x() * 1.1F + 0.06F)),
                Mth.m_14179_(blend, colors.y(), colors.y() * 0.55F),
                Mth.m_14179_(blend, colors.z(), colors.z() * 0.55F));
    }
}
