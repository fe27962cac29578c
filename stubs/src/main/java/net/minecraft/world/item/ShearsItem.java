// Stand-in for Minecraft's ShearsItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Blocks;

/** Cuts cobwebs and leaves quickly. */
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    public static Tool createToolProperties() {
        // Lacks Minecraft's wool and vine speed rules.
        return new Tool(List.of(Tool.Rule.minesAndDrops(List.of(Blocks.COBWEB), 15.0F),
                Tool.Rule.overrideSpeed(BlockTags.LEAVES, 15.0F)), 1.0F, 1);
    }
}
