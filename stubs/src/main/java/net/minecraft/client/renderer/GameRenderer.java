// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.ClientHooks;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;

import javax.annotation.Nullable;

/** The frame renderer: it holds the main camera; its shaders are not loaded (null). */
public class GameRenderer {
    private static final RenderLevelStageEvent.Stage[] STAGES = {RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_LEVEL};

    private final Camera mainCamera = new Camera();
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * One frame, as the game draws it after a tick (nothing is drawn here): the render tick events around the
     * camera, fog and field-of-view events, the level's stages and the hand, then the HUD overlays (each after
     * its RenderGuiOverlayEvent.Pre, unless cancelled) and the open screen.
     */
    public void renderFrame(float partialTick) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Camera camera = mainCamera;
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(this, camera, partialTick,
                    camera.m_90590_(), minecraft.f_91074_.m_146909_(), 0.0F));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, camera, partialTick,
                    minecraft.f_91066_.m_231837_().m_231551_(), true));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.5F, 0.6F, 1.0F));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN,
                    camera.m_167685_(), camera, partialTick, 0.0F, 192.0F, FogShape.CYLINDER));
            for (RenderLevelStageEvent.Stage stage : STAGES) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.f_91060_, new PoseStack(),
                        new Matrix4f(), partialTick, camera));
            }
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, partialTick));
            GuiGraphics graphics = new GuiGraphics(320, 240);
            for (NamedGuiOverlay overlay : ClientHooks.overlays()) {
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay))) {
                    overlay.overlay().render(new ForgeGui(), graphics, partialTick, 320, 240);
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        }
        if (minecraft.f_91080_ != null) {
            GuiGraphics graphics = new GuiGraphics(320, 240);
            minecraft.f_91080_.m_88315_(graphics, 160, 120, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.f_91080_, graphics, 160, 120,
                    partialTick));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** getPositionShader. */
    @Nullable
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** getPositionTexShader. */
    @Nullable
    public static ShaderInstance m_172817_() {
        return null;
    }

    /** getPositionTexColorShader. */
    @Nullable
    public static ShaderInstance m_172820_() {
        return null;
    }
}
