// Stand-in for Minecraft's ItemAttributeModifiers: only what calrobex calls.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Attribute modifiers an item gives while worn or held in a slot group. */
public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);
    /** {"modifiers": [{"type", "id", "amount", "operation", "slot"}], "show_in_tooltip"}. */
    public static final Codec<ItemAttributeModifiers> CODEC = Codec.of((value, ops) -> {
        JsonArray list = new JsonArray();
        for (Entry entry : value.modifiers) {
            JsonObject json = new JsonObject();
            json.addProperty("type", entry.attribute().unwrapKey().orElseThrow().location().toString());
            json.addProperty("id", entry.modifier().id().toString());
            json.addProperty("amount", entry.modifier().amount());
            json.addProperty("operation", entry.modifier().operation().name().toLowerCase(Locale.ROOT));
            json.addProperty("slot", entry.slot().getSerializedName());
            list.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("modifiers", list);
        json.addProperty("show_in_tooltip", value.showInTooltip);
        return json;
    }, (element, ops) -> {
        JsonObject json = element.getAsJsonObject();
        List<Entry> entries = new ArrayList<>();
        for (JsonElement item : json.getAsJsonArray("modifiers")) {
            JsonObject entry = item.getAsJsonObject();
            ResourceLocation type = ResourceLocation.parse(entry.get("type").getAsString());
            Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(type)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + type));
            // A slot name that matches no group falls back to ANY here and a missing "slot" key
            // throws, while Minecraft's codec defaults only a missing slot to ANY and rejects an
            // unknown name.
            String slot = entry.get("slot").getAsString();
            entries.add(new Entry(attribute, new AttributeModifier(ResourceLocation.parse(entry.get("id").getAsString()),
                    entry.get("amount").getAsDouble(),
                    AttributeModifier.Operation.valueOf(entry.get("operation").getAsString().toUpperCase(Locale.ROOT))),
                    Arrays.stream(EquipmentSlotGroup.values()).filter(group -> group.getSerializedName().equals(slot))
                            .findFirst().orElse(EquipmentSlotGroup.ANY)));
        }
        return new ItemAttributeModifiers(entries, !json.has("show_in_tooltip") || Codec.BOOL.decodeJson(json.get("show_in_tooltip"), ops));
    });

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers)
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
    }

    public void forEach(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry entry : modifiers)
            if (entry.slot() == group) action.accept(entry.attribute(), entry.modifier());
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries, true);
        }
    }
}
