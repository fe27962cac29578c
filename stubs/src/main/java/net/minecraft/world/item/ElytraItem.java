// Stand-in for Minecraft's ElytraItem: only what calrobex calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/** Worn on the chest; glides while not worn out. Repaired with phantom membrane. */
public class ElytraItem extends Item {
    public ElytraItem(Properties properties) {
        super(properties);
    }

    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.CHEST;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return repairCandidate.is(Items.PHANTOM_MEMBRANE);
    }
}
