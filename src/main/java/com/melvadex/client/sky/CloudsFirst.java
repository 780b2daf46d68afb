package com.melvadex.client.sky;

import com.melvadex.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;

/**
 * Draws the clouds early, right after the cutout blocks, in levels using {@link AureliaSkyEffects}.
 * The regular cloud pass is then skipped through {@link #handled()}, so the clouds are not drawn
 * twice.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CloudsFirst {
    /** True while the early cloud draw is running. */
    private static boolean drawing;
    /** The early draw took place this frame, so the regular cloud pass is to be skipped. */
    private static boolean drawn;
    /** {@link #handled()} was asked during the early draw. */
    private static boolean consulted;
    /** A level in which the early draw never reached {@link #handled()}; it is skipped from then on. */
    private static ClientLevel foreign;

    private CloudsFirst() {}

    /** Whether the cloud render call should be skipped. */
    static boolean handled() {
        if (drawing) {
            // Called from inside the early draw itself: let the clouds render.
            consulted = true;
            return false;
        }
        // The flag is consumed, so only the first skip check after an early draw skips anything.
        boolean was = drawn;
        drawn = false;
        return was;
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        // Cleared before any early return, so the regular cloud pass runs in any frame without an
        // early draw.
        drawn = false;
        Minecraft mc = Minecraft.m_91087_();
        // A level marked foreign stays skipped until the client's level object changes.
        if (mc.f_91073_ == null || mc.f_91073_ == foreign) return;
        if (!(mc.f_91073_.m_104583_() instanceof AureliaSkyEffects)) return;
        if (mc.f_91066_.m_92174_() == CloudStatus.OFF || !ClientConfig.cloudsFirst()) return;

        Vec3 cam = event.getCamera().m_90583_();
        // Set before the call so the check reached from inside this draw lets the clouds render.
        drawing = true;
        consulted = false;
        try {
            event.getLevelRenderer().m_253054_(event.getPoseStack(), event.getProjectionMatrix(),
                    event.getPartialTick(), cam.f_82479_, cam.f_82480_, cam.f_82481_);
        } finally {
            // Everything here runs even if the cloud draw throws, so drawing can never stay true.
            drawing = false;
            // Restore the render state the cloud draw may have changed.
            RenderSystem.depthMask(true);
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableCull();
        }
        // Only when this draw went through handled() can the later cloud pass be told to skip.
        if (consulted) {
            drawn = true;
        } else {
            // The cloud draw never went through handled() here, so stop trying in this level.
            foreign = mc.f_91073_;
        }
    }
}
