// Stand-in for Minecraft 1.20.1's net.minecraft.advancements.Advancement: only what MelvaDex calls.
package net.minecraft.advancements;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.ClasspathScan;

/** An advancement: its id and the names of its criteria (granted all, it is done). */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this.id = id;
        this.criteria = Collections.unmodifiableSet(new LinkedHashSet<>(criteria));
    }

    /** getId() */
    public ResourceLocation m_138327_() {
        return id;
    }

    /** The names of its criteria. */
    public Set<String> getCriteria() {
        return criteria;
    }

    /**
     * Every advancement in {@code data/<ns>/advancements/<path>.json} on the loader's classpath, by id
     * (its criteria are the keys of the file's "criteria" object).
     */
    public static Map<ResourceLocation, Advancement> load(ClassLoader loader) {
        Map<ResourceLocation, Advancement> out = new LinkedHashMap<>();
        for (ClasspathScan.Entry e : ClasspathScan.entries(loader,
                n -> n.startsWith("data/") && n.endsWith(".json") && n.split("/").length > 3
                        && n.split("/")[2].equals("advancements"))) {
            String[] parts = e.name().split("/", 4);
            String path = parts[3].substring(0, parts[3].length() - ".json".length());
            ResourceLocation id = new ResourceLocation(parts[1], path);
            JsonObject json = JsonParser.parseString(new String(e.read(), StandardCharsets.UTF_8)).getAsJsonObject();
            Set<String> names = json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : Set.of();
            out.put(id, new Advancement(id, names));
        }
        return out;
    }

    @Override
    public String toString() {
        return "Advancement[" + id + "]";
    }
}
