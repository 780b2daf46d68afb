// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache: only what MelvaDex calls.
package net.minecraft.server.level;

import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/** A server level's chunks: every chunk is loaded (views of the level's block map). */
public class ServerChunkCache {
    /**
     * Makes the generator of a level (the host or worldgen may set it from the dimension's JSON); when unset
     * or when it answers null, a level gets flat ground to y=63 under one biome, like its block map.
     */
    public static Function<ServerLevel, ChunkGenerator> generatorFactory;

    private final ServerLevel level;
    private ChunkGenerator generator;
    private RandomState randomState;
    private ChunkGeneratorStructureState structureState;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunkNow(x, z): the chunk (all are loaded). */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }

    /** hasChunk: all are. */
    public boolean m_5563_(int chunkX, int chunkZ) {
        return true;
    }

    /** getGenerator. */
    public ChunkGenerator m_8481_() {
        if (generator == null && generatorFactory != null) {
            generator = generatorFactory.apply(level);
        }
        if (generator == null) {
            Holder<Biome> biome = level.defaultBiome();
            if (biome != null) {
                generator = new ChunkGenerator(new FixedBiomeSource(biome), 63);
            }
        }
        return generator;
    }

    /** randomState: seeded from the world seed. */
    public RandomState m_214994_() {
        if (randomState == null) {
            randomState = new RandomState(level.m_7328_());
        }
        return randomState;
    }

    /** getGeneratorState. */
    public ChunkGeneratorStructureState m_255415_() {
        if (structureState == null) {
            structureState = new ChunkGeneratorStructureState(level.m_7328_(), m_214994_());
        }
        return structureState;
    }
}
