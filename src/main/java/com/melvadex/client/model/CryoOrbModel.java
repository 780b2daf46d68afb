/*
 * Supplies the orb projectile's model, animation and texture, picking the texture on each call
 * from the orb's flame state, and builds the render type from whatever texture it is handed.
 */
package com.melvadex.client.model;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.projectile.CryoOrbEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** The cryo orb projectile model. It switches to the crimson orb texture
 * while the orb is a flame orb. */
public class CryoOrbModel extends GeoModel<CryoOrbEntity> {

    private static final ResourceLocation MODEL =
            MelvaDexMod.id("geo/cryo_orb.geo.json");
    private static final ResourceLocation TEXTURE =
            MelvaDexMod.id("textures/entity/cryo_orb.png");
    private static final ResourceLocation TEXTURE_FLAME =
            MelvaDexMod.id("textures/entity/crimson_orb.png");
    private static final ResourceLocation ANIMATIONS =
            MelvaDexMod.id("animations/cryo_orb.animation.json");

    @Override public ResourceLocation getModelResource(CryoOrbEntity a) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(CryoOrbEntity a) {
        // Nothing is cached here, so a change in the flame state shows up the next time the
        // texture is asked for.
        return a.isFlame() ? TEXTURE_FLAME : TEXTURE;
    }

    @Override public ResourceLocation getAnimationResource(CryoOrbEntity a) { return ANIMATIONS; }

    @Override
    public RenderType getRenderType(CryoOrbEntity animatable, ResourceLocation texture) {
        // The render type is built from the texture argument rather than a fixed one, so it
        // follows the flame switch.
        return RenderType.m_234338_(texture);
    }
}
