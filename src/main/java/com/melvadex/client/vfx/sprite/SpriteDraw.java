package com.melvadex.client.vfx.sprite;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.VfxContext;
import com.melvadex.fight.sprite.Sprites;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Render types and quad helpers for pixel sprites.
 *
 * <p>Textures and render types are cached per sprite sheet. The {@link VfxContext} helpers take
 * world positions and make them camera-relative before writing vertices.
 */
public final class SpriteDraw {

    /** Texture per sprite ordinal, filled in on first use. */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[Sprites.values().length];

    public static final ResourceLocation TILE_FILL = px("tile_fill");
    public static final ResourceLocation TILE_DENSE = px("tile_dense");
    public static final ResourceLocation TILE_SOLID = px("tile_solid");
    public static final ResourceLocation TILE_CHEVRON = px("tile_chevron");

    private SpriteDraw() {
    }

    /** A path under {@code textures/vfx/px/}. */
    public static ResourceLocation px(String name) {
        return MelvaDexMod.id("textures/vfx/px/" + name + ".png");
    }

    public static ResourceLocation texture(Sprites s) {
        // Filled on first use. The array is sized from Sprites.values(), so every ordinal has a
        // slot.
        ResourceLocation tex = TEXTURES[s.ordinal()];
        if (tex == null) {
            tex = px(s.file);
            TEXTURES[s.ordinal()] = tex;
        }
        return tex;
    }

    /** The render type for a sheet, picked by its blend mode: 0 is additive, anything else alpha. */
    public static RenderType type(Sprites s) {
        return s.blend == 0 ? additive(texture(s)) : alpha(texture(s));
    }

    /** The sheet's render type without the particles target — see {@link #additiveMain}. */
    public static RenderType typeMain(Sprites s) {
        return s.blend == 0 ? additiveMain(texture(s)) : alphaMain(texture(s));
    }

    public static RenderType additive(ResourceLocation texture) {
        return ADDITIVE.computeIfAbsent(texture, tex -> Types.make("melvadex_px_additive",
                tex, /*additive*/ true, /*particlesTarget*/ true));
    }

    public static RenderType alpha(ResourceLocation texture) {
        return ALPHA.computeIfAbsent(texture, tex -> Types.make("melvadex_px_alpha",
                tex, /*additive*/ false, /*particlesTarget*/ true));
    }

    /**
     * The same sheets as {@link #additive}/{@link #alpha}, but without the particles output target.
     */
    public static RenderType additiveMain(ResourceLocation texture) {
        return ADDITIVE_MAIN.computeIfAbsent(texture, tex -> Types.make("melvadex_px_additive_main",
                tex, /*additive*/ true, /*particlesTarget*/ false));
    }

    public static RenderType alphaMain(ResourceLocation texture) {
        return ALPHA_MAIN.computeIfAbsent(texture, tex -> Types.make("melvadex_px_alpha_main",
                tex, /*additive*/ false, /*particlesTarget*/ false));
    }

    /**
     * There is one cache per blend and target pair, keyed by texture, so each texture builds at
     * most one RenderType of each kind and reuses it. Types in one cache share a name and differ
     * by texture.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ALPHA = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ADDITIVE_MAIN = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> ALPHA_MAIN = new HashMap<>();

    /** Subclass only to reach {@link RenderType}'s protected state shards and factory. */
    private static final class Types extends RenderType {

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
            super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
        }

        /**
         * Builds a quad render type for one texture; {@code particlesTarget} sends it to the particles
         * output target, and non-additive types are sorted on upload.
         */
        static RenderType make(String name, ResourceLocation tex, boolean additive,
                               boolean particlesTarget) {
            RenderType.CompositeState.CompositeStateBuilder b = RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173101_)
                    .m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
                    .m_110685_(additive ? f_110136_ : f_110139_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110663_(f_110113_);
            // Without this call, the type keeps the default output target.
            if (particlesTarget) b.m_110675_(f_110126_);
            // Additive blending gives the same result in any draw order, so only alpha types are
            // sorted. Each type's buffer starts at 4096 bytes.
            return m_173215_(name, DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS, 4096, /*crumbling*/ false, /*sort*/ !additive, b.m_110691_(false));
        }
    }

    // =================================================================== Raw vertices
    public static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                           int rgb, float alpha, float u, float v) {
        vc.m_252986_(m, x, y, z)
                .m_85950_((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                        Mth.m_14036_(alpha, 0f, 1f))
                .m_7421_(u, v)
                .m_5752_();
    }

    // =================================================================== VFX-space cards
    /** {@link #billboard(VfxContext, VertexConsumer, Sprites, int, Vec3, float, float, int, float)}
     *  through the sheet's own {@link #type}. */
    public static void billboard(VfxContext ctx, Sprites s, int frame, Vec3 pos,
                                 float scale, float roll, int rgb, float alpha) {
        billboard(ctx, ctx.buffer(type(s)), s, frame, pos, scale, roll, rgb, alpha);
    }

    /**
     * A camera-facing quad for one frame of a sheet, built from the camera rotation in
     * {@link VfxContext#cameraRotation}. {@code roll} spins the sprite about the view axis.
     */
    public static void billboard(VfxContext ctx, VertexConsumer vc, Sprites s, int frame, Vec3 pos,
                                 float scale, float roll, int rgb, float alpha) {
        float hw = s.width() * 0.5f * scale;
        float hh = s.height() * 0.5f * scale;
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;

        // Subtracting in double before the float cast keeps precision far from the world origin.
        // Casting the world position first would round it coarsely at large coordinates.
        float px = (float) (pos.f_82479_ - ctx.cam.f_82479_);
        float py = (float) (pos.f_82480_ - ctx.cam.f_82480_);
        float pz = (float) (pos.f_82481_ - ctx.cam.f_82481_);

        float cos = Mth.m_14089_(roll);
        float sin = Mth.m_14031_(roll);

        // Corners BL -> TL -> TR -> BR; U runs from u1 on the left to u0 on the right.
        Vector3f c = new Vector3f();
        float[][] corner = {
                {-hw, -hh, u1, 1f}, {-hw, hh, u1, 0f}, {hw, hh, u0, 0f}, {hw, -hh, u0, 1f}};
        for (float[] k : corner) {
            // Rolls the corner in the quad's own plane: at roll π/2, (hw, 0) goes to (0, hw).
            float x = k[0] * cos - k[1] * sin;
            float y = k[0] * sin + k[1] * cos;
            c.set(x, y, 0f);
            // The camera rotation then turns that local XY offset into world axes, so the quad
            // faces the camera at any pitch.
            ctx.cameraRotation.transform(c);
            vtx(vc, ctx.pose, px + c.x, py + c.y, pz + c.z, rgb, alpha, k[2], k[3]);
        }
    }

    /**
     * A quad lying on the horizontal plane.
     *
     * <p>{@code angle} spins it about +Y; {@code halfSize} is half the edge in blocks.
     */
    public static void flat(VfxContext ctx, Sprites s, int frame, Vec3 pos, float halfSize, float angle,
                            int rgb, float alpha) {
        VertexConsumer vc = ctx.buffer(type(s));
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;

        float cx = (float) (pos.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (pos.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (pos.f_82481_ - ctx.cam.f_82481_);

        // Both are prescaled by halfSize, so a = (sin, -cos) and b = (cos, sin) are perpendicular
        // half-edges. At angle 0 and halfSize 1, the first corner sits at (-1, -1) from the
        // centre.
        float cos = Mth.m_14089_(angle) * halfSize;
        float sin = Mth.m_14031_(angle) * halfSize;

        // Half-axes of the rotated square.
        float ax = sin;
        float az = -cos;
        float bx = cos;
        float bz = sin;

        vtx(vc, ctx.pose, cx + (ax - bx), cy, cz + (az - bz), rgb, alpha, u0, 0f);
        vtx(vc, ctx.pose, cx + (-ax - bx), cy, cz + (-az - bz), rgb, alpha, u0, 1f);
        vtx(vc, ctx.pose, cx + (-ax + bx), cy, cz + (-az + bz), rgb, alpha, u1, 1f);
        vtx(vc, ctx.pose, cx + (ax + bx), cy, cz + (az + bz), rgb, alpha, u1, 0f);
    }

    /**
     * An upright card standing on the ground at {@code base}.
     *
     * <p>With a {@code NaN} yaw the card turns about Y to face the camera, falling back to the world X
     * axis when the camera is straight above {@code base}; otherwise {@code yaw} in degrees sets its
     * horizontal axis.
     */
    public static void upright(VfxContext ctx, Sprites s, int frame, Vec3 base, float scale, float yaw,
                               int rgb, float alpha) {
        upright(ctx, ctx.buffer(type(s)), s, frame, base, scale, yaw, rgb, alpha);
    }

    /** {@link #upright} into a buffer the caller supplies. */
    public static void upright(VfxContext ctx, VertexConsumer vc, Sprites s, int frame, Vec3 base,
                               float scale, float yaw, int rgb, float alpha) {
        float hw = s.width() * 0.5f * scale;
        float h = s.height() * scale;
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;

        float bx = (float) (base.f_82479_ - ctx.cam.f_82479_);
        float by = (float) (base.f_82480_ - ctx.cam.f_82480_);
        float bz = (float) (base.f_82481_ - ctx.cam.f_82481_);

        float rx;
        float rz;
        if (Float.isNaN(yaw)) {
            // This is the length of the camera-to-base offset on the ground plane. Below 1e-4 it
            // gives no direction, so the world X axis is used instead.
            float len = Mth.m_14116_(bx * bx + bz * bz);
            if (len < 1.0e-4f) {
                rx = 1f;
                rz = 0f;
            } else {
                rx = -bz / len; // perpendicular to the ground direction from the camera
                rz = bx / len;
            }
        } else {
            // Converts degrees to radians; yaw 90 gives rx 0 and rz 1, so the card spans Z.
            float a = yaw * 0.017453292f;
            rx = Mth.m_14089_(a);
            rz = Mth.m_14031_(a);
        }

        // Corners go bottom-left, top-left, top-right, bottom-right. V is 1 at the ground and 0 at
        // the top, so the image stands upright.
        vtx(vc, ctx.pose, bx - rx * hw, by, bz - rz * hw, rgb, alpha, u0, 1f);
        vtx(vc, ctx.pose, bx - rx * hw, by + h, bz - rz * hw, rgb, alpha, u0, 0f);
        vtx(vc, ctx.pose, bx + rx * hw, by + h, bz + rz * hw, rgb, alpha, u1, 0f);
        vtx(vc, ctx.pose, bx + rx * hw, by, bz + rz * hw, rgb, alpha, u1, 1f);
    }

    /**
     * A quad centred on {@code pos}, spanned by the half-vectors {@code right} and {@code up} rather
     * than facing the camera.
     */
    public static void card(VfxContext ctx, VertexConsumer vc, Sprites s, int frame, Vec3 pos,
                            Vec3 right, Vec3 up, int rgb, float alpha) {
        float u0 = (float) frame / s.frames;
        float u1 = (float) (frame + 1) / s.frames;

        float px = (float) (pos.f_82479_ - ctx.cam.f_82479_);
        float py = (float) (pos.f_82480_ - ctx.cam.f_82480_);
        float pz = (float) (pos.f_82481_ - ctx.cam.f_82481_);
        float rx = (float) right.f_82479_;
        float ry = (float) right.f_82480_;
        float rz = (float) right.f_82481_;
        float ux = (float) up.f_82479_;
        float uy = (float) up.f_82480_;
        float uz = (float) up.f_82481_;

        // right and up are half-extents used as directions, not made camera-relative, so the quad
        // is 2|right| by 2|up| around pos.
        vtx(vc, ctx.pose, px - rx - ux, py - ry - uy, pz - rz - uz, rgb, alpha, u0, 1f);
        vtx(vc, ctx.pose, px - rx + ux, py - ry + uy, pz - rz + uz, rgb, alpha, u0, 0f);
        vtx(vc, ctx.pose, px + rx + ux, py + ry + uy, pz + rz + uz, rgb, alpha, u1, 0f);
        vtx(vc, ctx.pose, px + rx - ux, py + ry - uy, pz + rz - uz, rgb, alpha, u1, 1f);
    }

}
