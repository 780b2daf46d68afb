// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.Structure: only what MelvaDex calls.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A structure (one entry of the structure registry): where it may start and the pieces it lays out. */
public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /**
     * settingsCodec(instance): the fields every structure JSON has: {@code biomes} (an id or a list of
     * biome ids), optional {@code step} and {@code terrain_adaptation}.
     */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(
            RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(s -> ((Structure) s).settings);
    }

    /** biomes(): the biomes it may start in. */
    public HolderSet<Biome> m_226559_() {
        return settings.biomes();
    }

    /** (Host) the generation step its pieces are placed in: its JSON's {@code step}. */
    public String generationStep() {
        return settings.step();
    }

    /**
     * findValidGenerationPoint(context): the stub of {@link #m_214086_} if the biome at its position is
     * one the context accepts.
     */
    public Optional<GenerationStub> m_262864_(GenerationContext context) {
        return m_214086_(context).filter(stub -> {
            BlockPos p = stub.f_226669_();
            Holder<Biome> biome = context.f_226623_().m_203407_(QuartPos.m_175400_(p.m_123341_()),
                    QuartPos.m_175400_(p.m_123342_()), QuartPos.m_175400_(p.m_123343_()),
                    context.f_226624_().m_224579_());
            return context.f_226630_().test(biome);
        });
    }

    /** findGenerationPoint(context): where the structure starts in the context's chunk, and its layout. */
    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    /** type() */
    public abstract StructureType<?> m_213658_();

    /**
     * generate(...): the start of this structure in that chunk (its laid-out pieces), or the invalid start
     * when it does not start there.
     */
    public StructureStart m_226596_(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager templates, long seed,
                                    ChunkPos chunkPos, int references, BlockGetter heightAccessor,
                                    Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registryAccess, generator, biomeSource, randomState,
                templates, seed, chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = m_262864_(context);
        if (stub.isPresent()) {
            StructurePiecesBuilder builder = stub.get().m_226675_();
            StructureStart start = new StructureStart(this, chunkPos, references, builder.m_192780_());
            if (start.m_73603_()) {
                return start;
            }
        }
        return StructureStart.f_73561_;
    }

    /** The settings every structure has. */
    public record StructureSettings(HolderSet<Biome> biomes, String step, String terrainAdaptation) {
        private static final Codec<HolderSet<Biome>> BIOMES = new Codec<>() {
            @Override
            public <T> DataResult<HolderSet<Biome>> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
                if (!(ops instanceof RegistryOps<T> registryOps)) {
                    return DataResult.error(() -> "Biomes need a registry ops");
                }
                Optional<HolderGetter<Biome>> getter = registryOps.getter(Registries.f_256952_);
                if (getter.isEmpty()) {
                    return DataResult.error(() -> "No biome registry");
                }
                DataResult<List<String>> ids = ops.getStringValue(input).map(List::of);
                if (ids.error().isPresent()) {
                    ids = Codec.STRING.listOf().parse(ops, input);
                }
                return ids.flatMap(list -> {
                    List<Holder<Biome>> holders = new ArrayList<>();
                    for (String id : list) {
                        if (id.startsWith("#")) {
                            return DataResult.error(() -> "Biome tags are not read here: " + id);
                        }
                        Optional<Holder.Reference<Biome>> h = getter.get().m_254902_(
                                ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id)));
                        if (h.isEmpty()) {
                            return DataResult.error(() -> "Unknown biome " + id);
                        }
                        holders.add(h.get());
                    }
                    @SuppressWarnings("unchecked")
                    Holder<Biome>[] array = holders.toArray(new Holder[0]);
                    return DataResult.success(HolderSet.m_205809_(array));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, HolderSet<Biome> input) {
                List<String> ids = new ArrayList<>();
                for (Holder<Biome> h : input) {
                    h.m_203543_().ifPresent(k -> ids.add(k.m_135782_().toString()));
                }
                return Codec.STRING.listOf().encodeStart(ops, ids);
            }
        };

        static final com.mojang.serialization.MapCodec<StructureSettings> CODEC =
                RecordCodecBuilder.mapCodec(i -> i.group(
                        BIOMES.fieldOf("biomes").forGetter(StructureSettings::biomes),
                        Codec.STRING.optionalFieldOf("step", "surface_structures").forGetter(StructureSettings::step),
                        Codec.STRING.optionalFieldOf("terrain_adaptation", "none")
                                .forGetter(StructureSettings::terrainAdaptation)
                ).apply(i, StructureSettings::new));
    }

    /**
     * Where and in what a structure is asked to start. The accessors are the game's field names:
     * f_226621_ registryAccess, f_226622_ chunkGenerator, f_226623_ biomeSource, f_226624_ randomState,
     * f_226625_ structureTemplateManager, f_226626_ random (seeded by the seed and chunk), f_226627_ seed,
     * f_226628_ chunkPos, f_226629_ heightAccessor, f_226630_ validBiome.
     */
    public record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                    RandomState f_226624_, StructureTemplateManager f_226625_,
                                    RandomSource f_226626_, long f_226627_, ChunkPos f_226628_,
                                    BlockGetter f_226629_, Predicate<Holder<Biome>> f_226630_) {

        public GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource,
                                 RandomState randomState, StructureTemplateManager templates, long seed,
                                 ChunkPos chunkPos, BlockGetter heightAccessor,
                                 Predicate<Holder<Biome>> validBiome) {
            this(registryAccess, chunkGenerator, biomeSource, randomState, templates,
                    largeFeatureRandom(seed, chunkPos), seed, chunkPos, heightAccessor, validBiome);
        }

        /** The chunk's large-feature random: the same for the same seed and chunk. */
        private static RandomSource largeFeatureRandom(long seed, ChunkPos chunkPos) {
            java.util.Random r = new java.util.Random(seed);
            long a = r.nextLong(), b = r.nextLong();
            return RandomSource.m_216335_((long) chunkPos.f_45578_ * a ^ (long) chunkPos.f_45579_ * b ^ seed);
        }
    }

    /** A structure's start position and how it lays out its pieces. f_226669_ is position(). */
    public record GenerationStub(BlockPos f_226669_, Consumer<StructurePiecesBuilder> generator) {
        /** getPiecesBuilder(): the pieces laid out. */
        public StructurePiecesBuilder m_226675_() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
