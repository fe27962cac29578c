// Stand-in for JEI's IJeiRuntime: only what calrobex calls.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
