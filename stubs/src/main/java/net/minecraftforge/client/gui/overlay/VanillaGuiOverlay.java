// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: only what MelvaDex calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD overlays in drawing order, by id ({@code minecraft:<name>}). */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"),
    AIR_LEVEL("air_level"),
    MOUNT_HEALTH("mount_health"),
    JUMP_BAR("jump_bar"),
    EXPERIENCE_BAR("experience_bar"),
    ITEM_NAME("item_name"),
    POTION_ICONS("potion_icons"),
    RECORD_OVERLAY("record_overlay"),
    CHAT_PANEL("chat_panel");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.id = new ResourceLocation("minecraft", path);
        this.type = new NamedGuiOverlay(id, (gui, graphics, partialTick, width, height) -> { });
    }

    /** The overlay as RenderGuiOverlayEvent carries it. */
    public NamedGuiOverlay type() {
        return type;
    }

    public ResourceLocation id() {
        return id;
    }
}
