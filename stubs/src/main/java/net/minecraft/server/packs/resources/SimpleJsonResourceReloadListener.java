// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: only what MelvaDex calls.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads every {@code <namespace>/<directory>/<name>.json} of the resource manager into a map by
 * {@code namespace:name} and hands it to {@link #apply}.
 */
public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final String SUFFIX = ".json";
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {
    };

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    /** Reads the JSON files and applies them (the host's datapack reload). A file that does not parse is skipped. */
    @Override
    public void reloadNow(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> found = new HashMap<>();
        manager.m_214159_(directory, location -> location.m_135815_().endsWith(SUFFIX)).forEach((location, file) -> {
            String path = location.m_135815_();
            ResourceLocation id = new ResourceLocation(location.m_135827_(),
                    path.substring(directory.length() + 1, path.length() - SUFFIX.length()));
            try (Reader reader = new InputStreamReader(file.m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json != null) {
                    found.put(id, json);
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("Couldn't parse data file " + id + " from " + location + ": " + e);
            }
        });
        apply(found, manager, PROFILER);
    }

    /** Takes the files read, by id. */
    protected abstract void apply(Map<ResourceLocation, JsonElement> found, ResourceManager manager,
            ProfilerFiller profiler);
}
