// Stand-in helper (not a Minecraft class): makes a server level's chunks the first time they are needed, as the
// game generates them, over the host's flat ground (there is no terrain to shape).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.PlacedFeatures;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * The chunks of one level, made once each, the first time one is needed, in the game's order: the structure
 * starts of the chunks within {@link #START_REACH} of it (of the structure sets whose structures may stand in
 * the level's biomes: the sets' placements and the structures choose where, as ChunkGenerator.startFor does);
 * then, step by step of the game's generation steps, the pieces of every start that reaches the chunk and the
 * placed features of the biomes in and round the chunk; then ChunkEvent.Load. While a chunk is made, the other
 * chunks its pieces and features read or write are not made in turn: they are used as they stand.
 */
final class ChunkGeneration {
    /** How far, in chunks, starts are looked for round a chunk (as far as the game looks for its references). */
    private static final int START_REACH = 8;
    /** The game's generation steps: the order of a structure's {@code step} and of a biome's feature lists. */
    private static final List<String> STEPS = List.of("raw_generation", "lakes", "local_modifications",
            "underground_structures", "surface_structures", "strongholds", "underground_ores",
            "underground_decoration", "fluid_springs", "vegetal_decoration", "top_layer_modification");

    private final ServerLevel level;
    private final LongSet made = new LongOpenHashSet();
    private final LongSet started = new LongOpenHashSet();
    private List<StructureSet> sets;
    private List<List<String>> order;
    private boolean busy;
    private long last = Long.MIN_VALUE;

    ChunkGeneration(ServerLevel level) {
        this.level = level;
    }

    /** Whether the chunk has been made. */
    boolean done(int chunkX, int chunkZ) {
        return made.contains(new ChunkPos(chunkX, chunkZ).m_45588_());
    }

    /** Makes the chunk if it has not been made, unless a chunk is being made now. */
    void need(int chunkX, int chunkZ) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        long key = pos.m_45588_();
        // Unlike the game, a chunk asked for while another is made is left for a later need.
        if (key == last || busy) {
            return;
        }
        if (made.add(key)) {
            busy = true;
            try {
                make(pos);
            } finally {
                busy = false;
            }
        }
        last = key;
    }

    private void make(ChunkPos pos) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        if (generator != null) {
            BoundingBox box = new BoundingBox(pos.m_45604_(), level.m_141937_(), pos.m_45605_(), pos.m_45608_(),
                    level.m_151558_() - 1, pos.m_45609_());
            List<StructureStart> starts = startsReaching(pos, box, generator);
            Set<String> features = featuresAround(pos, generator);
            BlockPos origin = new BlockPos(pos.m_45604_(), level.m_141937_(), pos.m_45605_());
            // The game's decoration seed multiplies block, not chunk, coordinates by odd longs
            // drawn from the level seed, so these fixed multipliers place features elsewhere than
            // the game does.
            long seed = level.m_7328_() ^ (pos.f_45578_ * 341873128712L + pos.f_45579_ * 132897987541L);
            for (int step = 0; step < STEPS.size(); step++) {
                for (int i = 0; i < starts.size(); i++) {
                    StructureStart start = starts.get(i);
                    if (STEPS.indexOf(start.m_226861_().generationStep()) == step) {
                        start.m_226850_(level, level.m_215010_(), generator, random(seed, i, step), box, pos);
                    }
                }
                List<String> ids = order(generator).get(step);
                for (int i = 0; i < ids.size(); i++) {
                    if (features.contains(ids.get(i))) {
                        PlacedFeatures.place(ids.get(i), level, generator, random(seed, 1000 + i, step), origin);
                    }
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(new LevelChunk(level, pos)));
    }

    /** The random of one structure or feature in one step of a chunk, the same in every run. */
    private static RandomSource random(long chunkSeed, int index, int step) {
        return RandomSource.m_216335_(chunkSeed + index + 10000L * step);
    }

    /** The valid starts, made now where not made yet, of the chunks round {@code pos} that reach its box. */
    private List<StructureStart> startsReaching(ChunkPos pos, BoundingBox box, ChunkGenerator generator) {
        List<StructureStart> out = new ArrayList<>();
        for (int dx = -START_REACH; dx <= START_REACH; dx++) {
            for (int dz = -START_REACH; dz <= START_REACH; dz++) {
                ChunkPos at = new ChunkPos(pos.f_45578_ + dx, pos.f_45579_ + dz);
                if (started.add(at.m_45588_())) {
                    makeStarts(at, generator);
                }
                for (StructureStart start : StructureManager.startsIn(level, at).values()) {
                    if (start.m_73603_() && start.m_73601_().m_71049_(box)) {
                        out.add(start);
                    }
                }
            }
        }
        return out;
    }

    /** The starts of the chunk: one for each set whose placement holds it (the first of its structures that starts). */
    private void makeStarts(ChunkPos at, ChunkGenerator generator) {
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        for (StructureSet set : sets(generator)) {
            if (!set.f_210004_().m_255071_(state, at.f_45578_, at.f_45579_)) {
                continue;
            }
            for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
                StructureStart start = ChunkGenerator.startFor(level, at, entry.f_210026_().m_203334_());
                if (start != null && start.m_73603_()) {
                    break;
                }
            }
        }
    }

    /** The structure sets with a structure that may stand in one of the level's biomes. */
    private List<StructureSet> sets(ChunkGenerator generator) {
        if (sets == null) {
            Set<Biome> biomes = new HashSet<>();
            generator.m_62218_().m_207840_().forEach(h -> biomes.add(h.m_203334_()));
            sets = new ArrayList<>();
            for (StructureSet set : level.m_9598_().m_175515_(Registries.f_256998_)) {
                boolean fits = false;
                for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
                    for (Holder<Biome> biome : entry.f_210026_().m_203334_().m_226559_()) {
                        fits |= biomes.contains(biome.m_203334_());
                    }
                }
                if (fits) {
                    sets.add(set);
                }
            }
        }
        return sets;
    }

    /**
     * The placed features of the biomes in the chunk and the eight round it (the biome of each 4x4 column of
     * blocks, taken at the sea level: the biome sources here give the same biome at every height).
     */
    private Set<String> featuresAround(ChunkPos pos, ChunkGenerator generator) {
        BiomeSource source = generator.m_62218_();
        var sampler = level.m_7726_().m_214994_().m_224579_();
        int quartY = level.m_5736_() >> 2;
        Set<Biome> biomes = new HashSet<>();
        for (int qx = (pos.f_45578_ - 1) * 4; qx < (pos.f_45578_ + 2) * 4; qx++) {
            for (int qz = (pos.f_45579_ - 1) * 4; qz < (pos.f_45579_ + 2) * 4; qz++) {
                biomes.add(source.m_203407_(qx, quartY, qz, sampler).m_203334_());
            }
        }
        Set<String> out = new HashSet<>();
        for (Biome biome : biomes) {
            biome.features().forEach(out::addAll);
        }
        return out;
    }

    /** The placed features of every biome the level may have, step by step, in the order they are placed. */
    private List<List<String>> order(ChunkGenerator generator) {
        if (order == null) {
            List<Set<String>> steps = new ArrayList<>();
            STEPS.forEach(s -> steps.add(new LinkedHashSet<>()));
            // Each step keeps the first-seen order over the source's biomes; the game's feature
            // sorter orders each step so that features shared by biomes keep one order in all of
            // them.
            for (Holder<Biome> biome : generator.m_62218_().m_207840_()) {
                List<List<String>> features = biome.m_203334_().features();
                for (int step = 0; step < Math.min(STEPS.size(), features.size()); step++) {
                    steps.get(step).addAll(features.get(step));
                }
            }
            order = new ArrayList<>();
            steps.forEach(s -> order.add(List.copyOf(s)));
        }
        return order;
    }
}
