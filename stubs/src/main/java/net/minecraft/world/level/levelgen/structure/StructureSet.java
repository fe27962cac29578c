// Stand-in for Minecraft's StructureSet: only what calrobex calls.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

/** Weighted structures sharing one placement, kept as the data file's JSON. */
public record StructureSet(JsonElement definition) {
    public static final Codec<StructureSet> DIRECT_CODEC = Codec.of(
            (set, ops) -> set.definition().deepCopy(), (json, ops) -> new StructureSet(json.deepCopy()));
}
