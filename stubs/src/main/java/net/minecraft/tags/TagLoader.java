// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagLoader: reads the data's tag files into sets of ids.
package net.minecraft.tags;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ClasspathScan;

/**
 * Tags from {@code data/<ns>/tags/<registry dir>/<path>.json}: {@code "values"} lists ids and {@code "#tag"}
 * references (an entry may be {@code {"id": ..., "required": false}}); {@code "replace": true} drops what
 * earlier files on the classpath gave the same tag. The registry dir is the registry's path, or the old plural
 * for blocks, items, fluids, entity types and game events.
 */
public final class TagLoader {
    /** registry id -> tag id -> resolved members. */
    private static final Map<ResourceLocation, Map<ResourceLocation, Set<ResourceLocation>>> TAGS = new HashMap<>();

    private TagLoader() {
    }

    /** The members of a tag; empty when no file defines it. */
    public static synchronized Set<ResourceLocation> members(ResourceLocation registry, ResourceLocation tag) {
        Map<ResourceLocation, Set<ResourceLocation>> tags = TAGS.get(registry);
        Set<ResourceLocation> set = tags == null ? null : tags.get(tag);
        return set == null ? Collections.emptySet() : set;
    }

    /** Reads every tag file on the loader's classpath, replacing what was loaded before. */
    public static synchronized void load(ClassLoader loader) {
        // registry id -> tag id -> raw entries
        Map<ResourceLocation, Map<ResourceLocation, List<String>>> raw = new HashMap<>();
        for (ClasspathScan.Entry e : ClasspathScan.entries(loader,
                n -> n.startsWith("data/") && n.contains("/tags/") && n.endsWith(".json"))) {
            String[] parts = e.name().split("/", 4); // data, ns, tags, rest
            if (parts.length < 4 || !parts[2].equals("tags")) {
                continue;
            }
            String rest = parts[3].substring(0, parts[3].length() - ".json".length());
            int slash = rest.lastIndexOf('/');
            if (slash < 0) {
                continue;
            }
            // the registry dir may itself have a slash (worldgen/biome)
            String dir = registryDir(rest);
            String path = rest.substring(dir.length() + 1);
            ResourceLocation id = new ResourceLocation(parts[1], path);
            JsonObject json = JsonParser.parseString(new String(e.read(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> entries = raw.computeIfAbsent(registryId(dir), k -> new HashMap<>()).computeIfAbsent(id,
                    k -> new ArrayList<>());
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                entries.clear();
            }
            if (json.has("values")) {
                for (JsonElement v : json.getAsJsonArray("values")) {
                    entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
        }
        TAGS.clear();
        for (Map.Entry<ResourceLocation, Map<ResourceLocation, List<String>>> dir : raw.entrySet()) {
            Map<ResourceLocation, Set<ResourceLocation>> resolved = new HashMap<>();
            for (ResourceLocation tag : dir.getValue().keySet()) {
                resolve(tag, dir.getValue(), resolved, new HashSet<>());
            }
            TAGS.put(dir.getKey(), resolved);
        }
    }

    private static Set<ResourceLocation> resolve(ResourceLocation tag, Map<ResourceLocation, List<String>> raw,
            Map<ResourceLocation, Set<ResourceLocation>> done, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> known = done.get(tag);
        if (known != null) {
            return known;
        }
        if (!visiting.add(tag)) {
            throw new IllegalStateException("Tag " + tag + " includes itself");
        }
        Set<ResourceLocation> out = new LinkedHashSet<>();
        for (String entry : raw.getOrDefault(tag, List.of())) {
            if (entry.startsWith("#")) {
                out.addAll(resolve(new ResourceLocation(entry.substring(1)), raw, done, visiting));
            } else {
                out.add(new ResourceLocation(entry));
            }
        }
        visiting.remove(tag);
        Set<ResourceLocation> result = Collections.unmodifiableSet(out);
        done.put(tag, result);
        return result;
    }

    private static final Map<String, String> LEGACY = Map.of(
            "blocks", "block", "items", "item", "fluids", "fluid", "entity_types", "entity_type",
            "game_events", "game_event");

    private static String registryDir(String rest) {
        if (rest.startsWith("worldgen/")) {
            int second = rest.indexOf('/', "worldgen/".length());
            return second < 0 ? rest.substring(0, rest.lastIndexOf('/')) : rest.substring(0, second);
        }
        return rest.substring(0, rest.indexOf('/'));
    }

    /** The registry id a tag dir names: "blocks" and "block" are both minecraft:block. */
    private static ResourceLocation registryId(String dir) {
        return new ResourceLocation("minecraft", LEGACY.getOrDefault(dir, dir));
    }
}
