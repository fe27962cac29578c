// Stand-in for JEI's IRecipeSlotsView: the slots of a laid-out recipe, handed to draw and tooltips.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<? extends IRecipeSlotView> getSlotViews();
}
