// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Collects the pieces a structure's generation stub lays out. */
public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public StructurePiecesBuilder() {
    }

    /** addPiece(piece) */
    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }

    /** getBoundingBox(): the box around every piece; IllegalStateException when there is none. */
    public BoundingBox m_192798_() {
        return m_192780_().m_192758_();
    }

    /** build(): the pieces so far. */
    public PiecesContainer m_192780_() {
        return new PiecesContainer(pieces);
    }
}
