package com.melvadex.client.story;

import com.melvadex.MelvaDexMod;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared dressing for the story interface: the nine-sliced frames, the
 * little icon glyphs, and the colours, all drawn from one texture sheet.
 */
public final class Ui {
    private Ui() {
    }

    public static final ResourceLocation SHEET =
            MelvaDexMod.id("textures/gui/story.png");

    /** A nine-sliced frame: a {@code size} square at ({@code u}, {@code v}) on
     *  the sheet with {@code corner}-pixel corners; the middle is tiled. */
    public record Frame(int u, int v, int size, int corner) {
    }

    public static final Frame PANEL = new Frame(0, 0, 48, 12);
    public static final Frame PLATE = new Frame(48, 0, 24, 8);
    public static final Frame CHOICE = new Frame(72, 0, 24, 8);
    public static final Frame CHOICE_HOT = new Frame(96, 0, 24, 8);
    public static final Frame NOTICE = new Frame(120, 0, 24, 8);
    public static final Frame TAB = new Frame(48, 24, 24, 8);
    public static final Frame TAB_OPEN = new Frame(72, 24, 24, 8);
    public static final Frame ENTRY_HOT = new Frame(96, 24, 24, 8);
    public static final Frame CAPTION = new Frame(120, 24, 24, 8);
    public static final Frame PAGE = new Frame(144, 0, 48, 12);
    public static final Frame COVER = new Frame(192, 0, 48, 12);

    // Icon indices (12px cells, two rows under the panels).
    public static final int ICON = 12;
    public static final int BULLET_PLAIN = 0;
    public static final int BULLET_QUEST = 1;
    public static final int BULLET_LEAVE = 2;
    public static final int BULLET_SERVICE = 3;
    public static final int NEXT_A = 4;
    public static final int NEXT_B = 5;
    public static final int TOAST_ACCEPT = 6;
    public static final int TOAST_READY = 7;
    public static final int TOAST_DONE = 8;
    public static final int TOAST_DEED = 9;
    public static final int TOAST_NAME = 10;
    public static final int TOAST_PLACE = 11;
    public static final int CHECK_EMPTY = 12;
    public static final int CHECK_DONE = 13;
    public static final int STATE_OFFERED = 14;
    public static final int STATE_ACTIVE = 15;
    public static final int STATE_READY = 16;
    public static final int STATE_CLAIMED = 17;
    public static final int CANDLE_LIT = 18;
    public static final int CANDLE_UNLIT = 19;
    public static final int TAB_QUESTS = 20;
    public static final int TAB_DEEDS = 21;
    public static final int TAB_PEOPLE = 22;

    /** Size of the portrait frame on the sheet. */
    public static final int WINDOW_W = 80;
    public static final int WINDOW_H = 98;
    /** Offset of the portrait cell inside its frame. */
    public static final int OPEN_X = 8;
    public static final int OPEN_Y = 10;
    /** Size of one portrait cell. */
    public static final int CELL_W = 64;
    public static final int CELL_H = 80;

    // Text and accent colours.
    public static final int GOLD = 0xFFE7A8;
    public static final int ACCENT = 0xE0B03A;
    public static final int LILAC = 0xC9B6D9;
    public static final int TEXT = 0xE8E0F0;
    public static final int DIM = 0x8C7AA0;
    // Ink colours for text on parchment.
    public static final int INK = 0x3A281A;
    public static final int INK_SOFT = 0x62482F;
    public static final int INK_RED = 0x8E2028;

    /** Combines an RGB colour with an alpha of {@code a} (0..1), never fully transparent. */
    public static int alpha(int rgb, float a) {
        // The RGB is masked to 24 bits, so any alpha already in it is replaced. The floor of 4
        // matters because the font renderer draws text with alpha below 4 fully opaque. For
        // example, a = 0.5 gives alpha 0x7F.
        return (Math.max(4, Math.min(255, (int) (a * 255))) << 24) | (rgb & 0xFFFFFF);
    }

    public static void frame(GuiGraphics g, Frame f, int x, int y, int w, int h, float a) {
        RenderSystem.enableBlend();
        // The alpha is applied as a shader tint and reset to 1 at the end so later draws are not
        // faded.
        g.m_280246_(1f, 1f, 1f, a);
        int c = f.corner();
        // For NOTICE (size 24, corner 8) the middle is 8 pixels, so edges and fill are laid in
        // 8-pixel tiles. w and h should be at least twice the corner, or the corners overlap and
        // no edges are drawn.
        int m = f.size() - 2 * c; // the flat middle column/row
        // Four corners (each a sub-UV, so they never stretch).
        g.m_280218_(SHEET, x, y, f.u(), f.v(), c, c);
        g.m_280218_(SHEET, x + w - c, y, f.u() + f.size() - c, f.v(), c, c);
        g.m_280218_(SHEET, x, y + h - c, f.u(), f.v() + f.size() - c, c, c);
        g.m_280218_(SHEET, x + w - c, y + h - c, f.u() + f.size() - c, f.v() + f.size() - c, c, c);
        // Edges and fill: tiled flat passes.
        for (int ix = x + c; ix < x + w - c; ix += m) {
            // The last tile in a row is clipped to what remains, so nothing overdraws the right
            // corner.
            int pw = Math.min(m, x + w - c - ix);
            g.m_280218_(SHEET, ix, y, f.u() + c, f.v(), pw, c);
            g.m_280218_(SHEET, ix, y + h - c, f.u() + c, f.v() + f.size() - c, pw, c);
            for (int iy = y + c; iy < y + h - c; iy += m) {
                int ph = Math.min(m, y + h - c - iy);
                g.m_280218_(SHEET, ix, iy, f.u() + c, f.v() + c, pw, ph);
            }
        }
        // The side edges run in a separate loop because the loop above starts inside the left
        // corner column.
        for (int iy = y + c; iy < y + h - c; iy += m) {
            int ph = Math.min(m, y + h - c - iy);
            g.m_280218_(SHEET, x, iy, f.u(), f.v() + c, c, ph);
            g.m_280218_(SHEET, x + w - c, iy, f.u() + f.size() - c, f.v() + c, c, ph);
        }
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    public static void icon(GuiGraphics g, int index, int x, int y, float a) {
        RenderSystem.enableBlend();
        g.m_280246_(1f, 1f, 1f, a);
        // 21 icons per row starting at v = 48. Index 22, for example, is u = 12, v = 60.
        g.m_280218_(SHEET, x, y, (index % 21) * ICON, 48 + (index / 21) * ICON, ICON, ICON);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    /** A decorative strip centred on {@code centreX}; {@code ink} picks the ink variant. */
    public static void flourish(GuiGraphics g, int centreX, int y, boolean ink, float a) {
        RenderSystem.enableBlend();
        g.m_280246_(1f, 1f, 1f, a);
        // A 96 by 8 strip at u = 160. The ink variant is the row below, at v = 88.
        g.m_280218_(SHEET, centreX - 48, y, 160, ink ? 88 : 80, 96, 8);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    /** A portrait in its frame: the backing, the cell for the given mood and
     *  animation frame (if the NPC has a sheet), then the frame on top. */
    public static void portrait(GuiGraphics g, String npc, int mood, int frame, int x, int y, float a) {
        RenderSystem.enableBlend();
        g.m_280246_(1f, 1f, 1f, a);
        // The backing matches WINDOW_W by WINDOW_H. The frame drawn last, from u = 0, overlays the
        // edges of the portrait.
        g.m_280218_(SHEET, x, y, 80, 80, 80, 98);
        com.melvadex.client.story.Portraits.Sheet sheet = com.melvadex.client.story.Portraits.of(npc);
        if (sheet != null) {
            // A mood past the last row falls back to the last row.
            int row = Math.min(mood, sheet.moods() - 1);
            // The NPC sheet is 192 wide, three 64-pixel frames, with one 80-pixel row per mood. It
            // is placed at OPEN_X, OPEN_Y.
            g.m_280163_(sheet.texture(), x + 8, y + 10, frame * 64, row * 80, 64, 80,
                    192, 80 * sheet.moods());
        }
        g.m_280218_(SHEET, x, y, 0, 80, 80, 98);
        g.m_280246_(1f, 1f, 1f, 1f);
    }
}
