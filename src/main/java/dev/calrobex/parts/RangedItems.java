/*
 * Builds and runs bows and arrows made from ranged parts. assemble checks an unassembled set of
 * ranged parts, one per role, and recognises either a body and string bow or a head, shaft and
 * fletching arrow. It merges the parts' material properties and "converted" stats into a data tag
 * written onto a new stack. MaterialBow and MaterialArrowItem read those values back through
 * converted() while in use: draw_speed scales the charge, and damage_multiplier and
 * projectile_speed adjust each arrow as it is created and shot. register must be given the mod bus
 * so the entity type is registered and dispensers are wired during common setup.
 */
package dev.calrobex.parts;

import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.effects.NativeBehaviors;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Bows and arrows assembled from ranged parts, plus the material arrow entity type.
 */
@EventBusSubscriber(modid = "calrobex")
public final class RangedItems {

    /**
     * Bow whose draw time, arrow damage and launch speed come from the "converted" stats that
     * assemble wrote onto the stack.
     */
    public static final class MaterialBow extends BowItem implements ToolItem {
        /**
         * Part combination the bow was built from, kept as given.
         */
        public final String shape;
        /** Name built from the assembled parts. */
        @Override public Component getName(ItemStack stack) { return VisualParts.combinationName(stack); }

        /**
         * Item properties carry a fixed durability of 384; no part data is read here.
         */
        public MaterialBow(String shape) {
            super(new Item.Properties().durability(384));
            this.shape = shape;
        }

        /** Any arrow item is accepted as ammunition. */
        @Override
        public Predicate<ItemStack> getAllSupportedProjectiles() {
            return stack -> stack.getItem() instanceof ArrowItem;
        }

        /** Enchantability taken from the bow's material stats. */
        @Override
        public int getEnchantmentValue(ItemStack stack) {
            // Enchantability from GearMechanics is bounded to 1..100 before the cast to int.
            return (int) Math.clamp(GearMechanics.enchantment(stack), 1, 100);
        }

        /** Material repair, falling back to vanilla's repair rule. */
        @Override
        public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
            return ModularEquipment.isValidRepairItem(stack, repair) || super.isValidRepairItem(stack, repair);
        }

        /**
         * Replaces vanilla's release logic so charge is measured against this bow's own draw time
         * rather than a fixed 20 ticks; non-players and players without ammo fire nothing.
         */
        @Override
        public void releaseUsing(ItemStack stack, Level level,
                                 LivingEntity user, int timeLeft) {
            if (!(user instanceof Player player)) return;
            ItemStack ammo = player.getProjectile(stack);
            if (ammo.isEmpty()) return;
            // Ticks the bow was held: the full use duration minus the ticks left when released.
            int charge = getUseDuration(stack, user) - timeLeft;
            // The loose event may change the charge, and a negative result cancels the shot.
            charge = EventHooks.onArrowLoose(stack, level, player, charge, true);
            if (charge < 0) return;
            // Scale the charge so that a full draw of drawTicks maps onto vanilla's 20 ticks.
            float power = BowItem.getPowerForTime(
                    (int) Math.round(charge * 20.0 / RangedItems.drawTicks(stack)));
            // Very short draws end here, before any ammo is taken or sound played; with drawTicks
            // 40, holding 20 ticks gives round(20 * 20 / 40) = 10, and getPowerForTime(10) = (0.25
            // + 1) / 3 ≈ 0.42, which passes.
            if (power < 0.1f) return;

            // draw takes ammo from the player by the usual bow rules and returns the stacks to
            // fire.
            List<ItemStack> ammoStacks = draw(stack, ammo, player);
            // Arrows are spawned only on the server side. Velocity is power times 3, inaccuracy is
            // 1, and the shot is critical only at full power.
            if (level instanceof ServerLevel server && !ammoStacks.isEmpty()) {
                shoot(server, player, player.getUsedItemHand(), stack, ammoStacks,
                        power * 3.0f, 1.0f, power == 1.0f, null);
            }
            // Pitch falls between 1/1.6 and 1/1.2 at random, raised by up to 0.5 with power.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS, 1.0f,
                    1.0f / (level.getRandom().nextFloat() * 0.4f + 1.2f) + power * 0.5f);
            player.awardStat(Stats.ITEM_USED.get(this));
        }

        /**
         * After vanilla builds the arrow, its base damage is multiplied by the bow's
         * damage_multiplier and bounded to 0.1..100, so base 2.0 with multiplier 1.5 becomes 3.0.
         */
        @Override
        protected Projectile createProjectile(Level level, LivingEntity user,
                                              ItemStack bow, ItemStack ammo, boolean crit) {
            Projectile arrow = super.createProjectile(level, user, bow, ammo, crit);
            if (arrow instanceof AbstractArrow arrowEntity) {
                arrowEntity.setBaseDamage(Math.clamp(arrowEntity.getBaseDamage()
                        * converted(bow, "damage_multiplier", 1.0), 0.1, 100));
            }
            return arrow;
        }

        /**
         * The bow stack is read from the user's current use item, because this signature carries
         * no bow. Launch power is scaled by projectile_speed and bounded to 0.2..10, so 3.0 × 1.2
         * gives 3.6.
         */
        @Override
        protected void shootProjectile(LivingEntity user, Projectile projectile, int idx,
                                       float power, float spread, float rotation, LivingEntity target) {
            ItemStack bow = user.getUseItem();
            power = (float) Math.clamp(power * converted(bow,
                    "projectile_speed", 1.0), 0.2, 10);
            super.shootProjectile(user, projectile, idx, power, spread, rotation, target);
        }
    }

    /** Number of arrows produced by one assembly. */
    public static final int ARROW_STACK = 16;
    /**
     * Number of arrows produced by one assembly with a blunt arrowhead.
     */
    public static final int BLUNTING_STACK = 4;

    /**
     * Arrow item built from head, shaft and fletching parts; blunt variants track remaining uses
     * in their part data.
     */
    public static final class MaterialArrowItem extends ArrowItem implements ToolItem {
        /** Part combination, e.g. head_shaft_fletching. */
        public final String shape;
        /** Whether the head is a blunt arrowhead. */
        public final boolean blunt;
        /** Name built from the assembled parts. */
        @Override public Component getName(ItemStack stack) { return VisualParts.combinationName(stack); }

        /**
         * blunt is fixed at construction from the shape prefix, so every stack of this item shares
         * it.
         */
        public MaterialArrowItem(String shape) {
            super(new Item.Properties());
            this.shape = shape;
            this.blunt = shape.startsWith("bluntarrowhead_");
        }

        @Override
        public AbstractArrow createArrow(Level level, ItemStack stack,
                                         LivingEntity shooter, ItemStack shot) {
            // The entity carries its own single-item copy of the ammo.
            return new MaterialArrow(level, shooter, stack.copyWithCount(1), shot);
        }

        /** Dispensed arrows; these can be picked up again. */
        @Override
        public Projectile asProjectile(
                Level level, Position position,
                ItemStack stack, Direction direction) {
            // Built at the dispense position with no shooter, from a one-item copy of the
            // dispensed stack.
            MaterialArrow arrow = new MaterialArrow(level, position.x(), position.y(),
                    position.z(), stack.copyWithCount(1));
            arrow.pickup = AbstractArrow.Pickup.ALLOWED;
            return arrow;
        }

        /** Only blunt arrows with spent uses show a bar. */
        @Override
        public boolean isBarVisible(ItemStack stack) {
            // Both checks fall back to ammo_uses 8 when the stat is absent, and a fresh blunt
            // arrow has remaining_uses equal to ammo_uses, so the bar stays hidden until a use is
            // spent.
            return blunt && PartStats.data(stack).contains("remaining_uses")
                    && PartStats.data(stack).getInt("remaining_uses")
                            < converted(stack, "ammo_uses", 8.0);
        }

        @Override
        public int getBarWidth(ItemStack stack) {
            // Width is 13 times the fraction of uses left, rounded: 3 uses left of 8 gives 39 / 8
            // = 4.875, which rounds to 5. The divisor is at least 1, and the result is bounded to
            // 0..13.
            return Math.clamp(Math.round(13 * PartStats.data(stack).getInt("remaining_uses")
                    / Math.max(1.0, converted(stack, "ammo_uses", 8.0))), 0, 13);
        }

        @Override
        public int getBarColor(ItemStack stack) {
            return 0x55BB55;
        }
    }

    /**
     * Entity types under the calrobex namespace; they reach the game only once register() hands
     * this register to the mod bus.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES
            = DeferredRegister.create(Registries.ENTITY_TYPE, "calrobex");
    /**
     * Small 0.5 by 0.5 arrow entity tracked within 4 chunks and updated every 20 ticks;
     * MaterialArrow::new is the factory used whenever the game creates this type.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MaterialArrow>> ARROW =
            ENTITIES.register("material_arrow", () -> EntityType
                    .Builder.<MaterialArrow>of(MaterialArrow::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(4).updateInterval(20)
                    .build("calrobex:material_arrow"));

    /**
     * Static holder only; never instantiated.
     */
    private RangedItems() {}

    /**
     * Must be called with the mod event bus during construction, before registries freeze, or
     * neither the entity type nor the dispenser wiring takes effect.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(RangedItems::wireDispenser);
    }

    /** Registers every material arrow part as a dispenser projectile. */
    private static void wireDispenser(final FMLCommonSetupEvent event) {
        // Deferred with enqueueWork so registration runs on the main thread after parallel setup.
        // Each part holder is resolved, and only arrow items are given the projectile dispense
        // behaviour.
        event.enqueueWork(() -> VisualParts.PARTS.values().stream().map(holder -> holder.get())
                .filter(item -> item instanceof MaterialArrowItem)
                .forEach(DispenserBlock::registerProjectileBehavior));
    }

    // --- Stats ---

    public static double converted(ItemStack stack, String key, double fallback) {
        // getCompound yields an empty compound when "converted" is missing, so a stack with no
        // data and a stat absent from the tag both return the fallback.
        CompoundTag converted = PartStats.data(stack).getCompound("converted");
        return converted.contains(key) ? converted.getDouble(key) : fallback;
    }

    /**
     * Model index for the held arrow's head, shaft and fletching combination.
     */
    public static int ammoModel(ItemStack ammo) {
        // Non-material arrows use model 0. Otherwise the shape is split into head, shaft and
        // fletching, and their list positions combine as head × 4 + shaft × 2 + fletching: head 1,
        // shaft 0, fletching 1 gives 5.
        if (!(ammo.getItem() instanceof MaterialArrowItem arrow)) return 0;
        String[] parts = arrow.shape.split("_");
        return VisualParts.ARROW_HEADS.indexOf(parts[0]) * 4
                + VisualParts.ARROW_SHAFTS.indexOf(parts[1]) * 2
                + VisualParts.FLETCHINGS.indexOf(parts[2]);
    }

    /** Full draw takes 20 ticks at draw speed 1.0, bounded to 8..100 ticks. */
    public static int drawTicks(ItemStack bow) {
        // Ticks for a full draw are 20 / draw_speed, with speed floored at 0.1: a speed of 1.5
        // gives 13.3, which rounds to 13, and a speed of 0.1 gives 200, which is clamped to 100.
        return Math.clamp(Math.round(20.0
                / Math.max(0.1, converted(bow, "draw_speed", 1.0))), 8, 100);
    }

    // --- Assembly ---

    public static ItemStack assemble(List<ItemStack> input) {
        // Maps each role to its part in input order. A second part with the same role, an
        // assembled part, a non-ranged part or a part without stats makes the whole recipe return
        // EMPTY.
        Map<String, ItemStack> byRole = new LinkedHashMap<>();
        for (ItemStack stack : input) {
            if (!(stack.getItem() instanceof VisualParts.VisualItem part)) return ItemStack.EMPTY;
            // Each input must be an unassembled ranged part with stats, one per role.
            if (part.assembled() || !VisualParts.RANGED.contains(part.shape())
                    || PartStats.data(stack).isEmpty()
                    || byRole.putIfAbsent(VisualParts.rangedRole(part.shape()), stack) != null)
                return ItemStack.EMPTY;
        }

        // A bow needs exactly the body and string roles and nothing else.
        boolean bow = byRole.size() == 2
                && byRole.containsKey("bowbody") && byRole.containsKey("bowstring");
        // A blunt arrowhead, when present, becomes the required head; a set holding both head
        // kinds has four roles and fails the size check.
        String head = byRole.containsKey("bluntarrowhead") ? "bluntarrowhead" : "arrowhead";
        boolean arrow = byRole.size() == 3 && byRole.containsKey(head)
                && byRole.containsKey("arrowshaft") && byRole.containsKey("fletching");
        if (!bow && !arrow) return ItemStack.EMPTY;

        // Fixed role order, so from here on index 0..1 means body and string, and index 0..2 means
        // head, shaft and fletching.
        List<String> order = bow
                ? List.of("bowbody", "bowstring") : List.of(head, "arrowshaft", "fletching");
        List<ItemStack> parts = order.stream().map(byRole::get).toList();
        List<String> components = parts.stream().map(p -> VisualParts.shape(p.getItem())).toList();
        // First material of each part; a part with none rejects the recipe.
        List<ItemStack> sources = parts.stream().map(p -> VisualParts.material(p, 0)).toList();
        if (sources.stream().anyMatch(ItemStack::isEmpty)) return ItemStack.EMPTY;

        // Base properties come from the first part (body or head). Traits are the union over all
        // parts, and the three magic keys are averaged: enchantment values 10, 20 and 30 give 20.
        Map<String, Double> values = new LinkedHashMap<>(PartStats.properties(parts.getFirst()).values());
        Set<String> traits = new LinkedHashSet<>();
        parts.forEach(p -> traits.addAll(PartStats.properties(p).flags()));
        List.of("magic_absorption", "magic_emission", "enchantment_value").forEach(k -> values.put(k,
                parts.stream().mapToDouble(p -> PartStats.properties(p).get(k)).average().orElse(0)));

        Map<String, Double> converted = new LinkedHashMap<>();
        // Total mass is the sum over all parts, each defaulting to 0.
        converted.put("mass", parts.stream().mapToDouble(p -> converted(p, "mass", 0)).sum());

        if (bow) {
            ItemStack body = parts.get(0), string = parts.get(1);
            converted.put("durability", PartDurability.lifetime(parts));
            // The string scales the body's draw and projectile speed.
            converted.put("draw_speed", Math.clamp(converted(body, "draw_speed", 1)
                    * converted(string, "draw_speed_multiplier", 1), 0.2, 2.5));
            converted.put("projectile_speed", Math.clamp(converted(
                    body, "projectile_speed", 1) * converted(string, "projectile_speed_multiplier", 1),
                    0.15, 3));
            converted.put("damage_multiplier", converted(body, "damage_multiplier", 1));
            // Wooden bow synergy: +8% draw speed, +5% damage.
            if (PartStyles.synergies(parts).contains("woodenbow")) {
                // Applied after the bounds, so draw_speed can reach 2.5 × 1.08 = 2.7 here.
                converted.computeIfPresent("draw_speed", (k, v) -> v * 1.08);
                converted.computeIfPresent("damage_multiplier", (k, v) -> v * 1.05);
            }
            // The stored durability property mirrors the computed lifetime.
            values.put("durability", converted.get("durability"));
        } else {
            // Damage from the head, speed from the shaft, accuracy from the fletching.
            converted.put("damage_multiplier", converted(parts.get(0), "damage_multiplier", 1));
            converted.put("projectile_speed", converted(parts.get(1), "projectile_speed_multiplier", 1));
            converted.put("accuracy", converted(parts.get(2), "accuracy", 1));
            // Blunt heads carry a use count, rounded and bounded to 2..64 before the durability
            // scaling below.
            if (head.equals("bluntarrowhead")) converted.put("ammo_uses",
                    (double) Math.clamp(Math.round(converted(parts.get(0), "ammo_uses", 8)), 2, 64));
        }

        // Additive descriptors sum across parts.
        if (!bow) for (String key : List.of("barb_slow", "arrow_knockback")) {
            // A key is stored only when its sum is positive, so its absence means zero.
            double sum = parts.stream().mapToDouble(p -> converted(p, key, 0)).sum();
            if (sum > 0) converted.put(key, sum);
        }
        // The fletching's speed_multiplier further scales the shaft-derived arrow speed.
        if (!bow) converted.computeIfPresent("projectile_speed", (k, v) -> v
                * converted(parts.get(2), "speed_multiplier", 1));

        // Heavier builds draw and fly slower, with a softer curve for bows.
        double mass = converted.get("mass"), kinetic = 1 / (1 + Math.sqrt(Math.max(0, mass))
                * (bow ? 0.012 : 0.02));
        if (bow) {
            // Masses default to 1. The string-to-body mass ratio costs 4% of draw speed per unit,
            // bounded to 0.75..1: string 5 on body 50 gives 0.996.
            double body = converted(byRole.get("bowbody"), "mass", 1);
            double string = converted(byRole.get("bowstring"), "mass", 1);
            converted.computeIfPresent("draw_speed", (k, v) ->
                    v * Math.clamp(1 - (string / Math.max(1, body)) * 0.04, 0.75, 1) * kinetic);
        } else {
            // Blunt arrow uses scale with shaft and fletching durability.
            if (converted.containsKey("ammo_uses")) {
                double haft = PartStats.properties(parts.get(1)).get("durability");
                double fletching = PartStats.properties(parts.get(2)).get("durability");
                // Shaft durability 250 and fletching durability 100 each give a factor of 1. A
                // shaft of 1000 gives √4 = 2, which is capped at 1.15.
                double support = Math.clamp(Math.sqrt(haft / 250), 0.6, 1.15)
                        * Math.clamp(Math.sqrt(fletching / 100), 0.8, 1.1);
                converted.computeIfPresent("ammo_uses",
                        (k, v) -> Math.clamp(Math.rint(v * support), 2, 64));
            }
            // Shaft hardness adds 0.5% accuracy per point, capped at +15%: hardness 20 gives ×1.1.
            converted.computeIfPresent("accuracy",
                    (k, v) -> v * Math.clamp(1 + PartStats.properties(parts.get(1)).get("hardness") * 0.005, 1, 1.15));
        }
        // Both bows and arrows have projectile_speed reduced by the kinetic factor.
        converted.computeIfPresent("projectile_speed", (k, v) -> v * kinetic);

        // Units are the total count of material source stacks, at least 1, so density is mass per
        // unit.
        double units = Math.max(1, sources.stream().mapToInt(ItemStack::getCount).sum());
        values.put("density", mass / units);
        // Arrow flexibility blends shaft and fletching 60/40.
        if (!bow) values.put("flexibility", PartStats.properties(parts.get(1)).get("flexibility") * 0.6
                + PartStats.properties(parts.get(2)).get("flexibility") * 0.4);

        // Weapon shape is the part shapes joined with underscores in role order.
        ItemStack weapon = VisualParts.create(String.join("_", components), sources);
        CompoundTag data = new CompoundTag();
        data.put("properties", new MaterialProperties(Map.copyOf(values), Set.copyOf(traits)).save());
        CompoundTag scaled = new CompoundTag();
        converted.forEach(scaled::putDouble);
        data.put("converted", scaled);
        // Record the style descriptors of the combined parts.
        PartStyles.describe(data, parts);
        // Contact traits are only the first part's flags, sorted so the list order is stable.
        ListTag contact = new ListTag();
        PartStats.properties(parts.getFirst()).flags().stream().sorted()
                .forEach(flag -> contact.add(StringTag.valueOf(flag)));
        data.put("contact_traits", contact);
        // Blunt arrows start with every use remaining.
        if (converted.containsKey("ammo_uses"))
            data.putInt("remaining_uses", (int) Math.round(converted.get("ammo_uses")));
        PartStats.write(weapon, data);
        // Bows get durability from their parts; arrow assemblies yield 4 blunt or 16 regular
        // arrows.
        if (bow) PartDurability.attach(weapon, parts);
        else weapon.setCount(head.equals("bluntarrowhead") ? BLUNTING_STACK : ARROW_STACK);
        // Fire resistant only when every part is.
        if (parts.stream().allMatch(part -> PartStats.properties(part).flags().contains("fire_resistant")))
            weapon.set(DataComponents.FIRE_RESISTANT, Unit.INSTANCE);
        // Part state is carried over once the data, count and fire resistance are set.
        NativeBehaviors.inheritState(weapon, parts);
        return weapon;
    }

    /** Drops the used arrow even when another handler cancels its impact. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void canceledImpact(ProjectileImpactEvent event) {
        // Runs last and also receives cancelled events, so a material arrow whose hit was
        // cancelled still drops its used item at the hit location.
        if (event.isCanceled() && event.getProjectile() instanceof MaterialArrow arrow) {
            arrow.dropUsed(event.getRayTraceResult().getLocation());
        }
    }

}
