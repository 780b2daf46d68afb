// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceProvider: only what MelvaDex calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

/** Finds resource files by location. */
public interface ResourceProvider {
    /** getResource. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
