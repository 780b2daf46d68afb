// Stand-in helper (not a Minecraft class): the data's placed and configured features, read from their JSON and
// placed as the game places a biome's features in a chunk.
package net.minecraft.world.level.levelgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * A placed feature ({@code data/<ns>/worldgen/placed_feature/<path>.json}) is its configured feature (named in
 * {@code worldgen/configured_feature} or given inline: a registered Feature type and its {@code config}, read by
 * the type's codec) and its {@code placement}: the modifiers that turn the chunk's origin into the positions the
 * feature is placed at, in their order. The game's modifiers that the data uses are done here ({@code count},
 * {@code rarity_filter}, {@code in_square}, {@code heightmap}, {@code biome}); any other is a registered type
 * read by its codec. A placed feature that cannot be read is logged once and placed nowhere.
 */
public final class PlacedFeatures {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlacedFeatures.class);
    private static final Map<String, Optional<Placed>> READ = new HashMap<>();

    private PlacedFeatures() {
    }

    /** One placement modifier: the positions one position turns into. */
    private interface Modifier {
        Stream<BlockPos> positions(Where where, RandomSource random, BlockPos pos);
    }

    /** Where a placed feature is being placed: the level, its generator, and the placed feature's id. */
    private record Where(ServerLevel level, ChunkGenerator generator, PlacementContext context, String id) {
    }

    private record Placed(Configured<?> feature, List<Modifier> placement) {
    }

    private record Configured<FC extends FeatureConfiguration>(Feature<FC> feature, FC config) {
        boolean place(Where where, RandomSource random, BlockPos pos) {
            return feature.m_142674_(new FeaturePlaceContext<>(where.level(), where.generator(), random, pos, config));
        }
    }

    /**
     * Places the placed feature {@code id} from {@code origin} (the chunk's lowest corner): the origin goes
     * through each modifier in turn and the feature is placed at every position that comes out.
     */
    public static void place(String id, ServerLevel level, ChunkGenerator generator, RandomSource random,
                             BlockPos origin) {
        Placed placed = placed(level.m_9598_(), id);
        if (placed == null) {
            return;
        }
        Where where = new Where(level, generator, new PlacementContext(level, generator), id);
        Stream<BlockPos> at = Stream.of(origin);
        for (Modifier m : placed.placement()) {
            at = at.flatMap(p -> m.positions(where, random, p));
        }
        at.forEach(p -> placed.feature().place(where, random, p));
    }

    private static synchronized Placed placed(RegistryAccess access, String id) {
        return READ.computeIfAbsent(id, k -> {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
            JsonObject json = json("placed_feature", id);
            try {
                if (json == null) {
                    throw new IllegalArgumentException("no such placed feature");
                }
                JsonElement feature = json.get("feature");
                JsonObject configured = feature != null && feature.isJsonPrimitive()
                        ? json("configured_feature", feature.getAsString())
                        : feature != null && feature.isJsonObject() ? feature.getAsJsonObject() : null;
                if (configured == null) {
                    throw new IllegalArgumentException("no configured feature " + feature);
                }
                List<Modifier> placement = new ArrayList<>();
                if (json.has("placement")) {
                    for (JsonElement m : json.getAsJsonArray("placement")) {
                        placement.add(modifier(access, ops, m.getAsJsonObject()));
                    }
                }
                return Optional.of(new Placed(configured(access, ops, configured), placement));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't read placed feature {}: {}", id, e.getMessage());
                return Optional.empty();
            }
        }).orElse(null);
    }

    private static Configured<?> configured(RegistryAccess access, RegistryOps<JsonElement> ops, JsonObject json) {
        Feature<?> feature = access.m_175515_(Registries.f_256833_).m_7745_(type(json));
        if (feature == null) {
            throw new IllegalArgumentException("feature type not registered: " + json.get("type"));
        }
        return configured(feature, ops, json.has("config") ? json.get("config") : new JsonObject());
    }

    private static <FC extends FeatureConfiguration> Configured<FC> configured(Feature<FC> feature,
                                                                             RegistryOps<JsonElement> ops,
                                                                             JsonElement config) {
        return new Configured<>(feature, value(feature.configCodec().parse(ops, config)));
    }

    private static Modifier modifier(RegistryAccess access, RegistryOps<JsonElement> ops, JsonObject json) {
        ResourceLocation type = type(json);
        if (type.m_135827_().equals("minecraft")) {
            switch (type.m_135815_()) {
                case "count": {
                    int count = json.get("count").getAsInt();
                    return (where, random, pos) -> IntStream.range(0, count).mapToObj(i -> pos);
                }
                case "rarity_filter": {
                    float chance = 1.0F / json.get("chance").getAsInt();
                    return (where, random, pos) -> random.m_188501_() < chance ? Stream.of(pos) : Stream.empty();
                }
                case "in_square":
                    return (where, random, pos) -> Stream.of(new BlockPos(pos.m_123341_() + random.m_188503_(16),
                            pos.m_123342_(), pos.m_123343_() + random.m_188503_(16)));
                case "heightmap": {
                    Heightmap.Types heightmap = Heightmap.Types.valueOf(json.get("heightmap").getAsString());
                    return (where, random, pos) -> {
                        int y = where.level().m_6924_(heightmap, pos.m_123341_(), pos.m_123343_());
                        return y > where.level().m_141937_() ? Stream.of(new BlockPos(pos.m_123341_(), y,
                                pos.m_123343_())) : Stream.empty();
                    };
                }
                case "biome":
                    // Only where the biome there lists this placed feature.
                    return (where, random, pos) -> where.level().m_204166_(pos).m_203334_().features().stream()
                            .anyMatch(step -> step.contains(where.id())) ? Stream.of(pos) : Stream.empty();
                default:
                    break;
            }
        }
        PlacementModifierType<?> registered = access.m_175515_(Registries.f_256843_).m_7745_(type);
        if (registered == null) {
            throw new IllegalArgumentException("placement modifier not read here: " + type);
        }
        PlacementModifier modifier = value(registered.codec().parse(ops, json));
        return (where, random, pos) -> modifier.m_226387_(where.context(), random, pos);
    }

    private static <T> T value(DataResult<T> result) {
        return result.result().orElseThrow(() -> new IllegalArgumentException(
                result.error().map(e -> e.message()).orElse("unreadable")));
    }

    private static ResourceLocation type(JsonObject json) {
        return new ResourceLocation(json.get("type").getAsString());
    }

    /** The JSON of {@code data/<ns>/worldgen/<kind>/<path>.json}, or null. */
    private static JsonObject json(String kind, String id) {
        ResourceLocation rl = new ResourceLocation(id);
        return WorldgenData.read(WorldgenData.loader(), "data/" + rl.m_135827_() + "/worldgen/" + kind + "/" + rl.m_135815_()
                + ".json");
    }
}
