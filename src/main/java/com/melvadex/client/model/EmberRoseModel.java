/*
 * Maps every EmberRoseEntity to the same fixed geometry, texture and animation locations, whatever
 * its state. It also overrides the render type with one that RenderType.m_234338_ builds from the
 * texture it is handed.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.projectile.EmberRoseEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class EmberRoseModel extends GeoModel<EmberRoseEntity> {
    private static final ResourceLocation MODEL = MelvaDexMod.id("geo/ember_rose.geo.json");
    private static final ResourceLocation TEXTURE = MelvaDexMod.id("textures/entity/ember_rose.png");
    private static final ResourceLocation ANIMATIONS = MelvaDexMod.id("animations/ember_rose.animation.json");

    @Override
    public ResourceLocation getModelResource(EmberRoseEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EmberRoseEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EmberRoseEntity animatable) {
        return ANIMATIONS;
    }

    @Override
    public RenderType getRenderType(EmberRoseEntity animatable, ResourceLocation texture) {
        // Builds from the texture argument rather than from TEXTURE, so the render type follows
        // whichever texture the caller resolved.
        return RenderType.m_234338_(texture);
    }
}
