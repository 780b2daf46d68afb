// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.NamedGuiOverlay: only what MelvaDex calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** A HUD overlay with its id. */
public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
