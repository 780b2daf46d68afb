/*
 * Builds and caches the render types the effect engine draws with. Each textured kind keeps its
 * own map from texture to render type and fills it through computeIfAbsent, so a texture's type is
 * built on its first request and the same instance is returned afterwards. The untextured flat
 * type is built once, when the class is initialised. The class extends RenderType only to reach
 * its protected factory and state fields, and it is never instantiated.
 */
package com.melvadex.client.vfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render type factories for the effect engine. Textured types are built once per texture and
 * cached.
 */
public final class CWRenderTypes extends RenderType {

    /**
     * The constructor exists only because the superclass requires one.
     */
    private CWRenderTypes(String n, VertexFormat f, VertexFormat.Mode m, int buf, boolean crumbling,
                          boolean sort, Runnable setup, Runnable clear) {
        super(n, f, m, buf, crumbling, sort, setup, clear);
        // Java requires the super call to come first, so the throw can only follow it; any attempt
        // to create an instance fails.
        throw new UnsupportedOperationException("holder for render type factories");
    }

    /**
     * One map per kind, keyed by texture. A texture asked for in both additive and translucent
     * gets two separate types, one cached in each map.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE = new HashMap<>();
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT = new HashMap<>();

    /** Additive blend, textured quads. Firework/beam style. */
    public static RenderType additive(ResourceLocation tex) {
        // The lambda runs only when the texture has no entry yet. Its argument t is the same key
        // as tex, and that is what goes into the texture shard. Every texture's type shares the
        // name string and the 8192 buffer size.
        return ADDITIVE.computeIfAbsent(tex, t -> m_173215_(
                "melvadex_additive", DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.QUADS, 8192, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173101_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                        .m_110685_(f_110136_)                  // additive blend
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110663_(f_110113_)
                        .m_110675_(f_110126_)
                        .m_110691_(false)));
    }

    /** Standard alpha translucency, textured quads, sorted. Smoke / dust / rings. */
    public static RenderType translucent(ResourceLocation tex) {
        // Differs from additive in two places: the sixth factory argument is true instead of
        // false, and the blend field is f_110139_ instead of f_110136_.
        return TRANSLUCENT.computeIfAbsent(tex, t -> m_173215_(
                "melvadex_translucent", DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.QUADS, 8192, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173101_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                        .m_110685_(f_110139_)                  // translucent blend
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110663_(f_110113_)
                        .m_110675_(f_110126_)
                        .m_110691_(false)));
    }

    /**
     * Additive like {@link #additive}, but without an output target state and with a smaller
     * buffer.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE_MAIN = new HashMap<>();

    /**
     * Same as additive except that its chain has no m_110675_ call and its buffer size is 4096.
     * Its entries are cached in ADDITIVE_MAIN, apart from the additive cache.
     */
    public static RenderType additiveMain(ResourceLocation tex) {
        return ADDITIVE_MAIN.computeIfAbsent(tex, t -> m_173215_(
                "melvadex_additive_main", DefaultVertexFormat.f_85818_,
                VertexFormat.Mode.QUADS, 4096, false, false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173101_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                        .m_110685_(f_110136_)                  // additive blend
                        .m_110661_(f_110110_)
                        .m_110687_(f_110115_)
                        .m_110663_(f_110113_)
                        .m_110691_(false)));
    }

    /**
     * Additive <em>flat</em> — tint + alpha only, NO texture sampled.
     */
    public static final RenderType ADDITIVE_FLAT = m_173215_(
            "melvadex_additive_flat", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 8192, false, false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(CWRenderTypes.f_173104_)
                    .m_110685_(CWRenderTypes.f_110136_)        // additive blend
                    .m_110661_(CWRenderTypes.f_110110_)
                    .m_110687_(CWRenderTypes.f_110115_)
                    .m_110663_(CWRenderTypes.f_110113_)
                    .m_110675_(CWRenderTypes.f_110126_)
                    .m_110691_(false));
}
