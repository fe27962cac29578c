// Stand-in for JEI's IExtraIngredientRegistration: only what calrobex calls.
package mezz.jei.api.registration;

import java.util.Collection;
import net.minecraft.world.item.ItemStack;

public interface IExtraIngredientRegistration {
    void addExtraItemStacks(Collection<ItemStack> extraItemStacks);
}
