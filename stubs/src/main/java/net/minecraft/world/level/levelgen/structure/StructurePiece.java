// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructurePiece: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** One piece of a structure: its box, and how it builds itself into a chunk. */
public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Loads the common part ("BB" box, "GD" depth) of a piece saved by {@link #m_192646_}. */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), box(tag.m_128469_("BB")));
    }

    private static BoundingBox box(CompoundTag bb) {
        return new BoundingBox(bb.m_128451_("MinX"), bb.m_128451_("MinY"), bb.m_128451_("MinZ"),
                bb.m_128451_("MaxX"), bb.m_128451_("MaxY"), bb.m_128451_("MaxZ"));
    }

    /** getBoundingBox() */
    public BoundingBox m_73547_() {
        return boundingBox;
    }

    /**
     * createTag(context): the piece saved: "id" (its type's id), "BB", "GD" and what
     * {@link #m_183620_} adds.
     */
    public final CompoundTag m_192646_(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = context.registryAccess().m_175515_(Registries.f_256786_).m_7981_(type);
        tag.m_128359_("id", String.valueOf(id));
        CompoundTag bb = new CompoundTag();
        bb.m_128405_("MinX", boundingBox.m_162395_());
        bb.m_128405_("MinY", boundingBox.m_162396_());
        bb.m_128405_("MinZ", boundingBox.m_162398_());
        bb.m_128405_("MaxX", boundingBox.m_162399_());
        bb.m_128405_("MaxY", boundingBox.m_162400_());
        bb.m_128405_("MaxZ", boundingBox.m_162401_());
        tag.m_128365_("BB", bb);
        tag.m_128405_("GD", genDepth);
        m_183620_(context, tag);
        return tag;
    }

    /** addAdditionalSaveData(context, tag): the piece's own fields. */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /**
     * postProcess(level, structures, generator, random, chunkBox, chunkPos, pivot): builds the part of the
     * piece inside {@code chunkBox}.
     */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);
}
