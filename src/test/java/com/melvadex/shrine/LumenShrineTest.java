package com.melvadex.shrine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.screen.ShrineScreen;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.world.ShrineManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 19: kindle, rest, travel through the shrine screen, attune a tear, recall with the bell. */
class LumenShrineTest {

    @Test
    void kindleRestTravelAttuneAndRecall() {
        ServerPlayer player = TestHost.host().player;
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Both shrines sit in the 19000 x band used by no other test here, eight blocks apart on
        // x.
        BlockPos a = new BlockPos(19002, 64, 0);
        BlockPos b = new BlockPos(19010, 64, 0);
        String idA = ShrineManager.idOf(level, a);
        String idB = ShrineManager.idOf(level, b);
        AureliaPlayerData data = PlayerDataEvents.get(player);

        // Kindle A, then B; using B again rests there (heals) and opens the shrine screen.
        TestHost.run("tp 19000 64 0", "setblock 19002 64 0 melvadex:lumen_shrine",
                "setblock 19010 64 0 melvadex:lumen_shrine", "use 19002 64 0",
                "tp 19009 64 0", "use 19010 64 0");
        assertTrue(data.hasShrine(idA) && data.hasShrine(idB));
        // Set below its full value before resting at B, so the equality check after the use can
        // only pass if the rest restored it.
        player.m_21153_(4f);
        String out = TestHost.run("use 19010 64 0");
        assertTrue(out.contains("[screen] ShrineScreen"), out);
        assertEquals(player.m_21233_(), player.m_21223_(), 0.01);
        assertEquals(idB, data.lastShrine());

        // Travel: the first row opens the list (every shrine but this one); pick A.
        int row = 0;
        // The travel list leaves out the shrine being used (B), so A's row is its place in
        // data.shrines() with B skipped. For [B, A] or [A, B] the row is 0.
        for (AureliaPlayerData.Shrine s : data.shrines()) {
            if (s.id().equals(idA)) break;
            if (!s.id().equals(idB)) row++;
        }
        assertInstanceOf(ShrineScreen.class, Minecraft.getInstance().f_91080_);
        // The first click opens the list, and rows lie 17 pixels apart from y 82: row 0 at 82, row
        // 1 at 99.
        out = TestHost.run("click 40 66", "click 40 " + (82 + 17 * row));
        assertTrue(player.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(a)) < 16, "at " + player.m_20182_());
        assertEquals(idA, data.lastShrine());

        // Attune a tear at A: one tear spent, one more attuned.
        int attuned = data.tearsAttuned();
        // Two tears are held, so spending one leaves the stack of 1 checked below.
        out = TestHost.run("hold melvadex:starlight_tear 2", "use 19002 64 0", "click 40 84");
        assertEquals(attuned + 1, data.tearsAttuned());
        assertEquals(1, player.m_21205_().m_41613_());

        // Shrine Bell: from afar, ringing it for 60 ticks brings the player back to A.
        out = TestHost.run("tp 19100 64 50", "hold melvadex:shrine_bell", "use", "tick 61");
        assertTrue(player.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(a)) < 16, "at " + player.m_20182_());
        assertTrue(player.m_21205_().m_41619_());

        // Return home from the screen's third row: the player leaves on the next tick.
        TestHost.run("hold minecraft:air", "use 19002 64 0", "click 40 100", "tick 1");
        // This only checks that the player is far from A, not where home lies.
        assertTrue(player.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(a)) > 10000, "at " + player.m_20182_());
        assertNull(Minecraft.getInstance().f_91080_);
    }
}
