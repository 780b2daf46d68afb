/*
 * Shows a shrine menu built from a compound tag: the constructor reads the current shrine id and
 * the shrine entries, and the render method draws either a four-row main menu or a scrolling list
 * of the other shrines. While drawing, render records the row under the mouse in hovered, and the
 * click handler acts on that index, so the two methods share that state. Chosen actions go to the
 * server as numbered ActionPacket codes through send, which also adjusts the tag's tear and
 * attuned counts locally.
 */
package com.melvadex.client.screen;

import com.melvadex.network.ActionPacket;
import com.melvadex.network.CWNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shrine menu: travel to another known shrine, attune a flask with a tear, return home, or leave.
 * The travel list shows every shrine except the current one.
 */
public class ShrineScreen extends Screen {

    private static final int PANEL_W = 210;
    private static final int ROW_H = 16;

    /**
     * The same tag is read on every frame and changed in send, so the local tear and attuned
     * counts show on the next draw without a fresh tag.
     */
    private final CompoundTag data;
    private final String hereId;
    private final List<Entry> shrines = new ArrayList<>();
    private boolean travelList;
    private int scroll;
    /**
     * -1 means no row, and -2 means the back row of the travel list; otherwise it holds a
     * main-menu row from 0 to 3 or an index into destinations() with the scroll offset already
     * added.
     */
    private int hovered = -1;
    private long openedAt;

    private record Entry(String id, String name, int x, int y, int z) {}

    public ShrineScreen(CompoundTag data) {
        super(Component.m_237115_("screen.melvadex.shrine"));
        this.data = data;
        this.hereId = data.m_128461_("Here");
        // 10 = compound tag type
        ListTag list = data.m_128437_("Shrines", 10);
        for (Tag t : list) {
            CompoundTag s = (CompoundTag) t;
            shrines.add(new Entry(s.m_128461_("Id"), s.m_128461_("Name"),
                    s.m_128451_("X"), s.m_128451_("Y"), s.m_128451_("Z")));
        }
    }

    @Override
    protected void m_7856_() {
        // Starts the fade-in clock that the render method measures from.
        openedAt = System.currentTimeMillis();
    }

    /** Rows of the main menu; attuning is greyed out without tears. */
    private List<Component> menu() {
        List<Component> rows = new ArrayList<>();
        // One is subtracted for the current shrine and the result is clamped at 0, so an empty
        // list shows 0 rather than -1.
        rows.add(Component.m_237110_("screen.melvadex.shrine.travel", Math.max(0, shrines.size() - 1)));
        int tears = data.m_128451_("Tears");
        rows.add(Component.m_237110_("screen.melvadex.shrine.attune", tears)
                .m_130940_(tears > 0 ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY));
        rows.add(Component.m_237115_("screen.melvadex.shrine.return_home"));
        rows.add(Component.m_237115_("screen.melvadex.shrine.leave"));
        return rows;
    }

    private List<Entry> destinations() {
        List<Entry> out = new ArrayList<>();
        for (Entry e : shrines) {
            if (!e.id().equals(hereId)) out.add(e);
        }
        return out;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The fade goes from 0 to 1 over the first 250 ms; at 125 ms it is 0.5, so a is 127 and
        // every colour below is drawn half transparent.
        float fade = Mth.m_14036_((System.currentTimeMillis() - openedAt) / 250f, 0f, 1f);
        int a = (int) (fade * 255);
        // Draws 40 vertical strips across the left 330 pixels, with alpha 200*fade*(1-i/40)^1.3;
        // at full fade strip 0 gets 200 and strip 20 gets about 81, so the dark backdrop fades to
        // the right.
        for (int i = 0; i < 40; i++) {
            int x0 = i * 330 / 40, x1 = (i + 1) * 330 / 40;
            int alpha = (int) (fade * 200 * Math.pow(1.0 - i / 40.0, 1.3));
            g.m_280509_(x0, 0, x1, this.f_96544_, (alpha << 24) | 0x0e0a14);
        }

        Font font = this.f_96547_;
        int left = 28;
        int top = this.f_96544_ / 2 - 70;
        String name = data.m_128461_("HereName");
        // Push, translate and a 1.6 scale draw the shrine name larger above the panel; the pop
        // undoes them before the rest is drawn.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left, top - 34, 0);
        g.m_280168_().m_85841_(1.6f, 1.6f, 1);
        g.m_280056_(font, name, 0, 0, (a << 24) | 0xFFE7A8, true);
        g.m_280168_().m_85849_();

        g.m_280509_(left, top - 12, left + PANEL_W - 30, top - 11,
                (Math.min(a, 200) << 24) | 0xE0B03A);
        Component flasks = Component.m_237110_("screen.melvadex.shrine.flasks",
                data.m_128451_("Flasks"), data.m_128451_("FlaskMax"), data.m_128451_("Attuned"));
        g.m_280614_(font, flasks, left, top - 7, (a << 24) | 0xC9B6D9, false);

        // Cleared every frame so an index from the other view cannot outlive a switch between menu
        // and list.
        hovered = -1;
        int y = top + 12;
        if (!travelList) {
            List<Component> rows = menu();
            for (int i = 0; i < rows.size(); i++) {
                // A row's hit box runs from 3 pixels above its text to ROW_H-3 below it; rows step
                // ROW_H+2, which leaves a 2-pixel gap between rows where nothing is hovered.
                boolean hover = mouseX >= left - 6 && mouseX <= left + PANEL_W
                        && mouseY >= y - 3 && mouseY < y + ROW_H - 3;
                if (hover) {
                    hovered = i;
                    g.m_280509_(left - 6, y - 3, left + PANEL_W - 20, y + ROW_H - 4,
                            (Math.min(a, 90) << 24) | 0xE0B03A);
                    g.m_280056_(font, "✦", left - 4, y, (a << 24) | 0xFFE7A8, false);
                }
                g.m_280614_(font, rows.get(i), left + 8, y, (a << 24) | (hover ? 0xFFFFFF : 0xE8E0F0), true);
                y += ROW_H + 2;
            }
        } else {
            List<Entry> dest = destinations();
            g.m_280614_(font, Component.m_237115_("screen.melvadex.shrine.choose"),
                    left, y, (a << 24) | 0xBFB4CF, false);
            y += ROW_H;
            // At most 9 rows are shown, and scroll is clamped here to the range from 0 to
            // size-visible; with 12 destinations it ranges from 0 to 3. The wheel handler does not
            // clamp, so its changes are corrected here on the next frame.
            int visible = Math.min(9, dest.size());
            scroll = Mth.m_14045_(scroll, 0, Math.max(0, dest.size() - visible));
            if (dest.isEmpty()) {
                g.m_280614_(font, Component.m_237115_("screen.melvadex.shrine.none"),
                        left + 8, y, (a << 24) | 0x8A8098, false);
            }
            for (int i = 0; i < visible; i++) {
                Entry e = dest.get(i + scroll);
                boolean hover = mouseX >= left - 6 && mouseX <= left + PANEL_W
                        && mouseY >= y - 3 && mouseY < y + ROW_H - 3;
                if (hover) {
                    // Stores the full-list index, which the click handler uses directly on
                    // destinations().
                    hovered = i + scroll;
                    g.m_280509_(left - 6, y - 3, left + PANEL_W - 20, y + ROW_H - 4,
                            (Math.min(a, 90) << 24) | 0xE0B03A);
                }
                g.m_280056_(font, e.name(), left + 8, y, (a << 24) | (hover ? 0xFFFFFF : 0xE8E0F0), true);
                String coords = e.x() + ", " + e.z();
                // Only X and Z are shown, right-aligned by subtracting the text width from a fixed
                // edge.
                g.m_280056_(font, coords, left + PANEL_W - 24 - font.m_92895_(coords), y, (a << 24) | 0x8A8098, false);
                y += ROW_H + 1;
            }
            y += 6;
            boolean backHover = mouseX >= left - 6 && mouseX <= left + PANEL_W
                    && mouseY >= y - 3 && mouseY < y + ROW_H - 3;
            if (backHover) hovered = -2;
            g.m_280614_(font, Component.m_237115_("screen.melvadex.shrine.back"),
                    left + 8, y, (a << 24) | (backHover ? 0xFFFFFF : 0xBFB4CF), true);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 acts on rows; any other button goes to the inherited handling.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (!travelList) {
            switch (hovered) {
                case 0 -> { travelList = true; scroll = 0; }
                // Action 5 is sent even with zero tears; send then leaves the local counts alone.
                case 1 -> send(5, null);
                case 2 -> { send(2, null); m_7379_(); }
                case 3 -> m_7379_();
                default -> { return super.m_6375_(mouseX, mouseY, button); }
            }
            return true;
        }
        if (hovered == -2) { travelList = false; return true; }
        // Rebuilt from the same tag and hereId as in render, so its indices match the rows that
        // were drawn.
        List<Entry> dest = destinations();
        if (hovered >= 0 && hovered < dest.size()) {
            send(1, dest.get(hovered).id());
            m_7379_();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (travelList) {
            // One row per wheel step; a positive delta lowers scroll and moves the list up.
            scroll -= (int) Math.signum(delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void send(int action, String target) {
        CompoundTag tag = new CompoundTag();
        // Each packet names the current shrine, and Target is only added for travel (action 1).
        tag.m_128359_("Shrine", hereId);
        if (target != null) tag.m_128359_("Target", target);
        CWNetwork.sendToServer(new ActionPacket(action, 0, tag));
        // Attuning updates the shown counts right away
        if (action == 5 && data.m_128451_("Tears") > 0) {
            data.m_128405_("Tears", data.m_128451_("Tears") - 1);
            data.m_128405_("Attuned", data.m_128451_("Attuned") + 1);
        }
    }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_280273_(GuiGraphics g) {}

    public static void open(CompoundTag data) {
        Minecraft.m_91087_().m_91152_(new ShrineScreen(data));
    }
}
