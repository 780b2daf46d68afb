// Stand-in helper (not a Minecraft class): reads the mod's worldgen JSON into the data-driven registries
// with the registered codecs, and makes each server level's chunk generator from its dimension JSON.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Binds the worldgen registries' values from {@code data/<ns>/worldgen/{biome,structure,structure_set}/}
 * (decoded by {@link Biome#DIRECT_CODEC} and by the registered structure and placement types' codecs) and
 * makes a level's {@link ChunkGenerator}: the biome source and final density its dimension JSON names when
 * their types are registered, else the plains over the host's flat ground (the overworld may read the host's
 * own dimension file instead: {@link #OVERWORLD}). The host sets
 * {@code ServerChunkCache.generatorFactory = WorldgenData::generatorFor}.
 */
public final class WorldgenData {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorldgenData.class);
    /** The top of the host's flat ground. */
    private static final int FLAT_TOP = 63;
    private static final ResourceLocation PLAINS = new ResourceLocation("minecraft", "plains");
    /** The host setting that gives the overworld another dimension file: {@code -Dhost.overworld=frozen_sea}. */
    public static final String OVERWORLD = "host.overworld";

    private static boolean bound;

    private WorldgenData() {
    }

    /** Reads the biomes, structures and structure sets once into {@code access}'s registries. */
    public static synchronized void bind(RegistryAccess access, ClassLoader loader) {
        if (bound) {
            return;
        }
        bound = true;
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        Registry<Biome> biomes = access.m_175515_(Registries.f_256952_);
        for (Map.Entry<ResourceLocation, JsonObject> e : files(loader, "worldgen/biome").entrySet()) {
            decode(Biome.DIRECT_CODEC, ops, e.getValue(), e.getKey(), "biome")
                    .ifPresent(b -> register(biomes, e.getKey(), b));
        }
        vanillaBiome(biomes, PLAINS);
        Registry<StructureType<?>> types = access.m_175515_(Registries.f_256938_);
        Registry<Structure> structures = access.m_175515_(Registries.f_256944_);
        for (Map.Entry<ResourceLocation, JsonObject> e : files(loader, "worldgen/structure").entrySet()) {
            // The game's own biomes that a structure names are built in there: here they are plain biomes.
            for (JsonElement b : e.getValue().has("biomes") && e.getValue().get("biomes").isJsonArray()
                    ? e.getValue().getAsJsonArray("biomes") : new com.google.gson.JsonArray()) {
                vanillaBiome(biomes, ResourceLocation.m_135820_(b.getAsString()));
            }
            StructureType<?> type = types.m_7745_(typeOf(e.getValue()));
            if (type == null) {
                LOGGER.warn("Structure {} has a type not registered here: {}", e.getKey(), e.getValue().get("type"));
                continue;
            }
            decode(type.codec(), ops, e.getValue(), e.getKey(), "structure")
                    .ifPresent(s -> register(structures, e.getKey(), (Structure) s));
        }
        Registry<StructurePlacementType<?>> placements = access.m_175515_(Registries.f_256888_);
        // Only the random_spread placement type is registered here, whereas the game also has
        // concentric_rings. A structure set using any other placement type is skipped with the
        // warning below, so it places nothing.
        register(placements, new ResourceLocation("minecraft", "random_spread"),
                net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement.TYPE);
        Registry<StructureSet> sets = access.m_175515_(Registries.f_256998_);
        for (Map.Entry<ResourceLocation, JsonObject> e : files(loader, "worldgen/structure_set").entrySet()) {
            JsonObject json = e.getValue();
            StructurePlacementType<?> type = json.has("placement") && json.get("placement").isJsonObject()
                    ? placements.m_7745_(typeOf(json.getAsJsonObject("placement"))) : null;
            if (type == null) {
                LOGGER.warn("Structure set {} has a placement type not registered here", e.getKey());
                continue;
            }
            Optional<? extends StructurePlacement> placement = decode(type.codec(), ops,
                    json.get("placement"), e.getKey(), "structure set placement");
            Optional<List<StructureSet.StructureSelectionEntry>> entries = decode(ENTRIES, ops,
                    json.get("structures"), e.getKey(), "structure set");
            if (placement.isPresent() && entries.isPresent()) {
                register(sets, e.getKey(), new StructureSet(entries.get(), placement.get()));
            }
        }
    }

    private static final Codec<List<StructureSet.StructureSelectionEntry>> ENTRIES =
            com.mojang.serialization.codecs.RecordCodecBuilder.<StructureSet.StructureSelectionEntry>create(i -> i.group(
                    StructurePlacement.holder(Registries.f_256944_).fieldOf("structure")
                            .forGetter(StructureSet.StructureSelectionEntry::f_210026_),
                    Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("weight", 1)
                            .forGetter(StructureSet.StructureSelectionEntry::f_210027_)
            ).apply(i, StructureSet.StructureSelectionEntry::new)).listOf();

    /** The chunk generator of {@code level}, from its dimension JSON where that can be read. */
    public static ChunkGenerator generatorFor(ServerLevel level) {
        RegistryAccess access = level.m_9598_();
        ClassLoader loader = loader();
        bind(access, loader);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        ResourceLocation dim = level.m_46472_().m_135782_();
        JsonObject json = read(loader, dimensionFile(loader, dim));
        JsonObject generator = json != null && json.has("generator") ? json.getAsJsonObject("generator") : null;
        if (generator != null && typeOf(generator).equals(new ResourceLocation("minecraft", "flat"))) {
            // Only the flat settings' biome and layers are read. The game's flat settings also
            // carry further fields, such as lakes, features and structure overrides, and these
            // have no effect here.
            return flat(access, generator.getAsJsonObject("settings"));
        }
        BiomeSource source = null;
        DensityFunction density = null;
        int seaLevel = Integer.MIN_VALUE;
        if (generator != null && generator.has("biome_source")) {
            JsonObject bs = generator.getAsJsonObject("biome_source");
            Registry<Codec<? extends BiomeSource>> sources = access.m_175515_(Registries.f_256826_);
            Codec<? extends BiomeSource> codec = sources.m_7745_(typeOf(bs));
            if (codec != null) {
                source = decode(codec, ops, bs, dim, "biome source").orElse(null);
            } else if (typeOf(bs).equals(new ResourceLocation("minecraft", "fixed"))) {
                ResourceLocation id = new ResourceLocation(bs.get("biome").getAsString());
                vanillaBiome(access.m_175515_(Registries.f_256952_), id);
                source = biome(access, id)
                        .map(FixedBiomeSource::new).orElse(null);
            }
        }
        if (generator != null && generator.has("settings")) {
            JsonElement settings = generator.get("settings");
            JsonObject noise = settings.isJsonObject() ? settings.getAsJsonObject() : null;
            if (settings.isJsonPrimitive()) {
                ResourceLocation id = new ResourceLocation(settings.getAsString());
                noise = read(loader, "data/" + id.m_135827_() + "/worldgen/noise_settings/" + id.m_135815_() + ".json");
            }
            if (noise != null && noise.has("noise_router")
                    && noise.getAsJsonObject("noise_router").get("final_density") instanceof JsonObject fd) {
                density = density(access, ops, fd, dim);
            }
            if (density != null && noise.has("sea_level")) {
                seaLevel = noise.get("sea_level").getAsInt();
            }
        }
        if (source == null) {
            source = new FixedBiomeSource(biome(access, PLAINS).orElseThrow());
        }
        // When no final density could be read, the level falls back to stone up to FLAT_TOP under
        // the chosen biome source, with no sea.
        return density != null ? new ChunkGenerator(source, density, seaLevel)
                : new ChunkGenerator(source, FLAT_TOP);
    }

    /** Where the data files are read from: the thread's class loader, else the stand-in's. */
    static ClassLoader loader() {
        return Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : WorldgenData.class.getClassLoader();
    }

    /** The game's flat generator: its biome over its layers of blocks, bottom up from the level's floor. */
    private static ChunkGenerator flat(RegistryAccess access, JsonObject settings) {
        ResourceLocation id = new ResourceLocation(settings.get("biome").getAsString());
        vanillaBiome(access.m_175515_(Registries.f_256952_), id);
        List<BlockState> layers = new ArrayList<>();
        for (JsonElement e : settings.getAsJsonArray("layers")) {
            BlockState state = ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation(e.getAsJsonObject().get("block").getAsString())).m_49966_();
            for (int i = e.getAsJsonObject().get("height").getAsInt(); i > 0; i--) {
                layers.add(state);
            }
        }
        return new ChunkGenerator(new FixedBiomeSource(biome(access, id).orElseThrow()),
                layers.toArray(BlockState[]::new));
    }

    /**
     * The dimension file of a level: {@code data/<ns>/dimension/<path>.json}, except the overworld's when the
     * host setting {@value #OVERWORLD} names one of the host's own, {@code host/dimension/<name>.json}
     * (outside {@code data/}, so no level of its own is made from it).
     */
    private static String dimensionFile(ClassLoader loader, ResourceLocation dim) {
        String name = System.getProperty(OVERWORLD);
        if (name == null || !dim.equals(Level.f_46428_.m_135782_())) {
            return "data/" + dim.m_135827_() + "/dimension/" + dim.m_135815_() + ".json";
        }
        String file = "host/dimension/" + name + ".json";
        if (loader.getResource(file) == null) {
            LOGGER.error("{}={}: the host has no {}; the overworld stays flat plains", OVERWORLD, name, file);
        }
        return file;
    }

    /**
     * A density function of the noise settings: a number, the game's {@code minecraft:add} and
     * {@code minecraft:y_clamped_gradient}, or a registered type read by its codec; null when one is unknown.
     */
    private static DensityFunction density(RegistryAccess access, RegistryOps<JsonElement> ops, JsonElement json,
                                           ResourceLocation dim) {
        if (json.isJsonPrimitive()) {
            double value = json.getAsDouble();
            return new Computed((x, y, z) -> value, value, value);
        }
        JsonObject o = json.getAsJsonObject();
        ResourceLocation type = typeOf(o);
        if (type.equals(new ResourceLocation("minecraft", "add"))) {
            DensityFunction a = density(access, ops, o.get("argument1"), dim);
            DensityFunction b = density(access, ops, o.get("argument2"), dim);
            return a == null || b == null ? null : new Computed(
                    (x, y, z) -> a.m_207386_(new DensityFunction.SinglePointContext(x, y, z))
                            + b.m_207386_(new DensityFunction.SinglePointContext(x, y, z)),
                    a.m_207402_() + b.m_207402_(), a.m_207401_() + b.m_207401_());
        }
        if (type.equals(new ResourceLocation("minecraft", "y_clamped_gradient"))) {
            int fromY = o.get("from_y").getAsInt(), toY = o.get("to_y").getAsInt();
            double from = o.get("from_value").getAsDouble(), to = o.get("to_value").getAsDouble();
            return new Computed((x, y, z) -> from + (to - from)
                    * Math.max(0.0, Math.min(1.0, (y - fromY) / (double) (toY - fromY))),
                    Math.min(from, to), Math.max(from, to));
        }
        Codec<? extends DensityFunction> codec = access.m_175515_(Registries.f_256746_).m_7745_(type);
        return codec == null ? null : decode(codec, ops, o, dim, "density function").orElse(null);
    }

    /** The game's density functions that the host computes itself (their JSON is not written back). */
    private record Computed(Value value, double min, double max) implements DensityFunction.SimpleFunction {
        interface Value {
            double at(int x, int y, int z);
        }

        @Override
        public double m_207386_(FunctionContext c) {
            return value.at(c.m_207115_(), c.m_207114_(), c.m_207113_());
        }

        @Override
        public double m_207402_() {
            return min;
        }

        @Override
        public double m_207401_() {
            return max;
        }

        @Override
        public net.minecraft.util.KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            // The game's density functions each return a codec through which they are written back
            // to data. These computed ones throw instead, so any attempt to encode a density built
            // from a number, add or y_clamped_gradient fails.
            throw new UnsupportedOperationException("not written back here");
        }
    }

    /** The game's own biome of that id, built in there: here a plain biome, registered when first named. */
    private static void vanillaBiome(Registry<Biome> biomes, ResourceLocation id) {
        if (id != null && id.m_135827_().equals("minecraft") && biomes.m_7745_(id) == null) {
            // The placeholder has the default sky colour and no mob spawns
            // (MobSpawnSettings.EMPTY). The game's own biomes of these ids, such as plains, come
            // with their own climate and spawners.
            register(biomes, id, new Biome(Biome.DEFAULT_SKY_COLOR, MobSpawnSettings.EMPTY));
        }
    }

    private static Optional<Holder<Biome>> biome(RegistryAccess access, ResourceLocation id) {
        return access.m_175515_(Registries.f_256952_).m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id))
                .map(h -> (Holder<Biome>) h);
    }

    private static ResourceLocation typeOf(JsonObject json) {
        return json.has("type") ? new ResourceLocation(json.get("type").getAsString())
                : new ResourceLocation("minecraft", "none");
    }

    private static <A> Optional<A> decode(Codec<A> codec, RegistryOps<JsonElement> ops, JsonElement json,
                                          ResourceLocation id, String what) {
        DataResult<A> result = codec.parse(ops, json);
        return result.resultOrPartial(m -> LOGGER.error("Couldn't read {} {}: {}", what, id, m));
    }

    @SuppressWarnings("unchecked")
    private static <T> void register(Registry<T> registry, ResourceLocation id, T value) {
        IForgeRegistry<T> store = (IForgeRegistry<T>) (Object) registry;
        if (!store.containsKey(id)) {
            // An id that is already present keeps its first value, so a biome read from data is
            // not replaced by a later placeholder.
            store.register(id, value);
        }
    }

    static JsonObject read(ClassLoader loader, String path) {
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonElement json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't read {}: {}", path, e.toString());
            return null;
        }
    }

    /** Every {@code data/<ns>/<dir>/<path>.json} on the loader's classpath, by id. */
    private static Map<ResourceLocation, JsonObject> files(ClassLoader loader, String dir) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        for (String name : names(loader)) {
            String[] parts = name.split("/", 3); // data, ns, rest
            if (parts.length == 3 && parts[2].startsWith(dir + "/") && parts[2].endsWith(".json")) {
                String path = parts[2].substring(dir.length() + 1, parts[2].length() - ".json".length());
                JsonObject json = read(loader, name);
                if (json != null) {
                    out.putIfAbsent(new ResourceLocation(parts[1], path), json);
                }
            }
        }
        return out;
    }

    /** The resource names under data/ of every classpath root (folders and jars). */
    private static List<String> names(ClassLoader loader) {
        List<String> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path data = Paths.get(url.toURI());
                    Path root = data.getParent();
                    try (Stream<Path> files = Files.walk(data)) {
                        files.filter(Files::isRegularFile)
                                .forEach(f -> out.add(root.relativize(f).toString().replace('\\', '/')));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring("file:".length(), url.getPath().indexOf('!'));
                    try (JarFile jar = new JarFile(Paths.get(new URL("file:" + file).toURI()).toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith("data/")) {
                                out.add(entry.getName());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.error("Couldn't list the data files: {}", e.toString());
        }
        return out;
    }
}
