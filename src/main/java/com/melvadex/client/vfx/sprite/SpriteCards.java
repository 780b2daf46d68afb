package com.melvadex.client.vfx.sprite;

import com.melvadex.fight.sprite.Sprites;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.joml.Matrix4f;

/**
 * Quad builders for pixel sprites that write through a {@link PoseStack} into a
 * {@link VertexConsumer} supplied by the caller.
 */
public final class SpriteCards {

    private SpriteCards() {
    }

    /** One corner with its colour, alpha and UV. */
    private static void v(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                          int rgb, float alpha, float u, float vv) {
        vc.m_252986_(m, x, y, z)
                .m_85950_((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                        alpha)
                .m_7421_(u, vv).m_5752_();
    }

    /**
     * A flat XY quad for one frame with the given corners and tint, in the pose's current space.
     */
    public static void xy(PoseStack pose, VertexConsumer vc, Sprites s, int frame,
                          float x0, float y0, float x1, float y1, int rgb, float alpha) {
        // U covers one frame of a sheet laid out side by side: frame 2 of 4 gives 0.5 to 0.75.
        // frame must lie in [0, frames).
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;
        Matrix4f m = pose.m_85850_().m_252922_();
        // V is 1 at y0 and 0 at y1, so with y0 below y1 the image's top row lands on top.
        v(vc, m, x0, y0, 0f, rgb, alpha, u0, 1f);
        v(vc, m, x0, y1, 0f, rgb, alpha, u0, 0f);
        v(vc, m, x1, y1, 0f, rgb, alpha, u1, 0f);
        v(vc, m, x1, y0, 0f, rgb, alpha, u1, 1f);
    }

    /** Like {@link #xy} but covering only the {@code [f0, f1]} span of the frame's width. */
    public static void xyPart(PoseStack pose, VertexConsumer vc, Sprites s, int frame, float f0, float f1,
                              float x0, float y0, float x1, float y1, int rgb, float alpha) {
        // These are fractions of one frame: f0 0.25 and f1 0.75 on frame 1 of 4 give u 0.3125 to
        // 0.4375.
        float u0 = (frame + f0) / s.frames;
        float u1 = (frame + f1) / s.frames;
        Matrix4f m = pose.m_85850_().m_252922_();
        v(vc, m, x0, y0, 0f, rgb, alpha, u0, 1f);
        v(vc, m, x0, y1, 0f, rgb, alpha, u0, 0f);
        v(vc, m, x1, y1, 0f, rgb, alpha, u1, 0f);
        v(vc, m, x1, y0, 0f, rgb, alpha, u1, 1f);
    }

    /**
     * A square quad on the pose's XZ plane for one frame, {@code half} wide on each side.
     */
    public static void flat(PoseStack pose, VertexConsumer vc, Sprites s, int frame, float half,
                            int rgb, float alpha) {
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;
        Matrix4f m = pose.m_85850_().m_252922_();
        v(vc, m, -half, 0f, -half, rgb, alpha, u0, 0f);
        v(vc, m, -half, 0f, half, rgb, alpha, u0, 1f);
        v(vc, m, half, 0f, half, rgb, alpha, u1, 1f);
        v(vc, m, half, 0f, -half, rgb, alpha, u1, 0f);
    }

    /**
     * A camera-facing quad for one frame, raised by {@code yOffset} above the pose origin and rolled
     * by {@code roll} radians about the view axis.
     */
    public static void billboard(PoseStack pose, MultiBufferSource buffers, EntityRenderDispatcher dispatcher,
                                 Sprites s, int frame, float yOffset, float scale, float roll, int rgb, float alpha) {
        // This always uses the main-target type, never the particles target.
        VertexConsumer vc = buffers.m_6299_(SpriteDraw.typeMain(s));
        float hw = s.width() * 0.5f * scale;
        float hh = s.height() * 0.5f * scale;
        // The push and pop keep the offset and rotations off the caller's pose.
        pose.m_85836_();
        pose.m_252880_(0f, yOffset, 0f);
        // The quad is turned to the camera, then given a half turn; the roll, if any, comes after
        // both, about the quad's own normal.
        pose.m_252781_(dispatcher.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180f));
        if (roll != 0f) pose.m_252781_(Axis.f_252403_.m_252961_(roll));
        xy(pose, vc, s, frame, -hw, -hh, hw, hh, rgb, alpha);
        pose.m_85849_();
    }

    /**
     * Two vertical quads crossed at right angles about Y, standing from {@code y0}.
     */
    public static void crossed(PoseStack pose, VertexConsumer vc, Sprites s, int frame,
                               float scale, float y0, int rgb, float alpha) {
        float hw = s.width() * 0.5f * scale;
        float h = s.height() * scale;
        xy(pose, vc, s, frame, -hw, y0, hw, y0 + h, rgb, alpha);
        // The first quad uses the caller's pose as is. The second is turned 90° inside a push and
        // pop, so the pose is unchanged on return.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(90f));
        xy(pose, vc, s, frame, -hw, y0, hw, y0 + h, rgb, alpha);
        pose.m_85849_();
    }
}
