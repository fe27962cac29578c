/*
 * Turns the stored magic_emission of ToolItem stacks into a multiplier from 1 up to just under 3,
 * for behaviors triggered through a BehaviorEvents context.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.ToolItem;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;

public final class MagicScaling {
    private MagicScaling() {}

    public static double emission(ItemStack stack) {
        return stack.getItem() instanceof ToolItem ? PartStats.data(stack).getCompound("properties").getDouble("magic_emission") : 0;
    }

    public static double armor(LivingEntity actor) {
        double total = 0;
        for (ItemStack piece : actor.getArmorSlots()) total += emission(piece);
        return total;
    }

    /**
     * Saturating curve: emission 0 or less gives 1, emission 40 gives 1 + 80 / 80 = 2, and larger
     * values approach 3.
     */
    public static double factor(double emission) {
        return 1 + 2 * Math.max(0, emission) / (40 + Math.max(0, emission));
    }

    /**
     * Arrow hosts add the firing weapon's emission to the active stack's emission. Otherwise,
     * armor-hit and passive triggers with an actor replace it with the sum over all armor pieces.
     */
    public static double factor(BehaviorEvents.Context context) {
        double emission = emission(GearEffects.active(context));
        if (context.host() instanceof AbstractArrow arrow && arrow.getWeaponItem() != null) emission += emission(arrow.getWeaponItem());
        else if (context.actor() != null && (context.trigger() == BehaviorEvents.Trigger.ARMOR_HIT
            || context.trigger() == BehaviorEvents.Trigger.PASSIVE)) {
            emission = armor(context.actor());
        }
        return factor(emission);
    }
}
