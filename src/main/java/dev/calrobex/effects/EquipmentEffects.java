/*
 * Applies armor and tool trait effects on the server through NeoForge event handlers. Fall and
 * incoming-damage handlers queue an upward speed in BOUNCES, and the entity tick handler uses it
 * on that entity's next post-tick. Likewise, reflect queues an owner and velocity in REFLECTIONS,
 * which the tick handler forces onto the projectile after its next tick. The tick handler also
 * keeps the sneaking brace modifier in step and runs windborne gliding every tick, and the
 * flag-based abilities once every 20 ticks. Right-clicking with a fertile hoe or mattock moistens
 * farmland or bone-meals crops, and both queues are cleared when the server stops.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.VisualParts;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class EquipmentEffects {
    /**
     * Pending vertical speed per entity, set when a fall or blast is absorbed and removed on that
     * entity's next post-tick; weak keys mean an otherwise unreferenced entity does not stay in
     * the map.
     */
    private static final Map<LivingEntity, Double> BOUNCES = new WeakHashMap<>();
    /**
     * Holds the owner and velocity to force onto a projectile after its next tick. Entries are
     * removed the first time that projectile ticks. Synchronized, because in single player the
     * client thread ticks its projectiles through the same handler.
     */
    private static final Map<Projectile, Reflection> REFLECTIONS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Id of the transient knockback resistance modifier added while bracing; tick uses it both to
     * add the modifier and to detect and remove it.
     */
    private static final ResourceLocation BRACE = ResourceLocation.parse("calrobex:brace");

    private EquipmentEffects() {
    }

    /**
     * Returns 600 only when the head slot holds a MaterialArmor item with the aquatic trait,
     * otherwise 0.
     */
    public static int extraAir(LivingEntity entity) {
        ItemStack head = entity.getItemBySlot(EquipmentSlot.HEAD);
        return head.getItem() instanceof VisualParts.MaterialArmor && TagTraits.has(head, "aquatic") ? 600 : 0;
    }

    /**
     * Replaces any pending reflection for the same projectile; nothing is applied until that
     * projectile's next post-tick in tick.
     */
    public static void reflect(Projectile projectile, LivingEntity owner, Vec3 velocity) {
        REFLECTIONS.put(projectile, new Reflection(owner, velocity));
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // Only server-side falls are handled, and sneaking opts out, so bouncy boots then take
        // ordinary fall handling.
        if (!(entity.level() instanceof ServerLevel) || entity.isShiftKeyDown()
                || !TagTraits.has(entity.getItemBySlot(EquipmentSlot.FEET), "bouncy")) {
            return;
        }
        // Cancelling the event removes the fall damage; falls of 1.5 blocks or less are absorbed
        // without a bounce.
        event.setCanceled(true);
        if (event.getDistance() > 1.5) {
            // Bounce speed grows with the square root of the distance: 2 blocks gives
            // sqrt(0.22)≈0.47, 10 gives ≈1.05, and 30 would give ≈1.82 but is clamped to 1.6.
            BOUNCES.put(entity, Math.clamp(Math.sqrt(event.getDistance() * 0.11), 0.3, 1.6));
        }
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Runs after the projectile's own tick, so that tick's movement cannot overwrite the
        // forced owner and velocity; the entry is removed even when the projectile is already
        // gone.
        if (event.getEntity() instanceof Projectile projectile && REFLECTIONS.containsKey(projectile)) {
            Reflection reflection = REFLECTIONS.remove(projectile);
            if (!projectile.isRemoved()) {
                projectile.setOwner(reflection.owner());
                projectile.setDeltaMovement(reflection.velocity());
                projectile.hasImpulse = true;
            }
        }
        if (!(event.getEntity() instanceof LivingEntity entity) || !(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (BOUNCES.containsKey(entity)) {
            double bounce = BOUNCES.remove(entity);
            ItemStack feet = entity.getItemBySlot(EquipmentSlot.FEET);
            // Boots and sneaking are checked again because either may have changed since the
            // bounce was queued; if either fails, the queued bounce is discarded.
            if (TagTraits.has(feet, "bouncy") && !entity.isShiftKeyDown()) {
                Vec3 velocity = entity.getDeltaMovement();
                if (AbilitySynergies.has(AbilitySynergies.armorFlags(entity), "springstep") && entity.isSprinting()) {
                    // Springstep adds a push along the look direction, 0.35 of each horizontal
                    // look component, only while sprinting.
                    velocity = velocity.add(entity.getLookAngle().multiply(0.35, 0, 0.35));
                }
                // Horizontal speed is kept and vertical speed is replaced by the queued bounce,
                // not added to it.
                entity.setDeltaMovement(velocity.x, bounce, velocity.z);
                entity.setOnGround(false);
                entity.fallDistance = 0;
                entity.hasImpulse = true;
                if (entity instanceof ServerPlayer player) {
                    // Players move client-side, so the new motion has to be sent to the player's
                    // own client for the bounce to take effect.
                    player.connection.send(new ClientboundSetEntityMotionPacket(player));
                }
                level.playSound(null, entity.blockPosition(), SoundEvents.SLIME_BLOCK_FALL, entity.getSoundSource(), 0.8F, 1.0F);
            }
        }
        AttributeInstance knockback = entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Entities that are neither sneaking nor already braced skip the armor scan.
        if (knockback != null && (entity.isShiftKeyDown() || knockback.hasModifier(BRACE))) {
            boolean armorBrace = false;
            // A single armor piece with the braced trait is enough.
            for (ItemStack stack : entity.getArmorSlots()) {
                armorBrace |= TagTraits.has(stack, "braced");
            }
            // The +0.5 modifier is added once and kept only while sneaking on the ground with
            // braced armor; any other state, including leaving the ground mid-sneak, removes it.
            if (entity.isShiftKeyDown() && entity.onGround() && armorBrace) {
                if (!knockback.hasModifier(BRACE)) {
                    knockback.addTransientModifier(new AttributeModifier(
                            BRACE, 0.5, AttributeModifier.Operation.ADD_VALUE));
                }
            } else {
                knockback.removeModifier(BRACE);
            }
        }
        // Windborne leggings slow a sneaking fall: once falling faster than 0.14 per tick,
        // vertical speed is pinned at exactly -0.14 (y is multiplied by 0, then -0.14 added) and
        // horizontal speed grows by 1.5% per tick.
        if (!entity.onGround() && entity.isShiftKeyDown() && !entity.isInWater()
                && !entity.isFallFlying()
                && TagTraits.has(entity.getItemBySlot(EquipmentSlot.LEGS), "windborne")
                && entity.getDeltaMovement().y < -0.14) {
            entity.setDeltaMovement(entity.getDeltaMovement()
                    .multiply(1.015, 0, 1.015).add(0, -0.14, 0));
            // Capping fallDistance at 2 keeps a long glide from building up fall damage.
            entity.fallDistance = Math.min(entity.fallDistance, 2.0F);
        }
        // The ability checks below run once every 20 ticks of the entity's own tickCount.
        if (entity.tickCount % 20 != 0) {
            return;
        }
        Set<String> flags = AbilitySynergies.armorFlags(entity);
        if (flags.isEmpty()) {
            return;
        }
        // power scales the radius, duration and amount of each ability below; at power 1,
        // coldcurrent reaches 3 blocks beyond the bounding box and slows for 40 ticks.
        double power = MagicScaling.factor(MagicScaling.armor(entity));
        // Coldcurrent slows only mobs implementing Enemy, and only while the wearer is fully
        // underwater.
        if (AbilitySynergies.has(flags, "coldcurrent") && entity.isUnderWater()
                && AbilitySynergies.ready(entity, "coldcurrent", 40)) {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(2.0 + power), candidate -> candidate instanceof Enemy)) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, (int) (40.0 * power), 0));
            }
        }
        ItemStack helmet = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (AbilitySynergies.has(flags, "gaze") && TagTraits.has(helmet, "revealing")) {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(6.0 + power * 2.0), candidate -> candidate != entity && candidate.isAlive())) {
                Vec3 toTarget = target.getEyePosition().subtract(entity.getEyePosition()).normalize();
                // A dot product above 0.97 keeps targets within about 14 degrees of the look
                // direction; because of the break, only the first matching entity in the search
                // result glows.
                if (entity.getLookAngle().dot(toTarget) > 0.97 && entity.hasLineOfSight(target)) {
                    target.addEffect(new MobEffectInstance(MobEffects.GLOWING, (int) (40.0 * power), 0));
                    break;
                }
            }
        }
        ItemStack boots = entity.getItemBySlot(EquipmentSlot.FEET);
        // Wraithstep needs sprinting on a soul speed block; the invisibility is marked ambient and
        // shows no particles.
        if (AbilitySynergies.has(flags, "wraithstep") && TagTraits.has(boots, "soul_stride")
                && entity.isSprinting() && level.getBlockState(entity.getBlockPosBelowThatAffectsMyMovement())
                .is(BlockTags.SOUL_SPEED_BLOCKS)) {
            entity.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, (int) (30.0 * power), 0, true, false));
        }
        // Lifebloom heals nearby allies but not the wearer, and only while the wearer is not
        // currently hurt and has not been hurt by a mob for over 100 ticks; at power 1, each ally
        // gains 0.5 health.
        if (AbilitySynergies.has(flags, "lifebloom") && entity.isInWaterOrRain()
                && entity.hurtTime == 0 && entity.tickCount - entity.getLastHurtByMobTimestamp() > 100
                && AbilitySynergies.ready(entity, "lifebloom", 100)) {
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(2.0 + power), candidate -> candidate != entity && entity.isAlliedTo(candidate))) {
                target.heal((float) (0.5 * power));
            }
        }
    }

    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        // Skips client events and damage that another handler has already cancelled.
        if (!(event.getEntity().level() instanceof ServerLevel) || event.isCanceled()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        Set<String> flags = AbilitySynergies.armorFlags(entity);
        double power = MagicScaling.factor(MagicScaling.armor(entity));
        if (AbilitySynergies.has(flags, "capacitor")
                && (event.getSource().is(DamageTypes.MAGIC) || event.getSource().is(DamageTypes.INDIRECT_MAGIC))) {
            // Capacitor banks a quarter of incoming magic damage in persistent data, capped at 6
            // times power: at power 1 a 10-damage hit adds 2.5, and the total never exceeds 6. The
            // damage itself is not reduced.
            double stored = entity.getPersistentData().getDouble("calrobex:stored_magic");
            entity.getPersistentData().putDouble("calrobex:stored_magic",
                    Math.min(6.0 * power, stored + event.getAmount() * 0.25));
        }
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)
                && TagTraits.has(entity.getItemBySlot(EquipmentSlot.FEET), "bouncy")
                && AbilitySynergies.has(flags, "blastjump")) {
            // Blastjump halves explosion damage and queues a 0.9 bounce, which tick applies if the
            // bouncy boots are still worn and the entity is not sneaking.
            event.setAmount(event.getAmount() * 0.5F);
            BOUNCES.put(entity, 0.9);
        }
    }

    /**
     * LOWEST priority lets other handlers act first; a click they cancelled is left alone.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void grow(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = event.getItemStack();
        String kind = VisualParts.kind(stack.getItem());
        // Only hoe or mattock kinds with the fertile trait act, and sneaking leaves the normal
        // right-click behavior in place.
        if (!Set.of("hoe", "mattock").contains(kind) || !TagTraits.has(stack, "fertile")) {
            return;
        }
        if (event.getEntity().isShiftKeyDown()) {
            return;
        }
        Set<String> flags = AbilitySynergies.flags(stack);
        BlockPos clicked = event.getPos();
        int changed = 0;
        BlockState state = level.getBlockState(clicked);
        // Irrigation raises farmland to full moisture 7 and counts as one change; farmland already
        // at 7 falls through to the later branches.
        if (AbilitySynergies.has(flags, "irrigate") && state.getBlock() instanceof FarmBlock
                && state.getValue(FarmBlock.MOISTURE) < 7) {
            // ready is consulted only after the block qualifies, with 20 for irrigation and 40 for
            // growth; if it refuses, the method returns without cancelling the event.
            if (!AbilitySynergies.ready(event.getEntity(), "grow", 20)) {
                return;
            }
            level.setBlock(clicked, state.setValue(FarmBlock.MOISTURE, 7), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            changed = 1;
        } else if (state.getBlock() instanceof BonemealableBlock growable
                && growable.isValidBonemealTarget(level, clicked, state)) {
            if (!AbilitySynergies.ready(event.getEntity(), "grow", 40)) {
                return;
            }
            // A fresh bone meal stack is passed on each call, so the tool's own stack is not
            // shrunk.
            if (BoneMealItem.applyBonemeal(Items.BONE_MEAL.getDefaultInstance(), level, clicked, event.getEntity())) {
                // growth particles and sound
                level.levelEvent(1505, clicked, 0);
                changed++;
            }
            // Rootspread bone-meals neighbors on the same Y level, even if the clicked block did
            // not grow.
            if (AbilitySynergies.has(flags, "rootspread")) {
                // The radius is 2 (a 5 by 5 square) when the emission factor reaches 1.7,
                // otherwise 1 (a 3 by 3 square).
                int radius = MagicScaling.factor(MagicScaling.emission(stack)) >= 1.7 ? 2 : 1;
                // max caps all changes, including the clicked block: a factor of 1.0 gives 6 and a
                // factor of 1.7 gives 7.
                int max = 4 + (int) (MagicScaling.factor(MagicScaling.emission(stack)) * 2.0);
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if ((x == 0 && z == 0) || changed >= max) {
                            continue;
                        }
                        BlockPos neighbor = clicked.offset(x, 0, z);
                        // Positions in unloaded chunks, or where the player may not interact, are
                        // skipped.
                        if (!level.hasChunkAt(neighbor) || !level.mayInteract(event.getEntity(), neighbor)) {
                            continue;
                        }
                        BlockState neighborState = level.getBlockState(neighbor);
                        if (neighborState.getBlock() instanceof BonemealableBlock crop
                                && crop.isValidBonemealTarget(level, neighbor, neighborState)
                                && BoneMealItem.applyBonemeal(Items.BONE_MEAL.getDefaultInstance(), level, neighbor, event.getEntity())) {
                            level.levelEvent(1505, neighbor, 0);
                            changed++;
                        }
                    }
                }
            }
        } else {
            return;
        }
        // Durability costs 2 per changed block, taken from the hand that held the tool; for
        // example, 3 grown blocks cost 6.
        if (changed > 0) {
            stack.hurtAndBreak(2 * changed, event.getEntity(),
                    event.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // Reached whenever the block qualified, even if nothing grew, so the click ends with a
        // success result and vanilla handling does not run.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing both queues at stop keeps entity references from lasting past the server's
        // lifetime.
        BOUNCES.clear();
        REFLECTIONS.clear();
    }

    /**
     * Owner and velocity to apply to a reflected projectile.
     */
    private record Reflection(LivingEntity owner, Vec3 velocity) {
    }
}
