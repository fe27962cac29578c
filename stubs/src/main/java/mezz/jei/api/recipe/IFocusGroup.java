// Stand-in for JEI's IFocusGroup: the foci a recipe is laid out for.
package mezz.jei.api.recipe;


public interface IFocusGroup {
}
