// Stand-in for Minecraft's Fluids: only what calrobex calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    private Fluids() {}

    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private static Fluid register(String name) {
        Fluid fluid = new Fluid();
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
