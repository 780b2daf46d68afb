// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator: only what MelvaDex calls.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * A level's generator: its biome source and the shape of its ground (stone where the final density is
 * positive, water up to the sea level above it). It generates nothing by itself; callers ask it for
 * columns, heights, spawners and structure starts as the game does.
 */
public class ChunkGenerator {
    private final BiomeSource biomeSource;
    private final DensityFunction finalDensity;
    private final int seaLevel;
    @Nullable
    private final BlockState[] layers;

    /** Ground where {@code finalDensity} is positive, water up to {@code seaLevel} (exclusive) above it. */
    public ChunkGenerator(BiomeSource biomeSource, DensityFunction finalDensity, int seaLevel) {
        this(biomeSource, finalDensity, seaLevel, null);
    }

    /** The game's flat generator: those layers of blocks, bottom up from the level's floor, and air above. */
    public ChunkGenerator(BiomeSource biomeSource, BlockState[] layers) {
        this(biomeSource, null, Integer.MIN_VALUE, layers);
    }

    private ChunkGenerator(BiomeSource biomeSource, DensityFunction finalDensity, int seaLevel,
                           @Nullable BlockState[] layers) {
        this.biomeSource = biomeSource;
        this.finalDensity = finalDensity;
        this.seaLevel = seaLevel;
        this.layers = layers;
    }

    /** (Host) the flat generator's layers, bottom up from the level's floor: the level's ground; else null. */
    @Nullable
    public BlockState[] flatGround() {
        return layers;
    }

    /** Flat ground: stone up to and including {@code surfaceY}, no sea. */
    public ChunkGenerator(BiomeSource biomeSource, int surfaceY) {
        this(biomeSource, new Flat(surfaceY), Integer.MIN_VALUE);
    }

    /** getBiomeSource() */
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    /** getBaseColumn(x, z, height, randomState): the column the generator's ground gives there. */
    public NoiseColumn m_214184_(int x, int z, BlockGetter height, RandomState randomState) {
        int min = height.m_141937_(), max = height.m_151558_();
        BlockState stone = Blocks.f_50069_.m_49966_();
        BlockState water = Blocks.f_49990_.m_49966_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState[] column = new BlockState[max - min];
        for (int y = min; y < max; y++) {
            if (layers != null) {
                column[y - min] = y - min < layers.length ? layers[y - min] : air;
                continue;
            }
            double d = finalDensity.m_207386_(new DensityFunction.SinglePointContext(x, y, z));
            column[y - min] = d > 0.0 ? stone : y < seaLevel ? water : air;
        }
        return new NoiseColumn(min, column);
    }

    /** getBaseHeight(x, z, type, height, randomState): one above the column's top block for that heightmap. */
    public int m_223235_(int x, int z, Heightmap.Types type, BlockGetter height, RandomState randomState) {
        NoiseColumn column = m_214184_(x, z, height, randomState);
        for (int y = height.m_151558_() - 1; y >= height.m_141937_(); y--) {
            if (type.m_64299_().test(column.m_183556_(y))) {
                return y + 1;
            }
        }
        return height.m_141937_();
    }

    /** getMobsAt(biome, structures, category, pos): the biome's spawners of that category. */
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(Holder<Biome> biome, StructureManager structures,
                                                                      MobCategory category, BlockPos pos) {
        return biome.m_203334_().m_47518_().m_151798_(category);
    }

    /**
     * findNearestMapStructure(level, structures, pos, radius, skipKnown): the nearest start of one of
     * {@code structures} whose random-spread square lies within {@code radius} squares of {@code pos},
     * searched ring by ring; its locate position and structure, or null.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures,
                                                      BlockPos pos, int radius, boolean skipKnown) {
        Set<Structure> wanted = new HashSet<>();
        structures.forEach(h -> wanted.add(h.m_203334_()));
        Registry<StructureSet> sets = level.m_9598_().m_175515_(Registries.f_256998_);
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestD = Double.MAX_VALUE;
        for (StructureSet set : sets) {
            if (!(set.f_210004_() instanceof RandomSpreadStructurePlacement placement)) {
                continue;
            }
            for (StructureSet.StructureSelectionEntry entry : set.f_210003_()) {
                if (!wanted.contains(entry.f_210026_().m_203334_())) {
                    continue;
                }
                Pair<BlockPos, Holder<Structure>> found = nearestIn(level, state, placement, entry.f_210026_(),
                        pos, radius);
                if (found != null) {
                    double d = found.getFirst().m_123331_(pos);
                    if (d < bestD) {
                        bestD = d;
                        best = found;
                    }
                }
            }
        }
        return best;
    }

    @Nullable
    private Pair<BlockPos, Holder<Structure>> nearestIn(ServerLevel level, ChunkGeneratorStructureState state,
                                                       RandomSpreadStructurePlacement placement,
                                                       Holder<Structure> structure, BlockPos pos, int radius) {
        int spacing = placement.m_205003_();
        int cellX = Math.floorDiv(pos.m_123341_() >> 4, spacing), cellZ = Math.floorDiv(pos.m_123343_() >> 4, spacing);
        for (int r = 0; r <= radius; r++) {
            Pair<BlockPos, Holder<Structure>> best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    ChunkPos chunk = placement.m_227008_(state.m_254887_(), (cellX + dx) * spacing,
                            (cellZ + dz) * spacing);
                    if (!placement.m_255071_(state, chunk.f_45578_, chunk.f_45579_)) {
                        continue;
                    }
                    StructureStart start = startFor(level, chunk, structure.m_203334_());
                    if (start == null || !start.m_73603_()) {
                        continue;
                    }
                    BlockPos at = placement.m_227039_(chunk);
                    double d = at.m_123331_(pos);
                    if (d < bestD) {
                        bestD = d;
                        best = Pair.of(at, structure);
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /**
     * The start of {@code structure} in that chunk of the level: the one made before, else made now (as the
     * game does when a chunk reaches its structure-starts step) when one of the level's structure sets places
     * it in that chunk; null when none places it there.
     */
    @Nullable
    public static StructureStart startFor(ServerLevel level, ChunkPos chunk, Structure structure) {
        java.util.Map<Structure, StructureStart> starts = StructureManager.startsIn(level, chunk);
        StructureStart known = starts.get(structure);
        if (known != null) {
            return known;
        }
        ChunkGenerator generator = level.m_7726_().m_8481_();
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        for (StructureSet set : level.m_9598_().m_175515_(Registries.f_256998_)) {
            StructurePlacement placement = set.f_210004_();
            boolean inSet = set.f_210003_().stream().anyMatch(e -> e.f_210026_().m_203334_() == structure);
            if (!inSet || !placement.m_255071_(state, chunk.f_45578_, chunk.f_45579_)) {
                continue;
            }
            StructureStart start = structure.m_226596_(level.m_9598_(), generator, generator.m_62218_(),
                    level.m_7726_().m_214994_(), level.m_215082_(), level.m_7328_(), chunk, 0, level,
                    structure.m_226559_()::m_203333_);
            starts.put(structure, start);
            return start;
        }
        return null;
    }

    /** Flat ground's density: positive up to and including the surface. */
    private static final class Flat implements DensityFunction.SimpleFunction {
        private final int surfaceY;

        Flat(int surfaceY) {
            this.surfaceY = surfaceY;
        }

        @Override
        public double m_207386_(FunctionContext context) {
            return surfaceY + 0.5 - context.m_207114_();
        }

        @Override
        public double m_207402_() {
            return Double.NEGATIVE_INFINITY;
        }

        @Override
        public double m_207401_() {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            return KeyDispatchDataCodec.m_216236_(com.mojang.serialization.Codec.unit(this));
        }
    }
}
