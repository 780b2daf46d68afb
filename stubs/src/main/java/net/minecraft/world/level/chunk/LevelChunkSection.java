// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunkSection: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A 16x16x16 section of a chunk, read from the level's blocks. */
public class LevelChunkSection {
    private final ChunkAccess chunk;
    private final int sectionY;

    LevelChunkSection(ChunkAccess chunk, int sectionY) {
        this.chunk = chunk;
        this.sectionY = sectionY;
    }

    /** getBlockState(x, y, z): local coordinates 0..15. */
    public BlockState m_62982_(int x, int y, int z) {
        return chunk.m_8055_(new BlockPos(chunk.m_7697_().m_45604_() + (x & 15), (sectionY << 4) + (y & 15),
                chunk.m_7697_().m_45605_() + (z & 15)));
    }

    /** hasOnlyAir() */
    public boolean m_188008_() {
        return !m_63019_().m_63109_(s -> !s.m_60795_());
    }

    /** getStates(): the section's block states. */
    public PalettedContainer<BlockState> m_63019_() {
        return new PalettedContainer<>(this::m_62982_);
    }
}
