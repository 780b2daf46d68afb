// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.GameRenderer: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ClientHooks;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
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
    /** How far the level is drawn (12 chunks), the fog's far end. */
    private static final float RENDER_DISTANCE = 192.0F;
    /** Entities farther from the camera than this are not drawn (squared distance). */
    private static final double ENTITY_DISTANCE_SQR = 64.0 * 64.0;

    private final Camera mainCamera = new Camera();
    private final Minecraft minecraft;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * One frame, as the game draws it after a tick (nothing is drawn here): the render tick events around the
     * camera, field-of-view (the player's modifier, then the angle) and fog colour events, the level
     * ({@link #renderLevel}) and the hand, then the HUD overlays (each after its RenderGuiOverlayEvent.Pre,
     * unless cancelled; the boss bars among them) and the open screen.
     */
    public void renderFrame(float partialTick) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            Camera camera = mainCamera;
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(this, camera, partialTick,
                    camera.m_90590_(), minecraft.f_91074_.m_146909_(), 0.0F));
            ComputeFovModifierEvent modifier = new ComputeFovModifierEvent(minecraft.f_91074_, 1.0F);
            MinecraftForge.EVENT_BUS.post(modifier);
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(this, camera, partialTick,
                    minecraft.f_91066_.m_231837_().m_231551_() * modifier.getNewFovModifier(), true));
            MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.5F, 0.6F, 1.0F));
            renderLevel(minecraft.f_91073_, camera, new PoseStack(), new Matrix4f(), partialTick);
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

    /**
     * The level, in the game's order: the sky (the dimension effects' own, after the sky fog), AFTER_SKY, the
     * terrain fog, AFTER_CUTOUT_BLOCKS, the entities (a player after RenderPlayerEvent.Pre, unless cancelled,
     * then each one's RenderNameTagEvent), the outline of the block the viewing player targets (after
     * RenderHighlightEvent.Block), AFTER_PARTICLES, the clouds, AFTER_LEVEL.
     */
    private void renderLevel(ClientLevel level, Camera camera, PoseStack pose, Matrix4f projection,
            float partialTick) {
        DimensionSpecialEffects effects = level.m_104583_();
        BlockPos at = camera.m_90588_();
        boolean foggy = effects.m_5781_(at.m_123341_(), at.m_123343_());
        Runnable skyFog = () -> MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(
                FogRenderer.FogMode.FOG_SKY, camera.m_167685_(), camera, partialTick, 0.0F, RENDER_DISTANCE,
                FogShape.SPHERE));
        skyFog.run();
        effects.renderSky(level, minecraft.f_91060_.getTicks(), partialTick, pose, camera, projection, foggy, skyFog);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partialTick, camera);
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN,
                camera.m_167685_(), camera, partialTick, 0.0F, RENDER_DISTANCE, FogShape.CYLINDER));
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, projection, partialTick, camera);
        renderEntities(level, camera, partialTick);
        renderHighlight(level, camera, partialTick);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, partialTick, camera);
        if (minecraft.f_91066_.m_92174_() != CloudStatus.OFF) {
            Vec3 eye = camera.m_90583_();
            minecraft.f_91060_.m_253054_(pose, projection, partialTick, eye.f_82479_, eye.f_82480_, eye.f_82481_);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick,
            Camera camera) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, minecraft.f_91060_, pose, projection,
                partialTick, camera));
    }

    /**
     * The entities within 64 blocks of the camera, but the one it views from. The joined player is drawn as
     * the client's LocalPlayer (so only while the camera is elsewhere).
     */
    private void renderEntities(ClientLevel level, Camera camera, float partialTick) {
        Entity view = camera.m_90592_();
        LocalPlayer self = minecraft.f_91074_;
        Vec3 eye = camera.m_90583_();
        for (Entity entity : level.allEntities()) {
            Entity drawn = entity instanceof ServerPlayer player && minecraft.plays(player) ? self : entity;
            if (drawn == view || drawn.m_20238_(eye) > ENTITY_DISTANCE_SQR) {
                continue;
            }
            if (drawn instanceof Player player
                    && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick))) {
                continue;
            }
            MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(drawn));
        }
    }

    /** The block the viewing player targets within reach (4.5 blocks, 5 in creative), unless F1 hid the HUD. */
    private void renderHighlight(ClientLevel level, Camera camera, float partialTick) {
        if (!(camera.m_90592_() instanceof Player viewer) || minecraft.f_91066_.f_92062_) {
            return;
        }
        Vec3 from = viewer.m_20299_(partialTick);
        Vec3 to = from.m_82549_(viewer.m_20252_(partialTick).m_82490_(viewer.m_7500_() ? 5.0 : 4.5));
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, viewer));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            MinecraftForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit));
        }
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
