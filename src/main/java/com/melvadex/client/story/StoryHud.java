/*
 * Draws the story HUD and frames the camera during dialogue, with all state held in static fields
 * shared across the client. render() is called each frame with the screen size; it always draws
 * the current notice, then returns if the dialogue screen is open, and otherwise draws the bark
 * caption and the quest tracker. toast() queues notices that notice() shows one at a time, and
 * bark() replaces the caption state that caption() types out over time. The Forge event handlers
 * hide vanilla overlays and the hand, ease a field-of-view zoom and turn the camera toward the
 * speaker at the start of each render tick.
 */
package com.melvadex.client.story;

import com.melvadex.client.screen.DialogueScreen;
import com.melvadex.client.screen.JournalScreen;
import com.melvadex.config.ClientConfig;
import com.melvadex.config.TrackerMode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The story HUD: sliding notices, a typed-out caption for barks, a quest
 * tracker ({@link TrackerMode}) and the camera framing used while a
 * dialogue is open.
 *
 * <p>While the dialogue screen is open the caption and tracker are not drawn,
 * the vanilla HUD is hidden under the dialogue and journal screens, and the
 * first-person hand is hidden during dialogue. The camera is turned toward
 * the speaker in {@link DialogueScreen#faceSpeaker}.</p>
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StoryHud {

    /**
     * Never instantiated; every member is static.
     */
    private StoryHud() {
    }

    // ==================================================================
    // Bark
    // ==================================================================

    @Nullable private static Component barkName;
    /**
     * Null means no caption is showing; caption() sets it to null once the line has faded out.
     */
    @Nullable private static Component barkText;
    /**
     * The plain string of barkText, cached once per bark; its length sets the typing time and hold
     * time, and blips index into it.
     */
    private static String barkLetters = "";
    private static long barkSince;
    /**
     * Null means the caption is typed out silently.
     */
    @Nullable private static SoundEvent barkBlip;
    private static float barkPitch = 1f;
    /**
     * The letter count at which the last blip check fired; bark() resets it to 0 so blips restart
     * with each line.
     */
    private static int barkBlipped;

    /** Starts showing a spoken line as a caption. */
    public static void bark(CompoundTag tag) {
        // A new bark replaces the current one outright and restarts its timing; barks are not
        // queued the way notices are.
        barkName = Component.m_237115_(tag.m_128461_("Name"));
        barkText = Component.m_237115_(tag.m_128461_("Text"));
        barkLetters = barkText.getString();
        barkSince = System.currentTimeMillis();
        // The sound is looked up only when the Blip string is non-empty and yields an id;
        // otherwise barkBlip is null and no blips play.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Blip"));
        barkBlip = id == null || tag.m_128461_("Blip").isEmpty() ? null
                : ForgeRegistries.SOUND_EVENTS.getValue(id);
        // The pitch defaults to 1 when the tag has no BlipPitch key.
        barkPitch = tag.m_128441_("BlipPitch") ? tag.m_128457_("BlipPitch") : 1f;
        barkBlipped = 0;
    }

    // ==================================================================
    // Quest tracker state
    // ==================================================================

    /** Wakes the tracker as if a quest had just changed. */
    public static void noteChange() {
        // Restarts the ON_CHANGE timer, so the tracker fades in again and stays up for
        // TRACKER_SHOWS milliseconds.
        trackerSince = System.currentTimeMillis();
    }

    /**
     * The last quest mark read from ClientStory; tracker() treats any difference from it as a
     * quest change.
     */
    private static String questsMark = "";
    /**
     * Starts 100 seconds in the past, so the ON_CHANGE window has already run out until a change
     * is noted.
     */
    private static long trackerSince = -100000;
    private static final long TRACKER_SHOWS = 12_000;

    // ==================================================================
    // HUD entry point
    // ==================================================================

    public static void render(GuiGraphics g, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        long now = System.currentTimeMillis();
        Font font = mc.f_91062_;

        // Notices are drawn even over the dialogue screen. The tracker is passed playing=true only
        // when no screen is open.
        notice(g, font, now, width);
        if (mc.f_91080_ instanceof DialogueScreen) return;
        caption(g, font, now, width, height);
        tracker(g, font, now, width, mc.f_91080_ == null);
    }

    // ==================================================================
    // Notices — sliding toasts for story events
    // ==================================================================

    private record Notice(int kind, Component head, Component line, ItemStack icon) {
    }

    /**
     * toast() caps this queue at eight entries.
     */
    private static final Deque<Notice> WAITING = new ArrayDeque<>();
    /**
     * Null means the notice slot is free, and notice() polls the next entry from WAITING.
     */
    @Nullable private static Notice showing;
    private static long showingSince;
    /**
     * The phases last 240 + 3400 + 320 = 3960 ms in total.
     */
    private static final long NOTICE_IN = 240;
    private static final long NOTICE_HOLD = 3400;
    private static final long NOTICE_OUT = 320;

    public static void toast(CompoundTag tag) {
        // When notices are turned off in the config, the tag is dropped rather than queued.
        if (!ClientConfig.storyNotices()) return;
        // Head and Line go through the component serializer; a null result is replaced with an
        // empty component, so notice() never sees null text.
        Component head = Component.Serializer.m_130701_(tag.m_128461_("Head"));
        Component line = Component.Serializer.m_130701_(tag.m_128461_("Line"));
        ItemStack icon = tag.m_128441_("Icon") ? ItemStack.m_41712_(tag.m_128469_("Icon"))
                : ItemStack.f_41583_;
        // Once eight notices are waiting, further ones are silently discarded.
        if (WAITING.size() < 8) {
            WAITING.add(new Notice(tag.m_128451_("Kind"),
                    head == null ? Component.m_237119_() : head,
                    line == null ? Component.m_237119_() : line, icon));
        }
    }

    private static void notice(GuiGraphics g, Font font, long now, int width) {
        // showingSince is set even when the queue is empty; it is set again when a notice is
        // finally polled.
        if (showing == null) {
            showing = WAITING.poll();
            showingSince = now;
            if (showing == null) return;
        }
        long t = now - showingSince;
        // After 3960 ms the slot is cleared, and the next frame polls the queue.
        if (t > NOTICE_IN + NOTICE_HOLD + NOTICE_OUT) {
            showing = null;
            return;
        }
        // Easing: slide+fade in, hold, fade out.
        float in = t < NOTICE_IN ? t / (float) NOTICE_IN
                : t > NOTICE_IN + NOTICE_HOLD ? 1f - (t - NOTICE_IN - NOTICE_HOLD) / (float) NOTICE_OUT
                : 1f;
        in = 1f - (1f - in) * (1f - in);

        // The box width is the wider text plus 38 pixels for the icon and padding, and never less
        // than 118.
        int w = Math.max(118, Math.max(font.m_92852_(showing.head()),
                font.m_92852_(showing.line())) + 38);
        // At in=0, x = 6 - (w + 10) = -w - 4, which is fully off the left edge; at in=1 the box
        // rests at x=6.
        int x = 6 - (int) ((1f - in) * (w + 10));
        int y = 26;
        Ui.frame(g, Ui.NOTICE, x, y, w, 30, in);
        // An item icon takes precedence; otherwise kind selects the glyph, and kinds 0 or above 5
        // fall back to TOAST_PLACE.
        if (!showing.icon().m_41619_()) {
            g.m_280480_(showing.icon(), x + 7, y + 7);
        } else {
            Ui.icon(g, switch (showing.kind()) {
                case 1 -> Ui.TOAST_ACCEPT;
                case 2 -> Ui.TOAST_READY;
                case 3 -> Ui.TOAST_DONE;
                case 4 -> Ui.TOAST_DEED;
                case 5 -> Ui.TOAST_NAME;
                default -> Ui.TOAST_PLACE;
            }, x + 9, y + 9, in);
        }
        g.m_280614_(font, showing.head(), x + 29, y + 6, Ui.alpha(Ui.ACCENT, in), false);
        g.m_280614_(font, showing.line(), x + 29, y + 16, Ui.alpha(Ui.TEXT, in), false);
    }

    // ==================================================================
    // Speech: captions and barks
    // ==================================================================

    private static void caption(GuiGraphics g, Font font, long now, int width, int height) {
        // A caption needs both a speaker name and text.
        if (barkText == null || barkName == null) return;
        long t = now - barkSince;
        // Text types at 0.055 letters per ms; at t=1000 ms, 55 letters show, capped at the line's
        // length.
        int shown = (int) Math.min(barkLetters.length(), t * 0.055f);
        // The hold is the typing time plus 2400 ms plus 28 ms per letter. For 110 letters that is
        // 2000 + 2400 + 3080 = 7480 ms, followed by a 500 ms fade.
        long hold = (long) (barkLetters.length() / 0.055f) + 2400 + barkLetters.length() * 28L;
        if (t > hold + 500) {
            barkText = null;
            return;
        }
        // Voice blips every few letters while the text is being typed out.
        if (shown > barkBlipped + 2 && shown < barkLetters.length() && barkBlip != null
                && ClientConfig.dialogueVoice() > 0.01f) {
            // The count is recorded even when the letter is not a letter or digit, so punctuation
            // and spaces use up a blip slot silently. The shown < length check keeps charAt in
            // range.
            barkBlipped = shown;
            if (Character.isLetterOrDigit(barkLetters.charAt(shown))) {
                // Pitch varies by (shown*7919 % 13)/100, which spans 0.94–1.06 of barkPitch. For
                // example, shown=5 gives 39595 % 13 = 10, so the factor is 1.04. Volume is 0.4
                // times the voice setting.
                Minecraft.m_91087_().m_91106_()
                        .m_120367_(SimpleSoundInstance.m_119755_(
                                barkBlip, barkPitch * (0.94f + (shown * 7919 % 13) / 100f),
                                0.4f * ClientConfig.dialogueVoice()));
            }
        }
        // Alpha fades in over the first 160 ms and fades out over the 500 ms after the hold.
        float a = t > hold ? 1f - (t - hold) / 500f : Mth.m_14036_(t / 160f, 0f, 1f);
        // Rows wrap at 300 pixels, or narrower on small screens so the box keeps a 20-pixel margin
        // each side.
        int wrap = Math.min(300, width - 40);
        List<FormattedCharSequence> rows = font.m_92923_(barkText, wrap);
        int textW = 0;
        for (FormattedCharSequence row : rows) textW = Math.max(textW, font.m_92724_(row));
        int w = Math.max(textW, font.m_92852_(barkName)) + 22;
        // Height is 18 for the name line, plus 10 per wrapped row, plus 4 of bottom padding.
        int h = 18 + rows.size() * 10 + 4;
        int x = (width - w) / 2;
        int y = height - 74 - h; // above the hotbar
        Ui.frame(g, Ui.CAPTION, x, y, w, h, a);
        g.m_280614_(font, barkName, x + 11, y + 6, Ui.alpha(Ui.GOLD, a), false);
        // A one-element array, so the lambdas can share one letter budget across rows. Each row
        // spends from it, and drawing stops once it reaches zero, which produces the typewriter
        // cut.
        int[] left = {shown};
        int ty = y + 17;
        for (FormattedCharSequence row : rows) {
            if (left[0] <= 0) break;
            // The callback returns false once the budget is spent, which ends the iteration
            // partway through the row.
            FormattedCharSequence cut = sink -> row.m_13731_((i, style, cp)
                    -> left[0]-- > 0 && sink.m_6411_(i, style, cp));
            g.m_280649_(font, cut, x + 11, ty, Ui.alpha(Ui.TEXT, a), false);
            ty += 10;
        }
    }

    // ==================================================================
    // Quest tracker — always on, shown only after a quest change, or off
    // ==================================================================

    private static void tracker(GuiGraphics g, Font font, long now, int width, boolean playing) {
        // The mark is checked even when the tracker is OFF or a screen is open, so changes made
        // then still restart the timer.
        TrackerMode mode = ClientConfig.questTracker();
        String mark = ClientStory.questsMark();
        if (!mark.equals(questsMark)) {
            questsMark = mark;
            trackerSince = now; // any quest change wakes the tracker
        }
        if (mode == TrackerMode.OFF || !playing) return;
        float a = 0.92f;
        if (mode == TrackerMode.ON_CHANGE) {
            long t = now - trackerSince;
            if (t > TRACKER_SHOWS) return;
            // Fades in over 300 ms and out over the last 900 ms; at t=11550, a = 0.92 × 450/900 =
            // 0.46.
            a *= t > TRACKER_SHOWS - 900 ? (TRACKER_SHOWS - t) / 900f : Mth.m_14036_(t / 300f, 0f, 1f);
        }
        // Only the first two quests are drawn, stacked downward from y=62.
        List<ClientStory.Quest> quests = ClientStory.inHand();
        int y = 62;
        int wrap = 138;
        for (int i = 0; i < quests.size() && i < 2; i++) {
            ClientStory.Quest q = quests.get(i);
            Component name = Component.m_237115_(q.name());
            // A quest in state 3 shows a return-to-giver line instead of its step, with the ready
            // icon and lilac text.
            Component what = q.state() == 3
                    ? Component.m_237110_("journal.melvadex.return_to",
                            Component.m_237115_(q.giver()))
                    : Component.m_237115_(q.step());
            List<FormattedCharSequence> rows = font.m_92923_(what, wrap);
            // The panel is at least wrap + 8 = 146 pixels wide, or wider if the quest name needs
            // it.
            int w = Math.max(font.m_92852_(name) + 16, wrap + 8);
            int x = width - w - 4;
            // A faint backing panel with an accent strip on its left edge.
            g.m_280509_(x - 3, y - 3, width - 2, y + 11 + rows.size() * 10 + 2,
                    Ui.alpha(0x0E0A14, a * 0.55f));
            // The accent strip is one pixel wide and runs the full height of the backing panel.
            g.m_280509_(x - 3, y - 3, x - 2, y + 11 + rows.size() * 10 + 2, Ui.alpha(Ui.ACCENT, a));
            Ui.icon(g, q.state() == 3 ? Ui.TOAST_READY : Ui.BULLET_QUEST,
                    x - 1, y - 2, a);
            g.m_280614_(font, name, x + 12, y, Ui.alpha(Ui.GOLD, a), false);
            int ty = y + 11;
            for (FormattedCharSequence row : rows) {
                g.m_280649_(font, row, x + 2, ty,
                        Ui.alpha(q.state() == 3 ? Ui.LILAC : Ui.TEXT, a), false);
                ty += 10;
            }
            // The next quest starts 8 pixels below the last text row.
            y = ty + 8;
        }
    }

    // ==================================================================
    // Cinema — the world steps back while somebody is talking to you
    // ==================================================================

    /** The vanilla overlays hidden while the dialogue or journal screen is open. */
    private static final Set<ResourceLocation> HIDDEN = Set.of(
            VanillaGuiOverlay.HOTBAR.id(),
            VanillaGuiOverlay.CROSSHAIR.id(),
            VanillaGuiOverlay.PLAYER_HEALTH.id(),
            VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(),
            VanillaGuiOverlay.AIR_LEVEL.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(),
            VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id(),
            VanillaGuiOverlay.ITEM_NAME.id(),
            VanillaGuiOverlay.RECORD_OVERLAY.id(),
            VanillaGuiOverlay.CHAT_PANEL.id(),
            VanillaGuiOverlay.POTION_ICONS.id());

    /** Hides the vanilla HUD while a dialogue or the journal is open. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen instanceof DialogueScreen || screen instanceof JournalScreen) {
            // Only the listed vanilla overlays are cancelled; all others still render.
            if (HIDDEN.contains(event.getOverlay().id())) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        // The hand is hidden only for the dialogue screen, not for the journal.
        if (Minecraft.m_91087_().f_91080_ instanceof DialogueScreen) event.setCanceled(true);
    }

    /**
     * The current zoom amount, eased toward the target on each FOV computation.
     */
    private static float drawnIn;

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // A slight zoom toward whoever is talking. Eased so opening the
        // conversation is a dolly, not a cut.
        float want = ClientConfig.dialogueCamera() ? DialogueScreen.presence() : 0f;
        // Each call closes 8% of the remaining gap, so the easing runs per call rather than per
        // unit of time; from 0 toward 1 it goes 0.08, then 0.1536.
        drawnIn += (want - drawnIn) * 0.08f;
        // Below 0.002 the FOV is left untouched; at drawnIn=1 the FOV is scaled by 0.915.
        if (drawnIn > 0.002f) event.setFOV(event.getFOV() * (1.0 - 0.085 * drawnIn));
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        // Facing runs once, at the start of each render tick, before the frame draws, using that
        // tick's partial time.
        if (event.phase == TickEvent.Phase.START) {
            DialogueScreen.faceSpeaker(event.renderTickTime);
        }
    }
}
