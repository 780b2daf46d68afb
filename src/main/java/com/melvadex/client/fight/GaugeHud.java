/*
 * Holds the last fight-gauge state received from the server and draws it as a bar near the bottom
 * centre of the screen. handle stores kind, value and flag bits from a packet. Each frame, render
 * advances a reveal fade and an eased fill at most once per game tick. It then draws the frame,
 * fill, quarter marks, drifting chevrons, an animated icon and a label from that shared static
 * state. A negative kind lets the reveal fade out over about nine ticks before drawing stops,
 * while clear hides it at once.
 */
package com.melvadex.client.fight;

import com.melvadex.client.cinematic.CinematicDirector;
import com.melvadex.client.vfx.sprite.SpriteDraw;
import com.melvadex.config.ClientConfig;
import com.melvadex.fight.sprite.Sprites;
import com.melvadex.network.GaugePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Client-side state for the fight gauge: its kind, value and status flags.
 * Driven entirely by {@link GaugePacket}; renders only while a gauge is shown.
 */
public final class GaugeHud {

    /**
     * Bar size in GUI pixels; the fill is the shown value times W, so 0.5 fills 46 pixels.
     */
    private static final int W = 92;
    private static final int H = 9;

    private static int kind = -1;        // 1 heat, otherwise cold; -1 hidden
    private static float value;
    /** Eased copy of value for the fill animation. */
    private static float shown;
    /**
     * Bit 1 is full, 2 soothed, 4 hazard and 8 warn, as decoded in render.
     */
    private static int flags;
    /**
     * World game time of the last frame that advanced the easing, so it runs at tick rate whatever
     * the frame rate; -1 makes the first frame advance.
     */
    private static long lastTick = -1;
    private static float appear;         // 0..1 reveal

    private GaugeHud() {}

    public static void handle(GaugePacket packet) {
        // Value and flags are kept, so the fading bar still shows its last fill and flags, though
        // in the cold palette since kind is no longer 1.
        if (packet.kind() < 0) {
            kind = -1;
            return;
        }
        // Snap to the new value rather than easing across kinds.
        if (kind != packet.kind()) shown = packet.value();
        kind = packet.kind();
        value = packet.value();
        flags = packet.flags();
    }

    /**
     * Zeroing appear skips the fade-out that a negative packet kind would give; render calls this
     * when there is no level or player.
     */
    public static void clear() {
        kind = -1;
        appear = 0;
    }

    /**
     * Returns -1 while hidden, otherwise the raw packet value rather than the eased fill.
     */
    public static float shownValue() { return kind < 0 ? -1 : value; }
    public static int shownKind() { return kind; }

    public static void render(GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            clear();
            return;
        }
        // Game time changes once per tick: appear moves 0.12 per tick, taking about nine ticks to
        // fully reveal, and shown closes 35% of the gap, so from 0 toward 1 it reads 0.35, then
        // about 0.58.
        long now = mc.f_91073_.m_46467_();
        if (now != lastTick) {
            lastTick = now;
            appear = Mth.m_14036_(appear + (kind >= 0 ? 0.12f : -0.12f), 0f, 1f);
            shown += (value - shown) * 0.35f;
        }
        // Hidden with F1 and during cinematics.
        if (appear <= 0 || mc.f_91066_.f_92062_ || CinematicDirector.isActive()) {
            return;
        }

        boolean heat = kind == 1;
        boolean full = (flags & 1) != 0;
        boolean warn = (flags & 8) != 0;
        boolean soothed = (flags & 2) != 0;
        boolean hazard = (flags & 4) != 0;
        boolean quiet = ClientConfig.reduceFlashes();
        // Continuous animation time in ticks, shared by the jitter, edge pulse, sparkles, chevrons
        // and icon frames.
        float t = now + partialTick;

        // Slides up into place as it appears; jitters sideways when full.
        int x = (width - W) / 2 + 9;
        int y = height - 90 + Math.round((1f - appear) * 8f);
        if (full && !quiet) {
            x += Math.round(Mth.m_14031_(t * 2.9f) * 1f);
        }
        // Reveal alpha in the top byte, ORed into every rectangle colour below so the whole gauge
        // fades together.
        int a = Math.round(appear * 255f) << 24;

        int frame = heat ? 0x1A0606 : 0x0E1A2B;
        int deep = heat ? 0xB3201C : 0x3C8DBF;
        int mid = heat ? 0xFF5A1E : 0x7FD0F0;
        int light = heat ? 0xFFB347 : 0xC8F1FF;
        int hot = heat ? 0xFFF3C4 : 0xFFFFFF;

        // Flips every 4 ticks to pulse the edge; with reduced flashes it stays false, so full
        // shows light and warn shows mid steadily.
        boolean beat = !quiet && ((int) (t / 4f) & 1) == 0;
        int edge = full
                ? (beat ? hot : light)
                : warn ? (beat ? light : mid) : deep;

        // Three nested rectangles: outer frame, a one-pixel edge in the state colour, and a dark
        // well the fill covers.
        g.m_280509_(x - 2, y - 2, x + W + 2, y + H + 2, a | frame);
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, a | edge);
        g.m_280509_(x, y, x + W, y + H, a | 0x14141A);

        // Uses the eased value clamped to 0..1, so the fill stays within the bar's width.
        int fill = Math.round(Mth.m_14036_(shown, 0f, 1f) * W);
        if (fill > 0) {
            g.m_280509_(x, y, x + fill, y + 2, a | light);
            g.m_280509_(x, y + 2, x + fill, y + H - 2, a | mid);
            g.m_280509_(x, y + H - 2, x + fill, y + H, a | deep);
            // Bright one-pixel leading edge at the end of the fill.
            g.m_280509_(x + Math.max(0, fill - 1), y, x + fill, y + H, a | hot);
            // moving sparkle pattern across the filled run
            int off = (int) (t / 3f);
            // Dots every 4 pixels, offset by off % 4 so they crawl right over time; the parity of
            // sx / 4 drops alternate dots two pixels lower, and the loop stops short of the
            // leading edge.
            for (int sx = x + 1 + (off % 4); sx < x + fill - 1; sx += 4) {
                g.m_280509_(sx, y + 3 + ((sx / 4) & 1) * 2, sx + 1, y + 4 + ((sx / 4) & 1) * 2,
                        a | (heat ? hot : light));
            }
        }

        // quarter tick marks
        for (int i = 1; i < 4; i++) {
            // With W = 92 the marks fall at 23, 46 and 69 pixels, notching the top and bottom two
            // rows in the frame colour.
            int tx = x + W * i / 4;
            g.m_280509_(tx, y, tx + 1, y + 2, a | frame);
            g.m_280509_(tx, y + H - 2, tx + 1, y + H, a | frame);
        }

        // trailing chevrons: soothed drifting left, hazard drifting right
        if (soothed) {
            // off steps 0..5, once per 2 ticks; three chevrons 7 pixels apart start near the right
            // end and shift left, and any past the left margin are skipped.
            int off = (int) (t / 2f) % 6;
            for (int i = 0; i < 3; i++) {
                int px = x + W - 6 - i * 7 - off;
                if (px > x + 2) {
                    g.m_280509_(px, y + 4, px + 1, y + 5, a | 0xFFFFFF);
                    g.m_280509_(px + 1, y + 3, px + 2, y + 6, a | 0xFFFFFF);
                    g.m_280509_(px + 2, y + 2, px + 3, y + 7, a | 0xFFFFFF);
                }
            }
        } else if (hazard) {
            int off = (int) (t / 2f) % 6;
            for (int i = 0; i < 3; i++) {
                // Mirror of the soothed case: chevrons start near the left end, point the other
                // way and shift right, skipping any past the right margin.
                int px = x + 3 + i * 7 + off;
                if (px < x + W - 4) {
                    g.m_280509_(px + 2, y + 4, px + 3, y + 5, a | hot);
                    g.m_280509_(px + 1, y + 3, px + 2, y + 6, a | hot);
                    g.m_280509_(px, y + 2, px + 1, y + 7, a | hot);
                }
            }
        }

        // animated gauge icon left of the bar
        Sprites icon = heat ? Sprites.GAUGE_HEAT : Sprites.GAUGE_COLD;
        // The frame index picks the source u offset in a horizontal strip of icon.frames frames.
        int cur = icon.frameAt(t);
        // Tints the icon by appear so it fades with the bar; the colour is reset right after so
        // later draws are not faded.
        g.m_280246_(1f, 1f, 1f, appear);
        g.m_280163_(SpriteDraw.texture(icon), x - 21, y - 4,
                cur * icon.w, 0, icon.w, icon.h, icon.w * icon.frames, icon.h);
        g.m_280246_(1f, 1f, 1f, 1f);

        // label names the kind and whether the gauge is full
        Component label = Component.m_237115_(full
                ? (heat ? "gauge.melvadex.heat.full" : "gauge.melvadex.cold.full")
                : (heat ? "gauge.melvadex.heat" : "gauge.melvadex.cold"));
        int lw = mc.f_91062_.m_92852_(label);
        // Same priority as the edge colour: full beats warn, otherwise grey.
        int tc = full ? hot : warn ? light : 0xC8C8D0;
        // Text appears only after the reveal passes 0.3, with its alpha byte kept at 8 or more.
        if (appear > 0.3f) {
            g.m_280614_(mc.f_91062_, label, x + (W - lw) / 2, y - 12,
                    Math.max(8, Math.round(appear * 255f)) << 24 | tc, true);
        }
    }
}
