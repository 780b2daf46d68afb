/*
 * Draws the Perihelion item from code: a single cached renderer builds the hilt as textured square
 * prisms and each blade as crossed additive quads in three layers. The render entry moves the pose
 * to the centre and tilts it. It picks the hilt and blade spans from whether the stack is twin,
 * and uses wall-clock time for a blade-width flicker. Every push on the pose stack is matched by a
 * pop before returning.
 */
package com.melvadex.client.renderer;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.CWRenderTypes;
import com.melvadex.client.vfx.VfxTextures;
import com.melvadex.item.PerihelionItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// The Perihelion as an item: a textured hilt with an additive beam blade laid along the
// diagonal; the twin variant has a blade at each end.
public final class SaberItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation HILT =
            MelvaDexMod.id("textures/item/perihelion_hilt.png");

    /**
     * Created on the first request, because the constructor needs the running client.
     */
    private static SaberItemRenderer instance;

    private SaberItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    public static SaberItemRenderer instance() {
        if (instance == null) instance = new SaberItemRenderer();
        return instance;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        boolean twin = PerihelionItem.isTwin(stack);
        // Two-sine flicker of the blade width.
        float time = (Util.m_137550_() % 1000000L) / 50.0F;
        // Width multiplier between 0.90 and 1.10; the white core is not scaled by it.
        float flick = 1.0F + 0.06F * Mth.m_14031_(time * 1.9F) + 0.04F * Mth.m_14031_(time * 5.3F);
        pose.m_85836_();
        // Moves to the item's centre first so the -45-degree turn pivots about the middle.
        pose.m_252880_(0.5F, 0.5F, 0.5F);
        pose.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        // Single: grip from -0.56 to -0.24 and one blade out to 0.57. Twin: grip from -0.17 to
        // 0.17 with mirrored blades out to ±0.57.
        float lo = twin ? -0.17F : -0.56F;
        float hi = twin ? 0.17F : -0.24F;
        // Grip, then a wider guard ring at the blade end.
        hilt(buffers.m_6299_(RenderType.m_110458_(HILT)), pose, 0.04F, lo, hi, light);
        // The guard ring is 0.05 long with half-width 0.055, against 0.04 for the grip, and sits
        // where the blade starts.
        hilt(buffers.m_6299_(RenderType.m_110458_(HILT)), pose, 0.055F, hi - 0.05F, hi, light);
        blade(buffers, pose, hi, 0.57F, flick);
        if (twin) {
            hilt(buffers.m_6299_(RenderType.m_110458_(HILT)), pose, 0.055F, lo, lo + 0.05F, light);
            blade(buffers, pose, lo, -0.57F, flick);
        }
        pose.m_85849_();
    }

    // Two crossed planes per layer: a wide outer glow, a narrower bright band and a white core.
    private static void blade(MultiBufferSource buffers, PoseStack pose, float from, float to, float flick) {
        VertexConsumer glow = buffers.m_6299_(CWRenderTypes.additiveMain(VfxTextures.BEAM));
        Matrix4f m = pose.m_85850_().m_252922_();
        // Plane 0 spans x and plane 1 spans z, so the blade shows width from any side around its
        // axis.
        for (int plane = 0; plane < 2; plane++) {
            // Outer glow half-width is 0.12·flick and the band 0.062·flick, while the core stays
            // fixed at 0.026.
            quad(glow, m, plane, from, to, 0.12F * flick, 0.75F, 0.03F, 0.06F, 0.4F);
            quad(glow, m, plane, from, to, 0.062F * flick, 1.0F, 0.16F, 0.19F, 0.95F);
        }
        VertexConsumer core = buffers.m_6299_(CWRenderTypes.additiveMain(VfxTextures.BEAM_CORE));
        for (int plane = 0; plane < 2; plane++) {
            quad(core, m, plane, from, to, 0.026F, 1.0F, 0.92F, 0.9F, 1.0F);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, int plane, float y0, float y1,
            float half, float r, float g, float b, float a) {
        float x = plane == 0 ? half : 0.0F;
        float z = plane == 0 ? 0.0F : half;
        // u runs along the blade from y0 to y1 and v across its width; only position, colour and
        // UV are written per vertex.
        vc.m_252986_(m, -x, y0, -z).m_85950_(r, g, b, a).m_7421_(0, 0).m_5752_();
        vc.m_252986_(m, x, y0, z).m_85950_(r, g, b, a).m_7421_(0, 1).m_5752_();
        vc.m_252986_(m, x, y1, z).m_85950_(r, g, b, a).m_7421_(1, 1).m_5752_();
        vc.m_252986_(m, -x, y1, -z).m_85950_(r, g, b, a).m_7421_(1, 0).m_5752_();
    }

    // A zero normal in x and z means a cap face, which gets an up normal.
    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float w, float nx, float nz, int light) {
        // Full white colour leaves the hilt texture unchanged; the normal's y is 1 only when both
        // nx and nz are 0.
        vc.m_252986_(m, x, y, z).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_7421_(u, w).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, nx, nx == 0.0F && nz == 0.0F ? 1.0F : 0.0F, nz).m_5752_();
    }

    /**
     * Square prism of half-width h from y0 to y1, made of four sides and two caps, all written
     * through v with the pose's normal matrix.
     */
    private static void hilt(VertexConsumer vc, PoseStack pose, float h, float y0, float y1, int light) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // Four side faces: start corner, end corner and the face normal in x and z.
        float[][] side = {{-h, -h, h, -h, 0.0F, -1.0F}, {h, -h, h, h, 1.0F, 0.0F}, {h, h, -h, h, 0.0F, 1.0F}, {-h, h, -h, -h, -1.0F, 0.0F}};
        // Each side runs from its start corner to its end corner at y0 and y1; v is 1 at y0 and 0
        // at y1.
        for (float[] s : side) {
            v(vc, m, n, s[0], y0, s[1], 0.0F, 1.0F, s[4], s[5], light);
            v(vc, m, n, s[0], y1, s[1], 0.0F, 0.0F, s[4], s[5], light);
            v(vc, m, n, s[2], y1, s[3], 1.0F, 0.0F, s[4], s[5], light);
            v(vc, m, n, s[2], y0, s[3], 1.0F, 1.0F, s[4], s[5], light);
        }
        // End caps.
        for (float y : new float[]{y0, y1}) {
            // Caps sample only the 0..0.2 corner of the texture in both u and v.
            v(vc, m, n, -h, y, -h, 0.0F, 0.0F, 0, 0, light);
            v(vc, m, n, -h, y, h, 0.0F, 0.2F, 0, 0, light);
            v(vc, m, n, h, y, h, 0.2F, 0.2F, 0, 0, light);
            v(vc, m, n, h, y, -h, 0.2F, 0.0F, 0, 0, light);
        }
    }
}
