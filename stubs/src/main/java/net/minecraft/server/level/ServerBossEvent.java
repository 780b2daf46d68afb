// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerBossEvent: only what MelvaDex calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import java.util.UUID;
import net.minecraft.world.BossEvent;

/** A boss bar on the server with the players who see it (nothing is drawn here). */
public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** addPlayer. */
    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    /** removePlayer. */
    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    /** removeAllPlayers. */
    public void m_7706_() {
        players.clear();
    }

    /** getPlayers. */
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableList(players);
    }

    /** isVisible. */
    public boolean m_8323_() {
        return visible;
    }

    /** setVisible. */
    public void m_8321_(boolean visible) {
        this.visible = visible;
    }
}
