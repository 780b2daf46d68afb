// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.EnumProperty: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** A property over some constants of an enum, each named by its lower-case constant name. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    /** create: every constant of {@code type}. */
    public static <T extends Enum<T> & net.minecraft.util.StringRepresentable> EnumProperty<T> m_61587_(String name,
            Class<T> type) {
        return of(name, type);
    }

    /** Every constant of {@code type} (the stand-in's own factory). */
    public static <T extends Enum<T>> EnumProperty<T> of(String name, Class<T> type) {
        return new EnumProperty<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> of(String name, Class<T> type, T... values) {
        return new EnumProperty<>(name, type, Arrays.asList(values));
    }

    @Override
    public List<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        if (value instanceof net.minecraft.util.StringRepresentable named) {
            return named.m_7912_();
        }
        return value.name().toLowerCase(Locale.ROOT);
    }
}
