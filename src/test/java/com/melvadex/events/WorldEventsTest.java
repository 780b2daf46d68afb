/*
 * Drives Aurelia's world events two ways through the test host: by the /melvadex event command,
 * and by moving the level's time to dusk or morning and ticking so the level tick rolls them
 * itself. Each check reads both the server side (the sky status text or WorldEvents) and
 * ClientWorldState, the event the client was last sent. Both tests clear the event in finally, and
 * the second also puts the level's time back, so later tests find a quiet Aurelia at its old time.
 */
package com.melvadex.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.ClientWorldState;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.WorldEvents;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** Jobs 3 and 31: Aurelia's world events, started by command and rolled by the level tick. */
class WorldEventsTest {

    /**
     * Looked up afresh on each call from the host's server by the Aurelia dimension key.
     */
    private static ServerLevel aurelia() {
        return TestHost.host().server.m_129880_(ModDimensions.AURELIA);
    }

    @Test
    void eventCommandsStartAndEndAureliasEvents() {
        // The player stands in Aurelia before any event starts, so the client state can follow the
        // events below and starfall has a caller there.
        TestHost.run("tp 3000.5 64 3000.5 melvadex:aurelia", "tick");
        try {
            String out = TestHost.run("/melvadex event blood_moon", "/melvadex sky status");
            // A Blood Moon started with no length reports 11000 ticks at most, and the client's
            // first wanted value reaches 1.
            assertTrue(out.contains("event blood_moon (11000 ticks left at most)"), out);
            assertEquals("blood_moon", ClientWorldState.activeEvent());
            assertEquals(1F, ClientWorldState.wanted(0));

            // The name cinderfall starts ember_rain, and its 30 becomes 600 ticks, 30 times 20.
            out = TestHost.run("/melvadex event cinderfall 30", "/melvadex sky status");
            assertTrue(out.contains("event ember_rain (600 ticks left at most)"), out);
            // An unknown event name fails and leaves ember_rain running.
            out = TestHost.run("/melvadex event nope 30", "/melvadex sky status");
            assertTrue(out.contains("event ember_rain"), out);

            // Starfall drops a star near a caller who stands in Aurelia.
            int items = TestHost.host().level().m_6443_(ItemEntity.class,
                    TestHost.host().player.m_20191_().m_82400_(80), e -> true).size();
            // The count taken just before, within 80 blocks of the player's box, must rise by
            // exactly one.
            out = TestHost.run("/melvadex event starfall");
            assertTrue(out.contains("[actionbar] A star has fallen nearby."), out);
            assertEquals(items + 1, TestHost.host().level().m_6443_(ItemEntity.class,
                    TestHost.host().player.m_20191_().m_82400_(80), e -> true).size());
            assertEquals("starfall", ClientWorldState.activeEvent());

            // A player who comes into Aurelia is told of its event, and forgets it on leaving.
            TestHost.run("tp 3000.5 64 3000.5 minecraft:overworld");
            // Leaving Aurelia sets the client's event to the empty string.
            assertEquals("", ClientWorldState.activeEvent());
            // The aurora is started while the player is away and still reaches the client on
            // arrival.
            TestHost.run("/melvadex event aurora", "tp 3000.5 64 3000.5 melvadex:aurelia");
            assertEquals("aurora", ClientWorldState.activeEvent());

            out = TestHost.run("/melvadex event clear", "/melvadex sky status");
            assertTrue(out.contains("event none"), out);
            assertEquals("", ClientWorldState.activeEvent());
        } finally {
            // Runs even when an assertion fails, so no event outlives the test.
            TestHost.run("/melvadex event clear");
        }
    }

    @Test
    void eventsBeginAtDuskAndMorningAndEndByThemselves() {
        ServerLevel aurelia = aurelia();
        // Saved here and restored in finally, since the loops below move the clock by many days.
        long time = aurelia.m_46468_();
        TestHost.run("tp 31000.5 64 31000.5 melvadex:aurelia", "/melvadex event clear");
        try {
            // Each day rolls once at dusk: a Blood Moon, an aurora or shooting stars, four nights in ten.
            long day = time / 24000 + 1;
            String dusk = "";
            // Up to 40 dusks are tried, stopping at the first that starts an event; day is
            // incremented after that one too.
            for (int i = 0; i < 40 && dusk.isEmpty(); i++, day++) {
                aurelia.m_8615_(day * 24000 + 12590);
                TestHost.run("tick 20");
                dusk = WorldEvents.current(aurelia);
            }
            assertTrue(List.of("blood_moon", "aurora", "starfall").contains(dusk), dusk);
            assertEquals(dusk, ClientWorldState.activeEvent());
            // Only 20 ticks have run, so nearly all of the roughly 11000-tick length is left.
            assertTrue(WorldEvents.data(aurelia).remaining() > 10_900, "" + WorldEvents.data(aurelia).remaining());
            // A dusk event is over before dawn.
            aurelia.m_8615_((day - 1) * 24000 + 22995);
            TestHost.run("tick 10");
            assertEquals("", WorldEvents.current(aurelia));
            assertEquals("", ClientWorldState.activeEvent());
            // The same dusk never rolls twice.
            aurelia.m_8615_((day - 1) * 24000 + 12590);
            TestHost.run("tick 20");
            assertEquals("", WorldEvents.current(aurelia));

            // Ember rain falls some mornings (about one in eight) and stops after 4800 ticks.
            String morning = "";
            // Up to 80 mornings from the next day on; the assertion inside rejects any other event
            // starting in the morning.
            for (int i = 0; i < 80 && morning.isEmpty(); i++, day++) {
                aurelia.m_8615_(day * 24000 + 2990);
                TestHost.run("tick 20");
                morning = WorldEvents.current(aurelia);
                assertTrue(morning.isEmpty() || morning.equals("ember_rain"), "a morning began " + morning);
            }
            assertEquals("ember_rain", morning);
            // 20 + 4700 ticks in it still runs; after 100 more, 4820 in all, it is over, which
            // brackets the 4800-tick length.
            TestHost.run("tick 4700");
            assertEquals("ember_rain", WorldEvents.current(aurelia));
            TestHost.run("tick 100");
            assertFalse(WorldEvents.isActive(aurelia, "ember_rain"));
        } finally {
            TestHost.run("/melvadex event clear");
            // Puts the level back at the time saved before the test moved it.
            aurelia.m_8615_(time);
        }
    }
}
