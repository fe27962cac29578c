// Stand-in for Minecraft's FoodProperties: only what calrobex calls.
package net.minecraft.world.food;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** What eating gives: hunger, saturation, eating time and chance effects. */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds,
                             Optional<ItemStack> usingConvertsTo, List<PossibleEffect> effects) {
    /** {"nutrition", "saturation", "can_always_eat", "eat_seconds", "effects": [{"effect", "probability"}]}. */
    public static final Codec<FoodProperties> CODEC = Codec.of((food, ops) -> {
        JsonObject json = new JsonObject();
        json.addProperty("nutrition", food.nutrition);
        json.addProperty("saturation", food.saturation);
        json.addProperty("can_always_eat", food.canAlwaysEat);
        json.addProperty("eat_seconds", food.eatSeconds);
        food.usingConvertsTo.ifPresent(stack -> json.add("using_converts_to", ItemStack.CODEC.encodeJson(stack, ops)));
        JsonArray effects = new JsonArray();
        for (PossibleEffect effect : food.effects) {
            JsonObject entry = new JsonObject();
            entry.add("effect", MobEffectInstance.CODEC.encodeJson(effect.effectSource(), ops));
            entry.addProperty("probability", effect.probability());
            effects.add(entry);
        }
        json.add("effects", effects);
        return json;
    }, (element, ops) -> {
        JsonObject json = element.getAsJsonObject();
        List<PossibleEffect> effects = new ArrayList<>();
        if (json.has("effects")) for (JsonElement entry : json.getAsJsonArray("effects"))
            effects.add(new PossibleEffect(MobEffectInstance.CODEC.decodeJson(entry.getAsJsonObject().get("effect"), ops),
                    entry.getAsJsonObject().has("probability") ? entry.getAsJsonObject().get("probability").getAsFloat() : 1.0F));
        // Nutrition is read here as any int, while Minecraft's codec rejects a negative value.
        return new FoodProperties(json.get("nutrition").getAsInt(), json.get("saturation").getAsFloat(),
                json.has("can_always_eat") && Codec.BOOL.decodeJson(json.get("can_always_eat"), ops),
                json.has("eat_seconds") ? json.get("eat_seconds").getAsFloat() : 1.6F,
                json.has("using_converts_to") ? Optional.of(ItemStack.CODEC.decodeJson(json.get("using_converts_to"), ops)) : Optional.empty(),
                effects);
    });

    public FoodProperties {
        effects = List.copyOf(effects);
    }

    public int eatDurationTicks() {
        return (int) (eatSeconds * 20.0F);
    }

    /** An effect applied with the given chance; effect() hands out a fresh copy each time. */
    public record PossibleEffect(MobEffectInstance effectSource, float probability) {
        public MobEffectInstance effect() {
            return new MobEffectInstance(effectSource);
        }
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = 1.6F;
        private final List<PossibleEffect> effects = new ArrayList<>();

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float modifier) {
            this.saturationModifier = modifier;
            return this;
        }

        public Builder alwaysEdible() {
            canAlwaysEat = true;
            return this;
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            effects.add(new PossibleEffect(effect, probability));
            return this;
        }

        public FoodProperties build() {
            // Saturation is nutrition times the modifier times two, as in the game's food table.
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, canAlwaysEat, eatSeconds,
                    Optional.empty(), effects);
        }
    }
}
