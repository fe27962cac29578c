// Stand-in for Mojang DataFixerUpper's JsonOps: only what calrobex calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    /**
     * The real JsonOps takes a compressed flag; this one has none.
     */
    protected JsonOps() {
    }

    public JsonElement fromJson(JsonElement json) { return json; }

    public JsonElement toJson(JsonElement value) { return value; }

    @Override
    public String toString() { return "JSON"; }
}
