// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: sky effects by dimension type effects id, kept by DimensionSpecialEffects. */
public class RegisterDimensionSpecialEffectsEvent extends Event {
    public void register(ResourceLocation dimensionType, DimensionSpecialEffects effects) {
        DimensionSpecialEffects.register(dimensionType, effects);
    }
}
