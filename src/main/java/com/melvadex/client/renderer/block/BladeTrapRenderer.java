/*
 * Draws a blade trap's swinging arm and blade each frame, posed from the world tick count plus
 * partialTicks. The block entity supplies the swing angle, the arm length and the point used to
 * sample light. The renderer sets up one transform, adds the swing rotation, and emits four
 * textured quads through quad and vertex. The transform changes sit between m_85836_ and m_85849_,
 * so they are undone before the next renderer runs.
 */
package com.melvadex.client.renderer.block;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.BladeTrapBlock;
import com.melvadex.block.entity.BladeTrapBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the blade trap's swinging arm and blade, positioned every frame
 * from the world clock.
 */
public class BladeTrapRenderer implements BlockEntityRenderer<BladeTrapBlockEntity> {

    /**
     * One texture holds both pieces, and ARM_U and BLADE_V split it into the arm and blade
     * regions.
     */
    private static final ResourceLocation TEXTURE =
            MelvaDexMod.id("textures/entity/blade_trap.png");

    /** UV bounds: the arm spans u 0..ARM_U, the blade spans u ARM_U..1 and v 0..BLADE_V. */
    private static final float ARM_U = 2f / 16f;
    private static final float BLADE_V = 12f / 16f;

    public BladeTrapRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(BladeTrapBlockEntity be, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = be.m_58904_();
        BlockState state = be.m_58900_();
        // With no level there is no clock to read, and m_61143_ below needs the AXIS property, so
        // such states draw nothing.
        if (level == null || !state.m_61138_(BladeTrapBlock.AXIS)) return;

        // Adding partialTicks to the whole tick count gives a fractional time, so the angle
        // changes between ticks as well as on them.
        double angle = be.angle(level.m_46467_() + partialTicks);
        // Light is read at the block that be.bladeAt gives for this angle, not at the trap's own
        // position, so a blade swung into a dark block is drawn darker.
        int lit = LevelRenderer.m_109541_(level, BlockPos.m_274446_(be.bladeAt(angle)));
        float len = be.length();

        pose.m_85836_();
        // Moving to the block centre puts the hub there, so both rotations below pivot on it.
        pose.m_85837_(0.5, 0.5, 0.5);
        // Turn the swing plane onto the wall for Z-axis traps…
        if (state.m_61143_(BladeTrapBlock.AXIS) == Direction.Axis.Z) {
            pose.m_252781_(Axis.f_252436_.m_252977_(-90f));
        }
        // …then swing about the local Z axis.
        pose.m_252781_(Axis.f_252403_.m_252961_((float) angle));

        PoseStack.Pose slot = pose.m_85850_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // For len 2 the arm runs to y = -1.4, while the blade's top edge is at -len + 0.75 =
        // -1.25, so the arm reaches 0.15 into the blade and leaves no gap.
        float sy = len - 0.6f;  // length of the arm below the hub

        // The arm: two crossed quads running down -Y from the hub.
        float bu = 1f / 16f;
        // The first quad lies in the z = 0 plane facing +Z, and the second lies in x = 0 facing
        // +X, so the arm still shows width when seen edge-on to either one.
        quad(out, slot, -bu, 0, 0, bu, 0, 0, bu, -sy, 0, -bu, -sy, 0, 0, ARM_U, 0, 1, lit, 0, 0, 1);
        quad(out, slot, 0, 0, -bu, 0, 0, bu, 0, -sy, bu, 0, -sy, -bu, 0, ARM_U, 0, 1, lit, 1, 0, 0);

        // The blade: two parallel faces just either side of the swing plane.
        for (float bz : new float[]{-0.03f, 0.03f}) {
            // Each face is 1.75 wide and 1.5 tall, centred on y = -len. Its u runs ARM_U..1 and
            // its v runs 0..BLADE_V, and its normal points away from the swing plane by the sign
            // of bz.
            quad(out, slot, -0.875f, -len + 0.75f, bz,  0.875f, -len + 0.75f, bz,  0.875f, -len - 0.75f, bz,
                    -0.875f, -len - 0.75f, bz,
                    ARM_U, 1, 0, BLADE_V, lit, 0, 0, bz < 0 ? -1 : 1);
        }

        pose.m_85849_();
    }

    /**
     * Corners get UVs (u0,v0), (u1,v0), (u1,v1), (u0,v1) in that order, and all four share one
     * light value and one normal.
     */
    private static void quad(VertexConsumer out, PoseStack.Pose p,
                             float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float u0, float u1, float v0, float v1,
                             int light, float nx, float ny, float nz) {
        vertex(out, p, x0, y0, z0, u0, v0, light, nx, ny, nz);
        vertex(out, p, x1, y1, z1, u1, v0, light, nx, ny, nz);
        vertex(out, p, x2, y2, z2, u1, v1, light, nx, ny, nz);
        vertex(out, p, x3, y3, z3, u0, v1, light, nx, ny, nz);
    }

    /**
     * Colour is fixed at opaque white, so only the texture sets the colour. Position and normal go
     * through the pose's matrices, which carry the centring and both rotations.
     */
    private static void vertex(VertexConsumer out, PoseStack.Pose p, float x, float y, float z,
                               float u, float v, int light, float nx, float ny, float nz) {
        out.m_252986_(p.m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(p.m_252943_(), nx, ny, nz).m_5752_();
    }

    @Override
    public boolean m_5932_(BladeTrapBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 48; }
}
