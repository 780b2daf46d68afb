// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderStateShard: only what MelvaDex calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** One piece of GL state a render type sets up (named only: nothing is drawn). */
public abstract class RenderStateShard {
    /** A shader (the position-colour-texture-lightmap one, as the callers use it). */
    protected static final ShaderStateShard f_173101_ = new ShaderStateShard("position_color_tex_lightmap");
    /** The position-colour shader (no texture). */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard("position_color");
    /** Additive ("lightning") blending. */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency");
    /** Alpha blending. */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    /** No face culling. */
    protected static final CullStateShard f_110110_ = new CullStateShard("no_cull");
    /** Colour written, depth not. */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard("color_write");
    /** Depth test less-or-equal. */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("lequal_depth_test");
    /** Drawn to the particles target. */
    protected static final OutputStateShard f_110126_ = new OutputStateShard("particles_target");

    protected final String f_110133_;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /** A shader shard. */
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** A texture shard (none). */
    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** A texture, with blur and mipmap flags. */
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture[" + texture + "]");
            this.texture = texture;
        }
    }

    /** A blending shard. */
    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** A culling shard. */
    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** A colour/depth write mask shard. */
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** A depth test shard. */
    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }

    /** An output target shard. */
    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name, () -> { }, () -> { });
        }
    }
}
