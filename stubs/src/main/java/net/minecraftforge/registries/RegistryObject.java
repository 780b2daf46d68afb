// Stand-in for Forge 47's net.minecraftforge.registries.RegistryObject: only what MelvaDex calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry by id, looked up in its registry when asked (so it is present once the register step ran). */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ForgeRegistry<?> registry;
    private T value;

    private RegistryObject(ResourceLocation id, ForgeRegistry<?> registry) {
        this.id = Objects.requireNonNull(id);
        this.registry = registry;
    }

    /** The entry with this id in a Forge registry. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation id, IForgeRegistry<T> registry) {
        return new RegistryObject<>(id, ForgeRegistry.of(registry.getRegistryKey()));
    }

    /** The entry with this id in the registry with this key. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation id,
            ResourceKey<? extends Registry<T>> registryKey, String modId) {
        return new RegistryObject<>(id, ForgeRegistry.of(registryKey));
    }

    /** The value; throws when the registry has no entry with this id (yet). */
    @Override
    public T get() {
        T v = lookup();
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private synchronized T lookup() {
        if (value == null) {
            value = (T) registry.getValue(id);
        }
        return value;
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) (ResourceKey<?>) registry.getRegistryKey(),
                id);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
