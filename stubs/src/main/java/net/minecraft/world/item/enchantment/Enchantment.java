// Stand-in for Minecraft's Enchantment: only what calrobex calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment's name and level cap; its effects live in EnchantmentHelper by id. */
public record Enchantment(Component description, int maxLevel) {
}
