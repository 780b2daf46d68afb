package com.melvadex.client.fx;

import com.melvadex.registry.ModSounds;
import com.melvadex.world.ModDimensions;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps Minecraft's death screen as it is and draws a dark band with a
 * spaced-out title over it, plus a sound when it opens. Only active in the
 * Aurelia dimension; the vanilla screen elsewhere is untouched.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DeathScreenOverlay {

    /**
     * Open time in wall-clock milliseconds. It drives the fade, so the fade keeps moving even
     * while the game is paused.
     */
    private static long shownAt;

    private DeathScreenOverlay() {}

    private static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && ModDimensions.isAurelia(mc.f_91073_);
    }

    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        // Runs once per opening, so the sound plays once per death screen and the fade restarts
        // from zero.
        if (event.getNewScreen() instanceof DeathScreen && active()) {
            shownAt = System.currentTimeMillis();
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(ModSounds.UI_DEATH.get(), 1f, 0.9f));
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof DeathScreen) || !active()) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = event.getScreen().f_96543_;
        int h = event.getScreen().f_96544_;
        float t = (System.currentTimeMillis() - shownAt) / 1000f;
        // Fades in over 1.6 seconds after opening.
        float fade = Mth.m_14036_(t / 1.6f, 0f, 1f);

        // dark band behind the title, fading out toward the screen edges
        int y = h / 4;
        int band = 46;
        for (int x = 0; x < w; x += 4) {
            // Full strength across the middle half, falling linearly to 0 at each edge. For
            // example, w 400 and x 50 give 0.5.
            float e = Math.min(1f, Math.min(x, w - x) / (w * 0.25f));
            int a = (int) (200 * fade * e);
            // With RGB left at 0, only the alpha is set, giving a translucent black strip 4 pixels
            // wide.
            g.m_280509_(x, y - band / 2, x + 4, y + band / 2, a << 24);
        }

        TitleCards.spacedAt(g, Minecraft.m_91087_().f_91062_,
                Component.m_237115_("title.melvadex.you_died").getString().toUpperCase(Locale.ROOT),
                w / 2f, y - 12, 3.0f, 1.6f, 0xB01428, fade, true);
    }
}
