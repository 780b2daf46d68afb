/*
 * Drives the /melvadex sky command through the test host and checks its printed feedback and the
 * state it leaves. It covers the server side (time presets, freezing and resuming the daylight
 * cycle, timed and untimed sky shows) and then the renderer controls answered on the client. A
 * finally block undoes every setting and puts back the clock values of both levels read at the
 * start, so later tests in the same host see the defaults. The last assertion runs after that
 * cleanup and checks an overworld game rule once the resume command has run.
 */
package com.melvadex.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.ClientWorldState;
import com.melvadex.client.sky.SkyDebug;
import com.melvadex.config.SkyQuality;
import com.melvadex.world.ModDimensions;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Job 4: /melvadex sky, on the server (time, daylight cycle, shows) and on the client (renderer controls). */
class SkyCommandsTest {

    /**
     * Reads a static field of a client sky class by reflection, since the test imports neither
     * class. The field may hold a long or a long array; for an array the first element is
     * returned, so the caller can compare either form with Long.MIN_VALUE.
     */
    private static long forced(String owner, String name) throws ReflectiveOperationException {
        Field f = Class.forName("com.melvadex.client.sky." + owner).getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(null);
        // Any value that is neither a long array nor a boxed Long fails the cast and the test with
        // it.
        return v instanceof long[] a ? a[0] : (long) v;
    }

    @Test
    void skyCommandsSetTheSkyOfAurelia() throws ReflectiveOperationException {
        ServerLevel overworld = TestHost.host().server.m_129880_(Level.f_46428_);
        ServerLevel aurelia = TestHost.host().server.m_129880_(ModDimensions.AURELIA);
        // Both clocks are saved here so the finally block can set them back whatever the commands
        // below did.
        long overworldTime = overworld.m_46468_();
        long aureliaTime = aurelia.m_46468_();
        // The single tick lets the move into Aurelia settle before the first sky command is run.
        TestHost.run("tp 4000.5 64 4000.5 melvadex:aurelia", "tick");
        try {
            String out = TestHost.run("/melvadex sky preset dusk", "/melvadex sky freeze", "tick 40",
                    "/melvadex sky status");
            assertTrue(out.contains("[feedback] Time of day set to 12780 (dusk)"), out);
            assertTrue(out.contains("[feedback] The sky stands still (the daylight cycle is off)"), out);
            // The day shown is the saved Aurelia time divided by 24000 (a saved 50000 gives day
            // 2), so the preset changes only the time of day, not the day.
            assertTrue(out.contains("Aurelia: time of day 12780, day " + aureliaTime / 24000 + " (standing still)"), out);
            // The preset also reaches the overworld, whose time modulo 24000 must read 12780.
            assertEquals(12780, overworld.m_46468_() % 24000);
            out = TestHost.run("/melvadex sky resume", "/melvadex sky time 100", "tick 5", "/melvadex sky status");
            assertTrue(out.contains("[feedback] The sky moves again"), out);
            // Time is set to 100 with the cycle running again, and five ticks later it reads 105:
            // one step per tick.
            assertTrue(out.contains("Aurelia: time of day 105, day"), out);

            // Shows: the look of an event only, synced to the client.
            out = TestHost.run("/melvadex sky event aurora 0.5", "/melvadex sky event shooting_stars 1 2",
                    "/melvadex sky event bogus 1", "/melvadex sky status");
            assertTrue(out.contains("Sky show: aurora at 0.5 until cleared (the look only)"), out);
            assertTrue(out.contains("Sky show: shooting_stars at 1.0 for 2 s"), out);
            assertTrue(out.contains("[failure] No such sky event: bogus"), out);
            // Status lists the shooting_stars show under the name starfall.
            assertTrue(out.contains("event none; show aurora 0.5; show starfall 1.0"), out);
            // Index 1 of the client's wanted values carries the aurora and index 2 the shooting
            // stars, as these checks pair them.
            assertEquals(0.5F, ClientWorldState.wanted(1));
            assertEquals(1F, ClientWorldState.wanted(2));
            // The shooting stars were given 2 s, which is 40 ticks, so after 41 ticks their value
            // is back to 0 while the untimed aurora stays.
            TestHost.run("tick 41");
            assertEquals(0F, ClientWorldState.wanted(2), "the timed show is over");
            out = TestHost.run("/melvadex sky event clear");
            assertTrue(out.contains("Sky shows cleared"), out);
            assertEquals(0F, ClientWorldState.wanted(1));

            // Renderer controls, answered on the client.
            out = TestHost.run("/melvadex sky layer stars off", "/melvadex sky layer nope on",
                    "/melvadex sky quality low", "/melvadex sky shaders off", "/melvadex sky debug");
            assertTrue(out.contains("[chat] Sky layer stars: off"), out);
            assertTrue(out.contains("[chat] No such sky layer: nope"), out);
            assertTrue(out.contains("[chat] Sky quality: LOW"), out);
            // The newline is part of the match: the line must end right after "off", with nothing
            // appended.
            assertTrue(out.contains("[chat] Sky soft shader: off\n"), out); // loaded from its file: no "did not load"
            assertTrue(out.contains("[chat] Sky overlay on"), out);
            assertEquals(SkyQuality.LOW, SkyDebug.quality());
            out = TestHost.run("/melvadex sky quality config");
            // "config" drops the override and takes the configured quality, which is HIGH in this
            // host.
            assertTrue(out.contains("[chat] Sky quality: as the config says (HIGH)"), out);
            assertEquals(SkyQuality.HIGH, SkyDebug.quality());

            // Meteor and moon are forced on every client in Aurelia.
            TestHost.run("/melvadex sky meteor", "/melvadex sky moon grin");
            // Long.MIN_VALUE counts as nothing forced, so both fields must hold some other value
            // after meteor and moon.
            assertNotEquals(Long.MIN_VALUE, forced("SkyEvents", "forcedAt"));
            assertNotEquals(Long.MIN_VALUE, forced("SkyBodies", "forced"));
        } finally {
            // Each command here undoes one setting made in the try block, so the defaults come
            // back even after a failed assertion.
            TestHost.run("/melvadex sky resume", "/melvadex sky event clear", "/melvadex sky layer all on",
                    "/melvadex sky quality config", "/melvadex sky shaders auto", "/melvadex sky debug off");
            overworld.m_8615_(overworldTime);
            aurelia.m_8615_(aureliaTime);
        }
        // After resume the checked rule must read true again on the overworld.
        assertTrue(overworld.m_46469_().m_46207_(GameRules.f_46140_));
    }
}
