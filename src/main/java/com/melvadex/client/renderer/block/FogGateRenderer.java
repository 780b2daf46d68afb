/*
 * Draws a fog gate's veil as two translucent layers across the block, chosen and coloured from the
 * block state's AXIS and SEALED values. Each frame both layers get texture coordinates from the
 * world tick count and the block's position, so they scroll at different speeds and line up with
 * neighbouring gate blocks. Both layers go through quad, which unpacks the tint and emits four
 * vertices with the additive render type from CWRenderTypes.
 */
package com.melvadex.client.renderer.block;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.FogGateBlock;
import com.melvadex.block.entity.FogGateBlockEntity;
import com.melvadex.client.vfx.CWRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * The gate's veil: two layers of fog scrolling in opposite directions across
 * the opening, red while the gate is sealed and gold otherwise.
 */
public class FogGateRenderer implements BlockEntityRenderer<FogGateBlockEntity> {

    private static final ResourceLocation FOG = MelvaDexMod.id("textures/vfx/fog_veil.png");

    public FogGateRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(FogGateBlockEntity be, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level there is no tick count to drive the scrolling.
        if (mc.f_91073_ == null) return;
        BlockState state = be.m_58900_();
        // m_61143_ below needs the AXIS property, so states without it draw nothing.
        if (!state.m_61138_(FogGateBlock.AXIS)) return;

        boolean alongX = state.m_61143_(FogGateBlock.AXIS) == Direction.Axis.X;
        boolean blocked = state.m_61143_(FogGateBlock.SEALED);
        float time = mc.f_91073_.m_46467_() + partialTicks;
        BlockPos pos = be.m_58899_();
        int tint = blocked ? 0xFF4A50 : 0xFFE2A0;

        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(CWRenderTypes.additiveMain(FOG));
        // along is the coordinate the veil runs along: x for an X-axis gate and z otherwise.
        float along = alongX ? (float) pos.m_123341_() : pos.m_123343_();

        for (int layer = 0; layer < 2; layer++) {
            // In u, layer 0 drifts +0.004 per tick and layer 1 drifts -0.006, so the two layers
            // slide past each other.
            float s = time * (layer == 0 ? 0.004f : -0.006f);
            // The layers sit 0.06 apart, one on each side of the block's mid-plane, so the two
            // never share one plane.
            float offset = layer == 0 ? 0.47f : 0.53f;
            // Each block takes a quarter of the texture in u. A block at x = 10 spans u 2.5..2.75
            // and its neighbour at x = 11 spans 2.75..3.0, so the scroll runs on across blocks
            // without a seam.
            float u0 = along / 4f + s, u1 = u0 + 0.25f;
            // v follows the block's y the same way, so stacked gate blocks also join, and both
            // layers drift in v at their own rates.
            float v0 = pos.m_123342_() / 4f + time * (layer == 0 ? 0.002f : 0.003f), v1 = v0 + 0.25f;
            float alpha = layer == 0 ? 0.55f : 0.4f;
            // An X-axis gate's quad lies in the plane z = offset across x 0..1, and any other
            // gate's quad lies in x = offset across z 0..1. In both cases the quad is a full block
            // high.
            if (alongX) {
                quad(out, m, 0, 0, offset, 1, 0, offset, 1, 1, offset, 0, 1, offset, u0, u1, v0, v1, tint, alpha);
            } else {
                quad(out, m, offset, 0, 0, offset, 0, 1, offset, 1, 1, offset, 1, 0, u0, u1, v0, v1, tint, alpha);
            }
        }
    }

    /**
     * The two bottom corners take v1 and the two top corners take v0. Worked example: 0xFF4A50
     * unpacks to r 1.0, g 74/255 ≈ 0.29, b 80/255 ≈ 0.31.
     */
    private static void quad(VertexConsumer out, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float u0, float u1, float v0, float v1,
                             int tint, float alpha) {
        float r = ((tint >> 16) & 0xFF) / 255f, g = ((tint >> 8) & 0xFF) / 255f, b = (tint & 0xFF) / 255f;
        out.m_252986_(m, x0, y0, z0).m_85950_(r, g, b, alpha).m_7421_(u0, v1).m_5752_();
        out.m_252986_(m, x1, y1, z1).m_85950_(r, g, b, alpha).m_7421_(u1, v1).m_5752_();
        out.m_252986_(m, x2, y2, z2).m_85950_(r, g, b, alpha).m_7421_(u1, v0).m_5752_();
        out.m_252986_(m, x3, y3, z3).m_85950_(r, g, b, alpha).m_7421_(u0, v0).m_5752_();
    }

    @Override
    public int m_142163_() { return 96; }
}
