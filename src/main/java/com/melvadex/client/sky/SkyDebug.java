/*
 * Keeps the sky's debug state for the client session: a switch for each layer, an optional quality
 * override, the overlay flag and two kinds of timing. The sky commands change this state through
 * control(), which reports each change in chat. The renderer reads it back through layer(),
 * quality() and timing(). frame() folds each frame time passed in into a running average and a
 * recent worst. While measure(true) has turned measuring on, begin() and onStage() bracket the sky
 * draw with glFinish, and the next measure() call collects the average.
 */
package com.melvadex.client.sky;

import com.melvadex.client.ClientWorldState;
import com.melvadex.command.SkyCommands;
import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.melvadex.world.ModDimensions;

import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;

/**
 * Sky debugging: the overlay, per-layer switches, a session-only quality override, forced
 * events, and measurement of what drawing the sky costs.
 * <p>
 * Nothing here is saved; it all ends with the game.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT)
public final class SkyDebug {
    // Layer indices - positions in SkyCommands.LAYERS.
    static final int DOME = 0, STARS = 1, NEBULAE = 2, PLANETS = 3, ISLANDS = 4,
        SUN = 5, MOON = 6, CLOUDS = 7, AURORA = 8, METEORS = 9, CINDERS = 10,
        HAZE = 11, GRADE = 12;

    /**
     * Sized from SkyCommands.LAYERS, so each layer constant above indexes its own switch; the
     * static block turns every switch on.
     */
    private static final boolean[] on = new boolean[SkyCommands.LAYERS.size()];
    private static boolean overlay;
    /** A session-only quality override; null means "whatever the config says". */
    @Nullable
    private static SkyQuality tier;

    static {
        Arrays.fill(on, true);
    }

    private SkyDebug() {}

    static boolean layer(int index) {
        // The index must be one of the layer constants; any other value outside the array throws.
        return on[index];
    }

    public static SkyQuality quality() {
        return tier != null ? tier : ClientConfig.skyQuality();
    }

    static boolean timing() {
        // Timing is reported as wanted exactly while the overlay is on.
        return overlay;
    }

    // ---------------------------------------------------------------------------------------
    // Cost measurement: a running average and recent worst of the frame times passed in, and an
    // on-demand measure from begin() to the AFTER_SKY stage, with glFinish at both ends.
    // ---------------------------------------------------------------------------------------

    private static double cost;
    private static long worst;
    private static int frames;

    private static long began;
    private static boolean measuring;
    private static double sum;
    private static int count;

    static void begin() {
        // begin() stamps a start only while measuring. glFinish first waits for earlier GPU work,
        // so the interval does not include it.
        if (measuring) {
            GL11.glFinish();
            began = System.nanoTime();
        }
    }

    @SubscribeEvent
    public static void onStage(RenderLevelStageEvent event) {
        // A zero start means no begin() has run since the last sample. The stage is then skipped,
        // so each begin() counts at most once.
        if (!measuring || began == 0L
            || event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        // Waiting for the GPU here makes the sample include the sky's GPU work, not just its
        // submission.
        GL11.glFinish();
        sum += System.nanoTime() - began;
        count++;
        began = 0L;
    }

    /** Average draw milliseconds since the last call; starts or stops measuring and resets. */
    public static double measure(boolean active) {
        measuring = active;
        // The sum is in nanoseconds: 6,000,000 over 3 samples gives 2.0 ms. With no samples it
        // returns 0.0 rather than dividing by zero.
        double milliseconds = count == 0 ? 0.0 : sum / count / 1e6;
        sum = 0;
        count = 0;
        return milliseconds;
    }

    static void frame(long nanos) {
        // This is an exponential moving average with weight 0.03. A 1,000,000 ns average followed
        // by a 2,000,000 ns frame becomes 1,030,000.
        cost += (nanos - cost) * 0.03;
        worst = Math.max(worst, nanos);
        frames++;
        // Every 600 frames the worst restarts from the current frame, so it covers at most the
        // latest 600 frames.
        if (frames >= 600) {
            frames = 0;
            worst = nanos;
        }
    }

    // ---------------------------------------------------------------------------------------
    // The control surface, called by the sky commands.
    // ---------------------------------------------------------------------------------------

    public static void control(String what, String name, float value) {
        String said = null;
        switch (what) {
            case "quality" -> {
                if (name.equals("config")) {
                    tier = null;
                    said = "Sky quality: as the config says (" + ClientConfig.skyQuality() + ")";
                } else {
                    try {
                        // valueOf needs the constant's exact name, so input such as vanilla_like
                        // is upper-cased with the ROOT locale to VANILLA_LIKE. Upper-casing with
                        // another locale could turn i into a different letter.
                        tier = SkyQuality.valueOf(name.toUpperCase(java.util.Locale.ROOT));
                        said = "Sky quality: " + tier + " (until changed again or the game "
                            + "is closed; the config is untouched)";
                    } catch (IllegalArgumentException missing) {
                        said = "No such sky quality: " + name
                            + " (high, medium, low, vanilla_like, config)";
                    }
                }
            }
            case "layer" -> {
                if (name.equals("all")) {
                    // A value above 0.5 means on, so 1 turns a layer on and 0 turns it off.
                    Arrays.fill(on, value > 0.5f);
                    said = "Sky layers: all " + (value > 0.5f ? "on" : "off");
                } else {
                    // indexOf needs an exact, case-sensitive match and returns -1 for an unknown
                    // name.
                    int i = SkyCommands.LAYERS.indexOf(name);
                    if (i < 0) {
                        said = "No such sky layer: " + name + " (" + String.join(", ",
                            SkyCommands.LAYERS) + ")";
                    } else {
                        on[i] = value > 0.5f;
                        said = "Sky layer " + name + ": " + (on[i] ? "on" : "off");
                    }
                }
            }
            case "shaders" -> {
                // The value is truncated to an int for force; the message echoes the name given.
                SkyAssets.Soft.force((int) value);
                said = "Sky soft shader: " + name
                    + (SkyAssets.Soft.loaded() ? "" : " (it did not load: the game's own "
                        + "shaders are in use)");
            }
            case "debug" -> {
                // A negative value toggles the overlay; any other value sets it on when above 0.5.
                overlay = value < 0 ? !overlay : value > 0.5f;
                said = "Sky overlay " + (overlay ? "on" : "off");
            }
            case "reload" -> {
                // Rebuild the meshes and read the textures again.
                SkyAssets.reloadAll();
                said = "Sky meshes rebuilt and textures read again";
            }
            // Meteor and moon controls leave the message null, so nothing is sent to chat.
            case "meteor" -> SkyEvents.force((long) value);
            case "moon" -> SkyBodies.force(name);
            default -> said = "Unknown sky control: " + what;
        }
        // Meteor and moon forcing leave nothing to say here.
        var mc = Minecraft.m_91087_();
        // With no player, for example before a world is joined, the message is dropped.
        if (said != null && mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_(said), false);
        }
    }

    // ---------------------------------------------------------------------------------------
    // The overlay: top-left, only in the Aurelia.
    // ---------------------------------------------------------------------------------------

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws nothing while the overlay is off, with no level, while the checked options flag is
        // set, or outside the Aurelia.
        if (!overlay || mc.f_91073_ == null || mc.f_91066_.f_92062_
            || !com.melvadex.world.ModDimensions.isAurelia(mc.f_91073_)) return;

        GuiGraphics g = event.getGuiGraphics();
        int y = 4;
        // The first line shows the tier, the shader state, and the average and worst frame times
        // converted from nanoseconds to milliseconds.
        y = line(g, y, String.format(java.util.Locale.ROOT,
            "Aurelia sky  |  %s%s  |  %.3f ms a frame on the processor (worst lately %.3f)",
            quality(), SkyAssets.Soft.use() ? " + soft shader"
                : SkyAssets.Soft.shaderPack() ? " (shader pack: the game's shaders)" : "",
            cost / 1e6, worst / 1e6), 0xFFFFE9A8);
        // The day time modulo 24000 gives the position within the current day. Sun and moon
        // heights in degrees come from the arcsine of their vertical components.
        y = line(g, y, String.format(java.util.Locale.ROOT,
            "time of day %d  |  sun %.0f deg  moon %.0f deg  |  day %.2f  twilight %.2f  golden %.2f  night %.2f",
            mc.f_91073_.m_46468_() % 24000, Math.toDegrees(Math.asin(SkyState.sunY)),
            Math.toDegrees(Math.asin(SkyState.moonY)), SkyState.day, SkyState.twilight,
            SkyState.golden, SkyState.night), 0xFFFFFFFF);

        // Each event: where it has gotten to, and the target it is easing toward.
        StringBuilder events = new StringBuilder("events");
        // There are four events, matching indices 0 to 3 of SkyState.EVENT_NAMES.
        for (int i = 0; i < 4; i++) {
            events.append(String.format(java.util.Locale.ROOT, "  |  %s %.2f (asked %.2f)",
                SkyState.EVENT_NAMES[i], SkyState.event(i), ClientWorldState.wanted(i)));
        }
        y = line(g, y, events.toString(), 0xFFFFC8C8);
        y = line(g, y, String.format(java.util.Locale.ROOT,
            "rain %.2f  thunder %.2f  |  open sky %.2f  |  stars %.2f  nebulae %.2f  aurora %.2f",
            SkyState.rain, SkyState.thunder, SkyState.sky, SkyState.starLight,
            SkyState.nebulaLight, SkyState.auroraLight), 0xFFC8E6FF);

        StringBuilder off = new StringBuilder();
        for (int i = 0; i < on.length; i++) {
            // The first disabled layer gets the prefix and each later one a comma.
            if (!on[i]) off.append(off.isEmpty() ? "layers off: " : ", ")
                .append(SkyCommands.LAYERS.get(i));
        }
        // This line appears only when at least one layer is off. It is the last line, so its
        // returned y is not kept.
        if (!off.isEmpty()) line(g, y, off.toString(), 0xFFFF9090);
    }

    private static int line(GuiGraphics g, int y, String text, int colour) {
        Minecraft mc = Minecraft.m_91087_();
        // The background box is translucent black, starts 2 pixels left of the text and is 6
        // pixels wider than it. Each line steps down 10 pixels, so lines stack without
        // overlapping.
        g.m_280509_(2, y - 1, 6 + mc.f_91062_.m_92895_(text), y + 9, 0x90000000);
        g.m_280056_(mc.f_91062_, text, 4, y, colour, false);
        return y + 10;
    }
}
