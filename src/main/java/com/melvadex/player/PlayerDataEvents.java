package com.melvadex.player;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.SyncPlayerDataPacket;
import com.melvadex.story.Story;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Owns each player's {@link AureliaPlayerData}. It lives in the player's persistent NBT, so it is
 * saved and loaded with the player; it follows the player into the new player object when the game
 * clones it (death, return from the End), and is sent to the client on login, respawn and change of
 * dimension, and whenever {@link #sync} is called after a change.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerDataEvents {

    private static final String KEY = "melvadex_data";
    private static final Map<Player, AureliaPlayerData> DATA = new WeakHashMap<>();

    private PlayerDataEvents() {}

    public static AureliaPlayerData get(Player player) {
        synchronized (DATA) {
            return DATA.computeIfAbsent(player, p -> {
                AureliaPlayerData data = new AureliaPlayerData();
                CompoundTag saved = p.getPersistentData();
                if (saved.m_128441_(KEY)) data.load(saved.m_128469_(KEY));
                return data;
            });
        }
    }

    /** Stores the data with the player and sends the client its view, story included. */
    public static void sync(ServerPlayer player) {
        AureliaPlayerData data = get(player);
        player.getPersistentData().m_128365_(KEY, data.save());
        CompoundTag view = data.clientView();
        view.m_128365_("Story", Story.clientView(player));
        CWNetwork.sendTo(player, new SyncPlayerDataPacket(view));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        get(player).copyFrom(get(event.getOriginal()));
        player.getPersistentData().m_128365_(KEY, get(player).save());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }
}
