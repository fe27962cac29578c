// Stand-in for Minecraft's Attributes: only what calrobex calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only ten of the game's attributes are declared here. Others, such as FOLLOW_RANGE, FLYING_SPEED
 * and LUCK, are absent.
 */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0, true);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0, true);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0, false);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("attack_knockback", 0.0, 0.0, 5.0, false);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0, 0.0, 1024.0, true);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("player.block_interaction_range", 4.5, 0.0, 64.0, true);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("player.entity_interaction_range", 3.0, 0.0, 64.0, true);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0, false);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0, true);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0, true);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max, boolean syncable) {
        Attribute attribute = new RangedAttribute("attribute.name." + (name.contains(".") ? name : "generic." + name), defaultValue, min, max).setSyncable(syncable);
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.withDefaultNamespace(name.contains(".") ? name : "generic." + name), attribute);
    }
}
