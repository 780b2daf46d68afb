/*
 * Maps every FrostSpikeEntity to the same fixed geometry, texture and animation locations,
 * whatever its state. It also overrides the render type with one that RenderType.m_110473_ builds
 * from the texture it is handed.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.FrostSpikeEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FrostSpikeModel extends GeoModel<FrostSpikeEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/frost_spike.geo.json");
    private static final ResourceLocation TEXTURE = MelvaDexMod.id("textures/entity/frost_spike.png");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/frost_spike.animation.json");

    @Override
    public ResourceLocation getModelResource(FrostSpikeEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FrostSpikeEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(FrostSpikeEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public RenderType getRenderType(FrostSpikeEntity animatable, ResourceLocation texture) {
        // Builds from the texture argument rather than from TEXTURE, so the render type follows
        // whichever texture the caller resolved.
        return RenderType.m_110473_(texture);
    }
}
