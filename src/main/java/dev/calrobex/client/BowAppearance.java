/*
 * Remembers which entity last held each bow stack, so the bow's look can show the ammo that entity
 * would fire and fall back to a plain arrow when it can't.
 */
package dev.calrobex.client;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class BowAppearance {
    /**
     * Keys are held weakly by the map and entities through WeakReference, so neither is kept alive
     * by this cache.
     */
    private static final Map<ItemStack, WeakReference<LivingEntity>> USERS = new WeakHashMap<>();

    private BowAppearance() {}

    public static void remember(ItemStack bow, LivingEntity entity) {
        if (entity != null) USERS.put(bow, new WeakReference<>(entity));
    }

    public static ItemStack ammo(ItemStack bow) {
        WeakReference<LivingEntity> reference = USERS.get(bow);
        LivingEntity entity = reference == null ? null : reference.get();
        ItemStack ammo =
                entity instanceof Player player ? player.getProjectile(bow) : ItemStack.EMPTY;
        // An unknown bow, a cleared reference, a non-player holder or an empty projectile all give
        // a default arrow stack.
        return ammo.isEmpty() ? Items.ARROW.getDefaultInstance() : ammo;
    }
}
