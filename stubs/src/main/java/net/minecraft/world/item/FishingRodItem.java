// Stand-in for Minecraft's FishingRodItem: only what calrobex calls (casting is not rebuilt).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getEnchantmentValue() {
        return 1;
    }
}
