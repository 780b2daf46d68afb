/*
 * Gives each client-bound packet type one static entry point that unpacks the packet's fields and
 * hands them to a single client subsystem: visual and screen effects, cinematics, boss bars,
 * player data, screens, world state, sky control, crypt and threshold zones, the gauge, and story.
 * The class keeps no state of its own; anything that lasts lives in the receiving subsystem.
 */
package com.melvadex.client;

import com.melvadex.client.cinematic.CinematicDirector;
import com.melvadex.client.fight.GaugeHud;
import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.hud.BossBarRenderer;
import com.melvadex.client.sky.CryptAtmosphere;
import com.melvadex.client.sky.SkyDebug;
import com.melvadex.client.sky.ThresholdAtmosphere;
import com.melvadex.client.story.ClientStory;
import com.melvadex.client.vfx.VfxManager;
import com.melvadex.network.BossStatePacket;
import com.melvadex.network.CinematicPacket;
import com.melvadex.network.CryptZonePacket;
import com.melvadex.network.GaugePacket;
import com.melvadex.network.OpenScreenPacket;
import com.melvadex.network.ScreenFxPacket;
import com.melvadex.network.SkyControlPacket;
import com.melvadex.network.StoryPacket;
import com.melvadex.network.SyncPlayerDataPacket;
import com.melvadex.network.ThresholdZonePacket;
import com.melvadex.network.VfxPacket;
import com.melvadex.network.WorldStatePacket;

/**
 * Client-side handling of the mod's packets, each passed on to the client
 * subsystem that shows or keeps it.
 */
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    /**
     * The whole packet is passed on, and VfxManager reads its fields itself.
     */
    public static void handleVfx(VfxPacket packet) {
        VfxManager.spawn(packet);
    }

    public static void handleScreenFx(ScreenFxPacket packet) {
        ScreenEffects.handle(packet);
    }

    public static void handleCinematic(CinematicPacket packet) {
        CinematicDirector.handle(packet);
    }

    public static void handleBossState(BossStatePacket packet) {
        // Boss state goes to BossBarRenderer, whose fight phases BossMusic also polls each tick to
        // choose its track.
        BossBarRenderer.handle(packet);
    }

    public static void handlePlayerData(SyncPlayerDataPacket packet) {
        // Only the tag is passed on; ClientPlayerData stores it and reports deed changes to
        // ClientStory.
        ClientPlayerData.update(packet.data());
    }

    public static void handleOpenScreen(OpenScreenPacket packet) {
        // The screen id and its tag are passed on; ClientScreens ignores ids it does not know.
        ClientScreens.open(packet.screen(), packet.data());
    }

    public static void handleWorldState(WorldStatePacket packet) {
        ClientWorldState.update(packet.data());
    }

    public static void handleSkyControl(SkyControlPacket packet) {
        // Action, argument and value are handed to SkyDebug unchanged.
        SkyDebug.control(packet.action(), packet.arg(), packet.value());
    }

    public static void handleCryptZone(CryptZonePacket packet) {
        // The inside flag, the stair column and the top value are passed on as they are.
        CryptAtmosphere.setZone(packet.inside(), packet.stairX(), packet.stairZ(), packet.top());
    }

    public static void handleGauge(GaugePacket packet) {
        GaugeHud.handle(packet);
    }

    public static void handleStory(StoryPacket packet) {
        ClientStory.handle(packet.kind(), packet.data());
    }

    public static void handleThresholdZone(ThresholdZonePacket packet) {
        // The zone's column and mood go straight to ThresholdAtmosphere.
        ThresholdAtmosphere.setZone(packet.x(), packet.z(), packet.mood());
    }
}
