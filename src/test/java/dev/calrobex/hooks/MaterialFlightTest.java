/*
 * Tests how material elytra change gliding, one server tick at a time. The glide helper sets the
 * player's motion, ticks the server and returns the new motion, so each assertion compares a known
 * input with the material's stats. The first test checks steering and lift from slime wings, a
 * rebound off a wall, and then the boost key on potion wings, sent as a client packet. The second
 * test checks that iron wings soften a fast fall only when solid ground lies two blocks below.
 */
package dev.calrobex.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.effects.FlightControls;
import dev.calrobex.effects.MaterialFlight;
import dev.calrobex.parts.Gear;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** J15: a player gliding with material wings flies by their stats, boosts on the boost key and rebounds off walls. */
class MaterialFlightTest {
    /**
     * Persistent-data key under which the player's flight charge is stored; a full charge reads
     * 100.
     */
    private static final String CHARGE = "calrobex:flight_charge";

    /** One server tick of gliding from the given motion, looking along +z; returns the motion after it. */
    private static Vec3 glide(ServerPlayer player, Vec3 motion) {
        player.setDeltaMovement(motion);
        Host.server().tick();
        return player.getDeltaMovement();
    }

    @Test
    void glidingFollowsTheWingsStatsAndTheBoostKeySpendsCharge() {
        var player = Host.player("Glider");
        player.setPos(220.5, 90, 0.5);
        // Yaw 0 and pitch 0 make the player look straight along +z, so steering shows up in the z
        // motion.
        player.setYRot(0);
        player.setXRot(0);
        var slime = Gear.make(player, new BlockPos(220, 64, -3), "elytra", Items.SLIME_BALL);
        player.setItemSlot(EquipmentSlot.CHEST, slime);
        player.startFallFlying();

        // The motion starts purely along +x, so any z after the tick comes from steering toward
        // the look.
        var after = glide(player, new Vec3(0.6, -0.1, 0));
        double steering = MaterialFlight.stat(slime, "flight_steering", 1);
        double lift = MaterialFlight.stat(slime, "flight_lift", 1);
        // If steering is above 1, z turns positive (toward the look); below 1 it turns negative;
        // exactly 1 leaves it at zero.
        assertEquals(Math.signum(steering - 1), Math.signum(after.z), "steering turns toward the look (or away below 1)");
        // Lift adds 0.012 per point above 1, limited to between -0.025 and 0.018: lift 2 gives
        // -0.1 + 0.012 = -0.088, and lift 3 would give 0.024, cut to 0.018, so -0.082.
        assertEquals(-0.1 + Math.clamp((lift - 1) * 0.012, -0.025, 0.018), after.y, 1e-6, "lift from the wings");

        // Bouncy wings hitting a wall: the game moves the player, the next tick rebounds.
        player.level().setBlock(new BlockPos(221, 90, 0), Blocks.COBBLESTONE.defaultBlockState(), 3);
        // Moving the player into the block sets horizontalCollision, which the next glide tick
        // reads to trigger the rebound.
        player.move(MoverType.PLAYER, new Vec3(0.6, 0, 0));
        assertTrue(player.horizontalCollision);
        // The motion heads into the wall at +0.6 x and comes back below -0.2, so the motion is
        // reversed, not just stopped.
        assertTrue(glide(player, new Vec3(0.6, 0, 0)).x < -0.2, "rebounds off the wall");
        player.level().setBlock(new BlockPos(221, 90, 0), Blocks.AIR.defaultBlockState(), 3);

        // Wings of a swiftness potion are energizing: the boost key spends charge and speeds up.
        var potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600))));
        player.setItemSlot(EquipmentSlot.CHEST, Gear.make(player, new BlockPos(220, 64, -5), "elytra", potion));
        Host.server().tick(7); // the rebound holds for 6 ticks
        // Glide speed with no boost, kept as the baseline for the boosted tick.
        double plain = glide(player, new Vec3(0, 0, 0.5)).z;
        assertEquals(100, player.getPersistentData().getDouble(CHARGE), 1e-9);
        // The packet goes to the server as this player; the previous connection is restored so
        // later code sees the same state as before.
        var previous = NetworkRegistry.connection();
        NetworkRegistry.setConnection(player);
        try {
            PacketDistributor.sendToServer(new FlightControls.Input(true));
        } finally {
            NetworkRegistry.setConnection(previous);
        }
        assertTrue(glide(player, new Vec3(0, 0, 0.5)).z > plain, "the boost speeds up");
        assertTrue(player.getPersistentData().getDouble(CHARGE) < 100, "and spends charge");
        player.stopFallFlying();
    }

    @Test
    void magneticWingsSoftenAFastDescentTwoBlocksAboveSolidGround() {
        var player = Host.player("Lander");
        player.setYRot(0);
        player.setXRot(0);
        player.setItemSlot(EquipmentSlot.CHEST, Gear.make(player, new BlockPos(230, 64, -3), "elytra", Items.IRON_INGOT));
        player.startFallFlying();
        player.setPos(230.5, 90, 0.5);
        // The descent speed in open air, the baseline for the landing check.
        double open = glide(player, new Vec3(0, -0.5, 0.5)).y;
        // Ground at y 88 with the player at y 90 is exactly the two-block gap the softening needs.
        var ground = new BlockPos(230, 88, 0);
        player.level().setBlock(ground, Blocks.COBBLESTONE.defaultBlockState(), 3);
        player.setPos(230.5, 90, 0.5);
        // With an open-air y of -0.5, for example, the expected value is -0.4.
        assertEquals(open * 0.8, glide(player, new Vec3(0, -0.5, 0.5)).y, 1e-6, "the fall slows by a fifth, no more");
        player.level().setBlock(ground, Blocks.AIR.defaultBlockState(), 3);
        player.stopFallFlying();
    }
}
