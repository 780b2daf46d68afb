// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.BossHealthOverlay: the host's client boss bars.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The boss bars the client shows, by the server bar's UUID, kept as the server's bar tells the player it is
 * on (added, progress, name, removed). Each frame the HUD draws them top down; nothing is drawn here, but each
 * bar first goes through CustomizeGuiOverlayEvent.BossEventProgress, whose increment places the next.
 */
public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    /** A server bar the player is now on: its copy, with the same UUID, name, progress, colour and style. */
    public void add(UUID id, Component name, float progress, BossEvent.BossBarColor color,
            BossEvent.BossBarOverlay overlay) {
        LerpingBossEvent bar = new LerpingBossEvent(id, name, color, overlay);
        bar.m_142711_(progress);
        events.put(id, bar);
    }

    /** The server bar's progress changed. */
    public void progress(UUID id, float progress) {
        LerpingBossEvent bar = events.get(id);
        if (bar != null) {
            bar.m_142711_(progress);
        }
    }

    /** The server bar's name changed. */
    public void name(UUID id, Component name) {
        LerpingBossEvent bar = events.get(id);
        if (bar != null) {
            bar.m_6456_(name);
        }
    }

    /** The player is off that bar (or it was hidden). */
    public void remove(UUID id) {
        events.remove(id);
    }

    /** Draws the bars from y 12 down, each after its event; stops a third of the way down the screen. */
    public void render(GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        int y = 12;
        for (LerpingBossEvent bar : events.values()) {
            var event = new CustomizeGuiOverlayEvent.BossEventProgress(graphics, partialTick, bar,
                    screenWidth / 2 - 91, y, 10 + 9);
            MinecraftForge.EVENT_BUS.post(event);
            // Cancellation is not checked; the game skips drawing a cancelled bar yet still adds
            // its increment.
            y += event.getIncrement();
            if (y >= screenHeight / 3) {
                break;
            }
        }
    }
}
