// Stand-in for Minecraft's SuspiciousStewEffects: only what calrobex calls.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public record SuspiciousStewEffects(List<Entry> effects) {
    public static final SuspiciousStewEffects EMPTY = new SuspiciousStewEffects(List.of());
    /** [{"id": effect, "duration": ticks}]. */
    public static final Codec<SuspiciousStewEffects> CODEC = Codec.of((stew, ops) -> {
        JsonArray list = new JsonArray();
        for (Entry entry : stew.effects) {
            JsonObject json = new JsonObject();
            json.addProperty("id", entry.effect().unwrapKey().orElseThrow().location().toString());
            json.addProperty("duration", entry.duration());
            list.add(json);
        }
        return list;
    }, (json, ops) -> {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            ResourceLocation id = ResourceLocation.parse(element.getAsJsonObject().get("id").getAsString());
            entries.add(new Entry(BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow(() -> new IllegalArgumentException("Unknown effect " + id)),
                    element.getAsJsonObject().has("duration") ? element.getAsJsonObject().get("duration").getAsInt() : 160));
        }
        return new SuspiciousStewEffects(entries);
    });

    public SuspiciousStewEffects {
        effects = List.copyOf(effects);
    }

    public record Entry(Holder<MobEffect> effect, int duration) {
    }
}
