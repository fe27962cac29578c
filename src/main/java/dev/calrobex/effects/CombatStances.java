/*
 * Implements weapon stances for assembled part-built items: style() maps an item to a stance, and
 * the right-click handlers call begin() to start using the main-hand item, after which the player
 * tick handler applies per-stance effects such as hunger cost, heft recovery and moving point
 * thrusts. The guard handler turns shield blocks into parries whose riposte window lives in both
 * RIPOSTES and a persistent game-time tag, and the incoming-damage handler consumes that window.
 * release() marks a bonk attack through BONKING so both damage handlers can scale and stun during
 * it. Stun end times are kept in STUNS, enforced each entity tick, and all three maps are cleared
 * when the server stops.
 */
package dev.calrobex.effects;

import dev.calrobex.parts.VisualParts;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class CombatStances {
    /**
     * Maps each stunned entity to the game tick its stun ends, exclusive: an entity is stunned
     * while this value is greater than the current time. Weak keys let entities that are no longer
     * referenced elsewhere drop out.
     */
    private static final Map<LivingEntity, Long> STUNS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds each player's position from the previous server tick. tick() swaps in the current
     * position and uses the old one to measure movement for point thrusts.
     */
    private static final Map<net.minecraft.world.entity.player.Player, net.minecraft.world.phys.Vec3> POSITIONS = new WeakHashMap<>();
    /**
     * The exact stack object that earned the riposte. hasRiposte compares it by identity, so
     * switching to a different stack object ends the riposte, even if the new stack is identical.
     */
    private static final Map<net.minecraft.world.entity.player.Player, ItemStack> RIPOSTES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * True only while release() is inside p.attack, so damage events fired during that call can
     * recognise a bonk. It is reset in a finally block, so an exception cannot leave later hits
     * flagged.
     */
    private static final ThreadLocal<Boolean> BONKING = ThreadLocal.withInitial(() -> false);
    private CombatStances() {}
    /**
     * Network payload that carries the riposte window length in ticks as a single varint. It is
     * sent to the parrying player's client.
     */
    public record Riposte(int ticks) implements net.minecraft.network.protocol.common.custom.CustomPacketPayload {
        public static final Type<Riposte> TYPE = new Type<>(ResourceLocation.parse("calrobex:riposte"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Riposte> CODEC = StreamCodec.of((buffer, payload) -> buffer.writeVarInt(payload.ticks()),
                buffer -> new Riposte(buffer.readVarInt()));
        public Type<? extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> type() { return TYPE; }
    }
    /** True while a riposte is ready for the same main-hand item that earned it. */
    public static boolean hasRiposte(net.minecraft.world.entity.player.Player p) {
        // The expiry check is exclusive: a window readied at tick 1000 for 40 ticks lasts while
        // the game time is below 1040. When the tag is absent, getLong reads 0, so there is no
        // riposte.
        return RIPOSTES.get(p) == p.getMainHandItem()
                && p.getPersistentData().getLong("calrobex:guard_critical") > p.level().getGameTime();
    }
    public static String style(ItemStack stack) {
        // An empty string means "no stance", and every caller tests for it.
        if (!(stack.getItem() instanceof VisualParts.VisualItem item) || !item.assembled()) return "";
        String head = ArsenalEffects.head(stack);
        // The head check runs before the kind switch, so a warpick or crowbill head turns any
        // assembled kind, such as a hammer, into power_mine.
        if (head.equals("warpickhead") || head.equals("crowbillhead")) return "power_mine";
        return switch (VisualParts.kind(stack.getItem())) {
            case "sword", "quarterstaff" -> "guard";
            case "hammer", "axe", "cudgel" -> "heft";
            case "pick" -> "power_mine";
            case "shovel" -> "bonk";
            case "spear", "glaive" -> "point";
            default -> "";
        };
    }
    public static boolean active(net.minecraft.world.entity.player.Player p) {
        // The shared test for "a stance is being held", and every handler except begin relies on
        // it. Being stunned ends a stance immediately even though the item may still be in use.
        return p.isUsingItem() && p.getUsedItemHand() == InteractionHand.MAIN_HAND && p.getOffhandItem().isEmpty()
                && !IngredientBehaviors.isEating(p.getUseItem()) && !style(p.getUseItem()).isEmpty() && !stunned(p);
    }
    public static boolean stunned(LivingEntity entity) {
        // Missing and expired entries both read as not stunned. stunTick removes the expired ones.
        Long until = STUNS.get(entity);
        return until != null && until > entity.level().getGameTime();
    }
    /** Mass stored in the stack's converted stats. */
    public static double mass(ItemStack stack) { return dev.calrobex.parts.PartStats.data(stack).getCompound("converted").getDouble("mass"); }
    /** A riposte needs handle mass of at least 60% of the blade mass; quarterstaffs always qualify. */
    public static boolean riposte(ItemStack stack) {
        // Parts are fetched before the quarterstaff shortcut but are only used by the mass loop.
        var parts = dev.calrobex.parts.PartDurability.parts(stack);
        if (VisualParts.kind(stack.getItem()).equals("quarterstaff")) return true;
        double blade = 0.0;
        double handle = 0.0;
        for (ItemStack part : parts) {
            double mass = dev.calrobex.parts.PartStats.data(part).getCompound("converted").getDouble("mass");
            // A part whose shape is in both sets adds its mass to both blade and handle. Example:
            // blade 2.0 and handle 1.2 gives 1.2 >= 1.2, so it qualifies, while an item with no
            // blade mass never qualifies.
            if (VisualParts.BLADES.contains(VisualParts.shape(part.getItem()))) blade += mass;
            if (VisualParts.HANDLES.contains(VisualParts.shape(part.getItem()))) handle += mass;
        }
        return blade > 0.0 && handle >= blade * 0.60;
    }
    /** Starts holding a stance with the main-hand item if nothing prevents it. */
    public static net.minecraft.world.InteractionResultHolder<ItemStack> begin(net.minecraft.world.entity.player.Player p, InteractionHand hand) {
        ItemStack held = p.getItemInHand(hand);
        // Returning pass leaves the click to normal handling when shift is held, the offhand is
        // full, the item has no stance, the item is on cooldown or the player is stunned.
        if (hand != InteractionHand.MAIN_HAND || p.isShiftKeyDown() || !p.getOffhandItem().isEmpty()
                || style(held).isEmpty() || p.getCooldowns().isOnCooldown(held.getItem()) || stunned(p))
            return net.minecraft.world.InteractionResultHolder.pass(held);
        // Heavy stances refuse to start at food level 6 or below, the same threshold at which
        // tick() ends them.
        if ((style(held).equals("heft") || style(held).equals("power_mine"))
                && p.getFoodData().getFoodLevel() <= 6 && !p.hasInfiniteMaterials())
            return net.minecraft.world.InteractionResultHolder.fail(held);
        p.startUsingItem(hand);
        return net.minecraft.world.InteractionResultHolder.consume(held);
    }
    /**
     * Runs at HIGHEST priority and cancels the event for every stance item, replacing normal item
     * use with begin's result, pass included.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(PlayerInteractEvent.RightClickItem e) {
        if (e.isCanceled() || e.getEntity().isShiftKeyDown() || e.getHand() != InteractionHand.MAIN_HAND
                || !e.getEntity().getOffhandItem().isEmpty() || style(e.getItemStack()).isEmpty()) return;
        e.setCancellationResult(begin(e.getEntity(), e.getHand()).getResult());
        e.setCanceled(true);
    }
    /**
     * Same takeover for right-clicks on blocks, so aiming at a block still starts the stance.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useBlock(PlayerInteractEvent.RightClickBlock e) {
        if (e.isCanceled() || e.getEntity().isShiftKeyDown() || e.getHand() != InteractionHand.MAIN_HAND
                || !e.getEntity().getOffhandItem().isEmpty() || style(e.getItemStack()).isEmpty()) return;
        // Blocks with a menu keep their normal interaction.
        if (e.getLevel().getBlockState(e.getPos()).getMenuProvider(e.getLevel(), e.getPos()) != null) return;
        e.setCancellationResult(begin(e.getEntity(), e.getHand()).getResult());
        e.setCanceled(true);
    }
    /** Hunger cost of a stance action, scaled by weapon mass and reduced by some traits. */
    private static void exhaust(net.minecraft.world.entity.player.Player p, ItemStack hand) {
        if (p.hasInfiniteMaterials()) return;
        // Example: mass 25 gives 0.015 + 5 × 0.008 = 0.055, within the 0.015 to 0.20 clamp. With
        // elastic and energizing it becomes 0.055 × 0.80 × 0.75 = 0.033. Trait reductions stack
        // multiplicatively after the clamp.
        double cost = Math.clamp(0.015 + Math.sqrt(mass(hand)) * 0.008, 0.015, 0.20);
        if (TagTraits.has(hand, "elastic")) cost *= 0.80;
        if (TagTraits.has(hand, "energizing")) cost *= 0.75;
        if (TagTraits.has(hand, "sticky")) cost *= 0.90;
        p.causeFoodExhaustion((float) cost);
    }
    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed e) {
        Player p = e.getEntity();
        if (!active(p) || !style(p.getUseItem()).equals("power_mine")) return;
        // Below the food threshold the speed bonus stops, even though the stance itself is ended
        // in tick().
        if (p.getFoodData().getFoodLevel() <= 6 && !p.hasInfiniteMaterials()) return;
        ItemStack hand = p.getUseItem();
        // The base triples break speed. With both traits the factor is 3 × 1.15 × 1.05 ≈ 3.62.
        double factor = 3.0;
        if (TagTraits.has(hand, "abrasive")) factor *= 1.15;
        if (TagTraits.has(hand, "sturdy")) factor *= 1.05;
        e.setNewSpeed((float) (e.getNewSpeed() * factor));
        // Records the tick of the boosted mining, which tick() reads to decide whether to charge
        // hunger.
        p.getPersistentData().putLong("calrobex:power_mining", p.level().getGameTime());
    }
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        Player p = e.getEntity();
        net.minecraft.world.phys.Vec3 previous = null;
        // Recorded before the active check so that previous is always the position from the last
        // server tick. put returns null on a player's first tick, which disables thrusts for that
        // tick.
        if (!p.level().isClientSide) previous = POSITIONS.put(p, p.position());
        if (!active(p)) {
            // A stance cannot be held with something in the offhand.
            if (p.isUsingItem() && !style(p.getUseItem()).isEmpty()
                    && !IngredientBehaviors.isEating(p.getUseItem())
                    && !p.getOffhandItem().isEmpty()) p.stopUsingItem();
            return;
        }
        ItemStack hand = p.getUseItem();
        String style = style(hand);
        if (style.equals("heft") || style.equals("power_mine")) {
            // Heavy stances end once food drops to 6 or below.
            if (p.getFoodData().getFoodLevel() <= 6 && !p.hasInfiniteMaterials()) { p.stopUsingItem(); return; }
        }
        // Holding heft keeps pushing back attack recovery until it is full.
        if (style.equals("heft") && p.getAttackStrengthScale(0F) < 1F) {
            // No side check here, so recovery is advanced on both client and server, adding 2 each
            // tick until the attack strength scale reaches 1.
            var recovery = (dev.calrobex.mixin.AttackRecoveryAccess)p;
            recovery.calrobex$setRecovery(recovery.calrobex$getRecovery() + 2);
        }
        // Heft costs hunger on every server tick it is held.
        if (!p.level().isClientSide && style.equals("heft")) exhaust(p, hand);
        // Power mining only costs hunger while a block was mined in the last tick.
        if (!p.level().isClientSide && style.equals("power_mine")
                && p.level().getGameTime() - p.getPersistentData().getLong("calrobex:power_mining") <= 1)
            exhaust(p, hand);
        // Thrusts run only server-side, only after 5 ticks of holding, and only once a previous
        // position exists.
        if (style.equals("point") && !p.level().isClientSide && previous != null && p.getTicksUsingItem() >= 5) {
            // The distance moved since the last tick, capped at 1.5 blocks.
            double speed = Math.min(1.5, p.position().subtract(previous).length());
            // A thrust needs movement and is rate-limited.
            if (speed < 0.06 || !AbilitySynergies.ready(p, "point_thrust", 10)) return;
            LivingEntity target = target(p, reach(hand));
            if (target == null) return;
            double base = dev.calrobex.parts.PartStats.data(hand).getCompound("converted").getDouble("damage");
            // Example: speed 0.3 gives a multiplier of 1.2, so base damage 10 deals 12. The
            // minimum passing speed of 0.06 gives 0.24, which is clamped up to 0.25, and any speed
            // of 0.75 or more hits the 3.0 cap.
            double multiplier = Math.clamp(speed * 4.0, 0.25, 3.0);
            if (TagTraits.has(hand, "streamlined")) multiplier *= 1.15;
            if (p.isInWater() && TagTraits.has(hand, "aquatic")) multiplier *= 1.25;
            // Final damage is capped at 80 whatever the traits.
            target.hurt(p.damageSources().playerAttack(p), (float)Math.min(80.0, base * multiplier));
            // Each thrust that lands costs one durability.
            hand.hurtAndBreak(1, p, EquipmentSlot.MAINHAND);
            if (TagTraits.has(hand, "webbed") || TagTraits.has(hand, "sticky"))
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
        }
    }
    private static double reach(ItemStack stack) {
        // Reach is 3 plus the converted bonus, capped at 7. The code sets no lower bound.
        return Math.min(7.0, 3.0 + dev.calrobex.parts.PartStats.data(stack).getCompound("converted").getDouble("reach_bonus"));
    }
    private static LivingEntity target(Player p, double range) {
        // Tracks the nearest hit so far, starting at the full range, so only hits closer than
        // range can win.
        LivingEntity best = null; double bestDistance = range;
        net.minecraft.world.phys.Vec3 eye = p.getEyePosition(), end = eye.add(p.getLookAngle().scale(range));
        // The distance to the first solid block along the view ray. With no block in the way the
        // clip ends at the ray's end, so wall equals range.
        double wall = p.level().clip(new net.minecraft.world.level.ClipContext(
                        eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, p)).getLocation().distanceTo(eye);
        for (LivingEntity candidate : p.level().getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().expandTowards(p.getLookAngle().scale(range)).inflate(1.0))) {
            if (candidate == p || !candidate.isAlive() || candidate.isSpectator() || p.isAlliedTo(candidate)) continue;
            if (candidate instanceof Player other && !p.canHarmPlayer(other)) continue;
            // Boxes are inflated by 0.25, so rays passing just beside an entity still count.
            var hit = candidate.getBoundingBox().inflate(0.25).clip(eye, end);
            if (hit.isPresent() && eye.distanceTo(hit.get()) < bestDistance && eye.distanceTo(hit.get()) < wall) {
                best = candidate; bestDistance = eye.distanceTo(hit.get());
            }
        }
        return best;
    }
    /** Releasing a charged bonk attacks the entity in reach and starts the cooldown. */
    public static void release(ItemStack stack, LivingEntity entity, int charge) {
        // Only fires for a server player holding a bonk stance item that is still the same
        // main-hand object, after at least 8 ticks of charge and with no cooldown.
        if (!(entity instanceof ServerPlayer p) || !p.getOffhandItem().isEmpty()
                || !style(stack).equals("bonk") || charge < 8 || p.getMainHandItem() != stack
                || p.getCooldowns().isOnCooldown(stack.getItem())) return;
        LivingEntity target = target(p, reach(stack));
        // If no target is in reach, no attack happens, but the cooldown, attack reset and hunger
        // cost below still apply.
        BONKING.set(true);
        try { if (target != null) p.attack(target); }
        finally { BONKING.set(false); }
        // Cooldown grows with weapon mass.
        p.getCooldowns().addCooldown(stack.getItem(),
                (int)Math.clamp(20.0 + Math.sqrt(mass(stack)) * 2.0, 20.0, 60.0));
        // Empties the attack strength meter, so the next normal swing starts weak.
        p.resetAttackStrengthTicker();
        exhaust(p, stack);
    }
    /**
     * Example: a 15-tick stun at time 1000 lasts until 1015 and sets resistance until 1045, so any
     * new stun before 1045 is ignored. The health cap is applied before the resistance check.
     * Slowness with amplifier 4 runs for the stun's length.
     */
    private static void stun(LivingEntity entity, int ticks) {
        // Entities with large health pools are stunned only briefly.
        if (entity.getMaxHealth() > 100f) ticks = Math.min(ticks, 6);
        // Stun resistance lasts 30 ticks past each stun.
        if (entity.level().getGameTime() < entity.getPersistentData().getLong("calrobex:stun_resist")) return;
        STUNS.put(entity, entity.level().getGameTime() + ticks);
        entity.getPersistentData().putLong("calrobex:stun_resist", entity.level().getGameTime() + ticks + 30L);
        entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 4));
    }
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void incoming(LivingIncomingDamageEvent e) {
        // Only hits whose direct source is a living entity are considered, on the server.
        if (e.isCanceled() || e.getEntity().level().isClientSide || !(e.getSource().getDirectEntity() instanceof LivingEntity attacker)) return;
        // A stunned attacker deals no damage at all.
        if (stunned(attacker)) { e.setCanceled(true); return; }
        if (!(attacker instanceof Player p)) return;
        // The bonk and riposte multipliers stack: 1.6 × 1.5 = 2.4 times the damage.
        if (BONKING.get()) e.setAmount(e.getAmount() * 1.6f);
        if (hasRiposte(p)) {
            // The riposte is consumed by the first qualifying hit, whether or not the 1.5 bonus
            // applies. The bonus is skipped while the player is airborne with a positive fall
            // distance.
            p.getPersistentData().remove("calrobex:guard_critical");
            if (!(p.fallDistance > 0f) || p.onGround()) e.setAmount(e.getAmount() * 1.5f);
            p.crit(e.getEntity());
        }
    }
    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post e) {
        // Runs after damage is applied and only for hits that dealt damage, with a player as the
        // direct source.
        if (e.getNewDamage() <= 0f || !(e.getSource().getDirectEntity() instanceof Player p) || p.level().isClientSide) return;
        ItemStack hand = p.getMainHandItem();
        LivingEntity target = e.getEntity();
        double magic = MagicScaling.factor(MagicScaling.emission(hand));
        if (BONKING.get()) {
            // The magic factor lengthens the bonk stun, capped at 35 ticks. For example, a factor
            // of 2 gives 30 ticks. The knockback applies even if stun resistance blocks the stun.
            stun(target, (int)Math.min(35.0, 15.0 * magic));
            target.knockback(0.8, p.getX() - target.getX(), p.getZ() - target.getZ());
            if (TagTraits.has(hand, "bouncy")) target.setDeltaMovement(target.getDeltaMovement().add(0, 0.25, 0));
        }
        // The cudgel stagger applies only when AbilitySynergies.ready allows it for this player
        // under the cudgel_stagger key with 20.
        if (VisualParts.kind(hand.getItem()).equals("cudgel") && AbilitySynergies.ready(p, "cudgel_stagger", 20)) {
            stun(target, TagTraits.has(hand, "sticky") ? 15 : 8);
            target.knockback(0.5, p.getX() - target.getX(), p.getZ() - target.getZ());
        }
        if (VisualParts.kind(hand.getItem()).equals("quarterstaff") && TagTraits.has(hand, "elastic"))
            target.knockback(0.35, p.getX() - target.getX(), p.getZ() - target.getZ());
        // Sends the victim player's new velocity straight to their client, so the server-side
        // knockback reaches them.
        if (target instanceof ServerPlayer victim && (BONKING.get() || VisualParts.kind(hand.getItem()).equals("cudgel")))
            victim.connection.send(new ClientboundSetEntityMotionPacket(victim));
    }
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void guard(LivingShieldBlockEvent e) {
        if (!(e.getEntity() instanceof Player p) || !style(p.getUseItem()).equals("guard")) return;
        // While this item is used without an active stance (offhand full, eating or stunned), the
        // block is cancelled.
        if (!active(p)) { e.setBlocked(false); return; } // Only an active stance blocks.
        if (!e.getBlocked() || p.level().isClientSide) return;
        ItemStack hand = p.getUseItem();
        var properties = dev.calrobex.parts.PartStats.properties(hand);
        // Example: hardness 40 and flexibility 40 give 0.35 + 0.10 + 0.075 = 0.525 of the damage
        // blocked. The result is clamped to 0.35 to 0.70, and the traits can raise it to 0.80.
        double reduction = Math.clamp(0.35 + properties.get("hardness") / (40 + properties.get("hardness")) * 0.20
                + properties.get("flexibility") / (40 + properties.get("flexibility")) * 0.15, 0.35, 0.70);
        if (TagTraits.has(hand, "elastic") || TagTraits.has(hand, "braced")) reduction = Math.min(0.80, reduction + 0.10);
        // Streamlined widens the parry window.
        int window = TagTraits.has(hand, "streamlined") ? 16 : 12;
        // The parry window covers the first 12 ticks of holding, or 16 with streamlined,
        // inclusive.
        boolean parry = p.getTicksUsingItem() <= window;
        // A parry blocks 90% of the damage, and otherwise the reduction fraction is blocked.
        e.setBlockedDamage((float)(e.getOriginalBlockedDamage() * (parry ? 0.90 : reduction)));
        if (parry && riposte(hand)) {
            // The 40-tick window opened on the server is mirrored in the payload sent to the
            // player.
            readyRiposte(p, 40);
            if (p instanceof ServerPlayer sp)
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, new Riposte(40));
        }
        if (e.getDamageSource().getDirectEntity() instanceof LivingEntity attacker) {
            if (TagTraits.has(hand, "webbed") || TagTraits.has(hand, "sticky"))
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
            if (parry && TagTraits.has(hand, "bouncy"))
                attacker.knockback(0.5, p.getX() - attacker.getX(), p.getZ() - attacker.getZ());
        }
        // A parry costs one durability and a plain block costs two.
        hand.hurtAndBreak(parry ? 1 : 2, p, EquipmentSlot.MAINHAND);
    }
    /** Opens a riposte window for the current main-hand item and refills attack recovery. */
    public static void readyRiposte(net.minecraft.world.entity.player.Player p, int ticks) {
        // Stores the stack object for the identity check in hasRiposte, and the end tick goes into
        // persistent data.
        RIPOSTES.put(p, p.getMainHandItem());
        p.getPersistentData().putLong("calrobex:guard_critical", p.level().getGameTime() + ticks);
        ((dev.calrobex.mixin.AttackRecoveryAccess)p).calrobex$setRecovery((int)Math.ceil(p.getCurrentItemAttackStrengthDelay()));
    }

    @SubscribeEvent
    public static void stunTick(EntityTickEvent.Post e) {
        // Stuns are enforced on the server only.
        if (!(e.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide) return;
        if (stunned(entity)) {
            // Each stunned tick keeps 15% of horizontal velocity and leaves vertical motion
            // untouched, so stunned entities still fall.
            entity.setDeltaMovement(entity.getDeltaMovement().multiply(0.15, 1, 0.15));
            if (entity.isUsingItem()) entity.stopUsingItem();
        } else STUNS.remove(entity);
    }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) {
        // Empties the static maps so entries do not outlive the server that created them.
        STUNS.clear(); POSITIONS.clear(); RIPOSTES.clear();
    }
}
