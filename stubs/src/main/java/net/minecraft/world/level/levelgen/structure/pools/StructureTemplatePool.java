// Stand-in for Minecraft's StructureTemplatePool: only what calrobex calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

/** A jigsaw template pool, kept as the data file's JSON. */
public record StructureTemplatePool(JsonElement definition) {
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = Codec.of(
            (pool, ops) -> pool.definition().deepCopy(), (json, ops) -> new StructureTemplatePool(json.deepCopy()));
}
