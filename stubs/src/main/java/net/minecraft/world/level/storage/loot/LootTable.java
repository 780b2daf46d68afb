// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootTable: only what MelvaDex calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A loot table read from its JSON: pools with rolls and bonus rolls, weighted entries (item, empty,
 * loot_table) with quality, the set_count function and the random_chance(_with_looting) and
 * killed_by_player conditions. Other functions and conditions are left out (a condition left out passes).
 */
public class LootTable {
    /** EMPTY: gives nothing. */
    public static final LootTable f_79105_ = new LootTable(new JsonObject(), id -> LootTable.f_79105_);

    private final JsonObject json;
    private final Function<ResourceLocation, LootTable> tables;

    LootTable(JsonObject json, Function<ResourceLocation, LootTable> tables) {
        this.json = json;
        this.tables = tables;
    }

    /** getRandomItems(params): one roll of the table. */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        roll(params, RandomSource.m_216327_(), out, 0);
        return out;
    }

    /** The host's container unpacking (not a game method): one roll from the container's seed (0: unseeded). */
    public ObjectArrayList<ItemStack> unpack(net.minecraft.server.level.ServerLevel level, long seed) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        roll(new LootParams(level, java.util.Map.of(), 0f),
                seed == 0 ? RandomSource.m_216327_() : RandomSource.m_216335_(seed), out, 0);
        return out;
    }

    private void roll(LootParams params, RandomSource random, List<ItemStack> out, int depth) {
        // A table that reaches itself through loot_table entries is cut off here after 16 nested
        // rolls, keeping what those rolls added; the game instead skips any entry naming a table
        // already being rolled.
        if (depth > 16) {
            return; // a table that names itself
        }
        int first = out.size();
        for (JsonElement p : array(json, "pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditions(pool, params, random)) {
                continue;
            }
            int from = out.size();
            int rolls = whole(pool.get("rolls"), random, 1)
                    + (int) Math.floor(decimal(pool.get("bonus_rolls"), random, 0) * params.m_287265_());
            for (int r = 0; r < rolls; r++) {
                rollPool(pool, params, random, out, depth);
            }
            functions(pool, out.subList(from, out.size()), params, random);
        }
        functions(json, out.subList(first, out.size()), params, random);
    }

    private void rollPool(JsonObject pool, LootParams params, RandomSource random, List<ItemStack> out, int depth) {
        List<JsonObject> entries = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        int total = 0;
        for (JsonElement e : array(pool, "entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (!conditions(entry, params, random)) {
                continue;
            }
            int weight = Math.max((int) Math.floor(intOr(entry, "weight", 1)
                    + intOr(entry, "quality", 0) * params.m_287265_()), 0);
            if (weight > 0) {
                entries.add(entry);
                weights.add(weight);
                total += weight;
            }
        }
        if (total == 0) {
            return;
        }
        int pick = random.m_188503_(total);
        for (int i = 0; i < entries.size(); i++) {
            pick -= weights.get(i);
            if (pick < 0) {
                expand(entries.get(i), params, random, out, depth);
                return;
            }
        }
    }

    private void expand(JsonObject entry, LootParams params, RandomSource random, List<ItemStack> out, int depth) {
        // Only item and loot_table entries add stacks here; tag, alternatives, group and sequence
        // entries add nothing, though the game expands them.
        String type = strip(entry.has("type") ? entry.get("type").getAsString() : "item");
        int from = out.size();
        if (type.equals("item")) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
            if (item != null) {
                out.add(new ItemStack(item, 1));
            }
        } else if (type.equals("loot_table")) {
            LootTable table = tables.apply(new ResourceLocation(entry.get("name").getAsString()));
            table.roll(params, random, out, depth + 1);
        }
        functions(entry, out.subList(from, out.size()), params, random);
    }

    private static void functions(JsonObject owner, List<ItemStack> stacks, LootParams params, RandomSource random) {
        for (JsonElement f : array(owner, "functions")) {
            JsonObject function = f.getAsJsonObject();
            if (!strip(function.get("function").getAsString()).equals("set_count")
                    || !conditions(function, params, random)) {
                continue;
            }
            boolean add = function.has("add") && function.get("add").getAsBoolean();
            for (ItemStack stack : stacks) {
                int count = whole(function.get("count"), random, 1);
                // A stack above its item's maximum stays whole here, where the game splits it into
                // full stacks.
                stack.m_41764_(Math.max(0, (add ? stack.m_41613_() : 0) + count));
            }
        }
        stacks.removeIf(ItemStack::m_41619_);
    }

    private static boolean conditions(JsonObject owner, LootParams params, RandomSource random) {
        for (JsonElement c : array(owner, "conditions")) {
            JsonObject condition = c.getAsJsonObject();
            switch (strip(condition.get("condition").getAsString())) {
                case "random_chance", "random_chance_with_looting" -> {
                    // random_chance_with_looting is read as a plain chance here: its
                    // looting_multiplier is ignored, whereas the game adds it per level of the
                    // killer's looting.
                    if (random.m_188501_() >= condition.get("chance").getAsFloat()) {
                        return false;
                    }
                }
                case "killed_by_player" -> {
                    boolean inverse = condition.has("inverse") && condition.get("inverse").getAsBoolean();
                    if (params.m_287249_(LootContextParams.f_81456_) == inverse) {
                        return false;
                    }
                }
                default -> {
                }
            }
        }
        return true;
    }

    /**
     * A number provider read as a whole number: a constant, or {type: constant|uniform|binomial, ...}
     * ({min, max} without a type is uniform: each whole number from min to max as likely).
     */
    private static int whole(JsonElement value, RandomSource random, int absent) {
        if (value == null) {
            return absent;
        }
        if (value.isJsonPrimitive()) {
            return Math.round(value.getAsFloat());
        }
        JsonObject o = value.getAsJsonObject();
        switch (o.has("type") ? strip(o.get("type").getAsString()) : "uniform") {
            case "constant":
                return Math.round(o.get("value").getAsFloat());
            case "binomial": {
                int n = whole(o.get("n"), random, 0);
                float p = decimal(o.get("p"), random, 0);
                int hits = 0;
                for (int i = 0; i < n; i++) {
                    if (random.m_188501_() < p) {
                        hits++;
                    }
                }
                return hits;
            }
            default: {
                int min = whole(o.get("min"), random, 0), max = whole(o.get("max"), random, 0);
                return max < min ? min : min + random.m_188503_(max - min + 1);
            }
        }
    }

    /** A number provider read as a decimal (uniform: min + random * (max - min)). */
    private static float decimal(JsonElement value, RandomSource random, float absent) {
        if (value == null) {
            return absent;
        }
        if (value.isJsonPrimitive()) {
            return value.getAsFloat();
        }
        JsonObject o = value.getAsJsonObject();
        switch (o.has("type") ? strip(o.get("type").getAsString()) : "uniform") {
            case "constant":
                return o.get("value").getAsFloat();
            case "binomial":
                return whole(value, random, 0);
            default: {
                float min = decimal(o.get("min"), random, 0), max = decimal(o.get("max"), random, 0);
                // When max is below min this gives a value under min; the game's uniform provider
                // returns min whenever max is not above it.
                return min + random.m_188501_() * (max - min);
            }
        }
    }

    private static JsonArray array(JsonObject owner, String name) {
        return owner.has(name) && owner.get(name).isJsonArray() ? owner.getAsJsonArray(name) : new JsonArray();
    }

    private static int intOr(JsonObject owner, String name, int absent) {
        return owner.has(name) ? owner.get(name).getAsInt() : absent;
    }

    private static String strip(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }
}
