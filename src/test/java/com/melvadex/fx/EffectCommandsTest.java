/*
 * Sends each /melvadex effect command through the host and checks its effect on the client: the
 * live count in VfxManager, gallery progress read from action-bar text, the private state of
 * TitleCards and ScreenWarp read by reflection, and camera shake measured by posting a
 * camera-angle event. All steps share one client, so the ticks run between them let earlier
 * effects finish before the next is measured.
 */
package com.melvadex.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.fx.TitleCards;
import com.melvadex.client.vfx.VfxManager;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** Job 2: /melvadex vfx, boss gallery, title, shake and warp reach the client's effects. */
class EffectCommandsTest {

    /**
     * Reads a declared field, private ones included; on is null for a static field.
     */
    private static Object field(Class<?> owner, Object on, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    /**
     * Posts a fresh camera-angle event whose yaw, pitch and roll start at zero, so any nonzero yaw
     * read back was set by a handler on the bus.
     */
    private static float shakenYaw() {
        Minecraft mc = Minecraft.m_91087_();
        var event = new ViewportEvent.ComputeCameraAngles(mc.f_91063_, mc.f_91063_.m_109153_(), 0.5, 0F, 0F, 0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getYaw();
    }

    @Test
    void effectCommandsReachTheClientEffects() throws ReflectiveOperationException {
        // Looking straight ahead and waiting 100 ticks gives a settled camera and view to start
        // from.
        TestHost.run("tp 2000.5 64 2000.5 minecraft:overworld", "look 0 0", "tick 100");

        int before = VfxManager.count();
        String out = TestHost.run("/melvadex vfx showcase");
        assertTrue(out.contains("[feedback] VFX showcase spawned"), out);
        // The showcase adds 28 effects, 15 pieces and 13 bursts, each counted once.
        assertEquals(before + 28, VfxManager.count(), "15 pieces and 13 bursts");
        before = VfxManager.count();
        TestHost.run("/melvadex vfx pillar 2", "/melvadex vfx px_card");
        assertEquals(before + 2, VfxManager.count());
        // An unknown effect is echoed upper-cased; an unknown boss name is echoed as typed.
        out = TestHost.run("/melvadex vfx nope", "/melvadex vfx gallery nobody");
        assertTrue(out.contains("[failure] Unknown effect NOPE"), out);
        assertTrue(out.contains("[failure] No such boss: nobody"), out);

        out = TestHost.run("/melvadex vfx gallery aldric", "tick 3");
        assertTrue(out.contains("[feedback] 18 effects, about"), out);
        assertTrue(out.contains("[actionbar] Hollow Aldric  1 / 18"), out);
        // 1200 ticks are enough for all 18 effects to be shown.
        out = TestHost.run("tick 1200");
        assertTrue(out.contains("18 / 18"), out);
        out = TestHost.run("/melvadex boss gallery", "tick 3");
        // 107 sheets at one every 14 ticks take 107 × 14 = 1498 ticks, so the 1500 ticks below
        // reach the last.
        assertTrue(out.contains("[feedback] 107 sheets, one every 14 ticks"), out);
        assertTrue(out.contains("[actionbar] 1 / 107  frost_burst  (10 frames, 48x48)"), out);
        out = TestHost.run("tick 1500");
        assertTrue(out.contains("107 / 107"), out);

        // A title card with the mod's own text, shown on the next client tick.
        TitleCards.clear();
        TestHost.run("/melvadex title victory", "tick");
        // current is static, so it is read with no owner object.
        Object card = field(TitleCards.class, null, "current");
        assertEquals(3, field(card.getClass(), card, "style"));
        // Checks that line1 is not the bare translation key, so the card shows resolved text.
        assertNotEquals("title.melvadex.victory", field(card.getClass(), card, "line1"));
        TitleCards.clear();

        // A shake turns the camera; a warp starts a distortion ring and the colour fringe.
        TestHost.run("tick 60");
        assertEquals(0F, shakenYaw());
        TestHost.run("/melvadex shake 3", "tick 2");
        assertNotEquals(0F, shakenYaw());
        Class<?> warp = Class.forName("com.melvadex.client.fx.ScreenWarp");
        TestHost.run("/melvadex warp 2");
        // One warp adds one ripple, and the fringe takes the warp's argument, 2.
        assertEquals(1, ((List<?>) field(warp, null, "RIPPLES")).size());
        assertEquals(2F, (float) field(warp, null, "fringe"), 1e-4F);
        // Leaves time for the shake and the warp to run out.
        TestHost.run("tick 60");
    }
}
