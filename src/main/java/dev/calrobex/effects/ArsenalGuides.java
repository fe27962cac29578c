/*
 * Holds a fixed table of the trait flags each guide name lists and answers membership queries
 * against it.
 */
package dev.calrobex.effects;

import java.util.Map;
import java.util.Set;

public final class ArsenalGuides {
    private static final Map<String, Set<String>> GUIDES = Map.of(
            "flight", Set.of("elastic", "aquatic", "energizing", "heated", "streamlined", "weatherproof", "sunfed", "webbed"),
            "spear", Set.of("elastic", "aquatic", "webbed"),
            "buckler", Set.of("streamlined", "webbed"),
            "warpickhead", Set.of("conductive", "magnetic"),
            "crowbillhead", Set.of("conductive", "magnetic"),
            "sicklehead", Set.of("regrowth"),
            "scythehead", Set.of("regrowth"));
    private ArsenalGuides(){}
    /**
     * An unknown guide name has no flags, so the query answers false instead of failing.
     */
    public static boolean has(String guide,String flag){return GUIDES.getOrDefault(guide,Set.of()).contains(flag);}
}
