// Stand-in for Minecraft 1.20.1's net.minecraft.server.ServerAdvancementManager: only what MelvaDex calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The server's advancements by id, read from the datapacks on the classpath. */
public class ServerAdvancementManager {
    /**
     * Loaded once; the game reloads it.
     */
    private final Map<ResourceLocation, Advancement> byId = new HashMap<>(Advancement.load(ServerAdvancementManager.class.getClassLoader()));

    /** getAdvancement(id), or null. */
    public Advancement m_136041_(ResourceLocation id) {
        return byId.get(id);
    }
}
