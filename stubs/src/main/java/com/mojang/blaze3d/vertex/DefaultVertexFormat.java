// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.vertex.DefaultVertexFormat: only what MelvaDex calls.
package com.mojang.blaze3d.vertex;

/** The game's vertex layouts. */
public final class DefaultVertexFormat {
    /** NEW_ENTITY. */
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    /** PARTICLE: position, uv, colour, light (what a particle's quad writes). */
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
    /** POSITION_COLOR. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    /** POSITION_TEX. */
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
    /** POSITION_COLOR_TEX_LIGHTMAP (particles). */
    public static final VertexFormat f_85818_ = new VertexFormat("position_color_tex_lightmap");
    /** POSITION_TEX_COLOR. */
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {
    }
}
