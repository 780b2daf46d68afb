// Stand-in for Minecraft 1.20.1's net.minecraft.core.Holder: only what MelvaDex calls.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** A value as a registry holds it: with its key (a {@link Reference}) or bare (a direct holder). */
public interface Holder<T> {
    /** value(): the held value. */
    T m_203334_();

    /** unwrapKey(): the key, empty for a direct holder. */
    Optional<ResourceKey<T>> m_203543_();

    /** is(key): whether this is the entry with that key. */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k.equals(key)).orElse(false);
    }

    /** is(id): whether this is the entry with that id. */
    default boolean m_203373_(ResourceLocation id) {
        return m_203543_().map(k -> k.m_135782_().equals(id)).orElse(false);
    }

    /** is(tag): whether this entry's id is in the tag. */
    default boolean m_203656_(TagKey<T> tag) {
        return m_203543_().map(k -> tag.contains(k.m_135782_())).orElse(false);
    }

    /** direct(value): a holder with no key. */
    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value);
    }

    /** A holder not in any registry. */
    final class Direct<T> implements Holder<T> {
        private final T value;

        Direct(T value) {
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    /** A registry's entry: its key and (once registered) its value. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = Objects.requireNonNull(key);
            this.value = value;
        }

        /** key() */
        public ResourceKey<T> m_205785_() {
            return key;
        }

        @Override
        public T m_203334_() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key.m_135782_() + "'");
            }
            return value;
        }

        /** Whether a value is bound yet (data-driven entries may have only their key). */
        public boolean isBound() {
            return value != null;
        }

        /** Binds the value the registry now holds under this key. */
        public void bindValue(T newValue) {
            value = newValue;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key.m_135782_() + "=" + value + "}";
        }
    }
}
