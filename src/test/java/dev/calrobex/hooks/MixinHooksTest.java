/*
 * Tests the mod's hooks into the game's own methods on both the server and the client. The server
 * tests use gear from Gear.make and check air supply, attack recovery, the heft stance, fast
 * swings during power mining, wear spread across parts, and how tethering affects the floating
 * counter. The send helper sends a rope input to the server as a given player by swapping the
 * network connection for one send. The client test loads the client, connects the local player and
 * checks attack gating, tooltip fitting and locking when item properties are registered.
 */
package dev.calrobex.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.effects.CombatStances;
import dev.calrobex.parts.Gear;
import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.RopeDarts;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTextTooltip;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.StandInClient;
import standin.StandInLoader;

/** J16: the mod's hooks into the game's own methods, as the mixins apply them. */
class MixinHooksTest {
    /** As the client sends it: the input goes to the server as the given player. */
    private static void send(ServerPlayer player, RopeDarts.Input input) {
        // Saving and restoring the connection means each send affects only the given player.
        var previous = NetworkRegistry.connection();
        NetworkRegistry.setConnection(player);
        try {
            PacketDistributor.sendToServer(input);
        } finally {
            NetworkRegistry.setConnection(previous);
        }
    }

    @Test
    void airWeaponRecoveryStancesAndPartWearHookTheGame() {
        var player = Host.player("Hooker");
        var target = Host.player("HookPost");
        var level = player.serverLevel();
        player.setPos(230, 64, 0);
        target.setPos(230, 64, 2);

        // The test datapack tags phantom membrane as an aquatic material.
        assertEquals(300, player.getMaxAirSupply());
        player.setItemSlot(EquipmentSlot.HEAD, Gear.make(player, new BlockPos(230, 64, -3), "helmet", Items.PHANTOM_MEMBRANE));
        assertEquals(900, player.getMaxAirSupply(), "an aquatic helmet holds 600 more air");

        var hammer = Gear.make(player, new BlockPos(230, 64, -5), "hammerhead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        Host.server().tick();
        float delay = player.getCurrentItemAttackStrengthDelay();
        // 20 divided by attack speed is the game's normal recovery in ticks; with attack speed 1.6
        // that is 12.5 ticks, so an iron hammer must take more than 13.5.
        assertTrue(delay > 20 / player.getAttributeValue(Attributes.ATTACK_SPEED) + 1, "a heavy weapon recovers more slowly");
        // Two ticks after a reset is far below the hammer's minimum recovery, so the attack below
        // has to be dropped.
        player.resetAttackStrengthTicker();
        Host.server().tick(2);
        player.attack(target);
        // 20 is a player's full health, so an unchanged value means no damage got through.
        assertEquals(20, target.getHealth(), "an attack before the minimum recovery does nothing");

        // Holding the heft stance pushes recovery: two extra ticks for each one.
        player.resetAttackStrengthTicker();
        player.gameMode.useItem(player, level, hammer, InteractionHand.MAIN_HAND);
        assertTrue(CombatStances.active(player));
        Host.server().tick(2);
        // Each of the 2 ticks counts 3 (one normal plus two extra), so charge is 6 ticks out of
        // the delay.
        assertEquals(6 / delay, player.getAttackStrengthScale(0), 1e-4);
        player.releaseUsingItem();

        // Power mining swings three times as fast.
        var pick = Gear.make(player, new BlockPos(230, 64, -7), "pickhead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT);
        player.setItemInHand(InteractionHand.MAIN_HAND, pick);
        player.gameMode.useItem(player, level, pick, InteractionHand.MAIN_HAND);
        player.swing(InteractionHand.MAIN_HAND);
        Host.server().tick(3);
        // A normal swing lasts 6 ticks; at three times the speed it ends after 2, so 3 ticks is
        // enough for it to be over.
        assertFalse(player.swinging, "a 2-tick swing instead of 6");
        player.releaseUsingItem();

        // One point of damage to the whole tool has to reach each of its parts.
        pick.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        assertTrue(PartDurability.parts(pick).stream().allMatch(part -> PartDurability.damage(part) > 0), "every part takes wear");
    }

    @Test
    void aRopeDartAnchoredInAWallKeepsItsOwnerFromCountingAsFlying() {
        var player = Host.player("Climber");
        player.setPos(240.5, 90, 0.5);
        player.setYRot(0);
        player.setXRot(0);
        var level = player.serverLevel();
        // The block sits one block above eye level and two blocks ahead along +z, where the dart
        // can hook it.
        level.setBlock(new BlockPos(240, 91, 2), Blocks.COBBLESTONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, Gear.make(player, new BlockPos(240, 64, -3), "arrowhead", Items.IRON_INGOT, "bowstring", Items.STRING));
        Host.server().tick(3);
        // The player has no ground beneath them, so the server's floating count grows with each
        // tick.
        assertTrue(player.connection.aboveGroundTicks() >= 3, "a player in the air is counted as floating");

        // Six ticks of held attack throw the dart and give it time to reach and stick in the
        // block.
        for (int tick = 0; tick < 6; tick++) {
            send(player, new RopeDarts.Input(true, false));
            Host.server().tick();
        }
        assertEquals(RopeDartHook.TERRAIN, RopeDarts.active(player).state());
        // While the dart is hooked the count is reset every tick, so it never passes 1.
        assertTrue(player.connection.aboveGroundTicks() <= 1, "the count starts over every tick while tethered");
        // Letting go and clearing the block leaves the area empty for later tests.
        send(player, new RopeDarts.Input(false, false));
        level.setBlock(new BlockPos(240, 91, 2), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void clientHooksHoldBackEarlyAttacksFitTallTooltipsAndLockItemProperties() throws Exception {
        StandInLoader.loadClient();
        var player = Host.player("Swinger");
        player.setPos(250, 64, 0);
        var target = Host.player("SwingTarget");
        target.setPos(250, 64, 2);
        NetworkRegistry.setConnection(player);
        StandInClient.connect(player);
        var minecraft = Minecraft.getInstance();
        player.setItemInHand(InteractionHand.MAIN_HAND,
                Gear.make(player, new BlockPos(250, 64, -3), "hammerhead", Items.IRON_INGOT, "toolhandle", Items.IRON_INGOT));
        minecraft.tick();
        var local = minecraft.player;
        // After a reset the local player's charge is low, so the attack below comes before the
        // minimum recovery.
        local.resetAttackStrengthTicker();
        minecraft.tick();
        float charge = local.getAttackStrengthScale(0);
        minecraft.gameMode.attack(local, target);
        // A sent attack would reset the charge; an unchanged value shows the client held it back.
        assertEquals(charge, local.getAttackStrengthScale(0), "the client sends no attack before recovery");
        assertEquals(20, target.getHealth());

        var graphics = new GuiGraphics(minecraft, MultiBufferSource.immediate());
        // Forty one-line entries make a tooltip taller than the screen.
        List<ClientTooltipComponent> tall = Collections.nCopies(40, new ClientTextTooltip(Component.literal("line")));
        graphics.renderTooltipInternal(minecraft.font, tall, 10, 10);
        // The first drawn element of kind tooltip is the tooltip's box; orElseThrow fails the test
        // if none was drawn.
        var box = graphics.drawn().stream().filter(drawn -> drawn.kind().equals("tooltip")).findFirst().orElseThrow();
        assertTrue(box.y2() <= graphics.guiHeight(), "a tall tooltip is scaled to the screen");

        // Registering an item property waits for the ItemProperties lock.
        var registrar = new Thread(() -> ItemProperties.register(Items.STICK,
                ResourceLocation.fromNamespaceAndPath("calrobex_test", "locked"), (stack, level, entity, seed) -> 1));
        // Holding the ItemProperties class lock here stands in for another registration in
        // progress.
        synchronized (ItemProperties.class) {
            registrar.start();
            // After 300 ms the registrar thread must still be waiting on the lock.
            registrar.join(300);
            assertTrue(registrar.isAlive(), "blocked while another registration holds the lock");
        }
        // Once the synchronized block exits the lock is free, so this join waits for the
        // registration to finish.
        registrar.join();
    }
}
