// Stand-in for Mojang DataFixerUpper's MapCodec: only what calrobex calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Encodes a value as the fields of a JSON object (host side: {@link #of}). */
public abstract class MapCodec<A> {
    public abstract JsonObject encodeFields(A value, DynamicOps<?> ops);

    public abstract A decodeFields(JsonObject fields, DynamicOps<?> ops);

    /**
     * The real MapCodec.of takes a MapEncoder and MapDecoder, not plain functions.
     */
    public static <A> MapCodec<A> of(BiFunction<A, DynamicOps<?>, JsonObject> encoder, BiFunction<JsonObject, DynamicOps<?>, A> decoder) {
        return new MapCodec<>() {
            public JsonObject encodeFields(A value, DynamicOps<?> ops) { return encoder.apply(value, ops); }

            public A decodeFields(JsonObject fields, DynamicOps<?> ops) { return decoder.apply(fields, ops); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) { return of((ignored, ops) -> new JsonObject(), (fields, ops) -> value.get()); }
}
