// Stand-in for JEI's IIngredientType: the kind of an ingredient, by its class.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
