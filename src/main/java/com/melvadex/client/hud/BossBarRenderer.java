/*
 * Draws a custom boss bar for this mod's bosses and keeps the client-side state that bar needs.
 * handle stores packet data in STATES under each bar's UUID. onBossBar recognises our bars,
 * cancels the default progress drawing, compares the bar's progress with the last value seen to
 * start the chip trail and the damage counter, and then calls draw. onClientTick ages those
 * counters each tick, so the chip shrinks and the damage total expires between frames. The three
 * phase lookups scan the same map for a live boss entity by id.
 */
package com.melvadex.client.hud;

import com.melvadex.MelvaDexMod;
import com.melvadex.entity.astrarch.AstrarchEntity;
import com.melvadex.entity.dama.DamaEntity;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.network.BossStatePacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's own boss bar, drawn in place of vanilla's for this mod's bosses.
 *
 * <p>Server state arrives over {@link BossStatePacket} and lands in {@link #STATES}; for each of
 * our bars the vanilla progress drawing is <em>cancelled</em> and our own stack is drawn in its
 * place.</p>
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class BossBarRenderer {
    private BossBarRenderer() {
    }

    private static final ResourceLocation TEX = MelvaDexMod.id("textures/gui/boss_bar.png");
    /**
     * The sprite row width; the bar is centred on the screen using this width.
     */
    private static final int WIDTH = 256;
    private static final int BAR_X = 8;
    /**
     * The fill area starts 8 pixels into the sprite and spans 240, so a fraction f of health
     * covers round(240 × f) pixels.
     */
    private static final int BAR_W = 240;

    /** Per-boss-bar state, keyed by the bar's UUID. */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /**
     * Style ids as sent in the packet; they pick the name colour and the fill row in the texture.
     */
    public static final int STYLE_FROST = 0;
    public static final int STYLE_FLAME = 1;
    public static final int STYLE_ECLIPSE = 2;
    public static final int STYLE_GOLD = 3;
    public static final int STYLE_BLOOD = 4;
    public static final int STYLE_AURORA = 5;
    /**
     * Aurora's fill row sits apart from the others, which are laid out at 24 + 8 × style.
     */
    private static final int AURORA_ROW = 128;

    /**
     * Mutable per-bar record: the packet fields are overwritten on every packet, while shown, chip
     * and the damage fields are kept across packets and driven by rendering and ticks.
     */
    private static final class State {
        int style;
        int phase;
        float stance;
        int flags;
        /**
         * -1 means no entity is known; every entity lookup is skipped for values below 0.
         */
        int entityId = -1;
        /** The bar at last observation — a drop below this is a hit. */
        float shown = 1f;
        /** The trailing chip behind the fill. */
        float chip = 1f;
        /**
         * Ticks to wait after a hit before the chip starts shrinking.
         */
        int chipDelay;
        /** Recent damage total, shown at the right of the name line. */
        float damage;
        /**
         * Ticks left before the damage total is reset to 0.
         */
        int damageTimer;
    }

    /**
     * Flag bit 1 drops the bar's record entirely. Any other packet creates the record if needed
     * and overwrites only the packet fields, so an existing chip trail and damage total survive
     * updates.
     */
    public static void handle(BossStatePacket p) {
        if ((p.flags() & 1) != 0) {
            STATES.remove(p.barId());
            return;
        }
        State s = STATES.computeIfAbsent(p.barId(), i -> new State());
        s.style = p.style();
        s.phase = p.phase();
        s.stance = p.stance();
        s.flags = p.flags();
        s.entityId = p.entityId();
    }

    /**
     * Forgets every bar, including trails and damage totals.
     */
    public static void clear() {
        STATES.clear();
    }

    // ---- Phase lookups for bosses currently on a bar ----

    /** The witch's phase, capped at 3, or 0 when she isn't on a bar. */
    public static int seraphinePhase() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0;
        }
        // STATES is a HashMap, so with several matching bars the first one the iteration meets
        // wins.
        for (State s : STATES.values()) {
            Entity e = s.entityId >= 0 ? mc.f_91073_.m_6815_(s.entityId) : null;
            if (e instanceof DamaEntity witch && witch.m_6084_()) {
                // Capped so callers never see a phase above 3.
                return Math.min(3, witch.getPhase());
            }
        }
        return 0;
    }

    /** The phase of the Astrarch that isn't an echo, or 0 when he isn't on a bar. */
    public static int astrarchPhase() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0;
        }
        for (State s : STATES.values()) {
            Entity e = s.entityId >= 0 ? mc.f_91073_.m_6815_(s.entityId) : null;
            if (e instanceof AstrarchEntity astrarch
                    && astrarch.m_6084_() && !astrarch.isEcho()) {
                return astrarch.getPhase();
            }
        }
        return 0;
    }

    /** Isvard's phase, or 0 when he isn't on a bar. */
    public static int isvardPhase() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0;
        }
        for (State s : STATES.values()) {
            Entity e = s.entityId >= 0 ? mc.f_91073_.m_6815_(s.entityId) : null;
            if (e instanceof IsvardEntity isvard && isvard.m_6084_()) {
                return isvard.getPhase();
            }
        }
        return 0;
    }

    /**
     * A bar counts as ours if a packet has registered its UUID, or if its name is a translatable
     * with a key starting "boss.melvadex". This also catches bars drawn before their first packet
     * arrives.
     */
    private static boolean isOurs(LerpingBossEvent event) {
        if (STATES.containsKey(event.m_18860_())) {
            return true;
        }
        // Fallback: a translatable in our boss namespace is ours.
        Component name = event.m_18861_();
        return name.m_214077_() instanceof TranslatableContents t
                && t.m_237508_().startsWith("boss.melvadex");
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick at END and is skipped while m_91104_ is true, so the trail and the
        // damage timer hold still during that state.
        if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().m_91104_()) {
            return;
        }
        for (State s : STATES.values()) {
            // Example: chip 1.0, shown 0.7. The chip holds for 14 ticks, then drops 0.012 per tick
            // and reaches 0.7 after 25 more ticks, never going below shown.
            if (s.chipDelay > 0) {
                s.chipDelay--;
            } else if (s.chip > s.shown) {
                s.chip = Math.max(s.shown, s.chip - 0.012f);
            }
            // Only the tick that brings the timer to 0 clears damage, so each hit keeps the total
            // for 60 ticks.
            if (s.damageTimer > 0 && --s.damageTimer == 0) {
                s.damage = 0f;
            }
        }
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        if (!isOurs(boss)) {
            return;
        }
        // Cancelling stops the default bar from drawing. The increment of 38 spaces the next bar
        // below ours to fit the name, bar, stance strip and label.
        event.setCanceled(true);
        event.setIncrement(38);

        // Bars recognised only by name get a default record here, with entityId -1, so they show a
        // trail but never a damage total.
        State s = STATES.computeIfAbsent(boss.m_18860_(), i -> new State());
        float progress = Mth.m_14036_(boss.m_142717_(), 0f, 1f);
        // Drops smaller than 0.0005 are ignored, so tiny progress jitter does not restart the chip
        // delay.
        if (progress < s.shown - 0.0005f) {
            float lost = s.shown - progress;
            s.chipDelay = 14;
            Minecraft mc = Minecraft.m_91087_();
            Entity e = s.entityId >= 0 && mc.f_91073_ != null
                    ? mc.f_91073_.m_6815_(s.entityId) : null;
            if (e instanceof LivingEntity living) {
                // Lost fraction times the entity's m_21233_ value. Example: a drop from 0.8 to 0.7
                // with a value of 300 adds 30. Repeated hits within 60 ticks add up.
                s.damage += lost * living.m_21233_();
                s.damageTimer = 60;
            }
        } else if (progress > s.shown) {
            // The bar went up — the trail catches up immediately.
            s.chip = progress;
        }
        // shown always tracks the latest progress, and the chip is raised to at least that value,
        // so the trail only ever lies to the right of the fill.
        s.shown = progress;
        if (s.chip < progress) {
            s.chip = progress;
        }

        draw(event.getGuiGraphics(), boss, s, event.getY());
    }

    private static void draw(GuiGraphics g, LerpingBossEvent boss, State s, int y) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        int screenW = g.m_280182_();
        // Left edge that centres the 256-wide sprite on the screen.
        int x = screenW / 2 - WIDTH / 2;
        long time = Util.m_137550_();

        // 1. The name, letter-spaced.
        String name = boss.m_18861_().getString();
        // Name colour per style; any unlisted style, including FROST, uses the default.
        int color = switch (s.style) {
            case STYLE_FLAME -> 0xFFE4C2;
            case STYLE_ECLIPSE -> 0xF0D8FF;
            case STYLE_GOLD -> 0xFFEBB8;
            case STYLE_BLOOD -> 0xFFC4C4;
            case STYLE_AURORA -> 0xD8FFF0;
            default -> 0xEAF6FF;
        };
        drawSpaced(g, font, name, screenW / 2, y, color);

        // The bar sits 11 pixels below the name line.
        int barY = y + 11;

        // 2. The plinth.
        RenderSystem.enableBlend();
        // Draw order matters: plinth, then chip, then fill, then bezel on top, then marks, then
        // the stance strip.
        g.m_280163_(TEX, x, barY, 0, 0, WIDTH, 16, 256, 256);

        // 3. The fill, with the chip trail between the fill and the trail's end.
        int fillY = barY + 5;
        int fillW = Math.round(BAR_W * s.shown);
        int chipW = Math.round(BAR_W * s.chip);
        if (chipW > fillW) {
            // The chip texture is drawn only between fill end and chip end. Example: shown 0.5 and
            // chip 0.6 give a strip 24 pixels wide starting at fill width 120.
            g.m_280163_(TEX, x + 8 + fillW, fillY, 8 + fillW, 64, chipW - fillW, 6, 256, 256);
        }
        // Aurora uses its own row; other styles index rows 8 pixels apart from row 24.
        int row = s.style == STYLE_AURORA ? AURORA_ROW : 24 + 8 * Mth.m_14045_(s.style, 0, 4);
        if (fillW > 0) {
            g.m_280163_(TEX, x + 8, fillY, 8, row, fillW, 6, 256, 256);
            // One sheen sweep roughly every 3.4s.
            int sheen = (int) ((time / 12) % 280) - 20;
            if (sheen > 0 && sheen < fillW) {
                int sw = Math.min(14, fillW - sheen);
                // Tints the sheen to 35% alpha, then restores full colour so later draws are not
                // tinted.
                g.m_280246_(1f, 1f, 1f, 0.35f);
                g.m_280163_(TEX, x + 8 + sheen, fillY, 8, 64, sw, 6, 256, 256);
                g.m_280246_(1f, 1f, 1f, 1f);
            }
        }

        // 4. The bezel.
        g.m_280163_(TEX, x, barY, 0, 104, WIDTH, 16, 256, 256);

        // 5. Phase marks; passed thresholds are drawn dimmed.
        float[] marks = (s.flags & 0x40) != 0
                ? new float[] {0.50f, 0.20f}
                        : (s.flags & 0x20) != 0
                        ? new float[] {0.60f, 0.25f}
                        : (s.flags & 0x10) != 0
                        ? new float[] {0.66f, 0.33f}
                        : (s.flags & 8) != 0
                        ? new float[] {0.50f} : new float[0];
        // Flag bits are tested from 0x40 down to 8, so the highest set bit alone picks the mark
        // set. Example: mark 0.66 lands at x + 8 + 158.
        for (float mark : marks) {
            int mx = x + 8 + Math.round(BAR_W * mark);
            // A mark counts as passed once the fill is at or within 0.002 above it, so a bar
            // sitting exactly on the threshold already draws it dimmed.
            boolean passed = s.shown <= mark + 0.002f;
            g.m_280509_(mx, fillY - 2, mx + 1, fillY + 8, passed ? 0x90FFFFFF : 0xFFFFE9B0);
            g.m_280509_(mx - 1, fillY - 3, mx + 2, fillY - 2, passed ? 0x90FFFFFF : 0xFFFFE9B0);
            // A dark one-pixel line to the right of each mark.
            g.m_280509_(mx + 1, fillY - 2, mx + 2, fillY + 8, 0x80000000);
        }

        // 6. DaMa's chrysalis pane when flagged, otherwise the thin stance strip.
        if ((s.flags & 0x80) != 0) {
            // Flag 0x80 replaces the stance strip with a fixed 150-wide pane centred under the
            // bar, filled by stance.
            int sw = 150;
            int sx = screenW / 2 - sw / 2;
            int sy = barY + 17;
            int fill = Math.round(sw * Mth.m_14036_(s.stance, 0f, 1f));
            g.m_280509_(sx - 2, sy - 2, sx + sw + 2, sy + 6, 0xFF0E1A2B);
            g.m_280509_(sx - 1, sy - 1, sx + sw + 1, sy + 5, 0xFFC8F1FF);
            g.m_280509_(sx, sy, sx + sw, sy + 4, 0xFF14141A);
            if (fill > 0) {
                g.m_280509_(sx, sy, sx + fill, sy + 1, 0xFFFFFFFF);
                g.m_280509_(sx, sy + 1, sx + fill, sy + 3, 0xFF7FD0F0);
                g.m_280509_(sx, sy + 3, sx + fill, sy + 4, 0xFF3C8DBF);
                // Specks crawling along the fill, thinning out as the stance grows.
                for (int px = sx + 2 + (int) ((time / 90) % 5); px < sx + fill - 1; px += 5) {
                    // Each speck is kept while ((px × 7) mod 11) / 11 exceeds stance. The largest
                    // such value is 10/11, so from a stance of about 0.91 upward no specks are
                    // drawn.
                    if (((px * 7) % 11) / 11f > s.stance) {
                        g.m_280509_(px, sy + 1, px + 1, sy + 3, 0xFFFF7A2E);
                    }
                }
            }
            // The label comes from a translation key, drawn centred below the pane.
            String label = Component.m_237115_("boss.melvadex.dama.chrysalis").getString();
            g.m_280056_(font, label, screenW / 2 - font.m_92895_(label) / 2, sy + 8, 0xFFC8F1FF, true);
        } else if (s.stance > 0f) {
            // A 120-pixel strip (WIDTH/2 − 8) centred on the screen. It is drawn only when stance
            // is above 0, using texture row 80 instead of 76 while flag 4 is set.
            int stanceW = Math.round((WIDTH / 2 - 8) * Mth.m_14036_(s.stance, 0f, 1f));
            int sx = screenW / 2 - (WIDTH / 2 - 8) / 2;
            g.m_280163_(TEX, sx, barY + 15, 0, 72, WIDTH / 2 - 8, 3, 256, 256);
            boolean staggered = (s.flags & 4) != 0;
            g.m_280163_(TEX, sx, barY + 15, 0, staggered ? 80 : 76, stanceW, 3, 256, 256);
        }
        RenderSystem.disableBlend();

        // 7. The recent damage total, fading out over its last second.
        if (s.damage >= 1f) {
            String dmg = String.valueOf(Math.round(s.damage));
            float fade = Mth.m_14036_(s.damageTimer / 20f, 0f, 1f);
            // Alpha is packed into the top byte of the colour, with a floor of 5 so the text never
            // reaches zero alpha.
            int alpha = Math.max(5, (int) (fade * 255));
            g.m_280056_(font, dmg, x + WIDTH - 8 - font.m_92895_(dmg), y, (alpha << 24) | 0xFFE6A0, true);
        }
    }

    /**
     * Centres text by summing each character's width plus 1 pixel of spacing, then draws the
     * characters one by one. Example: widths 5 and 6 give a total of 13, so drawing starts at cx −
     * 6.5 and the second character sits at +6.
     */
    private static void drawSpaced(GuiGraphics g, Font font, String text, int cx, int y, int rgb) {
        float spacing = 1f;
        float total = 0f;
        for (int i = 0; i < text.length(); i++) {
            total += font.m_92895_(String.valueOf(text.charAt(i))) + spacing;
        }
        float x = cx - total / 2f;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            g.m_280056_(font, ch, (int) x, y, 0xFF000000 | rgb, true);
            x += font.m_92895_(ch) + spacing;
        }
    }
}
