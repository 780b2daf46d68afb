/*
 * Keeps client screen-effect state set by handle from a ScreenFxPacket and plays it out over time.
 * The client tick advances effect ages, prunes expired shakes and eases the letterbox. The
 * viewport events add summed shake angles and scale the FOV. renderOverlay draws the vignette,
 * letterbox bars, flash, impact tint and title cards in that order. All state is static and shared
 * by these handlers and is timed by the tick counter plus partial tick. Nothing advances while
 * paused, and leaving the world resets everything on the next tick.
 */
package com.melvadex.client.fx;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.ClientConfig;
import com.melvadex.network.ScreenFxPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client screen effects driven by {@link ScreenFxPacket}: camera shake, flash,
 * vignette, FOV punch, letterbox and impact frames, plus the overlay render for
 * them. Effect state advances on the client tick; the overlay interpolates with
 * partial tick.
 *
 * <p>Shake and FOV punch are applied through the camera angle and FOV events,
 * so they add on top of vanilla's view bob.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ScreenEffects {

    /**
     * Stretched over the whole screen and tinted by vignetteColor.
     */
    private static final ResourceLocation VIGNETTE =
            MelvaDexMod.id("textures/gui/vignette.png");

    private ScreenEffects() {}

    // ---- shake ----
    private record Shake(float intensity, int duration, int start, float phase) {}
    /**
     * Active shakes, at most 13, summed each frame; each keeps its start tick and a random phase
     * so overlapping shakes do not move in step.
     */
    private static final List<Shake> SHAKES = new ArrayList<>();
    /**
     * Client ticks while in a world; paused ticks are not counted, and it returns to 0 when there
     * is no level.
     */
    private static int ticks;

    // ---- flash ----
    private static int flashColor;
    private static float flashAlpha;
    /**
     * Ages count up to their duration; age equal to duration means the effect is over, which is
     * how reset switches them off.
     */
    private static int flashAge;
    private static int flashDuration;

    // ---- vignette ----
    private static int vignetteColor;
    private static float vignetteStrength;
    private static int vignetteAge;
    private static int vignetteDuration; // 0 = off

    // ---- fov ----
    private static float fovAmount; // fraction of fov to remove at peak
    private static int fovAge;
    private static int fovDuration;

    // ---- letterbox ----
    private static float letterbox; // 0..1 current size
    /**
     * Previous tick's size, blended with the current one by partial tick for smooth bars.
     */
    private static float letterboxOld;
    private static float letterboxTarget;
    /**
     * Change per tick, 1 / fadeTicks; the initial 0.1 crosses fully in 10 ticks.
     */
    private static float letterboxStep = 0.1f;

    // ---- impact frames ----
    // Remaining render frames of the full-screen impact tint.
    private static int impactFrames;
    private static int impactColor;

    // ===================================================================
    // Packet entry point
    // ===================================================================

    public static void handle(ScreenFxPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Kinds 0 to 8 each select one effect; any other kind is ignored.
        switch (packet.kind()) {
            case 0 -> {
                // Positioned shakes fall off with distance from the player;
                // positionless ones are always full strength.
                float atten = 1f;
                Vec3 at = packet.pos();
                if (at != null && mc.f_91074_ != null) {
                    // Reach is at least 1, so the distance ratio never divides by zero or a
                    // negative.
                    double reach = Math.max(1, packet.param(2, 16f));
                    double d = mc.f_91074_.m_20182_().m_82554_(at);
                    // Falloff is (1 - d / reach) clamped to 0..1, raised to 1.3: with reach 16, a
                    // shake 8 blocks away keeps 0.5^1.3, about 0.41, and one past 16 gets 0, which
                    // addShake then ignores.
                    atten = (float) Math.pow(Mth.m_14008_(1 - d / reach, 0, 1), 1.3);
                }
                addShake(packet.param(0, 1f) * atten, (int) packet.param(1, 10f));
            }
            case 1 -> {
                // Flash and impact are skipped when the flashes setting is off; vignette and FOV
                // are not gated by it.
                if (ClientConfig.flashes()) {
                    flashColor = packet.color() & 0xFFFFFF;
                    flashDuration = Math.max(1, (int) packet.param(0, 8f));
                    // Alpha is capped at 0.9, so the flash never fully covers the screen.
                    flashAlpha = Mth.m_14036_(packet.param(1, 0.6f), 0f, 0.9f);
                    flashAge = 0;
                }
            }
            case 2 -> {
                vignetteColor = packet.color() & 0xFFFFFF;
                // A duration of 0 or less leaves the vignette off, since tick and render both
                // require it to be positive.
                vignetteDuration = (int) packet.param(0, 40f);
                vignetteStrength = packet.param(1, 0.6f);
                vignetteAge = 0;
            }
            case 3 -> {
                setLetterbox(packet.param(0, 1f) > 0.5f, (int) packet.param(1, 20f));
            }
            case 4 -> {
                TitleCards.show((int) packet.param(0, 0f), packet.line1(), packet.line2(),
                        (int) packet.param(1, 80f));
            }
            case 5 -> {
                // Fraction taken off the FOV at the envelope's peak.
                fovAmount = packet.param(0, 0.1f);
                fovDuration = Math.max(1, (int) packet.param(1, 10f));
                fovAge = 0;
            }
            case 6 -> {
                if (ClientConfig.flashes()) {
                    // Counted in rendered frames, not ticks, so its on-screen time depends on
                    // frame rate.
                    impactFrames = Math.max(1, (int) packet.param(0, 2f));
                    impactColor = packet.color() & 0xFFFFFF;
                }
            }
            case 7 -> {
                ScreenWarp.distort(packet.pos(), packet.param(0, 1f), (int) packet.param(1, 20f));
            }
            case 8 -> {
                ScreenWarp.fringe(packet.param(0, 1f), (int) packet.param(1, 20f));
            }
            default -> {}
        }
    }

    // ===================================================================
    // Convenience APIs
    // ===================================================================

    /** Add a decaying camera shake. Capped and guarded against accessibility settings. */
    public static void addShake(float intensity, int duration) {
        float s = ClientConfig.screenShake();
        // Negligible shakes, or a shake setting of 0, add nothing; the setting also scales the
        // summed angles each frame.
        if (intensity <= 0.01f || s <= 0f) return;
        // Drops the oldest shake once more than 12 are queued.
        if (SHAKES.size() > 12) SHAKES.remove(0);
        SHAKES.add(new Shake(intensity, Math.max(1, duration), ticks, (float) Math.random() * 100f));
    }

    public static void setLetterbox(boolean on, int fadeTicks) {
        letterboxTarget = on ? 1f : 0f;
        // For example 20 fade ticks give a step of 0.05; below 1 counts as 1, so the bars jump in
        // a single tick.
        letterboxStep = 1f / Math.max(1, fadeTicks);
    }

    public static boolean letterboxActive() {
        // True while bars are visible or still growing, so it reports active from the moment it is
        // switched on.
        return letterbox > 0.001f || letterboxTarget > 0f;
    }

    public static void reset() {
        SHAKES.clear();
        // Setting ages to their durations ends flash, vignette and FOV without clearing their
        // parameters.
        flashAge = flashDuration;
        vignetteAge = vignetteDuration;
        fovAge = fovDuration;
        letterboxTarget = 0f;
        letterboxOld = 0f;
        letterbox = 0f;
        impactFrames = 0;
        ScreenWarp.clear();
        TitleCards.clear();
    }

    // ===================================================================
    // Tick clock
    // ===================================================================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the end phase runs, so state advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // Resets only on the first tick without a level, using a non-zero ticks value as the
            // flag.
            if (ticks != 0) {
                reset();
                ticks = 0;
            }
            return;
        }
        // While paused, ages and ticks stay put, so effects resume where they stopped.
        if (mc.m_91104_()) return;
        ticks++;

        Iterator<Shake> it = SHAKES.iterator();
        while (it.hasNext()) {
            Shake s = it.next();
            // A shake stays listed until more than duration ticks have passed; its envelope is
            // already 0 at duration.
            if (ticks - s.start > s.duration) it.remove();
        }

        if (flashAge < flashDuration) flashAge++;
        if (vignetteDuration > 0 && vignetteAge < vignetteDuration) vignetteAge++;
        if (fovAge < fovDuration) fovAge++;

        // letterbox eases toward its target
        letterboxOld = letterbox;
        if (letterbox < letterboxTarget) {
            letterbox = Math.min(letterboxTarget, letterbox + letterboxStep);
        } else if (letterbox > letterboxTarget) {
            letterbox = Math.max(letterboxTarget, letterbox - letterboxStep);
        }

        TitleCards.tick();
    }

    // ===================================================================
    // Camera: screen shake on top of vanilla view-bob
    // ===================================================================

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (SHAKES.isEmpty()) return;
        float now = ticks + (float) event.getPartialTick();
        float yaw = 0f, pitch = 0f, roll = 0f;
        for (Shake s : SHAKES) {
            float t = now - s.start;
            float p = Mth.m_14036_(t / s.duration, 0f, 1f);
            // decay envelope with a fast attack
            float attack = Mth.m_14036_(t / 1.5f, 0f, 1f);
            // attack ramps from 0 to 1 over 1.5 ticks and the (1 - p)^2 tail falls to 0 at the
            // end, so halfway through the envelope is 0.25 of the intensity.
            float env = attack * (1f - p) * (1f - p) * s.intensity;
            float time = t + s.phase;
            // Each axis mixes two sines at unrelated rates, with weights summing to 1, giving
            // irregular motion bounded by env.
            yaw += env * (Mth.m_14031_(time * 1.9f) * 0.6f + Mth.m_14031_(time * 3.7f + 1.3f) * 0.4f);
            pitch += env * (Mth.m_14031_(time * 2.3f + 0.7f) * 0.6f + Mth.m_14031_(time * 4.3f + 2.1f) * 0.4f);
            roll += env * (Mth.m_14031_(time * 1.3f + 2.9f) * 0.7f + Mth.m_14031_(time * 3.1f) * 0.3f);
        }
        float mult = ClientConfig.screenShake();
        // hard-capped per axis
        event.setYaw(event.getYaw() + Mth.m_14036_(yaw * mult, -5f, 5f));
        event.setPitch(event.getPitch() + Mth.m_14036_(pitch * mult, -5f, 5f));
        event.setRoll(event.getRoll() + Mth.m_14036_(roll * mult * 0.8f, -4f, 4f));
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (fovAge >= fovDuration) return;
        float t = (fovAge + (float) event.getPartialTick()) / fovDuration;
        // pull in fast, release slow
        float env = t < 0.15f ? t / 0.15f : (float) Math.pow(1f - (t - 0.15f) / 0.85f, 2.0);
        // At peak, a fovAmount of 0.1 turns an FOV of 70 into 63.
        event.setFOV(event.getFOV() * (1.0 - fovAmount * env));
    }

    // ===================================================================
    // Overlay render (GUI layer)
    // ===================================================================

    public static void renderOverlay(GuiGraphics g, float partialTick, int w, int h) {
        // ---- vignette ----
        if (vignetteDuration > 0 && vignetteAge < vignetteDuration) {
            // Fades in over 6 ticks and out over its last 20; a 40-tick vignette at strength 0.6
            // holds full strength from about tick 6 to tick 20.
            float fadeOut = Mth.m_14036_((vignetteDuration - vignetteAge) / 20f, 0f, 1f);
            float fadeIn = Mth.m_14036_((vignetteAge + partialTick) / 6f, 0f, 1f);
            float a = vignetteStrength * fadeOut * fadeIn;
            blitTinted(g, VIGNETTE, 0, 0, w, h, vignetteColor, a);
        }

        // ---- letterbox bars ----
        float lb = Mth.m_14179_(partialTick, letterboxOld, letterbox);
        if (lb > 0.001f) {
            // Each bar grows to 11.5% of the height through smoothstep; on a 240-high screen that
            // is about 28 pixels.
            int bar = Math.round(h * 0.115f * VfxEase.inOut(lb));
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }

        // ---- flash ----
        if (flashAge < flashDuration) {
            float t = (flashAge + partialTick) / flashDuration;
            // Fades as (1 - t)^1.5 over the duration; an alpha of 2 or less is skipped.
            float a = flashAlpha * (float) Math.pow(Math.max(0f, 1f - t), 1.5);
            int alpha = Mth.m_14045_((int) (a * 255f), 0, 255);
            if (alpha > 2) {
                g.m_280509_(0, 0, w, h, (alpha << 24) | flashColor);
            }
        }

        // ---- impact frames: near-opaque tint over the whole screen ----
        if (impactFrames > 0) {
            // Decremented per rendered frame, so it counts the frames this overlay is drawn.
            impactFrames--;
            g.m_280509_(0, 0, w, h, 0xD8000000 | impactColor);
            // black bars for the same frames
            int bar = h / 7;
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }

        // Drawn last, so title cards sit above every other effect here.
        TitleCards.render(g, partialTick, w, h);
    }

    /** Draws a texture stretched over the given rectangle, tinted and faded. */
    static void blitTinted(GuiGraphics g, ResourceLocation tex, int x, int y, int w, int h, int rgb, float alpha) {
        // Near-zero alpha draws nothing.
        if (alpha <= 0.003f) return;
        RenderSystem.enableBlend();
        // Splits rgb into 0..1 channels for the tint, reset to white afterwards so later GUI draws
        // are not tinted.
        g.m_280246_(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, Mth.m_14036_(alpha, 0f, 1f));
        // Maps the whole 256x256 texture onto the rectangle.
        g.m_280411_(tex, x, y, w, h, 0, 0, 256, 256, 256, 256);
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    // ---- smoothstep easing ----

    static final class VfxEase {
        /**
         * Smoothstep 3t^2 - 2t^3: 0, 0.5 and 1 map to themselves, with zero slope at both ends.
         */
        static float inOut(float t) { return t * t * (3f - 2f * t); }
    }
}
