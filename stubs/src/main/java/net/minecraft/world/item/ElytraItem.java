// Stand-in for Minecraft's ElytraItem: only what calrobex calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/** Worn on the chest; glides while not worn out. Repaired with phantom membrane. */
public class ElytraItem extends Item {
    public ElytraItem(Properties properties) {
        super(properties);
    }

    public static boolean isFlyEnabled(ItemStack stack) {
        return stack.getDamageValue() < stack.getMaxDamage() - 1;
    }

    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.CHEST;
    }

    /** NeoForge: whether this worn stack lets the entity glide. */
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        return isFlyEnabled(stack);
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return repairCandidate.is(Items.PHANTOM_MEMBRANE);
    }
}
