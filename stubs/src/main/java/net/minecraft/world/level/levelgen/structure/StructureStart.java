// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructureStart: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/** One structure started in one chunk: its pieces. */
public final class StructureStart {
    /** INVALID_START: no structure. */
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0,
            new PiecesContainer(List.of()));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;
    private BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    /** getBoundingBox(): the box around every piece. */
    public BoundingBox m_73601_() {
        if (box == null) {
            box = pieces.m_192758_();
        }
        return box;
    }

    /** getPieces() */
    public List<StructurePiece> m_73602_() {
        return pieces.f_192741_();
    }

    /** isValid(): whether it has any piece. */
    public boolean m_73603_() {
        return !pieces.m_192751_();
    }

    /** getStructure() */
    public Structure m_226861_() {
        return structure;
    }

    /** getChunkPos() */
    public ChunkPos m_163625_() {
        return chunkPos;
    }

    /**
     * placeInChunk(level, structures, generator, random, chunkBox, chunkPos): builds the pieces that reach
     * into {@code chunkBox}, each clipped to it.
     */
    public void m_226850_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos) {
        if (!m_73603_()) {
            return;
        }
        BoundingBox all = m_73601_();
        BlockPos pivot = new BlockPos(all.m_162395_() + (all.m_162399_() - all.m_162395_() + 1) / 2,
                all.m_162396_(), all.m_162398_() + (all.m_162401_() - all.m_162398_() + 1) / 2);
        for (StructurePiece piece : m_73602_()) {
            if (piece.m_73547_().m_71049_(chunkBox)) {
                piece.m_213694_(level, structures, generator, random, chunkBox, chunkPos, pivot);
            }
        }
    }
}
