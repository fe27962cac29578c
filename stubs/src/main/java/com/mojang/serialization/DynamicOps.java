// Stand-in for Mojang DataFixerUpper's DynamicOps: only what calrobex calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * A serialized form. Here every codec works on Gson trees, so an ops only converts between its
 * form and JSON (host side: fromJson/toJson).
 */
public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);

    /**
     * The real DynamicOps declares empty() abstract; here it converts JSON null.
     */
    default T empty() { return fromJson(com.google.gson.JsonNull.INSTANCE); }
}
