/*
 * Checks material-driven combat, harvesting and movement effects on a running server. Each test
 * builds gear with Gear.make at a table position beside the player and equips it. It then calls
 * vanilla attack, block-breaking, fall-damage and jump code directly, so the mod's hooks act on
 * real game logic. Positions are kept apart from other tests so placed blocks and spawned entities
 * do not interfere.
 */
package dev.calrobex.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.Gear;
import dev.calrobex.parts.PartStats;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CombatEffectsTest {
    @Test
    void maceHitSlowsSickleHarvestsRipeCropsAndPorousToolCollectsDrops() {
        var player = Host.player("Maul");
        var target = Host.player("Dummy");
        var level = player.serverLevel();
        player.setPos(80.5, 64, 0.5);
        // The target stands two blocks along +z, within reach.
        target.setPos(80.5, 64, 2.5);
        var mace = Gear.make(player, new BlockPos(80, 64, -3), "macehead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, mace);
        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        player.attack(target);
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && target.hasEffect(MobEffects.DIG_SLOWDOWN));

        var crop = new CropBlock(BlockBehaviour.Properties.of());
        var center = new BlockPos(84, 64, 0);
        // A 3x3 patch of crops on farmland; the corner at (1, 1) is age 3 and every other crop is
        // 7, the crop block's maximum age.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
            level.setBlock(center.offset(x, -1, z), Blocks.FARMLAND.defaultBlockState(), 3);
            level.setBlock(center.offset(x, 0, z), crop.getStateForAge(x == 1 && z == 1 ? 3 : 7), 3);
        }
        player.setItemInHand(InteractionHand.MAIN_HAND,
                Gear.make(player, new BlockPos(80, 64, -3), "sicklehead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT));
        // Breaking the centre with the sickle also reaps ripe neighbours.
        player.gameMode.destroyBlock(center);
        assertTrue(level.getBlockState(center.offset(-1, 0, -1)).isAir(), "a ripe neighbour is harvested too");
        assertEquals(3, crop.getAge(level.getBlockState(center.offset(1, 0, 1))), "an unripe one stays");

        var log = new BlockPos(84, 64, 4);
        level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                Gear.make(player, new BlockPos(80, 64, -3), "axehead", Items.OAK_PLANKS, "toolhandle", Items.OAK_PLANKS));
        player.gameMode.destroyBlock(log);
        assertTrue(player.getInventory().contains(Items.OAK_LOG.getDefaultInstance()), "a porous tool soaks up the drops");
        // No item entity is left within two blocks of the broken log.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(log).inflate(2)).isEmpty());
    }

    @Test
    void bracedBootsStiffenWhileSneakingBouncyBootsStopFallsAndElasticLeggingsLeap() {
        var player = Host.player("Walker");
        player.setPos(90.5, 64, 0.5);
        // Solid ground under the player for the fall and jump checks.
        player.serverLevel().setBlock(new BlockPos(90, 63, 0), Blocks.OBSIDIAN.defaultBlockState(), 3);
        var table = new BlockPos(90, 64, -3);

        player.setItemSlot(EquipmentSlot.FEET, Gear.make(player, table, "boots", Items.IRON_INGOT));
        player.setShiftKeyDown(true);
        // A tick lets the sneaking check apply or remove the knockback resistance.
        Host.server().tick();
        assertEquals(0.5, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        player.setShiftKeyDown(false);
        Host.server().tick();
        assertEquals(0, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);

        player.setItemSlot(EquipmentSlot.FEET, Gear.make(player, table, "boots", Items.SLIME_BALL));
        // causeFallDamage returns false when no damage is taken, so slime boots cancel a 10-block
        // fall and health stays at 20.
        assertFalse(player.causeFallDamage(10, 1, player.damageSources().fall()));
        assertEquals(20, player.getHealth());
        player.setShiftKeyDown(true);
        player.causeFallDamage(10, 1, player.damageSources().fall());
        assertTrue(player.getHealth() < 20, "sneaking lands without the bounce");
        // Sneaking is cleared so it cannot affect the jump below.
        player.setShiftKeyDown(false);

        var leggings = Gear.make(player, table, "leggings", Items.SLIME_BALL);
        player.setItemSlot(EquipmentSlot.LEGS, leggings);
        // Movement is zeroed so only the jump impulse is measured.
        player.setDeltaMovement(0, 0, 0);
        player.setSprinting(true);
        player.jumpFromGround();
        double flexibility = PartStats.properties(leggings).get("flexibility");
        // At yaw 0 the vanilla sprint jump adds 0.2 along +z, plus another 0.2 and the capped
        // flexibility bonus. For example, flexibility 10 gives 0.1 for a total of 0.5, while
        // flexibility 40 is capped at 0.25 for 0.65.
        assertEquals(0.2 + 0.2 + Math.clamp(flexibility / 100, 0, 0.25), player.getDeltaMovement().z, 1e-6);
    }
}
