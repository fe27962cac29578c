// Stand-in for JEI's IGuiHelper: only what calrobex calls.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack stack);

    IDrawable createDrawableItemLike(ItemLike itemLike);

    IDrawable getRecipeArrow();
}
