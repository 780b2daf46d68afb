// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: only what the stand-in's codecs use.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Reads and writes one serialized form {@code T} (JSON here, see {@link JsonOps}). */
public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** An object with these fields, in order. */
    T createMap(Map<String, T> fields);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The fields of an object, in order. */
    DataResult<Map<String, T>> getMap(T input);
}
