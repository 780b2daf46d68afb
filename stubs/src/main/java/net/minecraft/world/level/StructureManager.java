// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager: only what MelvaDex calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A level's structure starts: which structures start in which chunk, and which of them reach a place.
 * The starts themselves are kept per level (chunks here are views, so they are not kept in them).
 */
public class StructureManager {
    private static final Map<LevelAccessor, Map<Long, Map<Structure, StructureStart>>> STARTS = new WeakHashMap<>();

    private final LevelAccessor level;

    /** The structure manager of {@code level} (what Level.structureManager() answers). */
    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    /** The live map of the structures that start in chunk {@code pos} of {@code level}. */
    public static synchronized Map<Structure, StructureStart> startsIn(LevelAccessor level, ChunkPos pos) {
        return STARTS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(pos.m_45588_(), p -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static synchronized List<StructureStart> all(LevelAccessor level) {
        List<StructureStart> out = new ArrayList<>();
        STARTS.getOrDefault(level, Map.of()).values().forEach(m -> out.addAll(m.values()));
        return out;
    }

    /**
     * startsForStructure(chunk, filter): the valid starts of the structures {@code filter} accepts whose
     * bounds reach into that chunk.
     */
    public List<StructureStart> m_220477_(ChunkPos chunk, Predicate<Structure> filter) {
        BoundingBox box = new BoundingBox(chunk.m_45604_(), Integer.MIN_VALUE, chunk.m_45605_(),
                chunk.m_45608_(), Integer.MAX_VALUE, chunk.m_45609_());
        List<StructureStart> out = new ArrayList<>();
        for (StructureStart start : all(level)) {
            if (start.m_73603_() && filter.test(start.m_226861_()) && start.m_73601_().m_71049_(box)) {
                out.add(start);
            }
        }
        return out;
    }

    /**
     * getStructureWithPieceAt(pos, structure): the start of that structure with a piece whose box holds
     * {@code pos}; the invalid start when there is none.
     */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : m_220477_(new ChunkPos(pos), s -> s == structure)) {
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) {
                    return start;
                }
            }
        }
        return StructureStart.f_73561_;
    }
}
