package com.melvadex.cinematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.cinematic.CinematicDirector;
import com.melvadex.client.fx.ScreenEffects;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Job 14: /melvadex cinematic plays a script of CinematicDirector on the caller's client. */
class CinematicCommandTest {

    /**
     * The finally block stops any cinematic, so later tests do not begin with the view away from
     * the player.
     */
    @Test
    void theCinematicCommandPlaysOnTheClient() {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        // Yaw 0 faces south (+z), so the anchor eight blocks ahead is at z = 14000.5 + 8 =
        // 14008.5.
        TestHost.run("tp 14000.5 64 14000.5 minecraft:overworld", "look 0 0", "tick");
        try {
            TestHost.run("/melvadex cinematic altar_ritual", "tick");
            assertTrue(CinematicDirector.isActive());
            assertEquals("altar_ritual", CinematicDirector.telling());
            assertNotSame(mc.f_91074_, camera.m_90592_(), "the view is on the director's camera");
            // Anchored eight blocks ahead (south at yaw 0); the first key is a few blocks off it.
            Vec3 anchor = new Vec3(14000.5, 64, 14008.5);
            // The 7-block allowance covers the first key's offset from the anchor.
            assertTrue(camera.m_90583_().m_82554_(anchor) < 7, camera.m_90583_().toString());
            assertTrue(ScreenEffects.letterboxActive());
            // Still playing after 1 + 90 ticks and over by 101 ticks, which pins its length near
            // 100.
            TestHost.run("tick 90");
            assertTrue(CinematicDirector.isActive());
            TestHost.run("tick 10");
            assertFalse(CinematicDirector.isActive(), "over after 100 ticks");
            assertSame(mc.f_91074_, camera.m_90592_());

            // Holding Jump skips it; an id the library lacks plays nothing.
            TestHost.run("/melvadex cinematic astrarch_intro", "tick");
            assertEquals("astrarch_intro", CinematicDirector.telling());
            // The player's clicks are held back on the client while it plays.
            String out = TestHost.run("use", "attack " + TestHost.host().player.m_19879_());
            assertTrue(out.contains("[host] use: held back by the client"), out);
            assertTrue(out.contains("[host] attack: held back by the client"), out);
            // Jump is pressed over fourteen rounds, because skipping needs it held rather than
            // tapped once.
            for (int i = 0; i < 14; i++) TestHost.run("key key.jump");
            assertFalse(CinematicDirector.isActive());
            // boss_x is not in the library, so nothing may start.
            TestHost.run("/melvadex cinematic boss_x", "tick");
            assertFalse(CinematicDirector.isActive());

            // Every id the command suggests is a script the client plays.
            var commands = TestHost.host().server.getCommands();
            // Completions are asked for just after the trailing space, which gives the ids offered
            // for the script argument.
            List<String> ids = commands.getDispatcher()
                    .getCompletionSuggestions("melvadex cinematic ", TestHost.host().source()).join().getList();
            assertTrue(ids.contains("altar_ritual"), ids.toString());
            for (String id : ids) {
                TestHost.run("/melvadex cinematic " + id, "tick");
                assertEquals(id, CinematicDirector.telling());
            }
        } finally {
            CinematicDirector.stop();
            // The 20 ticks let the client hand the camera back after stop().
            TestHost.run("tick 20");
        }
    }
}
