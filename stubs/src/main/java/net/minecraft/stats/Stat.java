// Stand-in for Minecraft's Stat: only what calrobex calls.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {

    public T getValue() { return value; }
}
