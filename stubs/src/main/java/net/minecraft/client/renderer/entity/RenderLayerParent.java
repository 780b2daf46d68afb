// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.RenderLayerParent: only what MelvaDex calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** A renderer that has a model and layers. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
}
