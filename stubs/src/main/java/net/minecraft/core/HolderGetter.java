// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderGetter: only what MelvaDex calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Looks up a registry's entries by key. */
public interface HolderGetter<T> {
    /** get(key): the entry, empty when the registry has no such key. */
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);

    /** getOrThrow(key): the entry; throws when the registry has no such key. */
    default Holder.Reference<T> m_255043_(ResourceKey<T> key) {
        return m_254902_(key).orElseThrow(() -> new IllegalStateException("Missing element " + key.m_135782_()));
    }
}
