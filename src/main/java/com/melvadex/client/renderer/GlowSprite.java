/*
 * Draws one additive quad at the caller's current pose. It unpacks an RGB int into float channels,
 * turns the quad to face the camera using the dispatcher's orientation, then spins it about Z and
 * emits four corners. The pose is pushed and popped, so the caller's transform is unchanged
 * afterwards.
 */
package com.melvadex.client.renderer;

import com.melvadex.client.vfx.CWRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/** An additive, camera-facing billboard sprite. */
public final class GlowSprite {

    private GlowSprite() {}

    /** One billboard. rotationRad spins it in place. */
    public static void draw(PoseStack pose, MultiBufferSource buffer,
            EntityRenderDispatcher dispatcher, ResourceLocation texture,
            float yOffset, float size, float rotationRad, int rgb, float alpha) {
        VertexConsumer buf = buffer.m_6299_(CWRenderTypes.additiveMain(texture));
        // For example, 0xE3243B gives r ≈ 0.89, g ≈ 0.14 and b ≈ 0.23. Bits above the low 24 are
        // ignored.
        float r = ((rgb >> 16) & 0xFF) / 255F;
        float g = ((rgb >> 8) & 0xFF) / 255F;
        float b = (rgb & 0xFF) / 255F;

        pose.m_85836_();
        pose.m_252880_(0, yOffset, 0);
        // The camera rotation comes before the Z spin, so the spin stays in the camera-facing
        // plane.
        pose.m_252781_(dispatcher.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252961_(rotationRad));
        Matrix4f m = pose.m_85850_().m_252922_();
        // vertex order per corner: position, color, uv
        buf.m_252986_(m, -size, -size, 0).m_85950_(r, g, b, alpha).m_7421_(0, 1).m_5752_();
        buf.m_252986_(m, -size, size, 0).m_85950_(r, g, b, alpha).m_7421_(0, 0).m_5752_();
        buf.m_252986_(m, size, size, 0).m_85950_(r, g, b, alpha).m_7421_(1, 0).m_5752_();
        buf.m_252986_(m, size, -size, 0).m_85950_(r, g, b, alpha).m_7421_(1, 1).m_5752_();
        // This must pair with the push above, or the caller's later draws inherit the offset and
        // rotations.
        pose.m_85849_();
    }
}
