/*
 * Runs the real client tick against a server player to test client-side hooks. play loads the
 * client, ties the network registry to the given server player and connects the client as that
 * player. Each test presses keys through the client options, calls minecraft.tick() so the hooks
 * see the input, and checks the effect on the client or on the server player. Keys are released in
 * finally blocks so a failed assertion does not leave them held for later tests.
 */
package dev.calrobex.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.effects.CombatStances;
import dev.calrobex.parts.Gear;
import dev.calrobex.parts.RopeDarts;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.StandInClient;
import standin.StandInLoader;

/** J16 client mixins (stance movement and arm pose, rope dart attack keys) and J19 input (boost key, rope dart keys). */
class ClientInputHooksTest {
    /** The single-player client playing as this server player. */
    private static Minecraft play(ServerPlayer player) {
        StandInLoader.loadClient();
        NetworkRegistry.setConnection(player);
        StandInClient.connect(player);
        return Minecraft.getInstance();
    }

    @Test
    void thePointStanceKeepsMostSpeedLetsThePlayerSprintAndRaisesTheArm() {
        var player = Host.player("Pointer");
        player.setPos(270, 64, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                Gear.make(player, new BlockPos(270, 64, -3), "arrowhead", Items.IRON_INGOT, "shaft", Items.STICK));
        var minecraft = play(player);
        var local = minecraft.player;
        minecraft.gameMode.useItem(local, InteractionHand.MAIN_HAND);
        assertTrue(CombatStances.active(local), "use starts the point stance");
        minecraft.options.keyUp.setDown(true);
        minecraft.options.keySprint.setDown(true);
        // One tick with forward and sprint held feeds the stance's movement hook.
        try {
            minecraft.tick();
        } finally {
            minecraft.options.keyUp.setDown(false);
            minecraft.options.keySprint.setDown(false);
        }
        assertEquals(0.85F, local.zza, 1e-6, "the stance's factor instead of vanilla's 0.2");
        assertTrue(local.isSprinting(), "point lets sprinting start (the thrust grows with speed)");

        // A vanilla humanoid model baked from the default mesh with a 64×64 texture.
        HumanoidModel<Player> model = new HumanoidModel<>(
                LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0), 64, 64).bakeRoot());
        // Head yaw 20° and pitch 30°, so head xRot ≈ 0.524 rad and yRot ≈ 0.349 rad. The right arm
        // is then expected at xRot ≈ −1.047 and yRot ≈ 0.229.
        model.setupAnim(local, 0, 0, 0, 20, 30);
        assertEquals(-Mth.HALF_PI + model.head.xRot, model.rightArm.xRot, 1e-6, "the main arm points where the player looks");
        assertEquals(model.head.yRot - 0.12F, model.rightArm.yRot, 1e-6);
        // The off arm stays at rest.
        assertEquals(0, model.leftArm.xRot, 1e-6);
        // Ends the stance so the player is not left using the item.
        local.stopUsingItem();
    }

    @Test
    void theAttackKeyWithARopeDartSendsRopeInputInsteadOfAttacking() {
        var player = Host.player("Dartist");
        player.setPos(280.5, 64, 0.5);
        var level = player.serverLevel();
        player.setItemInHand(InteractionHand.MAIN_HAND,
                Gear.make(player, new BlockPos(280, 64, -3), "arrowhead", Items.IRON_INGOT, "bowstring", Items.STRING));
        var minecraft = play(player);
        var wall = new BlockPos(280, 64, 2);
        level.setBlock(wall, Blocks.COBBLESTONE.defaultBlockState(), 3);
        // Aims at the wall so a plain attack would swing at and start breaking the block.
        minecraft.hitResult = new BlockHitResult(Vec3.atCenterOf(wall), Direction.NORTH, wall, false);
        minecraft.options.keyAttack.setDown(true);
        try {
            minecraft.tick();
            assertFalse(minecraft.player.swinging, "neither a click nor holding the key swings at the block");
            assertTrue(RopeDarts.holding(player), "the server got the held attack key");
            assertNotNull(RopeDarts.active(player), "and threw the dart");
        } finally {
            minecraft.options.keyAttack.setDown(false);
            // Clears the forced aim so later ticks use no block target.
            minecraft.hitResult = null;
        }
        // One tick with the key up sends the release.
        minecraft.tick();
        assertFalse(RopeDarts.holding(player), "the release is sent too");
        level.setBlock(wall, Blocks.AIR.defaultBlockState(), 3);

        // Sneaking is held a tick before attacking so the client is already sneaking when the key
        // goes down.
        minecraft.options.keyShift.setDown(true);
        try {
            minecraft.tick();
            minecraft.options.keyAttack.setDown(true);
            minecraft.tick();
            assertTrue(minecraft.player.swinging, "sneaking keeps the vanilla attack");
            assertFalse(RopeDarts.holding(player), "and sends no rope input");
        } finally {
            minecraft.options.keyAttack.setDown(false);
            minecraft.options.keyShift.setDown(false);
        }
    }

    @Test
    void holdingSprintWhileGlidingWithMaterialWingsSendsTheBoost() {
        var player = Host.player("Booster");
        // High enough above ground to glide.
        player.setPos(290.5, 90, 0.5);
        player.setItemSlot(EquipmentSlot.CHEST, Gear.make(player, new BlockPos(290, 64, -3), "elytra", Items.SLIME_BALL));
        player.startFallFlying();
        var minecraft = play(player);
        minecraft.options.keySprint.setDown(true);
        try {
            minecraft.tick();
        } finally {
            minecraft.options.keySprint.setDown(false);
        }
        assertTrue(player.getPersistentData().getBoolean("calrobex:flight_boost_held"), "the server got the boost key");
        // The next tick with sprint up sends the release and clears the flag.
        minecraft.tick();
        assertFalse(player.getPersistentData().getBoolean("calrobex:flight_boost_held"), "and its release");
        player.stopFallFlying();
    }
}
