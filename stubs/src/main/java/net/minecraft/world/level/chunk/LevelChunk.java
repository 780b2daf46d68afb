// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A loaded chunk of a level: a view of the level's blocks and block entities in one 16x16 column. */
public class LevelChunk extends ChunkAccess {

    /** The chunk at {@code pos} of {@code level} (what Level.getChunk answers). */
    public LevelChunk(Level level, ChunkPos pos) {
        super(level, pos);
    }

    /** getLevel() (ChunkEvent's level) */
    public Level m_62953_() {
        return level;
    }

    /** getBlockEntities(): the block entities in this column, by position. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // A fresh map scanned on each call; Minecraft returns the chunk's own map.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = m_141937_(); y < m_151558_(); y++) {
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    p.m_122178_(chunkPos.m_45604_() + x, y, chunkPos.m_45605_() + z);
                    BlockEntity be = level.m_7702_(p);
                    if (be != null) {
                        out.put(p.m_7949_(), be);
                    }
                }
            }
        }
        return out;
    }
}
