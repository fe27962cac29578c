// Stand-in for NeoForge's IReductionFunction: only what calrobex calls.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    /** Returns the new reduction given the container and the reduction so far. */
    float modify(DamageContainer container, float reductionIn);
}
