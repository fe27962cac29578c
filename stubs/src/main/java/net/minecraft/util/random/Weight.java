// Stand-in for Minecraft's Weight: only what calrobex calls.
package net.minecraft.util.random;

public record Weight(int value) {
    public static Weight of(int weight) {
        if (weight < 0) throw new IllegalArgumentException("Weight should be >= 0");
        return new Weight(weight);
    }

    public int asInt() { return value; }
}
