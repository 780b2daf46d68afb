// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * The level that features and structure pieces build into. ServerLevel implements it (there is no
 * separate generation region here: a feature writes straight into the level).
 */
public interface WorldGenLevel extends ServerLevelAccessor {
    /** getBiome(pos): the biome at that block. */
    Holder<Biome> m_204166_(BlockPos pos);

    /** getChunk(x, z): the chunk at those chunk coordinates. */
    ChunkAccess m_6325_(int chunkX, int chunkZ);

    /** getSeed(): the world seed. */
    long m_7328_();
}
