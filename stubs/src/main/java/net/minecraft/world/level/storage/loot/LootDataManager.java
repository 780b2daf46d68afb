// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootDataManager: only what MelvaDex calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The server's loot tables: {@code data/<namespace>/loot_tables/<path>.json} read from the classpath the
 * first time each is asked for.
 */
public class LootDataManager {
    private final ClassLoader loader;
    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    /** Tables read through {@code loader}. */
    public LootDataManager(ClassLoader loader) {
        this.loader = loader;
    }

    /** Tables read through this class's own class loader. */
    public LootDataManager() {
        this(LootDataManager.class.getClassLoader());
    }

    /** getLootTable(id): the table, or the empty table when there is no such file or it cannot be read. */
    public LootTable m_278676_(ResourceLocation id) {
        LootTable known = tables.get(id);
        if (known != null) {
            return known;
        }
        LootTable table = read(id);
        tables.put(id, table);
        return table;
    }

    private LootTable read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return LootTable.f_79105_;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(reader);
                return json.isJsonObject() ? new LootTable(json.getAsJsonObject(), this::m_278676_) : LootTable.f_79105_;
            }
        } catch (IOException | RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(LootDataManager.class).error("Couldn't read loot table {}: {}", id, e.toString());
            return LootTable.f_79105_;
        }
    }
}
