// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** The pieces of a structure start. {@code f_192741_} is pieces(). */
public record PiecesContainer(List<StructurePiece> f_192741_) {
    public PiecesContainer {
        f_192741_ = List.copyOf(f_192741_);
    }

    /** isEmpty() */
    public boolean m_192751_() {
        return f_192741_.isEmpty();
    }

    /** calculateBoundingBox(): the box around every piece. */
    public BoundingBox m_192758_() {
        BoundingBox box = null;
        for (StructurePiece p : f_192741_) {
            BoundingBox b = p.m_73547_();
            // With one piece this stub returns that piece's own box, where Minecraft returns a
            // copy, so changing the result here changes the piece.
            box = box == null ? b : new BoundingBox(Math.min(box.m_162395_(), b.m_162395_()),
                    Math.min(box.m_162396_(), b.m_162396_()), Math.min(box.m_162398_(), b.m_162398_()),
                    Math.max(box.m_162399_(), b.m_162399_()), Math.max(box.m_162400_(), b.m_162400_()),
                    Math.max(box.m_162401_(), b.m_162401_()));
        }
        if (box == null) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        return box;
    }
}
