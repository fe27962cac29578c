// Stand-in for Minecraft's EntityDataSerializers: only what calrobex calls.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/**
 * Serializers here only copy values; the game's also encode them for the network.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = EntityDataSerializer.of(ItemStack::copy);

    private EntityDataSerializers() {
    }
}
