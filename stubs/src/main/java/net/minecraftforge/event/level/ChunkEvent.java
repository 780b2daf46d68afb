// Stand-in for Forge 47's net.minecraftforge.event.level.ChunkEvent: only what MelvaDex calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;

/** An event about one chunk of a level. */
public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        super(chunk instanceof LevelChunk lc ? lc.m_62953_() : null);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /**
     * A chunk was loaded. Nothing is saved to disk here, so a chunk loads only when it is first made, and
     * every loaded chunk is a new one.
     */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk) {
            super(chunk);
        }

        /**
         * Fixed true; Forge: only newly generated chunks.
         */
        public boolean isNewChunk() {
            return true;
        }
    }
}
