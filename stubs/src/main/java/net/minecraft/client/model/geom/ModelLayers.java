// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelLayers: only what MelvaDex calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The game's model layers. */
public final class ModelLayers {
    /** GHAST. */
    public static final ModelLayerLocation f_171150_ = main("ghast");
    /** HORSE. */
    public static final ModelLayerLocation f_171186_ = main("horse");
    /** BLAZE. */
    public static final ModelLayerLocation f_171270_ = main("blaze");

    private ModelLayers() {
    }

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", name), "main");
    }
}
