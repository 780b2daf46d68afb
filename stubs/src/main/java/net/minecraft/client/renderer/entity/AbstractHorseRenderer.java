// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.entity.AbstractHorseRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HorseModel;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/** Draws a horse-like mob. */
public abstract class AbstractHorseRenderer<T extends AbstractHorse, M extends HorseModel<T>>
        extends MobRenderer<T, M> {
    public AbstractHorseRenderer(EntityRendererProvider.Context context, M model, float scale) {
        super(context, model, 0.75F);
    }
}
