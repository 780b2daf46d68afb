/*
 * Renderers for two construct entities on the baked Gecko model. Each sets its own shadow radius,
 * adds an auto-glowing layer and zeroes the death tilt. Each also raises the packed block light to
 * at least 7 before handing off to the base render, leaving sky light as it is. The two classes
 * share no state, and the outer class only holds them.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.ConstructModels;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.astrarch.MeridianSentryEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Renderers for the Astrarch construct and sentry: glow layer, no death tilt, a minimum block light. */
public final class ConstructRenderers {
  private ConstructRenderers() {}

  /**
   * Construct renderer: shadow radius 0.45, otherwise built the same way as Sentry.
   */
  public static class Construct extends GeoEntityRenderer<AstralConstructEntity> {
    public Construct(EntityRendererProvider.Context ctx) {
      super(ctx, new ConstructModels.Construct());
      this.f_114477_ = 0.45f;
      addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override public RenderType getRenderType(AstralConstructEntity animatable, ResourceLocation texture,
        @Nullable MultiBufferSource bufferSource, float partialTick) { return RenderType.m_110458_(texture); }

    @Override public void m_7392_(AstralConstructEntity entity, float entityYaw, float partialTick,
        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
      // Keep block light at least 7 so the body stays readable in dark spots.
      int block = Math.max(LightTexture.m_109883_(packedLight), 7);
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource,
          LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight)));
    }

    /**
     * A zero maximum death rotation keeps the dying body upright instead of tipping onto its side.
     */
    @Override protected float getDeathMaxRotation(AstralConstructEntity animatable) { return 0; }
  }

  /**
   * Sentry renderer: the same glow, light clamp and death handling as Construct, with a larger 0.6
   * shadow.
   */
  public static class Sentry extends GeoEntityRenderer<MeridianSentryEntity> {
    public Sentry(EntityRendererProvider.Context ctx) {
      super(ctx, new ConstructModels.Sentry());
      this.f_114477_ = 0.6f;
      addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override public RenderType getRenderType(MeridianSentryEntity animatable, ResourceLocation texture,
        @Nullable MultiBufferSource bufferSource, float partialTick) { return RenderType.m_110458_(texture); }

    @Override public void m_7392_(MeridianSentryEntity entity, float entityYaw, float partialTick,
        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
      // Same floor of 7 on block light as Construct.
      int block = Math.max(LightTexture.m_109883_(packedLight), 7);
      super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource,
          LightTexture.m_109885_(block, LightTexture.m_109894_(packedLight)));
    }

    @Override protected float getDeathMaxRotation(MeridianSentryEntity animatable) { return 0; }
  }
}
