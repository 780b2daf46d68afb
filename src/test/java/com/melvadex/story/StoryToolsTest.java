/*
 * Runs the /melvadex story command through the test host. The first test walks quest first_light
 * through its states, grants a deed, sets a flag whose name has a space and a trust value, then
 * kills the player with a fall and checks that the whole story moved into the new player object
 * before clearing parts and resetting. The second checks that unknown quest, deed, NPC and place
 * names are refused, that the wayfarer command spawns no NPC in the overworld, and that where and
 * wayfarer work in Aurelia. Each finally resets the story and moves the player back to the
 * overworld.
 */
package com.melvadex.story;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 5: the story tools edit the player's story, show it, and it outlives a death. */
class StoryToolsTest {

    @Test
    void theToolsEditTheStoryAndItSurvivesDeath() {
        ServerPlayer p = TestHost.host().player;
        try {
            // The reward step is sent twice: the second must report "nothing changed" and must not
            // hand out a second taper.
            String out = TestHost.run("/melvadex story reset", "tp 5000 64 5000", "/melvadex story check",
                    "/melvadex story quest first_light accept", "/melvadex story quest first_light ready",
                    "/melvadex story quest first_light complete", "/melvadex story quest first_light reward",
                    "/melvadex story quest first_light reward", "/melvadex story deed isvard grant",
                    "/melvadex story flag \"a b\" set", "/melvadex story trust wayfarer 5");
            // A story that was just reset must pass the check.
            assertTrue(out.contains("[feedback] Nothing is wrong with it."), out);
            // "claimed\n" matches only the first reward reply, which ends right after "claimed";
            // the second one carries its suffix.
            assertTrue(out.contains("first_light: active") && out.contains("first_light: completed")
                    && out.contains("first_light: claimed\n") && out.contains("first_light: claimed (nothing changed)"), out);
            // One taper after two rewards shows the repeat gave nothing.
            assertEquals(1, Story.count(p, ModItems.LINNETS_TAPER.get()));

            // A fall to death and a respawn keep it all, in the new player object.
            out = TestHost.run("tp 5000 130 5000", "tick 60", "respawn", "tick 2", "/melvadex story dump");
            assertTrue(out.contains("died"), out);
            assertNotSame(p, TestHost.host().player);
            assertTrue(out.contains("quests: first_light=claimed") && out.contains("deeds: isvard")
                    && out.contains("flags: a b first_light.done") && out.contains("trust:wayfarer=5"), out);

            out = TestHost.run("/melvadex story deed isvard clear", "/melvadex story flag \"a b\" clear",
                    "/melvadex story dump");
            // Empty sections print nothing after the colon. first_light.done stays because the
            // completed quest set it, not the flag command.
            assertTrue(out.contains("deeds: \n") && out.contains("flags: first_light.done\n"), out);
            out = TestHost.run("/melvadex story reset", "/melvadex story dump");
            // After reset every section of the dump is empty and no kinds are found.
            assertTrue(out.contains("quests: \ndeeds: \nflags: \ncounts: \nfound: 0 kinds"), out);
        } finally {
            // The player is read again here because after the respawn p may be the old object.
            ServerPlayer now = TestHost.host().player;
            Story.take(now, ModItems.LINNETS_TAPER.get(), Story.count(now, ModItems.LINNETS_TAPER.get()));
            TestHost.run("/melvadex story reset", "tp 0 64 0 minecraft:overworld");
        }
    }

    @Test
    void unknownNamesAreRefusedAndWhereAndWayfarerWorkOnlyInAurelia() {
        try {
            String out = TestHost.run("tp 5000 64 5000 minecraft:overworld", "/melvadex story quest nope accept",
                    "/melvadex story deed nope grant", "/melvadex story npc nobody", "/melvadex story talk nobody",
                    "/melvadex story where @hub", "/melvadex story wayfarer", "entities 20");
            assertTrue(out.contains("[failure] No quest \"nope\".") && out.contains("[failure] No deed \"nope\".")
                    && out.contains("[failure] Nobody of that name.") && out.contains("\"nobody\" has nothing to say"), out);
            assertTrue(out.contains("[failure] Nowhere of that name within reach"), out);
            // In the overworld the wayfarer command must leave no melvadex:npc entity within
            // reach.
            assertTrue(!out.contains("melvadex:npc"), out);

            // In Aurelia, where answers for a deed target and the wayfarer appears one tick after
            // the command.
            out = TestHost.run("tp 5000 64 5000 melvadex:aurelia", "/melvadex story where @deed:crypt_keeper",
                    "/melvadex story wayfarer", "tick 1", "entities 20");
            assertTrue(out.contains("[feedback] petal_crypt: about"), out);
            assertTrue(out.contains("melvadex:npc"), out);
        } finally {
            TestHost.run("/melvadex story npc remove", "/melvadex story reset", "tp 0 64 0 minecraft:overworld");
        }
    }
}
