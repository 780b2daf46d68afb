package com.melvadex.travel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.melvadex.TestHost;
import com.melvadex.world.ModDimensions;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 9: /melvadex locate, goto, biome and tp take the player to the atlas's places in Aurelia. */
class TravelCommandsTest {

    @Test
    void locateGoToBiomeAndSite() {
        ServerPlayer player = TestHost.host().player;
        try {
            // locate lists the nearest observatories; goto sets the player down by the first.
            String out = TestHost.run("tp 9000 100 9000 melvadex:aurelia", "/melvadex locate observatory 2");
            // Only x and z are captured; the y in the list may be "~" or a number, as in "1. [120,
            // ~, -340]".
            Matcher m = Pattern.compile("1\\. \\[(-?\\d+), (?:~|-?\\d+), (-?\\d+)\\]").matcher(out);
            assertTrue(m.find(), out);
            // The x and z of the first observatory listed are what goto is expected to name in its
            // message.
            int x = Integer.parseInt(m.group(1)), z = Integer.parseInt(m.group(2));
            out = TestHost.run("/melvadex goto observatory");
            assertTrue(out.contains("Set down by the observatory at " + x + ", " + z), out);
            assertEquals(ModDimensions.AURELIA, player.m_9236_().m_46472_());
            // Goto sets the player down by the site, not on it, so only horizontal distance is
            // checked, within 200 blocks.
            assertTrue(Math.hypot(player.m_20185_() - x, player.m_20189_() - z) < 200, "at " + player.m_20182_());

            // biome: the player stands in that zone of Aurelia.
            out = TestHost.run("/melvadex biome tarnmere");
            assertTrue(out.contains("Set down in tarnmere at"), out);
            assertTrue(((net.minecraft.server.level.ServerLevel) player.m_9236_()).m_204166_(player.m_20183_()).m_203373_(
                    new net.minecraft.resources.ResourceLocation("melvadex", "tarnmere")));

            // tp to a boss site: where the message says.
            out = TestHost.run("/melvadex tp citadel");
            m = Pattern.compile("Set down at citadel \\((-?\\d+), (-?\\d+), (-?\\d+)\\)").matcher(out);
            assertTrue(m.find(), out);
            // Only x and z are compared; the y given in the message is not checked against the
            // player's.
            assertEquals(Integer.parseInt(m.group(1)), player.m_20183_().m_123341_());
            assertEquals(Integer.parseInt(m.group(3)), player.m_20183_().m_123343_());

            // Both failure messages are read from the one output of this run.
            out = TestHost.run("/melvadex biome nowhere", "/melvadex locate nothing");
            assertTrue(out.contains("No biome of Aurelia is called nowhere"), out);
            assertTrue(out.contains("No structure of Aurelia is called nothing"), out);
        } finally {
            // The player from TestHost.host() is shared, so it is always sent back to the
            // overworld, even when an assertion fails.
            TestHost.run("tp 9000 64 9000 minecraft:overworld");
        }
    }
}
