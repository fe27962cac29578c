/*
 * Computes, for assembled part-built weapons, a minimum attack-strength fraction below which a
 * swing is refused and a number of extra recovery ticks added to the attack delay, both derived
 * from the masses of the item's parts. profile builds these numbers and caches them per stack in a
 * weak map, rebuilding them when the stack's custom data or parts component object changes.
 * minimum, delay and seconds read the profile only when supported accepts the stack; otherwise
 * they yield zero or the base delay unchanged. blocked combines the minimum with stun, item
 * cooldown and riposte state to decide whether a player's attack is stopped.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;

public final class WeaponRecovery {
    /**
     * Cached result for one stack: the two component objects it was derived from, the minimum
     * attack-strength fraction, and the extra delay in ticks.
     */
    private record Profile(CustomData source, ItemContainerContents parts, double minimum, double delay) {}

    /**
     * Weak keys let cached profiles disappear along with their stacks; WeakHashMap is not
     * thread-safe, which is why profile is synchronized.
     */
    private static final Map<ItemStack, Profile> PROFILES = new WeakHashMap<>();

    private WeaponRecovery() {}

    private static synchronized Profile profile(ItemStack stack) {
        ItemContainerContents pieces = stack.getOrDefault(VisualParts.TOOL_PARTS.get(), ItemContainerContents.EMPTY);
        CustomData source = stack.get(DataComponents.CUSTOM_DATA);
        Profile old = PROFILES.get(stack);
        // The comparison is by identity, so a cached profile is reused only while the stack still
        // holds the very same custom data and parts objects, and any replaced component forces a
        // recompute.
        if (old != null && old.source() == source && old.parts() == pieces) return old;
        double head = 0, support = 0;
        boolean longShaft = false;
        for (ItemStack piece : pieces.stream().toList()) {
            String shape = VisualParts.shape(piece.getItem());
            double mass = PartStats.data(piece).getCompound("converted").getDouble("mass");
            // Parts whose shape is in the melee head set count as head mass; every other part
            // counts as support mass.
            if (VisualParts.MELEE_HEADS.contains(shape)) head += mass; else support += mass;
            longShaft |= shape.equals("pikeshaft");
        }
        double mass = head + support;
        // Dividing by at least 1 keeps a build with no support mass from dividing by zero; head 30
        // with support 0 gives ratio 30.
        double ratio = head / Math.max(1, support);
        // Light, balanced builds without a pike shaft get no minimum; otherwise, mass 100 and
        // ratio 4 without a pike shaft give 0.45 + (10 - 6) * 0.025 + (4 - 2) * 0.05 = 0.65, and
        // the result is clamped to 0.45 through 1.
        double minimum = mass < 45 && ratio < 3 && !longShaft ? 0
            : Math.clamp(0.45 + Math.max(0, Math.sqrt(mass) - 6) * 0.025 + Math.max(0, ratio - 2) * 0.05 + (longShaft ? 0.12 : 0), 0.45, 1);
        // The imbalance multiplier grows with the square root of the ratio and is capped at 3;
        // ratio 4 gives 1 + (2 - 1) * 0.25 = 1.25.
        double imbalance = 1 + Math.min(2, Math.max(0, Math.sqrt(ratio) - 1) * 0.25);
        // Mass up to 100 adds no time; mass 250 with ratio 4 and no pike shaft gives 1^0.6 * 0.45
        // * 1.25 ≈ 0.56 seconds, capped at 60 seconds and then stored as ticks at 20 per second.
        double seconds = Math.min(60, Math.pow(Math.max(0, mass - 100) / 150, 0.6) * 0.45 * imbalance * (longShaft ? 1.2 : 1));
        Profile value = new Profile(source, pieces, minimum, seconds * 20);
        PROFILES.put(stack, value);
        return value;
    }

    private static boolean supported(ItemStack stack) {
        // Recovery rules apply only to assembled part items for which FocusEffects.wand is false.
        return stack.getItem() instanceof VisualParts.VisualItem item && item.assembled() && !FocusEffects.wand(stack);
    }

    public static double minimum(ItemStack stack) {
        return supported(stack) ? profile(stack).minimum() : 0;
    }

    public static double delay(ItemStack stack, double baseTicks) {
        return baseTicks + (supported(stack) ? profile(stack).delay() : 0);
    }

    public static double seconds(ItemStack stack) {
        // The base delay is 20 ticks divided by the converted attack_speed, with the speed floored
        // at 0.01 to avoid division by zero; speed 2 gives 10 ticks, the profile delay is added,
        // and the total is turned back into seconds.
        return delay(stack, 20 / Math.max(0.01, PartStats.data(stack).getCompound("converted").getDouble("attack_speed"))) / 20;
    }

    public static boolean blocked(Player player) {
        // Stun, or a cooldown on the main-hand item, blocks the attack even when a riposte is
        // available.
        if (CombatStances.stunned(player) || player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) return true;
        // A riposte lets the attack through even below the weapon's minimum.
        if (CombatStances.hasRiposte(player)) return false;
        double minimum = minimum(player.getMainHandItem());
        if (minimum <= 0) return false;
        // The small epsilon lets a scale that falls short of the minimum only by rounding error
        // still count as ready.
        if (player.getAttackStrengthScale(0) + 0.001 >= minimum) return false;
        // Only the client shows the required percentage, on the action bar and at most every
        // fourth tick; a minimum of 0.65 is shown as 65.
        if (player.level().isClientSide && player.tickCount % 4 == 0)
            player.displayClientMessage(Component.translatable(
                "combat.calrobex.recovery", (int) Math.ceil(minimum * 100)), true);
        return true;
    }
}
