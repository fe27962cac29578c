/*
 * Tests tools made at the Crafty Table through their whole life: mining, hitting, wear, repair
 * materials, rebuilding stale stats, a worn head's speed, and the shovel's bonk stance. The
 * converted helper reads a stat from the stack's part data under the converted compound, so
 * expected damage comes from the tool itself and not from fixed numbers. Each test builds its gear
 * with Gear.make and acts through the player's game mode and server ticks.
 */
package dev.calrobex.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.effects.CombatStances;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ModularEquipmentTest {
    /**
     * Reads a computed stat from the stack's part data; a missing key reads as 0.
     */
    private static double converted(ItemStack stack, String key) {
        return PartStats.data(stack).getCompound("converted").getDouble(key);
    }

    @Test
    void madeToolMinesHitsWearsRepairsWithItsMaterialAndIsRebuilt() {
        var player = Host.player("Smith");
        var target = Host.player("Anvil");
        player.setPos(40, 64, 0);
        target.setPos(40, 64, 2);
        var pick = Gear.make(player, new BlockPos(40, 64, -3), "pickhead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, pick);

        var level = player.serverLevel();
        var stone = new BlockPos(41, 64, 0);
        level.setBlock(stone, Blocks.COBBLESTONE.defaultBlockState(), 3);
        assertTrue(player.gameMode.destroyBlock(stone));
        assertEquals(1, pick.getDamageValue(), "one block mined wears the tool once");

        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        player.attack(target);
        assertEquals(20 - converted(pick, "damage"), target.getHealth(), 1e-4, "a full swing deals the tool's damage");
        // The hit adds the second point of wear after the mined block.
        assertEquals(2, pick.getDamageValue());

        assertTrue(pick.getItem().isValidRepairItem(pick, new ItemStack(Items.IRON_INGOT)));
        assertFalse(pick.getItem().isValidRepairItem(pick, new ItemStack(Items.GOLD_INGOT)));

        // A stack made under older rules (no revision, other stats) is rebuilt while carried.
        var data = PartStats.data(pick);
        double damage = converted(pick, "damage");
        data.getCompound("converted").putDouble("damage", 99);
        data.remove("material_revision");
        PartStats.write(pick, data);
        // Twenty carried ticks give the rebuild time to run; the stored damage must return to its
        // computed value.
        Host.server().tick(20);
        assertEquals(damage, converted(pick, "damage"), 1e-9);
        assertFalse(PartStats.data(pick).getString("material_revision").isEmpty());
    }

    @Test
    void aWornShatteringHeadGivesItsToolTheHeadsWornSpeed() {
        var player = Host.player("Cutter");
        player.setPos(48, 64, 0);
        var pick = Gear.make(player, new BlockPos(48, 64, -3), "pickhead", Items.DIAMOND, "toolhandle", Items.STICK);
        player.setItemInHand(InteractionHand.MAIN_HAND, pick);
        var stone = new BlockPos(49, 64, 0);
        player.serverLevel().setBlock(stone, Blocks.COBBLESTONE.defaultBlockState(), 3);
        assertTrue(player.gameMode.destroyBlock(stone));

        // The first part is the diamond head.
        var head = PartDurability.parts(pick).getFirst();
        assertTrue(PartFracture.wear(head) > 0, "mining wore the diamond head");
        // The tool's speed must equal the worn head's own speed, not a value computed from fresh
        // parts.
        assertEquals(PartStats.properties(head).get("speed"), PartStats.properties(pick).get("speed"), 1e-9);
    }

    @Test
    void shovelStanceBonksOnlyWhenChargedOnRelease() {
        var player = Host.player("Digger");
        var target = Host.player("Mole");
        player.setPos(44, 64, 0);
        target.setPos(44, 64, 2);
        var shovel = Gear.make(player, new BlockPos(44, 64, -3), "shovelhead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, shovel);
        var level = player.serverLevel();

        player.gameMode.useItem(player, level, shovel, InteractionHand.MAIN_HAND);
        assertTrue(player.isUsingItem(), "use begins the bonk stance");
        Host.server().tick(3);
        player.releaseUsingItem();
        // Released after 3 ticks, well below the 8-tick charge, so the target keeps full health
        // and no cooldown starts.
        assertEquals(20, target.getHealth(), "released before 8 ticks: no bonk");
        assertFalse(player.getCooldowns().isOnCooldown(shovel.getItem()));

        player.gameMode.useItem(player, level, shovel, InteractionHand.MAIN_HAND);
        // Thirty ticks is more than the 8 needed, so the release bonks.
        Host.server().tick(30);
        player.releaseUsingItem();
        // With a converted damage of 5, for example, the bonk deals 8 and the target drops to 12.
        assertEquals(20 - 1.6 * converted(shovel, "damage"), target.getHealth(), 1e-3, "a bonk hits 1.6 times harder");
        assertTrue(CombatStances.stunned(target));
        assertTrue(player.getCooldowns().isOnCooldown(shovel.getItem()));
    }
}
