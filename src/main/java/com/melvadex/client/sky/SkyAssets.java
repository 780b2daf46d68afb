/*
 * Manages the sky's GPU resources: it loads every sky texture through the texture manager and
 * builds nine static vertex buffers (six star groups, two cube meshes and one ember ring). reload
 * and reloadAll close the current meshes, build them again and then load the textures, while
 * ensure rebuilds only when the star density setting has changed. The package accessors return
 * null until the first build and again after close. live counts the uploaded buffers that are
 * still open. Soft decides on each call whether the optional sky shader should be used.
 */
package com.melvadex.client.sky;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.ClientConfig;
import com.melvadex.config.SkyQuality;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.lwjgl.opengl.GL30;

/**
 * The sky's textures and its long-lived meshes — built once, kept on the GPU — plus the
 * optional Soft shader.
 */
public final class SkyAssets {

    private SkyAssets() {}

    /**
     * Every sky texture is a PNG under textures/sky in the mod's namespace, so t("stars") names
     * textures/sky/stars.png.
     */
    private static ResourceLocation t(String name) {
        return MelvaDexMod.id("textures/sky/" + name + ".png");
    }

    static final ResourceLocation STARS     = t("stars");
    static final ResourceLocation GLOW      = t("glow");
    static final ResourceLocation DITHER    = t("dither");
    static final ResourceLocation STREAK    = t("streak");
    static final ResourceLocation EMBER     = t("ember");
    static final ResourceLocation SUN       = t("sun");
    static final ResourceLocation SUN_RAYS  = t("sun_rays");

    static final ResourceLocation NIGHT = t("night_cube");

    static final ResourceLocation MOON_SMILE    = t("moon_smile");
    static final ResourceLocation MOON_GRIN     = t("moon_grin");
    static final ResourceLocation MOON_BLINK    = t("moon_blink");
    static final ResourceLocation MOON_MENACE   = t("moon_menace");
    static final ResourceLocation MOON_CORONA   = t("moon_corona");
    static final ResourceLocation MOON_CORONA_B = t("moon_corona_b");
    static final ResourceLocation PLANET        = t("planet");
    static final ResourceLocation PLANET_SHADOW = t("planet_shadow");
    static final ResourceLocation PLANET_LIGHTS = t("planet_lights");
    static final ResourceLocation PLANET_RING   = t("planet_ring");
    static final ResourceLocation MOONLETS      = t("moonlets");
    static final ResourceLocation ISLANDS       = t("islands");
    static final ResourceLocation ISLANDS_GLOW  = t("islands_glow");
    static final ResourceLocation CUMULUS       = t("cloud_cumulus");
    static final ResourceLocation CIRRUS        = t("cloud_cirrus");
    static final ResourceLocation OVERCAST      = t("cloud_overcast");
    static final ResourceLocation ASH           = t("cloud_ash");
    static final ResourceLocation BANK          = t("cloud_bank");
    static final ResourceLocation BARS          = t("cloud_bars");
    static final ResourceLocation AURORA        = t("aurora");

    /**
     * reload and reloadAll walk only this array, so a new texture constant that is not added here
     * is never loaded or dropped.
     */
    private static final ResourceLocation[] ALL = {STARS, GLOW, DITHER, STREAK, EMBER, SUN, SUN_RAYS, NIGHT,
            MOON_SMILE, MOON_GRIN, MOON_BLINK, MOON_MENACE, MOON_CORONA, MOON_CORONA_B, PLANET, PLANET_SHADOW,
            PLANET_LIGHTS, PLANET_RING, MOONLETS, ISLANDS, ISLANDS_GLOW, CUMULUS, CIRRUS, OVERCAST, ASH, BANK,
            BARS, AURORA};

    /** Rebuilds the meshes and loads every sky texture; the island sheets get mipmaps. */
    public static void reload() {
        // Closing first frees the old buffers and keeps live balanced, since build then uploads
        // nine fresh meshes.
        close();
        build();
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        for (ResourceLocation loc : ALL) tm.m_118506_(loc);
        smaller(tm, ISLANDS);
        smaller(tm, ISLANDS_GLOW);
    }

    /** Gives a sheet four mipmap levels with trilinear minification. */
    private static void smaller(TextureManager tm, ResourceLocation sheet) {
        tm.m_118506_(sheet).m_117966_();
        GlStateManager._texParameter(3553, 33085, 4);
        GlStateManager._texParameter(3553, 33083, 4.0F);
        GlStateManager._texParameter(3553, 10241, 9987);
        GL30.glGenerateMipmap(3553);
    }

    /** Drops every sky texture, then reloads. */
    static void reloadAll() {
        TextureManager tm = Minecraft.m_91087_().m_91097_();
        // Each entry is dropped before reload, so reload loads the textures again instead of
        // reusing the ones already held.
        for (ResourceLocation loc : ALL) tm.m_118513_(loc);
        reload();
    }

    /** Builds the meshes if missing or if the star density setting changed since the last build. */
    static void ensure() {
        // The density check is an exact float comparison. Any change rebuilds all nine meshes, not
        // only the stars.
        if (cube == null || builtDensity != ClientConfig.skyStarDensity()) {
            close();
            build();
        }
    }

    /**
     * Number of star groups, each held in its own buffer. The stars array has exactly this many
     * slots.
     */
    static final int TWINKLE = 6;

    // Direction of the milky band that the stars cluster around.
    private static final double BAND_X = 0.25;
    /**
     * The squares of these three components sum to 0.9958, which buildStars divides out through
     * bl.
     */
    private static final double BAND_Y = 0.57;
    private static final double BAND_Z = 0.78;

    private static final VertexBuffer[] stars = new VertexBuffer[TWINKLE];
    @Nullable private static VertexBuffer cube;
    @Nullable private static VertexBuffer grain;
    @Nullable private static VertexBuffer embers;
    private static float builtDensity = -1f;
    /**
     * upload adds one for each buffer and close subtracts one for each buffer it frees, so this
     * reads 9 after a build and 0 after close.
     */
    private static int live;

    /**
     * Height of the ember column: streak bases are spread from y 0 up to this value.
     */
    static final float EMBER_SPAN = 170f;

    /**
     * Valid groups run from 0 to TWINKLE-1. Each accessor returns null before the first build and
     * after close.
     */
    static VertexBuffer stars(int group) { return stars[group]; }

    static VertexBuffer cube() { return cube; }

    static VertexBuffer grain() { return grain; }

    static VertexBuffer embers() { return embers; }

    public static int liveMeshes() { return live; }

    public static void close() {
        // Each slot is set to null after closing, so a second close does nothing and live is not
        // decremented twice.
        for (int i = 0; i < TWINKLE; i++) if (stars[i] != null) { stars[i].close(); stars[i] = null; live--; }
        if (cube          != null) { cube.close();          cube          = null; live--; }
        if (grain         != null) { grain.close();         grain         = null; live--; }
        if (embers        != null) { embers.close();        embers        = null; live--; }
    }

    private static void build() {
        // Recorded before building so that ensure can compare against the density these meshes
        // were built with.
        builtDensity = ClientConfig.skyStarDensity();
        buildStars(builtDensity);
        cube          = buildCube(false);
        grain         = buildCube(true);
        embers        = buildEmbers();
    }

    private static VertexBuffer upload(BufferBuilder bb) {
        live++;
        var vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
        vb.m_85921_();
        vb.m_231221_(bb.m_231175_());
        VertexBuffer.m_85931_();
        return vb;
    }

    /** One quad per star on a radius-100 sphere, split evenly across the twinkle groups. */
    private static void buildStars(float density) {
        // At density 1 this gives 3400 stars, or 566 per group after integer division, so 4 are
        // dropped. Very low densities are clamped to 60 stars, which is 10 per group.
        int n = Math.max(60, (int) (3400f * density));
        // A fixed seed produces the same sky on every build.
        var r = RandomSource.m_216335_(20261010L);
        // Dividing the dot product by this length turns off into the cosine between the star
        // direction and the band vector.
        double bl = Math.sqrt(0.9958);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();

        for (int f = 0; f < TWINKLE; f++) {
            bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            int want = n / TWINKLE;
            // made advances only when a star is accepted, so rejected samples simply draw again
            // until want stars have passed.
            for (int made = 0; made < want; ) {
                // uniform direction on the sphere, thinned the farther it lies from the band
                double x = r.m_188583_(), y = r.m_188583_(), z = r.m_188583_();
                double len = Math.sqrt(x * x + y * y + z * z);
                // A nearly zero vector is skipped rather than normalised, since dividing by it
                // would blow up.
                if (len < 1e-4) continue;
                x /= len; y /= len; z /= len;
                double off = (x * BAND_X + y * BAND_Y + z * BAND_Z) / bl;
                // The acceptance chance is 1 where off is 0, meaning perpendicular to the band
                // vector. It is about 0.56 at off 0.24 and never falls below 0.3, so stars gather
                // along the great circle around that axis while the rest of the sky keeps a sparse
                // floor.
                if (r.m_188501_() > 0.3 + 0.7 * Math.exp(-(off / 0.24) * (off / 0.24))) continue;
                made++;
                boolean granted = r.m_188501_() < 0.012f;   // a rare bright star
                // Bright stars range in size from 0.75 to 1.3. Faint ones range from 0.17 to 0.59,
                // and because the size uses the product of two uniform draws, most of them sit
                // near the small end.
                float size = granted ? 0.75f + r.m_188501_() * 0.55f : 0.17f + r.m_188501_() * r.m_188501_() * 0.42f;
                float lum = granted ? 1f : 0.36f + 0.64f * r.m_188501_() * r.m_188501_();
                // The six tint buckets take 25%, 35%, 22%, 12%, 4% and 2% of the stars, and each
                // tint is then scaled by lum.
                float cr, cg, cb, h = r.m_188501_();
                if      (h < 0.25f) { cr = 0.75f; cg = 0.84f; cb = 1.00f; }
                else if (h < 0.60f) { cr = 1.00f; cg = 1.00f; cb = 1.00f; }
                else if (h < 0.82f) { cr = 1.00f; cg = 0.93f; cb = 0.78f; }
                else if (h < 0.94f) { cr = 1.00f; cg = 0.76f; cb = 0.52f; }
                else if (h < 0.98f) { cr = 1.00f; cg = 0.55f; cb = 0.46f; }
                else                { cr = 0.55f; cg = 1.00f; cb = 0.88f; }

                // Tangent basis for the billboard; the seed axis switches away from y near the poles.
                double ax = Math.abs(y) < 0.9 ? 0 : 1, ay = Math.abs(y) < 0.9 ? 1 : 0;
                // t1 is the seed axis crossed with the star direction, so it is perpendicular to
                // that direction. Switching the seed axis near the poles stops the two from being
                // nearly parallel, where this product would shrink toward zero.
                double t1x = ay * z, t1y = -ax * z, t1z = ax * y - ay * x;
                double tl = Math.sqrt(t1x * t1x + t1y * t1y + t1z * t1z);
                t1x /= tl; t1y /= tl; t1z /= tl;
                // t2 is the direction crossed with t1. It is already unit length because both
                // inputs are unit vectors and perpendicular to each other.
                double t2x = y * t1z - z * t1y, t2y = z * t1x - x * t1z, t2z = x * t1y - y * t1x;
                // Faint stars get a random roll; bright ones stay upright.
                double roll = granted ? 0 : r.m_188500_() * Math.PI * 2;
                double cc = Math.cos(roll) * size, ss = Math.sin(roll) * size;
                // u and v are t1 and t2 turned by roll, each scaled to length size.
                double ux = t1x * cc + t2x * ss,  uy = t1y * cc + t2y * ss,  uz = t1z * cc + t2z * ss;
                double vx = -t1x * ss + t2x * cc, vy = -t1y * ss + t2y * cc, vz = -t1z * ss + t2z * cc;

                // Left half of the texture for faint stars, right half for bright ones, inset half a texel.
                float u0 = granted ? 32.5f / 64f : 0.5f / 64f,
                      u1 = granted ? 63.5f / 64f : 31.5f / 64f, v0 = 0f, v1 = 1f;
                // Each quad is centred on a sphere of radius 100, and its corners lie at plus or
                // minus u and v, so it spans 2*size on each side.
                double px = x * 100, py = y * 100, pz = z * 100;
                bb.m_5483_(px - ux - vx, py - uy - vy, pz - uz - vz).m_7421_(u0, v0).m_85950_(cr * lum, cg * lum, cb * lum, 1f).m_5752_();
                bb.m_5483_(px - ux + vx, py - uy + vy, pz - uz + vz).m_7421_(u0, v1).m_85950_(cr * lum, cg * lum, cb * lum, 1f).m_5752_();
                bb.m_5483_(px + ux + vx, py + uy + vy, pz + uz + vz).m_7421_(u1, v1).m_85950_(cr * lum, cg * lum, cb * lum, 1f).m_5752_();
                bb.m_5483_(px + ux - vx, py + uy - vy, pz + uz - vz).m_7421_(u1, v0).m_85950_(cr * lum, cg * lum, cb * lum, 1f).m_5752_();
            }
            // The builder is restarted at the top of each pass of the f loop, so every group is
            // uploaded into its own slot.
            stars[f] = upload(bb);
        }
    }

    /** One corner of cube face f, at face coordinates (s, t). */
    private static void corner(BufferBuilder bb, int f, float s, float t, float u, float v) {
        // 57.7 times the square root of 3 is about 99.9, so the cube's corners reach roughly the
        // radius-100 star sphere.
        final float R = 57.7f;
        float dx = 0, dy = 0, dz = 0;
        // Each case fixes one axis at plus or minus 1 and maps s and t onto the other two, so s
        // and t from -1 to 1 cover the whole face.
        switch (f) {
            case 0: dx = 1;  dy = -t; dz = -s; break;
            case 1: dx = -1; dy = -t; dz = s;  break;
            case 2: dx = s;  dy = 1;  dz = t;  break;
            case 3: dx = s;  dy = -1; dz = -t; break;
            case 4: dx = s;  dy = -t; dz = 1;  break;
            default:dx = -s; dy = -t; dz = -1; break;
        }
        bb.m_5483_(dx * R, dy * R, dz * R).m_7421_(u, v).m_5752_();
    }

    /** One mesh, six faces. false: each face maps its cell of a 3x2 cube sheet. true: each face
     *  repeats a tile twelve times. */
    private static VertexBuffer buildCube(boolean g) {
        var bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // This R is a face's size in texels, separate from the R in corner. The sheet is therefore
        // treated as 1536 by 1024 texels.
        final float R = 512f;            // face size in texels
        // Cube sheet UVs are inset half a texel from each cell's edge.
        for (int f = 0; f < 6; f++) { float s0, t0, s1, t1;
            // UVs from 0 to 12 tile the grain twelve times only if that texture wraps by
            // repeating.
            if (g) {
                float b = 12;
                s0 = t0 = 0; s1 = t1 = b;
            } else {
                // Worked example: face 4 is column 1, row 1. Its s runs from 512.5/1536, about
                // 0.3337, to 1023.5/1536, about 0.6663, and its t runs from 512.5/1024, about
                // 0.5005, to 1023.5/1024, about 0.9995.
                int c = f % 3, r = f / 3;
                float e = 0.5f;
                s0 = (c * R + e) / (3 * R); s1 = (c * R + R - e) / (3 * R);
                t0 = (r * R + e) / (2 * R); t1 = (r * R + R - e) / (2 * R);
            }
            // Every face emits its corners in the same order, (-1,-1), (-1,1), (1,1), (1,-1), each
            // paired with the matching UV corner.
            corner(bb, f, -1, -1, s0, t0); corner(bb, f, -1, 1, s0, t1);
            corner(bb, f,  1,  1, s1, t1); corner(bb, f,  1,-1, s1, t0); }
        return upload(bb);
    }

    /** 300 ember streaks in a ring around the viewer: up, and leaning. */
    private static VertexBuffer buildEmbers() {
        // A fixed seed gives the same ember layout on every build.
        var r = RandomSource.m_216335_(77L);
        var bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < 300; i++) {
            float a = r.m_188501_() * 6.2831853f;
            // Each ember sits 50 to 95 from the centre and up to EMBER_SPAN high. It is 1.6 to 4.8
            // long, has a half-width of 0.16 to 0.36 and leans up to 0.4 either way.
            float rad = 50 + r.m_188501_() * 45;
            float y = r.m_188501_() * EMBER_SPAN;
            float len = 1.6f + r.m_188501_() * 3.2f;
            float w = 0.16f + r.m_188501_() * 0.2f;
            float lean = (r.m_188501_() - 0.5f) * 0.8f;
            float cx = Mth.m_14089_(a) * rad, cz = Mth.m_14031_(a) * rad;
            // (tx, tz) is the ring's horizontal tangent at angle a, perpendicular to the radius,
            // so each streak faces the centre of the ring.
            float tx = -Mth.m_14031_(a), tz = Mth.m_14089_(a);
            float lum = 0.45f + r.m_188501_() * 0.55f;
            float hot = 0.38f + r.m_188501_() * 0.3f;
            // Red is lum, green is lum*hot with hot from 0.38 to 0.68, and blue is lum*0.14, which
            // keeps every ember in orange tones.
            bb.m_5483_(cx - tx * w, y, cz - tz * w).m_7421_(0, 1).m_85950_(lum, lum * hot, lum * 0.14f, 1f).m_5752_();
            bb.m_5483_(cx + tx * w, y, cz + tz * w).m_7421_(1, 1).m_85950_(lum, lum * hot, lum * 0.14f, 1f).m_5752_();
            // The top edge shifts by lean along the tangent while keeping its width of 2w, which
            // slants the streak sideways.
            bb.m_5483_(cx + tx * (w + lean), y + len, cz + tz * (w + lean)).m_7421_(1, 0).m_85950_(lum, lum * hot, lum * 0.14f, 1f).m_5752_();
            bb.m_5483_(cx - tx * (w - lean), y + len, cz - tz * (w - lean)).m_7421_(0, 0).m_85950_(lum, lum * hot, lum * 0.14f, 1f).m_5752_();
        }
        return upload(bb);
    }

    /** The optional sky shader and the decision whether to use it. */
    public static final class Soft {
        @Nullable private static ShaderInstance shader;
        private static int forced = -1;     // debug: -1 automatic, 0 never, 1 always

        private Soft() {}

        public static void set(@Nullable ShaderInstance instance) { shader = instance; }

        @Nullable static ShaderInstance shader() { return shader; }

        static void force(int mode) { forced = mode; }

        public static boolean loaded() { return shader != null; }

        /** Loaded and not forced off; when automatic, only with sky shaders enabled, HIGH quality
         *  and no Iris shader pack in use. */
        public static boolean use() {
            // The null check comes first, so even forcing the shader on returns false while no
            // shader is loaded.
            if (shader == null || forced == 0) return false;
            if (forced == 1) return true;
            return ClientConfig.skyShaders() && SkyDebug.quality() == SkyQuality.HIGH && !shaderPack();
        }

        private static boolean irisLooked;
        @Nullable private static Object iris;
        @Nullable private static Method irisInUse;

        /** Asks the Iris API, found by reflection once, whether a shader pack is in use. */
        static boolean shaderPack() {
            // The flag is set before the try, so a missing API is looked up only once and not
            // again on each call.
            if (!irisLooked) {
                irisLooked = true;
                try {
                    Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    // getInstance is static, so it is invoked with a null target.
                    iris = api.getMethod("getInstance").invoke(null);
                    irisInUse = api.getMethod("isShaderPackInUse");
                } catch (Throwable absent) { iris = null; irisInUse = null; }
            }
            if (irisInUse == null) return false;
            // Boolean.TRUE.equals treats a null or non-Boolean result as false.
            try { return Boolean.TRUE.equals(irisInUse.invoke(iris)); }
            catch (Throwable t) { irisInUse = null; return false; }   // stop asking after a failed call
        }

    }
}
