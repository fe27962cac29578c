package dev.calrobex.effects;

import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class TagMaterialMechanics {
    private TagMaterialMechanics() {}

    /**
     * Weak keys let an entry go once its ItemStack is otherwise unreachable. WeakHashMap is not
     * thread-safe, so every access goes through the synchronized profile and stopped methods,
     * which both lock the class.
     */
    private static final Map<ItemStack, Profile> PROFILES = new WeakHashMap<>();

    /**
     * source is the CustomData instance the entry was built from and serves as its validity stamp.
     * contact is the set that the per-hit weapon effects read; it defaults to the same set as
     * flags.
     */
    private record Profile(CustomData source, Set<String> flags, Set<String> contact) {}

    // Cached per stack; rebuilt whenever the stack's custom data component instance changes.
    private static synchronized Profile profile(ItemStack stack) {
        // The component is compared by reference below. Any change that installs a new CustomData
        // instance invalidates the entry, while an unchanged stack reuses it without reading NBT.
        CustomData source = stack.get(DataComponents.CUSTOM_DATA);
        Profile old = PROFILES.get(stack);
        if (old != null && old.source() == source) return old;
        CompoundTag data = PartStats.data(stack);
        // Flags are the key names under properties.flags, so only a key's presence counts and its
        // value is ignored; missing compounds give an empty set.
        Set<String> flags = Set.copyOf(data.getCompound("properties")
                .getCompound("flags").getAllKeys());
        // Without a contact_traits list the contact set is the flag set itself. With one, its
        // entries are read as strings, and an empty list yields no contact traits at all.
        Set<String> contact = data.contains("contact_traits")
                ? data.getList("contact_traits", Tag.TAG_STRING).stream().map(Tag::getAsString)
                        .collect(Collectors.toUnmodifiableSet()) : flags;
        Profile value = new Profile(source, flags, contact);
        PROFILES.put(stack, value);
        return value;
    }

    public record Ability(String group, String flag, String description) {
        /**
         * Translation key for the text line: group weapon and flag salt give
         * ability.calrobex.weapon.salt, and description is the fallback text used by descriptions.
         */
        public String key() { return "ability.calrobex." + group + "." + flag; }
    }

    /**
     * The seven recognised flags; has itself accepts any key, as the energizing check in
     * flightCharge shows.
     */
    public static final Set<String> FLAGS = Set.of(
            "aluminum", "cobalt", "invar", "platinum", "salt", "ruby", "emerald");
    /**
     * Item kinds from VisualParts.kind that count as tools for the tool abilities and for the
     * mining and drops handlers.
     */
    private static final Set<String> TOOLS = Set.of("pick", "axe", "hoe", "shovel",
            "mattock", "hammer");
    /**
     * Each entry pairs a group with a flag. matching filters this list in place, so its order is
     * the order of the resulting lines.
     */
    public static final List<Ability> ABILITIES = List.of(
            new Ability("elytra", "aluminum", "Turns more quickly without gaining speed."),
            new Ability("elytra", "cobalt", "Diving restores electrical charge faster while not boosting."),
            new Ability("elytra", "invar", "Rain does not reduce lift or increase drag."),
            new Ability("elytra", "platinum", "While flying, charge can absorb part of a projectile hit."),
            new Ability("elytra", "salt", "Flying in rain shortens poison and wither every five seconds."),
            new Ability("elytra", "ruby", "Electrical boosts use less charge below half health."),
            new Ability("elytra", "emerald", "An empty electrical boost can use experience to restore charge."),
            new Ability("armor", "aluminum", "Boots give running jumps a small forward push."),
            new Ability("armor", "cobalt", "A chestplate softens repeated hits from the same attacker."),
            new Ability("armor", "invar", "A chestplate reduces fire and freezing damage."),
            new Ability("armor", "platinum", "A magic hit grants brief extra hearts, once every five seconds."),
            new Ability("armor", "salt", "A helmet shortens wither while worn."),
            new Ability("armor", "ruby", "A chestplate grants extra hearts after a near-fatal hit, once every twenty seconds."),
            new Ability("armor", "emerald", "A chestplate can spend one experience point to soften a hit, once every two seconds."),
            new Ability("shield", "aluminum", "Blocking gives a brief burst of walking speed."),
            new Ability("shield", "cobalt", "Three blocks from the same attacker build a brief damage bonus."),
            new Ability("shield", "invar", "Blocking fire or frost turns some of the heat into extra hearts."),
            new Ability("shield", "platinum", "A block can borrow one helpful effect from an attacker for a short time."),
            new Ability("shield", "salt", "Melee attackers heal less for a short time after hitting the shield."),
            new Ability("shield", "ruby", "Blocking while wounded strengthens your next full melee hit within four seconds."),
            new Ability("shield", "emerald", "Blocking can spend one experience point to restore a little health."),
            new Ability("weapon", "aluminum", "Full hits while strafing push the target sideways."),
            new Ability("weapon", "cobalt", "Every third full hit on the same target ignores some armor."),
            new Ability("weapon", "invar", "Full hits deal more damage to burning or frozen targets."),
            new Ability("weapon", "platinum", "Full hits shorten one harmful effect on you, once every two seconds."),
            new Ability("weapon", "salt", "Full hits reduce the target's healing for a short time."),
            new Ability("weapon", "ruby", "Full hits deal more damage as your health drops."),
            new Ability("weapon", "emerald", "Kills give 25% more experience."),
            new Ability("tool", "aluminum", "Mining in midair loses less speed."),
            new Ability("tool", "cobalt", "Every fourth ore block repairs one point of tool wear."),
            new Ability("tool", "invar", "Mining fatigue has a weaker effect on mining speed."),
            new Ability("tool", "platinum", "Mining pulls nearby experience orbs toward you."),
            new Ability("tool", "salt", "Mined drops stay on the ground longer before disappearing."),
            new Ability("tool", "ruby", "Mining gets faster as your health drops."),
            new Ability("tool", "emerald", "Harvesting a ripe crop gives a little experience, once every two seconds."),
            new Ability("wand", "aluminum", "Moves nearby loose items toward the point you aim at."),
            new Ability("wand", "cobalt", "Spends two experience points to repair the damaged tool in your offhand."),
            new Ability("wand", "invar", "Clears burning and freezing from nearby allies and turns it into brief extra hearts."),
            new Ability("wand", "platinum", "Extends one helpful effect on you or an ally, up to forty-five seconds."),
            new Ability("wand", "salt", "Nearby targets where aimed heal less for a short time."),
            new Ability("wand", "ruby", "Gives an ally some of your health. Costs one heart and cannot kill you."),
            new Ability("wand", "emerald", "Spends three experience points for brief luck and better villager prices."));

    /**
     * Requires a ToolItem before consulting the profile, so flags on any other item are ignored
     * here.
     */
    public static boolean has(ItemStack stack, String flag) {
        return stack.getItem() instanceof ToolItem && profile(stack).flags().contains(flag);
    }

    /**
     * Unlike has, does not check the item type. It reads the contact set, which incoming and hit
     * use for most per-hit weapon effects.
     */
    private static boolean contact(ItemStack stack, String flag) {
        return profile(stack).contact().contains(flag);
    }

    /**
     * Assembled VisualParts items that are not wands count as weapons, and that includes every
     * assembled tool.
     */
    public static boolean weapon(ItemStack stack) {
        return stack.getItem() instanceof VisualParts.VisualItem part
                && part.assembled() && !FocusEffects.wand(stack);
    }

    /**
     * A tool is a weapon whose kind is in TOOLS, so tools also receive the weapon group.
     */
    public static boolean tool(ItemStack stack) {
        return weapon(stack) && TOOLS.contains(VisualParts.kind(stack.getItem()));
    }
    /**
     * Armor abilities need a MaterialArmor item carrying the flag; callers choose the slot.
     */
    private static boolean armor(ItemStack stack, String flag) {
        return stack.getItem() instanceof VisualParts.MaterialArmor && has(stack, flag);
    }

    /**
     * Narrows ABILITIES through four filters in sequence: the flag is present, the weapon contact
     * rule, the group fits the item, and the armor shape.
     */
    public static List<Ability> matching(ItemStack stack) {
        if (!VisualParts.isMaterialItem(stack.getItem())) return List.of();
        String kind = VisualParts.kind(stack.getItem());
        String shape = VisualParts.shape(stack.getItem());
        // Weapon rules other than platinum and emerald also need the flag in the contact set,
        // matching the contact checks in incoming and hit; the platinum and emerald handlers use
        // has instead.
        return ABILITIES.stream()
                .filter(rule -> has(stack, rule.flag()))
                .filter(rule -> !rule.group().equals("weapon")
                        || Set.of("platinum", "emerald").contains(rule.flag())
                        || contact(stack, rule.flag()))
                .filter(rule -> rule.group().equals(kind)
                        || rule.group().equals("weapon") && weapon(stack)
                        || rule.group().equals("tool") && tool(stack))
                .filter(rule -> {
                    // Only armor is narrowed by shape: aluminum shows on boots, salt on helmets
                    // and every other flag on chestplates, matching the slots the handlers read.
                    // For example, a salt chestplate lists nothing for salt.
                    if (!kind.equals("armor")) return true;
                    String expected = switch (rule.flag()) {
                        case "aluminum" -> "boots";
                        case "salt" -> "helmet";
                        default -> "chestplate";
                    };
                    return shape.equals(expected);
                })
                .toList();
    }

    public static List<Component> descriptions(ItemStack stack) {
        // Wands yield no lines. Otherwise each matched rule becomes a translatable component that
        // falls back to its description and is styled gray.
        if (FocusEffects.wand(stack)) return List.of();
        return matching(stack).stream().<Component>map(rule -> Component.translatableWithFallback(
                rule.key(), rule.description()).withStyle(ChatFormatting.GRAY)).toList();
    }

    private static double power(ItemStack stack) {
        // Scale factor for strengths and durations, taken from MagicScaling using the stack's
        // emission.
        return MagicScaling.factor(MagicScaling.emission(stack));
    }

    private static double wounded(LivingEntity actor) {
        // Fraction of health missing, from 0 at full health toward 1. The floor of 1 on max health
        // avoids dividing by zero. Example: 8 of 20 health gives 0.6.
        return Math.clamp(1.0F - actor.getHealth() / Math.max(1.0F, actor.getMaxHealth()),
                0.0F, 1.0F);
    }

    private static boolean enemy(LivingEntity actor, LivingEntity other) {
        // Hostility test used for every attacker and target check: not self, alive, not a
        // spectator, not allied, and, between two players, only when canHarmPlayer allows it.
        return actor != other && other.isAlive() && !other.isSpectator()
                && !actor.isAlliedTo(other) && (!(actor instanceof Player source)
                || !(other instanceof Player target) || source.canHarmPlayer(target));
    }

    private static void effect(LivingEntity actor, Holder<MobEffect> effect, int ticks,
            int strength) {
        // Effects are applied as ambient with particles hidden.
        actor.addEffect(new MobEffectInstance(effect, ticks, strength, true, false));
    }

    private static void motion(LivingEntity actor, Vec3 velocity) {
        // A player's velocity is driven by their client, so setting it on the server alone would
        // not move them. The packet sends it, and hasImpulse flags the change for other entities.
        actor.setDeltaMovement(velocity);
        actor.hasImpulse = true;
        if (actor instanceof ServerPlayer player)
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
    }

    /**
     * Rotates horizontal velocity toward the flattened look direction by at most 0.025 radians per
     * call. A rotation keeps horizontal speed unchanged, and vertical velocity is left alone.
     */
    public static Vec3 flight(LivingEntity actor, ItemStack wings, Vec3 velocity) {
        if (!has(wings, "aluminum")) return velocity;
        double speed = velocity.horizontalDistance();
        Vec3 heading = actor.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        // Skips when movement is too slow to have a stable direction, or when the look is nearly
        // vertical, so the flattened heading normalizes to zero.
        if (speed < 0.05 || heading.lengthSqr() < 0.5) return velocity;
        // Signed angle from velocity to heading, as atan2 of the 2D cross and dot products.
        // Example: velocity along +x and heading along +z give pi/2, which is clamped to 0.025.
        double angle = Math.atan2(velocity.x * heading.z - velocity.z * heading.x,
                velocity.x * heading.x + velocity.z * heading.z);
        double turn = Math.clamp(angle, -0.025, 0.025);
        double cosine = Math.cos(turn);
        double sine = Math.sin(turn);
        // Standard 2D rotation in the x-z plane by turn; a positive turn moves the velocity toward
        // the heading as measured above.
        return new Vec3(velocity.x * cosine - velocity.z * sine, velocity.y,
                velocity.x * sine + velocity.z * cosine);
    }

    public static double boostCost(LivingEntity actor, ItemStack wings, double cost) {
        // Ruby wings cut the boost cost by a quarter once at least half of health is missing; for
        // example, a cost of 8 becomes 6.
        return has(wings, "ruby") && wounded(actor) >= 0.5 ? cost * 0.75 : cost;
    }

    /**
     * Cobalt adds 0.12 per call while diving faster than 0.25 downward without boosting. Emerald,
     * together with the energizing flag, turns one experience point into 6 times power of charge
     * when a boost is requested below 1 charge. The result is clamped to 0 to 100.
     */
    public static double flightCharge(LivingEntity actor, ItemStack wings,
            double charge, boolean boosting, boolean requested) {
        if (!boosting && has(wings, "cobalt") && actor.getDeltaMovement().y < -0.25)
            charge += 0.12;
        // The conditions short-circuit, so spend only takes experience after every other check,
        // including AbilitySynergies.ready, has passed.
        if (requested && charge < 1.0 && has(wings, "energizing")
                && has(wings, "emerald") && actor instanceof Player player
                && AbilitySynergies.ready(actor, "emerald_flight", 20) && spend(player, 1))
            charge += 6.0 * power(wings);
        return Math.clamp(charge, 0.0, 100.0);
    }

    /**
     * Reports whether the points are available. Players with infinite materials pay nothing, and
     * on the client the check passes without deducting anything.
     */
    private static boolean spend(Player player, int points) {
        if (player.hasInfiniteMaterials()) return true;
        if (player.totalExperience < points) return false;
        if (!player.level().isClientSide) player.giveExperiencePoints(-points);
        return true;
    }

    /**
     * Sprint jumps with aluminum material boots add 0.10 along the flattened look direction and
     * keep vertical speed.
     */
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        LivingEntity actor = event.getEntity();
        if (!(actor.level() instanceof ServerLevel)
                || !actor.isSprinting() || !armor(actor.getItemBySlot(EquipmentSlot.FEET), "aluminum")) return;
        Vec3 velocity = actor.getDeltaMovement();
        Vec3 forward = actor.getLookAngle().multiply(1.0, 0.0, 1.0).normalize()
                .scale(0.10);
        Vec3 horizontal = new Vec3(velocity.x + forward.x, 0.0, velocity.z + forward.z);
        // Caps the combined horizontal speed at 1.2, which can also cut speed that was already
        // above it. Example: 1.15 plus 0.10 straight ahead gives 1.25, scaled back to 1.2.
        if (horizontal.length() > 1.2) horizontal = horizontal.normalize().scale(1.2);
        motion(actor, new Vec3(horizontal.x, velocity.y, horizontal.z));
    }

    /**
     * Shortens a finite effect by removing it and re-adding the remainder with the same amplifier
     * and display flags. When amount reaches the remaining duration, the effect simply ends.
     * Example: 100 ticks shortened by 40 leaves 60.
     */
    private static void shorten(LivingEntity actor, Holder<MobEffect> type, int amount) {
        MobEffectInstance active = actor.getEffect(type);
        if (active == null || active.isInfiniteDuration()) return;
        actor.removeEffect(type);
        if (active.getDuration() > amount) actor.addEffect(new MobEffectInstance(type,
                active.getDuration() - amount, active.getAmplifier(),
                active.isAmbient(), active.isVisible(), active.showIcon()));
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // Runs once a second per living entity on the server, when tickCount is a multiple of 20.
        if (!(event.getEntity() instanceof LivingEntity actor)
                || !(actor.level() instanceof ServerLevel)
                || actor.tickCount % 20 != 0) return;
        // A salt helmet takes 10 extra ticks off wither each second, so wither runs out about one
        // and a half times as fast.
        if (armor(actor.getItemBySlot(EquipmentSlot.HEAD), "salt"))
            shorten(actor, MobEffects.WITHER, 10);
        ItemStack wings = actor.getItemBySlot(EquipmentSlot.CHEST);
        // Salt wings, while gliding in water or rain, cut poison and wither by 40 times power
        // ticks. The 100 passed to AbilitySynergies.ready matches the five-second wording in
        // ABILITIES at 20 ticks a second.
        if (actor.isFallFlying() && wings.getItem() instanceof VisualParts.MaterialElytra
                && has(wings, "salt") && actor.isInWaterOrRain()
                && AbilitySynergies.ready(actor, "salt_flight", 100)) {
            shorten(actor, MobEffects.POISON, (int) (40 * power(wings)));
            shorten(actor, MobEffects.WITHER, (int) (40 * power(wings)));
        }
    }

    // Counts consecutive interactions with the same target within three seconds, capped at limit;
    // except for the armor chain, the counter restarts once the limit is reached.
    private static int chain(LivingEntity actor, LivingEntity target, String key,
            int limit) {
        // State lives in the actor's persistent data under a separate prefix per key, so different
        // chains never share a counter.
        CompoundTag memory = actor.getPersistentData();
        String prefix = "calrobex:tag_" + key;
        long now = actor.level().getGameTime();
        // A different target, an expired window or no stored target restarts the count at 1.
        int count = memory.hasUUID(prefix) && memory.getUUID(prefix).equals(target.getUUID())
                && memory.getLong(prefix + "_until") >= now
                ? memory.getInt(prefix + "_count") + 1 : 1;
        count = Math.min(limit, count);
        memory.putUUID(prefix, target.getUUID());
        // Each interaction extends the window to 60 ticks from now.
        memory.putLong(prefix + "_until", now + 60L);
        // Example with limit 3: hits on one target return 1, 2 and 3, and the stored 0 makes the
        // fourth return 1 again. cobalt_armor instead keeps returning 4 while hits continue inside
        // each window.
        memory.putInt(prefix + "_count", count == limit && !key.equals("cobalt_armor")
                ? 0 : count);
        return count;
    }

    @SubscribeEvent
    public static void incoming(LivingIncomingDamageEvent event) {
        // Changes damage while armor reductions can still be adjusted: first for the victim's
        // chest slot, then for the attacker's main-hand weapon. Each chest step multiplies the
        // amount left by the step before.
        if (event.isCanceled() || event.getAmount() <= 0.0F
                || !(event.getEntity().level() instanceof ServerLevel)) return;
        LivingEntity actor = event.getEntity();
        ItemStack chest = actor.getItemBySlot(EquipmentSlot.CHEST);
        DamageSource source = event.getSource();
        if (armor(chest, "cobalt") && source.getEntity() instanceof LivingEntity attacker
                && enemy(actor, attacker)) {
            int hits = chain(actor, attacker, "cobalt_armor", 4);
            // Reduction is 6% per earlier hit in the chain, up to three: hits 1 to 4 take off 0%,
            // 6%, 12% and 18%.
            event.setAmount(event.getAmount() * (1.0F - Math.min(3, hits - 1) * 0.06F));
        }
        if (armor(chest, "invar") && (source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.FREEZE)))
            event.setAmount(event.getAmount() * 0.80F);
        // The point is spent only after AbilitySynergies.ready passes. The cut is 10% per unit of
        // power, capped at 25%.
        if (armor(chest, "emerald") && actor instanceof Player player
                && AbilitySynergies.ready(actor, "emerald_armor", 40) && spend(player, 1))
            event.setAmount((float) (event.getAmount() * (1.0 - Math.min(0.25, 0.10 * power(chest)))));
        // Platinum wings in flight let stored charge soak projectile damage at four charge per
        // point absorbed, up to 40% of the hit.
        if (actor.isFallFlying() && chest.getItem() instanceof VisualParts.MaterialElytra
                && has(chest, "platinum") && source.is(DamageTypeTags.IS_PROJECTILE)) {
            CompoundTag memory = actor.getPersistentData();
            // A missing charge entry counts as full at 100.
            double charge = memory.contains("calrobex:flight_charge")
                    ? memory.getDouble("calrobex:flight_charge") : 100.0;
            // Example: a 10-damage arrow with 100 charge absorbs 4, leaving 6 damage and 84
            // charge. With 8 charge only 2 is absorbed, and charge drops to 0.
            double absorbed = Math.min(event.getAmount() * 0.40, charge / 4.0);
            memory.putDouble("calrobex:flight_charge", charge - absorbed * 4.0);
            event.setAmount((float) (event.getAmount() - absorbed));
        }
        LivingEntity attacker = RopeDarts.attacker(source);
        // Weapon effects need an attacker from RopeDarts.attacker who is an enemy of the victim,
        // and RopeDarts.fresh must accept the source.
        if (attacker == null || !enemy(attacker, actor) || !RopeDarts.fresh(source, attacker)) return;
        ItemStack weapon = attacker.getMainHandItem();
        if (!weapon(weapon)) return;
        double multiplier = 1.0;
        // Every third chained hit on the same target scales the armor reduction to 80%, so armor
        // blocks a fifth less of that hit.
        if (contact(weapon, "cobalt") && chain(attacker, actor, "cobalt_weapon", 3) == 3)
            event.addReductionModifier(DamageContainer.Reduction.ARMOR,
                    (container, reduction) -> reduction * 0.80F);
        if (contact(weapon, "invar") && (actor.isOnFire() || actor.getTicksFrozen() > 0))
            multiplier += 0.15;
        // Ruby's bonus grows with the attacker's missing health. For example, 0.8 missing at power
        // 1 adds 0.096; the bonus is capped at 0.25.
        if (contact(weapon, "ruby")) multiplier += Math.min(0.25, wounded(attacker) * 0.12
                * power(weapon));
        CompoundTag memory = attacker.getPersistentData();
        // A ruby shield block opens this window in block. The first qualifying hit within it uses
        // the bonus and removes the entry.
        if (memory.getLong("calrobex:ruby_guard_until") > attacker.level().getGameTime()) {
            memory.remove("calrobex:ruby_guard_until");
            multiplier += 0.15;
        }
        // Bonuses add into one multiplier: invar 0.15, ruby up to 0.25 and the guard 0.15 give at
        // most 1.55.
        event.setAmount((float) (event.getAmount() * multiplier));
    }

    @SubscribeEvent
    public static void hit(LivingDamageEvent.Post event) {
        // Runs after damage is applied, so only hits that dealt damage grant the victim absorption
        // or trigger the attacker's weapon follow-ups.
        if (event.getNewDamage() <= 0F
                || !(event.getEntity().level() instanceof ServerLevel)) return;
        LivingEntity actor = event.getEntity();
        ItemStack chest = actor.getItemBySlot(EquipmentSlot.CHEST);
        // A platinum chest grants absorption for 40 times power ticks on magic or indirect magic
        // damage.
        if (armor(chest, "platinum") && (event.getSource().is(DamageTypes.MAGIC)
                || event.getSource().is(DamageTypes.INDIRECT_MAGIC))
                && AbilitySynergies.ready(actor, "platinum_armor", 100))
            effect(actor, MobEffects.ABSORPTION, (int) (40 * power(chest)), 0);
        // A ruby chest needs the victim alive after the hit with at least 70% of health missing.
        if (actor.isAlive() && armor(chest, "ruby") && wounded(actor) >= 0.70
                && AbilitySynergies.ready(actor, "ruby_armor", 400))
            effect(actor, MobEffects.ABSORPTION, (int) (60 * power(chest)), 0);
        LivingEntity attacker = RopeDarts.attacker(event.getSource());
        if (attacker == null || !enemy(attacker, actor)
                || !RopeDarts.fresh(event.getSource(), attacker)) return;
        ItemStack weapon = attacker.getMainHandItem();
        // The fresh_material_hit check gates every weapon effect below, so aluminum, platinum and
        // salt trigger together or not at all.
        if (!weapon(weapon)
                || !AbilitySynergies.ready(attacker, "fresh_material_hit", 8)) return;
        if (contact(weapon, "aluminum")) {
            // Horizontal unit vector perpendicular to the attacker's look; the attacker's velocity
            // along it measures strafing.
            Vec3 right = new Vec3(-attacker.getLookAngle().z, 0.0,
                    attacker.getLookAngle().x).normalize();
            double side = attacker.getDeltaMovement().dot(right);
            // Strafing faster than 0.04 shoves the target 0.18 in the same sideways direction the
            // attacker is moving.
            if (Math.abs(side) > 0.04) motion(actor, actor.getDeltaMovement()
                    .add(right.scale(Math.copySign(0.18, side))));
        }
        // Platinum uses has rather than contact. It shortens the first finite harmful effect on
        // the attacker, in whatever order getActiveEffects yields.
        if (has(weapon, "platinum")
                && AbilitySynergies.ready(attacker, "platinum_hit", 40))
            attacker.getActiveEffects().stream()
                    .filter(active -> !active.getEffect().value().isBeneficial()
                            && !active.isInfiniteDuration()).findFirst()
                    .ifPresent(active -> shorten(attacker, active.getEffect(),
                            (int) (20 * power(weapon))));
        // Salt sets the victim's healing mark, which healing reads to halve heals until that game
        // time.
        if (contact(weapon, "salt")) actor.getPersistentData()
                .putLong("calrobex:salt_healing_until",
                        actor.level().getGameTime() + (int) (80 * power(weapon)));
    }

    @SubscribeEvent
    public static void healing(LivingHealEvent event) {
        LivingEntity actor = event.getEntity();
        // Halves each heal on the server while the salt mark lies in the future; past marks just
        // stop matching.
        if (!actor.level().isClientSide && actor.getPersistentData()
                .getLong("calrobex:salt_healing_until") > actor.level().getGameTime())
            event.setAmount(event.getAmount() * 0.50F);
    }

    @SubscribeEvent
    public static void experience(LivingExperienceDropEvent event) {
        Player actor = event.getAttackingPlayer();
        // Scales by 5/4 in long arithmetic so large values cannot overflow int, then truncates: 7
        // becomes 8, and 100 becomes 125.
        if (actor != null && weapon(actor.getMainHandItem())
                && has(actor.getMainHandItem(), "emerald"))
            event.setDroppedExperience((int) Math.min(Integer.MAX_VALUE,
                    event.getDroppedExperience() * 5L / 4L));
    }

    @SubscribeEvent
    public static void block(LivingShieldBlockEvent event) {
        if (event.isCanceled() || !event.getBlocked() || event.getBlockedDamage() <= 0.0F
                || !(event.getEntity().level() instanceof ServerLevel)) return;
        LivingEntity actor = event.getEntity();
        // Reads the item being used, so a material shield counts only while it is raised.
        ItemStack shield = actor.getUseItem();
        if (!(shield.getItem() instanceof VisualParts.MaterialShield)) return;
        double power = power(shield);
        // Only a living enemy counts as attacker; the effects that need one are skipped for other
        // sources.
        LivingEntity attacker = event.getDamageSource().getEntity() instanceof LivingEntity other
                && enemy(actor, other) ? other : null;
        // Aluminum gives 35 ticks of Speed I.
        if (has(shield, "aluminum") && AbilitySynergies.ready(actor, "aluminum_guard", 40))
            effect(actor, MobEffects.MOVEMENT_SPEED, 35, 0);
        // Cobalt: the third block in a chain against the same attacker gives 40 ticks of Strength
        // I, after which the chain restarts.
        if (attacker != null && has(shield, "cobalt")
                && chain(actor, attacker, "cobalt_guard", 3) == 3)
            effect(actor, MobEffects.DAMAGE_BOOST, 40, 0);
        // Invar accepts fire damage, or the defender being frozen at the time; freeze damage alone
        // does not qualify.
        if (has(shield, "invar") && (event.getDamageSource().is(DamageTypeTags.IS_FIRE)
                || actor.getTicksFrozen() > 0) && AbilitySynergies.ready(actor, "invar_guard", 80))
            effect(actor, MobEffects.ABSORPTION, (int) (40 * power), 0);
        // Platinum copies the attacker's first finite helpful effect other than health boost and
        // absorption. The copy lasts the lesser of its remaining time and 40 times power, with the
        // amplifier capped at 1, and the attacker keeps its own effect.
        if (attacker != null && has(shield, "platinum")
                && AbilitySynergies.ready(actor, "platinum_guard", 100))
            attacker.getActiveEffects().stream()
                    .filter(active -> active.getEffect().value().isBeneficial()
                            && !active.getEffect().equals(MobEffects.HEALTH_BOOST)
                            && !active.getEffect().equals(MobEffects.ABSORPTION)
                            && !active.isInfiniteDuration()).findFirst()
                    .ifPresent(active -> effect(actor, active.getEffect(),
                            (int) Math.min(active.getDuration(), 40 * power),
                            Math.min(1, active.getAmplifier())));
        // Salt marks an attacker within 4 blocks (16 squared) for non-projectile hits, using the
        // same mark as the weapon effect.
        if (attacker != null && has(shield, "salt") && actor.distanceToSqr(attacker) <= 16.0
                && !event.getDamageSource().is(DamageTypeTags.IS_PROJECTILE))
            attacker.getPersistentData().putLong("calrobex:salt_healing_until",
                    actor.level().getGameTime() + (int) (80 * power));
        // Ruby opens an 80-tick window when at least half of health is missing; incoming spends it
        // on the defender's next weapon hit.
        if (has(shield, "ruby") && wounded(actor) >= 0.50)
            actor.getPersistentData().putLong("calrobex:ruby_guard_until",
                    actor.level().getGameTime() + 80L);
        // Emerald heals at most 2 health for one experience point, and only when the defender is
        // below full health.
        if (has(shield, "emerald") && actor.getHealth() < actor.getMaxHealth()
                && actor instanceof Player player
                && AbilitySynergies.ready(actor, "emerald_guard", 40) && spend(player, 1))
            actor.heal((float) Math.min(2.0, power));
    }

    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed event) {
        Player actor = event.getEntity();
        ItemStack stack = actor.getMainHandItem();
        // Material tools only; blocks that need the correct tool are skipped when this tool cannot
        // harvest them.
        if (event.isCanceled() || event.getNewSpeed() <= 0.0F || !tool(stack)
                || event.getState().requiresCorrectToolForDrops()
                && !stack.isCorrectToolForDrops(event.getState())) return;
        double multiplier = 1.0;
        // Aluminum triples speed while airborne and not gliding, offsetting much of the slowdown
        // for mining off the ground.
        if (has(stack, "aluminum") && !actor.onGround() && !actor.isFallFlying())
            multiplier *= 3.0;
        if (has(stack, "invar") && actor.hasEffect(MobEffects.DIG_SLOWDOWN))
            multiplier *= 1.5;
        // Ruby adds up to 25% with missing health; 0.6 missing gives 1.15. The factors multiply,
        // so all three at 0.6 missing give 3 x 1.5 x 1.15 = 5.175.
        if (has(stack, "ruby")) multiplier *= 1.0 + wounded(actor) * 0.25;
        // The cap stops the float conversion from producing infinity.
        event.setNewSpeed((float) Math.min(Float.MAX_VALUE, event.getNewSpeed() * multiplier));
    }

    private static void repair(ItemStack stack, int amount) {
        // Uses PartDurability when it supports the stack; otherwise lowers vanilla damage, never
        // below 0.
        if (PartDurability.supported(stack)) PartDurability.repair(stack, amount);
        else if (stack.isDamageableItem())
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - amount));
    }

    @SubscribeEvent
    public static void drops(BlockDropsEvent event) {
        // Handles only breaks by a server player holding a material tool.
        if (event.isCanceled() || !(event.getBreaker() instanceof ServerPlayer actor)
                || !tool(event.getTool())) return;
        ItemStack tool = event.getTool();
        // Any tag whose path is ores or lies under ores/ counts, in any namespace.
        boolean ore = event.getState().getTags().anyMatch(tag ->
                tag.location().getPath().equals("ores")
                        || tag.location().getPath().startsWith("ores/"));
        if (has(tool, "cobalt") && ore) {
            CompoundTag memory = actor.getPersistentData();
            // The counter is per player and shared by every cobalt tool they use. Storing it
            // modulo 4 keeps it between 0 and 3. Example: stored 3 plus 1 gives 4, which is stored
            // as 0, and the tool regains 1 point.
            int count = memory.getInt("calrobex:cobalt_ore") + 1;
            memory.putInt("calrobex:cobalt_ore", count % 4);
            if (count % 4 == 0) repair(tool, 1);
        }
        // Platinum pulls at most 16 orbs in line of sight, within 5 blocks of the player's box,
        // toward a point half a block above the player's position at speed 0.35.
        if (has(tool, "platinum")) actor.serverLevel()
                .getEntitiesOfClass(ExperienceOrb.class, actor.getBoundingBox().inflate(5.0),
                        actor::hasLineOfSight).stream().limit(16)
                .forEach(orb -> {
                    orb.setDeltaMovement(actor.position().add(0, 0.5, 0)
                            .subtract(orb.position()).normalize().scale(0.35));
                    orb.hasImpulse = true;
                });
        // Salt calls setExtendedLifetime on each drop from this break.
        if (has(tool, "salt"))
            event.getDrops().forEach(ItemEntity::setExtendedLifetime);
        // Emerald awards one experience orb at the block centre for a crop at its maximum age,
        // gated by AbilitySynergies.ready.
        if (has(tool, "emerald") && event.getState().getBlock() instanceof CropBlock crop
                && crop.isMaxAge(event.getState())
                && AbilitySynergies.ready(actor, "emerald_crop", 40))
            ExperienceOrb.award(actor.serverLevel(), Vec3.atCenterOf(event.getPos()), 1);
    }

    public static boolean canCast(ServerPlayer actor, String id, LivingEntity target) {
        // Preconditions for wand casts; ids without a case pass.
        return switch (id) {
            // Needs a damaged, damageable offhand item and two points of experience, unless the
            // player has infinite materials.
            case "cobalt_repair" -> actor.getOffhandItem().isDamageableItem()
                    && actor.getOffhandItem().isDamaged() && (actor.hasInfiniteMaterials()
                    || actor.totalExperience >= 2);
            // The target must be another living ally or player below max health, and the caster
            // must have more than 2 health. That floor keeps the 2-health cost in cast from
            // killing the caster.
            case "ruby_transfer" -> target != null && target != actor && target.isAlive()
                    && (actor.isAlliedTo(target) || target instanceof Player)
                    && actor.getHealth() > 2.0F && target.getHealth() < target.getMaxHealth();
            case "emerald_trade" -> actor.hasInfiniteMaterials() || actor.totalExperience >= 3;
            default -> true;
        };
    }

    public static void cast(ServerPlayer actor, String id, Vec3 at, LivingEntity target,
            double power) {
        ServerLevel level = actor.serverLevel();
        // Shared duration for several casts; for example, power 2 gives 140 ticks.
        int duration = (int) (80 + power * 30);
        switch (id) {
            case "aluminum_items" -> level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(at, at).inflate(4.0), actor::hasLineOfSight).stream().limit(32)
                    .forEach(drop -> {
                        // Items whose target is another player's UUID are left where they are.
                        if (drop.getTarget() != null && !drop.getTarget().equals(actor.getUUID())) return;
                        // Speed toward the aim point is 0.25 plus 0.04 per power, so 0.33 at power
                        // 2.
                        drop.setDeltaMovement(at.subtract(drop.position()).normalize()
                                .scale(0.25 + power * 0.04)); drop.hasImpulse = true; });
            case "cobalt_repair" -> {
                // Repairs 4 per power, capped at 18, and only after two points have been paid.
                if (spend(actor, 2)) repair(actor.getOffhandItem(), (int) Math.min(18.0, 4.0 * power));
            }
            case "invar_clear" -> {
                // The caster always comes first, then at most 7 allies within 3 blocks.
                List<LivingEntity> allies = new ArrayList<>(); allies.add(actor);
                allies.addAll(level.getEntitiesOfClass(LivingEntity.class,
                        actor.getBoundingBox().inflate(3.0), candidate -> candidate != actor
                        && actor.isAlliedTo(candidate)).stream().limit(7).toList());
                for (LivingEntity ally : allies) {
                    // The caster is handled without a line-of-sight check; allies must be visible.
                    if (ally == actor || actor.hasLineOfSight(ally)) {
                        // Read before clearing; afterwards both conditions would be false and the
                        // absorption would never trigger.
                        boolean extreme = ally.isOnFire() || ally.getTicksFrozen() > 0;
                        ally.clearFire(); ally.setTicksFrozen(0);
                        if (extreme) effect(ally, MobEffects.ABSORPTION, duration, 0);
                    }
                }
            }
            case "platinum_extend" -> {
                // Targets that are neither allied nor players fall back to the caster.
                LivingEntity ally = target != null && (actor.isAlliedTo(target)
                        || target instanceof Player) ? target : actor;
                // Picks the first finite helpful effect lasting 2 to 899 ticks, excluding
                // absorption and health boost. It re-adds that effect with 40 times power more
                // ticks, capped at 900 ticks, which is forty-five seconds.
                ally.getActiveEffects().stream()
                        .filter(active -> active.getEffect().value().isBeneficial()
                                && !active.isInfiniteDuration() && active.getDuration() > 1
                                && active.getDuration() < 900
                                && !active.getEffect().equals(MobEffects.ABSORPTION)
                                && !active.getEffect().equals(MobEffects.HEALTH_BOOST))
                        .findFirst().ifPresent(active -> ally.addEffect(new MobEffectInstance(
                                active.getEffect(), Math.min(900, active.getDuration()
                                        + (int) (40 * power)), active.getAmplifier(),
                                active.isAmbient(), active.isVisible(), active.showIcon())));
            }
            // Marks at most 12 visible enemies within 3 + 0.2 x power blocks of the aim point with
            // the salt healing mark for duration ticks.
            case "salt_healing" -> level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(at, at).inflate(3.0 + power * 0.2), candidate ->
                    enemy(actor, candidate) && actor.hasLineOfSight(candidate)).stream().limit(12)
                    .forEach(other -> other.getPersistentData().putLong(
                            "calrobex:salt_healing_until", level.getGameTime() + duration));
            case "ruby_transfer" -> {
                // Rechecks canCast here, so the health cost applies only while the conditions
                // still hold at cast time.
                if (canCast(actor, id, target)) {
                    // Takes the 2 health directly through setHealth; the target then heals 2 plus
                    // power.
                    actor.setHealth(actor.getHealth() - 2.0F);
                    target.heal((float) (2.0 + power));
                }
            }
            case "emerald_trade" -> {
                // Three points of experience buy Luck and Hero of the Village for duration ticks.
                if (spend(actor, 3)) {
                    effect(actor, MobEffects.LUCK, duration, 0);
                    effect(actor, MobEffects.HERO_OF_THE_VILLAGE, duration, 0);
                }
            }
            default -> throw new IllegalArgumentException("Unknown material ability " + id);
        }
    }

    @SubscribeEvent
    public static synchronized void stopped(ServerStoppedEvent event) {
        PROFILES.clear();
    }
}
