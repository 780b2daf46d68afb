// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.PreparableReloadListener: only what MelvaDex calls.
package net.minecraft.server.packs.resources;

/** Something that reloads when the resource packs do. */
public interface PreparableReloadListener {
    /** Reloads from the manager at once (the game splits this into prepare and apply on two threads). */
    void reloadNow(ResourceManager manager);
}
