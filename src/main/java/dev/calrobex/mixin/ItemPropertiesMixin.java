/*
 * Each registration runs the original method while holding the ItemProperties class monitor, so
 * calls from different threads cannot interleave their updates to the static property registries.
 * Any other code that locks ItemProperties.class shares the same lock and waits on it too.
 */
package dev.calrobex.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;

/** Serializes item property registrations on the ItemProperties class lock. */
@Mixin(ItemProperties.class)
public abstract class ItemPropertiesMixin {
    /**
     * The descriptor selects the per-item register overload.
     */
    @WrapMethod(method = "register(Lnet/minecraft/world/item/Item;Lnet/minecraft/resources/ResourceLocation;"
        + "Lnet/minecraft/client/renderer/item/ItemPropertyFunction;)V")
    private static void calrobex$register(Item item, ResourceLocation name, ItemPropertyFunction property,
        Operation<Void> original) {
        synchronized (ItemProperties.class) {
            original.call(item, name, property);
        }
    }

    @WrapMethod(method = "registerGeneric(Lnet/minecraft/resources/ResourceLocation;"
        + "Lnet/minecraft/client/renderer/item/ItemPropertyFunction;)Lnet/minecraft/client/renderer/item/ItemPropertyFunction;")
    private static ItemPropertyFunction calrobex$registerGeneric(ResourceLocation name,
        ItemPropertyFunction property, Operation<ItemPropertyFunction> original) {
        synchronized (ItemProperties.class) {
            // The function returned by the generic registration is passed back unchanged from
            // inside the lock.
            return original.call(name, property);
        }
    }
}
