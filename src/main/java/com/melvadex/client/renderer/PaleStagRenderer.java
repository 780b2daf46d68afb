/*
 * Renders the pale stag through GeckoLib from fixed model, texture and animation paths, with an
 * auto-glowing layer added. Each frame it raises block light to a floor before drawing. It may
 * then spawn snow or rime particles around the body, at a rate scaled by the particle density
 * setting.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.entity.isvard.PaleStagEntity;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class PaleStagRenderer extends GeoEntityRenderer<PaleStagEntity> {
    /**
     * The paths are the same for every stag, so the three getters ignore their argument.
     */
    private static final class Model extends GeoModel<PaleStagEntity> {
        private static final ResourceLocation MODEL = MelvaDexMod.id("geo/pale_stag.geo.json");
        private static final ResourceLocation TEXTURE = MelvaDexMod.id("textures/entity/pale_stag.png");
        private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/pale_stag.animation.json");

        @Override
        public ResourceLocation getModelResource(PaleStagEntity animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(PaleStagEntity animatable) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(PaleStagEntity animatable) {
            return ANIMATIONS;
        }
    }

    public PaleStagRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // No shadow is cast.
        this.f_114477_ = 0.0F;
        // GeckoLib's auto-glowing layer, drawn after the main pass.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(PaleStagEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    protected float getDeathMaxRotation(PaleStagEntity animatable) {
        // Zero keeps the stag from tipping over on death.
        return 0.0F;
    }

    @Override
    public void m_7392_(PaleStagEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Block light never drops below 9, so the stag stays visible in the dark; brighter light still wins.
        int block = Math.max(LightTexture.m_109883_(packedLight), 9);
        // Sky light passes through unchanged; for example, block light 4 becomes 9, while 12 stays
        // 12.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight)));

        // Snow and rime motes: an 18% roll per frame, scaled by the particle density setting.
        Minecraft mc = Minecraft.m_91087_();
        // At density 1 about 18 frames in 100 spawn a mote, so more frames per second mean more
        // motes.
        if (mc.f_91073_ != null && !mc.m_91104_()
                && entity.m_217043_().m_188501_() < 0.18F * VfxParticles.density()) {
            // A random boolean picks which of the two particle kinds spawns, and each mote gets a
            // small downward velocity.
            mc.f_91073_.m_7106_(ModParticles.opts(entity.m_217043_().m_188499_()
                    ? ModParticles.PIXEL_SNOW : ModParticles.RIME_GLINT, 0xDFF6FF, 0.8F),
                    entity.m_20208_(0.6), entity.m_20186_() + entity.m_217043_().m_188500_() * 1.8,
                    entity.m_20262_(0.6), 0.0, -0.01, 0.0);
        }
    }
}
