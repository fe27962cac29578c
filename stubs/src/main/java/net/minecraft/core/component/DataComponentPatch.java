// Stand-in for Minecraft's DataComponentPatch: only what calrobex calls.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A stack's changes over its item's default components: a value set, or Optional.empty() for a
 * removed default. Equal when the changes are equal by value.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    private final Map<DataComponentType<?>, Optional<?>> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    /** Null when the patch does not touch the type; Optional.empty() when it removes it. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) changes.get(type);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }

    public int size() {
        return changes.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataComponentPatch patch && changes.equals(patch.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        changes.forEach((type, value) -> {
            if (text.length() > 1) text.append(", ");
            text.append(value.isPresent() ? "" : "!").append(type);
            value.ifPresent(present -> text.append("=>").append(present));
        });
        return text.append('}').toString();
    }
}
