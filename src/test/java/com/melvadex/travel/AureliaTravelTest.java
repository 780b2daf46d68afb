package com.melvadex.travel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.AureliaTravel;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.ThresholdAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * Job 18: the Pale Gate's veil lets in only those who may pass; a Mirror Shard lights an Aurelian Frame
 * whose portal leads home; dying in Aurelia after using a bed there respawns the player in the overworld;
 * logging in again in Aurelia restores passage.
 */
class AureliaTravelTest {

    @Test
    void veilPortalAndDeathInAurelia() {
        ServerPlayer player = TestHost.host().player;
        boolean had = ThresholdAccess.knows(player);
        try {
            // Access is revoked first, so the veil must refuse the player.
            ThresholdAccess.revoke(player);
            // The veil stands at z 10, and the player is set on its block centre.
            String out = TestHost.run("tp 18000 64 0 minecraft:overworld", "setblock 18000 64 10 melvadex:threshold_veil",
                    "tp 18000.5 64 10.5", "tick 3");
            assertTrue(out.contains("The Threshold is sealed."), out);
            assertEquals(Level.f_46428_, player.m_9236_().m_46472_());

            // Through the veil once the Threshold is open: set down on free ground in Aurelia.
            ThresholdAccess.grant(player);
            // The player steps off the veil and waits 45 ticks before stepping back in; it is this
            // second entry that must carry them through.
            TestHost.run("tp 18000.5 64 0.5", "tick 45", "tp 18000.5 64 10.5", "tick 3");
            assertEquals(ModDimensions.AURELIA, player.m_9236_().m_46472_());
            ServerLevel aurelia = player.m_284548_();
            assertTrue(AureliaTravel.free(aurelia, player.m_20185_(), player.m_20186_(), player.m_20189_()));

            // A frame lit with a Mirror Shard in Aurelia leads back to where the player came in.
            int x = 18100, y = 200, z = 10;
            // A frame 4 wide and 5 tall, border blocks only, leaves an opening two wide and three
            // high at x+1..x+2, y+1..y+3.
            for (int dx = 0; dx <= 3; dx++) {
                for (int dy = 0; dy <= 4; dy++) {
                    if (dx == 0 || dx == 3 || dy == 0 || dy == 4) {
                        TestHost.run("setblock " + (x + dx) + " " + (y + dy) + " " + z + " melvadex:aurelian_frame");
                    }
                }
            }
            // The player stands two blocks in front of the frame, and the shard is used on its
            // bottom edge.
            TestHost.run("tp 18101.5 201 8.5", "tick 20", "hold melvadex:mirror_shard", "use 18101 200 10");
            assertTrue(aurelia.m_8055_(new BlockPos(x + 1, y + 1, z)).m_60713_(ModBlocks.AURELIAN_PORTAL.get()));
            // The player steps into the opening and is given 65 ticks to cross.
            TestHost.run("tp 18101.5 201 10.5", "tick 65");
            assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
            // The return lands within 20 blocks of the veil where the player first came in.
            assertTrue(player.m_20182_().m_82554_(new Vec3(18000, 64, 10)) < 20, "at " + player.m_20182_());

            // Dying in Aurelia after sleeping there (a bed sets the respawn point): the respawn is in the overworld.
            out = TestHost.run("tp 18000 64 0 melvadex:aurelia", "setblock 18002 64 0 minecraft:red_bed",
                    "use 18002 64 0");
            assertTrue(out.contains("Respawn point set"), out);
            assertEquals(ModDimensions.AURELIA, player.m_8963_());
            player.m_6074_();
            out = TestHost.run("tick 2", "respawn");
            assertTrue(out.contains("respawned"), out);
            // The respawn replaces the player object, so later checks read the new one.
            player = TestHost.host().player;
            assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
            assertTrue(player.m_6084_());

            // Logging in again in Aurelia: the Threshold lets the player through once more.
            TestHost.run("tp 18000 64 0 melvadex:aurelia");
            // Access is revoked on the current player, so only the relog can restore it.
            ThresholdAccess.revoke(TestHost.host().player);
            out = TestHost.run("relog");
            assertTrue(out.contains("The Threshold remembers you."), out);
            assertTrue(ThresholdAccess.knows(TestHost.host().player));
        } finally {
            // Reads the player again, since a failure may have left a respawned one.
            player = TestHost.host().player;
            if (had) ThresholdAccess.grant(player); else ThresholdAccess.revoke(player);
            TestHost.run("hold minecraft:air", "tp 18000 64 0 minecraft:overworld");
        }
    }
}
