// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryOps: only what MelvaDex calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

/** A DynamicOps that also reaches the registries, so that codecs can look entries up while decoding. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final Function<ResourceKey<? extends Registry<?>>, Optional<? extends HolderGetter<?>>> lookup;

    private RegistryOps(DynamicOps<T> delegate,
                        Function<ResourceKey<? extends Registry<?>>, Optional<? extends HolderGetter<?>>> lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    /** {@code delegate} (e.g. JsonOps.INSTANCE) with the registries {@code lookup} finds by registry key. */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate,
            Function<ResourceKey<? extends Registry<?>>, Optional<? extends HolderGetter<?>>> lookup) {
        return new RegistryOps<>(delegate, lookup);
    }

    /**
     * {@code delegate} with the registries of {@code access}; entries a data file only names yet are found
     * too (their values are bound when they load), so data files may name each other in any order.
     */
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, RegistryAccess access) {
        return create(delegate, key -> Optional.of(lookup(access, key)));
    }

    private static <E> HolderGetter<E> lookup(RegistryAccess access, ResourceKey<? extends Registry<?>> key) {
        @SuppressWarnings("unchecked")
        Registry<E> registry = access.m_175515_((ResourceKey<? extends Registry<? extends E>>) key);
        return registry.m_255303_();
    }

    /** The lookup of one registry, empty when the ops do not know it. */
    @SuppressWarnings("unchecked")
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registry) {
        return lookup.apply(registry).map(g -> (HolderGetter<E>) g);
    }

    /**
     * retrieveGetter(registry): a record field, read from no key, that gives the registry's lookup
     * from the RegistryOps that decodes (a biome source takes its biomes so).
     */
    public static <E, O> RecordCodecBuilder<O, HolderGetter<E>> m_255175_(
            ResourceKey<? extends Registry<? extends E>> registry) {
        return RecordCodecBuilder.fromOps(ops -> ops instanceof RegistryOps<?> r
                ? r.<E>getter(registry).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry: " + registry))
                : DataResult.error(() -> "Not a registry ops"));
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createNumeric(Number value) {
        return delegate.createNumeric(value);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public T createList(Stream<T> values) {
        return delegate.createList(values);
    }

    @Override
    public T createMap(Map<String, T> fields) {
        return delegate.createMap(fields);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }
}
