/*
 * Applies mechanics to assembled ToolItem gear according to material flags: elytra flight tweaks,
 * armor, shield, weapon and tool effects. Each stack's flags and numeric properties are read once
 * into a cached Profile, and a Rule from RULES applies when the stack carries all of its flags.
 * RULES is used only for tooltips through matching and descriptions; the event handlers test flags
 * directly with has. Per-entity state such as the stored brake speed, crystal marks, the last
 * struck target and the mining rhythm is kept in each entity's persistent NBT under calrobex:
 * keys. The rhythm state is written when a block drops its items and copied to the client with the
 * Rhythm payload, so mining reads the same keys on both sides.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "calrobex")
public final class ExpandedMechanics {
    /**
     * A rule applies when the stack has every one of its flags and its group equals the item's
     * kind, or is weapon or tool and the matching predicate passes. The description strings here
     * are not read by descriptions, which builds translation keys from id instead.
     */
    public static final List<Rule> RULES = List.of(
            rule("elytra", "rain_boost", "Rain makes electrical boosts stronger but uses more charge.", "conductive", "energizing"),
            rule("elytra", "spring_brake", "Crouch to store speed, then release for a short forward burst.", "elastic"),
            rule("elytra", "ground_lift", "Magnetic lift softens descents close to solid ground.", "magnetic"),
            rule("elytra", "cold_lift", "Cold air gives extra lift in snowy biomes.", "coldproof"),
            rule("elytra", "solar_lift", "Climbing toward the sky gains lift in clear daylight.", "sunfed"),
            rule("elytra", "leaf_lift", "Flying close above leaves gives a small updraft.", "fibrous"),
            rule("elytra", "dive_brace", "Bracing limits steep dives once moving quickly.", "braced"),

            rule("armor", "wall_climb", "Boots let you crouch against a wall to climb it.", "sticky"),
            rule("armor", "running_jump", "Leggings turn a running jump into a longer leap.", "elastic"),
            rule("armor", "hidden_sight", "Crouching with a helmet reveals nearby invisible creatures.", "revealing"),
            rule("armor", "dense_plate", "A dense metal chestplate absorbs more melee damage while you stand still.", "metallic"),
            rule("armor", "thorn_walk", "Boots reduce damage from cactus and berry bushes.", "sturdy"),
            rule("armor", "clear_head", "A helmet clears nausea and hunger effects.", "antidote"),
            rule("armor", "leaf_catch", "Leggings slow your fall when brushing against leaves.", "fibrous"),

            rule("shield", "rebound", "Blocking a melee hit pushes the attacker back.", "elastic"),
            rule("shield", "quench", "Blocking while on fire puts you out and gives brief fire resistance.", "porous"),
            rule("shield", "dead_arm", "A dense shield tires a melee attacker's arms.", "metallic"),
            rule("shield", "purge_block", "Blocking removes one harmful effect. More absorption shortens the wait.", "warding"),
            rule("shield", "flash_block", "Blocking briefly blinds attackers looking toward the shield.", "luminous"),
            rule("shield", "living_guard", "Holding guard in daylight slowly repairs the shield and costs hunger.", "regrowth"),
            rule("shield", "backstep", "Crouch-blocking a melee hit sends you a short step backward.", "windborne"),

            rule("weapon", "armor_crush", "A heavy metal weapon deals extra damage against armor.", "metallic"),
            rule("weapon", "switch_target", "Hitting a different target gives a short burst of movement speed.", "elastic"),
            rule("weapon", "wick_poison", "A hit draws poison from you and passes it to the target.", "porous", "venomous"),
            rule("weapon", "trip_runner", "Hitting a running target tangles its legs and slows its attacks.", "fibrous"),
            rule("weapon", "air_follow", "An airborne hit lifts the target and softens your fall.", "windborne"),
            rule("weapon", "crystal_mark", "A full hit marks a target; your next hit soon after deals extra damage.", "crystalline"),
            rule("weapon", "metal_anchor", "Hitting an armored target cancels some of its movement.", "magnetic"),

            rule("tool", "wet_mining", "Underwater mining loses less speed. Magic absorption improves it.", "aquatic"),
            rule("tool", "ice_cut", "Cuts ice and snow faster, scaling with hardness.", "coldproof"),
            rule("tool", "soft_crush", "Dense tools break soft blocks faster when used correctly.", "metallic"),
            rule("tool", "ore_experience", "Ores that drop experience give a little more. Magic emission improves it.", "crystalline"),
            rule("tool", "catch_drops", "Mined drops go straight to your inventory when there is room.", "porous"),
            rule("tool", "mining_rhythm", "Mining the same block type repeatedly builds up speed, up to 50%.", "elastic"),
            rule("tool", "steady_mining", "Crouching mines hard blocks faster with a suitable tool and costs hunger.", "braced")
    );
    /**
     * Weak keys let stacks that are no longer referenced drop out of the cache; the map is only
     * touched inside the class lock, through synchronized profile and the synchronized block in
     * stopped.
     */
    private static final Map<ItemStack, Profile> PROFILES = new WeakHashMap<>();
    /**
     * Kinds reported by VisualParts.kind that count as tools for the tool group, mining and drops.
     */
    private static final Set<String> TOOLS = Set.of("pick", "axe", "hoe", "shovel", "mattock", "hammer");

    private ExpandedMechanics() {}

    /**
     * Must be given the bus that fires RegisterPayloadHandlersEvent; otherwise Rhythm is never
     * registered and drops cannot send it.
     */
    public static void register(IEventBus bus) {
        bus.addListener(ExpandedMechanics::payloads);
    }

    /**
     * Registers Rhythm as server-to-client under version "1"; the handler defers to the main
     * thread with enqueueWork and copies block, count and expiry into the receiving player's
     * persistent data, under the keys mining reads.
     */
    private static void payloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(Rhythm.TYPE, Rhythm.CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                CompoundTag memory = context.player().getPersistentData();
                memory.putString("calrobex:rhythm_block", payload.block());
                memory.putInt("calrobex:rhythm_count", payload.count());
                memory.putLong("calrobex:rhythm_until", payload.until());
            });
        });
    }

    /**
     * Set.of throws if a rule lists the same flag twice, which would fail while the class
     * initialises.
     */
    private static Rule rule(String group, String id, String description, String... flags) {
        return new Rule(group, id, Set.of(flags), description);
    }

    // Cached per stack; rebuilt whenever the stack's custom data component changes.
    private static synchronized Profile profile(ItemStack stack) {
        CustomData source = stack.get(DataComponents.CUSTOM_DATA);
        Profile old = PROFILES.get(stack);
        if (old != null && old.source() == source) return old;
        CompoundTag data = PartStats.data(stack).getCompound("properties");
        CompoundTag flags = data.getCompound("flags");
        // Only the key names inside flags are read, so the presence of a key enables the flag
        // whatever value it holds; a missing numeric property reads as 0.0.
        Profile value = new Profile(source, Set.copyOf(flags.getAllKeys()), data.getDouble("density"), data.getDouble("magic_absorption"), data.getDouble("magic_emission"), data.getDouble("flexibility"));
        PROFILES.put(stack, value);
        return value;
    }

    /**
     * Returns false for items that are not ToolItem without building a profile.
     */
    private static boolean has(ItemStack stack, String flag) {
        return stack.getItem() instanceof ToolItem && profile(stack).flags().contains(flag);
    }

    /**
     * The emission-based factor serves as a multiplier for durations, strengths and distances
     * throughout the handlers below.
     */
    private static double power(ItemStack stack) {
        return MagicScaling.factor(profile(stack).emission());
    }

    /**
     * Any assembled visual item other than a wand counts, so tools also qualify for the weapon
     * rules and handlers.
     */
    private static boolean weapon(ItemStack stack) {
        return stack.getItem() instanceof VisualParts.VisualItem part && part.assembled() && !FocusEffects.wand(stack);
    }

    private static boolean tool(ItemStack stack) {
        return weapon(stack) && TOOLS.contains(VisualParts.kind(stack.getItem()));
    }

    /**
     * Non-ToolItem stacks give an empty list. For armor, the switch picks the required shape by
     * rule id; every other id, weapon and tool rules included, needs a helmet. Example: leggings
     * with the fibrous flag keep leaf_catch, while boots with the same flag drop it.
     */
    private static List<Rule> matching(ItemStack stack) {
        if (!(stack.getItem() instanceof ToolItem)) return List.of();
        String kind = VisualParts.kind(stack.getItem());
        Set<String> flags = profile(stack).flags();
        // A two-flag rule needs both flags, so rain_boost needs conductive and energizing
        // together.
        return RULES.stream().filter(rule -> flags.containsAll(rule.flags()))
                .filter(rule -> rule.group().equals(kind)
                        || (rule.group().equals("weapon") && weapon(stack))
                        || (rule.group().equals("tool") && tool(stack)))
                .filter(rule -> {
                    if (!kind.equals("armor")) return true;
                    return switch (rule.id()) {
                        case "wall_climb", "thorn_walk" -> VisualParts.shape(stack.getItem()).equals("boots");
                        case "running_jump", "leaf_catch" -> VisualParts.shape(stack.getItem()).equals("leggings");
                        case "dense_plate" -> VisualParts.shape(stack.getItem()).equals("chestplate");
                        default -> VisualParts.shape(stack.getItem()).equals("helmet");
                    };
                }).toList();
    }

    /**
     * The TagMaterialMechanics rules count only for stacks that are not wands, while this file's
     * rules count for any stack that matches.
     */
    public static boolean hasEffects(ItemStack stack) {
        return !matching(stack).isEmpty() || (!FocusEffects.wand(stack) && !TagMaterialMechanics.matching(stack).isEmpty());
    }

    /**
     * Each rule becomes a gray translatable line keyed mechanic.calrobex.<id>, followed by the
     * TagMaterialMechanics lines; the result is unmodifiable.
     */
    public static List<Component> descriptions(ItemStack stack) {
        ArrayList<Component> result = new ArrayList<>();
        matching(stack).forEach(rule -> result.add(Component.translatable("mechanic.calrobex." + rule.id()).withStyle(ChatFormatting.GRAY)));
        result.addAll(TagMaterialMechanics.descriptions(stack));
        return List.copyOf(result);
    }

    /**
     * Adds each flag's term to the incoming velocity in turn and hands the result to
     * TagMaterialMechanics.flight; the elastic branch keeps state between calls in the actor's
     * persistent data.
     */
    public static Vec3 flight(LivingEntity actor, ItemStack wings, Vec3 velocity, boolean boost) {
        double x = velocity.x, y = velocity.y, z = velocity.z;
        CompoundTag memory = actor.getPersistentData();
        // Rain boost only applies when the caller reports a boost; the thrust is 0.012 times power
        // along the look direction.
        if (boost && has(wings, "conductive") && has(wings, "energizing") && actor.isInWaterOrRain()) {
            Vec3 thrust = actor.getLookAngle().scale(0.012 * power(wings));
            x += thrust.x; y += thrust.y; z += thrust.z;
        }
        if (has(wings, "elastic")) {
            double stored = memory.getDouble("calrobex:air_brake");
            // While crouching, 1.2% of horizontal speed is banked per call up to 0.7 and
            // horizontal speed decays 3%; at a steady speed of 1.0 each call adds 0.012.
            if (actor.isShiftKeyDown()) {
                double speed = Math.sqrt(x * x + z * z);
                stored = Math.min(0.7, stored + speed * 0.012);
                x *= 0.97; z *= 0.97;
            } else if (stored > 0.0) {
                Vec3 release = actor.getLookAngle().scale(stored);
                x += release.x; y += Math.max(0.0, release.y); z += release.z;
                stored = 0.0;
            }
            memory.putDouble("calrobex:air_brake", stored);
        } else {
            // Removing the key means a bank stored with other wings cannot be released later.
            memory.remove("calrobex:air_brake");
        }
        // Checks the block two below the actor; hasChunkAt keeps an unloaded position from being
        // read.
        BlockPos below = actor.blockPosition().below(2);
        if (actor.level().hasChunkAt(below)) {
            BlockState state = actor.level().getBlockState(below);
            // Example: y = -0.5 becomes min(-0.025, -0.4) = -0.4, a 20% slower descent, while y =
            // -0.02 stays -0.02 because its max term is already smaller.
            if (has(wings, "magnetic") && state.isSolidRender(actor.level(), below) && y < 0.0) y = Math.min(Math.max(-0.025, y), y * 0.8);
            if (has(wings, "fibrous") && state.is(BlockTags.LEAVES)) y += 0.025;
        }
        if (has(wings, "coldproof") && actor.level().getBiome(actor.blockPosition()).value().coldEnoughToSnow(actor.blockPosition())) {
            y += 0.009;
        }
        if (has(wings, "sunfed") && actor.getLookAngle().y > 0.2 && actor.level().isDay() && !actor.level().isRaining() && actor.level().canSeeSky(actor.blockPosition())) {
            y += 0.008 * power(wings);
        }
        // Uses the incoming horizontal speed, not the adjusted one; above 0.7 the vertical speed
        // cannot go below -1.0.
        if (has(wings, "braced") && velocity.horizontalDistance() > 0.7) y = Math.max(y, -1.0);
        return TagMaterialMechanics.flight(actor, wings, new Vec3(x, y, z));
    }

    /**
     * Strength is the amplifier, so 0 is level I; effects are marked ambient and show no
     * particles.
     */
    private static void effect(LivingEntity actor, Holder<MobEffect> effect, int ticks, int strength) {
        actor.addEffect(new MobEffectInstance(effect, ticks, strength, true, false));
    }

    /**
     * hasImpulse marks the new velocity to be sent; a server player also gets a motion packet
     * directly.
     */
    private static void motion(LivingEntity actor) {
        actor.hasImpulse = true;
        if (actor instanceof ServerPlayer player) player.connection.send(new ClientboundSetEntityMotionPacket(player));
    }

    /**
     * Excludes the actor itself, dead or spectating entities and allies; between two players,
     * canHarmPlayer must also allow it.
     */
    private static boolean enemy(LivingEntity actor, LivingEntity other) {
        return other != actor && other.isAlive() && !other.isSpectator() && !actor.isAlliedTo(other) && (!(actor instanceof Player source) || !(other instanceof Player target) || source.canHarmPlayer(target));
    }

    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        LivingEntity actor = event.getEntity();
        ItemStack legs = actor.getItemBySlot(EquipmentSlot.LEGS);
        if (!(actor.level() instanceof ServerLevel) || !(legs.getItem() instanceof VisualParts.MaterialArmor)
                || !has(legs, "elastic") || !actor.isSprinting()) return;
        double flexibility = Math.clamp(PartStats.data(legs).getCompound("properties").getDouble("flexibility") / 100.0, 0.0, 0.25);
        actor.setDeltaMovement(actor.getDeltaMovement().add(actor.getLookAngle()
                .multiply(0.2 + flexibility, 0.0, 0.2 + flexibility)).add(0.0, 0.08, 0.0));
        motion(actor);
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity actor)) return;
        // Climbing runs on the server and, on the client, only for the locally controlled player,
        // so that player's own client applies the same upward motion.
        if (!actor.level().isClientSide || (actor instanceof Player player && player.isLocalPlayer())) climb(actor);
        if (!(actor.level() instanceof ServerLevel level)) return;
        ItemStack legs = actor.getItemBySlot(EquipmentSlot.LEGS);
        // The leaf catch is checked every 5 ticks, on foot, out of water, while falling faster
        // than 0.15 per tick beside leaves.
        if (!actor.isFallFlying() && !actor.isPassenger() && !actor.isInWater() && actor.tickCount % 5 == 0
                && legs.getItem() instanceof VisualParts.MaterialArmor && has(legs, "fibrous")
                && actor.getDeltaMovement().y < -0.15 && nearLeaves(actor)) {
            // Vertical speed is replaced by a steady -0.12 and horizontal speed cut by 15%;
            // capping fallDistance at 2 limits fall damage.
            actor.setDeltaMovement(actor.getDeltaMovement().multiply(0.85, 0.0, 0.85).add(0.0, -0.12, 0.0));
            actor.fallDistance = Math.min(actor.fallDistance, 2.0F);
            motion(actor);
        }

        // Everything below runs once every 20 ticks.
        if (actor.tickCount % 20 != 0) return;
        ItemStack helmet = actor.getItemBySlot(EquipmentSlot.HEAD);
        if (helmet.getItem() instanceof VisualParts.MaterialArmor) {
            if (has(helmet, "antidote")) {
                actor.removeEffect(MobEffects.CONFUSION);
                actor.removeEffect(MobEffects.HUNGER);
            }
            if (has(helmet, "revealing") && actor.isShiftKeyDown()) {
                // Power 2 gives a radius of 8 blocks; power 4 or more reaches the cap of 12.
                double radius = Math.min(12.0, 4.0 + power(helmet) * 2.0);
                // At most 8 invisible enemies are marked; 45 ticks of glowing outlasts the 20-tick
                // interval, so the glow stays on while crouching continues.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, actor.getBoundingBox().inflate(radius),
                        other -> enemy(actor, other) && other.isInvisible()).stream().limit(8).toList()) {
                    effect(target, MobEffects.GLOWING, 45, 0);
                }
            }
        }
        // The item currently in use, which is the shield while blocking.
        ItemStack shield = actor.getUseItem();
        // Players need more than 6 food, while other entities skip the hunger check; the repair
        // also needs AbilitySynergies.ready to pass for "living_guard" with 100.
        if (actor.isBlocking() && shield.getItem() instanceof VisualParts.MaterialShield && has(shield, "regrowth")
                && shield.isDamaged() && level.isDay() && level.canSeeSky(actor.blockPosition())
                && (!(actor instanceof Player player) || player.getFoodData().getFoodLevel() > 6)
                && AbilitySynergies.ready(actor, "living_guard", 100)) {
            // Repairs one point of durability per pass and never goes below zero damage.
            shield.setDamageValue(Math.max(0, shield.getDamageValue() - 1));
            if (actor instanceof Player player) player.causeFoodExhaustion(0.3F);
        }
    }

    /**
     * Returns whether the climb was applied. Players with infinite materials skip the food check;
     * others need more than 3 food.
     */
    public static boolean climb(LivingEntity actor) {
        ItemStack boots = actor.getItemBySlot(EquipmentSlot.FEET);
        if (!(boots.getItem() instanceof VisualParts.MaterialArmor) || !has(boots, "sticky")
                || !actor.isShiftKeyDown() || !actor.horizontalCollision || actor.isFallFlying()
                || actor.isPassenger() || actor.isInWater() || actor.isInLava()
                || (actor instanceof Player player && !player.hasInfiniteMaterials()
                && player.getFoodData().getFoodLevel() <= 3)) return false;
        double flexibility = profile(boots).flexibility();
        // Flexibility 25 gives 0.14 + 0.025 = 0.165 per tick; 40 or more reaches the 0.18 cap.
        double speed = 0.14 + Math.clamp(flexibility * 0.001, 0.0, 0.04);
        Vec3 velocity = actor.getDeltaMovement();
        // Raises vertical speed to at least the climb speed without lowering a faster rise, and
        // damps horizontal speed by 10%.
        actor.setDeltaMovement(velocity.x * 0.9, Math.max(speed, velocity.y), velocity.z * 0.9);
        actor.fallDistance = 0.0F;
        if (actor.level() instanceof ServerLevel) {
            // Only every tenth tick sends motion, while a small hunger cost is charged on every
            // server tick of climbing.
            if (actor.tickCount % 10 == 0) motion(actor);
            if (actor instanceof Player player) player.causeFoodExhaustion(0.006F);
        }
        return true;
    }

    /**
     * Checks only the six blocks next to the actor's block position, skipping those in unloaded
     * chunks.
     */
    private static boolean nearLeaves(LivingEntity actor) {
        for (Direction direction : Direction.values()) {
            BlockPos pos = actor.blockPosition().relative(direction);
            if (actor.level().hasChunkAt(pos) && actor.level().getBlockState(pos).is(BlockTags.LEAVES)) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.isCanceled() || !(event.getEntity().level() instanceof ServerLevel)) return;
        LivingEntity target = event.getEntity();
        ItemStack chest = target.getItemBySlot(EquipmentSlot.CHEST);
        // Standing still means horizontal speed under 0.05 per tick, since 0.0025 is its square;
        // the direct source must be a living entity, which covers melee.
        if (chest.getItem() instanceof VisualParts.MaterialArmor && has(chest, "metallic")
                && target.getDeltaMovement().horizontalDistanceSqr() < 0.0025
                && event.getSource().getDirectEntity() instanceof LivingEntity) {
            // Density 64 gives sqrt 8 × 0.025 = 0.2, so 80% of the damage lands; density 100 or
            // more reaches the 25% cap.
            double reduction = Math.min(0.25, Math.sqrt(Math.max(0.0, profile(chest).density())) * 0.025);
            event.setAmount((float) (event.getAmount() * (1.0 - reduction)));
        }
        ItemStack boots = target.getItemBySlot(EquipmentSlot.FEET);
        if (boots.getItem() instanceof VisualParts.MaterialArmor && has(boots, "sturdy")
                && (event.getSource().is(DamageTypes.CACTUS) || event.getSource().is(DamageTypes.SWEET_BERRY_BUSH)))
            event.setAmount(event.getAmount() * 0.25F);

        // RopeDarts.attacker supplies the attacker; bonuses apply only to enemies hit with a
        // weapon for which RopeDarts.fresh returns true.
        LivingEntity actor = RopeDarts.attacker(event.getSource());
        if (actor == null || !enemy(actor, target)) return;
        ItemStack stack = actor.getMainHandItem();
        if (!weapon(stack) || !RopeDarts.fresh(event.getSource(), actor)) return;
        double bonus = 0.0;
        // Mass 400 gives 20 × 0.06 = 1.2, scaled by armor 6 / 12 to 0.6 extra damage; armor 12 or
        // more applies it in full.
        if (has(stack, "metallic") && target.getArmorValue() > 0) {
            bonus += Math.min(3.0, Math.sqrt(Math.max(0.0, CombatStances.mass(stack))) * 0.06
                    * Math.min(1.0, target.getArmorValue() / 12.0));
        }
        CompoundTag memory = target.getPersistentData();
        // The first hit marks the target with this attacker and an expiry 60 ticks ahead; a hit by
        // the same attacker before expiry adds min(3, 0.75 × power) and clears the mark. A hit
        // from a different crystalline attacker overwrites the mark.
        if (has(stack, "crystalline")) {
            long now = target.level().getGameTime();
            if (memory.hasUUID("calrobex:crystal_owner") && memory.getUUID("calrobex:crystal_owner").equals(actor.getUUID())
                    && memory.getLong("calrobex:crystal_until") >= now) {
                bonus += Math.min(3.0, 0.75 * power(stack));
                memory.remove("calrobex:crystal_owner");
                memory.remove("calrobex:crystal_until");
            } else {
                memory.putUUID("calrobex:crystal_owner", actor.getUUID());
                memory.putLong("calrobex:crystal_until", now + 60L);
            }
        }
        // The bonus is flat, added after the reductions above.
        event.setAmount((float) (event.getAmount() + bonus));
    }

    @SubscribeEvent
    public static void strike(LivingDamageEvent.Post event) {
        LivingEntity actor = RopeDarts.attacker(event.getSource());
        if (event.getNewDamage() <= 0.0F || !(event.getEntity().level() instanceof ServerLevel)
                || actor == null || !enemy(actor, event.getEntity())) return;
        ItemStack stack = actor.getMainHandItem();
        if (!weapon(stack) || !RopeDarts.fresh(event.getSource(), actor)
                || !AbilitySynergies.ready(actor, "new_weapon_hit", 8)) return;
        LivingEntity target = event.getEntity();
        double power = power(stack);
        CompoundTag memory = actor.getPersistentData();
        // A speed bonus needs a different target than the last one struck within 60 ticks; the
        // record is updated on every hit, so hitting the same target again only extends its
        // window.
        if (has(stack, "elastic")) {
            if (memory.hasUUID("calrobex:last_struck") && !memory.getUUID("calrobex:last_struck").equals(target.getUUID())
                    && memory.getLong("calrobex:last_struck_until") > actor.level().getGameTime()) {
                // Amplifier 1 is Speed II for 35 ticks.
                effect(actor, MobEffects.MOVEMENT_SPEED, 35, 1);
            }
            memory.putUUID("calrobex:last_struck", target.getUUID());
            memory.putLong("calrobex:last_struck_until", actor.level().getGameTime() + 60L);
        }
        if (has(stack, "porous") && has(stack, "venomous") && actor.hasEffect(MobEffects.POISON)) {
            MobEffectInstance poison = actor.getEffect(MobEffects.POISON);
            // The target receives the attacker's poison at the same amplifier with its duration
            // capped at 200 ticks, and the attacker's poison is removed.
            effect(target, MobEffects.POISON, Math.min(200, poison.getDuration()), poison.getAmplifier());
            actor.removeEffect(MobEffects.POISON);
        }
        // A squared speed of 0.015 means about 0.12 blocks per tick horizontally; durations scale
        // with power and are truncated.
        if (has(stack, "fibrous") && target.getDeltaMovement().horizontalDistanceSqr() > 0.015) {
            effect(target, MobEffects.MOVEMENT_SLOWDOWN, (int) (25.0 * power), 1);
            effect(target, MobEffects.DIG_SLOWDOWN, (int) (40.0 * power), 0);
        }
        if (has(stack, "windborne") && !actor.onGround() && AbilitySynergies.ready(actor, "air_follow", 40)) {
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.15 * power, 0.0));
            motion(target);
            actor.fallDistance = Math.min(actor.fallDistance, 2.0F);
            effect(actor, MobEffects.SLOW_FALLING, 25, 0);
        }
        if (has(stack, "magnetic") && target.getArmorValue() > 0) {
            // Absorption 40 gives 0.55, so the target keeps 45% of its horizontal speed; vertical
            // speed is untouched.
            double stop = Math.clamp(0.35 + profile(stack).absorption() * 0.005, 0.35, 0.85);
            target.setDeltaMovement(target.getDeltaMovement().multiply(1.0 - stop, 1.0, 1.0 - stop));
            motion(target);
        }
    }

    /**
     * Low priority lets normal-priority listeners run first, and the handler acts only if the
     * block still stands and is not canceled.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void block(LivingShieldBlockEvent event) {
        if (event.isCanceled() || !event.getBlocked() || !(event.getEntity().level() instanceof ServerLevel)) return;
        LivingEntity actor = event.getEntity();
        ItemStack shield = actor.getUseItem();
        if (!(shield.getItem() instanceof VisualParts.MaterialShield)) return;
        // The attacker is the entity that caused the damage, kept only if it counts as an enemy.
        LivingEntity attacker = event.getDamageSource().getEntity() instanceof LivingEntity other && enemy(actor, other) ? other : null;
        double power = power(shield);
        // Melee effects need the attacker within 4 blocks and damage that is not a projectile.
        if (attacker != null && actor.distanceToSqr(attacker) < 16.0
                && !event.getDamageSource().is(DamageTypeTags.IS_PROJECTILE)) {
            // Knockback strength runs from 0.3 up to 0.7 at power 4, pushing the attacker away
            // from the blocker.
            if (has(shield, "elastic")) attacker.knockback(0.3 + Math.min(0.4, power * 0.1),
                    actor.getX() - attacker.getX(), actor.getZ() - attacker.getZ());
            if (has(shield, "metallic")) effect(attacker, MobEffects.DIG_SLOWDOWN,
                    (int) Math.min(100, 20 + Math.sqrt(Math.max(0.0, profile(shield).density())) * 8), 1);
            if (has(shield, "windborne") && actor.isShiftKeyDown()
                    && AbilitySynergies.ready(actor, "backstep", 20)) {
                // A horizontal step of 0.35 directly away from the attacker.
                Vec3 step = actor.position().subtract(attacker.position()).multiply(1, 0, 1).normalize().scale(0.35);
                actor.setDeltaMovement(actor.getDeltaMovement().add(step));
                motion(actor);
            }
        }
        // Triggers when the blocker is burning or the blocked damage is fire; fire resistance
        // lasts 25 × power ticks.
        if (has(shield, "porous") && (actor.isOnFire() || event.getDamageSource().is(DamageTypeTags.IS_FIRE))) {
            actor.clearFire();
            effect(actor, MobEffects.FIRE_RESISTANCE, (int) (25.0 * power), 0);
        }
        if (has(shield, "warding") && actor.getActiveEffects().stream().anyMatch(active -> !active.getEffect().value().isBeneficial())
                && AbilitySynergies.ready(actor, "purge_block", (int) Math.clamp(120.0 - profile(shield).absorption(), 30.0, 120.0))) {
            actor.getActiveEffects().stream().filter(effect -> !effect.getEffect().value().isBeneficial())
                    .findFirst().map(MobEffectInstance::getEffect).ifPresent(actor::removeEffect);
        }
        if (attacker != null && has(shield, "luminous") && actor.hasLineOfSight(attacker)
                && attacker.getLookAngle().dot(actor.getEyePosition().subtract(attacker.getEyePosition()).normalize()) > 0.3
                && AbilitySynergies.ready(actor, "flash_block", 60)) effect(attacker, MobEffects.BLINDNESS, (int) (20.0 * power), 0);
    }

    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed event) {
        Player actor = event.getEntity();
        ItemStack stack = actor.getMainHandItem();
        if (!tool(stack) || event.isCanceled() || event.getNewSpeed() <= 0.0F) return;
        double multiplier = 1.0;
        if (has(stack, "aquatic") && actor.isEyeInFluid(FluidTags.WATER)) {
            // Absorption 100 reaches the cap of 5.
            multiplier *= Math.min(5.0, 2.0 + profile(stack).absorption() * 0.03);
        }
        BlockState state = event.getState();
        if (has(stack, "coldproof") && (state.is(BlockTags.ICE) || state.is(BlockTags.SNOW))) {
            // Hardness 60 gives 1.25 + 0.3 = 1.55; the bonus part is capped at 0.5.
            multiplier *= 1.25 + Math.min(0.5, PartStats.data(stack).getCompound("properties")
                    .getDouble("hardness") * 0.005);
        }
        // Blocks that need no correct tool always count as correct.
        boolean correct = !state.requiresCorrectToolForDrops() || stack.isCorrectToolForDrops(state);
        // Without a position the hardness is treated as 0, a soft block; negative hardness skips
        // both bonuses.
        float hardness = event.getPosition().map(pos -> state.getDestroySpeed(actor.level(), pos)).orElse(0.0F);
        if (correct && hardness >= 0.0F) {
            if (has(stack, "metallic") && hardness < 1.5) {
                // For blocks softer than 1.5, density 100 gives 1 + 0.3 = 1.3.
                multiplier *= 1.0 + Math.min(0.5, Math.sqrt(Math.max(0.0, profile(stack).density())) * 0.03);
            }
            // The matching hunger cost is charged in drops when the block breaks.
            if (has(stack, "braced") && actor.isShiftKeyDown() && actor.onGround() && hardness >= 3.0F)
                multiplier *= 1.35;
        }
        CompoundTag memory = actor.getPersistentData();
        String block = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        // These keys are set by drops on the server and by the Rhythm handler on the client; count
        // 10 gives the full 1.5.
        if (has(stack, "elastic") && block.equals(memory.getString("calrobex:rhythm_block"))
                && memory.getLong("calrobex:rhythm_until") > actor.level().getGameTime()) {
            multiplier *= 1.0 + Math.min(0.5, memory.getInt("calrobex:rhythm_count") * 0.05);
        }
        event.setNewSpeed((float) (event.getNewSpeed() * Math.min(8.0, multiplier)));
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void drops(BlockDropsEvent event) {
        if (event.isCanceled() || !(event.getBreaker() instanceof ServerPlayer actor) || !tool(event.getTool())) return;
        ItemStack stack = event.getTool();
        boolean ore = event.getState().getTags().anyMatch(tag -> tag.location().getPath().equals("ores")
                || tag.location().getPath().startsWith("ores/"));
        if (has(stack, "crystalline") && ore && event.getDroppedExperience() > 0)
            event.setDroppedExperience(event.getDroppedExperience() + (int) Math.clamp(1.0 + profile(stack).emission() / 20.0, 1.0, 4.0));
        if (has(stack, "porous")) {
            Iterator<ItemEntity> iterator = event.getDrops().iterator();
            // At most 64 drop entities are processed; later ones are left in the world as they
            // were.
            for (int collected = 0; iterator.hasNext() && collected++ < 64;) {
                ItemEntity drop = iterator.next();
                // The copy is handed to Inventory.add, which shrinks it by what fits; an empty
                // remainder removes the entity, otherwise the entity keeps the leftover.
                ItemStack remaining = drop.getItem().copy();
                actor.getInventory().add(remaining);
                if (remaining.isEmpty()) iterator.remove();
                else drop.setItem(remaining);
            }
        }
        if (has(stack, "elastic")) {
            CompoundTag memory = actor.getPersistentData();
            String block = BuiltInRegistries.BLOCK.getKey(event.getState().getBlock()).toString();
            // The same block mined again before expiry raises the count by one up to 10; anything
            // else restarts it at 1.
            int count = block.equals(memory.getString("calrobex:rhythm_block"))
                    && memory.getLong("calrobex:rhythm_until") > actor.level().getGameTime()
                    ? Math.min(10, memory.getInt("calrobex:rhythm_count") + 1) : 1;
            memory.putString("calrobex:rhythm_block", block);
            memory.putInt("calrobex:rhythm_count", count);
            memory.putLong("calrobex:rhythm_until", actor.level().getGameTime() + 40L);
            // Sends the new state to the player, giving the client the same count and expiry.
            PacketDistributor.sendToPlayer(actor, new Rhythm(block, count, actor.level().getGameTime() + 40L));
        }
        // Crouch mining a block of hardness 3 or more costs 0.15 exhaustion.
        if (has(stack, "braced") && actor.isShiftKeyDown() && event.getState().getDestroySpeed(event.getLevel(), event.getPos()) >= 3.0F)
            actor.causeFoodExhaustion(0.15F);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clears the profile cache under the same lock profile uses.
        synchronized (ExpandedMechanics.class) {
            PROFILES.clear();
        }
    }

    public record Rule(String group, String id, Set<String> flags, String description) {}

    /**
     * source holds the CustomData instance the profile was built from, which profile compares to
     * decide reuse.
     */
    private record Profile(CustomData source, Set<String> flags, double density,
            double absorption, double emission, double flexibility) {}

    public record Rhythm(String block, int count, long until) implements CustomPacketPayload {
        public static final Type<Rhythm> TYPE = new Type<>(ResourceLocation.parse("calrobex:mining_rhythm"));
        /**
         * Writes the block id with a 256-character limit, then count as a VarInt and expiry as a
         * long; the decoder must read them in the same order and with the same limit.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Rhythm> CODEC = StreamCodec.of((buffer, value) -> {
            buffer.writeUtf(value.block(), 256);
            buffer.writeVarInt(value.count());
            buffer.writeLong(value.until());
        }, buffer -> new Rhythm(buffer.readUtf(256), buffer.readVarInt(), buffer.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
