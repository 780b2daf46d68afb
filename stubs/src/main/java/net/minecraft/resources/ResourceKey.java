// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceKey: only what MelvaDex calls.
package net.minecraft.resources;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.Registry;

/**
 * The id of a value within one registry (a dimension, a biome ...). Keys are interned: the same registry and id
 * give the same instance, so callers compare them with ==.
 */
public final class ResourceKey<T> {
    private static final ConcurrentMap<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** create(registry, id): the key of that id in that registry. */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return intern(registry.location, id);
    }

    /** createRegistryKey(id): the key naming a registry itself (what Registries' constants are). */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation registryId) {
        return intern(new ResourceLocation("minecraft", "root"), registryId);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registry + " / " + id, k -> new ResourceKey<>(registry, id));
    }

    /** location: the id within its registry. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
