package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;

import net.minecraft.resources.ResourceLocation;

/**
 * Texture locations shared by the VFX effects. All referenced textures live under
 * {@code textures/vfx/} in the mod's namespace.
 */
public final class VfxTextures {

    private VfxTextures() {}

    /** Soft radial falloff used by most particle-like quads. */
    public static final ResourceLocation GLOW = tex("glow");
    /** Star / cross flare for impacts and beam tips. */
    public static final ResourceLocation FLARE = tex("flare");
    /** Hollow ring needing no internal fill. */
    public static final ResourceLocation RING = tex("ring");
    /** Softer variant of {@link #RING}. */
    public static final ResourceLocation RING_SOFT = tex("ring_soft");
    /** Wall texture for shockwaves. */
    public static final ResourceLocation SHOCKWAVE_WALL = tex("shockwave_wall");
    /** Vertical energy beam. */
    public static final ResourceLocation BEAM = tex("beam");
    /** Core band of the beam. */
    public static final ResourceLocation BEAM_CORE = tex("beam_core");
    /** Vertical pillar/nova column. */
    public static final ResourceLocation PILLAR = tex("pillar");
    /** Crescent slash streak for melee sweeps. */
    public static final ResourceLocation SLASH = tex("slash");
    /** Dome mapping for shields and force walls. */
    public static final ResourceLocation DOME = tex("dome");
    /** Telegraph fill. */
    public static final ResourceLocation TELEGRAPH = tex("telegraph");
    /** Telegraph outline. */
    public static final ResourceLocation TELEGRAPH_EDGE = tex("telegraph_edge");
    /** Motion streak for projectile trails. */
    public static final ResourceLocation TRAIL = tex("trail");
    /** Small puffy smoke blob. */
    public static final ResourceLocation SMOKE = tex("smoke_puff");
    /** Realm rift: core sphere. */
    public static final ResourceLocation RIFT_CORE = tex("rift_core");
    /** Realm rift: star field. */
    public static final ResourceLocation RIFT_STARS = tex("rift_stars");
    /** Realm rift: spiral swirl. */
    public static final ResourceLocation RIFT_SWIRL = tex("rift_swirl");
    /** Sigil rings, selected by index through {@link #circle(int)}. */
    private static final ResourceLocation[] CIRCLES = {
            tex("circle_frost"), tex("circle_flame"), tex("circle_eclipse"), tex("circle_lumen"),
            tex("circle_petal"), tex("circle_eclipse"), tex("circle_flame"), tex("circle_star"),
            tex("circle_eclipse") };

    /** The sigil ring for a style index, wrapped into range. */
    public static ResourceLocation circle(int style) {
        // floorMod keeps negative styles in range where % would give a negative index: -1 maps to
        // 8 and 9 maps to 0. Several slots repeat a texture, so reordering the array changes which
        // style gets which ring.
        return CIRCLES[Math.floorMod(style, CIRCLES.length)];
    }

    private static ResourceLocation tex(String name) {
        // A short name becomes a PNG under textures/vfx/, so "glow" resolves to
        // textures/vfx/glow.png; renaming a texture file means changing the name passed here.
        return MelvaDexMod.id("textures/vfx/" + name + ".png");
    }
}
