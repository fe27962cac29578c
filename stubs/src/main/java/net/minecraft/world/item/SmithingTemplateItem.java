// Stand-in for Minecraft's SmithingTemplateItem: only what calrobex calls.
package net.minecraft.world.item;

/** An upgrade template used up in the smithing table. */
public class SmithingTemplateItem extends Item {
    public SmithingTemplateItem(Properties properties) {
        super(properties);
    }
}
