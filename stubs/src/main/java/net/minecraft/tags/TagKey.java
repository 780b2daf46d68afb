// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey: only what MelvaDex calls.
package net.minecraft.tags;

import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag of one registry: its members are the set of ids read from the data's tag files ({@link TagLoader}). */
public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = Objects.requireNonNull(registry);
        this.location = Objects.requireNonNull(location);
    }

    /** create(registry, id) */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** The ids in this tag (empty when no data defines it). */
    public Set<ResourceLocation> members() {
        return TagLoader.members(registry.m_135782_(), location);
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return members().contains(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.location.equals(location)
                && t.registry.m_135782_().equals(registry.m_135782_());
    }

    @Override
    public int hashCode() {
        return 31 * registry.m_135782_().hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
