/*
 * Opens a screen chosen by a numeric id: 0 opens the shrine and 1 the lore screen, each given the
 * sent tag. Any other id does nothing.
 */
package com.melvadex.client;

import com.melvadex.client.screen.LoreScreen;
import com.melvadex.client.screen.ShrineScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

public final class ClientScreens {
    private ClientScreens() {}

    public static void open(int screen, CompoundTag data) {
        Minecraft mc = Minecraft.m_91087_();
        switch (screen) {
            case 0 -> mc.m_91152_(new ShrineScreen(data));
            case 1 -> mc.m_91152_(new LoreScreen(data));
            default -> {
            }
        }
    }
}
