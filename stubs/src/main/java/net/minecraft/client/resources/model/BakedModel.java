// Stand-in for Minecraft 1.20.1's net.minecraft.client.resources.model.BakedModel: only what MelvaDex calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

import javax.annotation.Nullable;
import java.util.List;

/** A baked block or item model. */
public interface BakedModel {
    /** getQuads(state, side, random). */
    List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    /** getParticleIcon. */
    TextureAtlasSprite m_6160_();

    /** Forge's getQuads with model data and render type. */
    default List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
            ModelData data, @Nullable RenderType renderType) {
        return m_213637_(state, side, random);
    }

    /** Forge's getParticleIcon with model data. */
    default TextureAtlasSprite getParticleIcon(ModelData data) {
        return m_6160_();
    }
}
