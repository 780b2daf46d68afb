/*
 * Renders the frost spike with its GeckoLib model only. It returns one fixed overlay value, so the
 * hurt state never changes how it is drawn.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.model.FrostSpikeModel;
import com.melvadex.entity.FrostSpikeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FrostSpikeRenderer extends GeoEntityRenderer<FrostSpikeEntity> {

    public FrostSpikeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FrostSpikeModel());
        this.f_114477_ = 0F;
    }

    @Override
    public int getPackedOverlay(FrostSpikeEntity e, float u, float partialTick) {
        return OverlayTexture.f_118083_;
    }
}
