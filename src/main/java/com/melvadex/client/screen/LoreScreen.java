/*
 * Shows a fading lore card built from translation keys in a compound tag; an empty Title or Body
 * falls back to a key built from Key. The constructor only stores the four strings. Each frame
 * resolves and wraps the text, sizes the panel to the number of lines and draws it, fading from
 * the time the latest init recorded. Any mouse click closes the card.
 */
package com.melvadex.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * A lore card: a title, a body of text and an optional gold footer in a
 * gold-edged panel that fades in. Closes on any click.
 */
public class LoreScreen extends Screen {

    private static final int W = 260;
    private final String key, titleKey, bodyKey, footKey;
    /**
     * Reset on every init, so the fade starts over whenever init runs again.
     */
    private long openedAt;

    public LoreScreen(CompoundTag data) {
        super(Component.m_237115_("screen.melvadex.lore"));
        this.key = data.m_128461_("Key");
        this.titleKey = data.m_128461_("Title");
        this.bodyKey = data.m_128461_("Body");
        this.footKey = data.m_128461_("Foot");
    }

    @Override
    protected void m_7856_() { this.openedAt = System.currentTimeMillis(); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        float fade = Mth.m_14036_((System.currentTimeMillis() - openedAt) / 300f, 0f, 1f);
        // Never below 5, even at fade 0; the text, title and border colours use this alpha.
        int alpha = Math.max(5, (int) (fade * 255));
        Font font = this.f_96547_;
        Component title = Component.m_237115_(titleKey.isEmpty()
                ? "lore.melvadex." + key + ".title" : titleKey);
        Component body = Component.m_237115_(bodyKey.isEmpty()
                ? "lore.melvadex." + key + ".body" : bodyKey);
        // Wrapped at 228 px to leave 16 px margins; the lines are rebuilt every frame.
        List<FormattedCharSequence> lines = new ArrayList<>(font.m_92923_(body, W - 32));
        if (!footKey.isEmpty()) {
            // One empty line separates the footer from the body.
            lines.add(FormattedCharSequence.f_13691_);
            lines.addAll(font.m_92923_(Component.m_237115_(footKey)
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC), W - 32));
        }
        // Height grows 11 px per line: four body lines, a blank line and one footer line give 54 +
        // 6 * 11 = 120.
        int h = 54 + lines.size() * 11;
        int x = (this.f_96543_ - W) / 2, y = (this.f_96544_ - h) / 2;
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, (int) (fade * 120) << 24);
        // The panel fill tops out at alpha 225, while the border reaches 255.
        g.m_280509_(x, y, x + W, y + h, (int) (fade * 225) << 24 | 0x16101C);
        int gold = alpha << 24 | 0xE0B03A;
        g.m_280509_(x, y, x + W, y + 1, gold);
        g.m_280509_(x, y + h - 1, x + W, y + h, gold);
        g.m_280509_(x, y, x + 1, y + h, gold);
        g.m_280509_(x + W - 1, y, x + W, y + h, gold);
        // A fainter inner rule sits 3 px inside the top edge.
        g.m_280509_(x + 3, y + 3, x + W - 3, y + 4, (int) (fade * 120) << 24 | 0xE0B03A);
        g.m_280653_(font, title, this.f_96543_ / 2, y + 14, alpha << 24 | 0xFFE7A8);
        g.m_280509_(this.f_96543_ / 2 - 50, y + 28, this.f_96543_ / 2 + 50, y + 29,
                (int) (fade * 150) << 24 | 0xE0B03A);
        // The body starts 38 px below the top, under the title at 14 px and the divider at 28 px.
        int ly = y + 38;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, x + 16, ly, alpha << 24 | 0xE8E0D2, false);
            ly += 11;
        }
        // The base render pass runs last, so anything it draws lands over the card.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any button, anywhere on screen, closes the card and consumes the click.
        this.m_7379_();
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_280273_(GuiGraphics g) { /* the dimming is drawn in render */ }
}
