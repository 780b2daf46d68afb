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

/**
 * A server level's chunks: views of the level's block map, each made (generated and loaded) the first time it
 * is needed (see ChunkGeneration).
 */
public class ServerChunkCache {
    /**
     * Makes the generator of a level (the host or worldgen may set it from the dimension's JSON); when unset
     * or when it answers null, a level gets flat ground to y=63 under one biome, like its block map.
     */
    public static Function<ServerLevel, ChunkGenerator> generatorFactory;
    /** How far, in chunks, the chunks round a player are made: the player's chunk and the ring round it. */
    static final int PLAYER_RADIUS = 1;

    private final ServerLevel level;
    private ChunkGenerator generator;
    private RandomState randomState;
    private ChunkGeneratorStructureState structureState;
    private final ChunkGeneration generation;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.generation = new ChunkGeneration(level);
    }

    /** getChunkNow(x, z): the chunk if it is loaded (made), else null. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return generation.done(chunkX, chunkZ) ? new LevelChunk(level, new ChunkPos(chunkX, chunkZ)) : null;
    }

    /** hasChunk: whether the chunk is loaded (made). */
    public boolean m_5563_(int chunkX, int chunkZ) {
        return generation.done(chunkX, chunkZ);
    }

    /** (Host) makes the chunk if it is not made yet (the level calls this when the chunk is needed). */
    void need(int chunkX, int chunkZ) {
        generation.need(chunkX, chunkZ);
    }

    /**
     * (Host) makes the chunks within {@link #PLAYER_RADIUS} of the player's, as the game loads the chunks round
     * each player (after a teleport, a change of level, and each tick).
     */
    public void needAround(ServerPlayer player) {
        int cx = player.m_20183_().m_123341_() >> 4, cz = player.m_20183_().m_123343_() >> 4;
        for (int dx = -PLAYER_RADIUS; dx <= PLAYER_RADIUS; dx++) {
            for (int dz = -PLAYER_RADIUS; dz <= PLAYER_RADIUS; dz++) {
                generation.need(cx + dx, cz + dz);
            }
        }
    }

    /** getGenerator. */
    public ChunkGenerator m_8481_() {
        if (generator == null && generatorFactory != null) {
            generator = generatorFactory.apply(level);
            if (generator != null && generator.flatGround() != null) {
                level.setGround(generator.flatGround());
            }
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
