/*
 * Draws a shrine's light each frame: three camera-facing glow sprites above the block and a flat
 * turning square near its top. isKindled checks whether this shrine's position is listed in the
 * player data held by ClientPlayerData. The result sets strength, which scales the sizes and
 * alphas. billboard holds its own pose changes between m_85836_ and m_85849_, turns the quad
 * toward the camera, then hands off to the shared quad, which unpacks the tint.
 */
package com.melvadex.client.renderer.block;

import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.client.ClientPlayerData;
import com.melvadex.client.vfx.CWRenderTypes;
import com.melvadex.client.vfx.VfxTextures;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * The shrine's light: bobbing, breathing glow billboards above the block and a
 * slowly spinning ring near its top, bright when kindled and faint when not.
 */
public class LumenShrineRenderer implements BlockEntityRenderer<LumenShrineBlockEntity> {

    public LumenShrineRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(LumenShrineBlockEntity be, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // isKindled walks the whole list on every frame, so its cost grows with the number of
        // listed shrines.
        boolean kindled = isKindled(be.m_58899_());
        float time = mc.f_91073_.m_46467_() + partialTicks;
        // Unkindled shrines draw at 0.4 of full size and alpha. The third sprite keeps its 0.5
        // size either way and scales only in alpha.
        float strength = kindled ? 1f : 0.4f;
        // bob is a height offset added to the 1.45 base, scaled by 0.08, so the sprites rise and
        // fall a little above the block.
        float bob = Mth.m_14031_(time * 0.06f) * 0.08f;
        Quaternionf camera = mc.f_91063_.m_109153_().m_253121_();

        // Glow above the block.
        float breathe = 0.85f + 0.15f * Mth.m_14031_(time * 0.15f);
        pose.m_85836_();
        pose.m_85837_(0.5, 1.45 + bob, 0.5);
        billboard(pose, buffers, VfxTextures.GLOW, camera, 1.6f * strength * breathe, 0xFFC860, 0.55f * strength, 0f);
        // The flare alone gets a spin, time * 0.01, so it turns within the camera-facing plane.
        billboard(pose, buffers, VfxTextures.FLARE, camera, 0.75f * strength, 0xFFF0C0, 0.95f * strength, time * 0.01f);
        billboard(pose, buffers, VfxTextures.GLOW, camera, 0.5f, 0xFFFFFF, 0.8f * strength, 0f);
        pose.m_85849_();

        // Ring spinning near the top of the block.
        pose.m_85836_();
        // y = 0.985 keeps the square just under the block's top face.
        pose.m_85837_(0.5, 0.985, 0.5);
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(CWRenderTypes.additiveMain(VfxTextures.circle(3)));
        float r = 0.75f;
        float ang = time * 0.01f;
        float dx = Mth.m_14089_(ang) * r, dz = Mth.m_14031_(ang) * r;
        // Each corner is the one before it turned a quarter turn about the vertical axis, because
        // (x,z) becomes (z,-x). The four corners therefore form a square centred on the block, and
        // its facing follows dx and dz as ang grows.
        quad(out, m, -dx + dz, 0f, -dz - dx, -dx - dz, 0f, -dz + dx, dx - dz, 0f, dz + dx, dx + dz, 0f, dz - dx, 0xFFD88A, 0.7f * strength);
        pose.m_85849_();
    }

    /**
     * Each compound entry's "Pos" is converted with NbtUtils.m_129239_ and compared with equals.
     * The method returns true at the first match and false when no entry matches, including an
     * empty list.
     */
    private static boolean isKindled(BlockPos pos) {
        CompoundTag data = ClientPlayerData.get();
        for (Tag t : data.m_128437_("Shrines", 10)) {
            if (NbtUtils.m_129239_(((CompoundTag) t).m_128469_("Pos")).equals(pos)) return true;
        }
        return false;
    }

    /**
     * The camera rotation comes first, so the Z-axis spin then turns the quad within the plane
     * facing the viewer.
     */
    private static void billboard(PoseStack pose, MultiBufferSource buffers, ResourceLocation tex,
                                  Quaternionf camera, float size, int tint, float baseAlpha, float spin) {
        pose.m_85836_();
        pose.m_252781_(camera);
        pose.m_252781_(Axis.f_252403_.m_252961_(spin));
        Matrix4f m = pose.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(CWRenderTypes.additiveMain(tex));
        // With strength 1 and breathe 1, the first glow is 1.6 across, so its corners sit at ±0.8.
        float h = size / 2f;
        quad(out, m, -h, -h, 0, -h, h, 0, h, h, 0, h, -h, 0, tint, baseAlpha);
        pose.m_85849_();
    }

    /**
     * Every quad maps the whole texture, (0,1) to (1,1), in corner order. Worked example: a tint
     * of 0xFFC860 unpacks to r 1.0, g 200/255 ≈ 0.78, b 96/255 ≈ 0.38.
     */
    static void quad(VertexConsumer out, Matrix4f m, float x0, float y0, float z0,
                             float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
                             int tint, float alpha) {
        float r = ((tint >> 16) & 0xFF) / 255f, g = ((tint >> 8) & 0xFF) / 255f, b = (tint & 0xFF) / 255f;
        out.m_252986_(m, x0, y0, z0).m_85950_(r, g, b, alpha).m_7421_(0, 1).m_5752_();
        out.m_252986_(m, x1, y1, z1).m_85950_(r, g, b, alpha).m_7421_(0, 0).m_5752_();
        out.m_252986_(m, x2, y2, z2).m_85950_(r, g, b, alpha).m_7421_(1, 0).m_5752_();
        out.m_252986_(m, x3, y3, z3).m_85950_(r, g, b, alpha).m_7421_(1, 1).m_5752_();
    }

    @Override
    public boolean m_5932_(LumenShrineBlockEntity be) { return true; }

    @Override
    public int m_142163_() { return 96; }
}
