package com.melvadex.client.fx;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.ClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Screen-space distortion.
 * <p>
 * After the whole level has been drawn, this grabs the finished screen
 * image and redraws it through a grid of displaced vertices: shock
 * rings come from {@link #distort} calls, and a chromatic fringe from
 * {@link #fringe} calls. Everything eases out on its own.
 * <p>
 * The rings are anchored to world points and projected onto the screen.
 * Built to degrade, never to crash: any failure during the pass marks
 * the feature broken for the session, restores the GL state it knew
 * about, and the game carries on without a ripple.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ScreenWarp {
    /**
     * Each pass builds (64+1) × (36+1) = 2405 displaced vertices; a finer grid gives smoother
     * rings for more work per frame.
     */
    private static final int COLS = 64;
    private static final int ROWS = 36;
    /**
     * RING stores five floats per ring, so its length of 30 has to stay MAX_RIPPLES × 5.
     */
    private static final int MAX_RIPPLES = 6;

    private static final List<Ripple> RIPPLES = new ArrayList<>();

    private static float fringe;
    private static int fringeStart;
    private static int fringeDuration;

    private static int ticks;
    private static TextureTarget copy;
    private static boolean broken;
    private static int framesDrawn;

    private ScreenWarp() {
    }

    /**
     * A shock ring: origin, punch, lifetime in ticks, start tick.
     */
    private record Ripple(Vec3 pos, float strength, int duration, int start) {
    }

    /**
     * Push a shock ring at a world point. Only touches the ring list;
     * the oldest ring is dropped once the list is full.
     *
     * @param pos      where the hit landed
     * @param strength punch of the ring
     * @param duration ticks until it eases out (at least 4)
     */
    public static void distort(Vec3 pos, float strength, int duration) {
        // Calls made while broken or switched off are dropped, but rings already in the list still
        // run out on the clock.
        if (pos == null || strength <= 0.01f || broken || !ClientConfig.screenWarp()) {
            return;
        }
        // The list is kept in arrival order, so index 0 is always the oldest ring.
        if (RIPPLES.size() >= MAX_RIPPLES) {
            RIPPLES.remove(0);
        }
        RIPPLES.add(new Ripple(pos, strength, Math.max(4, duration), ticks));
    }

    /**
     * Start the chromatic fringe: strength is capped at 3, duration in
     * ticks (at least 4).
     */
    public static void fringe(float strength, int duration) {
        if (strength <= 0.01f || broken || !ClientConfig.screenWarp()) {
            return;
        }
        // A new fringe replaces a running one rather than adding to it, and the cap holds the peak
        // k at 0.011 × 3 = 0.033.
        fringe = Math.min(3.0f, strength);
        fringeStart = ticks;
        fringeDuration = Math.max(4, duration);
    }

    public static void clear() {
        RIPPLES.clear();
        fringeDuration = 0;
    }

    public static boolean broken() {
        return broken;
    }

    public static int framesDrawn() {
        return framesDrawn;
    }

    // ===== Client tick - clock and housekeeping =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // While f_91073_ is null, every ring and the fringe are dropped and the clock does not
        // advance.
        if (mc.f_91073_ == null) {
            clear();
            return;
        }
        // The clock stops here, so rings and the fringe keep their phase instead of expiring
        // unseen.
        if (mc.m_91104_()) {
            return;
        }
        ticks++;
        // A ring lives for duration + 1 ticks, because it goes only once its age exceeds duration;
        // this is the same inclusive bound as the fringing test in onRenderLevel.
        RIPPLES.removeIf(r -> ticks - r.start > r.duration);
    }

    // ===== The pass =====

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || broken) {
            return;
        }
        boolean fringing = fringeDuration > 0 && ticks - fringeStart <= fringeDuration;
        // With nothing live, there is no copy or blit and no GL state is touched this frame.
        if (RIPPLES.isEmpty() && !fringing) {
            return;
        }
        try {
            render(event, fringing);
            // The error is polled only on the first four drawn frames. A pass that fails on a
            // driver is caught early, with no per-frame query after that.
            if (framesDrawn < 4 && GlStateManager._getError() != GL11.GL_NO_ERROR) {
                throw new IllegalStateException("GL error after the warp pass");
            }
            framesDrawn++;
        } catch (Throwable t) {
            // Nothing resets broken, so distort, fringe and this handler stay inert for the rest
            // of the session.
            broken = true;
            clear();
            MelvaDexMod.LOGGER.warn("Screen distortion switched off for this session: {}", t.toString());
            // Best-effort restore - every call is idempotent, so whatever
            // did not run for real costs nothing to "restore".
            Minecraft.m_91087_().m_91385_().m_83947_(false);
            RenderSystem.colorMask(true, true, true, true);
        }
    }

    /**
     * Per-ring screen data, rebuilt every frame: centre u, centre v, radius, width and amplitude.
     * rings counts the filled slots.
     */
    private static final float[] RING = new float[30];
    private static int rings;

    private static void render(RenderLevelStageEvent event, boolean fringing) {
        Minecraft mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        float partial = event.getPartialTick();
        // The max(1, …) keeps a zero-height target from dividing by zero.
        float aspect = (float) main.f_83915_ / Math.max(1, main.f_83916_);

        // --- project every live ring onto the screen ---
        Matrix4f view = event.getPoseStack().m_85850_().m_252922_();
        Matrix4f proj = event.getProjectionMatrix();
        Vec3 cam = event.getCamera().m_90583_();
        float focal = proj.m11(); // cot(vfov/2)
        rings = 0;
        for (Ripple r : RIPPLES) {
            // t is the 0..1 share of the ring's life, including the partial tick, so rings move
            // smoothly between ticks.
            float t = Mth.m_14036_((ticks - r.start + partial) / r.duration, 0f, 1f);
            Vector4f v = new Vector4f(
                    (float) (r.pos.f_82479_ - cam.f_82479_), (float) (r.pos.f_82480_ - cam.f_82480_),
                    (float) (r.pos.f_82481_ - cam.f_82481_), 1f);
            // JOML multiplies matrix by vector, so this applies view and then projection; the
            // perspective projection leaves view depth in w.
            v.mul(view).mul(proj);
            float depth = v.w; // distance along the view axis, in blocks
            float cu;
            float cv;
            if (depth > 0.5f) {
                // The perspective divide gives NDC, which is mapped to 0..1 with v flipped so 0 is
                // the top. The clamp to -0.5..1.5 lets rings just off screen still bend the edge.
                cu = Mth.m_14036_(v.x / depth * 0.5f + 0.5f, -0.5f, 1.5f);
                cv = Mth.m_14036_(0.5f - v.y / depth * 0.5f, -0.5f, 1.5f);
            } else {
                // At or behind the camera - centre it at a nominal depth
                cu = 0.5f;
                cv = 0.5f;
                depth = 4f;
            }
            // One block at depth d spans focal/d of the NDC height range of 2, i.e. focal/(2d)
            // screen heights. With focal 1.43 at depth 10 that is 0.071, so the radius grows from
            // about 0.07 to 1.14. The 2-block floor caps rings right at the camera.
            float screenPerBlock = focal / (2f * Math.max(2f, depth));
            float ease = 1f - (1f - t) * (1f - t);
            int i = rings * 5;
            RING[i] = cu;
            RING[i + 1] = cv;
            RING[i + 2] = (1f + 15f * ease) * screenPerBlock; // radius, screen-height units
            RING[i + 3] = Math.max(0.035f, 1.6f * screenPerBlock); // ring width
            // Amplitude falls as (1-t)^1.5, and the gate reaches full at t = 1/6.
            RING[i + 4] = r.strength
                    * 0.014f * (float) Math.pow(1f - t, 1.5)
                    * Mth.m_14036_(t * 6f, 0f, 1f); // fade-in gate kills the first-frame jolt
            rings++;
        }

        // Fringe strength (eases in over 2 ticks, out by the end of its duration)
        float k = 0f;
        if (fringing) {
            float age = ticks - fringeStart + partial;
            k = 0.011f * fringe
                    * Mth.m_14036_(age / 2f, 0f, 1f)
                    * Mth.m_14036_(1f - age / fringeDuration, 0f, 1f);
        }

        // --- grab the finished image ---
        if (copy == null || copy.f_83915_ != main.f_83915_ || copy.f_83916_ != main.f_83916_) {
            if (copy != null) {
                copy.m_83930_();
            }
            copy = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
            // Linear filtering serves the warped sampling. The blit below is same-size, so
            // GL_NEAREST copies texels exactly.
            copy.m_83936_(GL11.GL_LINEAR);
        }
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, copy.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, main.f_83915_, main.f_83916_,
                0, 0, copy.f_83915_, copy.f_83916_, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);

        // --- write the warped image back into the main target ---
        main.m_83947_(false);
        Matrix4f oldProjection = RenderSystem.getProjectionMatrix();
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        // The ortho maps 0..1 across and 0..1 downward (top = 0), matching the grid's u and v
        // positions. The previous matrix and sorting were captured just above so they can be put
        // back at the end.
        RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0f, 1f, 1f, 0f, -1f, 1f), VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        // With depth and blend off, each pass overwrites its masked channel outright. With culling
        // off, quad winding does not matter.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableBlend();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, copy.m_83975_());
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Green is skipped when there are no rings: the main target already holds the same
        // unwarped image.
        if (rings > 0) {
            // Green channel takes the plain ripple displacement...
            RenderSystem.colorMask(false, true, false, false);
            pass(aspect, 1f, 0f);
        }
        // ...red and blue take it stronger and weaker, plus opposite
        // zooms about the centre - the chromatic fringe.
        RenderSystem.colorMask(true, false, false, false);
        pass(aspect, 1.3f, k);
        RenderSystem.colorMask(false, false, true, false);
        // When not fringing, k is 0, and red and blue differ only in bend.
        pass(aspect, 0.7f, -k);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.enableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();

        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
    }

    /**
     * One full-screen mesh pass: every grid vertex is displaced by the
     * summed push of all rings plus a zoom about the screen centre, and
     * sampled from the image.
     */
    private static void pass(float aspect, float bend, float spread) {
        // Offsets are worked out per grid vertex and shared by the adjacent quads, so the mesh
        // stays seamless.
        float[] du = new float[(COLS + 1) * (ROWS + 1)];
        float[] dv = new float[du.length];
        for (int y = 0; y <= ROWS; y++) {
            for (int x = 0; x <= COLS; x++) {
                float u = x / (float) COLS;
                float v = y / (float) ROWS;
                float ox = 0f;
                float oy = 0f;
                for (int r = 0; r < rings; r++) {
                    int i = r * 5;
                    float px = (u - RING[i]) * aspect; // aspect-corrected, so rings stay round
                    float py = v - RING[i + 1];
                    float dist = Mth.m_14116_(px * px + py * py);
                    // The centre point is skipped so px / dist never divides by zero.
                    if (dist < 0.0001f) {
                        continue;
                    }
                    float s = (dist - RING[i + 2]) / RING[i + 3];
                    // Beyond three widths the push is below 0.001 of its peak (3·e^-9 × 2.33 ≈
                    // 0.0009).
                    if (s < -3f || s > 3f) {
                        continue;
                    }
                    // Push of s*e^-s^2, scaled to peak near 1: inward
                    // inside the wavefront, outward just ahead of it
                    float push = RING[i + 4] * bend * 2.33f * s * (float) Math.exp(-s * s);
                    ox += px / dist * push;
                    oy += py / dist * push;
                }
                if (spread != 0f) {
                    float px = (u - 0.5f) * aspect;
                    float py = v - 0.5f;
                    float d2 = px * px + py * py;
                    // This cubic radial term is zero at the centre and grows with distance cubed.
                    // A positive spread pulls samples inward (magnifies) and a negative one pushes
                    // them out.
                    ox -= px * d2 * spread;
                    oy -= py * d2 * spread;
                }
                // No displacement at the very edge: the warp samples with
                // bilinear filtering, so the outer ring of texels would
                // otherwise bleed in from outside the screen.
                float edge = Math.min(Math.min(u, 1f - u) * aspect, Math.min(v, 1f - v));
                // hold falls linearly from 1 at 1/14 ≈ 0.07 screen heights from the border to 0 at
                // the border.
                float hold = Mth.m_14036_(edge * 14f, 0f, 1f);
                int at = y * (COLS + 1) + x;
                // ox was in aspect-corrected units; dividing by aspect turns it back into u.
                du[at] = ox / aspect * hold;
                dv[at] = oy * hold;
            }
        }
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                vertex(buffer, x, y, du, dv);
                vertex(buffer, x, y + 1, du, dv);
                vertex(buffer, x + 1, y + 1, du, dv);
                vertex(buffer, x + 1, y, du, dv);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void vertex(BufferBuilder buffer, int x, int y, float[] du, float[] dv) {
        int at = y * (COLS + 1) + x;
        float u = x / (float) COLS;
        float v = y / (float) ROWS;
        // Only the sample point moves, so the mesh always covers the full screen. Texture v is
        // flipped because GL textures start at the bottom left while screen v runs top-down.
        buffer.m_5483_(u, v, 0.0).m_7421_(u + du[at], 1f - (v + dv[at])).m_5752_();
    }
}
