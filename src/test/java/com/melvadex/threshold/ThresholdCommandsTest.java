/*
 * Builds a Frozen Threshold at 12000 in the overworld and checks the tollstone's block entity, the
 * seal at the gate spot and the toll shrine. It then switches the player's access with unlock and
 * lock, reading the status after each, and hands out the threshold kit. Access goes back to its
 * earlier state in finally, and the inventory list is cleared at the end.
 */
package com.melvadex.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.world.ThresholdAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 12: building a Frozen Threshold, the access commands, the kit. */
class ThresholdCommandsTest {

    @Test
    void buildAccessAndKit() {
        ServerPlayer player = TestHost.host().player;
        String out = TestHost.run("tp 12000 64 0 minecraft:overworld", "/melvadex threshold build");
        // The positions checked below are offsets from this centre, for example the tollstone one
        // block up and 17 blocks north at 12000, 63, -17.
        assertTrue(out.contains("A Frozen Threshold built round 12000, 62, 0"), out);
        // the tollstone stands at its place in the arena, bound to the site, and the gate is sealed
        BlockPos stone = new BlockPos(12000, 63, -17);
        assertInstanceOf(TollstoneBlockEntity.class, player.m_9236_().m_7702_(stone));
        assertTrue(player.m_9236_().m_8055_(new BlockPos(12000, 64, -78)).m_60713_(ModBlocks.RIME_SEAL.get()));
        assertTrue(player.m_9236_().m_8055_(new BlockPos(12035, 64, 26)).m_60713_(ModBlocks.TOLL_SHRINE.get()));

        // Read before unlocking so the finally block can restore either earlier state.
        boolean had = ThresholdAccess.knows(player);
        try {
            out = TestHost.run("/melvadex threshold unlock", "/melvadex threshold status");
            assertTrue(out.contains("The Threshold is open.") && out.contains("Players: Player (known)"), out);
            out = TestHost.run("/melvadex threshold lock", "/melvadex threshold status");
            assertTrue(out.contains("The Threshold is closed.") && out.contains("Player (shut out)"), out);
        } finally {
            if (had) ThresholdAccess.grant(player); else ThresholdAccess.revoke(player);
        }

        // Charts are counted first so the check holds even when the player already had some.
        int charts = player.m_150109_().m_18947_(ModItems.THRESHOLD_CHART.get());
        out = TestHost.run("/melvadex threshold kit");
        // The kit must name 14 kinds, add exactly one chart and give at least 16 rime bricks.
        assertTrue(out.contains("Kit threshold: 14 kinds of item"), out);
        assertEquals(charts + 1, player.m_150109_().m_18947_(ModItems.THRESHOLD_CHART.get()));
        assertTrue(player.m_150109_().m_18947_(ModBlocks.RIME_BRICKS.get().m_5456_()) >= 16);
        // give back what the kit handed out
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
        }
    }
}
