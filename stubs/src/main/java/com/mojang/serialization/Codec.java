// Stand-in for Mojang DataFixerUpper's Codec: only what calrobex calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.function.Function;

/**
 * Turns values into JSON trees and back (any DynamicOps converts from and to JSON). Host side:
 * {@link #of(JsonEncoder, JsonDecoder)} makes a codec from two JSON functions; the ops are passed
 * so a codec may reach registries through {@code RegistryOps}.
 */
public interface Codec<A> {
    Codec<String> STRING = of((value, ops) -> new JsonPrimitive(value), (json, ops) -> json.getAsString());
    Codec<Integer> INT = of((value, ops) -> new JsonPrimitive(value), (json, ops) -> json.getAsInt());
    Codec<Boolean> BOOL = of((value, ops) -> new JsonPrimitive(value), (json, ops) -> json.getAsJsonPrimitive().isNumber()
            ? json.getAsNumber().intValue() != 0 : json.getAsBoolean());

    JsonElement encodeJson(A value, DynamicOps<?> ops);

    A decodeJson(JsonElement json, DynamicOps<?> ops);

    /**
     * This and parse turn any RuntimeException, such as one thrown inside an xmap function, into
     * an error result, whereas DataFixerUpper lets an exception from a mapping function reach the
     * caller.
     */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJson(encodeJson(value, ops)));
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Could not encode " + value + ": " + exception.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodeJson(ops.toJson(input), ops));
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Could not decode " + input + ": " + exception.getMessage());
        }
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of((value, ops) -> self.encodeJson(from.apply(value), ops), (json, ops) -> to.apply(self.decodeJson(json, ops)));
    }

    static <A> Codec<A> of(JsonEncoder<A> encoder, JsonDecoder<A> decoder) {
        return new Codec<>() {
            public JsonElement encodeJson(A value, DynamicOps<?> ops) { return encoder.encode(value, ops); }

            public A decodeJson(JsonElement json, DynamicOps<?> ops) { return decoder.decode(json, ops); }
        };
    }

    static <A> Codec<A> unit(A value) { return of((ignored, ops) -> new JsonObject(), (json, ops) -> value); }

    @FunctionalInterface
    interface JsonEncoder<A> {
        JsonElement encode(A value, DynamicOps<?> ops);
    }

    @FunctionalInterface
    interface JsonDecoder<A> {
        A decode(JsonElement json, DynamicOps<?> ops);
    }
}
