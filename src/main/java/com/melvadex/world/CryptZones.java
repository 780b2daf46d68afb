package com.melvadex.world;

import com.melvadex.network.CWNetwork;
import com.melvadex.network.CryptZonePacket;
import com.melvadex.vfx.ScreenFx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tells players when they are in the Petal Crypt and shows its title when they go deep. */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CryptZones {

    /** At or below this height a player counts as deep in the crypt. */
    public static final int DEEP = 38;

    /** Key of the last crypt each player was told about. */
    private static final Map<UUID, Long> WITHIN = new HashMap<>();
    /** Game time each player was last seen deep in a crypt. */
    private static final Map<UUID, Long> NAMED = new HashMap<>();

    private CryptZones() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs for server players only, at the end of the tick, once every 20 ticks. All later
        // timings count in these steps.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)
                || p.f_19797_ % 20 != 0) {
            return;
        }
        ServerLevel level = p.m_284548_();
        CryptLocator.Crypt crypt = ModDimensions.isAurelia(level)
                ? CryptLocator.at(level, p.m_20183_()) : null;
        // A non-null entry means an inside packet was sent. OUTSIDE is sent once, on the first
        // check after leaving.
        Long was = WITHIN.get(p.m_20148_());
        if (crypt == null) {
            if (was != null) {
                WITHIN.remove(p.m_20148_());
                CWNetwork.sendTo(p, CryptZonePacket.OUTSIDE);
            }
            return;
        }
        // Keyed by the start's chunk so moving between two crypts re-sends the zone.
        long key = crypt.start().m_163625_().m_45588_();
        BlockPos stair = crypt.at(0, -1, 0);
        // Checks only run when tickCount is a multiple of 20, so this re-sends on every tenth
        // check, every 200 ticks.
        if (was == null || was.longValue() != key
                || p.f_19797_ % 200 == 0) { // periodically re-send
            WITHIN.put(p.m_20148_(), key);
            CWNetwork.sendTo(p, new CryptZonePacket(true, stair.m_123341_(), stair.m_123343_(), crypt.top()));
        }
        // Deep means at or below DEEP, or more than 9 below the top while within 6 blocks of the
        // stair's centre column. With top 70, that is y under 61.
        boolean down = p.m_20186_() <= DEEP
                || p.m_20186_() < crypt.top() - 9 && Math.abs(p.m_20185_() - stair.m_123341_() - 0.5) < 6
                && Math.abs(p.m_20189_() - stair.m_123343_() - 0.5) < 6;
        long now = level.m_46467_();
        // NAMED is refreshed on every deep check, so the title returns only after more than 12,000
        // ticks away from the deep zone. The -100000 default lets the first visit always show it.
        if (down && now - NAMED.getOrDefault(p.m_20148_(), -100_000L) > 12_000) {
            ScreenFx.title(p, 1, Component.m_237115_("area.melvadex.petal_crypt"),
                    Component.m_237115_("area.melvadex.petal_crypt.sub"), 90);
        }
        if (down) {
            NAMED.put(p.m_20148_(), now);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        WITHIN.remove(event.getEntity().m_20148_());
        NAMED.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Only the zone entry is cleared, and no OUTSIDE packet is sent, so the next check
        // re-sends. The title timer survives the move.
        WITHIN.remove(event.getEntity().m_20148_());
    }
}
