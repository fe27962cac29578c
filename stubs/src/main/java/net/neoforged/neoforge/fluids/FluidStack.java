// Stand-in for NeoForge's FluidStack: only what calrobex calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** An amount (millibuckets) of one fluid. */
public class FluidStack {
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return fluid; }

    public FluidType getFluidType() { return FluidType.of(fluid); }

    public boolean isEmpty() { return amount <= 0 || fluid == Fluids.EMPTY; }
}
