// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.StateDefinition: only what MelvaDex calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The properties of an owner (a block) and its states. States are made on demand and kept, one instance
 * per combination of values, so that states compare with {@code ==} as the game's do.
 */
public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final S first;

    private StateDefinition(O owner, List<Property<?>> properties,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = Collections.unmodifiableList(properties);
        this.factory = factory;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) {
            values.put(p, p.m_6908_().get(0));
        }
        this.first = state(values);
    }

    /** any(): the state with every property at its first value. */
    public S m_61090_() {
        return first;
    }

    /** getProperty(name), or null. */
    public Property<?> m_61081_(String name) {
        for (Property<?> p : properties) {
            if (p.m_61708_().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The one state with these values (a map over exactly this definition's properties). */
    synchronized S state(Map<Property<?>, Comparable<?>> values) {
        S s = states.get(values);
        if (s == null) {
            Map<Property<?>, Comparable<?>> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
            s = factory.apply(owner, copy);
            states.put(copy, s);
        }
        return s;
    }

    /** Collects the properties in {@code Block.createBlockStateDefinition}. */
    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /** add(properties...). */
        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> p : added) {
                for (Property<?> q : properties) {
                    if (q.m_61708_().equals(p.m_61708_())) {
                        throw new IllegalArgumentException("duplicate property " + p.m_61708_() + " on " + owner);
                    }
                }
                properties.add(p);
            }
            return this;
        }

        /** Builds the definition; {@code factory} makes one state from its owner and values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties), factory);
        }
    }
}
