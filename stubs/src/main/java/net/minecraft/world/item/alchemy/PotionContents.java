// Stand-in for Minecraft's PotionContents: only what calrobex calls.
package net.minecraft.world.item.alchemy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/** A potion item's base potion plus custom effects. */
public record PotionContents(Optional<Holder<Potion>> potion, Optional<Integer> customColor,
                             List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), Optional.empty(), List.of());
    /** {"custom_color"?, "custom_effects": [...]}; base potions are not registered in the stand-in, so not saved. */
    public static final Codec<PotionContents> CODEC = Codec.of((contents, ops) -> {
        JsonObject json = new JsonObject();
        contents.customColor.ifPresent(color -> json.addProperty("custom_color", color));
        JsonArray effects = new JsonArray();
        // Writes the base potion's effects into custom_effects as well, so decoding turns them
        // into custom effects. Vanilla saves the potion's id and only the custom effects.
        contents.getAllEffects().forEach(effect -> effects.add(MobEffectInstance.CODEC.encodeJson(effect, ops)));
        json.add("custom_effects", effects);
        return json;
    }, (element, ops) -> {
        JsonObject json = element.getAsJsonObject();
        List<MobEffectInstance> effects = new ArrayList<>();
        if (json.has("custom_effects")) for (JsonElement effect : json.getAsJsonArray("custom_effects"))
            effects.add(MobEffectInstance.CODEC.decodeJson(effect, ops));
        return new PotionContents(Optional.empty(),
                json.has("custom_color") ? Optional.of(json.get("custom_color").getAsInt()) : Optional.empty(), effects);
    });

    public PotionContents {
        customEffects = List.copyOf(customEffects);
    }

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), Optional.empty(), List.of());
    }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>();
        potion.ifPresent(holder -> holder.value().getEffects().forEach(effect -> all.add(new MobEffectInstance(effect))));
        all.addAll(customEffects);
        return all;
    }

    public boolean hasEffects() {
        return getAllEffects().iterator().hasNext();
    }
}
