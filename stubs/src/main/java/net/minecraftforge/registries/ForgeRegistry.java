// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistry: one registry's store, seen both ways.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The store of one registry, both Forge's {@link IForgeRegistry} and Minecraft's {@link Registry}: ids to
 * values in registration order, values to ids by identity, and one {@link Holder.Reference} per id (a
 * data-driven entry may have a key whose value is bound later). Every store lives in one table by registry id,
 * so {@code ForgeRegistries.BLOCKS}, {@code BuiltInRegistries.f_256975_} and
 * {@code registryAccess().registryOrThrow(Registries.BLOCK)} are the same object.
 */
public class ForgeRegistry<T> implements IForgeRegistry<T>, Registry<T> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new LinkedHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    /** The store for a registry key, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> ForgeRegistry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (ForgeRegistry<T>) ALL.computeIfAbsent(key.m_135782_(),
                k -> new ForgeRegistry<>((ResourceKey<Registry<T>>) key));
    }

    /** The store with this registry id, null when none was made. */
    public static synchronized ForgeRegistry<?> byId(ResourceLocation registryId) {
        return ALL.get(registryId);
    }

    /** Every store, in the order they were made. */
    public static synchronized List<ForgeRegistry<?>> all() {
        return new ArrayList<>(ALL.values());
    }

    @Override
    public ResourceKey<Registry<T>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation id, T value) {
        if (value == null) {
            throw new NullPointerException("Null value for " + id + " in " + key.m_135782_());
        }
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in " + key.m_135782_());
        }
        byId.put(id, value);
        byValue.putIfAbsent(value, id);
        holder(id).bindValue(value);
    }

    /** Makes an entry known by key only (a data file names it; its value may come later). */
    public synchronized Holder.Reference<T> declare(ResourceLocation id) {
        return holder(id);
    }

    private Holder.Reference<T> holder(ResourceLocation id) {
        return holders.computeIfAbsent(id, i -> new Holder.Reference<>(ResourceKey.m_135785_(key, i), null));
    }

    @Override
    public synchronized T getValue(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Collection<T> getValues() {
        return Collections.unmodifiableList(new ArrayList<>(byId.values()));
    }

    @Override
    public Iterator<T> iterator() {
        return getValues().iterator();
    }

    // ---- Minecraft's side

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        return getValue(id);
    }

    @Override
    public T m_6246_(ResourceKey<T> entry) {
        return entry == null ? null : getValue(entry.m_135782_());
    }

    /** The entry with a value under this key (an entry a data file only names is not one). */
    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entry) {
        Holder.Reference<T> h = holders.get(entry.m_135782_());
        return h != null && h.isBound() ? Optional.of(h) : Optional.empty();
    }

    /** The entry under this key, bound or only named by a data file (what a lookup gives while data loads). */
    private synchronized Optional<Holder.Reference<T>> lookup(ResourceKey<T> entry) {
        return Optional.ofNullable(holders.get(entry.m_135782_()));
    }

    @Override
    public synchronized Holder<T> m_263177_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.m_205709_(value) : holders.get(id);
    }

    /** A lookup that also finds entries a data file names before any value is bound to them. */
    @Override
    public HolderGetter<T> m_255303_() {
        return this::lookup;
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + " (" + byId.size() + ")]";
    }
}
