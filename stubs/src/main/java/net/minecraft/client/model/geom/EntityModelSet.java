// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.EntityModelSet: only what MelvaDex calls.
package net.minecraft.client.model.geom;

import java.util.Map;

/** The baked model layers (no geometry is loaded: each bakes to an empty root part). */
public class EntityModelSet {
    /** bakeLayer. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        return new ModelPart(Map.of());
    }
}
