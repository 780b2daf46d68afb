// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkStatus: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

/**
 * How far a chunk is generated. Chunks here are views of a level's blocks: asking for FULL makes the chunk
 * (Level.getChunk), an earlier status gives the view alone.
 */
public final class ChunkStatus {
    /** STRUCTURE_STARTS */
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
