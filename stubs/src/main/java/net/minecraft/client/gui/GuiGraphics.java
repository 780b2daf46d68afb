// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: only what MelvaDex calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/** 2D drawing on the GUI: the pose is kept; fills, blits and text draw nothing. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** guiWidth. */
    public int m_280182_() {
        return width;
    }

    /** pose. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** setColor. */
    public void m_280246_(float r, float g, float b, float a) {
    }

    /** fill(x0, y0, x1, y1, argb). */
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
    }

    /** drawString(font, text, x, y, color, shadow): the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text);
    }

    /** drawString(font, component, x, y, color, shadow). */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text);
    }

    /** drawString(font, sequence, x, y, color, shadow). */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text);
    }

    /** drawCenteredString(font, component, centreX, y, color). */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    /** blit(texture, x, y, u, v, width, height): from a 256x256 texture. */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight). */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
    }

    /** renderItem(stack, x, y). */
    public void m_280480_(ItemStack stack, int x, int y) {
    }
}
