// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkAccess: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A 16x16 column of a level, seen through the level's own block map: what it reads and writes is the
 * level's. Its structure starts are kept per level (see {@link StructureStarts}).
 */
public abstract class ChunkAccess {
    protected final Level level;
    protected final ChunkPos chunkPos;

    protected ChunkAccess(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    /** getPos() */
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    /** getBlockState(pos) */
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    /** setBlockState(pos, state, isMoving): sets the block without neighbour updates; the old state. */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.m_8055_(pos);
        level.m_7731_(pos, state, 2);
        return old;
    }

    /** getMinBuildHeight() */
    public int m_141937_() {
        return level.m_141937_();
    }

    /** getMaxBuildHeight() (exclusive) */
    public int m_151558_() {
        return level.m_151558_();
    }

    /** getSectionsCount() */
    public int m_151559_() {
        return (m_151558_() - m_141937_() + 15) >> 4;
    }

    /** getSectionYFromSectionIndex(index): the section's y, in sections. */
    public int m_151568_(int index) {
        return (m_141937_() >> 4) + index;
    }

    /** getSections(): the 16-high sections from the bottom up. */
    public LevelChunkSection[] m_7103_() {
        LevelChunkSection[] sections = new LevelChunkSection[m_151559_()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(this, m_151568_(i));
        }
        return sections;
    }

    /**
     * getHeight(type, x, z): the y of the column's top block for that heightmap (x, z within the chunk,
     * any bits above 15 ignored); one below the bottom when the column has none.
     */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int bx = chunkPos.m_45604_() + (x & 15), bz = chunkPos.m_45605_() + (z & 15);
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.m_64299_().test(m_8055_(p.m_122178_(bx, y, bz)))) {
                return y;
            }
        }
        return m_141937_() - 1;
    }

    /**
     * getStartForStructure(structure): the start of that structure in this chunk, or null. On a server level
     * it is made the first time it is asked for, as when the game brings a chunk to its structure-starts step.
     */
    @Nullable
    public StructureStart m_213652_(Structure structure) {
        if (level instanceof ServerLevel server) {
            return ChunkGenerator.startFor(server, chunkPos, structure);
        }
        return StructureManager.startsIn(level, chunkPos).get(structure);
    }

    /**
     * getReferencesForStructure(structure): the chunks (as ChunkPos longs) whose start of that structure
     * reaches into this chunk, among the starts made so far.
     */
    public LongSet m_213649_(Structure structure) {
        LongSet out = new LongOpenHashSet();
        for (StructureStart start : new StructureManager(level).m_220477_(chunkPos, s -> s == structure)) {
            out.add(start.m_163625_().m_45588_());
        }
        return out;
    }

}
