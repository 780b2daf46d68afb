// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.DeathScreen: only what MelvaDex calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

import javax.annotation.Nullable;

/** The "You Died!" screen, open while the player is dead (it does not pause the game). */
public class DeathScreen extends Screen {
    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore) {
        super(Component.m_237113_("You Died!"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** No closing with Escape: the player respawns to leave it. */
    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        return false;
    }
}
