/*
 * Reshapes each gliding tick for entities wearing a VisualParts.MaterialElytra chest item, using
 * numeric stats and flag names read from the stack's PartStats data and cached per stack. When a
 * bouncy glider hits a wall, collision stores a short-lived rebound velocity, and travel replays
 * it until it expires. Otherwise travel applies steering, drag, lift, sneaking, heat and boost
 * adjustments, then a speed cap. Boost charge (0 to 100) lives in the entity's persistent data:
 * travel spends or slowly refills it while gliding, recharge refills it faster on non-gliding
 * ticks, and syncCharge sends it to server players. impact scales down fly-into-wall damage.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.VisualParts;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "calrobex")
public final class MaterialFlight {
    /**
     * source is kept only so it can be compared by identity, to tell whether the stack's custom
     * data has been replaced since this entry was built.
     */
    private record Profile(CustomData source, CompoundTag converted, Set<String> flags) {}

    /**
     * Weak keys let entries vanish once a stack is otherwise unreachable; all access goes through
     * the synchronized profile method.
     */
    private static final Map<ItemStack, Profile> PROFILES = new WeakHashMap<>();

    // Cached per stack; rebuilt whenever the custom data component instance changes.
    private static synchronized Profile profile(ItemStack wings) {
        CustomData source = wings.get(DataComponents.CUSTOM_DATA);
        Profile old = PROFILES.get(wings);
        // A stack without custom data yields a null source, and a cached null source also matches
        // here, so such stacks are parsed once.
        if (old != null && old.source() == source) return old;

        CompoundTag data = PartStats.data(wings);
        // Only the keys of properties.flags matter, and their values are ignored; absent compounds
        // give an empty flag set.
        Set<String> flags = Set.copyOf(data.getCompound("properties").getCompound("flags").getAllKeys());
        Profile value = new Profile(source, data.getCompound("converted"), flags);
        PROFILES.put(wings, value);
        return value;
    }

    private static boolean has(ItemStack wings, String flag) {
        return profile(wings).flags().contains(flag);
    }

    private record Rebound(Vec3 velocity, long until) {}
    /**
     * Maps each entity to the velocity it is forced to, and the game time that forcing ends.
     */
    private static final Map<LivingEntity, Rebound> REBOUNDS = Collections.synchronizedMap(new WeakHashMap<>());

    public static void collision(LivingEntity actor, Vec3 attempted, Vec3 actual) {
        if (!actor.horizontalCollision || !actor.isFallFlying()) return;
        ItemStack wings = actor.getItemBySlot(EquipmentSlot.CHEST);
        if (!(wings.getItem() instanceof VisualParts.MaterialElytra) || !has(wings, "bouncy")) return;

        Rebound old = REBOUNDS.get(actor);
        // While a rebound is active, further collisions do not restart or replace it.
        if (old != null && old.until() > actor.level().getGameTime()) return;

        // An axis counts as blocked when the movement actually applied differs from the attempted
        // movement by more than 0.0001.
        boolean x = Math.abs(attempted.x - actual.x) > 0.0001;
        boolean z = Math.abs(attempted.z - actual.z) > 0.0001;
        if (!x && !z) return;

        double elasticity = has(wings, "elastic") ? 0.80 : 0.65;
        // A blocked axis reverses with at least 0.25 speed: attempted.x 0.6 at elasticity 0.65
        // gives -0.39, while 0.2 gives -0.25; an unblocked axis keeps 90%.
        double vx = x ? -Math.copySign(Math.max(0.25, Math.abs(attempted.x) * elasticity), attempted.x) : attempted.x * 0.9;
        double vz = z ? -Math.copySign(Math.max(0.25, Math.abs(attempted.z) * elasticity), attempted.z) : attempted.z * 0.9;
        // Vertical speed is at least 0.08, so a rebound never pushes down, and it lasts six game
        // ticks.
        REBOUNDS.put(actor, new Rebound(new Vec3(vx, Math.max(0.08, attempted.y * 0.5), vz), actor.level().getGameTime() + 6));
    }

    private MaterialFlight() {}

    public static double stat(ItemStack wings, String key, double fallback) {
        CompoundTag data = profile(wings).converted();
        // Missing keys fall back, so stacks without converted stats behave like the defaults
        // passed in.
        return data.contains(key) ? data.getDouble(key) : fallback;
    }

    public static void travel(LivingEntity actor) {
        if (!actor.isFallFlying() || actor.isInWater() || actor.isInLava()) return;
        // The server handles every entity; a client handles only its own local player.
        if (actor.level().isClientSide && !(actor instanceof Player player && player.isLocalPlayer())) return;

        ItemStack wings = actor.getItemBySlot(EquipmentSlot.CHEST);
        if (!(wings.getItem() instanceof VisualParts.MaterialElytra)) return;

        Rebound rebound = REBOUNDS.get(actor);
        if (rebound != null && rebound.until() > actor.level().getGameTime()) {
            actor.setDeltaMovement(rebound.velocity());
            return;
        }
        // Expired rebounds are dropped here, so stale entries do not linger for entities that keep
        // flying.
        REBOUNDS.remove(actor);

        Vec3 velocity = actor.getDeltaMovement();
        // A NaN or infinite velocity leaves movement untouched instead of spreading through the
        // maths below.
        if (!Double.isFinite(velocity.lengthSqr())) return;
        Vec3 look = actor.getLookAngle();
        double speed = velocity.horizontalDistance();

        double steering = stat(wings, "flight_steering", 1.0);
        double drag = stat(wings, "flight_drag", 1.0);
        double lift = stat(wings, "flight_lift", 1.0);
        double recovery = stat(wings, "dive_recovery", 1.0);
        double power = MagicScaling.factor(MagicScaling.emission(wings));
        boolean wet = actor.isInWaterOrRain();
        boolean protectedRain = has(wings, "weatherproof") || has(wings, "aquatic") || has(wings, "invar");

        if (wet && !protectedRain) {
            drag += 0.18;
            lift *= 0.85;
        }
        if (has(wings, "windborne")) {
            lift *= 1.15;
            drag *= 0.85;
        }
        if (has(wings, "streamlined")) {
            drag *= 0.80;
            steering *= 1.15;
        }
        if (has(wings, "elastic")) recovery *= 1.20;

        // The per-tick horizontal speed factor: drag 1.0 gives 1.000, drag 1.18 gives 0.99856, and
        // it tops out at 1.007 for drag 0.125 or lower.
        double retain = Math.clamp(1.008 - drag * 0.008, 0.980, 1.007);
        Vec3 horizontal = new Vec3(velocity.x, 0.0, velocity.z);
        Vec3 heading = new Vec3(look.x, 0.0, look.z).normalize();
        double turn = Math.clamp((steering - 1.0) * 0.035, -0.012, 0.070);
        // Rotates horizontal motion toward the look direction at the current speed: steering 1.0
        // gives turn 0, and steering 2.0 moves 3.5% of the way; negative turn pushes away.
        horizontal = horizontal.add(heading.scale(speed).subtract(horizontal).scale(turn));

        // Lift 1.5 adds 0.006 upward per tick, within -0.025 to 0.018.
        double y = velocity.y + Math.clamp((lift - 1.0) * 0.012, -0.025, 0.018);
        // Pitching up while falling slows the descent: y -0.4 with recovery 1 gives +0.01, never
        // more than 0.035.
        if (look.y > 0.20 && y < 0.0) y += Math.min(0.035, -y * 0.025 * recovery);
        // Sneaking with webbed wings while pitched up brakes horizontally and limits the fall;
        // plain sneaking speeds up and dives more steeply when lift is low.
        if (actor.isShiftKeyDown() && has(wings, "webbed") && look.y > 0.30) {
            horizontal = horizontal.scale(0.94);
            y = Math.max(y, -0.09);
        } else if (actor.isShiftKeyDown()) {
            horizontal = horizontal.scale(1.008);
            y -= 0.018 / Math.max(0.5, lift);
        }

        boolean thermal = has(wings, "heated") || has(wings, "incendiary");
        // Heated or incendiary wings rise when the wearer burns, is in an ultra-warm dimension, or
        // has fire two blocks below.
        if (thermal && !wet && (actor.isOnFire() || actor.level().dimensionType().ultraWarm()
                || actor.level().getBlockState(actor.blockPosition().below(2)).is(BlockTags.FIRE))) {
            y += 0.006 * power;
        }
        if (has(wings, "aquatic") && actor.level().getFluidState(actor.blockPosition().below()).is(FluidTags.WATER)) {
            y = Math.max(y, -0.015);
        }

        CompoundTag memory = actor.getPersistentData();
        // An entity with no stored charge starts full.
        double charge = memory.contains("calrobex:flight_charge") ? memory.getDouble("calrobex:flight_charge") : 100.0;
        boolean input = memory.getBoolean("calrobex:flight_boost_held")
                && (actor.level().isClientSide || memory.getLong("calrobex:flight_input_until") >= actor.level().getGameTime());
        double efficiency = Math.clamp(stat(wings, "boost_efficiency", 1.0), 0.25, 4.0);
        // Base cost falls with efficiency (2.0 gives 0.3), plus 0.25 for conductive wings when
        // wet.
        double boostCost = TagMaterialMechanics.boostCost(actor, wings, 0.6 / efficiency + (wet && has(wings, "conductive") ? 0.25 : 0.0));
        boolean boost = input && !actor.isShiftKeyDown() && has(wings, "energizing") && charge >= boostCost;
        if (boost) {
            horizontal = horizontal.add(heading.scale(0.018 * power * efficiency));
            y += look.y * 0.012;
            charge = Math.max(0.0, charge - boostCost);
        } else {
            double refill = 0.035;
            if (has(wings, "sunfed") && actor.level().isDay() && actor.level().canSeeSky(actor.blockPosition())) refill += 0.15 * power;
            if (thermal && actor.level().dimensionType().ultraWarm()) refill += 0.10 * power;
            // Refill happens only on non-boost ticks and is capped at 100.
            charge = Math.min(100.0, charge + refill);
        }
        charge = TagMaterialMechanics.flightCharge(actor, wings, charge, boost, input);
        // Stores the value returned by TagMaterialMechanics.flightCharge, not the charge computed
        // above.
        memory.putDouble("calrobex:flight_charge", charge);
        // Shows the charge on the action bar once every 20 ticks, truncated to a whole number.
        if (actor.level().isClientSide && actor instanceof Player player && actor.tickCount % 20 == 0 && has(wings, "energizing")) {
            player.displayClientMessage(Component.translatable("flight.calrobex.charge", (int) charge), true);
        }

        // ExpandedMechanics.flight may replace the whole velocity; only its result is carried
        // forward.
        Vec3 enhanced = ExpandedMechanics.flight(actor, wings, new Vec3(horizontal.x, y, horizontal.z), boost);
        horizontal = new Vec3(enhanced.x, 0.0, enhanced.z);
        y = enhanced.y;
        syncCharge(actor, memory.getDouble("calrobex:flight_charge"));

        // The cap applies after the retain factor; sneaking raises it by 0.5.
        double cap = stat(wings, "flight_speed", 1.8) + (actor.isShiftKeyDown() ? 0.5 : 0.0);
        horizontal = horizontal.scale(retain);
        if (horizontal.length() > cap) horizontal = horizontal.normalize().scale(cap);
        // Vertical speed is clamped separately, to between -2.5 and 1.5.
        actor.setDeltaMovement(horizontal.x, Math.clamp(y, -2.5, 1.5), horizontal.z);

        // Durability drops on the server every 40 ticks: 1 normally, 2 when boosting, and 4 when
        // boosting wet with water-sensitive wings.
        if (!actor.level().isClientSide && actor.tickCount % 40 == 0) {
            int wear = boost ? 2 : 1;
            if (wet && !protectedRain && has(wings, "water_sensitive")) wear += 2;
            if (has(wings, "brittle") && actor.isShiftKeyDown()) wear++;
            // Sturdy wings take wear only on multiples of 80 ticks, halving the rate.
            if (!has(wings, "sturdy") || actor.tickCount % 80 == 0) {
                wings.hurtAndBreak(wear, actor, EquipmentSlot.CHEST);
            }
        }
    }

    private static void syncCharge(LivingEntity actor, double charge) {
        // Throttled to every 10 ticks and sent only to server players.
        if (actor instanceof ServerPlayer player && actor.tickCount % 10 == 0) {
            PacketDistributor.sendToPlayer(player, new FlightControls.Charge((float) charge));
        }
    }

    /**
     * Runs on every tick the wearer is not gliding; efficiency 1.0 refills 0.5 per tick, so an
     * empty charge is full again after 200 ticks, or about 134 in daylight with sunfed.
     */
    @SubscribeEvent
    public static void recharge(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity actor) || actor.isFallFlying()) return;
        if (!(actor.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof VisualParts.MaterialElytra)) return;
        if (actor.level().isClientSide && !(actor instanceof Player player && player.isLocalPlayer())) return;

        ItemStack wings = actor.getItemBySlot(EquipmentSlot.CHEST);
        CompoundTag memory = actor.getPersistentData();
        double charge = memory.contains("calrobex:flight_charge") ? memory.getDouble("calrobex:flight_charge") : 100.0;
        double refill = 0.5 * Math.clamp(stat(wings, "boost_efficiency", 1.0), 0.5, 3.0);
        if (has(wings, "sunfed") && actor.level().isDay() && actor.level().canSeeSky(actor.blockPosition())) {
            refill *= 1.5;
        }
        charge = Math.min(100.0, charge + refill);
        memory.putDouble("calrobex:flight_charge", charge);
        // Clearing the held flag keeps a boost from carrying into the next flight before fresh
        // input arrives.
        memory.putBoolean("calrobex:flight_boost_held", false);
        memory.remove("calrobex:air_brake");
        syncCharge(actor, charge);
    }

    /**
     * Only fly-into-wall damage on the server changes; absorption is capped at 65%.
     */
    @SubscribeEvent
    public static void impact(LivingIncomingDamageEvent event) {
        if (event.isCanceled() || event.getEntity().level().isClientSide) return;
        LivingEntity actor = event.getEntity();
        ItemStack wings = actor.getItemBySlot(EquipmentSlot.CHEST);
        if (!(wings.getItem() instanceof VisualParts.MaterialElytra)) return;

        if (event.getSource().is(DamageTypes.FLY_INTO_WALL)) {
            double absorption = stat(wings, "impact_cushioning", 0.0);
            if (has(wings, "cushioning")) absorption += 0.20;
            if (has(wings, "elastic")) absorption += 0.15;
            event.setAmount((float) (event.getAmount() * (1.0 - Math.clamp(absorption, 0.0, 0.65))));
            // Bouncy wings cut what remains to a quarter: damage 10 at full absorption becomes
            // 3.5, then 0.875.
            if (has(wings, "bouncy")) event.setAmount(event.getAmount() * 0.25F);
        }
    }
}
