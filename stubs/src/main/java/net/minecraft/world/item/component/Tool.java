// Stand-in for Minecraft's Tool component: only what calrobex calls.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Mining rules: the first rule that matches a block (and says something) decides. */
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** {"rules": [{"blocks": "#tag" or [ids], "speed"?, "correct_for_drops"?}], "default_mining_speed", "damage_per_block"}. */
    public static final Codec<Tool> CODEC = Codec.of((tool, ops) -> {
        JsonArray rules = new JsonArray();
        for (Rule rule : tool.rules) {
            JsonObject json = new JsonObject();
            if (rule.blocks().unwrapKey().isPresent()) {
                json.addProperty("blocks", "#" + rule.blocks().unwrapKey().get().location());
            } else {
                JsonArray ids = new JsonArray();
                rule.blocks().forEach(block -> ids.add(block.unwrapKey().orElseThrow().location().toString()));
                json.add("blocks", ids);
            }
            rule.speed().ifPresent(speed -> json.addProperty("speed", speed));
            rule.correctForDrops().ifPresent(correct -> json.addProperty("correct_for_drops", correct));
            rules.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("rules", rules);
        json.addProperty("default_mining_speed", tool.defaultMiningSpeed);
        json.addProperty("damage_per_block", tool.damagePerBlock);
        return json;
    }, (element, ops) -> {
        JsonObject json = element.getAsJsonObject();
        List<Rule> rules = new ArrayList<>();
        for (JsonElement item : json.getAsJsonArray("rules")) {
            JsonObject rule = item.getAsJsonObject();
            JsonElement blocks = rule.get("blocks");
            HolderSet<Block> set;
            if (blocks.isJsonPrimitive() && blocks.getAsString().startsWith("#")) {
                set = BuiltInRegistries.BLOCK.getOrCreateTag(TagKey.create(Registries.BLOCK, ResourceLocation.parse(blocks.getAsString().substring(1))));
            } else {
                List<JsonElement> ids = new ArrayList<>();
                if (blocks.isJsonArray()) blocks.getAsJsonArray().forEach(ids::add);
                else ids.add(blocks);
                set = HolderSet.direct(ids.stream().map(id -> BuiltInRegistries.BLOCK.getHolder(ResourceLocation.parse(id.getAsString()))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown block " + id))).toList());
            }
            // Any speed is kept here, including zero or negative, while Minecraft's codec accepts
            // only a positive speed.
            rules.add(new Rule(set, rule.has("speed") ? Optional.of(rule.get("speed").getAsFloat()) : Optional.empty(),
                    rule.has("correct_for_drops") ? Optional.of(Codec.BOOL.decodeJson(rule.get("correct_for_drops"), ops)) : Optional.empty()));
        }
        // A negative damage_per_block is kept here, while Minecraft's codec rejects it.
        return new Tool(rules, json.has("default_mining_speed") ? json.get("default_mining_speed").getAsFloat() : 1.0F,
                json.has("damage_per_block") ? json.get("damage_per_block").getAsInt() : 1);
    });

    public Tool {
        rules = List.copyOf(rules);
    }

    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules)
            if (rule.speed().isPresent() && rule.matches(state)) return rule.speed().get();
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules)
            if (rule.correctForDrops().isPresent() && rule.matches(state)) return rule.correctForDrops().get();
        return false;
    }

    public record Rule(HolderSet<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(List<Block> blocks, float speed) {
            return new Rule(direct(blocks), Optional.of(speed), Optional.of(true));
        }

        public static Rule minesAndDrops(TagKey<Block> tag, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.of(speed), Optional.of(true));
        }

        public static Rule deniesDrops(List<Block> blocks) {
            return new Rule(direct(blocks), Optional.empty(), Optional.of(false));
        }

        public static Rule deniesDrops(TagKey<Block> tag) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.empty(), Optional.of(false));
        }

        public static Rule overrideSpeed(TagKey<Block> tag, float speed) {
            return new Rule(BuiltInRegistries.BLOCK.getOrCreateTag(tag), Optional.of(speed), Optional.empty());
        }

        public static Rule overrideSpeed(List<Block> blocks, float speed) {
            return new Rule(direct(blocks), Optional.of(speed), Optional.empty());
        }

        boolean matches(BlockState state) {
            return blocks.contains(state.getBlock().builtInRegistryHolder());
        }

        private static HolderSet<Block> direct(List<Block> blocks) {
            return HolderSet.direct(blocks.stream().map(Block::builtInRegistryHolder).toList());
        }
    }
}
