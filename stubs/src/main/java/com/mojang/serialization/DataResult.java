// Stand-in for Mojang DataFixerUpper's DataResult: only what calrobex calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> message;

    private DataResult(R value, Supplier<String> message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return message == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return message == null ? Optional.empty() : Optional.of(new Error<>(message)); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (message != null) throw exception.apply(message.get());
        return value;
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (message != null) onError.accept(message.get());
        return result();
    }

    @Override
    public String toString() { return message == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']"; }

    /**
     * The error holds only its message here, while the library's Error also carries a partial
     * value and a lifecycle, so resultOrPartial never gives a partial result.
     */
    public record Error<R>(Supplier<String> messageSupplier) {
    }
}
