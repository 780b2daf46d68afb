package com.melvadex.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** The player's Aurelia data follows the player into the new player object the game makes on a respawn. */
class PlayerDataEventsTest {

    @Test
    void aRespawnCarriesTheDataIntoTheNewPlayerAndStoresItWithIt() {
        Main host = TestHost.host();
        ServerPlayer old = host.player;
        PlayerDataEvents.get(old).setFlag("visited_aurelia");
        PlayerDataEvents.get(old).useFlask();
        // Charges after one use: the value the clone must carry.
        int charges = PlayerDataEvents.get(old).flaskCharges();
        // Only what the old object held in memory: the clone must copy it, not read the stored copy.
        old.getPersistentData().m_128473_("melvadex_data");

        // The old player dies so that the respawn makes a new object.
        old.m_6074_();
        // Two ticks let the death go through before the respawn.
        String out = TestHost.run("tick 2", "respawn");
        assertTrue(out.contains("respawned"), out);
        ServerPlayer clone = host.player;
        assertNotSame(old, clone);
        AureliaPlayerData copied = PlayerDataEvents.get(clone);
        assertTrue(copied.flag("visited_aurelia"));
        assertEquals(charges, copied.flaskCharges());
        // The clone stores the data under the same key that was removed from the old player.
        assertTrue(clone.getPersistentData().m_128441_("melvadex_data"));
    }
}
