// Stand-in for JEI's ISubtypeInterpreter: only what calrobex implements.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    /** Data telling subtypes of one item apart; null when the ingredient has no subtype. */
    Object getSubtypeData(T ingredient, UidContext context);

    @Deprecated
    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
