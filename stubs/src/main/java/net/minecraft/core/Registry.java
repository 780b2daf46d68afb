// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: only what MelvaDex calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry seen from Minecraft's side: values by id and ids by value. Every registry here is a
 * {@link net.minecraftforge.registries.ForgeRegistry}, which is also Forge's view of the same store.
 */
public interface Registry<T> extends Iterable<T> {
    /** key(): this registry's own key. */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** getKey(value): its id, null when not registered. */
    ResourceLocation m_7981_(T value);

    /** get(id): the value, null when absent. */
    T m_7745_(ResourceLocation id);

    /** get(key): the value, null when absent. */
    T m_6246_(ResourceKey<T> key);

    /** getHolder(key): the entry, empty when absent. */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** getHolderOrThrow(key): the entry; throws when absent. */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in "
                + m_123023_().m_135782_() + ": " + key.m_135782_()));
    }

    /** wrapAsHolder(value): the value's entry, or a direct holder when it is not registered. */
    Holder<T> m_263177_(T value);

    /** asLookup(): this registry as a {@link HolderGetter}. */
    HolderGetter<T> m_255303_();
}
