/*
 * Lets items keep the behaviour of their own item and block callbacks by replaying those callbacks
 * on a hidden per-level fake player and copying what changed back to the real carrier. discover
 * reads each item's class files with ASM and turns every overridden callback into a NATIVE effect
 * whose data is "itemId|hook". execute runs one such effect on the phantom, then transfers
 * healing, fire clearing, food, flight, attribute modifiers and mob effects to the actor. It also
 * records a per-gear copy of the source stack in custom data so that one-use items run out. defend
 * probes armor damage handlers the same way. Granted flight and attributes are removed only when
 * expireGrants runs for that entity, and clear drops every cache.
 */
package dev.calrobex.effects;

import com.mojang.authlib.GameProfile;

import dev.calrobex.parts.VisualParts;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.LoggerFactory;

/**
 * All state below is static and unsynchronized, and every phantom run borrows one shared fake
 * player per level, so a run must finish and reset it before the next one starts.
 */
public final class NativeBehaviors {
    /**
     * One phantom per server level, created on first use and reused; reset wipes it before and
     * after each callback.
     */
    private static final Map<ServerLevel, Phantom> PHANTOMS = new HashMap<>();
    /**
     * A mob effect copied from the phantom, kept with the game time at which it stops being
     * reapplied to the carrier.
     */
    private record Grant(MobEffectInstance effect, long expires) {}
    /**
     * Keyed by host entity, then by effect data string, then by mob effect id; weak keys let an
     * entry go once its entity is no longer referenced elsewhere.
     */
    private static final Map<Entity, Map<String, Map<String, Grant>>> GRANTS = new WeakHashMap<>();
    /**
     * Effect data strings, or "itemId|defense" keys, whose callback threw; they stay disabled
     * until clear runs.
     */
    private static final Set<String> FAILED = new HashSet<>();
    private static final Map<Item, Boolean> CONSUMABLE = new HashMap<>();
    /**
     * Per-class answer shared by every item of the same class, so the bytecode scan in consumes
     * runs once per class.
     */
    private static final Map<Class<?>, Boolean> CONSUMABLE_CLASSES = new HashMap<>();
    private static final Map<Item, List<BehaviorAnalysis.Effect>> DISCOVERED = new HashMap<>();
    /**
     * For each scanned class, the set of declared method names followed by their parameter
     * descriptors up to ')', e.g. "useOn(Lnet/minecraft/world/item/context/UseOnContext;)". Return
     * types are left out.
     */
    private static final Map<Class<?>, Set<String>> METHODS = new WeakHashMap<>();
    private static final Map<Item, List<Item>> ARMOR_SETS = new HashMap<>();
    /**
     * original is the carrier's mayfly value before the first grant, expires is the game tick when
     * the grant lapses, and equipment is the exact gear stack whose effect granted flight.
     */
    private record FlightGrant(boolean original, long expires, ItemStack equipment) {
        /**
         * Used when flight is rebuilt from persistent data; the empty equipment plus expiry 0
         * makes expireGrants revoke it on that same pass.
         */
        private FlightGrant(boolean original, long expires) {
            this(original, expires, ItemStack.EMPTY);
        }
    }
    private static final Map<ServerPlayer, FlightGrant> FLIGHT = new WeakHashMap<>();
    private record AttributeGrant(Holder<Attribute> attribute, AttributeModifier modifier, long expires) {}
    /**
     * Per actor, per transferred modifier id, so expireGrants can remove exactly the modifiers
     * this code added.
     */
    private static final Map<LivingEntity, Map<ResourceLocation, AttributeGrant>> ATTRIBUTES = new WeakHashMap<>();
    /**
     * The real actor while a phantom callback runs, read by remapOwner to hand spawned projectiles
     * back to it; cleared in each finally block.
     */
    private static final ThreadLocal<LivingEntity> CARRIER = new ThreadLocal<>();
    /**
     * Name of the compound inside the gear's custom data that holds one entry per native source
     * key.
     */
    private static final String STATE_KEY = "calrobex:native_sources";

    /**
     * Fake player with a UUID derived from a fixed name, so each level's phantom has the same
     * identity; it is invisible, has no gravity and no physics.
     */
    private static final class Phantom extends FakePlayer {
        /**
         * Set only by the shield_hit case so isBlocking reports true even before the use animation
         * would normally count as blocking.
         */
        private boolean blocking;

        private Phantom(ServerLevel level) {
            super(level, new GameProfile(UUID.nameUUIDFromBytes("calrobex:native_proxy".getBytes(StandardCharsets.UTF_8)), "CalrobexProxy"));
            setInvisible(true);
            setNoGravity(true);
            noPhysics = true;
        }

        @Override
        public boolean isBlocking() {
            return blocking || super.isBlocking();
        }

        /**
         * Damage sent to the phantom (armor_hit) always reaches its hurt handling instead of being
         * rejected by this check.
         */
        @Override
        public boolean isInvulnerableTo(DamageSource source) {
            return false;
        }
    }

    private NativeBehaviors() {
    }

    /**
     * Results are cached per item until clear, so the class files are read once per item.
     */
    public static List<BehaviorAnalysis.Effect> discover(Item item) {
        return DISCOVERED.computeIfAbsent(item, NativeBehaviors::discoverHooks);
    }

    /**
     * Each check asks whether the item's own class chain overrides a vanilla callback; the hook
     * names collected here are the only values the switch statements further down react to.
     */
    private static List<BehaviorAnalysis.Effect> discoverHooks(Item item) {
        List<String> hooks = new ArrayList<>();
        if (overrides(item.getClass(), Item.class, "hurtEnemy", ItemStack.class, LivingEntity.class, LivingEntity.class)) {
            hooks.add("hit");
        }
        if (overrides(item.getClass(), Item.class, "postHurtEnemy", ItemStack.class, LivingEntity.class, LivingEntity.class)) {
            hooks.add("post_hit");
        }
        if (overrides(item.getClass(), Item.class, "inventoryTick", ItemStack.class, Level.class, Entity.class, int.class, boolean.class)) {
            hooks.add("equipped");
        }
        if (overrides(item.getClass(), Item.class, "onLeftClickEntity", ItemStack.class, Player.class, Entity.class)) {
            hooks.add("left_click");
        }
        if (overrides(item.getClass(), Item.class, "use", Level.class, Player.class, InteractionHand.class)) {
            hooks.add("use");
        }
        if (overrides(item.getClass(), Item.class, "useOn", UseOnContext.class)) {
            hooks.add("use_on");
        }
        if (overrides(item.getClass(), Item.class, "mineBlock", ItemStack.class, Level.class, BlockState.class, BlockPos.class, LivingEntity.class)) {
            hooks.add("mine");
        }
        // Only non-vanilla items get armor logic detection: an armor item counts if it overrides
        // inventoryTick or any class between it and ArmorItem declares one of the listed method
        // names, with any parameters.
        if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft")) {
            boolean armorLogic = hooks.contains("equipped");
            if (item instanceof ArmorItem) {
                for (Class<?> current = item.getClass(); current != null && current != ArmorItem.class; current = current.getSuperclass()) {
                    // METHODS is read without loading anything, so only classes already scanned by
                    // the overrides calls above can match; overrides stops at the first match, so
                    // some superclasses may not be in the cache yet.
                    armorLogic |= METHODS.getOrDefault(current, Set.of()).stream().anyMatch(method ->
                            method.startsWith("onArmorTick(")
                                    || method.startsWith("onWornTick(")
                                    || method.startsWith("applyArmorToDamage(")
                                    || method.startsWith("applyArmorToAttack("));
                }
            }
            if (item instanceof ArmorItem && armorLogic) {
                hooks.add("armor_hit");
                hooks.add("equipped");
            }
        }
        // Shield detection goes by the default stack's declared ability rather than by class, so
        // any item reporting SHIELD_BLOCK is included.
        if (item.getDefaultInstance().canPerformAction(ItemAbilities.SHIELD_BLOCK)) {
            hooks.add("shield_hit");
        }
        // For block items the block class is scanned against Block instead of the item class
        // against Item.
        if (item instanceof BlockItem block) {
            Class<?> type = block.getBlock().getClass();
            if (overrides(type, Block.class, "entityInside", BlockState.class, Level.class, BlockPos.class, Entity.class)) {
                hooks.add("contact");
            }
            if (overrides(type, Block.class, "stepOn", Level.class, BlockPos.class, BlockState.class, Entity.class)) {
                hooks.add("step");
            }
            if (overrides(type, Block.class, "onProjectileHit", Level.class, BlockState.class, BlockHitResult.class, Projectile.class)) {
                hooks.add("projectile");
            }
            if (overrides(type, Block.class, "attack", BlockState.class, Level.class, BlockPos.class, Player.class)) {
                hooks.add("block_attack");
            }
        }
        // distinct drops the second "equipped" that armor detection can add. Each hook becomes one
        // effect with data like "mymod:blade|hit"; only "equipped" effects are passive.
        return hooks.stream().distinct()
                .map(hook -> new BehaviorAnalysis.Effect(BehaviorAnalysis.Kind.NATIVE, 1,
                        0, 0, BuiltInRegistries.ITEM.getKey(item) + "|" + hook, 1,
                        hook.equals("equipped"), "Native callback: " + hook))
                .toList();
    }

    /**
     * Walks from type up through its superclasses, stopping before base and Object. Returns true
     * at the first class declaring the exact name and parameter list. If that first declaring
     * class is one of the listed vanilla item classes it returns false, so a vanilla base override
     * alone never counts as native behaviour.
     */
    private static boolean overrides(Class<?> type, Class<?> base, String method, Class<?>... parameters) {
        for (Class<?> current = type; current != null && current != base && current != Object.class;
             current = current.getSuperclass()) {
            try {
                Set<String> methods = METHODS.get(current);
                if (methods == null) {
                    methods = new HashSet<>();
                    // Class bytes are fetched as a resource from the class's own loader and parsed
                    // with SKIP_CODE, because only method signatures are needed here.
                    try (InputStream stream = current.getClassLoader().getResourceAsStream(
                            current.getName().replace('.', '/') + ".class")) {
                        // A class with no readable file gets no cache entry, so it is tried again
                        // on the next lookup.
                        if (stream == null) continue;
                        ClassNode node = new ClassNode();
                        new ClassReader(stream).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG
                                | ClassReader.SKIP_FRAMES);
                        for (MethodNode candidate : node.methods) {
                            // The descriptor is cut after ')' so overriding methods match
                            // regardless of return type.
                            methods.add(candidate.name + candidate.desc.substring(0,
                                    candidate.desc.indexOf(')') + 1));
                        }
                    }
                    METHODS.put(current, Set.copyOf(methods));
                }
                // Builds the lookup key the same way, e.g. useOn with UseOnContext gives
                // "useOn(Lnet/minecraft/world/item/context/UseOnContext;)".
                String signature = method + "(" + Arrays.stream(parameters)
                        .map(Type::getDescriptor).collect(Collectors.joining()) + ")";
                // Not declared here; move on to the superclass.
                if (!methods.contains(signature)) continue;
                if (current == BlockItem.class || current == SwordItem.class || current == DiggerItem.class
                        || current == TieredItem.class || current == AxeItem.class
                        || current == HoeItem.class || current == ShovelItem.class
                        || current == ArmorItem.class) {
                    // The nearest declaration belongs to a vanilla base class, so the search ends
                    // without counting it.
                    return false;
                }
                return true;
            } catch (IOException | RuntimeException | LinkageError skipped) {
                // Unreadable classes are skipped.
            }
        }
        return false;
    }

    public static String description(BehaviorAnalysis.Effect effect) {
        // The default branch covers "use" and "use_on" and any hook text not listed.
        return switch (hook(effect)) {
            case "hit", "post_hit" -> "Original hit effect";
            case "equipped" -> "Original worn effect";
            case "armor_hit" -> "Original armor hit effect";
            case "shield_hit" -> "Original shield block effect";
            case "contact", "step" -> "Original block contact effect";
            case "projectile" -> "Original projectile effect";
            case "mine" -> "Original mining effect";
            case "left_click", "block_attack" -> "Original left-click effect";
            default -> consumable(nativeItem(effect))
                    ? "Original use effect (one use)" : "Original use effect";
        };
    }

    /**
     * Buckets count as one-use without any scan; otherwise the answer comes from scanning the
     * class's use and useOn bytecode and is cached both per item and per class.
     */
    public static boolean consumable(Item item) {
        return CONSUMABLE.computeIfAbsent(item, key -> key instanceof BucketItem
                || CONSUMABLE_CLASSES.computeIfAbsent(key.getClass(), type ->
                consumes(type.getName().replace('.', '/'), null, type.getClassLoader(),
                        new HashSet<>(), 0)));
    }

    /**
     * With selected null it inspects use and useOn; otherwise every overload named selected. It
     * returns true on a call to ItemStack shrink, consume or consumeAndReturn. It follows calls
     * into other methods of the same owner class and, when selected is null, into the superclass,
     * up to depth 3. Example: use calls this.spend, which calls stack.shrink, so the scan finds
     * shrink at depth 1 and returns true.
     */
    private static boolean consumes(String owner, String selected,
                                    ClassLoader loader, Set<String> visited, int depth) {
        // visited is keyed by "owner#method", so each method is read once per scan and mutual
        // calls cannot loop forever.
        if (depth > 3 || !visited.add(owner + "#" + selected)) return false;
        try (InputStream stream = loader.getResourceAsStream(owner + ".class")) {
            if (stream == null) {
                return false;
            }
            ClassNode node = new ClassNode();
            new ClassReader(stream).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            for (MethodNode method : node.methods) {
                if (selected == null ? !method.name.equals("use") && !method.name.equals("useOn")
                        : !method.name.equals(selected)) {
                    continue;
                }
                for (var instruction : method.instructions) {
                    if (instruction instanceof MethodInsnNode call) {
                        if (call.owner.equals("net/minecraft/world/item/ItemStack")
                                && Set.of("shrink", "consume", "consumeAndReturn").contains(call.name)) {
                            return true;
                        }
                        // Only calls whose owner is this same class are followed; calls to helpers
                        // in other classes are not inspected.
                        if (call.owner.equals(owner) && consumes(owner, call.name, loader, visited, depth + 1)) {
                            return true;
                        }
                    }
                }
            }
            // Superclasses are checked only for the top-level use/useOn search and never reach
            // Item or Object.
            return selected == null && node.superName != null
                    && !node.superName.equals("net/minecraft/world/item/Item")
                    && !node.superName.equals("java/lang/Object")
                    && consumes(node.superName, null, loader, visited, depth + 1);
        } catch (IOException | RuntimeException | LinkageError skipped) {
            return false;
        }
    }

    /**
     * Counts entries that execute stored whose saved remaining copy is an empty tag, meaning the
     * source stack was used up; an empty stack saves as an empty tag.
     */
    public static int spentActivations(ItemStack gear) {
        CompoundTag saved = state(gear);
        int count = 0;
        for (String key : saved.getAllKeys()) {
            CompoundTag entry = saved.getCompound(key);
            if (entry.contains("original") && entry.getCompound("remaining").isEmpty()) count++;
        }
        return count;
    }

    /**
     * Text after the last '|', e.g. "a:b|use_on" gives "use_on"; data without '|' gives "".
     */
    private static String hook(BehaviorAnalysis.Effect effect) {
        int delimiter = effect.data().lastIndexOf('|');
        return delimiter < 0 ? "" : effect.data().substring(delimiter + 1);
    }

    /**
     * Worn and armor-hit effects are keyed by armor material and class, so matching pieces
     * collapse to one key such as "NATIVE/armor/<material>/<class>/equipped"; other effects use
     * their data plus the passive flag, e.g. "NATIVE/a:b|hit/false".
     */
    public static String effectKey(BehaviorAnalysis.Effect effect) {
        String hook = hook(effect);
        if ((hook.equals("equipped") || hook.equals("armor_hit"))
                && nativeItem(effect) instanceof ArmorItem armor) {
            return "NATIVE/armor/" + armor.getMaterial().unwrapKey()
                    .map(key -> key.location().toString())
                    .orElse(armor.getMaterial().toString()) + "/" + armor.getClass().getName() + "/" + hook;
        }
        return "NATIVE/" + effect.data() + "/" + effect.passive();
    }

    public static boolean useEffect(BehaviorAnalysis.Effect effect) {
        return effect.kind() == BehaviorAnalysis.Kind.NATIVE && (hook(effect).equals("use") || hook(effect).equals("use_on"));
    }

    public static boolean impactUse(BehaviorEvents.Trigger trigger) {
        return trigger == BehaviorEvents.Trigger.MELEE_HIT || trigger == BehaviorEvents.Trigger.SHIELD_BLOCK
                || trigger == BehaviorEvents.Trigger.PROJECTILE_IMPACT;
    }

    /**
     * Prefers a "use_on" effect, then any "use" effect, and returns null when the list has
     * neither.
     */
    public static BehaviorAnalysis.Effect fallbackUse(List<BehaviorAnalysis.Effect> effects) {
        return effects.stream().filter(NativeBehaviors::useEffect).filter(effect -> hook(effect).equals("use_on"))
                .findFirst().orElseGet(() -> effects.stream().filter(NativeBehaviors::useEffect).findFirst().orElse(null));
    }

    /**
     * Maps each hook to the triggers that may run it. The default branch also covers "hit",
     * "post_hit", "contact" and "step", which have no case of their own.
     */
    public static boolean eligible(BehaviorAnalysis.Effect effect, BehaviorEvents.Trigger trigger) {
        return switch (hook(effect)) {
            case "equipped" -> trigger == BehaviorEvents.Trigger.PASSIVE || trigger == BehaviorEvents.Trigger.BLOCKING;
            case "use" -> trigger == BehaviorEvents.Trigger.ACTIVATE || trigger == BehaviorEvents.Trigger.USE_BLOCK;
            case "use_on" -> trigger == BehaviorEvents.Trigger.USE_BLOCK;
            case "left_click", "block_attack" -> trigger == BehaviorEvents.Trigger.LEFT_CLICK;
            case "mine" -> trigger == BehaviorEvents.Trigger.BLOCK_BREAK;
            case "projectile" -> trigger == BehaviorEvents.Trigger.PROJECTILE_IMPACT;
            case "shield_hit" -> trigger == BehaviorEvents.Trigger.SHIELD_BLOCK;
            case "armor_hit" -> trigger == BehaviorEvents.Trigger.ARMOR_HIT
                    || trigger == BehaviorEvents.Trigger.SHIELD_BLOCK;
            default -> trigger == BehaviorEvents.Trigger.MELEE_HIT
                    || trigger == BehaviorEvents.Trigger.PROJECTILE_IMPACT
                    || trigger == BehaviorEvents.Trigger.ARMOR_HIT
                    || trigger == BehaviorEvents.Trigger.SHIELD_BLOCK;
        };
    }

    public static void execute(BehaviorEvents.Context context, BehaviorAnalysis.Effect effect,
                               ItemStack material, double weight) {
        // A non-passive native effect is suppressed whenever the same material also carries a
        // TELEPORT effect.
        if (!effect.passive() && BehaviorAnalysis.profile(material, context.level().getServer())
                .effects().stream().anyMatch(value -> value.kind() == BehaviorAnalysis.Kind.TELEPORT)) {
            return;
        }
        if (FAILED.contains(effect.data())) return;
        // weight is a chance in 0..1 rolled per call; BLOCKING and SHIELD_BLOCK skip the roll.
        // Example: weight 0.25 runs only when nextDouble() is at most 0.25, about one call in
        // four.
        if (context.trigger() != BehaviorEvents.Trigger.BLOCKING
                && context.trigger() != BehaviorEvents.Trigger.SHIELD_BLOCK
                && context.level().random.nextDouble() > weight) return;
        int delimiter = effect.data().lastIndexOf('|');
        if (delimiter < 0) return;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(effect.data().substring(0, delimiter)));
        // Uses the material itself, with count 1, when it is the callback's item, so its
        // components reach the callback; otherwise a default stack.
        ItemStack original = material.is(item) ? material.copyWithCount(1) : item.getDefaultInstance();
        ItemStack gear = GearEffects.active(context);
        // For worn and armor-hit triggers, state is stored on whichever worn armor piece contains
        // this material rather than on the active gear.
        if ((context.trigger() == BehaviorEvents.Trigger.PASSIVE
                || context.trigger() == BehaviorEvents.Trigger.ARMOR_HIT) && context.actor() != null) {
            for (ItemStack armor : context.actor().getArmorSlots()) {
                if (BehaviorResolver.materials(armor).stream().anyMatch(value ->
                        ItemStack.isSameItemSameComponents(value, material))) {
                    gear = armor;
                    break;
                }
            }
        }
        if (gear.isEmpty()) return;
        CompoundTag storage = state(gear);
        // The key combines the item id with the hex hash of the saved original stack, so stacks
        // with different components get separate entries, e.g. "a:b/1f3c".
        String key = BuiltInRegistries.ITEM.getKey(item) + "/"
                + Integer.toUnsignedString(original.saveOptional(context.level().registryAccess()).hashCode(), 16);
        ItemStack source = original.copy();
        CompoundTag saved = storage.getCompound(key);
        // If this original was run before, the saved remaining copy is continued instead, so a
        // consumed one-use item stays used up. An empty copy returns before the try, leaving the
        // stored state untouched.
        if (saved.contains("original") && ItemStack.isSameItemSameComponents(original,
                ItemStack.parseOptional(context.level().registryAccess(), saved.getCompound("original")))) {
            source = ItemStack.parseOptional(context.level().registryAccess(), saved.getCompound("remaining"));
            if (source.isEmpty()) return;
        }
        Phantom phantom = PHANTOMS.computeIfAbsent(context.level(), Phantom::new);
        // Set before any callback so projectiles spawned by it can be handed back to the actor in
        // remapOwner.
        CARRIER.set(context.actor());
        try {
            reset(phantom);
            // Self-use runs at the actor; impact triggers run at the impact position.
            Vec3 origin = hook(effect).equals("use") && context.actor() != null && !impactUse(context.trigger())
                    ? context.actor().position() : context.position();
            phantom.moveTo(origin.x, origin.y, origin.z,
                    context.actor() == null ? 0 : context.actor().getYRot(),
                    context.actor() == null ? 0 : context.actor().getXRot());
            // Copies the tick counter so callbacks that time themselves by tickCount see the
            // actor's timing.
            phantom.tickCount = context.actor() == null ? context.host().tickCount : context.actor().tickCount;
            phantom.setShiftKeyDown(context.actor() != null && context.actor().isShiftKeyDown());
            // This baseline is what later healing is measured against. Without an actor it stays
            // at the phantom's full health after reset; with one it is the actor's health capped
            // at the phantom's maximum.
            float initialHealth = phantom.getHealth();
            if (context.actor() != null) {
                initialHealth = Math.min(phantom.getMaxHealth(), context.actor().getHealth());
                phantom.setHealth(initialHealth);
                phantom.setRemainingFireTicks(context.actor().getRemainingFireTicks());
            }
            if (context.actor() instanceof Player player) {
                phantom.getFoodData().setFoodLevel(player.getFoodData().getFoodLevel());
                phantom.getFoodData().setSaturation(player.getFoodData().getSaturationLevel());
            }

            // Armor goes into its own slot; everything else is held in the main hand.
            EquipmentSlot slot = item instanceof ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
            phantom.setItemSlot(slot, source);
            if (item instanceof ArmorItem armor) equipArmor(phantom, armor, context);
            LivingEntity target = context.target() instanceof LivingEntity living ? living : null;
            BlockPos position = BlockPos.containing(origin);
            // Without a real block hit, a synthetic hit on the upward face of the block containing
            // the origin is used.
            BlockHitResult hit = context.blockHit() != null ? context.blockHit()
                    : new BlockHitResult(origin, Direction.UP, position, false);

            switch (hook(effect)) {
                case "hit" -> {
                    if (target != null) item.hurtEnemy(source, target, phantom);
                }
                case "post_hit" -> {
                    if (target != null) item.postHurtEnemy(source, target, phantom);
                }
                case "equipped" -> {
                    if (item instanceof ArmorItem) tickArmor(phantom);
                    else item.inventoryTick(source, context.level(), phantom, slot.getIndex(), slot == EquipmentSlot.MAINHAND);
                }
                case "left_click" -> {
                    if (context.target() != null) item.onLeftClickEntity(source, phantom, context.target());
                }
                case "use" -> {
                    phantom.setItemSlot(EquipmentSlot.MAINHAND, source);
                    // On impact triggers a bucket is emptied at the block next to the hit face, or
                    // at the impact position, only inside the world border and loaded chunks. On
                    // success the copy counts as spent and the normal use path is skipped.
                    if (impactUse(context.trigger()) && item instanceof BucketItem bucket) {
                        BlockPos at = context.blockHit() != null ? hit.getBlockPos().relative(hit.getDirection())
                                : BlockPos.containing(context.position());
                        if (context.level().getWorldBorder().isWithinBounds(at) && context.level().hasChunkAt(at)
                                && bucket.emptyContents(phantom, context.level(), at, hit, source)) {
                            bucket.checkExtraContent(phantom, context.level(), source, at);
                            source = ItemStack.EMPTY;
                        }
                        break;
                    }
                    // The right-click event goes out first so event handlers can act on or cancel
                    // the use; a cancelled event leaves source unchanged.
                    PlayerInteractEvent.RightClickItem activation =
                            new PlayerInteractEvent.RightClickItem(phantom, InteractionHand.MAIN_HAND);
                    NeoForge.EVENT_BUS.post(activation);
                    if (!activation.isCanceled()) {
                        source = item.use(context.level(), phantom, InteractionHand.MAIN_HAND).getObject();
                    }
                    // If use returned a different item, e.g. a filled container turning into its
                    // empty form, the source copy counts as used up.
                    if (!source.is(item)) source = ItemStack.EMPTY;
                }
                case "use_on" -> {
                    phantom.setItemSlot(EquipmentSlot.MAINHAND, source);
                    item.useOn(new UseOnContext(phantom, InteractionHand.MAIN_HAND, hit));
                    // useOn changes the held stack in place, so the result is read back from the
                    // main hand.
                    source = phantom.getMainHandItem();
                    if (!source.is(item)) source = ItemStack.EMPTY;
                }
                case "mine" -> item.mineBlock(source, context.level(), context.level().getBlockState(position), position, phantom);
                case "armor_hit" -> {
                    // Hurting the phantom for 1 point as if attacked by the target lets the
                    // armor's damage handlers react.
                    if (target != null) phantom.hurt(context.level().damageSources().mobAttack(target), 1);
                }
                case "shield_hit" -> {
                    // The shield is raised in the offhand and the block flag set before the
                    // shield-block event is posted with 1 damage.
                    phantom.setItemSlot(EquipmentSlot.OFFHAND, source);
                    phantom.startUsingItem(InteractionHand.OFF_HAND);
                    phantom.blocking = true;
                    DamageSource damage = target == null
                            ? context.level().damageSources().generic()
                            : context.level().damageSources().mobAttack(target);
                    LivingShieldBlockEvent blocked =
                            new LivingShieldBlockEvent(phantom, new DamageContainer(damage, 1), true);
                    NeoForge.EVENT_BUS.post(blocked);
                }
                case "contact", "step", "projectile", "block_attack" -> {
                    // The return leaves the try, but the finally block still saves state and
                    // resets the phantom.
                    if (!(item instanceof BlockItem block)) return;
                    BlockState state = block.getBlock().defaultBlockState();
                    switch (hook(effect)) {
                        case "contact" -> { if (target != null) state.entityInside(context.level(), position, target); }
                        case "step" -> { if (target != null) block.getBlock().stepOn(context.level(), position, state, target); }
                        case "projectile" -> { if (context.host() instanceof Projectile projectile) state.onProjectileHit(context.level(), state, hit, projectile); }
                        case "block_attack" -> state.attack(context.level(), position, phantom);
                        default -> {
                        }
                    }
                }
                default -> {
                }
            }

            if (context.actor() != null) {
                transferAttributes(phantom, context);
                // Only gains flow back: extra health, reduced fire (which clears the actor's fire
                // fully), and a higher food level together with its saturation.
                if (phantom.getHealth() > initialHealth) {
                    context.actor().heal(phantom.getHealth() - initialHealth);
                }
                if (phantom.getRemainingFireTicks() < context.actor().getRemainingFireTicks()) {
                    context.actor().clearFire();
                }
                if (context.actor() instanceof ServerPlayer player) {
                    if (phantom.getFoodData().getFoodLevel() > player.getFoodData().getFoodLevel()) {
                        player.getFoodData().setFoodLevel(phantom.getFoodData().getFoodLevel());
                        player.getFoodData().setSaturation(phantom.getFoodData().getSaturationLevel());
                    }
                    // Flight from the phantom becomes a 120-tick grant. The carrier's original
                    // mayfly is saved only on the first grant and then carried forward, so
                    // refreshing the grant never loses it.
                    if (phantom.getAbilities().mayfly) {
                        long expires = context.level().getGameTime() + 120;
                        FlightGrant previous = FLIGHT.get(player);
                        if (previous == null) {
                            player.getPersistentData().putBoolean("calrobex:native_flight_original",
                                    player.getAbilities().mayfly);
                        }
                        FLIGHT.put(player, new FlightGrant(previous == null
                                ? player.getAbilities().mayfly : previous.original(), expires, gear));
                        if (!player.getAbilities().mayfly) {
                            player.getAbilities().mayfly = true;
                            player.onUpdateAbilities();
                        }
                    }
                }
                long now = context.level().getGameTime();
                // Effects recorded earlier for this host and data are reapplied on every call
                // until their expiry, even though reset strips them from the phantom.
                Map<String, Grant> grants = GRANTS.computeIfAbsent(context.host(), ignored -> new HashMap<>())
                        .computeIfAbsent(effect.data(), ignored -> new HashMap<>());
                grants.values().removeIf(grant -> grant.expires() <= now);
                for (MobEffectInstance granted : List.copyOf(phantom.getActiveEffects())) {
                    String id = BuiltInRegistries.MOB_EFFECT.getKey(granted.getEffect().value()).toString();
                    // Example: a 200-tick effect recorded at game time 1000 expires at 1200; a
                    // call at 1100 reapplies it with 100 ticks left.
                    grants.put(id, new Grant(new MobEffectInstance(granted), now + granted.getDuration()));
                }
                BehaviorEvents.Context carrierContext = new BehaviorEvents.Context(context.level(), context.host(),
                        context.actor(), context.actor(), context.position(), context.trigger());
                for (var entry : grants.entrySet()) {
                    // Each recorded effect is reapplied as a passive STATUS effect; remaining
                    // ticks are capped at Integer.MAX_VALUE to fit the int field.
                    BehaviorAnalysis.Effect descriptor = new BehaviorAnalysis.Effect(BehaviorAnalysis.Kind.STATUS, 1,
                            (int) Math.min(Integer.MAX_VALUE, entry.getValue().expires() - now),
                            entry.getValue().effect().getAmplifier(), entry.getKey(), 1, true,
                            "Native carrier effect");
                    BehaviorEvents.apply(carrierContext, descriptor, 1, source);
                }
                // If the callback moved the phantom by more than 0.1 blocks (squared distance
                // 0.01) within the same level, the move is replayed on the real action.
                if (context.level() == phantom.level() && phantom.position().distanceToSqr(origin) > 0.01) {
                    BehaviorEvents.teleportToAction(context);
                }
            }
        } catch (RuntimeException | LinkageError failure) {
            // A throwing callback is disabled for this data string until clear, and further calls
            // return at the FAILED check.
            FAILED.add(effect.data());
            LoggerFactory.getLogger(NativeBehaviors.class).warn("Disabled incompatible native callback {}", effect.data(), failure);
        } finally {
            // Runs even after a failure or the block-hook return: the entry saves the material id,
            // the original, and the source as it is now, which is empty if the callback used it
            // up.
            CompoundTag entry = new CompoundTag();
            entry.putString("material", BuiltInRegistries.ITEM.getKey(material.getItem()).toString());
            entry.put("original", original.saveOptional(context.level().registryAccess()));
            entry.put("remaining", source.saveOptional(context.level().registryAccess()));
            storage.put(key, entry);
            saveState(gear, storage);
            reset(phantom);
            CARRIER.remove();
        }
    }
    /**
     * Returns a copy of the stored compound, so changes only take effect through saveState.
     */
    private static CompoundTag state(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound(STATE_KEY);
    }

    private static void saveState(ItemStack stack, CompoundTag state) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // An unchanged compound is not written back, so the stack's components are left alone.
        if (root.getCompound(STATE_KEY).equals(state)) return;
        root.put(STATE_KEY, state);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    /**
     * Merges the state entries of crafting inputs into the output. Entries whose material is not
     * among the output's materials are dropped. An existing key is replaced only by an entry whose
     * remaining copy is empty, so spent state wins over unspent.
     */
    public static void inheritState(ItemStack output, List<ItemStack> inputs) {
        CompoundTag combined = state(output);
        Set<String> materials = BehaviorResolver.materials(output).stream()
                .map(source -> BuiltInRegistries.ITEM.getKey(source.getItem()).toString())
                .collect(Collectors.toSet());
        for (ItemStack input : inputs) {
            CompoundTag inherited = state(input);
            for (String key : inherited.getAllKeys()) {
                CompoundTag entry = inherited.getCompound(key);
                if (entry.contains("material") && !materials.contains(entry.getString("material"))) continue;
                if (combined.contains(key) && !entry.getCompound("remaining").isEmpty()) continue;
                combined.put(key, entry.copy());
            }
        }
        if (!combined.isEmpty()) saveState(output, combined);
    }

    private static List<Item> armorSet(ArmorItem armor) {
        // Built once per armor item by scanning the whole item registry for armor of the same
        // material and namespace; the first item found fills each slot.
        return ARMOR_SETS.computeIfAbsent(armor, ignored -> {
            Map<EquipmentSlot, Item> slots = new EnumMap<>(EquipmentSlot.class);
            for (Item item : BuiltInRegistries.ITEM) {
                if (item instanceof ArmorItem candidate && candidate.getMaterial().equals(armor.getMaterial())
                        && BuiltInRegistries.ITEM.getKey(item).getNamespace()
                        .equals(BuiltInRegistries.ITEM.getKey(armor).getNamespace())) {
                    slots.putIfAbsent(candidate.getEquipmentSlot(), item);
                }
            }
            // The requested piece always occupies its own slot, even if another item claimed it
            // during the scan.
            slots.put(armor.getEquipmentSlot(), armor);
            return List.copyOf(slots.values());
        });
    }

    /**
     * On BLOCKING and SHIELD_BLOCK the phantom wears the whole set. Otherwise armor slots are
     * cleared and filled from the actor: a worn piece that is the set item is copied, and a worn
     * piece whose resolved effects include native armor of the same material gets the set item's
     * default stack. If nothing matched, only this armor's default stack is worn.
     */
    private static void equipArmor(Phantom phantom, ArmorItem armor, BehaviorEvents.Context context) {
        boolean fullSet = context.trigger() == BehaviorEvents.Trigger.BLOCKING
                || context.trigger() == BehaviorEvents.Trigger.SHIELD_BLOCK;
        if (!fullSet) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) phantom.setItemSlot(slot, ItemStack.EMPTY);
            }
        }
        boolean matched = false;
        for (Item item : armorSet(armor)) {
            // armorSet only holds ArmorItem entries, so this cast matches.
            ArmorItem piece = (ArmorItem) item;
            if (fullSet) {
                phantom.setItemSlot(piece.getEquipmentSlot(), item.getDefaultInstance());
            } else if (context.actor() != null) {
                ItemStack equipped = context.actor().getItemBySlot(piece.getEquipmentSlot());
                if (equipped.is(item)) {
                    phantom.setItemSlot(piece.getEquipmentSlot(), equipped.copy());
                    matched = true;
                    continue;
                }
                for (BehaviorResolver.Contribution contribution : BehaviorResolver.resolve(equipped,
                        context.level().getServer())) {
                    boolean matches = contribution.profile().effects().stream().anyMatch(effect ->
                            nativeItem(effect) instanceof ArmorItem source
                                    && source.getMaterial().equals(armor.getMaterial()));
                    if (matches) {
                        phantom.setItemSlot(piece.getEquipmentSlot(), item.getDefaultInstance());
                        matched = true;
                    }
                }
            }
        }
        if (!fullSet && !matched) phantom.setItemSlot(armor.getEquipmentSlot(), armor.getDefaultInstance());
    }

    /**
     * Ticks every armor stack the phantom wears and then posts player tick events, so armor logic
     * running in either place sees the phantom.
     */
    private static void tickArmor(Phantom phantom) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = phantom.getItemBySlot(slot);
            if (stack.getItem() instanceof ArmorItem) {
                stack.getItem().inventoryTick(stack, phantom.level(), phantom, slot.getIndex(), false);
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(phantom));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(phantom));
    }

    private static Item nativeItem(BehaviorAnalysis.Effect effect) {
        // Returns AIR for non-native effects, data without '|', or an unparsable id.
        if (effect.kind() != BehaviorAnalysis.Kind.NATIVE) return Items.AIR;
        int delimiter = effect.data().lastIndexOf('|');
        ResourceLocation id = delimiter < 0 ? null
                : ResourceLocation.tryParse(effect.data().substring(0, delimiter));
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /**
     * Probes each armor material once per hit: the phantom wears the set, ticks, and receives a
     * copy of the incoming damage event. A cancelled probe cancels the real event and stops;
     * otherwise the real amount drops to the probe's if lower. Example: real 8, probe 5 gives 8 to
     * 5; a probe of 10 leaves 8. context.actor() is dereferenced without a null check.
     */
    public static void defend(BehaviorEvents.Context context, List<BehaviorResolver.Contribution> sources,
                              LivingIncomingDamageEvent event) {
        Set<Holder<ArmorMaterial>> tested = new HashSet<>();
        for (BehaviorResolver.Contribution contribution : sources) {
            for (BehaviorAnalysis.Effect effect : contribution.profile().effects()) {
                if (!(nativeItem(effect) instanceof ArmorItem armor) || !tested.add(armor.getMaterial())) continue;
                Phantom phantom = PHANTOMS.computeIfAbsent(context.level(), Phantom::new);
                // Defense failures are tracked under their own "itemId|defense" key, separate from
                // the item's regular hook data.
                String key = BuiltInRegistries.ITEM.getKey(armor) + "|defense";
                if (FAILED.contains(key)) continue;
                CARRIER.set(context.actor());
                try {
                    reset(phantom);
                    phantom.moveTo(context.actor().getX(), context.actor().getY(), context.actor().getZ(),
                            context.actor().getYRot(), context.actor().getXRot());
                    phantom.tickCount = context.actor().tickCount;
                    phantom.setItemSlot(armor.getEquipmentSlot(), armor.getDefaultInstance());
                    equipArmor(phantom, armor, context);
                    tickArmor(phantom);
                    LivingIncomingDamageEvent probe = new LivingIncomingDamageEvent(phantom,
                            new DamageContainer(event.getSource(), event.getAmount()));
                    NeoForge.EVENT_BUS.post(probe);
                    if (probe.isCanceled()) {
                        event.setCanceled(true);
                        return;
                    }
                    event.setAmount(Math.min(event.getAmount(), probe.getAmount()));
                } catch (RuntimeException | LinkageError failure) {
                    FAILED.add(key);
                    LoggerFactory.getLogger(NativeBehaviors.class).warn("Disabled incompatible native callback {}", key, failure);
                } finally {
                    reset(phantom);
                    CARRIER.remove();
                }
            }
        }
    }

    /**
     * An expired modifier is removed only while the entity still holds the exact one recorded, so
     * a modifier later replaced under the same id is kept; the entry is dropped either way.
     */
    public static void expireGrants(LivingEntity entity) {
        Map<ResourceLocation, AttributeGrant> attributes = ATTRIBUTES.get(entity);
        if (attributes != null) {
            attributes.entrySet().removeIf(entry -> {
                if (entity.level().getGameTime() < entry.getValue().expires()) return false;
                AttributeInstance instance = entity.getAttribute(entry.getValue().attribute());
                if (instance != null && entry.getValue().modifier().equals(instance.getModifier(entry.getKey()))) {
                    instance.removeModifier(entry.getKey());
                }
                return true;
            });
            if (attributes.isEmpty()) ATTRIBUTES.remove(entity);
        }
        if (!(entity instanceof ServerPlayer player)) return;
        FlightGrant grant = FLIGHT.get(player);
        // With no cached grant but a saved flag, e.g. after clear, a grant with expiry 0 is
        // rebuilt so the check below revokes it.
        if (grant == null && player.getPersistentData().contains("calrobex:native_flight_original")) {
            grant = new FlightGrant(player.getPersistentData()
                    .getBoolean("calrobex:native_flight_original"), 0);
        }
        if (grant == null) return;
        boolean equipped = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Compares stack identity, so the grant holds only while the same stack object is
            // still in one of the player's slots.
            if (player.getItemBySlot(slot) == grant.equipment()) equipped = true;
        }
        if (grant.equipment().getItem() instanceof VisualParts.MaterialShield) {
            // Flight from shield gear additionally needs the player to be blocking with that exact
            // stack.
            equipped &= player.isBlocking() && player.getUseItem() == grant.equipment();
        }
        if (equipped && entity.level().getGameTime() < grant.expires()) return;
        FLIGHT.remove(player);
        player.getPersistentData().remove("calrobex:native_flight_original");
        // Flight is taken away only if the player lacked it before the grant and is not in
        // creative or spectator mode.
        if (!grant.original() && !player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    private static void transferAttributes(Phantom phantom, BehaviorEvents.Context context) {
        // Transferred modifiers last 6 ticks for BLOCKING and 30 otherwise; each call refreshes
        // the expiry.
        long expires = context.level().getGameTime() + (context.trigger() == BehaviorEvents.Trigger.BLOCKING ? 6 : 30);
        for (AttributeInstance instance : phantom.getAttributes().getSyncableAttributes()) {
            AttributeInstance target = context.actor().getAttribute(instance.getAttribute());
            if (target == null) continue;
            ResourceLocation attributeId = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value());
            for (AttributeModifier modifier : instance.getModifiers()) {
                // A source modifier "a:b" on attribute "c:d" becomes "calrobex:native/a/b/c/d",
                // so each pair gets its own id.
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("calrobex",
                        "native/" + modifier.id().getNamespace() + "/" + modifier.id().getPath()
                                + "/" + attributeId.getNamespace() + "/" + attributeId.getPath());
                AttributeModifier transferred = new AttributeModifier(id, modifier.amount(), modifier.operation());
                // The modifier is re-added only when it differs, so repeated calls with the same
                // value leave the attribute untouched.
                if (!transferred.equals(target.getModifier(id))) {
                    target.removeModifier(id);
                    target.addTransientModifier(transferred);
                }
                ATTRIBUTES.computeIfAbsent(context.actor(), ignored -> new HashMap<>()).put(id,
                        new AttributeGrant(instance.getAttribute(), transferred, expires));
            }
        }
    }

    /**
     * Projectiles spawned during a callback, or owned by a phantom, are tagged; phantom-owned ones
     * get the current carrier as owner.
     */
    public static void remapOwner(Projectile projectile) {
        if (CARRIER.get() != null || projectile.getOwner() instanceof Phantom) {
            projectile.getPersistentData().putBoolean("calrobex:native_projectile", true);
            if (projectile.getOwner() instanceof Phantom) projectile.setOwner(CARRIER.get());
        }
    }

    /**
     * Returns the phantom to a blank state so nothing from one callback leaks into the next.
     */
    private static void reset(Phantom phantom) {
        phantom.blocking = false;
        phantom.stopUsingItem();
        phantom.removeAllEffects();
        phantom.getInventory().clearContent();
        for (EquipmentSlot slot : EquipmentSlot.values()) phantom.setItemSlot(slot, ItemStack.EMPTY);
        phantom.setHealth(phantom.getMaxHealth());
        phantom.invulnerableTime = 0;
        phantom.setRemainingFireTicks(0);
        phantom.setTicksFrozen(0);
        // Keys are copied to a list first, so removing them does not modify the set being
        // iterated.
        phantom.getPersistentData().getAllKeys().stream().toList().forEach(phantom.getPersistentData()::remove);
        phantom.getAbilities().instabuild = false;
        phantom.getAbilities().mayfly = false;
        phantom.getAbilities().flying = false;
        phantom.setShiftKeyDown(false);
        // Removes modifiers from every registered attribute the phantom has, including those
        // copied by transferAttributes.
        BuiltInRegistries.ATTRIBUTE.holders().map(phantom::getAttribute).filter(Objects::nonNull).forEach(AttributeInstance::removeModifiers);
    }

    /**
     * Empties every cache and forgets the phantoms. Granted flight is not revoked here, but the
     * persistent flag remains so expireGrants can still restore it.
     */
    public static void clear() {
        FLIGHT.clear();
        ATTRIBUTES.clear();
        DISCOVERED.clear();
        CONSUMABLE.clear();
        CONSUMABLE_CLASSES.clear();
        ARMOR_SETS.clear();
        GRANTS.clear();
        PHANTOMS.clear();
        FAILED.clear();
    }
}
