// Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla content calrobex names.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    /** Content classes register into BuiltInRegistries from their static initialisers; this is their order. */
    private static final List<String> CONTENT = List.of(
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.item.ArmorMaterials",
            "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType",
            "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.item.CreativeModeTabs");
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                // Minecraft's bootstrap also freezes and checks the built-in registries; this stub
                // only runs these classes' initialisers.
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException absent) {
                // Content nobody names has no stand-in class; nothing to register.
            }
        }
    }
}
