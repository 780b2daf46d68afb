// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeManager: only what MelvaDex calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

/** A level's biomes, read from its biome source quart by quart. */
public class BiomeManager {
    private final NoiseBiomeSource source;
    private final long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource source, long biomeZoomSeed) {
        this.source = source;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    /** getNoiseBiomeAtQuart(quartX, quartY, quartZ) */
    public Holder<Biome> m_204210_(int x, int y, int z) {
        return source.m_203495_(x, y, z);
    }

    /** The level's biomes by quart. */
    @FunctionalInterface
    public interface NoiseBiomeSource {
        /** getNoiseBiome(quartX, quartY, quartZ) */
        Holder<Biome> m_203495_(int x, int y, int z);
    }
}
