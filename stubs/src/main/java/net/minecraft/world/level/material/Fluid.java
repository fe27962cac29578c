// Stand-in for Minecraft's Fluid: only what calrobex calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

/** A fluid type; its default state is its source. */
public class Fluid {
    private final FluidState defaultState = new FluidState(this, true);

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.holderOf(this).map(holder -> holder.is(tag)).orElse(false);
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        // Minecraft's fluids have a holder from construction; here an unregistered fluid throws.
        return BuiltInRegistries.FLUID.holderOf(this).orElseThrow(() -> new IllegalStateException("Fluid not registered: " + this));
    }

    @Override public String toString() {
        return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}";
    }
}
