// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

/** Mod-bus event: HUD overlays in drawing order (the game's first); ids get the registering mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event {
    private final String modId;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    /** Starts with the game's own overlays, in their order. */
    public RegisterGuiOverlaysEvent(String modId) {
        this.modId = modId;
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            overlays.add(overlay.type());
        }
    }

    /** Drawn right after the overlay with that id. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = overlays.size();
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).id().equals(other)) {
                at = i + 1;
            }
        }
        overlays.add(at, new NamedGuiOverlay(new ResourceLocation(modId, id), overlay));
    }

    /** Drawn after every other overlay. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        overlays.add(new NamedGuiOverlay(new ResourceLocation(modId, id), overlay));
    }

    public List<NamedGuiOverlay> getOverlays() {
        return overlays;
    }
}
