package com.melvadex.threshold;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * Job 15: the Threshold Chart searches the overworld for a Frozen Threshold and works nowhere else. The host's
 * overworld is flat ground without a frozen lake, so the search there finds none.
 */
class ThresholdChartTest {

    @Test
    void chartSearchesOnlyTheOverworld() {
        ServerPlayer player = TestHost.host().player;
        try {
            String out = TestHost.run("tp 15000 100 0 melvadex:aurelia", "hold melvadex:threshold_chart", "use");
            assertTrue(out.contains("The Threshold is not in this world."), out);
            assertTrue(!player.m_36335_().m_41519_(ModItems.THRESHOLD_CHART.get()));
            out = TestHost.run("tp 15000 64 0 minecraft:overworld", "use");
            assertTrue(out.contains("The chart shows no Threshold anywhere near."), out);
            // a search was made: the chart rests for three seconds
            assertTrue(player.m_36335_().m_41519_(ModItems.THRESHOLD_CHART.get()));
        } finally {
            TestHost.run("hold minecraft:air", "tick 61");
        }
    }
}
