/*
 * Draws the ember with its GeckoLib model at 0.8 scale, then stacks two additive billboard sprites
 * at its centre: a steady red glow and a smaller orange flare. The flare's angle follows a clock
 * made from a per-entity counter plus the partial tick.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.EmberRoseModel;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.entity.projectile.EmberRoseEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Floating ember: client-only glow/flare sprites drawn on top of the model. */
public class EmberRoseRenderer extends GeoEntityRenderer<EmberRoseEntity> {

    public EmberRoseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new EmberRoseModel());
        this.withScale(0.8F);
        this.f_114477_ = 0F;
    }

    @Override
    public int getPackedOverlay(EmberRoseEntity e, float u, float partialTick) {
        // The overlay is the same for every entity and frame, so the hurt state never changes how
        // the model is drawn.
        return OverlayTexture.f_118083_;
    }

    @Override
    public void m_7392_(EmberRoseEntity e, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffer, int light) {
        super.m_7392_(e, yaw, partialTick, pose, buffer, light);
        // Adding partialTick makes the spin advance smoothly between ticks. At 0.12 rad per unit,
        // one full turn takes about 2π/0.12 ≈ 52 units.
        float clock = e.f_19797_ + partialTick;
        // glowing ember seam + spinning flare from the center
        GlowSprite.draw(pose, buffer, f_114476_, VfxTextures.GLOW,
                0.10F, 0.80F, 0F, 0xE3243B, 0.50F);
        // Both sprites are drawn after super so they land over the model. The glow (0.80) is
        // larger than the flare (0.45), and both are raised 0.10.
        GlowSprite.draw(pose, buffer, f_114476_, VfxTextures.FLARE,
                0.10F, 0.45F, clock * 0.12F, 0xFFA060, 0.70F);
    }
}
