/*
 * Tests the focus wand made from an iron focus and an iron handle: a cast is refused when the
 * player is hungry, and a full-food cast applies the anchor spell with its costs. The refusal is
 * checked through the FAIL result, the last translated message and the absence of a cooldown. The
 * successful cast is checked for its effects, cooldown, exhaustion and wand damage.
 */
package dev.calrobex.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class FocusWandTest {
    @Test
    void ironWandCastsAnchorWithCooldownHungerAndWearButNotWhenHungry() {
        var player = Host.player("Caster");
        player.setPos(50, 64, 0);
        var wand = Gear.make(player, new BlockPos(50, 64, -3), "focus", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        var level = player.serverLevel();

        // A food level of 3 is too low to cast, so the wand use must fail.
        player.getFoodData().setFoodLevel(3);
        assertEquals(InteractionResult.FAIL, player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND));
        // The last message the player received must carry the hungry translation key.
        assertEquals("focus.calrobex.hungry", ((MutableComponent) player.receivedMessages().getLast()).translationKey());
        assertFalse(player.getCooldowns().isOnCooldown(wand.getItem()));

        // Iron is braced, which picks the anchor spell: resistance and a knockback-resistance modifier.
        player.getFoodData().setFoodLevel(20);
        float exhaustion = player.getFoodData().getExhaustionLevel();
        player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND);
        assertTrue(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // The anchor's knockback-resistance modifier brings the attribute to at least 0.6.
        assertTrue(player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) >= 0.6);
        assertTrue(player.getCooldowns().isOnCooldown(wand.getItem()));
        // The cast adds 0.15 exhaustion plus 0.035 per point of wear, so 0.15 + 0.175 = 0.325 for
        // wear 5.
        assertEquals(exhaustion + 0.15 + 5 * 0.035, player.getFoodData().getExhaustionLevel(), 1e-4, "anchor's wear 5 costs hunger");
        assertEquals(5, wand.getDamageValue(), "and wears the wand by 5");
    }
}
