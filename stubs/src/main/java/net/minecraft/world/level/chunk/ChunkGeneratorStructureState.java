// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGeneratorStructureState: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** What structure placements are asked with: the level's seed and noise state. */
public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final RandomState randomState;

    public ChunkGeneratorStructureState(long levelSeed, RandomState randomState) {
        this.levelSeed = levelSeed;
        this.randomState = randomState;
    }

    /** getLevelSeed() */
    public long m_254887_() {
        return levelSeed;
    }

    /**
     * hasStructureChunkInRange(set, x, z, range): whether that set places a structure in a chunk within
     * {@code range} chunks of (x, z).
     */
    public boolean m_254855_(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        StructureSet s = set.m_203334_();
        for (int x = chunkX - range; x <= chunkX + range; x++) {
            for (int z = chunkZ - range; z <= chunkZ + range; z++) {
                if (s.f_210004_().m_255071_(this, x, z)) {
                    return true;
                }
            }
        }
        return false;
    }
}
