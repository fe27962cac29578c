// Stand-in for NeoForge's FluidType: only what calrobex calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/** A fluid's physical properties; here only its temperature in kelvin. */
public class FluidType {
    public static final FluidType EMPTY = new FluidType(300);
    public static final FluidType WATER = new FluidType(300);
    public static final FluidType LAVA = new FluidType(1300);
    private final int temperature;

    public FluidType(int temperature) {
        this.temperature = temperature;
    }

    /** The vanilla fluids' types; other fluids get room temperature. */
    public static FluidType of(Fluid fluid) {
        if (fluid == Fluids.LAVA) return LAVA;
        if (fluid == Fluids.WATER) return WATER;
        return EMPTY;
    }

    public int getTemperature(FluidStack stack) { return temperature; }
}
