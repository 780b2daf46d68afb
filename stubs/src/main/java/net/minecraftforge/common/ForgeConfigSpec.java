// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec: only what MelvaDex calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

/**
 * A config's layout: values at dotted paths, each with its default, comment and (for numbers) range. Values are
 * held in memory; {@link #read} takes them from the config's file, {@link #write} lays them out for it, and a
 * value the mod sets is saved at once (through the saver its {@code ModConfig} gives).
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    /** The comments of the sections, by dotted path. */
    private final Map<String, String> sectionComments;
    private Runnable saver = () -> {};

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = Collections.unmodifiableList(values);
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) {
            v.spec = this;
        }
    }

    /** What saves the values when one is set (the config's file). */
    public void setSaver(Runnable saver) {
        this.saver = saver;
    }

    /**
     * Takes each value from a read config. One that is missing or that the spec can't take (the wrong type,
     * outside its range, not one of its enum's names) is put back to its default.
     * @return whether any was put back, so that the file needs rewriting
     */
    public boolean read(UnmodifiableConfig config) {
        boolean corrected = false;
        for (ConfigValue<?> v : values) {
            corrected |= !v.take(config.get(v.path));
        }
        return corrected;
    }

    /** Lays out every value under its section, with the comments, as the config's file holds them. */
    public void write(CommentedConfig config) {
        for (ConfigValue<?> v : values) {
            config.set(v.path, v.value instanceof Enum<?> e ? e.name() : v.value);
            if (v.comment != null) {
                config.setComment(v.path, v.comment);
            }
        }
        sectionComments.forEach(config::setComment);
    }

    /** Builds a spec: {@code push}/{@code pop} open and close sections; a comment goes to the next value or section. */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = " " + String.join("\n ", lines);
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            if (comment != null) {
                sectionComments.put(String.join(".", path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(fullPath(name), defaultValue));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(fullPath(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(name), defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(fullPath(name), defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values), new LinkedHashMap<>(sectionComments));
        }

        private String fullPath(String name) {
            List<String> parts = new ArrayList<>(path);
            parts.add(name);
            return String.join(".", parts);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    /** One value: its dotted path, default and current value. */
    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        String comment;
        private ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Sets the value and saves the config, as Forge does. */
        public void set(T newValue) {
            value = newValue;
            spec.saver.run();
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getPath() {
            return path;
        }

        /** The value a file's entry stands for, or null when the spec can't take it. */
        @SuppressWarnings("unchecked")
        T accept(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        /** Takes a file's entry, or the default when it can't; false in that case. */
        private boolean take(Object raw) {
            T taken = raw == null ? null : accept(raw);
            value = taken == null ? defaultValue : taken;
            return taken != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    /** A number in [min, max]; {@code set} clamps into the range. */
    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer newValue) {
            super.set(Math.max(min, Math.min(max, newValue)));
        }

        /** A whole number (TOML gives Integer or Long) in the range. */
        @Override
        Integer accept(Object raw) {
            return (raw instanceof Integer || raw instanceof Long) && raw instanceof Number n
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null;
        }
    }

    /** A number in [min, max]; {@code set} clamps into the range. */
    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double newValue) {
            super.set(Math.max(min, Math.min(max, newValue)));
        }

        /** Any number in the range (TOML reads {@code 450} as a whole number). */
        @Override
        Double accept(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue);
        }

        /** One of the enum's names. */
        @Override
        E accept(Object raw) {
            for (E e : getDefault().getDeclaringClass().getEnumConstants()) {
                if (e.name().equals(raw)) {
                    return e;
                }
            }
            return null;
        }
    }
}
