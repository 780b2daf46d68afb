// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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

    /**
     * renderClouds: the client level's dimension effects draw them their own way first (true: done); else the
     * game's clouds would be drawn at the effects' cloud height (none when NaN). Nothing is drawn here.
     */
    public void m_253054_(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, double camX, double camY,
            double camZ) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null) {
            level.m_104583_().renderClouds(level, ticks, partialTick, poseStack, camX, camY, camZ, projectionMatrix);
        }
    }

    /** getLightColor: packed block and sky light at the position (no lighting engine: full light). */
    public static int m_109541_(Level level, BlockPos pos) {
        return LightTexture.m_109885_(15, 15);
    }
}
