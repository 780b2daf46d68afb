/*
 * Builds a three-leaf book once, in the constructor, from a compound tag. The Quests, Deeds and
 * People lists each become a list of entries, and each entry has a title, an index icon and a body
 * of paragraphs. Render, click and key handling share two pieces of state: the open leaf and a
 * per-leaf selected row. Render only reads them, while tab and row clicks and the Tab, arrow and
 * WASD keys change them. Everything fades and rises in by an amount taken from the time the first
 * init recorded.
 */
package com.melvadex.client.screen;

import com.melvadex.client.ClientKeys;
import com.melvadex.client.story.StoryHud;
import com.melvadex.client.story.Ui;
import com.melvadex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The hero's journal: a book with two pages open across a spine and three
 * ribbon tabs along the top of the cover.
 * <ul>
 *   <li><b>Quests</b> — the hero's own jobs, most urgent first, each with its
 *       giver, text, current step, hint and where to go next.</li>
 *   <li><b>Deeds</b> — finished deeds, struck through, each with its kind and
 *       epitaph; the footer counts how many are done.</li>
 *   <li><b>People</b> — everyone you have met: a row of up to five trust
 *       icons, a line about them and how often you have talked; the footer
 *       counts the places found.</li>
 * </ul>
 * Turning past the last leaf wraps around to the first.
 */
public class JournalScreen extends Screen {

    /**
     * With these sizes the two pages, each 9 px in from the cover edges, leave a 6 px spine gap:
     * 328 - 18 - 2 * 152 = 6.
     */
    private static final int BOOK_W = 328;
    private static final int BOOK_H = 204;
    private static final int PAGE_W = 152;
    private static final int PAGE_H = 186;
    /**
     * Row pitch of the index; the click handler tests the same rows, from y - 2 to y + ENTRY_H -
     * 1.
     */
    private static final int ENTRY_H = 15;

    /**
     * The body holds only Para objects and Integer trust counts; render draws any Integer as the
     * trust strip and casts everything else to Para.
     */
    private record Entry(Component title, int icon, List<Object> body) {}

    /** One paragraph of panel text: colour, an optional leading glyph, and how
     *  far it sits below the previous block. Paragraphs with a glyph are
     *  indented past it. */
    private record Para(Component text, int colour, int icon, int gapAbove, boolean centred) {}

    /**
     * One list per leaf in tab order (quests, deeds, people); leaf indexes it and the three arrays
     * below.
     */
    private final List<List<Entry>> leaves = new ArrayList<>();
    private final Component[] headings = new Component[3];
    private final Component[] empties = new Component[3];
    /**
     * Only the deeds and people slots are filled; a null slot means no footer is drawn.
     */
    private final Component[] footers = new Component[3];
    private int leaf;
    /**
     * The selected row for each leaf, kept when turning away and back, and clamped to the list at
     * render.
     */
    private final int[] chosen = new int[3];
    /**
     * Zero until the first init; the opening fade counts milliseconds from it.
     */
    private long openedAt;

    public JournalScreen(CompoundTag data) {
        super(Component.m_237115_("screen.melvadex.journal"));

        // --- Quests: live jobs first. ---
        List<CompoundTag> quests = new ArrayList<>();
        // Copied into a plain list so the quests can be reordered without touching the tag.
        ListTag qs = data.m_128437_("Quests", 10);
        for (int i = 0; i < qs.size(); i++) quests.add(qs.m_128728_(i));
        // Clamps State to 0..5 and uses ORDER as the sort key, so State 3 comes first, then 2, 4,
        // 5, 1, 0. List.sort is stable, so quests in the same state keep their tag order.
        quests.sort(Comparator.comparingInt(q -> ORDER[Mth.m_14045_(q.m_128451_("State"), 0, 5)]));
        List<Entry> asked = new ArrayList<>();
        for (var q : quests) {
            int state = q.m_128451_("State");
            Component giver = Component.m_237115_(q.m_128461_("Giver"));
            List<Object> body = new ArrayList<>();
            body.add(new Para(Component.m_237110_("journal.melvadex.asked_by", giver)
                    .m_130940_(ChatFormatting.ITALIC), 0x62482F, -1, 0, true));
            body.add(new Para(Component.m_237115_(q.m_128461_("Text")), 0x3A281A, -1, 6, false));
            // The step line appears only in states 2 and 3, marked with icon 12 in state 2 and
            // icon 13 in state 3.
            if (state == 2 || state == 3) {
                body.add(new Para(Component.m_237115_(q.m_128461_("Step")), 0x3A281A,
                        state == 3 ? 13 : 12, 8, false));
            }
            // A hint shows only in state 2 and only when the string is non-empty.
            if (state == 2 && !q.m_128461_("Hint").isEmpty())
                body.add(new Para(Component.m_237115_(q.m_128461_("Hint")).m_130940_(ChatFormatting.ITALIC),
                        0x62482F, -1, 6, false));
            // Where holds serialized JSON text; if parsing yields null, no line is added.
            if (state == 2 && q.m_128441_("Where")) {
                Component where = Component.Serializer.m_130701_(q.m_128461_("Where"));
                if (where != null) body.add(new Para(where, 0x8E2028, -1, 6, false));
            }
            // States 3, 4 and 5 each add one red closing line; the state 5 line also carries icon
            // 17.
            if (state == 3) body.add(new Para(Component.m_237110_(
                    "journal.melvadex.return_to", giver), 0x8E2028, -1, 6, false));
            if (state == 4) body.add(new Para(Component.m_237110_(
                    "journal.melvadex.owed", giver), 0x8E2028, -1, 6, false));
            if (state == 5) body.add(new Para(Component.m_237115_(
                    "journal.melvadex.fulfilled"), 0x8E2028, 17, 8, false));
            // Index icon: state 1 gets 14, state 2 gets 15, states 3 and 4 share 16, and anything
            // else, including 0 and 5, gets 17.
            int icon = switch (state) {
                case 1 -> 14; case 2 -> 15; case 3, 4 -> 16; default -> 17;
            };
            asked.add(new Entry(Component.m_237115_(q.m_128461_("Name")), icon, body));
        }
        leaves.add(asked);

        // --- Deeds: the catalogue. ---
        List<Entry> roll = new ArrayList<>();
        ListTag ds = data.m_128437_("Deeds", 10);
        // Counts only finished deeds; unfinished ones are skipped below and never listed.
        int struck = 0;
        for (int i = 0; i < ds.size(); i++) {
            var d = ds.m_128728_(i);
            if (!d.m_128471_("Done")) continue;
            struck++;
            List<Object> body = new ArrayList<>();
            body.add(new Para(Component.m_237115_("journal.melvadex.deed." + d.m_128461_("Kind"))
                    .m_130940_(ChatFormatting.ITALIC), 0x62482F, -1, 0, true));
            if (!d.m_128461_("Epitaph").isEmpty())
                body.add(new Para(Component.m_237115_(d.m_128461_("Epitaph")), 0x3A281A, -1, 6, false));
            body.add(new Para(Component.m_237115_("journal.melvadex.struck"),
                    0x8E2028, 17, 8, false));
            MutableComponent name = Component.m_237115_(d.m_128461_("Name"));
            // The title is stored plain; render adds the strike-through on leaf 1.
            roll.add(new Entry(name, 13, body));
        }
        leaves.add(roll);
        // The footer pairs finished deeds with the whole list size, so 3 done out of 7 tags passes
        // 3 and 7.
        footers[1] = Component.m_237110_("journal.melvadex.roll_count", struck, ds.size());

        // --- People. ---
        List<Entry> met = new ArrayList<>();
        ListTag ps = data.m_128437_("People", 10);
        for (int i = 0; i < ps.size(); i++) {
            var p = ps.m_128728_(i);
            List<Object> body = new ArrayList<>();
            if (!p.m_128461_("Title").isEmpty())
                body.add(new Para(Component.m_237115_(p.m_128461_("Title"))
                        .m_130940_(ChatFormatting.ITALIC), 0x62482F, -1, 0, true));
            // Half of Trust, rounded up for positive values, then clamped: 3 gives 2, 9 gives 5,
            // 12 gives 6 clamped to 5, and -3 gives -1 clamped to 0.
            body.add(Mth.m_14045_((p.m_128451_("Trust") + 1) / 2, 0, 5)); // 0..5 trust icons lit
            body.add(new Para(Component.m_237115_(
                    "npc.melvadex." + p.m_128461_("Id") + ".about"),
                    0x3A281A, -1, 6, false));
            body.add(new Para(Component.m_237110_("journal.melvadex.talks", p.m_128451_("Talks"))
                    .m_130940_(ChatFormatting.ITALIC), 0x62482F, -1, 8, false));
            met.add(new Entry(Component.m_237115_(p.m_128461_("Name")), 22, body));
        }
        leaves.add(met);
        // The format arguments go in the order Places, then Found.
        footers[2] = Component.m_237110_("journal.melvadex.found_count",
                data.m_128451_("Places"), data.m_128451_("Found"));

        // Each leaf's heading and empty-page text share one key stem; the deeds leaf uses "roll".
        for (int i = 0; i < 3; i++) {
            String key = i == 0 ? "quests" : i == 1 ? "roll" : "people";
            headings[i] = Component.m_237115_("journal.melvadex." + key);
            empties[i] = Component.m_237115_("journal.melvadex." + key + ".none");
        }
    }

    /**
     * Runs only when no time is stored yet, so later calls keep the first time and the opening
     * fade plays once per screen instance.
     */
    @Override
    protected void m_7856_() { if (openedAt == 0) openedAt = System.currentTimeMillis(); }

    private int bookX() { return (this.f_96543_ - BOOK_W) / 2; }
    /**
     * The book sits 6 px below the vertical centre.
     */
    private int bookY() { return (this.f_96544_ - BOOK_H) / 2 + 6; }

    /**
     * Short interface cue; both callers pass pitch 1.2 and volume 0.3 when the selected row
     * changes.
     */
    private static void play(float pitch, float volume) {
        var sm = Minecraft.m_91087_();
        sm.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModSounds.UI_DIALOGUE_NEXT.get(), pitch, volume));
    }

    /** Turn to a leaf (wrapping), with a page-turn sound when it changes. */
    private void turnTo(int leaf) {
        // floorMod keeps negative indexes in range: turning left from leaf 0 gives -1, which
        // becomes 2.
        int to = Math.floorMod(leaf, 3);
        // Turning to the leaf already open returns silently, so clicking the open tab plays no
        // sound.
        if (to == this.leaf) return;
        this.leaf = to;
        var sm = Minecraft.m_91087_();
        sm.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModSounds.UI_JOURNAL_OPEN.get(), 1.25F, 0.5F));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The cover opens: brief ease-out fade + rise after opening.
        float open = Mth.m_14036_((System.currentTimeMillis() - openedAt) / 220f, 0f, 1f);
        // Ease-out of 1 - (1 - t)^2; at 110 ms t is 0.5 and open is 0.75, so the dim alpha is 97
        // and the book sits 2 px below its resting place.
        open = 1f - (1f - open) * (1f - open);
        Font font = this.f_96547_;
        // The dim uses only the alpha byte, which reaches 130 once fully open.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, (int) (open * 130) << 24);
        int bx = bookX(), by = bookY() + (int) ((1f - open) * 10);
        // Tabs: one ribbon per leaf.
        for (int i = 0; i < 3; i++) {
            // Tabs are 62 px wide with 3 px gaps, starting 12, 77 and 142 px from the book's left
            // edge; the open tab rides 3 px higher.
            int tw = 62, tx = bx + 12 + i * (tw + 3);
            int ty = by - (i == leaf ? 15 : 12);
            Ui.frame(g, i == leaf ? Ui.TAB_OPEN : Ui.TAB, tx, ty, tw, 22, open);
            // Tab icons are numbered 20 + leaf index, giving 20, 21 and 22.
            Ui.icon(g, 20 + i, tx + 4, ty + 2, open);
            g.m_280614_(font, headings[i], tx + 18, ty + 4,
                    Ui.alpha(i == leaf ? 0x3A281A : 0x62482F, open), false);
        }
        // Open book: cover behind, two pages over it.
        Ui.frame(g, Ui.COVER, bx, by, BOOK_W, BOOK_H, open);
        // The right page is placed from the book's right edge so that both pages sit 9 px in.
        int lx = bx + 9, rx = bx + BOOK_W - 9 - PAGE_W, pageY = by + 9;
        Ui.frame(g, Ui.PAGE, lx, pageY, PAGE_W, PAGE_H, open);
        Ui.frame(g, Ui.PAGE, rx, pageY, PAGE_W, PAGE_H, open);
        // Left page: the heading and the index.
        var entries = leaves.get(leaf);
        g.m_280614_(font, headings[leaf], lx + (PAGE_W - font.m_92852_(headings[leaf])) / 2,
                pageY + 10, Ui.alpha(0x3A281A, open), false);
        Ui.flourish(g, lx + PAGE_W / 2, pageY + 20, true, open);
        // An empty leaf shows its placeholder in italics, wrapped at 128 px and spaced 10 px per
        // line.
        if (entries.isEmpty()) {
            int y = pageY + 40;
            for (var line : font.m_92923_(empties[leaf].m_6881_().m_130940_(ChatFormatting.ITALIC), 128)) {
                g.m_280649_(font, line, lx + 12, y, Ui.alpha(0x62482F, open), false);
                y += 10;
            }
        }
        // With an empty list the clamp range collapses to 0..0.
        int sel = Mth.m_14045_(chosen[leaf], 0, Math.max(0, entries.size() - 1));
        // At most nine rows are shown; the last one ends near pageY + 167, above the footer at
        // pageY + 168.
        for (int i = 0; i < entries.size() && i < 9; i++) {
            var e = entries.get(i);
            int y = pageY + 32 + i * ENTRY_H;
            if (i == sel) Ui.frame(g, Ui.ENTRY_HOT, lx + 7, y - 2, PAGE_W - 14, ENTRY_H + 1, open);
            Ui.icon(g, e.icon(), lx + 10, y, open);
            Component title = e.title();
            if (leaf == 1) title = title.m_6881_().m_130940_(ChatFormatting.STRIKETHROUGH);
            // The index shows only the first wrapped line of a title, wrapped at 112 px.
            g.m_280649_(font, font.m_92923_(title, PAGE_W - 40).get(0), lx + 25, y + 2,
                    Ui.alpha(i == sel ? 0x8E2028 : 0x3A281A, open), false);
        }
        if (footers[leaf] != null) {
            Component foot = footers[leaf].m_6881_().m_130940_(ChatFormatting.ITALIC);
            g.m_280614_(font, foot, lx + (PAGE_W - font.m_92852_(foot)) / 2,
                    pageY + PAGE_H - 18, Ui.alpha(0x62482F, open), false);
        }
        // Right page: the selected entry, read.
        if (!entries.isEmpty()) {
            // sel is a valid index here because the list is non-empty.
            Entry e = entries.get(sel);
            int y = pageY + 10;
            // The full title wraps at 128 px, and each line is centred on its own.
            for (var line : font.m_92923_(e.title(), PAGE_W - 24)) {
                g.m_280649_(font, line, rx + (PAGE_W - font.m_92724_(line)) / 2, y,
                        Ui.alpha(0x3A281A, open), false);
                y += 10;
            }
            Ui.flourish(g, rx + PAGE_W / 2, y, true, open);
            y += 12;
            for (Object part : e.body()) {
                // The five icons sit 12 px apart, starting 30 px left of the page centre, and the
                // strip takes 16 px of height.
                if (part instanceof Integer lit) {
                    // The trust strip: five icons, lit against unlit.
                    int x = rx + PAGE_W / 2 - 30;
                    for (int c = 0; c < 5; c++)
                        Ui.icon(g, c < lit ? 18 : 19, x + c * 12, y + 2, open);
                    y += 16;
                    continue;
                }
                Para p = (Para) part;
                // The gap is added before the paragraph's first line, not after its last.
                y += p.gapAbove();
                // A paragraph with an icon is indented 15 px and wraps 15 px narrower, at 113 px
                // instead of 128.
                int indent = p.icon < 0 ? 0 : 15;
                if (p.icon >= 0) Ui.icon(g, p.icon, rx + 10, y - 2, open);
                for (var line : font.m_92923_(p.text, PAGE_W - 24 - indent)) {
                    // Lines below pageY + 170 are dropped; the break ends only the current
                    // paragraph, so each later one starts at the same y and stops at once.
                    if (y > pageY + PAGE_H - 16) break;
                    int x = p.centred ? rx + (PAGE_W - font.m_92724_(line)) / 2 : rx + 12 + indent;
                    g.m_280649_(font, line, x, y, Ui.alpha(p.colour, open), false);
                    y += 10;
                }
            }
        }
        // Key hint under the book.
        Component hint = Component.m_237110_("journal.melvadex.keys",
                ClientKeys.JOURNAL.m_90863_());
        // The hint sits 5 px under the book and fades in to at most 90 % of the book's opacity.
        g.m_280614_(font, hint, (this.f_96543_ - font.m_92852_(hint)) / 2,
                by + BOOK_H + 5, Ui.alpha(0x8C7AA0, open * 0.9f), false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int bx = bookX(), by = bookY();
        // Tabs turn the book.
        for (int i = 0; i < 3; i++) {
            int tx = bx + 12 + i * 65;
            // Every tab uses the same vertical band, by - 15 to by + 6, whether it is raised or
            // not.
            if (mouseX >= tx && mouseX < tx + 62 && mouseY >= by - 15 && mouseY < by + 6) {
                turnTo(i);
                return true;
            }
        }
        // Entries on the left page.
        int lx = bx + 9, pageY = by + 9;
        var entries = leaves.get(leaf);
        for (int i = 0; i < entries.size() && i < 9; i++) {
            int y = pageY + 32 + i * ENTRY_H;
            // The row's hit box matches the highlight frame that render draws for that row.
            if (mouseX >= lx + 7 && mouseX < lx + PAGE_W - 7
                    && mouseY >= y - 2 && mouseY < y + ENTRY_H - 1) {
                // Clicking the row already selected consumes the click without a sound.
                if (chosen[leaf] != i) { chosen[leaf] = i; play(1.2f, 0.3f); }
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // The count is read first so the step keys can be skipped on an empty leaf.
        int n = leaves.get(leaf).size();
        // Escape, the bound journal key and E all close the book.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE
                || ClientKeys.JOURNAL.m_90832_(key, scan)
                || key == org.lwjgl.glfw.GLFW.GLFW_KEY_E) {
            this.m_7379_();
            return true;
        }
        // Tab, Right and D turn forward, while Left and A turn back; turnTo handles the wrap.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB || key == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT
                || key == org.lwjgl.glfw.GLFW.GLFW_KEY_D) {
            turnTo(leaf + 1);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT || key == org.lwjgl.glfw.GLFW.GLFW_KEY_A) {
            turnTo(leaf - 1);
            return true;
        }
        // Step through the entries on the open page, wrapping at the ends.
        if (n > 0 && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_S)) {
            // Steps only through the first min(n, 9) rows: with n = 4, Down from row 3 gives 0,
            // and with n = 12 only rows 0 to 8 can be reached.
            chosen[leaf] = Math.floorMod(chosen[leaf] + 1, Math.min(n, 9)); play(1.2f, 0.3f); return true;
        }
        if (n > 0 && (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP || key == org.lwjgl.glfw.GLFW.GLFW_KEY_W)) {
            // Up from row 0 with n = 4 gives floorMod(-1, 4) = 3.
            chosen[leaf] = Math.floorMod(chosen[leaf] - 1, Math.min(n, 9)); play(1.2f, 0.3f); return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    /** Tell the story HUD when the journal closes. */
    @Override
    public void m_7861_() {
        StoryHud.noteChange();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_280273_(GuiGraphics g) { /* the dimming is drawn in render */ }

    // Quest state order: shown most-urgent first. Index = State value.
    private static final int[] ORDER = {5, 4, 1, 0, 2, 3};
}
