// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Property: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A named block state property with a finite, ordered list of values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /** getName. */
    public String m_61708_() {
        return name;
    }

    /** getValueClass. */
    public Class<T> m_61709_() {
        return type;
    }

    /** getPossibleValues, in order. */
    public abstract List<T> m_6908_();

    /** getName(value): the value as written in a state string. */
    public abstract String m_6940_(T value);

    /** getValue(String): the value with that name, if any. */
    public Optional<T> m_6215_(String text) {
        for (T v : m_6908_()) {
            if (m_6940_(v).equals(text)) {
                return Optional.of(v);
            }
        }
        return Optional.empty();
    }

    /** The value after {@code value}, wrapping round. */
    public T next(T value) {
        List<T> all = m_6908_();
        int i = all.indexOf(value);
        return all.get((i + 1) % all.size());
    }

    @Override
    public String toString() {
        return name;
    }
}
