// Stand-in for Minecraft's WeightedEntry: only what calrobex calls.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight getWeight();

    abstract class IntrusiveBase implements WeightedEntry {
        private final Weight weight;

        public IntrusiveBase(int weight) { this.weight = Weight.of(weight); }

        public Weight getWeight() { return weight; }
    }
}
