/*
 * Tests ranged gear built at the Crafty Table: a bow with blunt arrows, arrows fired by a
 * dispenser, and a rope dart driven by client input packets. The wall helper puts an obsidian wall
 * ahead of the player so shots and throws have something to hit, and the near helper finds
 * entities within 8 blocks of the player. The rope dart test swaps the network connection to the
 * player for the whole test, so each input call acts as that player's client, and restores it in
 * the finally block.
 */
package dev.calrobex.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class RangedTest {
    private static double converted(ItemStack stack, String key) {
        return PartStats.data(stack).getCompound("converted").getDouble(key);
    }

    /**
     * Searches a box around the player's block, grown by 8 blocks on every side.
     */
    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        return player.serverLevel().getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(8));
    }

    /** An obsidian wall six blocks ahead of the player (players face +z). */
    private static void wall(ServerPlayer player) {
        // The wall is five blocks wide and four tall, centered on the player's x and six blocks
        // along +z.
        for (int x = -2; x <= 2; x++) for (int y = 0; y < 4; y++)
            player.serverLevel().setBlock(player.blockPosition().offset(x, y, 6), Blocks.OBSIDIAN.defaultBlockState(), 3);
    }

    @Test
    void bowShootsBluntArrowWithBothStatsAndTheArrowDropsBackWornAlsoFromDispensers() {
        var player = Host.player("Archer");
        player.setPos(60.5, 64, 0.5);
        wall(player);
        var bow = Gear.make(player, new BlockPos(60, 64, -3), "bowbody", Items.OAK_PLANKS, "bowstring", Items.STRING);
        var arrows = Gear.make(player, new BlockPos(60, 64, -3), "bluntarrowhead", Items.IRON_INGOT, "arrowshaft", Items.STICK, "fletching", Items.FEATHER);
        // The arrow stack's remaining uses before the shot, for checking the wear on the dropped
        // arrow.
        int uses = PartStats.data(arrows).getInt("remaining_uses");
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // A copy goes into the inventory, so the arrows stack stays as it is for comparing item
        // and stats.
        player.getInventory().add(arrows.copy());

        player.gameMode.useItem(player, player.serverLevel(), bow, InteractionHand.MAIN_HAND);
        // One tick past the bow's draw time gives a full draw.
        Host.server().tick(RangedItems.drawTicks(bow) + 1);
        player.releaseUsingItem();
        var arrow = near(player, MaterialArrow.class).getFirst();
        // Base damage is 2 times the arrow's and the bow's multipliers: 1.2 and 1.5, for example,
        // give 3.6.
        assertEquals(2 * converted(arrows, "damage_multiplier") * converted(bow, "damage_multiplier"), arrow.getBaseDamage(), 1e-6);
        // The launch speed is 3 times both speed stats; the 0.3 tolerance allows for the spread
        // that comes from the arrow's accuracy.
        assertEquals(3 * converted(bow, "projectile_speed") * converted(arrows, "projectile_speed"), arrow.getDeltaMovement().length(), 0.3, "full draw, spread by the arrow's accuracy");

        Host.server().tick(5);
        assertTrue(arrow.isRemoved(), "a blunt arrow does not stick");
        // The arrow dropped as an item after hitting the wall.
        var dropped = near(player, ItemEntity.class).getFirst().getItem();
        assertEquals(arrows.getItem(), dropped.getItem());
        assertEquals(uses - 1, PartStats.data(dropped).getInt("remaining_uses"));

        var dispenser = new DispenserBlock(BlockBehaviour.Properties.of()).defaultBlockState();
        var stack = arrows.copyWithCount(2);
        DispenserBlock.DISPENSER_REGISTRY.get(arrows.getItem())
                .dispense(new BlockSource(player.serverLevel(), player.blockPosition().above(3), dispenser, null), stack);
        assertEquals(1, stack.getCount());
        // A dispensed arrow must still be collectable and give back the same arrow item.
        assertTrue(near(player, MaterialArrow.class).stream().anyMatch(shot -> shot.pickup == AbstractArrow.Pickup.ALLOWED
                && shot.getPickupItemStackOrigin().getItem() == arrows.getItem()));
    }

    /** The client's rope_input payload, sent every tick for the given ticks. */
    private static void input(boolean attack, boolean use, int ticks) {
        for (int i = 0; i < ticks; i++) {
            PacketDistributor.sendToServer(new RopeDarts.Input(attack, use));
            Host.server().tick();
        }
    }

    @Test
    void ropeDartSpinsThrowsHooksAWallReelsInAndBreaksIntoItsHeadWhenItsStringWearsOut() {
        var player = Host.player("Roper");
        player.setPos(70.5, 64, 0.5);
        wall(player);
        var dart = Gear.make(player, new BlockPos(70, 64, -3), "arrowhead", Items.IRON_INGOT, "bowstring", Items.STRING);
        player.setItemInHand(InteractionHand.MAIN_HAND, dart);
        var previous = NetworkRegistry.connection();
        NetworkRegistry.setConnection(player);
        try {
            // Twenty-five ticks of held use spin the dart up to full charge, 1.
            input(false, true, 25);
            var hook = RopeDarts.active(player);
            assertNotNull(hook, "holding use spins a dart");
            assertEquals(RopeDartHook.SPINNING, hook.state());
            assertEquals(1, hook.charge(), 1e-6);
            input(true, false, 3);
            assertEquals(RopeDartHook.TERRAIN, hook.state(), "thrown on attack, it hooks the wall");
            float length = hook.length();
            // Holding attack and use together reels the rope in while it stays hooked.
            input(true, true, 5);
            assertTrue(hook.length() < length, "holding use reels the rope in");
            assertTrue(player.getDeltaMovement().z > 0, "and pulls the player toward the wall");
            // Forty ticks with both keys released is enough for the dart to come back and be
            // removed.
            input(false, false, 40);
            assertTrue(hook.isRemoved(), "letting go brings the dart back");
            // A 6-tick cooldown on the item must block spinning during the 5 ticks of held use
            // that follow.
            player.getCooldowns().addCooldown(dart.getItem(), 6);
            input(false, true, 5);
            assertNull(RopeDarts.active(player), "held use spins no dart while the item cools down");
            input(false, false, 1);

            var parts = PartDurability.parts(dart);
            // Part 1 is the bowstring, the part that wears as the dart is used.
            var string = parts.get(1);
            var data = PartStats.data(string);
            // The string is set 0.1 below its maximum damage, so the next throw's wear breaks it.
            data.putDouble("part_damage", PartDurability.maximum(string) - 0.1);
            PartStats.write(string, data);
            // The edited part is attached back so the dart carries the nearly broken string.
            PartDurability.attach(dart, parts);
            input(false, true, 25);
            input(true, false, 3);
            assertTrue(dart.isEmpty(), "the worn string breaks the dart");
            // When the dart breaks, its head comes back into the player's inventory as an
            // arrowhead-shaped item.
            assertTrue(player.getInventory().items.stream().anyMatch(stack -> VisualParts.shape(stack.getItem()).equals("arrowhead")),
                    "and the head comes back");
        } finally {
            NetworkRegistry.setConnection(previous);
        }
    }
}
