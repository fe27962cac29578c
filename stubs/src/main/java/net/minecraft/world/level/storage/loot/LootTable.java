// Stand-in for Minecraft's LootTable: only what calrobex calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/**
 * A loot table kept as its data file's JSON (pools, entries, functions); the stand-in reads it
 * back but does not roll it.
 */
public record LootTable(JsonElement definition) {
    public static final LootTable EMPTY = new LootTable(new JsonObject());
    /**
     * Minecraft decodes and checks pools and functions; any JSON passes here.
     */
    public static final Codec<LootTable> DIRECT_CODEC = Codec.of(
            (table, ops) -> table.definition().deepCopy(), (json, ops) -> new LootTable(json.deepCopy()));
}
