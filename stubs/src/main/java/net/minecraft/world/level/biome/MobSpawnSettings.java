// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.MobSpawnSettings: only what MelvaDex calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;

/** A biome's natural spawners, by mob category. */
public final class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings(Map.of());

    /**
     * Only the spawner lists are kept; the game's settings also carry the creature spawn
     * probability and per-entity spawn costs, which this codec neither reads nor writes.
     */
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        Map<MobCategory, WeightedRandomList<SpawnerData>> map = new LinkedHashMap<>();
        spawners.forEach((c, l) -> map.put(c, WeightedRandomList.m_146328_(l)));
        this.spawners = map;
    }

    /** getMobs(category): empty when the biome has none of that category. */
    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.m_146328_(List.of()));
    }

    /** The biome JSON's "spawners": {"monster": [{"type": id, "weight": w, "minCount": a, "maxCount": b}]}. */
    public static final Codec<MobSpawnSettings> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<MobSpawnSettings> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                Map<MobCategory, List<SpawnerData>> out = new EnumMap<>(MobCategory.class);
                for (Map.Entry<String, T> e : fields.entrySet()) {
                    MobCategory category;
                    try {
                        category = MobCategory.valueOf(e.getKey().toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException unknown) {
                        return DataResult.error(() -> "Unknown mob category " + e.getKey());
                    }
                    DataResult<List<SpawnerData>> list = SpawnerData.CODEC.listOf().parse(ops, e.getValue());
                    if (list.error().isPresent()) {
                        return DataResult.error(list.error().get().message());
                    }
                    out.put(category, list.result().orElse(List.of()));
                }
                return DataResult.success(new MobSpawnSettings(out));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, MobSpawnSettings input) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<MobCategory, WeightedRandomList<SpawnerData>> e : input.spawners.entrySet()) {
                DataResult<T> list = SpawnerData.CODEC.listOf().encodeStart(ops,
                        new ArrayList<>(e.getValue().m_146338_()));
                if (list.error().isPresent()) {
                    return list;
                }
                out.put(e.getKey().name().toLowerCase(Locale.ROOT), list.result().orElseThrow());
            }
            return DataResult.success(ops.createMap(out));
        }
    };

    /** One spawner: an entity type, its weight and its pack size. */
    public static class SpawnerData {
        /**
         * minCount and maxCount are plain ints here: zero, negative, or minCount above maxCount
         * all parse, where the game's codec rejects them.
         */
        public static final Codec<SpawnerData> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.comapFlatMap(SpawnerData::entity, t -> String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(t)))
                        .fieldOf("type").forGetter(d -> d.f_48404_),
                Codec.INT.fieldOf("weight").forGetter(d -> d.weight.m_146281_()),
                Codec.INT.fieldOf("minCount").forGetter(d -> d.f_48405_),
                Codec.INT.fieldOf("maxCount").forGetter(d -> d.f_48406_)
        ).apply(i, SpawnerData::new));

        /** type */
        public final EntityType<?> f_48404_;
        /** minCount */
        public final int f_48405_;
        /** maxCount */
        public final int f_48406_;
        private final Weight weight;

        /**
         * Any entity type is kept as given; the game's SpawnerData swaps a MISC-category type for
         * the pig.
         */
        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            this.f_48404_ = type;
            this.weight = Weight.m_146282_(weight);
            this.f_48405_ = minCount;
            this.f_48406_ = maxCount;
        }

        private static DataResult<EntityType<?>> entity(String id) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
            return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown entity type " + id);
        }

        /** getWeight() */
        public Weight m_142631_() {
            return weight;
        }
    }
}
