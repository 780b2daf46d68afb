/*
 * Shows a conversation that arrives as NBT segments. read parses the speaker, voice sound, lines
 * and up to twelve choices; beginLine wraps the current line into rows, and beginPage joins up to
 * five rows into the letters string that write reveals over time. Each drawn frame advances the
 * typing, updates an easing opening value shared statically through presence, and lays out the
 * choice boxes that mouse handling later hit-tests. Key and mouse input call advance or choose,
 * which report to the server through send and then set waiting until show delivers the next
 * segment or finish leaves. The static facing id, set by read and cleared in m_7861_, lets
 * faceSpeaker turn the player's view during the first 900 ms.
 */
package com.melvadex.client.screen;

import com.melvadex.client.story.Ui;
import com.melvadex.config.ClientConfig;
import com.melvadex.network.ActionPacket;
import com.melvadex.network.CWNetwork;
import com.melvadex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The conversation screen: a panel along the bottom with the speaker's portrait,
 * name plate and typed-out text, the choices above it, and the player's view
 * turning toward the speaker for the first moments.
 */
public class DialogueScreen extends Screen
{
    /**
     * A page holds ROWS wrapped rows spaced ROW_H pixels apart; TEXT_LEFT is the text's x offset
     * inside the panel and also places the name plate.
     */
    private static final int ROWS = 5;
    private static final int ROW_H = 10;
    private static final int PANEL_H = 78;
    private static final int TEXT_LEFT = 88;

    /**
     * Mood is passed to the portrait; a choice's style picks its icon and colour, and seen dims a
     * default-style choice that is not highlighted.
     */
    private record Line(Component text, int mood) {}
    private record Choice(String id, Component text, int style, boolean seen) {}

    /** How far the opening animation has run, read through {@link #presence()}. */
    private static float presence;
    /** Entity id of the speaker the camera turns toward, or -1. */
    private static int facing = -1;

    private String npc = "";
    private Component name = Component.m_237119_();
    /**
     * Echoed back in every action this screen sends.
     */
    private int serial;
    private List<Line> lines = List.of();
    private List<Choice> choices = List.of();
    private boolean more;

    /**
     * index is the current line and page the page within its wrapped rows; revealed is a float so
     * fractional progress carries from frame to frame.
     */
    private int index;
    private int page;
    private List<FormattedCharSequence> rows = List.of();
    private String letters = "";
    private float revealed;
    /**
     * Milliseconds left before writing resumes after punctuation.
     */
    private float pause;
    private int lastMood;

    private int selected;
    /**
     * The choice under the mouse at its last move, -1 for none, so hovering changes the selection
     * only on entering a different box.
     */
    private int hot = -1;
    /**
     * One x, y, width, height box per choice, filled while drawing; its length also caps read at
     * twelve choices.
     */
    private final int[][] choiceBoxes = new int[12][4];
    /**
     * waiting blocks advance and choose after a report until a new segment arrives; ended keeps
     * the close report to one.
     */
    private boolean waiting;
    private boolean ended;

    private long openedAt;
    private long lastFrame;
    /**
     * Time the page finished writing, 0 while it is still being written; choices slide in relative
     * to it.
     */
    private long completeAt;
    private long blinkAt;

    @Nullable private SoundEvent blip;
    private float blipPitch = 1f;
    /**
     * Starting at -10 lets the first letter sound, since a blip needs three characters since the
     * last one.
     */
    private int lastBlip = -10;

    public DialogueScreen(CompoundTag data)
    {
        super(Component.m_237115_("screen.melvadex.dialogue"));
        openedAt = System.currentTimeMillis();
        lastFrame = openedAt;
        // The first blink comes 2.5 s after opening.
        blinkAt = openedAt + 2500;
        read(data);
    }

    /** A later segment of the same conversation. */
    public void show(CompoundTag data)
    {
        // Rewraps only when read replaced the lines and f_96547_ is set; otherwise the page on
        // screen keeps showing.
        if (!read(data) && f_96547_ != null) beginLine();
    }

    /** Returns true when the segment brought no lines and the text on screen stays. */
    private boolean read(CompoundTag data)
    {
        npc = data.m_128461_("Npc");
        name = Component.m_237115_(data.m_128461_("Name"));
        serial = data.m_128451_("Serial");
        facing = data.m_128451_("Entity");
        ResourceLocation blipId = ResourceLocation.m_135820_(data.m_128461_("Blip"));
        // An empty Blip leaves the voice null, so writing stays silent.
        blip = blipId != null && !data.m_128461_("Blip").isEmpty() ? ForgeRegistries.SOUND_EVENTS.getValue(blipId) : null;
        // Pitch defaults to 1 when the tag is absent.
        blipPitch = data.m_128441_("BlipPitch") ? data.m_128457_("BlipPitch") : 1f;

        List<Line> read = new ArrayList<>();
        ListTag ls = data.m_128437_("Lines", 10);
        for (int i = 0; i < ls.size(); i++)
        {
            CompoundTag lineTag = ls.m_128728_(i);
            // Args are string tags holding serialized components; one that parses to null becomes
            // an empty component, so the argument positions still line up with the format.
            ListTag raw = lineTag.m_128437_("Args", 8);
            Object[] args = new Object[raw.size()];
            for (int arg = 0; arg < raw.size(); arg++)
            {
                Component c = Component.Serializer.m_130701_(raw.m_128778_(arg));
                args[arg] = c != null ? c : Component.m_237119_();
            }
            read.add(new Line(Component.m_237110_(lineTag.m_128461_("Text"), args), lineTag.m_128451_("Mood")));
        }
        List<Choice> offered = new ArrayList<>();
        ListTag cs = data.m_128437_("Choices", 10);
        // Choices past the twelfth are dropped.
        for (int i = 0; i < cs.size() && i < choiceBoxes.length; i++)
        {
            CompoundTag c = cs.m_128728_(i);
            offered.add(new Choice(c.m_128461_("Id"), Component.m_237115_(c.m_128461_("Text")),
                    c.m_128451_("Style"), c.m_128471_("Seen")));
        }

        // a late segment must never erase text on screen
        boolean keepText = read.isEmpty() && !lines.isEmpty();
        // index resets only with new lines; otherwise it stays on the last line shown.
        if (!keepText) { lines = read; index = 0; }
        choices = offered;
        more = data.m_128471_("More");
        // The choice list may differ, so selection and hover restart; clearing waiting re-enables
        // input.
        selected = 0;
        hot = -1;
        waiting = false;

        if (data.m_128471_("First")) play(ModSounds.UI_DIALOGUE_OPEN.get(), 1f, 0.7f);
        // When the text stays, the page counts as complete and completeAt restarts now, so the new
        // choices slide in afresh.
        if (keepText) { revealed = letters.length(); completeAt = System.currentTimeMillis(); }
        return keepText;
    }

    @Override
    protected void m_7856_()
    {
        // The first time through, the current line is wrapped from its start.
        if (rows.isEmpty() && !lines.isEmpty()) beginLine();
        else if (!lines.isEmpty()) { // resized: rewrap, keeping what was already written
            float was = revealed;
            beginLine();
            // revealed counts characters on the page, so after rewrapping it is capped rather than
            // mapped; beginLine has also reset page to 0.
            revealed = Math.min(was, letters.length());
        }
    }

    /**
     * At most 384 wide, with an 8 px margin each side on narrow screens: f_96543_ 300 gives 284.
     */
    private int panelWidth() { return Math.min(384, f_96543_ - 16); }

    private void beginLine()
    {
        // With no lines, rows and letters are emptied, so pageWritten is true at once.
        if (lines.isEmpty()) { rows = List.of(); letters = ""; return; }
        // The index is clamped, so one past the list still shows the last line.
        Line line = lines.get(Math.min(index, lines.size() - 1));
        lastMood = line.mood();
        // The wrap width leaves TEXT_LEFT for the portrait and 16 on the right: a 384 panel gives
        // 280.
        rows = f_96547_.m_92923_(line.text(), panelWidth() - TEXT_LEFT - 16);
        page = 0;
        beginPage();
    }

    /** Start writing the current page. */
    private void beginPage()
    {
        StringBuilder sb = new StringBuilder();
        // Rows are joined without separators, in the order drawing later walks them.
        for (FormattedCharSequence row : pageRows())
            row.m_13731_((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        letters = sb.toString();
        // The instant option shows the whole page at once.
        revealed = ClientConfig.dialogueInstant() ? letters.length() : 0f;
        pause = 0f;
        lastBlip = -10;
        // 0 marks the page as unfinished; write stamps the time it completes.
        completeAt = 0;
    }

    private List<FormattedCharSequence> pageRows()
    {
        // Page p covers rows 5p to 5p+4, clamped: with 12 rows, page 2 holds rows 10 and 11, and a
        // page past the end is empty.
        int from = Math.min(page * ROWS, rows.size());
        return rows.subList(from, Math.min(rows.size(), from + ROWS));
    }

    private boolean pageWritten() { return revealed >= letters.length(); }
    /**
     * With 12 rows, page 2 is last since 3 * 5 >= 12; with no rows, page 0 counts as last.
     */
    private boolean lastPage() { return (page + 1) * ROWS >= rows.size(); }
    private boolean lineDone() { return pageWritten() && lastPage(); }
    /**
     * Choices open only once the final line is fully written, some are offered and no report is
     * pending.
     */
    private boolean choosing() { return lineDone() && index >= lines.size() - 1 && !choices.isEmpty() && !waiting; }

    private static void play(SoundEvent sound, float pitch, float volume)
    {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    /**
     * Every report carries the serial and the current line index; the callers pass 0 after moving
     * to a new line, 1 at the end without choices, 2 with a picked id and 3 on close.
     */
    private void send(int what, @Nullable String choice)
    {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Serial", serial);
        tag.m_128405_("Line", index);
        if (choice != null) tag.m_128359_("Choice", choice);
        CWNetwork.sendToServer(new ActionPacket(7, what, tag));
    }

    /**
     * Each call takes one step, in order: finish the page, turn the page, go to the next line,
     * then end or pick.
     */
    private void advance()
    {
        if (waiting || ended) return;
        if (!pageWritten()) { revealed = letters.length(); return; }     // show the rest of the page at once
        if (!lastPage())
        {
            page++;
            beginPage();
            play(ModSounds.UI_DIALOGUE_NEXT.get(), 1f, 0.5f);
            return;
        }

        if (index < lines.size() - 1)
        {
            index++;
            // index is raised before sending, so the report names the new line.
            send(0, null);
            beginLine();
            play(ModSounds.UI_DIALOGUE_NEXT.get(), 1f, 0.5f);
            return;
        }

        // After the last line, report the end and wait when nothing is offered; otherwise confirm
        // the highlighted choice.
        if (choices.isEmpty())
        {
            send(1, null);
            waiting = true; // the next segment (or a close) follows
            // A lower pitch marks an end with no further segment announced.
            play(ModSounds.UI_DIALOGUE_NEXT.get(), more ? 1f : 0.85f, 0.5f);
        }
        else choose(selected);
    }

    private void choose(int i)
    {
        // The choosing check ignores picks while text is still writing or a report is pending.
        if (!choosing() || i < 0 || i >= choices.size()) return;
        send(2, choices.get(i).id());
        waiting = true;
        play(ModSounds.UI_DIALOGUE_CHOICE.get(), 1f, 0.6f);
    }

    /** The conversation was closed from the other side: leave the screen without reporting a close. */
    public void finish()
    {
        // ended is set first, so neither close path below sends report 3.
        ended = true;
        if (f_96541_ != null && f_96541_.f_91080_ == this) f_96541_.m_91152_(null);
    }

    @Override
    public void m_7379_()
    {
        // Both close paths test and set ended, so a close is reported once.
        if (!ended) { ended = true; send(3, null); }
        super.m_7379_();
    }

    @Override
    public void m_7861_()
    {
        if (!ended) { ended = true; send(3, null); }
        // Clearing facing stops faceSpeaker from aiming at this speaker afterwards.
        facing = -1;
        super.m_7861_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers)
    {
        if (key == 256) { m_7379_(); return true; } // escape
        // space, enter, keypad enter, E, F
        if (key == 32 || key == 257 || key == 335 || key == 69 || key == 70)
        {
            advance();
            return true;
        }
        // Arrow keys wrap around through floorMod: up from 0 with 3 choices selects 2.
        if (choosing())
        {
            // up arrow or W
            if (key == 265 || key == 87)
            { selected = Math.floorMod(selected - 1, choices.size()); play(ModSounds.UI_DIALOGUE_NEXT.get(), 1.2f, 0.3f); return true; }
            // down arrow, S or tab
            if (key == 264 || key == 83 || key == 258)
            { selected = Math.floorMod(selected + 1, choices.size()); play(ModSounds.UI_DIALOGUE_NEXT.get(), 1.2f, 0.3f); return true; }
            // digit keys 1-9 on the main row or the keypad
            int number = key >= 49 && key <= 57 ? key - 49
                : key >= 321 && key <= 329 ? key - 321 : -1;
            // Digit keys are zero-based: key 51, the digit 3, picks choice 2; digits past the list
            // fall through and are swallowed.
            if (number >= 0 && number < choices.size()) { choose(number); return true; }
        }
        return true; // never leak keys to the world behind
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        // While choosing, a click outside every box does nothing; otherwise any click advances.
        if (choosing())
        {
            int over = choiceAt(mouseX, mouseY);
            if (over >= 0) choose(over);
        }
        else advance();
        return true;
    }

    private int choiceAt(double mx, double my)
    {
        // A choice that has not slid in has width 0 and cannot be hit.
        for (int i = 0; i < choices.size(); i++)
        {
            int[] b = choiceBoxes[i];
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) return i;
        }
        return -1;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY)
    {
        if (!choosing()) return;
        int over = choiceAt(mouseX, mouseY);
        // The selection follows the mouse only on entering a different box, so a keyboard choice
        // survives a still mouse.
        if (over >= 0 && over != hot) selected = over;
        hot = over;
    }

    /** Punctuation that pauses the writing when a space follows it. */
    private static boolean rests(char c)
    {
        return c == '.' || c == '!' || c == '?' || c == ':' || c == ';' || c == '\u2026';
    }

    private void write(long now)
    {
        // dt is capped at 100 ms, so a stalled frame cannot release a large burst of text.
        float dt = Math.min(100, now - lastFrame);
        lastFrame = now;
        if (pageWritten())
        {
            if (completeAt == 0) completeAt = now;
            return;
        }
        // Paused time is consumed without adding to revealed.
        if (pause > 0f) { pause -= dt; return; }

        int before = (int) revealed;
        // Speed is characters per second: at 40 and dt 50 ms, 2 more appear.
        revealed = Math.min(letters.length(), revealed + ClientConfig.dialogueSpeed() * dt / 1000f);
        int after = (int) revealed;

        // Only newly revealed characters are scanned, so each punctuation mark pauses once.
        for (int i = before; i < after && i < letters.length(); i++)
        {
            char c = letters.charAt(i);
            boolean lastOfAll = i == letters.length() - 1;
            // Sentence enders followed by a space pause 230 ms and colon or semicolon 130 ms;
            // revealed is pulled back to just past the mark, and the page's last character never
            // pauses.
            if (!lastOfAll && rests(c) && i + 1 < letters.length() && letters.charAt(i + 1) == ' ')
            {
                pause = c == '.' || c == '!' || c == '?' || c == '\u2026' ? 230f : 130f;
                revealed = i + 1;
                break;
            }
            if (!lastOfAll && c == ',') { pause = 90f; revealed = i + 1; break; }
            // A blip plays only for letters or digits, at least three characters apart, and only
            // when the voice volume is above 0.01.
            if (Character.isLetterOrDigit(c) && i - lastBlip >= 3 && blip != null && ClientConfig.dialogueVoice() > 0.01f)
            {
                lastBlip = i;
                // Pitch varies from 0.94 to 1.06 by index: i = 1 gives 7919 % 13 = 2, so 0.96.
                float vary = 0.94f + (i * 7919 % 13) / 100f;
                play(blip, blipPitch * vary, 0.5f * ClientConfig.dialogueVoice());
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        long now = System.currentTimeMillis();
        write(now);
        // Linear progress over 260 ms is bent by 1 - (1 - t)^2: t = 0.5 gives 0.75; presence reads
        // the stored result.
        float open = Mth.m_14036_((now - openedAt) / 260f, 0f, 1f);
        open = 1f - (1f - open) * (1f - open);
        presence = open;

        Font font = this.f_96547_;
        int pw = panelWidth();
        int px = (f_96543_ - pw) / 2;
        // The panel rises 14 px into place as it opens.
        int py = f_96544_ - PANEL_H - 12 + (int) ((1f - open) * 14);

        // Bars grow to at most 22 px, or f_96544_ / 14 on short screens.
        int bar = (int) (open * Math.min(22, f_96544_ / 14));
        g.m_280509_(0, 0, f_96543_, bar, 0xFF000000);
        g.m_280509_(0, f_96544_ - bar, f_96543_, f_96544_, 0xFF000000);

        Ui.frame(g, Ui.PANEL, px, py, pw, PANEL_H, open);

        // the mouth moves while text is being written; a blink comes on a timer
        boolean writing = !pageWritten() && pause <= 0;
        // The mouth flips every 95 ms while writing and stays shut during pauses.
        int mouth = writing && (now / 95) % 2 == 0 ? 1 : 0;
        // For 130 ms after blinkAt, frame 2 shows unless the mouth is open; then the next blink is
        // set 2.6 to 4.9 s later.
        if (now > blinkAt)
        {
            if (now > blinkAt + 130) blinkAt = now + 2600 + (now % 2300);
            else if (mouth == 0) mouth = 2;
        }
        Ui.portrait(g, npc, lastMood, mouth, px + 4, py + PANEL_H - 98 - 3, open);

        // the name rides a little plate on the frame's edge
        int nameW = font.m_92852_(name) + 20;
        // The plate is at least 48 wide, and the name is centred in it.
        Ui.frame(g, Ui.PLATE, px + TEXT_LEFT - 4, py - 9, Math.max(48, nameW), 18, open);
        g.m_280614_(font, name, px + TEXT_LEFT - 4 + (Math.max(48, nameW) - font.m_92852_(name)) / 2, py - 4,
            Ui.alpha(0xFFE7A8, open), false);

        int tx = px + TEXT_LEFT;
        int ty = py + 15;
        // Characters still to draw across rows, held in an array so the lambda can decrement it.
        int[] left = {(int) revealed};
        for (FormattedCharSequence row : pageRows())
        {
            if (left[0] <= 0) break;
            // Code points pass to the sink until left is spent; the false result then stops the
            // row.
            FormattedCharSequence cut = sink -> row.m_13731_((i, style, cp) ->
                left[0]-- > 0 && sink.m_6411_(i, style, cp));
            g.m_280649_(font, cut, tx, ty, Ui.alpha(0xE8E0F0, open), false);
            ty += ROW_H;
        }

        // blinking more-arrow once the page is written and nothing is pending
        boolean choosing = choosing();
        if (pageWritten() && !choosing && !waiting)
            Ui.icon(g, (now / 380) % 2 == 0 ? 4 : 5, px + pw - 22, py + PANEL_H - 19, open);

        // choices slide in above the panel, one by one
        if (choosing)
        {
            int n = choices.size();
            int rowH = ROW_H + 7;
            int gap = 2;
            // Choices stack upward from 12 px above the panel: 3 choices of 19 px each start 69 px
            // above it.
            int y0 = py - 12 - n * (rowH + gap);
            for (int i = 0; i < n; i++)
            {
                Choice c = choices.get(i);
                // Each choice starts 45 ms after the previous one and slides in over 160 ms from
                // completeAt.
                float in = Mth.m_14036_((now - completeAt - i * 45L) / 160f, 0f, 1f);
                // Zero width hides it from choiceAt until it appears.
                if (in <= 0f) { choiceBoxes[i][2] = 0; continue; }
                // Width is the text plus 44, held between 150 and pw - 40, right-aligned and
                // sliding in from 10 px to the right.
                int w = Mth.m_14045_(font.m_92852_(c.text()) + 44, 150, pw - 40);
                int x = px + pw - w + (int) ((1f - in) * 10);
                int y = y0 + i * (rowH + gap);
                // The hit box includes the gap, so neighbouring boxes leave no dead strip.
                choiceBoxes[i][0] = x; choiceBoxes[i][1] = y; choiceBoxes[i][2] = w; choiceBoxes[i][3] = rowH + gap;

                boolean lit = i == selected;
                Ui.frame(g, lit ? Ui.CHOICE_HOT : Ui.CHOICE, x, y, w, rowH, in * open);
                Ui.icon(g, c.style(), x + 5, y + 2, in * open);
                int colour = switch (c.style())
                {
                    case 1 -> 0xFFE7A8;
                    case 2 -> 0x8C7AA0;
                    case 3 -> 0xC9B6D9;
                    default -> c.seen() && !lit ? 0x8C7AA0 : 0xE8E0F0;
                };
                if (lit && c.style() != 1) colour = c.style() == 2 ? 0xC9B6D9 : 0xFFFFFF;
                g.m_280614_(font, c.text(), x + 20, y + 5, Ui.alpha(colour, in * open), false);
                // The number shown matches the digit key that picks this choice.
                String number = String.valueOf(i + 1);
                g.m_280056_(font, number, x + w - 6 - font.m_92895_(number), y + 5,
                    Ui.alpha(0x8C7AA0, in * open * 0.8f), false);
            }
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_280273_(GuiGraphics g) { } // the world stays live behind the bars

    // ---- debug hooks

    /** True while an option can be picked. */
    public boolean devChoosing() { return choosing(); }

    /** Pick the option with this id. */
    public boolean devChoose(String id)
    {
        // Returns false when no id matches or nothing can be picked yet.
        for (int i = 0; i < choices.size(); i++)
            if (choices.get(i).id().equals(id) && choosing()) { choose(i); return true; }
        return false;
    }

    /** Ids of what is on offer right now, in order. */
    public String devChoices()
    {
        StringBuilder sb = new StringBuilder();
        choices.forEach(c -> sb.append(c.id()).append(' '));
        // Trimming drops the trailing space; the result is empty when nothing is offered.
        return sb.toString().trim();
    }

    /** The text as shown so far. */
    public String devText() { return letters.substring(0, Math.min(letters.length(), (int) revealed)); }

    public static float presence()
    {
        // Reports 0 unless a DialogueScreen is current, so the stored value does not outlive the
        // screen.
        return Minecraft.m_91087_().f_91080_ instanceof DialogueScreen ? presence : 0f;
    }

    /** Turn the player's view toward the speaker, only while the screen is open
     *  and only during its first 900 ms. */
    public static void faceSpeaker(float partialTick)
    {
        Minecraft mc = Minecraft.m_91087_();
        if (!(mc.f_91080_ instanceof DialogueScreen screen) || mc.f_91074_ == null || mc.f_91073_ == null
            || facing < 0 || !ClientConfig.dialogueCamera()) return;
        // Measured from when the current screen opened.
        long since = System.currentTimeMillis() - screen.openedAt;
        if (since > 900) return;
        Entity speaker = mc.f_91073_.m_6815_(facing);
        if (speaker == null) return;
        Vec3 eye = mc.f_91074_.m_20299_(partialTick);
        // Aims at 0.82 of the speaker's height above its position, relative to the player's eye.
        Vec3 to = speaker.m_20318_(partialTick).m_82520_(0, speaker.m_20206_() * 0.82, 0).m_82546_(eye);
        // The factor turns radians into degrees; subtracting 90 maps the atan2 angle onto the
        // player's yaw.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875) - 90f;
        float pitch = (float) (-(Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.2957763671875));
        // ease a fraction of the way toward the speaker each frame
        float ease = 0.12f;
        // Each frame closes 12% of the gap: 50 degrees off turns 6; pitch is eased the same way
        // without the Mth step.
        mc.f_91074_.m_146922_(mc.f_91074_.m_146908_() + Mth.m_14177_(yaw - mc.f_91074_.m_146908_()) * ease);
        mc.f_91074_.m_146926_(mc.f_91074_.m_146909_() + (pitch - mc.f_91074_.m_146909_()) * ease);
    }
}
