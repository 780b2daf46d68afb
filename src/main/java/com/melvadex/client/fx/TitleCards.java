package com.melvadex.client.fx;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.ClientConfig;
import com.melvadex.registry.ModSounds;

import java.util.ArrayDeque;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

/**
 * Title cards: a dark band, a thin rule and letter-spaced text, faded in
 * and out. Cards are shown one at a time from a queue.
 */
public final class TitleCards {
    private static final ResourceLocation BAND =
            MelvaDexMod.id("textures/gui/title_band.png");
    private static final ResourceLocation LINE =
            MelvaDexMod.id("textures/gui/title_line.png");

    /**
     * The on-screen card is held apart in current, which is null when nothing shows.
     */
    private static final ArrayDeque<Card> QUEUE = new ArrayDeque<>();
    private static Card current;

    private TitleCards() {}

    private static final class Card {
        final int style; // see show()
        final String line1;
        final String line2;
        final int duration;
        int age;

        Card(int style, String line1, String line2, int duration) {
            this.style = style;
            this.line1 = line1;
            this.line2 = line2;
            // The 20-tick floor matches the 20-tick fade-out in render, so no card is shorter than
            // its fade.
            this.duration = Math.max(20, duration);
        }
    }

    /**
     * Styles: 0 and 7 boss entrance, 1 area name, 3 and 8 victory,
     * 4 the waltz bell, 6 defeat; 2 and 5 are glow cards. Other styles
     * are drawn as a plain card. Durations below 20 ticks are raised to 20.
     */
    public static void show(int style, @Nullable Component line1, @Nullable Component line2,
                            int duration) {
        if (!ClientConfig.titleCards()) {
            return;
        }
        // Null lines become empty strings, and empty strings draw nothing.
        var s1 = line1 == null ? "" : line1.getString();
        var s2 = line2 == null ? "" : line2.getString();
        var card = new Card(style, s1, s2, duration);
        // The sound plays at show time, even when the card waits in the queue or replaces an area
        // name on screen.
        playStinger(style);
        if (style == 1) {
            // Area names supersede each other; most recent wins
            QUEUE.removeIf(c -> c.style == 1);
            // The replacement starts at age 0, so the new name gets its full fade-in.
            if (current != null && current.style == 1) {
                current = card;
                return;
            }
        }
        if (style == 0 || style == 3 || style == 7 || style == 8) {
            // Boss and victory cards jump the queue, and cut off an area
            // name that is showing.
            if (current != null && current.style == 1) {
                // The cut-off area name is discarded, not requeued; the next tick polls this card
                // from the head.
                current = null;
            }
            // Among several priority cards, the one shown last goes first.
            QUEUE.addFirst(card);
        } else {
            QUEUE.addLast(card);
        }
    }

    /** Plays the one-shot sound for a card style, if it has one. */
    private static void playStinger(int style) {
        SoundEvent sound = switch (style) {
            case 0, 7 -> ModSounds.UI_TITLE_BOSS.get();
            case 3, 8 -> ModSounds.UI_VICTORY.get();
            case 6 -> ModSounds.UI_DEATH.get();
            case 4 -> ModSounds.BOSS_WALTZ_BELL.get();
            case 1 -> ModSounds.UI_TITLE_AREA.get();
            default -> null;
        };
        if (sound != null) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(sound, 1.0f, 0.9f));
        }
    }

    public static void clear() {
        QUEUE.clear();
        current = null;
    }

    static void tick() {
        if (current == null) {
            // A card polled here is aged in this same tick.
            current = QUEUE.poll();
        }
        if (current == null) {
            return;
        }
        // The next card is polled in the tick the old one expires, so no idle tick falls between
        // cards.
        if (++current.age >= current.duration) {
            current = QUEUE.poll();
        }
    }

    static void render(GuiGraphics graphics, float partialTick, int screenW, int screenH) {
        var card = current;
        if (card == null) {
            return;
        }
        float t = card.age + partialTick; // age within the card
        float p = t / card.duration;
        // With duration 60, opacity is full from t = 14 and fades out from t = 40 to 0 at t = 60.
        // With duration 20 the fade-out starts at once, so the card peaks near t = 10 at about
        // 0.36 opacity.
        float fadeIn = Mth.m_14036_(t / 14f, 0f, 1f);
        float fadeOut = Mth.m_14036_((card.duration - t) / 20f, 0f, 1f);
        float a = fadeIn * fadeOut; // card-wide opacity
        // Nearly invisible frames draw nothing.
        if (a <= 0.02f) {
            return;
        }
        var font = Minecraft.m_91087_().f_91062_;
        int cx = screenW / 2;

        switch (card.style) {
            case 0: { // ---- BOSS ENTRANCE ----
                int y = (int) (screenH * 0.66f);
                band(graphics, cx, y + 8, screenW, 54, 0x000000, 0.62f * a);
                float width = 0.36f;
                // The rule and the name grow slightly as the card fades in
                lines(graphics, cx, y + 31, (int) (screenW * width * (0.85f + 0.15f * easeOut(fadeIn))), 0xE8C27A, a);
                float reveal = fadeIn;
                spaced(graphics, font, card.line1.toUpperCase(Locale.ROOT),
                        cx, y, 3f * (0.85f + 0.15f * easeOut(reveal)), 1.4f, 0xF6E3B4, a, true);
                // The second line fades in from t = 10 and is full at t = 24, after the name.
                spaced(graphics, font, card.line2, cx, y + 36, 1.15f, 0.6f, 0xC9B6D9,
                        a * Mth.m_14036_((t - 10f) / 14f, 0f, 1f), true);
                break;
            }
            case 7: { // ---- BOSS ENTRANCE, sized to fit ----
                int y = (int) (screenH * 0.66f);
                String name = card.line1.toUpperCase(Locale.ROOT);
                // The scale is solved by width, so long names still fit
                // the screen; the rule sits just below the name.
                float reveal = 0.85f + 0.15f * easeOut(fadeIn);
                // The fitted scale then grows from 0.85× to 1× as the card fades in.
                float scale = fit(font, name, 2.4f, 1.4f, screenW * 0.84f) * reveal;
                band(graphics, cx, y + 7, screenW, 48, 0x000000, 0.58f * a);
                lines(graphics, cx, y + 12 + (int) (8f * scale), (int) (screenW * 0.30f * reveal), 0xA9D6DC, a);
                spaced(graphics, font, name, cx, y, scale, 1.4f, 0xE6F6F4, a, true);
                spaced(graphics, font, card.line2,
                        cx, y + 17 + (int) (8f * scale), 1.1f, 0.6f, 0xB4CBD6,
                        a * Mth.m_14036_((t - 10f) / 14f, 0f, 1f), true);
                break;
            }
            case 8: { // ---- VICTORY, sized to fit ----
                int y = (int) (screenH * 0.40f);
                String name = card.line1.toUpperCase(Locale.ROOT);
                // The name starts 12% large and settles over 24 ticks.
                float scale = fit(font, name, 2.8f, 1.6f, screenW * 0.76f)
                        * (1.12f - 0.12f * easeOut(Mth.m_14036_(t / 24f, 0f, 1f)));
                band(graphics, cx, y + 9, screenW, 54, 0x000000, 0.6f * a);
                glowText(graphics, font, name, cx, y, scale, 1.6f, 0xE6F6F4, a);
                if (!card.line2.isEmpty()) {
                    spaced(graphics, font, card.line2, cx, y + 8 + (int) (8f * scale), 1.1f, 0.6f,
                            0xD0DEE2, a, true);
                }
                break;
            }
            case 1: { // ---- AREA NAME: the rule opens wider ----
                int y = (int) (screenH * 0.2f);
                // The rule opens over 30 ticks; lines() draws nothing until the half-width passes
                // 2 px.
                float spread = easeOut(Mth.m_14036_(t / 30f, 0f, 1f));
                lines(graphics, cx, y + 22, (int) (screenW * 0.24f * spread), 0xFFFFFF, a * 0.8f);
                spaced(graphics, font, card.line1.toUpperCase(Locale.ROOT), cx, y, 2.2f, 1.6f, 0xFFFFFF, a, true);
                spaced(graphics, font, card.line2, cx, y + 28, 1.0f, 0.8f, 0xBFC8D8, a * 0.9f, true);
                break;
            }
            case 6: { // ---- DEFEAT ----
                int y = (int) (screenH * 0.3f);
                band(graphics, cx, y + 8, screenW, 48, 0x200006, 0.55f * a);
                glowText(graphics, font, card.line1.toUpperCase(Locale.ROOT), cx,
                        y, 2.6f, 1.5f, 0xFF4A5A, a);
                if (!card.line2.isEmpty()) {
                    spaced(graphics, font, card.line2, cx, y + 30, 1.0f, 0.6f, 0xF2C6C6, a, true);
                }
                break;
            }
            case 2:
            case 5: { // ---- GLOW CARD: gold for style 2, pale blue for 5 ----
                int y = (int) (screenH * 0.42f);
                band(graphics, cx, y + 6, screenW, 44, 0x000000, 0.5f * a);
                int color = card.style == 2 ? 0xFFE7A8 : 0xCFE6FF;
                glowText(graphics, font, card.line1.toUpperCase(Locale.ROOT), cx,
                        y, 2.3f, 1.5f, color, a);
                if (!card.line2.isEmpty()) {
                    spaced(graphics, font, card.line2, cx, y + 26, 1.0f, 0.6f, 0xE0D6C4, a, true);
                }
                break;
            }
            case 3: { // ---- VICTORY ----
                int y = (int) (screenH * 0.4f);
                band(graphics, cx, y + 10, screenW, 60, 0x000000, 0.6f * a);
                // Starts slightly large, then settles
                float seal = 3.4f * (1.12f - 0.12f * easeOut(Mth.m_14036_(t / 24f, 0f, 1f)));
                glowText(graphics, font, card.line1.toUpperCase(Locale.ROOT), cx,
                        y, seal, 1.6f, 0xFFD27A, a);
                if (!card.line2.isEmpty()) {
                    spaced(graphics, font, card.line2, cx, y + 38, 1.1f, 0.6f, 0xF0E6D2, a, true);
                }
                break;
            }
            default: { // ---- PLAIN CARD ----
                int y = (int) (screenH * 0.3f);
                lines(graphics, cx, y + 16, (int) (screenW * 0.18f), 0xFFFFFF, a * 0.6f);
                spaced(graphics, font, card.line1, cx, y, 1.5f, 1.0f, 0xF2E8FF, a, true);
                spaced(graphics, font, card.line2, cx, y + 22, 1.0f, 0.5f, 0xC8C0D8, a, true);
                break;
            }
        }
    }

    // ---------- helpers ----------

    /**
     * The scale at which {@code text} spans at most {@code room}, and
     * never larger than {@code wanted}.
     */
    private static float fit(Font font, String text,
                             float wanted, float spacing, float room) {
        // Starting at -spacing leaves n-1 gaps for n glyphs. Empty text keeps width ≤ 0 and gets
        // wanted back.
        float width = -spacing;
        for (int i = 0; i < text.length(); i++) {
            width += font.m_92895_(String.valueOf(text.charAt(i))) + spacing;
        }
        if (width <= 0) {
            return wanted;
        }
        // With wanted 2.4, width 300 and room 0.84 × 480 = 403.2, the result is 1.34. spacedAt
        // scales spacing by the same factor, so the drawn width is scale × width ≤ room.
        return Math.min(wanted, room / width);
    }

    /**
     * This is a cubic ease-out: 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.875.
     */
    private static float easeOut(float t) {
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private static void band(GuiGraphics g, int cx, int cy, int screenW, int height,
                             int color, float a) {
        ScreenEffects.blitTinted(g, BAND, 0, cy - height / 2, screenW, height, color, a);
    }

    private static void lines(GuiGraphics g, int cx, int y, int halfWidth, int color, float a) {
        // Rules are 2 px tall and twice halfWidth wide, and near-zero widths are skipped.
        if (halfWidth <= 2) {
            return;
        }
        ScreenEffects.blitTinted(g, LINE, cx - halfWidth, y, halfWidth * 2, 2, color, a);
    }

    /** Glow: the text repeated four times, faintly offset in its own
     *  colour, under the crisp text - without a shader. */
    private static void glowText(GuiGraphics g, Font font,
                                 String text, int cx, int y, float scale, float spacing,
                                 int glowColor, float a) {
        // The four stamps sit at ±0.9 px diagonals at 18% opacity without shadow; only the crisp
        // text on top keeps its shadow.
        float halo = a * 0.18f;
        for (int i = 0; i < 4; i++) {
            float dx = (i % 2 == 0 ? -0.9f : 0.9f);
            float dy = (i < 2 ? -0.9f : 0.9f);
            spacedAt(g, font, text, cx + dx, y + dy, scale, spacing, glowColor, halo, false);
        }
        spaced(g, font, text, cx, y, scale, spacing, glowColor, a, true);
    }

    /**
     * Letter-spaced, scaled, centred text. The pose is local: the caller's
     * GUI matrix is left exactly as found.
     */
    static void spaced(GuiGraphics g, Font font, String text,
                       int cx, int y, float scale, float spacing, int rgb, float a, boolean shadow) {
        spacedAt(g, font, text, cx, y, scale, spacing, rgb, a, shadow);
    }

    /** Float-positioned variant - the glow stamps land off the pixel
     *  grid so they read as a halo, not a doubled letter. */
    static void spacedAt(GuiGraphics g, Font font, String text,
                         float cx, float y, float scale, float spacing, int rgb, float a, boolean shadow) {
        if (text == null || text.isEmpty()) {
            return;
        }
        int alpha = Mth.m_14045_((int) (a * 255f), 0, 255);
        // Below 5 of 255 the glyphs are skipped entirely, so a fading card ends cleanly.
        if (alpha < 5) {
            return;
        }
        int color = (alpha << 24) | (rgb & 0xFFFFFF);
        float total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += (font.m_92895_(String.valueOf(text.charAt(i))) + spacing) * scale;
        }
        // For "AB" with glyph widths 6, spacing 1 and scale 2, total is 26 and drawing starts at
        // cx − 13.
        total -= spacing * scale;
        float x = cx - total / 2f;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            g.m_280168_().m_85836_();
            // Translating before scaling scales each glyph about its own top-left corner.
            g.m_280168_().m_252880_(x, y, 0.0f);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280056_(font, ch, 0, 0, color, shadow);
            g.m_280168_().m_85849_();
            x += (font.m_92895_(ch) + spacing) * scale;
        }
    }
}
