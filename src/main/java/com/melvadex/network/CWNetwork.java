/*
 * Owns the single SimpleChannel that every packet type here travels on, plus the helpers that send
 * over it. register gives each packet class a numeric id, its codec and its handler, and it must
 * run before any packet is sent so that both sides agree on the ids. sendTo targets one player.
 * sendNear loops over a server level's players within a distance, and sendToServer carries client
 * requests such as ActionPacket.
 */
package com.melvadex.network;

import com.melvadex.MelvaDexMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Channel registry. */
public final class CWNetwork {

    /**
     * Client and server accept each other only when both report this exact string. It therefore
     * has to change whenever a packet layout or the id order in register changes.
     */
    private static final String PROTOCOL = "3";

    /**
     * Forge checks the version supplier against the accept predicates on each side, and a mismatch
     * rejects the connection.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            MelvaDexMod.id("main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /** Default visibility radius for spatial effect packets. */
    public static final double VFX_RANGE = 112.0;

    private CWNetwork() {}

    public static void register() {
        // Ids come from the call order: VfxPacket is 0, ScreenFxPacket 1 and so on up to
        // StoryPacket 12. Inserting or reordering a registration shifts every later id, so client
        // and server need matching builds.
        int id = 0;
        // consumerMainThread makes Forge run handle on the game thread instead of the network
        // thread, so handlers can touch world and client state directly.
        CHANNEL.messageBuilder(VfxPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(VfxPacket::encode).decoder(VfxPacket::decode)
                .consumerMainThread(VfxPacket::handle).add();
        CHANNEL.messageBuilder(ScreenFxPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ScreenFxPacket::encode).decoder(ScreenFxPacket::decode)
                .consumerMainThread(ScreenFxPacket::handle).add();
        CHANNEL.messageBuilder(CinematicPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CinematicPacket::encode).decoder(CinematicPacket::decode)
                .consumerMainThread(CinematicPacket::handle).add();
        CHANNEL.messageBuilder(BossStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BossStatePacket::encode).decoder(BossStatePacket::decode)
                .consumerMainThread(BossStatePacket::handle).add();
        CHANNEL.messageBuilder(SyncPlayerDataPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncPlayerDataPacket::encode).decoder(SyncPlayerDataPacket::decode)
                .consumerMainThread(SyncPlayerDataPacket::handle).add();
        CHANNEL.messageBuilder(OpenScreenPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenScreenPacket::encode).decoder(OpenScreenPacket::decode)
                .consumerMainThread(OpenScreenPacket::handle).add();
        CHANNEL.messageBuilder(WorldStatePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(WorldStatePacket::encode).decoder(WorldStatePacket::decode)
                .consumerMainThread(WorldStatePacket::handle).add();
        // The only registration flowing from client to server; every other message registered here
        // goes from server to client.
        CHANNEL.messageBuilder(ActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ActionPacket::encode).decoder(ActionPacket::decode)
                .consumerMainThread(ActionPacket::handle).add();
        CHANNEL.messageBuilder(CryptZonePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(CryptZonePacket::encode).decoder(CryptZonePacket::decode)
                .consumerMainThread(CryptZonePacket::handle).add();
        CHANNEL.messageBuilder(SkyControlPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SkyControlPacket::encode).decoder(SkyControlPacket::decode)
                .consumerMainThread(SkyControlPacket::handle).add();
        CHANNEL.messageBuilder(ThresholdZonePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ThresholdZonePacket::encode).decoder(ThresholdZonePacket::decode)
                .consumerMainThread(ThresholdZonePacket::handle).add();
        CHANNEL.messageBuilder(GaugePacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GaugePacket::encode).decoder(GaugePacket::decode)
                .consumerMainThread(GaugePacket::handle).add();
        CHANNEL.messageBuilder(StoryPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StoryPacket::encode).decoder(StoryPacket::decode)
                .consumerMainThread(StoryPacket::handle).add();
    }

    /**
     * Sends to exactly one player's connection.
     */
    public static void sendTo(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendNear(Level level, Vec3 pos, double range, Object packet) {
        // Only a ServerLevel has the player list used below; for any other Level nothing is sent.
        if (!(level instanceof ServerLevel server)) return;
        // Squared once before the loop so that each player's m_20238_(pos) result can be compared
        // without a square root. With VFX_RANGE of 112 the bound is 12544.
        double rangeSq = range * range;
        for (ServerPlayer player : server.m_6907_()) {
            // The test is less than or equal, so a player at exactly the range limit is included.
            if (player.m_20238_(pos) <= rangeSq) sendTo(player, packet);
        }
    }

    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }
}
