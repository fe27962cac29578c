// Stand-in for JEI's IFocus: the ingredient a player looks up, and in which role.
package mezz.jei.api.recipe;


public interface IFocus<V> {
}
