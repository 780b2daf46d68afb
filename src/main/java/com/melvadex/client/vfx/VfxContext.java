package com.melvadex.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Per-frame state the effect system renders against, captured once so individual
 * effects stay small.
 */
public final class VfxContext {
    /** Pose matrix. */
    public final Matrix4f pose;
    /** Active camera. */
    public final Camera camera;
    /** Camera world position. */
    public final Vec3 cam;
    /** The camera's own world-space orientation (full). Lets screen-space billboards yaw
     *  AND pitch with the view so they always face the camera. */
    public final Quaternionf cameraRotation;
    /** The MC buffer source. */
    public final MultiBufferSource.BufferSource buffers;
    /** Fractional frame progress. */
    public final float partialTick;
    /** Client level. */
    public final ClientLevel level;

    /**
     * Position and rotation are read from the camera once, here, so the context must be built
     * after the camera is set up for the frame.
     */
    public VfxContext(Matrix4f pose, Camera camera, MultiBufferSource.BufferSource buffers,
                      float partialTick, ClientLevel level) {
        this.pose = pose;
        this.camera = camera;
        this.cam = camera.m_90583_();
        this.cameraRotation = camera.m_253121_();
        this.buffers = buffers;
        this.partialTick = partialTick;
        this.level = level;
    }

    /** Vanilla buffer for a render type, e.g. one of {@link CWRenderTypes}. */
    public VertexConsumer buffer(RenderType type) {
        return buffers.m_6299_(type);
    }

    /** Squared distance from the camera to a world point. */
    public double distanceSqr(double x, double y, double z) {
        // Skips the square root; compare against a squared radius. For example, within 16 blocks
        // means less than 256.
        double dx = x - cam.f_82479_, dy = y - cam.f_82480_, dz = z - cam.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }
}
