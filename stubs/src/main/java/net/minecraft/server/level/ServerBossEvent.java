// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerBossEvent: only what MelvaDex calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.network.chat.Component;
import java.util.UUID;
import net.minecraft.world.BossEvent;

/**
 * A boss bar on the server with the players who see it. While it is visible, what changes is told to its
 * players as the game's packets would: the client of the joined player keeps its copy in its
 * BossHealthOverlay (added, progress, name, removed).
 */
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
            if (visible) {
                tell(player, this::show);
            }
        }
    }

    /** removePlayer. */
    public void m_6539_(ServerPlayer player) {
        if (players.remove(player) && visible) {
            tell(player, this::hide);
        }
    }

    /** removeAllPlayers. */
    public void m_7706_() {
        if (visible) {
            players.forEach(p -> tell(p, this::hide));
        }
        players.clear();
    }

    @Override
    public void m_142711_(float progress) {
        if (progress != f_146638_) {
            super.m_142711_(progress);
            broadcast(bars -> bars.progress(m_18860_(), progress));
        }
    }

    @Override
    public void m_6456_(Component name) {
        if (!name.equals(f_18840_)) {
            super.m_6456_(name);
            broadcast(bars -> bars.name(m_18860_(), name));
        }
    }

    /** getPlayers. */
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableList(players);
    }

    /** isVisible. */
    public boolean m_8323_() {
        return visible;
    }

    /** setVisible: its players are told it appears or goes. */
    public void m_8321_(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            players.forEach(p -> tell(p, visible ? this::show : this::hide));
        }
    }

    private void show(BossHealthOverlay bars) {
        bars.add(m_18860_(), f_18840_, f_146638_, f_18842_, f_18843_);
    }

    private void hide(BossHealthOverlay bars) {
        bars.remove(m_18860_());
    }

    private void broadcast(Consumer<BossHealthOverlay> change) {
        if (visible) {
            players.forEach(p -> tell(p, change));
        }
    }

    /** What reaches a player's client: only the joined player has one. */
    private static void tell(ServerPlayer player, Consumer<BossHealthOverlay> change) {
        Minecraft client = Minecraft.m_91087_();
        if (client.plays(player)) {
            change.accept(client.bossOverlay());
        }
    }
}
