// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: only what MelvaDex calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * The game's own HUD overlays in drawing order, by id ({@code minecraft:<name>}); only the boss bars do
 * anything here (their events), the others draw nothing.
 */
public enum VanillaGuiOverlay {
    /**
     * Forge also lists overlays such as the vignette and the debug text; they have no constant in
     * this stub.
     */
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    BOSS_EVENT_PROGRESS("boss_event_progress", (gui, graphics, partialTick, width, height) ->
            Minecraft.m_91087_().bossOverlay().render(graphics, partialTick, width, height)),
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
        this(path, (gui, graphics, partialTick, width, height) -> { });
    }

    VanillaGuiOverlay(String path, IGuiOverlay overlay) {
        this.id = new ResourceLocation("minecraft", path);
        this.type = new NamedGuiOverlay(id, overlay);
    }

    /** The overlay as RenderGuiOverlayEvent carries it. */
    public NamedGuiOverlay type() {
        return type;
    }

    public ResourceLocation id() {
        return id;
    }
}
