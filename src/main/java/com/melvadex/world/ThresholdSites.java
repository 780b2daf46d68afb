package com.melvadex.world;

import com.melvadex.MelvaDexMod;
import com.melvadex.world.structure.AureliaPiece;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.modules.Threshold;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Finds the frozen lake, and repairs what the water writes over it.
 *
 * <p>The repair is narrow: a block is rewritten only where the world now holds air,
 * water or similar sea blocks, and only where the structure wants sea blocks there or
 * the spot is air or water. Everything else is left alone.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThresholdSites {

    /** Where a lake sits: its origin and rotation. */
    public record Site(BlockPos origin, Rotation rotation) {
        /** A position in assembly space, turned through the piece's rotation. */
        public BlockPos at(int x, int y, int z) {
            // Only x and z are turned; y is added to the origin as it stands.
            int[] r = Canvas.rotate(rotation, x, z);
            return new BlockPos(origin.m_123341_() + r[0], origin.m_123342_() + y, origin.m_123343_() + r[1]);
        }

        public BlockPos at(BlockPos local) {
            return at(local.m_123341_(), local.m_123342_(), local.m_123343_());
        }

        /** Yaw in degrees (Minecraft convention) facing the assembly's -Z edge. */
        public float yawToGate() {
            int[] r = Canvas.rotate(rotation, 0, -1);
            // For a turned direction of (0, -1) this gives atan2(0, -1), or 180 degrees.
            return (float) Math.toDegrees(Math.atan2(-r[0], r[1]));
        }
    }

    private ThresholdSites() {}

    /** The structure, or null before the registry has it. */
    public static @Nullable Structure structure(ServerLevel level) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        return registry.m_7745_(MelvaDexMod.id("frozen_threshold"));
    }

    /** The lake holding a position, if it holds one. */
    public static @Nullable Site at(ServerLevel level, BlockPos pos) {
        Structure structure = structure(level);
        if (structure == null) {
            return null;
        }
        StructureStart start = level.m_215010_().m_220494_(pos, structure);
        return site(start);
    }

    private static @Nullable Site site(@Nullable StructureStart start) {
        // A missing start and one failing m_73603_ both count as no lake.
        if (start == null || !start.m_73603_()) {
            return null;
        }
        // The first AureliaPiece supplies the origin and rotation; any later pieces are not
        // consulted.
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof AureliaPiece p) {
                return new Site(p.origin(), p.rotation());
            }
        }
        return null;
    }

    /** The nearest lake found by searching within the given radius. */
    public static @Nullable Site nearest(ServerLevel level, BlockPos near, int radius) {
        Structure structure = structure(level);
        if (structure == null) {
            return null;
        }
        Holder<Structure> holder = level.m_9598_().m_175515_(Registries.f_256944_).m_263177_(structure);
        var found = level.m_7726_().m_8481_().m_223037_(
                level, HolderSet.m_205809_(holder), near, radius, false);
        if (found == null) {
            return null;
        }
        // Read the start from the chunk the search returned.
        ChunkPos chunk = new ChunkPos(found.getFirst());
        ChunkAccess access = level.m_46819_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_);
        Site site = site(access.m_213652_(structure));
        // No start in that chunk: fall back to the chunk's middle at y 62, unrotated.
        return site != null ? site
                : new Site(new BlockPos(chunk.m_151390_(), 62, chunk.m_151393_()), Rotation.NONE);
    }

    // ----- repair of water's handiwork -----

    /** Chunks waiting to be looked over, a few per server tick. */
    private static final ArrayDeque<Pending> QUEUE = new ArrayDeque<>();

    /**
     * Static counts shared by all levels. They are not saved and start from zero each time the
     * class loads.
     */
    private static int repaired;
    private static int changed;

    /** Chunks looked over and blocks changed since start. */
    public static int[] repairCount() {
        return new int[]{repaired, changed};
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Newly generated chunks that touch the lake are queued for a look-over.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.isNewChunk()) {
            return;
        }
        Structure structure = structure(level);
        if (structure == null) {
            return;
        }
        if (!event.getChunk().m_213649_(structure).isEmpty()) {
            QUEUE.add(new Pending(level, event.getChunk().m_7697_()));
        }
    }

    /** Queues a chunk to be looked over. */
    public static void lookOver(ServerLevel level, ChunkPos chunk) {
        QUEUE.add(new Pending(level, chunk));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // At most 4 chunks per tick end keeps the cost of each tick bounded. The queue is first
        // in, first out, and a chunk queued twice is harmless: after the first pass its written
        // blocks equal the wanted ones and are skipped.
        for (int i = 0; i < 4 && !QUEUE.isEmpty(); i++) {
            Pending p = QUEUE.poll();
            // Entries whose level the server no longer holds are dropped, not requeued.
            if (p.level.m_7654_().m_129880_(p.level.m_46472_()) != p.level) {
                continue; // the level is no longer the server's
            }
            // When m_7131_ yields null the entry is dropped, not requeued.
            if (p.level.m_7726_().m_7131_(p.chunk.f_45578_, p.chunk.f_45579_) != null) {
                try {
                    changed += repair(p.level, p.chunk);
                    repaired++;
                } catch (RuntimeException e) {
                    MelvaDexMod.LOGGER.warn("Could not look over the Threshold's chunk {}", p.chunk, e);
                }
            }
        }
    }

    private static boolean seaStuff(BlockState s) {
        return s.m_60795_() || s.m_60713_(Blocks.f_49990_) || s.m_60713_(Blocks.f_50126_)
                || s.m_60713_(Blocks.f_50354_) || s.m_60713_(Blocks.f_50568_) || s.m_60713_(Blocks.f_50127_);
    }

    private record Pending(ServerLevel level, ChunkPos chunk) {}

    /** Rewrites one chunk's worth of each lake the chunk meets; returns blocks changed. */
    public static int repair(ServerLevel level, ChunkPos chunk) {
        Structure structure = structure(level);
        if (structure == null) {
            return 0;
        }
        // The box spans the chunk's whole column, so pieces are clipped only in x and z.
        BoundingBox box = new BoundingBox(chunk.m_45604_(), level.m_141937_(), chunk.m_45605_(),
                chunk.m_45608_(), level.m_151558_() - 1, chunk.m_45609_());
        int fixed = 0;
        // Each start builds its own map, so pieces of different starts never mix.
        for (StructureStart start : level.m_215010_().m_220477_(chunk, s -> s == structure)) {
            // What should stand in this chunk, as the pieces would build it.
            Long2ObjectOpenHashMap<BlockState> want = new Long2ObjectOpenHashMap<>();
            for (StructurePiece piece : start.m_73602_()) {
                if (piece instanceof AureliaPiece p && piece.m_73547_().m_71049_(box)) {
                    // Pieces are collected, not placed; a later piece overwrites an earlier one at
                    // the same position.
                    p.buildInto(level, box, (pos, state) -> want.put(pos.m_121878_(), state));
                }
            }
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (var entry : want.long2ObjectEntrySet()) {
                pos.m_122188_(entry.getKey());
                BlockState wanted = entry.getValue();
                BlockState there = level.m_8055_(pos);
                // Identical states need no write. Anything that is neither air nor one of the
                // listed blocks is kept, whatever the structure wants there.
                if (there == wanted || !seaStuff(there)) {
                    continue;
                }
                // A write happens when the structure wants air or a listed block, or when the
                // world holds air or Blocks.f_49990_ there.
                if (seaStuff(wanted) || there.m_60795_() || there.m_60713_(Blocks.f_49990_)) {
                    // Air where air is wanted needs no write.
                    if (wanted.m_60795_() && there.m_60795_()) {
                        continue;
                    }
                    // notify clients, skip neighbour shape updates
                    level.m_7731_(pos, wanted, 18);
                    // Counts writes, so a position written under two starts is counted twice.
                    fixed++;
                }
            }
        }
        return fixed;
    }

    /**
     * Builds one lake outright at a position and rotation, loading each chunk it covers
     * before building into it.
     */
    public static void buildAt(ServerLevel level, BlockPos origin, Rotation rotation, long seed) {
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        Threshold.addPieces(builder, origin, rotation, seed);
        for (StructurePiece piece : builder.m_192780_().f_192741_()) {
            if (piece instanceof AureliaPiece p) {
                BoundingBox bounds = piece.m_73547_();
                // `>> 4` turns block coordinates into chunk coordinates and floors negative
                // values: -1 >> 4 is -1, so x from -16 to -1 falls in chunk -1.
                for (int cx = bounds.m_162395_() >> 4; cx <= bounds.m_162399_() >> 4; cx++) {
                    for (int cz = bounds.m_162398_() >> 4; cz <= bounds.m_162401_() >> 4; cz++) {
                        level.m_6325_(cx, cz);
                        ChunkPos chunkPos = new ChunkPos(cx, cz);
                        // Each chunk gets its own box, so a piece is built one chunk at a time.
                        p.buildInto(level, new BoundingBox(chunkPos.m_45604_(), level.m_141937_(),
                                chunkPos.m_45605_(), chunkPos.m_45608_(), level.m_151558_() - 1,
                                chunkPos.m_45609_()), null);
                    }
                }
            }
        }
    }
}
