// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/** Decides in which chunks a structure set's structures may start. */
public abstract class StructurePlacement {
    private static final Codec<Vec3i> OFFSET = Codec.intRange(-16, 16).listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new Vec3i(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "Offset must be [x, y, z]: " + l),
            v -> List.of(v.m_123341_(), v.m_123342_(), v.m_123343_()));

    private final Vec3i locateOffset;
    private final FrequencyReductionMethod frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency,
                                 int salt, Optional<ExclusionZone> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    /**
     * placementCodec(instance): the fields every placement JSON has: optional {@code locate_offset},
     * {@code frequency_reduction_method}, {@code frequency}, {@code exclusion_zone}; {@code salt}.
     */
    public static <S extends StructurePlacement> RecordCodecBuilder.P5<S, Vec3i, FrequencyReductionMethod, Float,
            Integer, Optional<ExclusionZone>> m_227041_(RecordCodecBuilder.Instance<S> instance) {
        return instance.group(
                OFFSET.optionalFieldOf("locate_offset", new Vec3i(0, 0, 0)).forGetter(p -> ((StructurePlacement) p).locateOffset),
                FrequencyReductionMethod.CODEC.optionalFieldOf("frequency_reduction_method",
                        FrequencyReductionMethod.DEFAULT).forGetter(p -> ((StructurePlacement) p).frequencyReductionMethod),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(p -> ((StructurePlacement) p).frequency),
                Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(p -> ((StructurePlacement) p).salt),
                ExclusionZone.CODEC.optionalFieldOf("exclusion_zone").forGetter(p -> ((StructurePlacement) p).exclusionZone));
    }

    /** salt() */
    protected int m_227040_() {
        return salt;
    }

    /**
     * isStructureChunk(state, x, z): whether a structure of the set may start in that chunk: a placement
     * chunk, kept by the frequency, and outside the exclusion zone.
     */
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (!m_214090_(state, chunkX, chunkZ)) {
            return false;
        }
        if (frequency < 1.0F && !frequencyReductionMethod.shouldGenerate(state.m_254887_(), salt, chunkX, chunkZ,
                frequency)) {
            return false;
        }
        return exclusionZone.isEmpty() || !state.m_254855_(exclusionZone.get().otherSet(), chunkX, chunkZ,
                exclusionZone.get().chunkCount());
    }

    /** isPlacementChunk(state, x, z) */
    protected abstract boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** getLocatePos(chunk): the chunk's corner moved by the locate offset. */
    public BlockPos m_227039_(ChunkPos chunk) {
        return new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_()).m_121955_(locateOffset);
    }

    /** type() */
    public abstract StructurePlacementType<?> m_203443_();

    /** How {@code frequency} below 1 thins the placement chunks out. */
    public enum FrequencyReductionMethod {
        DEFAULT,
        LEGACY_TYPE_1,
        LEGACY_TYPE_2,
        LEGACY_TYPE_3;

        static final Codec<FrequencyReductionMethod> CODEC = Codec.STRING.comapFlatMap(s -> {
            try {
                return DataResult.success(valueOf(s.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                return DataResult.error(() -> "Unknown frequency reduction method " + s);
            }
        }, m -> m.name().toLowerCase(Locale.ROOT));

        /** Whether the chunk is kept, with the game's seeding for each method. */
        public boolean shouldGenerate(long seed, int salt, int chunkX, int chunkZ, float probability) {
            switch (this) {
                case LEGACY_TYPE_1: {
                    Random r = new Random((chunkX >> 4) ^ ((long) (chunkZ >> 4) << 4) ^ seed);
                    r.nextInt();
                    return r.nextInt((int) (1.0F / probability)) == 0;
                }
                case LEGACY_TYPE_2:
                    return new Random(saltedSeed(seed, chunkX, chunkZ, 10387320)).nextFloat() < probability;
                case LEGACY_TYPE_3: {
                    Random r = new Random(seed);
                    long a = r.nextLong(), b = r.nextLong();
                    return new Random(chunkX * a ^ chunkZ * b ^ seed).nextDouble() < probability;
                }
                default:
                    return new Random(saltedSeed(seed, chunkX, chunkZ, salt)).nextFloat() < probability;
            }
        }
    }

    /** The seed of the game's "large feature with salt" random for a chunk or cell. */
    static long saltedSeed(long seed, int x, int z, int salt) {
        return x * 341873128712L + z * 132897987541L + seed + salt;
    }

    /** No structure of this set within {@code chunkCount} chunks of one of {@code otherSet}'s. */
    public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
        /**
         * In this stub other_set must be a structure set id, read by holder below, which fails
         * when the ops are not a RegistryOps and cannot encode a holder without a key. Minecraft's
         * exclusion zone codec uses RegistryFileCodec instead, which also accepts the set written
         * out inline and, outside registry ops, decodes and encodes it directly.
         */
        static final Codec<ExclusionZone> CODEC = RecordCodecBuilder.create(i -> i.group(
                holder(Registries.f_256998_).fieldOf("other_set").forGetter(ExclusionZone::otherSet),
                Codec.intRange(1, 16).fieldOf("chunk_count").forGetter(ExclusionZone::chunkCount)
        ).apply(i, ExclusionZone::new));
    }

    /**
     * An entry of a registry named by its id, decoded through a RegistryOps as the registry's reference
     * (bound once the registry holds the value, so entries may name each other in any order).
     */
    public static <E> Codec<Holder<E>> holder(ResourceKey<? extends Registry<E>> registry) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Holder<E>> parse(DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    return DataResult.error(() -> "Not a registry ops");
                }
                Optional<HolderGetter<E>> getter = registryOps.getter(registry);
                if (getter.isEmpty()) {
                    return DataResult.error(() -> "Unknown registry: " + registry);
                }
                return ops.getStringValue(input).flatMap(id -> {
                    ResourceLocation location = ResourceLocation.m_135820_(id);
                    if (location == null) {
                        return DataResult.error(() -> "Not an id: " + id);
                    }
                    return getter.get().m_254902_(ResourceKey.m_135785_(registry, location))
                            .<DataResult<Holder<E>>>map(DataResult::success)
                            .orElseGet(() -> DataResult.error(() -> "Unknown entry " + id + " of " + registry));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<E> input) {
                return input.m_203543_().map(k -> DataResult.success(ops.createString(k.m_135782_().toString())))
                        .orElseGet(() -> DataResult.error(() -> "Not a registry entry: " + input));
            }
        };
    }
}
