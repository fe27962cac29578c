// Stand-in for Minecraft's EnchantmentHelper: only what calrobex calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * The few enchantment effects the stand-in knows, found by enchantment id path: unbreaking
 * (durability), sharpness (damage) and fire_aspect (post-attack). Others carry no effect.
 */
public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /** Host side: the level of the enchantment on the stack whose id path is the given name. */
    public static int levelByName(ItemStack stack, String path) {
        int level = 0;
        for (var entry : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet())
            if (entry.getKey().unwrapKey().map(key -> key.location().getPath().equals(path)).orElse(false))
                level = Math.max(level, entry.getValue());
        return level;
    }

    /** Unbreaking skips each point of wear with chance level / (level + 1). */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        int unbreaking = levelByName(stack, "unbreaking");
        if (unbreaking <= 0 || damage <= 0) return damage;
        int kept = 0;
        for (int i = 0; i < damage; i++)
            if (level.getRandom().nextInt(unbreaking + 1) == 0) kept++;
        return kept;
    }

    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        int sharpness = levelByName(weapon, "sharpness");
        return sharpness > 0 ? damage + 0.5F * sharpness + 0.5F : damage;
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack weapon) {
        int fireAspect = levelByName(weapon, "fire_aspect");
        if (fireAspect > 0) target.igniteForSeconds(4.0F * fireAspect);
    }
}
