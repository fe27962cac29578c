// Stand-in for Minecraft's EntityDataSerializer: only what calrobex calls.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T copy(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copier) {
        return copier::apply;
    }
}
