// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

/** The world renderer: it counts client ticks (nothing is drawn). */
public class LevelRenderer {
    private int ticks;

    /** One client tick. */
    public void tick() {
        ticks++;
    }

    /** Client ticks since the client started (Forge's getTicks). */
    public int getTicks() {
        return ticks;
    }

    /** renderClouds (nothing is drawn). */
    public void m_253054_(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, double camX, double camY,
            double camZ) {
    }

    /** getLightColor: packed block and sky light at the position (no lighting engine: full light). */
    public static int m_109541_(Level level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }
}
