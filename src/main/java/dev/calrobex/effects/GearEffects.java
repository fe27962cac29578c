/*
 * Server-side event handlers that turn the material properties of ToolItem gear into combat and
 * world effects. active picks the stack a BehaviorEvents context acts through. incoming scales
 * damage by the worn armor, chest elytra and actively blocking shield. block caps shield-absorbed
 * damage and rescales shield wear from a stored block strength. tick runs every 20 ticks for
 * buoyancy, wear, night vision and item magnetism. hit slows targets struck by sticky weapons.
 * LIGHT, shared between tick and stopped, records which entities received night vision from here
 * so that only those lose it later.
 */
package dev.calrobex.effects;

import dev.calrobex.analysis.EquipmentAnalysis;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.parts.GearMechanics;
import dev.calrobex.parts.MaterialArrow;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class GearEffects {
    /**
     * Entities whose night vision was applied by tick. Weak keys let unloaded or dead entities
     * drop out without explicit removal.
     */
    private static final Map<LivingEntity, Boolean> LIGHT = new WeakHashMap<>();
    private GearEffects() {}

    /**
     * Tries sources in a fixed order: explicit equipment, then an arrow host's pickup stack, then
     * EMPTY when there is no actor, then the used item for blocking triggers, then for passive or
     * armor-hit triggers the armor ToolItem with the highest ability power, and finally the main
     * hand.
     */
    public static ItemStack active(BehaviorEvents.Context context) {
        if (!context.equipment().isEmpty()) return context.equipment();
        if (context.host() instanceof AbstractArrow arrow) return arrow.getPickupItemStackOrigin();
        if (context.actor() == null) return ItemStack.EMPTY;
        if (context.trigger() == BehaviorEvents.Trigger.BLOCKING || context.trigger() == BehaviorEvents.Trigger.SHIELD_BLOCK) {
            return context.actor().getUseItem();
        }
        if (context.trigger() == BehaviorEvents.Trigger.PASSIVE || context.trigger() == BehaviorEvents.Trigger.ARMOR_HIT) {
            ItemStack best = ItemStack.EMPTY;
            for (ItemStack stack : context.actor().getArmorSlots()) {
                // Strict comparison keeps the earliest of equally powered pieces, and a piece
                // whose power does not exceed that of the empty starting stack is never picked, so
                // the main hand is used instead.
                if (stack.getItem() instanceof ToolItem && GearMechanics.abilityPower(stack) > GearMechanics.abilityPower(best)) {
                    best = stack;
                }
            }
            if (!best.isEmpty()) return best;
        }
        return context.actor().getMainHandItem();
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void incoming(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        double reduction = 0.0;
        double lightning = 0.0;
        DamageSource source = event.getSource();
        // Counts as magic by vanilla types or either common magic damage tag, so other content
        // using those tags also gets absorption.
        boolean magic = source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)
            || source.is(DamageTypes.DRAGON_BREATH) || source.is(DamageTypes.WITHER) || source.is(DamageTypes.WITHER_SKULL)
            || source.is(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse("neoforge:is_magic")))
            || source.is(TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.parse("c:is_magic")));
        // Only these six slots are read; the hands matter only for a shield that is currently
        // blocking.
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND)) {
            ItemStack stack = event.getEntity().getItemBySlot(slot);
            if (!(stack.getItem() instanceof ToolItem)) continue;
            double share;
            // Share weights each piece: armor by its slot share, an elytra only in the chest slot
            // at 0.25, and a shield only when it is the very stack in use while blocking, at 0.40.
            // Other ToolItems are skipped.
            if (stack.getItem() instanceof VisualParts.MaterialArmor) share = EquipmentAnalysis.armorShare(slot);
            else if (stack.getItem() instanceof VisualParts.MaterialElytra && slot == EquipmentSlot.CHEST) share = .25;
            else if (stack.getItem() instanceof VisualParts.MaterialShield && event.getEntity().isBlocking() && event.getEntity().getUseItem() == stack) share = .40;
            else continue;
            MaterialProperties properties = PartStats.properties(stack);
            // Saturating curve capped below 0.35 per unit share; absorption 20 gives share × 0.35
            // × 20 / 40 = share × 0.175.
            if (magic) reduction += share * .35 * properties.get("magic_absorption") / (20 + properties.get("magic_absorption"));
            if (source.is(DamageTypeTags.IS_FIRE) && properties.flags().contains("fire_resistant")) {
                reduction += share * .50;
            }
            // Flexibility 30 gives 30 / 60 × 0.18 = 0.09 per unit share before the organic and
            // porous flag terms are added.
            if (source.is(DamageTypes.FALL)) {
                reduction += share * (properties.get("flexibility") / (30 + properties.get("flexibility")) * .18
                    + GearMechanics.flag(properties, "organic") * .04
                    + GearMechanics.flag(properties, "porous") * .03);
            }
            // Insulating gear lowers lightning damage by 0.40 per unit share; otherwise conductive
            // gear raises it by up to 0.20, scaled by the flag value.
            if (source.is(DamageTypes.LIGHTNING_BOLT)) {
                lightning += share * (properties.flags().contains("insulating") ? -.40
                    : GearMechanics.flag(properties, "conductive") * .20);
            }
        }
        // The multiplier is clamped to 0.5–1.2, so gear never removes more than half the damage or
        // adds more than a fifth; reduction 0.3 with no lightning gives 0.7, and reduction 0.8
        // still gives 0.5.
        event.setAmount((float)(event.getAmount() * Math.clamp(1 - reduction + lightning, .5, 1.2)));
    }

    /**
     * Runs at high priority and only for a material shield that actually blocked. A missing
     * converted block_strength reads as 0, which leaves vanilla behaviour untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void block(LivingShieldBlockEvent event) {
        ItemStack stack = event.getEntity().getUseItem();
        if (!(stack.getItem() instanceof VisualParts.MaterialShield) || !event.getBlocked()) return;
        double strength = PartStats.data(stack).getCompound("converted").getDouble("block_strength");
        if (strength <= 0) return;
        // Strength 4 caps the absorbed damage at 4 + 6 = 10; anything above passes through.
        event.setBlockedDamage((float)Math.min(event.getBlockedDamage(), 4 + strength * 1.5));
        // Shield wear scales by 8 / (4 + strength): strength 4 gives ×1.0, strength 1 gives 1.6,
        // clamped to 1.5, and strength 20 gives 0.33, raised to 0.35.
        event.setShieldDamage((float)(event.shieldDamage() * Math.clamp(8 / (4 + strength), .35, 1.5)));
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Checked once a second on the server for living entities only.
        if (!(event.getEntity() instanceof LivingEntity entity) || !(entity.level() instanceof ServerLevel level)
            || entity.tickCount % 20 != 0) return;
        boolean luminous = false;
        boolean magnetic = false;
        double buoyancy = 0;
        // Every slot, hands included, can supply luminous or magnetic; buoyancy comes only from
        // armor, at 0.012 per piece.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof ToolItem)) continue;
            MaterialProperties properties = PartStats.properties(stack);
            Set<String> flags = properties.flags();
            luminous |= flags.contains("luminous");
            magnetic |= flags.contains("magnetic");
            if (stack.getItem() instanceof VisualParts.MaterialArmor && flags.contains("buoyant")) buoyancy += .012;
            // Wear runs every 100 ticks, which is always also a 20-tick tick. Water-sensitive gear
            // loses 2 when wet, porous gear 1, and flammable gear 2 more while burning unless it
            // has the fire-resistant component. A wet, water-sensitive, burning flammable piece
            // loses 4.
            if (entity.tickCount % 100 == 0 && stack.isDamageableItem()) {
                boolean wet = entity.isInWaterOrRain();
                int wear = wet && flags.contains("water_sensitive") ? 2 : wet && flags.contains("porous") ? 1 : 0;
                if (entity.isOnFire() && flags.contains("flammable") && !stack.has(DataComponents.FIRE_RESISTANT)) wear += 2;
                if (wear > 0) stack.hurtAndBreak(wear, entity, slot);
            }
        }
        // The lift is added only in water while rising slower than 0.12, and is capped at 0.04 per
        // pulse; four buoyant pieces give 0.048, which is cut to 0.04.
        if (entity.isInWater() && buoyancy > 0 && entity.getDeltaMovement().y < .12) {
            entity.setDeltaMovement(entity.getDeltaMovement().add(0, Math.min(.04, buoyancy), 0));
        }
        // Night vision lasts 300 ticks and is renewed every 20 ticks, so it never lapses while the
        // entity stays in light of 7 or less. It is applied only if the entity has none or already
        // owns ours, so another source is never overwritten. It is ambient, with no particles and
        // no icon.
        if (luminous && level.getMaxLocalRawBrightness(entity.blockPosition()) <= 7) {
            MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
            if (current == null || LIGHT.containsKey(entity)) {
                entity.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, false));
                LIGHT.put(entity, true);
            }
        } else if (LIGHT.remove(entity) != null) {
            MobEffectInstance current = entity.getEffect(MobEffects.NIGHT_VISION);
            if (current != null && current.getDuration() <= 300 && current.getAmplifier() == 0) entity.removeEffect(MobEffects.NIGHT_VISION);
        }
        if (!magnetic) return;
        // Pulls live items without pickup delay within 2.5 blocks of the bounding box, at most 16
        // per pulse.
        int moved = 0;
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, entity.getBoundingBox().inflate(2.5),
            candidate -> candidate.isAlive() && !candidate.hasPickUpDelay())) {
            if (moved >= 16) break;
            // The tag path must contain iron, steel, nickel or magnetic as a whole path segment:
            // "ingots/iron" matches, but "ironwood" does not.
            boolean attracted = item.getItem().getTags().anyMatch(tag -> tag.location().getPath().matches(".*(^|/)(iron|steel|nickel|magnetic)($|/).*"));
            if (!attracted) continue;
            // Adds 0.12 of velocity per pulse toward a point half a block above the entity's feet.
            item.setDeltaMovement(item.getDeltaMovement().add(entity.position().add(0, .5, 0).subtract(item.position()).normalize().scale(.12)));
            moved++;
        }
    }

    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // Zero-damage hits apply nothing. The weapon is a material arrow's pickup stack, a rope
        // dart's weapon, or a living attacker's main hand; anything else gives EMPTY and returns.
        if (!(event.getEntity().level() instanceof ServerLevel) || event.getNewDamage() <= 0) return;
        ItemStack weapon = event.getSource().getDirectEntity() instanceof MaterialArrow arrow
            ? arrow.getPickupItemStackOrigin()
            : event.getSource().getDirectEntity() instanceof RopeDartHook hook ? hook.weapon()
            : event.getSource().getDirectEntity() instanceof LivingEntity attacker ? attacker.getMainHandItem() : ItemStack.EMPTY;
        if (!(weapon.getItem() instanceof ToolItem)) return;
        CompoundTag construction = PartStats.data(weapon);
        // Stored contact traits (a string list), when present, override the material flags.
        boolean sticky = construction.contains("contact_traits")
            ? construction.getList("contact_traits", Tag.TAG_STRING).stream().anyMatch(value -> value.getAsString().equals("sticky"))
            : PartStats.properties(weapon).flags().contains("sticky");
        if (sticky) event.getEntity().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Drops night-vision ownership when the server stops, so no entity carries an entry into
        // the next session.
        LIGHT.clear();
    }
}
