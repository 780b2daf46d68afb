package com.melvadex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** The player's Aurelia data follows the player into the new player object the game makes on a clone. */
class PlayerDataEventsTest {

    @Test
    void aCloneCarriesTheDataAndSyncStoresItWithThePlayer() {
        Main host = TestHost.host();
        ServerPlayer old = host.player;
        PlayerDataEvents.get(old).setFlag("visited_aurelia");
        PlayerDataEvents.get(old).useFlask();
        PlayerDataEvents.sync(old);
        assertTrue(old.getPersistentData().m_128441_("melvadex_data"));

        ServerPlayer clone = new ServerPlayer(host.server, host.level(), "Player");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(clone, old, true));
        AureliaPlayerData copied = PlayerDataEvents.get(clone);
        assertTrue(copied.flag("visited_aurelia"));
        assertEquals(PlayerDataEvents.get(old).flaskCharges(), copied.flaskCharges());
        assertTrue(clone.getPersistentData().m_128441_("melvadex_data"));
    }
}
