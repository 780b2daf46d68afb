package com.melvadex.entity.combat;

import com.melvadex.network.BossStatePacket;
import com.melvadex.network.CWNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * A range-limited boss bar: a server boss event whose viewers also
 * receive {@link BossStatePacket}s with style, phase, poise and flags.
 */
public final class MiniBossBar {

    private final ServerBossEvent event;
    private final int style;
    private final double range;

    public MiniBossBar(Component name, BossEvent.BossBarColor color, int style, double range) {
        this.event = new ServerBossEvent(name, color, BossEvent.BossBarOverlay.PROGRESS);
        this.style = style;
        this.range = range;
        // Starts hidden, so nothing shows before the first tick decides visibility.
        this.event.m_8321_(false);
    }

    /** Per-tick: progress, viewers within range, and periodic state
     *  packets. Viewers are dropped while {@code visible} is false. */
    public void tick(CombatMob mob, boolean visible, int phase, float poiseNorm, int dones) {
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        // Clamped at 0 so health below zero never yields negative progress.
        event.m_142711_(Math.max(0f, mob.m_21223_() / mob.m_21233_()));
        // The viewer list is refreshed every 10 ticks, or at once when visibility flips, so hiding
        // and showing are not delayed.
        if (mob.f_19797_ % 10 == 0 || visible != event.m_8323_()) {
            if (visible) {
                for (ServerPlayer p : level.m_6907_()) {
                    // Squared distance against range², so no square root is taken.
                    boolean near = p.m_20280_(mob) <= range * range;
                    if (near && !event.m_8324_().contains(p)) event.m_6543_(p);
                    else if (!near && event.m_8324_().contains(p)) drop(p);
                }
            } else {
                // Copies the set first because drop() removes from the set being iterated.
                for (ServerPlayer p : new ArrayList<>(event.m_8324_())) drop(p);
            }
            event.m_8321_(visible);
        }
        // State packets go out every 5 ticks, and only while visible.
        if (visible && mob.f_19797_ % 5 == 0) {
            var pkt = new BossStatePacket(event.m_18860_(), style, phase, poiseNorm,
                    dones, mob.m_19879_());
            for (ServerPlayer p : event.m_8324_()) CWNetwork.sendTo(p, pkt);
        }
    }

    private void drop(ServerPlayer p) {
        event.m_6539_(p);
        // Removal is followed by a zeroed state packet so the client's boss state for this bar
        // does not linger.
        CWNetwork.sendTo(p, new BossStatePacket(event.m_18860_(), 0, 0, 0, 1, -1));
    }

    /** Current viewers. */
    public List<ServerPlayer> viewers() {
        // Returns a copy, so callers can drop viewers while iterating it.
        return new ArrayList<>(event.m_8324_());
    }

    /** Drops one viewer from the boss bar and clears its state. */
    public void stopSeenBy(ServerPlayer player) {
        if (event.m_8324_().contains(player)) drop(player);
    }

    public void remove() {
        // Every viewer is dropped, each getting the zeroed state packet, before the event itself
        // is cleared.
        for (ServerPlayer p : new ArrayList<>(event.m_8324_())) drop(p);
        event.m_7706_();
    }
}
