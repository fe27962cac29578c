// Stand-in for Minecraft's ItemPropertyFunction: a model property value of a stack for a holder.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemPropertyFunction {
    float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
