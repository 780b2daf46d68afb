/*
 * Builds the threshold site near x 16000, then uses three shrine blocks, the first one twice, and
 * checks that each of the three tolls is held exactly once. It then uses the Tollstone at 16000,
 * 63, -17 and expects the call message, the garden toll taken and STAGE at 4. After 60 ticks
 * exactly one IsvardEntity must stand by the stone, and it is removed before the test ends.
 */
package com.melvadex.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.TollstoneBlock;
import com.melvadex.entity.isvard.IsvardEntity;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Job 16: the toll shrines hand out the tolls; the Tollstone takes them and calls Isvard. */
class TollstoneTest {

    @Test
    void shrinesGiveTollsAndTheStoneCallsIsvard() {
        ServerPlayer player = TestHost.host().player;
        TestHost.run("tp 16000 64 0 minecraft:overworld", "/melvadex threshold build", "hold minecraft:air");
        // The second use of 16035 64 26 hits the same shrine again, so it must be refused rather
        // than give a second toll.
        String out = TestHost.run("use 16035 64 26", "use 16035 64 26", "use 15967 74 56", "use 15998 57 80");
        assertTrue(out.contains("You take Pilgrim's Toll.") && out.contains("You already carry this shrine's toll."), out);
        assertEquals(1, player.m_150109_().m_18947_(ModItems.PILGRIM_TOLL.get()));
        assertEquals(1, player.m_150109_().m_18947_(ModItems.FERRYMAN_TOLL.get()));
        assertEquals(1, player.m_150109_().m_18947_(ModItems.GARDEN_TOLL.get()));

        BlockPos stone = new BlockPos(16000, 63, -17);
        out = TestHost.run("tp 16000 64 -14", "use 16000 63 -17");
        assertTrue(out.contains("The Tollstone calls."), out);
        assertEquals(0, player.m_150109_().m_18947_(ModItems.GARDEN_TOLL.get()));
        assertEquals(4, player.m_9236_().m_8055_(stone).m_61143_(TollstoneBlock.STAGE));

        TestHost.run("tick 60");
        List<IsvardEntity> keepers = player.m_9236_().m_45976_(IsvardEntity.class, new AABB(stone).m_82400_(40));
        assertEquals(1, keepers.size());
        // leave no keeper behind for the other tests
        keepers.forEach(IsvardEntity::m_146870_);
        assertFalse(keepers.get(0).m_6084_());
        // Puts the player back at the site's centre for later tests.
        TestHost.run("tp 16000 64 0");
    }
}
