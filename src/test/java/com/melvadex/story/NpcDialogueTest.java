package com.melvadex.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/**
 * Job 30: the wayfarer is spoken to through the dialogue screen, and her errand is taken (with the guiding wick
 * lit for the hub), done and rewarded.
 */
class NpcDialogueTest {

    // The 320x240 screen: the panel's top is at 150, choices stack upward from 138, 19 pixels a row,
    // right-aligned to x 312. Choice i of n is at y 138 - 19 n + 19 i + 9.
    private static String choice(int i, int n) {
        // For example, n 3 and i 0 give y 90, n 2 and i 0 give 109, and n 1 and i 0 give 128.
        return "click 300 " + (138 - 19 * n + 19 * i + 9);
    }

    /** Clicks the screen like a reader, leaving the writing and the sliding choices time to run. */
    private static String clicks(String... lines) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // The wait comes before every click, the first one included.
            Thread.sleep(250);
            out.append(TestHost.run(line));
        }
        return out.toString();
    }

    @Test
    void theWayfarersErrandIsTakenDoneAndRewardedThroughTheDialogue() throws Exception {
        ServerPlayer p = TestHost.host().player;
        // The reset starts the errand fresh. Sixty ticks let the wayfarer appear, and the player
        // then stands two blocks off, inside the search box below.
        TestHost.run("/melvadex story reset", "tp 300 64 300 melvadex:aurelia", "/melvadex story npc wayfarer",
                "tick 60", "tp 302 64 300");
        // get(0) throws if no NPC is within four blocks.
        NpcEntity npc = p.m_284548_().m_45976_(NpcEntity.class, new AABB(p.m_20183_()).m_82400_(4)).get(0);
        try {
            String out = TestHost.run("interact " + npc.m_19879_());
            assertTrue(out.contains("[screen] DialogueScreen"), out);
            // Two lines, then errand / aurelia / bye: the errand, then accept of accept / decline, then one line.
            clicks("click 10 10", "click 10 10", "click 10 10", choice(0, 3), "click 10 10", choice(0, 2),
                    "click 10 10", "click 10 10");
            out = TestHost.run("/melvadex story dump");
            assertTrue(out.contains("first_light=active"), out);
            assertTrue(out.contains("c:wayfarer:errand:accept"), out);
            out = TestHost.run("use");
            // Only the fixed parts of the action bar text are checked.
            assertTrue(out.contains("[actionbar] Musterhold: ") && out.contains(" paces to the "), out);

            // Three shards in hand and the keeper met: ready; speaking to her again hands them in.
            TestHost.run("hold melvadex:lumen_shard 3", "/melvadex story flag met_keeper set", "tick 100");
            assertTrue(TestHost.run("/melvadex story dump").contains("first_light=ready"));
            TestHost.run("interact " + npc.m_19879_());
            // Three lines, then the only choice.
            clicks("click 10 10", "click 10 10", "click 10 10", choice(0, 1));
            out = TestHost.run("/melvadex story dump");
            assertTrue(out.contains("first_light=claimed") && out.contains("first_light.done"), out);
            assertEquals(0, Story.count(p, ForgeRegistries.ITEMS.getValue(new ResourceLocation("melvadex", "lumen_shard"))));
            assertEquals(1, Story.count(p, ModItems.LINNETS_TAPER.get()));
            // The host prefixes its replies with "[host] ", which is stripped before the check.
            assertEquals("no screen is open", TestHost.run("click 10 10").replace("[host] ", "").trim());
        } finally {
            TestHost.run("/melvadex story npc remove", "hold minecraft:air", "/melvadex story reset");
            // Closes any screen that was left open if a check failed partway through.
            net.minecraft.client.Minecraft.getInstance().m_91152_(null);
            // The rewards are taken back so later tests start without them.
            Story.take(p, ModItems.LINNETS_TAPER.get(), Story.count(p, ModItems.LINNETS_TAPER.get()));
            Story.take(p, ModItems.GUIDING_WICK.get(), Story.count(p, ModItems.GUIDING_WICK.get()));
        }
    }
}
