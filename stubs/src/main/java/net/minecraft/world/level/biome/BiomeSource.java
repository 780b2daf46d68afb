// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource: only what MelvaDex calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

/** Gives the biome at each quart (4x4x4 block cell) of a level. */
public abstract class BiomeSource {
    private Set<Holder<Biome>> possible;

    protected BiomeSource() {
    }

    /** possibleBiomes(): every biome this source can give (collected once). */
    public Set<Holder<Biome>> m_207840_() {
        if (possible == null) {
            // This set is mutable here, unlike Minecraft's, which is immutable.
            possible = m_274359_().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return possible;
    }

    /** codec(): the codec of this source's type. */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes(): every biome this source can give. */
    protected abstract Stream<Holder<Biome>> m_274359_();

    /** getNoiseBiome(quartX, quartY, quartZ, sampler): the biome of that quart. */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
