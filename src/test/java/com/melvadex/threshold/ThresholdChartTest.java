package com.melvadex.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.levelgen.WorldgenData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 15: the Threshold Chart searches the overworld for a Frozen Threshold and works nowhere else. This class
 * boots the host with the overworld a deep frozen sea (its own JVM), where the mod's search finds frozen lakes.
 */
class ThresholdChartTest {

    @BeforeAll
    static void frozenSea() {
        // Runs before the test boots the host, which sets up this class's world as a frozen sea.
        System.setProperty(WorldgenData.OVERWORLD, "frozen_sea");
    }

    @Test
    void chartFindsTheThresholdInTheFrozenSeaAndWorksOnlyInTheOverworld() {
        ServerPlayer player = TestHost.host().player;
        try {
            String out = TestHost.run("tp 15000 100 0 melvadex:aurelia", "hold melvadex:threshold_chart", "use");
            assertTrue(out.contains("The Threshold is not in this world."), out);
            // A failed use outside the overworld leaves the chart with no cooldown.
            assertTrue(!player.m_36335_().m_41519_(ModItems.THRESHOLD_CHART.get()));
            out = TestHost.run("tp 0 64 0 minecraft:overworld", "use");
            // the nearest lake of the search, centred on 39 62 359
            assertTrue(out.contains("The chart marks the Frozen Threshold about 361 blocks to the south."), out);
            assertEquals("Chart to the Frozen Threshold",
                    player.m_21120_(InteractionHand.MAIN_HAND).m_41786_().getString());
            // a search was made: the chart rests for three seconds
            assertTrue(player.m_36335_().m_41519_(ModItems.THRESHOLD_CHART.get()));
            // its pieces stand there on the ice once its chunks have loaded: the Tollstone answers
            out = TestHost.run("/melvadex threshold tp", "/melvadex threshold stone status");
            // The Tollstone sits at x 22, 17 blocks west of the lake's centre, on z 359.
            assertTrue(out.contains("Tollstone at 22, 63, 359: tolls laid 0/3"), out);
        } finally {
            // Sixty-one ticks let the three-second (60 tick) cooldown pass.
            TestHost.run("hold minecraft:air", "tick 61");
        }
    }
}
