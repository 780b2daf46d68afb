package com.melvadex.client.sky;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** GL plumbing for the sky layers: blend presets, tint rules, the vertex formats used (flat
 *  POSITION_COLOR, POSITION_TEX, and graded POSITION_TEX_COLOR layers), and small helpers
 *  (quad builder, prebuilt mesh drawing, sky-sphere sprites) so the drawing classes stay readable. */
final class SkyDraw
{
    /** The sky sphere radius. */
    static final float R = 100.0F;

    /**
     * Shared by every begin call (flat, tex, layer) and end(), so only one batch can be open at a
     * time. The c and v calls write into whichever builder the last begin set up.
     */
    private static BufferBuilder bb;

    private SkyDraw() {}

    // ---------------- blend presets / tint rules ----------------

    /** Additive blending scaled by source alpha. */
    static void additive()
    {
        RenderSystem.enableBlend();
        // Color adds source scaled by its alpha onto the destination. The alpha channel takes the
        // source alpha and discards the destination's.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    /** Standard alpha blending. */
    static void blend()
    {
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    static void color(float r, float g, float b, float a)
    {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    // ---------------- flat POSITION_COLOR geometry ----------------

    static void flat()
    {
        RenderSystem.setShader(GameRenderer::m_172811_);
        bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
    }

    static void c(float x, float y, float z, float r, float g, float b, float a)
    {
        bb.m_5483_(x, y, z).m_85950_(r, g, b, a).m_5752_();
    }

    // ---------------- textured layers (POSITION_TEX) ----------------

    static void tex(ResourceLocation texture)
    {
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
    }

    static void v(float x, float y, float z, float u, float v)
    {
        bb.m_5483_(x, y, z).m_7421_(u, v).m_5752_();
    }

    // ---------------- graded layers (soft shader, POSITION_TEX_COLOR) ----------------

    private static float tr = 1.0F, tg = 1.0F, tb = 1.0F;
    /** Whether the current layer is drawn with the soft shader. */
    private static boolean soft;

    /** Begin a textured vertex layer with the two-tone grade. When the soft shader is available,
     *  the grade runs on the GPU through its Lit/Shade/Grade uniforms; otherwise a tint toward
     *  the lit color is baked into the vertices on the CPU. */
    static void layer(ResourceLocation texture, float[] lit, float[] shade, float lo, float hi, float grade)
    {
        // Resets any tint left by color() so it does not multiply this layer.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.setShaderTexture(0, texture);
        ShaderInstance shader = SkyAssets.Soft.use() ? SkyAssets.Soft.shader() : null;
        // Must be set before any vertex is written, because v() and softLayer() read it.
        soft = shader != null;
        if (soft)
        {
            RenderSystem.setShader(SkyAssets.Soft::shader);
            shader.m_173356_("Lit").m_5805_(lit[0], lit[1], lit[2], hi);
            shader.m_173356_("Shade").m_5805_(shade[0], shade[1], shade[2], lo);
            shader.m_173356_("Grade").m_5985_(grade);
            // On the soft path the shader applies the grade, so the CPU tint stays at 1 and the
            // grade is not applied twice.
            tr = tg = tb = 1.0F;
        }
        else
        {
            RenderSystem.setShader(GameRenderer::m_172820_);
            // Fallback tint, driven by grade from 1 toward the lit color. With grade 0 the
            // vertices are unchanged.
            tr = Mth.m_14179_(grade, 1.0F, lit[0]);
            tg = Mth.m_14179_(grade, 1.0F, lit[1]);
            tb = Mth.m_14179_(grade, 1.0F, lit[2]);
        }
        bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
    }

    /** Whether the active layer uses the soft shader. */
    static boolean softLayer()
    {
        return soft;
    }

    /** Layer vertex: rgb multiplied by the fallback tint (1 on the soft path), clamped to 1. */
    static void v(float x, float y, float z, float u, float v, float r, float g, float b, float a)
    {
        // Only rgb is tinted and clamped; alpha passes through as given.
        bb.m_5483_(x, y, z).m_7421_(u, v)
                .m_85950_(Math.min(1.0F, r * tr), Math.min(1.0F, g * tg), Math.min(1.0F, b * tb), a).m_5752_();
    }

    static void end()
    {
        // Every flat, tex or layer call needs exactly one matching end() before the next begin.
        BufferUploader.m_231202_(bb.m_231175_());
    }

    // ---------------- prebuilt mesh ----------------

    static void mesh(VertexBuffer mesh, Matrix4f pose, Matrix4f projection, ResourceLocation texture, boolean colored)
    {
        RenderSystem.setShaderTexture(0, texture);
        // The shader has to match the vertex format the mesh was built with, which is what colored
        // selects.
        ShaderInstance shader = colored ? GameRenderer.m_172820_() : GameRenderer.m_172817_();
        mesh.m_85921_();
        mesh.m_253207_(pose, projection, shader);
        VertexBuffer.m_85931_();
    }

    // ---------------- sky-sphere sprite (oriented quad at direction f) ----------------

    /** A quad tangent to the sky sphere at direction (fx,fy,fz), rolled by {@code roll} radians,
     *  spanning ±hw sideways / ±hh up. u,v range over the texture. */
    static void sprite(float fx, float fy, float fz, float hw, float hh, float roll,
                       float u0, float v0, float u1, float v1)
    {
        // in-plane basis: right = unit(f x worldY), falling back to +X when f is straight up or down
        float rx = -fz, rz = fx;
        float rl = Mth.m_14116_(rx * rx + rz * rz);
        // right = (-fz, 0, fx) has length 0 when f points straight up or down. The threshold
        // avoids dividing by a near-zero length.
        if (rl < 1e-4F)
        {
            rx = 1.0F;
            rz = 0.0F;
            rl = 1.0F;
        }
        // Assumes f is unit length. Right then becomes unit and perpendicular to f, so up comes
        // out unit as well.
        rx /= rl;
        rz /= rl;
        // up = right x f
        float ux = -rz * fy;
        float uy = rz * fx - rx * fz;
        float uz = rx * fy;
        float c = Mth.m_14089_(roll), s = Mth.m_14031_(roll);
        // rolled a and b basis vectors (half-extents applied)
        float ax = (rx * c + ux * s) * hw, ay = uy * s * hw, az = (rz * c + uz * s) * hw;
        // With roll 0 these reduce to a = right·hw and b = up·hh.
        float bx = (-rx * s + ux * c) * hh, by = uy * c * hh, bz = (-rz * s + uz * c) * hh;
        // The quad is centered on the sphere only when f is a unit vector.
        float cx = fx * R, cy = fy * R, cz = fz * R;
        // Corners go -a+b, -a-b, +a-b, +a+b around the quad. u runs along a and v along b, with v0
        // on the +b side.
        v(cx - ax + bx, cy - ay + by, cz - az + bz, u0, v0);
        v(cx - ax - bx, cy - ay - by, cz - az - bz, u0, v1);
        v(cx + ax - bx, cy + ay - by, cz + az - bz, u1, v1);
        v(cx + ax + bx, cy + ay + by, cz + az + bz, u1, v0);
    }

    /** Horizontal (x,z) direction unit components for yaw (radians) at elevation el (the altitude's
     *  horizontal projection is cos el along (-sin yaw, cos yaw)). */
    static float dirX(float yaw, float el)
    {
        // Example: yaw 0, el 0 gives (x, z) = (0, 1). Yaw π/2 gives x = -1. Together with y = sin
        // el the direction is unit length.
        return -Mth.m_14031_(yaw) * Mth.m_14089_(el);
    }

    static float dirZ(float yaw, float el)
    {
        return Mth.m_14089_(yaw) * Mth.m_14089_(el);
    }
}
