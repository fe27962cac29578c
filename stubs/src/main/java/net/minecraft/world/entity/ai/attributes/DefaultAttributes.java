// Stand-in for Minecraft's DefaultAttributes: only what calrobex calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The attribute supplier of each living entity type. */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        // Only the player type has a supplier here; Minecraft maps every vanilla living entity
        // type.
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
    }

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }

    /** Host side: gives a (modded) living entity type its attributes, as EntityAttributeCreationEvent does. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
