/*
 * Draws the Lumen Steed with the vanilla horse model and one fixed skin, using a single render
 * type built from that skin on every frame.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.LumenSteedEntity;

import javax.annotation.Nullable;

import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.AbstractHorseRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Vanilla horse model with a custom skin, drawn with a translucent emissive render type. */
public class LumenSteedRenderer extends AbstractHorseRenderer<LumenSteedEntity, HorseModel<LumenSteedEntity>> {
    private static final ResourceLocation TEXTURE = MelvaDexMod.id("textures/entity/lumen_steed.png");

    public LumenSteedRenderer(EntityRendererProvider.Context ctx) {
        // The model is baked from the vanilla ModelLayers.f_171186_ layer, so the skin must follow
        // that layer's UV layout.
        super(ctx, new HorseModel<>(ctx.m_174023_(ModelLayers.f_171186_)), 1.1f);
    }

    @Override
    public ResourceLocation m_5478_(LumenSteedEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType m_7225_(LumenSteedEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The bodyVisible, translucent and glowing arguments are ignored, so every state uses the
        // same render type, built from the same TEXTURE that m_5478_ returns.
        return RenderType.m_234338_(TEXTURE);
    }
}
