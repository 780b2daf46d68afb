// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: only what MelvaDex calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Decodes values of {@code A} from a serialized form and encodes them back
 * ({@code parse(JsonOps.INSTANCE, json)}, {@code encodeStart(JsonOps.INSTANCE, value)}).
 */
public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** This codec as the value of the named field of an object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return self.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, value).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /**
     * The named field, empty when absent. As in Minecraft 1.20.1, a value that does not decode
     * counts as absent.
     */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return DataResult.success(self.parse(ops, value).result());
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops,
                                                           Map<String, T> out) {
                if (value.isEmpty()) {
                    return DataResult.success(out);
                }
                return self.encodeStart(ops, value.get()).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** The named field, {@code defaultValue} when absent (and not written when equal to it). */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return optional.decode(ops, input).map(o -> o.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return optional.encode(Objects.equals(value, defaultValue) ? Optional.empty()
                        : Optional.ofNullable(value), ops, out);
            }
        };
    }

    /** A list of this codec's values (a JSON array). */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> one = self.parse(ops, element);
                        // Decoding stops at the first element that fails and returns only that
                        // element's message, with no value. DataFixerUpper's list codec instead
                        // goes on through the remaining elements and keeps the decoded ones as a
                        // partial result.
                        if (one.error().isPresent()) {
                            return DataResult.error(one.error().get().message());
                        }
                        out.add(one.result().orElse(null));
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> one = self.encodeStart(ops, value);
                    // Encoding also returns at the first element that fails, while
                    // DataFixerUpper's list encoder adds every element and joins all their errors
                    // into one result.
                    if (one.error().isPresent()) {
                        return DataResult.error(one.error().get().message());
                    }
                    out.add(one.result().orElse(null));
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    /** The same serialized form read as another type: {@code to} after decoding, {@code from} before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Like {@link #xmap}, where the conversion after decoding may fail. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }
        };
    }

    /** Always decodes to the supplied value and encodes to an empty object. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return MapCodec.<A>unit(value).codec();
    }

    static <A> Codec<A> unit(A value) {
        return unit(() -> value);
    }

    /** Integers within [min, max]. */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return INT.comapFlatMap(check, v -> v);
    }

    /** Floats within [min, max]. */
    static Codec<Float> floatRange(float min, float max) {
        Function<Float, DataResult<Float>> check = v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return FLOAT.comapFlatMap(check, v -> v);
    }

    Codec<String> STRING = Primitive.of(DynamicOps::getStringValue, DynamicOps::createString);
    Codec<Boolean> BOOL = Primitive.of(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<Integer> INT = Primitive.of((ops, t) -> ops.getNumberValue(t).map(Number::intValue),
            DynamicOps::createNumeric);
    Codec<Float> FLOAT = Primitive.of((ops, t) -> ops.getNumberValue(t).map(Number::floatValue),
            DynamicOps::createNumeric);

    /** The primitive codecs, read and written through the ops' own getters and creators. */
    final class Primitive<A> implements Codec<A> {
        interface Read<A> {
            <T> DataResult<A> read(DynamicOps<T> ops, T input);
        }

        interface Write<A> {
            <T> T write(DynamicOps<T> ops, A value);
        }

        private final Read<A> read;
        private final Write<A> write;

        private Primitive(Read<A> read, Write<A> write) {
            this.read = read;
            this.write = write;
        }

        static <A> Primitive<A> of(ReadFn<A> read, WriteFn<A> write) {
            return new Primitive<>(new Read<>() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> DataResult<A> read(DynamicOps<T> ops, T input) {
                    return read.read((DynamicOps<Object>) ops, input);
                }
            }, new Write<>() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> T write(DynamicOps<T> ops, A value) {
                    return (T) write.write((DynamicOps<Object>) ops, value);
                }
            });
        }

        /** Non-generic shapes so that the constants can be written with method references. */
        interface ReadFn<A> {
            DataResult<A> read(DynamicOps<Object> ops, Object input);
        }

        interface WriteFn<A> {
            Object write(DynamicOps<Object> ops, A value);
        }

        @Override
        public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
            return read.read(ops, input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
            return DataResult.success(write.write(ops, input));
        }
    }
}
