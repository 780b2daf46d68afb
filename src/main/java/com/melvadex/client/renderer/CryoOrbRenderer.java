/*
 * Draws the orb model at 0.85 scale with no shadow and no hurt tint, then adds a pulsing glow and
 * a time-driven flare around it. The pair of colours depends on whether the entity reports flame.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.CryoOrbModel;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.projectile.CryoOrbEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CryoOrbRenderer extends GeoEntityRenderer<CryoOrbEntity> {
  public CryoOrbRenderer(EntityRendererProvider.Context ctx) {
    super(ctx, new CryoOrbModel());
    withScale(0.85f);
    this.f_114477_ = 0f;
  }

  @Override
  public int getPackedOverlay(CryoOrbEntity animatable, float u, float partialTick) {
    // Always returns the plain overlay, so damage never flashes the orb red.
    return OverlayTexture.f_118083_;
  }

  @Override
  public void m_7392_(CryoOrbEntity entity, float entityYaw, float partialTick,
      PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    // The sprites are drawn after the model, once the base render has restored the pose stack to
    // the entity's origin.
    super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

    float time = entity.f_19797_ + partialTick;
    // Pulse ranges from 0.70 to 1.00, so the glow size 0.95 * pulse swings between about 0.67 and
    // 0.95.
    float pulse = 0.85f + 0.15f * (float) Math.sin(time * 0.5f);
    boolean flame = entity.isFlame();
    // Flame picks the red and orange pair, otherwise the blue pair.
    int outer = flame ? 0xE3243B : 0x3C8DFF;
    int inner = flame ? 0xFFB070 : 0xBFF0FF;
    GlowSprite.draw(poseStack, bufferSource, this.f_114476_,
        VfxTextures.GLOW, 0f, 0.95f * pulse, 0f, outer, 0.55f);
    GlowSprite.draw(poseStack, bufferSource, this.f_114476_,
        VfxTextures.FLARE, 0f, 0.6f, time * 0.08f, inner, 0.8f);
  }
}
