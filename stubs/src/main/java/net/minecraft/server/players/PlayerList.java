// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList: only what MelvaDex calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/** The players on the server. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * Joins a player: adds it to the list and to its level (EntityJoinLevelEvent). The host fires
     * PlayerLoggedInEvent once the client side is up.
     */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) {
            return;
        }
        players.add(player);
        if (player.m_9236_() != null) {
            player.m_9236_().m_7967_(player);
        }
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer(uuid), or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) {
                return p;
            }
        }
        return null;
    }
}
