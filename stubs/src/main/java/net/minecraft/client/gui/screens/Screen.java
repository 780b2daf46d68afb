// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: only what MelvaDex calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A screen: {@link Minecraft#m_91152_} sizes it and runs {@link #m_7856_}; input methods are what the host's
 * {@code click} line calls. Drawing does nothing.
 */
public abstract class Screen {
    /** The title. */
    protected final Component f_96539_;
    /** The client, set when the screen opens. */
    protected Minecraft f_96541_;
    /** Width in GUI pixels. */
    public int f_96543_;
    /** Height in GUI pixels. */
    public int f_96544_;
    /** The font, set when the screen opens. */
    protected Font f_96547_;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle. */
    public Component m_96636_() {
        return f_96539_;
    }

    /** init(Minecraft, width, height): keeps the client and size, then runs {@link #m_7856_}. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_7856_();
    }

    /** init: builds the screen's state once it is sized. */
    protected void m_7856_() {
    }

    /** tick: once per client tick while open. */
    public void m_86600_() {
    }

    /** render. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderBackground. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** mouseClicked: true when the click was used. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Readable name of {@link #m_6375_}. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return m_6375_(mouseX, mouseY, button);
    }

    /** mouseScrolled. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** mouseMoved. */
    public void m_94757_(double mouseX, double mouseY) {
    }

    /** keyPressed: Escape (256) closes the screen. */
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) {
            m_7379_();
            return true;
        }
        return false;
    }

    /** onClose: returns to the game. */
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        } else {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    /** removed: the screen was replaced or closed. */
    public void m_7861_() {
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }
}
