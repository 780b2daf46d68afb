/*
 * Packs each screen effect into a ScreenFxPacket made of an effect code, a float parameter array,
 * an ARGB int, an optional world position and up to two text lines. Each packet then goes to
 * CWNetwork, through sendTo for a single player or through sendNear with a level, position and
 * radius. forEachNear runs an action on nearby players of a ServerLevel and does nothing on any
 * other level.
 */
package com.melvadex.vfx;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.ScreenFxPacket;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side entry point for screen effects: builds the packet and routes it
 * to the right audience.
 */
public final class ScreenFx {
    /**
     * Effect codes passed as the first argument of ScreenFxPacket.of; each builder below fixes
     * which values sit at which index of its float array, so changing a code or that order changes
     * what is sent.
     */
    public static final int SHAKE = 0;
    public static final int FLASH = 1;
    public static final int VIGNETTE = 2;
    public static final int LETTERBOX = 3;
    public static final int TITLE = 4;
    public static final int FOV_PUNCH = 5;
    public static final int IMPACT_FRAME = 6;
    public static final int DISTORT = 7;
    public static final int ABERRATION = 8;

    /**
     * Title styles travel as a float in the first slot of a TITLE packet, so TITLE_VICTORY is sent
     * as 3.0f.
     */
    public static final int TITLE_BOSS = 0;
    public static final int TITLE_AREA = 1;
    public static final int TITLE_SHRINE = 2;
    public static final int TITLE_VICTORY = 3;
    public static final int TITLE_PHASE = 4;
    public static final int TITLE_DISCOVERY = 5;
    public static final int TITLE_EVENT = 6;
    public static final int TITLE_GUARDIAN = 7;
    public static final int TITLE_FELLED = 8;

    private ScreenFx() {
    }

    /** Sends a screen shake to players within {@code radius} of {@code pos}. */
    public static void shake(Level level, Vec3 pos, float intensity, int durationTicks, double radius) {
        // The radius is used both as the sendNear range and as the third float; shake and distort
        // are the only builders that also put pos into the packet.
        ScreenFxPacket packet = ScreenFxPacket.of(SHAKE, new float[]{intensity, durationTicks, (float) radius}, 0, pos, null, null);
        CWNetwork.sendNear(level, pos, radius, packet);
    }

    public static void flash(ServerPlayer player, int argb, int durationTicks, float maxAlpha) {
        // durationTicks is widened to float to fit the array, while the colour goes in the
        // separate int slot.
        CWNetwork.sendTo(player, ScreenFxPacket.of(FLASH, new float[]{durationTicks, maxAlpha}, argb, null, null, null));
    }

    public static void flashNear(Level level, Vec3 pos, double radius, int argb, int durationTicks, float maxAlpha) {
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(FLASH, new float[]{durationTicks, maxAlpha}, argb, null, null, null));
    }

    public static void vignette(ServerPlayer player, int argb, int durationTicks, float strength) {
        CWNetwork.sendTo(player, ScreenFxPacket.of(VIGNETTE, new float[]{durationTicks, strength}, argb, null, null, null));
    }

    public static void letterbox(ServerPlayer player, boolean on, int fadeTicks) {
        // The flag is encoded as 1f or 0f because the parameter array holds only floats.
        CWNetwork.sendTo(player, ScreenFxPacket.of(LETTERBOX, new float[]{on ? 1f : 0f, fadeTicks}, 0, null, null, null));
    }

    public static void title(ServerPlayer player, int style, Component line1, Component line2, int durationTicks) {
        // line1 and line2 ride in the packet's two text slots; style comes first in the array,
        // then duration.
        CWNetwork.sendTo(player, ScreenFxPacket.of(TITLE, new float[]{style, durationTicks}, 0, null, line1, line2));
    }

    public static void titleNear(Level level, Vec3 pos, double radius, int style, Component line1, Component line2, int durationTicks) {
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(TITLE, new float[]{style, durationTicks}, 0, null, line1, line2));
    }

    public static void fovPunch(Level level, Vec3 pos, double radius, float amount, int durationTicks) {
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(FOV_PUNCH, new float[]{amount, durationTicks}, 0, null, null, null));
    }

    public static void impactFrame(Level level, Vec3 pos, double radius, int argb, int frames) {
        // The frame count is the only float here.
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(IMPACT_FRAME, new float[]{frames}, argb, null, null, null));
    }

    public static void distort(Level level, Vec3 pos, double radius, float strength, int durationTicks) {
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(DISTORT, new float[]{strength, durationTicks}, 0, pos, null, null));
    }

    public static void aberration(Level level, Vec3 pos, double radius, float strength, int durationTicks) {
        CWNetwork.sendNear(level, pos, radius, ScreenFxPacket.of(ABERRATION, new float[]{strength, durationTicks}, 0, null, null, null));
    }

    /** Applies {@code action} to every player within {@code radius} of {@code pos}. */
    public static void forEachNear(Level level, Vec3 pos, double radius, Consumer<ServerPlayer> action) {
        // On a level that is not a ServerLevel, action is never called.
        if (level instanceof ServerLevel server) {
            // Squared distances avoid a square root per player; with radius 8, r2 is 64, and the
            // <= below includes a player exactly 8 blocks away.
            double r2 = radius * radius;
            for (ServerPlayer p : server.m_6907_()) {
                if (p.m_20238_(pos) <= r2) {
                    action.accept(p);
                }
            }
        }
    }
}
