package com.melvadex.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides a player's body when it is too close to the camera. Only active while one of the
 * "isvard_" cinematics is playing, so players never vanish during ordinary play.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ThresholdStaging {

    /** Within this distance of the camera the body is hidden. */
    private static final double CLEAR = 4.5D;

    private ThresholdStaging() {
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Only cinematics whose id starts with "isvard_" hide bodies; all other play returns
        // before any distance check.
        if (!CinematicDirector.telling().startsWith("isvard_")) {
            return;
        }
        Vec3 lens = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Player p = event.getEntity();
        // Measures to a point 0.9 above the feet and compares squared values, so no square root is
        // needed: 4.5 * 4.5 = 20.25.
        if (lens.m_82531_(p.m_20185_(), p.m_20186_() + 0.9D, p.m_20189_()) < CLEAR * CLEAR) {
            // Cancelling the Pre event skips the whole body for this frame only; it is checked
            // again on the next frame.
            event.setCanceled(true);
        }
    }
}
