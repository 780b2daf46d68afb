/*
 * Renders the blood hound through the nested GeckoLib model and adds an auto-glowing layer. Each
 * frame it raises the packed block light to at least 8 before drawing. Afterwards, when the client
 * checks pass, it may spawn one dark-red smoke particle around the body. The chance of that
 * particle scales with the particle density setting.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.entity.huntress.BloodHoundEntity;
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

public class HoundRenderer extends GeoEntityRenderer<BloodHoundEntity> {

    public HoundRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model());
        this.f_114477_ = 0F;
        // GeckoLib's AutoGlowingGeoLayer draws an extra pass from the texture's glowmask variant.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public RenderType getRenderType(BloodHoundEntity animatable, ResourceLocation texture,
            @Nullable MultiBufferSource bufferSource, float partialTick) {
        // The render type depends only on the texture; partialTick and the buffer source are
        // ignored.
        return RenderType.m_110473_(texture);
    }

    /** No death tilt: the hound does not roll onto its side while dying. */
    @Override
    protected float getDeathMaxRotation(BloodHoundEntity entity) {
        return 0F;
    }

    @Override
    public void m_7392_(BloodHoundEntity entity, float yaw, float partialTick, PoseStack pose,
               MultiBufferSource buffer, int light) {
        // never darker than block light 8, so the hound stays visible in the dark
        int block = Math.max(LightTexture.m_109883_(light), 8);
        // Only the block part is floored; the other light component is packed back in unchanged.
        // For example, block 3 becomes 8, while block 12 stays 12.
        super.m_7392_(entity, yaw, partialTick, pose, buffer,
                LightTexture.m_109885_(block, LightTexture.m_109894_(light)));

        // occasional rising smoke around the body, scaled by particle density
        Minecraft mc = Minecraft.m_91087_();
        // This is rolled per render call, not per tick. At density 1 about 12% of calls spawn
        // smoke, and at density 0 none do.
        if (mc.f_91073_ != null && !mc.m_91104_()
                && entity.m_217043_().m_188501_() < 0.12F * VfxParticles.density()) {
            // The spawn point is spread 0.4 across the body and up to 0.8 above its base
            // coordinate. The particle drifts upward at 0.01 with no sideways motion.
            mc.f_91073_.m_7106_(
                    ModParticles.opts(ModParticles.SMOKE, 0x6E1420, 0.6F),
                    entity.m_20208_(0.4), entity.m_20186_() + entity.m_217043_().m_188500_() * 0.8,
                    entity.m_20262_(0.4), 0, 0.01, 0);
        }
    }

    /**
     * Returns the same three resources for every hound; the animatable argument is never read.
     */
    private static final class Model extends GeoModel<BloodHoundEntity> {

        /**
         * All three paths resolve under the mod's own namespace.
         */
        private static final ResourceLocation MODEL = MelvaDexMod.id("geo/blood_hound.geo.json");
        private static final ResourceLocation TEXTURE = MelvaDexMod.id("textures/entity/blood_hound.png");
        private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/blood_hound.animation.json");

        @Override
        public ResourceLocation getModelResource(BloodHoundEntity animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(BloodHoundEntity animatable) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(BloodHoundEntity animatable) {
            return ANIMATIONS;
        }
    }
}
