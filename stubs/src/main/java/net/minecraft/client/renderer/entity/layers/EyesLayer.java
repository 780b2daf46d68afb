// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.layers.EyesLayer: only what MelvaDex calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/** A full-bright layer drawn with its own render type. */
public abstract class EyesLayer<T extends Entity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    protected EyesLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    /** renderType. */
    public abstract RenderType m_5708_();
}
