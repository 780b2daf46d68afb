package com.melvadex.world.structure;

import com.melvadex.MelvaDexMod;
import com.melvadex.registry.ModWorldgen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One module instance: a registered Module name plus its origin, rotation,
 * seed and parameters. Round-trips through NBT (via {@link #of} and the
 * serialization constructor).
 *
 * Two build paths share the SAME module logic:
 *  - {@link #m_213694_} — the structure-system callback, clipped per chunk;
 *    shrines and fences are seated here.
 *  - {@link #buildInto} — builds into any level, optionally through a sink.
 */
public class AureliaPiece extends StructurePiece {

    private final String module;
    private final BlockPos origin;
    private final Rotation rotation;
    private final long seed;
    private final CompoundTag params;

    public AureliaPiece(String module, BlockPos origin, Rotation rotation, long seed,
                        CompoundTag params, BoundingBox box) {
        super(ModWorldgen.AURELIA_PIECE.get(), 0, box);
        this.module = module;
        this.origin = origin;
        this.rotation = rotation;
        this.seed = seed;
        this.params = params;
    }

    /** Deserialization constructor. */
    public AureliaPiece(CompoundTag tag) {
        super(ModWorldgen.AURELIA_PIECE.get(), tag);
        this.module = tag.m_128461_("Module");
        this.origin = NbtUtils.m_129239_(tag.m_128469_("Origin"));
        // Ordinals 0-3 map to NONE, CLOCKWISE_90, CLOCKWISE_180 and COUNTERCLOCKWISE_90. floorMod
        // keeps any stored value in range, e.g. -1 reads as 3 and 5 reads as 1. A missing "Rot"
        // reads as 0, which is NONE.
        this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
        this.params = tag.m_128469_("Params");
    }

    /** Standard constructor: bounds come from the module. */
    public static AureliaPiece of(String module, BlockPos origin, Rotation rotation,
                                  long seed, CompoundTag params) {
        Modules.Module m = Modules.get(module);
        // An unknown module still gets a one-block box at its origin, so the piece exists and
        // round-trips. It draws nothing, and m_213694_ logs a warning for it.
        BoundingBox box = m == null ? new BoundingBox(origin)
                : Canvas.worldBox(origin, rotation, m.bounds(params));
        return new AureliaPiece(module, origin, rotation, seed, params, box);
    }

    /** Standard constructor with no parameters. */
    public static AureliaPiece of(String module, BlockPos origin, Rotation rotation, long seed) {
        return of(module, origin, rotation, seed, new CompoundTag());
    }

    public String module() {
        return module;
    }

    public BlockPos origin() {
        return origin;
    }

    public Rotation rotation() {
        return rotation;
    }

    public CompoundTag params() {
        return params.m_6426_();
    }

    /** Local module coordinates → world block position. */
    public BlockPos toWorld(int x, int y, int z) {
        // Only x and z turn around the origin. y is a plain vertical offset.
        int[] r = Canvas.rotate(rotation, x, z);
        return new BlockPos(origin.m_123341_() + r[0], origin.m_123342_() + y, origin.m_123343_() + r[1]);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        // These keys must match the ones the tag constructor reads.
        tag.m_128359_("Module", module);
        tag.m_128365_("Origin", NbtUtils.m_129224_(origin));
        // This stores the enum ordinal, so the order of the Rotation constants is part of the
        // saved format.
        tag.m_128405_("Rot", rotation.ordinal());
        tag.m_128356_("Seed", seed);
        tag.m_128365_("Params", params);
    }

    /**
     * Builds the module into the given level, or through a
     * {@link Canvas.Sink} when one is given.
     */
    public void buildInto(WorldGenLevel level, BoundingBox chunkBox,
                          @Nullable Canvas.Sink sink) {
        // An unknown module does nothing here and logs nothing. This path never seats shrines or
        // fences.
        Modules.Module m = Modules.get(module);
        if (m != null) {
            m.build(new Canvas(level, chunkBox, origin, rotation, seed).into(sink), params);
        }
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        Modules.Module m = Modules.get(module);
        if (m == null) {
            MelvaDexMod.LOGGER.warn("Unknown structure module {}", module);
            return;
        }
        // The canvas is clipped to this chunk. Every chunk the box overlaps calls this and
        // rebuilds the whole module from the stored seed, so output must depend on the seed and
        // not on the random argument.
        Canvas canvas = new Canvas(level, chunkBox, origin, rotation, seed);
        try {
            m.build(canvas, params);
            // Seating runs after the build so it sees the module's blocks. A failure here is
            // caught below too.
            canvas.seatShrines();
            canvas.seatFences();
        } catch (RuntimeException e) {
            // Keep one failing module from aborting generation; log it.
            MelvaDexMod.LOGGER.error("Structure module {} failed at {}", module, origin, e);
        }
    }
}
