// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

/** A named way of drawing (vertex format, mode, state); nothing is drawn, so only its name is kept. */
public class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    /** create: a render type from composite state. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is ignored in this stub, so the type keeps only its name, unlike
        // Minecraft, where the state's shards are set up before each draw and cleared after it.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    /** entityCutoutNoCull. */
    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    /** entityTranslucent. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture);
    }

    /** eyes: emissive, additive. */
    public static RenderType m_110488_(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    /** entityTranslucentEmissive. */
    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture);
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        return new RenderType(name + "[" + texture + "]", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256,
                true, false, () -> { }, () -> { });
    }

    /** The state pieces of a composite render type. */
    public static final class CompositeState {
        private CompositeState() {
        }

        /** builder. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        /** Collects state pieces. */
        public static final class CompositeStateBuilder {
            private CompositeStateBuilder() {
            }

            /** setShaderState. */
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
                // Each setter here drops its shard and returns the builder unchanged, unlike
                // Minecraft, where the builder stores the shard for the composite state it
                // creates.
                return this;
            }

            /** setTextureState. */
            public CompositeStateBuilder m_173290_(EmptyTextureStateShard shard) {
                return this;
            }

            /** setTransparencyState. */
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
                return this;
            }

            /** setCullState. */
            public CompositeStateBuilder m_110661_(CullStateShard shard) {
                return this;
            }

            /** setWriteMaskState. */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
                return this;
            }

            /** setDepthTestState. */
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
                return this;
            }

            /** setOutputState. */
            public CompositeStateBuilder m_110675_(OutputStateShard shard) {
                return this;
            }

            /** createCompositeState(outline). */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
