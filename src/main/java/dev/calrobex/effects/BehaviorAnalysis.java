/*
 * Builds, for each item, a profile of gameplay effects and non-combat attribute modifiers. It
 * reads item data components and uses ASM to scan the bytecode of the item, block and fluid
 * classes for recognisable calls such as explosions, ignition, status effects, healing, damage and
 * teleports. prepare walks the item registry twice: first it stores each item's own direct profile
 * in ITEMS, then it resolves full profiles through MaterialAnalysis and keeps text summaries. A
 * full profile pulls in effects from behavior inputs and from qualifying products. profile splits
 * alloys into their sources, then layers stack components and registered adapters over the cached
 * resolved profile. The profile, prepare, clear and registerAdapter entry points are synchronized
 * on the class.
 */
package dev.calrobex.effects;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.analysis.EquipmentKinds;
import dev.calrobex.analysis.LoadingProgress;
import dev.calrobex.analysis.MaterialAnalysis;
import dev.calrobex.analysis.MaterialIdentity;
import dev.calrobex.parts.ToolItem;
import dev.calrobex.parts.VisualParts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.SuspiciousStewEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.TntBlock;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public final class BehaviorAnalysis {
    /**
     * NATIVE effects are keyed and described by NativeBehaviors; every other kind is keyed by
     * kind, data and the passive flag.
     */
    public enum Kind { EXPLOSION, FIRE, FREEZE, STATUS, DAMAGE, HEAL, TELEPORT, LIGHTNING, NATIVE }

    /**
     * The meaning of power depends on kind: explosion strength, heal or damage amount, or 8 for
     * teleports. Duration is in ticks. data holds a mob effect id, a damage source name, or
     * "random"/"direct" for teleports. passive marks effects found in equipped or inventory tick
     * methods. evidence names where the effect was found.
     */
    public record Effect(Kind kind, double power, int duration, int amplifier, String data, double probability, boolean passive, String evidence) {
        /**
         * merge collapses effects with equal keys. For example, a potion and a food that both
         * grant minecraft:speed on impact both map to "STATUS/minecraft:speed/false" and become a
         * single entry.
         */
        public String key() { return kind == Kind.NATIVE ? NativeBehaviors.effectKey(this) : kind + "/" + data + "/" + passive; }
    }

    /**
     * inspect never builds one for armor, armor toughness, attack damage or attack speed, so these
     * record only the remaining modifiers.
     */
    public record AttributeEffect(ResourceLocation attribute, double amount, AttributeModifier.Operation operation) {}

    public record Profile(List<Effect> effects, List<AttributeEffect> attributes) {
        /**
         * Returned for empty stacks, and by resolve when it hits the depth limit or a cycle.
         */
        public static final Profile EMPTY = new Profile(List.of(), List.of());
        public boolean isEmpty() { return effects.isEmpty() && attributes.isEmpty(); }
    }

    /**
     * Extra per-stack analysis. profile skips a null result, merges the effects it returns and
     * appends its attributes without deduplication.
     */
    @FunctionalInterface
    public interface Adapter { Profile analyze(ItemStack stack); }
    /**
     * A copy-on-write list, so the loop in profile iterates over a snapshot of the adapters.
     */
    private static final List<Adapter> ADAPTERS = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Merged scan results per class. Only clear empties this map, so bytecode scans survive
     * prepare and adapter registration.
     */
    private static final Map<Class<?>, List<Effect>> CLASSES = new HashMap<>();
    /**
     * Direct profiles from inspect, without anything inherited from inputs or products.
     */
    private static final Map<Item, Profile> ITEMS = new HashMap<>();
    /**
     * Written only by top-level resolve calls at depth 0, so results cut short by a cycle or the
     * depth limit inside a recursion are never cached.
     */
    private static final Map<Item, Profile> RESOLVED = new HashMap<>();
    /**
     * Per material, the equipment kinds it yields whose items have an empty direct profile.
     */
    private static final Map<Item, Set<String>> ORDINARY_EQUIPMENT = new HashMap<>();
    /**
     * Replaced wholesale by prepare with an unmodifiable map, so summaries() can return it without
     * taking the lock.
     */
    private static Map<ResourceLocation, List<String>> summaries = Map.of();
    private BehaviorAnalysis() {}
    /**
     * Registration drops ITEMS, RESOLVED and ORDINARY_EQUIPMENT so they are rebuilt lazily or by
     * the next prepare. CLASSES is kept.
     */
    public static synchronized void registerAdapter(Adapter adapter) { ADAPTERS.add(Objects.requireNonNull(adapter)); ITEMS.clear(); RESOLVED.clear(); ORDINARY_EQUIPMENT.clear(); }
    public static synchronized void prepare(MinecraftServer server) {
        // The first pass fills ITEMS for every item except ToolItem and VisualItem instances.
        // Later computeIfAbsent calls in resolve then find those direct profiles already present.
        ITEMS.clear(); RESOLVED.clear(); ORDINARY_EQUIPMENT.clear(); for (Item item : BuiltInRegistries.ITEM) if (!(item instanceof ToolItem || item instanceof VisualParts.VisualItem)) ITEMS.put(item, inspect(item));
        Map<ResourceLocation, List<String>> result = new LinkedHashMap<>(); int completed = 0;
        // completed is incremented before the material-item skip, so the progress count covers
        // every registry entry, including skipped ones.
        for (Item item : BuiltInRegistries.ITEM) { LoadingProgress.update(++completed, BuiltInRegistries.ITEM.getKey(item).toString()); if (VisualParts.isMaterialItem(item)) continue;
            // Uses the default instance, so default components and adapters contribute. Only items
            // with a non-empty profile get a summary.
            Profile profile = profile(item.getDefaultInstance(), server); if (!profile.isEmpty()) result.put(BuiltInRegistries.ITEM.getKey(item), describe(profile)); }
        summaries = Map.copyOf(result);
    }
    public static synchronized void clear() { CLASSES.clear(); ITEMS.clear(); RESOLVED.clear(); ORDINARY_EQUIPMENT.clear(); summaries = Map.of(); }
    public static Map<ResourceLocation, List<String>> summaries() { return summaries; }

    public static synchronized Profile profile(ItemStack source, MinecraftServer server) {
        if (source.isEmpty()) return Profile.EMPTY;
        // For an alloy, each source stack is profiled recursively. Effects are merged by key, and
        // attributes are deduplicated by record equality in first-seen order.
        if (Alloys.isAlloy(source)) {
            List<Effect> effects = new ArrayList<>(); List<AttributeEffect> attributes = new ArrayList<>();
            for (ItemStack input : Alloys.sources(source)) { Profile profile = profile(input, server); effects.addAll(profile.effects());
                for (AttributeEffect attribute : profile.attributes()) if (!attributes.contains(attribute)) attributes.add(attribute); }
            return new Profile(merge(effects), List.copyOf(attributes));
        }
        Profile base = RESOLVED.get(source.getItem());
        // A fresh visiting set at depth 0 means the resolve result is also stored in RESOLVED.
        if (base == null) base = resolve(source.getItem(), MaterialAnalysis.get(server), new HashSet<>(), 0);
        // base already includes the default components through inspect. Adding the stack's
        // components again is harmless, because merge takes the maximum values per key.
        List<Effect> effects = new ArrayList<>(base.effects()); addComponents(source, effects);
        for (Adapter adapter : ADAPTERS) { Profile extra = adapter.analyze(source);
            if (extra != null) { effects.addAll(extra.effects());
                if (!extra.attributes().isEmpty()) { List<AttributeEffect> attributes = new ArrayList<>(base.attributes()); attributes.addAll(extra.attributes());
                    base = new Profile(base.effects(), List.copyOf(attributes)); } } }
        return new Profile(merge(effects), base.attributes());
    }
    /**
     * Combines the direct profile with profiles of behavior inputs found by MaterialAnalysis,
     * recursing up to depth 8, and then with the effects of products that pass the filters below.
     */
    private static Profile resolve(Item item, MaterialAnalysis analysis, Set<Item> visiting, int depth) {
        // A cycle returns EMPTY. For example, if A has input B and B has input A, the inner call
        // for A yields nothing, so A receives B's own effects only once.
        Profile cached = RESOLVED.get(item); if (cached != null) return cached; if (depth > 8 || !visiting.add(item)) return Profile.EMPTY;
        Profile direct = ITEMS.computeIfAbsent(item, BehaviorAnalysis::inspect); List<Effect> effects = new ArrayList<>(direct.effects()); List<AttributeEffect> attributes = new ArrayList<>(direct.attributes());
        // Each branch gets a copy of visiting, so two sibling inputs that share an ingredient are
        // both resolved. Only ancestors on the current path are blocked.
        for (var entry : analysis.behaviorInputs(item).entrySet()) { Profile component = resolve(entry.getKey(), analysis, new HashSet<>(visiting), depth + 1);
            effects.addAll(component.effects()); attributes.addAll(component.attributes()); }
        boolean ownActivation = direct.effects().stream().anyMatch(BehaviorAnalysis::activation);
        List<ItemStack> products = analysis.behaviorProducts(item);
        // Food products are skipped, as are tools, visual parts and recipes that give back the
        // same item.
        for (ItemStack product : products) { if (product.has(net.minecraft.core.component.DataComponents.FOOD)) continue;
            Item output = product.getItem(); if (output instanceof ToolItem || output instanceof VisualParts.VisualItem || output == item) continue;
            // If the material already yields effect-free equipment of this kind, the product's
            // effects are attributed to other ingredients. The exception is when this item is the
            // product's only ingredient. An output with no equipment kind counts as ordinary if
            // the material yields any ordinary equipment at all.
            if (hasOrdinaryEquipment(item, product, analysis) && !analysis.soleIngredient(item, output)) continue;
            // Equipment must also pass isStatisticalSource. The predicate given to
            // inertCoingredients accepts a co-ingredient only if its direct profile is empty and,
            // for non-equipment outputs, MaterialIdentity marks it as filler.
            boolean equipment = output instanceof ArmorItem || output instanceof TieredItem; if ((equipment && !analysis.isStatisticalSource(item, product))
                    || !analysis.inertCoingredients(item, output, other -> (equipment || MaterialIdentity.filler(other))
                    && ITEMS.computeIfAbsent(other, BehaviorAnalysis::inspect).isEmpty())) continue;
            Profile extra = ITEMS.computeIfAbsent(output, BehaviorAnalysis::inspect);
            if (ownActivation && extra.effects().stream().anyMatch(BehaviorAnalysis::activation)) continue;
            boolean concrete = extra.effects().stream().anyMatch(effect -> effect.kind() != Kind.NATIVE);
            // A use activation counts only for a non-block item outside the minecraft namespace.
            boolean moddedActivation = !(output instanceof BlockItem) && !BuiltInRegistries.ITEM.getKey(output).getNamespace().equals("minecraft") && extra.effects().stream().anyMatch(BehaviorAnalysis::activation);
            // A product contributes only if it is equipment, has at least one non-NATIVE effect,
            // or has a modded activation. A vanilla block whose only effects are NATIVE is
            // therefore dropped.
            if (!equipment && !concrete && !moddedActivation) continue;
            effects.addAll(extra.effects()); attributes.addAll(extra.attributes()); }
        // An item with its own use action keeps only that one, not the ones inherited from products.
        if (ownActivation) effects.removeIf(effect -> activation(effect) && !direct.effects().contains(effect));
        // Attributes are deduplicated by record equality before the result is cached.
        Profile result = new Profile(merge(effects), attributes.stream().distinct().toList()); if (depth == 0) RESOLVED.put(item, result); return result;
    }
    public static boolean hasOrdinaryEquipment(Item material, ItemStack output, MaterialAnalysis analysis) {
        Set<String> kinds = ORDINARY_EQUIPMENT.computeIfAbsent(material, input -> findOrdinaryEquipment(input, analysis));
        // EquipmentKinds.of returns an empty string for non-equipment. Such an output matches
        // whenever the material has any ordinary equipment kind.
        String kind = EquipmentKinds.of(output); return kind.isEmpty() ? !kinds.isEmpty() : kinds.contains(kind);
    }
    private static Set<String> findOrdinaryEquipment(Item material, MaterialAnalysis analysis) {
        // Looks at the material together with every component MaterialAnalysis reports for it.
        Set<String> result = new HashSet<>(); Set<Item> materials = new HashSet<>(analysis.components(material).keySet()); materials.add(material);
        for (Item input : materials) { Stream<ItemStack> products = Stream.concat(analysis.equipmentSources(input).stream(), analysis.behaviorProducts(input).stream());
            // Keeps kinds from both equipment sources and behavior products, excluding tools and
            // any item whose direct profile is not empty.
            products.filter(stack -> !(stack.getItem() instanceof ToolItem) && !EquipmentKinds.of(stack).isEmpty() && ITEMS.computeIfAbsent(stack.getItem(), BehaviorAnalysis::inspect).isEmpty()).map(EquipmentKinds::of).forEach(result::add); }
        return Set.copyOf(result);
    }
    /**
     * Use actions are recognised only as NATIVE effects whose data ends in "|use" or "|use_on".
     */
    private static boolean activation(Effect effect) { return effect.kind() == Kind.NATIVE && (effect.data().endsWith("|use") || effect.data().endsWith("|use_on")); }
    /**
     * Collects effects from class scans of the item, its block and the block's fluid, then from
     * default components and any contained fluid. It then gathers non-combat attribute modifiers
     * and reconciles all of this with NativeBehaviors.
     */
    private static Profile inspect(Item item) {
        List<Effect> effects = new ArrayList<>(inspectClass(item.getClass()));
        if (item instanceof BlockItem block) { effects.addAll(inspectClass(block.getBlock().getClass())); var fluid = block.getBlock().defaultBlockState().getFluidState();
            // A TntBlock is given a fixed explosion of power 4, whatever its scan finds.
            if (!fluid.isEmpty()) effects.addAll(inspectClass(fluid.getType().getClass())); if (block.getBlock() instanceof TntBlock) effects.add(effect(Kind.EXPLOSION, 4.0, 0, "", false, "TntBlock activation")); }
        ItemStack source = item.getDefaultInstance(); addComponents(source, effects);
        net.neoforged.neoforge.fluids.FluidUtil.getFluidContained(source).ifPresent(contained -> { effects.addAll(inspectClass(contained.getFluid().getClass()));
            // Fluids at temperature 800 or above add 100 ticks of fire, which describe shows as
            // "Ignition (5.0s)".
            if (contained.getFluidType().getTemperature(contained) >= 800) effects.add(effect(Kind.FIRE, 1.0, 100, "", false, "Fluid temperature")); });
        List<AttributeEffect> attributes = new ArrayList<>(); for (var entry : source.getAttributeModifiers().modifiers()) { if (entry.attribute().equals(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR)
                || entry.attribute().equals(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS)
                || entry.attribute().equals(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                || entry.attribute().equals(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED)) continue;
            // Modifiers whose attribute has no registry id are dropped.
            var id = BuiltInRegistries.ATTRIBUTE.getKey(entry.attribute().value()); if (id != null) attributes.add(new AttributeEffect(id, entry.modifier().amount(), entry.modifier().operation())); }
        List<Effect> nativeEffects = NativeBehaviors.discover(item);
        // For modded armor or tiered items, non-empty native effects replace everything found.
        // Otherwise native effects fill an empty list, or only use, use_on and armor equipped
        // callbacks are added. A passive callback first removes the existing passive effects.
        if ((item instanceof ArmorItem || item instanceof TieredItem) && !BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft") && !nativeEffects.isEmpty()) { effects.clear(); effects.addAll(nativeEffects); }
        else if (effects.isEmpty()) effects.addAll(nativeEffects); else for (Effect callback : nativeEffects) { if (callback.data().endsWith("|use") || callback.data().endsWith("|use_on") || item instanceof ArmorItem && callback.data().endsWith("|equipped")) { if (callback.passive()) effects.removeIf(Effect::passive); effects.add(callback); } }
        return new Profile(merge(effects), attributes.stream().distinct().toList());
    }
    /**
     * Describes only the stack's data components. It does no class scanning, adds no attributes
     * and uses no cache.
     */
    public static List<String> componentDescriptions(ItemStack stack) { List<Effect> effects = new ArrayList<>(); addComponents(stack, effects); return describe(new Profile(merge(effects), List.of())); }
    private static void addComponents(ItemStack stack, List<Effect> effects) {
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS); if (potion != null) potion.getAllEffects().forEach(effect -> effects.add(status(effect, 1.0, false, "Potion contents")));
        // Food effects keep their own chance as the probability. Potion effects use 1.0.
        FoodProperties food = stack.get(DataComponents.FOOD); if (food != null) food.effects().forEach(effect -> effects.add(status(effect.effect(), effect.probability(), false, "Food effects")));
        // Stew entries keep their stored duration and amplifier 0 instead of going through status.
        SuspiciousStewEffects stew = stack.get(DataComponents.SUSPICIOUS_STEW_EFFECTS); if (stew != null) stew.effects().forEach(effect -> effects.add(new Effect(Kind.STATUS, 1.0, effect.duration(), 0, BuiltInRegistries.MOB_EFFECT.getKey(effect.effect().value()).toString(), 1.0, false, "Stew effects")));
    }
    private static Effect status(MobEffectInstance effect, double probability, boolean passive, String evidence) {
        // An infinite duration becomes 1200 ticks; any other duration is clamped to 1..1200. For
        // example, 3600 ticks gives 1200 (60 s), and 0 gives 1.
        return new Effect(Kind.STATUS, 1.0, effect.isInfiniteDuration() ? 1200 : Math.min(1200, Math.max(1, effect.getDuration())), effect.getAmplifier(), BuiltInRegistries.MOB_EFFECT.getKey(effect.getEffect().value()).toString(), probability, passive, evidence);
    }
    /**
     * Methods with these names are the roots of a class scan when no specific method is selected.
     * inventoryTick, onArmorTick and onWornTick mark their effects passive.
     */
    private static final Set<String> ENTRY_POINTS = Set.of("use", "useOn", "hurtEnemy", "postHurtEnemy", "inventoryTick", "onArmorTick", "onWornTick",
            "mineBlock", "onLeftClickEntity", "entityInside", "stepOn", "onProjectileHit", "attack", "useWithoutItem", "useItemOn", "playerDestroy",
            "onPlace", "neighborChanged", "tick", "randomTick", "wasExploded", "onCaughtFire", "finishUsingItem",
            "onHit", "onHitEntity", "onHitBlock");
    private static List<Effect> inspectClass(Class<?> type) {
        List<Effect> cached = CLASSES.get(type); if (cached != null) return cached; List<Effect> effects = new ArrayList<>(); Set<String> visited = new HashSet<>();
        // Walks up the superclasses, stopping before Item, Block or Object. All levels share one
        // visited set and the original type's class loader.
        for (Class<?> current = type; current != null && current != Item.class && current != Block.class && current != Object.class; current = current.getSuperclass()) scan(current.getName().replace('.', '/'), null, effects, visited, 0, type.getClassLoader());
        List<Effect> result = merge(effects); CLASSES.put(type, result); return result;
    }
    // Reads the class bytecode and looks for calls that reveal gameplay effects, following calls into the same mod's code.
    private static void scan(String name, String selectedMethod, List<Effect> effects, Set<String> visited, int depth, ClassLoader loader) {
        // The scan stops past call depth 3 or after 48 visited keys. The key "class#method" uses
        // null for root scans, so a class can be scanned once as a root and once per followed
        // method.
        if (depth > 3 || visited.size() >= 48 || !visited.add(name + "#" + selectedMethod)) return;
        try (InputStream stream = loader.getResourceAsStream(name + ".class")) { if (stream == null) return;
            // Debug info and frames are skipped because only the instruction list is read.
            ClassNode node = new ClassNode(); new ClassReader(stream).accept(node, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            for (MethodNode method : node.methods) {
                // Followed calls match every overload with the selected name.
                if (selectedMethod != null ? !method.name.equals(selectedMethod) : !ENTRY_POINTS.contains(method.name)) continue;
                // None of these names are entry points, so this exclusion only applies to methods
                // reached by following calls.
                if (method.name.equals("changeDimension") || method.name.equals("restoreFrom") || method.name.equals("recreateFromPacket")
                        || method.name.equals("readAdditionalSaveData") || method.name.equals("appendHoverText") || method.name.equals("animateTick")
                        || method.name.equals("getDescriptionId") || method.name.equals("<init>")) continue;
                boolean passive = method.name.equals("inventoryTick") || method.name.equals("onArmorTick") || method.name.equals("onWornTick");
                // Static fields are resolved as effect references only in methods that construct a
                // MobEffectInstance somewhere, which limits reflective class loading.
                boolean statusConstructor = false; for (AbstractInsnNode instruction : method.instructions) if (instruction instanceof MethodInsnNode call && call.owner.equals("net/minecraft/world/effect/MobEffectInstance") && call.name.equals("<init>")) statusConstructor = true;
                // damageSource starts as "magic" and takes the name of each DamageSources getter
                // as it is met. A hurt call therefore uses the most recent preceding getter.
                String damageSource = "magic"; for (AbstractInsnNode instruction : method.instructions) { String evidence = name.replace('/', '.') + "." + method.name;
                    if (instruction instanceof FieldInsnNode field && field.getOpcode() == org.objectweb.asm.Opcodes.GETSTATIC) { if (statusConstructor) { ResourceLocation effectId = effectField(field, loader); if (effectId != null) {
                        List<Integer> arguments = new ArrayList<>(); boolean constructed = false; int distance = 0;
                        // Looks ahead up to 32 instructions for the constructor and stops at
                        // hasEffect or getEffect. For example, GETSTATIC effect, SIPUSH 200,
                        // ICONST_1, then the constructor gives duration 200 and amplifier 1.
                        for (AbstractInsnNode next = field.getNext(); next != null && distance++ < 32; next = next.getNext()) { if (next instanceof MethodInsnNode call) {
                            if (call.owner.endsWith("MobEffectInstance") && call.name.equals("<init>")) { constructed = true; break; }
                            if (call.name.equals("hasEffect") || call.name.equals("getEffect")) break; }
                            Number number = literal(next); if (number != null) arguments.add(number.intValue()); }
                        // With no literals the duration defaults to 100 ticks. The amplifier is
                        // clamped to 0..10 and the duration later to 1..1200.
                        if (!constructed) continue; int duration = arguments.isEmpty() ? 100 : Math.max(1, arguments.getFirst());
                        int amplifier = arguments.size() < 2 ? 0 : Math.clamp(arguments.get(1), 0, 10);
                        effects.add(new Effect(Kind.STATUS, 1.0, Math.clamp(duration, 1, 1200), amplifier, effectId.toString(), 1.0, passive, evidence));
                    } } if (field.owner.equals("net/minecraft/world/entity/EntityType") && field.name.equals("LIGHTNING_BOLT"))
                        effects.add(effect(Kind.LIGHTNING, 1.0, 0, "", passive, evidence));
                    } if (instruction instanceof TypeInsnNode allocation && allocation.getOpcode() == org.objectweb.asm.Opcodes.NEW
                            && (allocation.desc.startsWith("net/minecraft/world/entity/projectile/") || allocation.desc.equals("net/minecraft/world/entity/item/PrimedTnt") || sameModPackage(name, allocation.desc)))
                        scan(allocation.desc, null, effects, visited, depth + 1, loader);
                    // Lambdas and method references are followed through bootstrap handles that
                    // point into the same class or the same mod.
                    if (instruction instanceof org.objectweb.asm.tree.InvokeDynamicInsnNode dynamic) for (Object argument : dynamic.bsmArgs) if (argument instanceof org.objectweb.asm.Handle handle && (handle.getOwner().equals(name) || sameModPackage(name, handle.getOwner())))
                        scan(handle.getOwner(), handle.getName(), effects, visited, depth + 1, loader);
                    // Calls into the same class or mod are scanned before the call itself is
                    // matched, so effects inside the callee are collected as well.
                    if (!(instruction instanceof MethodInsnNode call)) continue; if (call.owner.equals(name) || sameModPackage(name, call.owner)) scan(call.owner, call.name, effects, visited, depth + 1, loader);
                    if (call.owner.endsWith("/DamageSources") && call.desc.startsWith("()")) damageSource = call.name;
                    // The explosion power is the nearest positive float or double literal before
                    // the call, defaulting to 4 and clamped to 0.5..32. Fire treats
                    // igniteForSeconds as seconds ×20 and setRemainingFireTicks as ticks, clamped
                    // to 20..400. For example, igniteForSeconds(8) gives 160 ticks.
                    if (call.name.equals("explode") && (call.owner.endsWith("/Level") || call.owner.endsWith("/ServerLevel"))) effects.add(effect(Kind.EXPLOSION, Math.clamp(nearNumber(call, 4, true), 0.5, 32), 0, "", passive, evidence));
                    else if (call.name.equals("igniteForSeconds") || call.name.equals("setRemainingFireTicks")) { double seconds = nearNumber(call, 4); if (seconds > 0) effects.add(effect(Kind.FIRE, 1.0,
                            (int) Math.clamp(seconds * (call.name.equals("setRemainingFireTicks") ? 1 : 20), 20, 400), "", passive, evidence)); }
                    else if (call.name.equals("setTicksFrozen") || call.name.equals("setIsInPowderSnow")) effects.add(effect(Kind.FREEZE, 1.0, 140, "", passive, evidence));
                    else if (call.name.equals("randomTeleport") || call.name.equals("teleportTo") || call.name.equals("changeDimension") && call.desc.contains("Lnet/minecraft/world/level/portal/DimensionTransition;"))
                        effects.add(effect(Kind.TELEPORT, 8, 0, call.name.equals("randomTeleport") ? "random" : "direct", passive, evidence));
                    else if (call.name.equals("heal") && call.desc.equals("(F)V")) effects.add(effect(Kind.HEAL, Math.clamp(nearNumber(call, 2), 0.5, 20), 0, "", passive, evidence));
                    else if (call.name.equals("hurt") && call.desc.contains("Lnet/minecraft/world/damagesource/DamageSource;F")) { Number amount = trailingNumber(call); if (amount != null && !(amount.doubleValue() <= 0) && !damageSource.equals("fall")) {
                        effects.add(effect(Kind.DAMAGE, Math.clamp(amount.doubleValue(), 0.5, 12), 0, damageSource, passive, evidence)); } }
                }
            } }
        catch (Exception | LinkageError exception) { org.slf4j.LoggerFactory.getLogger(BehaviorAnalysis.class).debug("Could not inspect behavior class {}", name, exception); }
    }
    /**
     * Loads the owner without initialising it. Returns null unless the field is a static,
     * accessible Holder of a MobEffect, and also returns null on any loading error.
     */
    private static ResourceLocation effectField(FieldInsnNode field, ClassLoader loader) {
        try { Class<?> owner = Class.forName(field.owner.replace('/', '.'), false, loader); java.lang.reflect.Field member = owner.getDeclaredField(field.name);
            if (!java.lang.reflect.Modifier.isStatic(member.getModifiers())) return null;
            if (!member.trySetAccessible()) return null; Object value = member.get(null); if (!(value instanceof net.minecraft.core.Holder<?> holder) || !(holder.value() instanceof MobEffect effect)) return null;
            return BuiltInRegistries.MOB_EFFECT.getKey(effect); } catch (Exception | LinkageError e) { return null; }
    }
    // Two internal names belong to the same mod when they share their first two package segments.
    private static boolean sameModPackage(String source, String target) {
        if (source.startsWith("net/minecraft/") || source.startsWith("net/neoforged/")) return false;
        // For example, "com/example/mod/Foo" gives the prefix "com/example/". A name with fewer
        // than two slashes never matches.
        int first = source.indexOf('/'); int second = first < 0 ? -1 : source.indexOf('/', first + 1);
        return second > 0 && target.startsWith(source.substring(0, second + 1));
    }
    /**
     * Skips pseudo-nodes with opcode -1, such as labels and line numbers, and checks only the
     * first real instruction before the call.
     */
    private static Number trailingNumber(AbstractInsnNode instruction) { for (AbstractInsnNode previous = instruction.getPrevious(); previous != null; previous = previous.getPrevious())
        if (previous.getOpcode() >= 0) return literal(previous); return null; }
    private static double nearNumber(AbstractInsnNode instruction, double fallback) { return nearNumber(instruction, fallback, false); }
    /**
     * Walks back through at most 12 nodes, counting pseudo-nodes, and returns the first positive
     * literal. It stops at any method call.
     */
    private static double nearNumber(AbstractInsnNode instruction, double fallback, boolean preferFloatingPoint) { int count = 0; for (AbstractInsnNode node = instruction.getPrevious(); node != null && count++ < 12; node = node.getPrevious()) {
        Number number = literal(node); if (number != null && number.doubleValue() > 0 && (!preferFloatingPoint || number instanceof Float || number instanceof Double)) return number.doubleValue();
        if (node instanceof MethodInsnNode) break; } return fallback; }
    // Returns the constant pushed by the instruction, if it pushes a numeric literal.
    private static Number literal(AbstractInsnNode node) {
        // Handles LDC numbers, BIPUSH/SIPUSH and ICONST_0..5, FCONST_0..2 and DCONST_0..1. Every
        // other opcode, such as ICONST_M1 or LCONST, yields null.
        if (node instanceof LdcInsnNode ldc && ldc.cst instanceof Number number) return number; if (node instanceof IntInsnNode integer && (integer.getOpcode() == org.objectweb.asm.Opcodes.BIPUSH || integer.getOpcode() == org.objectweb.asm.Opcodes.SIPUSH)) return integer.operand;
        return switch (node.getOpcode()) { case org.objectweb.asm.Opcodes.ICONST_0 -> 0; case org.objectweb.asm.Opcodes.ICONST_1 -> 1; case org.objectweb.asm.Opcodes.ICONST_2 -> 2;
            case org.objectweb.asm.Opcodes.ICONST_3 -> 3; case org.objectweb.asm.Opcodes.ICONST_4 -> 4; case org.objectweb.asm.Opcodes.ICONST_5 -> 5; case org.objectweb.asm.Opcodes.FCONST_0 -> 0.0f;
            case org.objectweb.asm.Opcodes.FCONST_1 -> 1.0f; case org.objectweb.asm.Opcodes.FCONST_2 -> 2.0f; case org.objectweb.asm.Opcodes.DCONST_0 -> 0.0; case org.objectweb.asm.Opcodes.DCONST_1 -> 1.0; default -> null; };
    }
    /**
     * Effects made here always have amplifier 0 and probability 1.
     */
    private static Effect effect(Kind kind, double power, int duration, String data, boolean passive, String evidence) { return new Effect(kind, power, duration, 0, data, 1, passive, evidence); }
    /**
     * Keeps the first-seen order per key and takes the maximum power, duration, amplifier and
     * probability. Kind, data and passive come from the first occurrence. Evidence is joined with
     * "; " unless already contained, and is cut to at most 4096 characters.
     */
    private static List<Effect> merge(List<Effect> effects) { Map<String, Effect> result = new LinkedHashMap<>();
        for (Effect effect : effects) result.merge(effect.key(), effect, (a, b) -> new Effect(a.kind(), Math.max(a.power(), b.power()), Math.max(a.duration(), b.duration()),
                Math.max(a.amplifier(), b.amplifier()), a.data(), Math.max(a.probability(), b.probability()), a.passive(),
                a.evidence().contains(b.evidence()) ? a.evidence() : (a.evidence() + "; " + b.evidence()).substring(0, Math.min(4096, a.evidence().length() + b.evidence().length() + 2))));
        return List.copyOf(result.values()); }
    /**
     * Durations are shown in seconds, so 140 ticks becomes "7.0s". Passive effects are tagged
     * [equipped] and all others [impact]. Attributes are printed as id and amount, without the
     * operation.
     */
    public static List<String> describe(Profile profile) { List<String> lines = new ArrayList<>();
        for (Effect effect : profile.effects()) { String text = switch (effect.kind()) {
            case EXPLOSION -> "Explosion (power " + effect.power() + ")"; case FIRE -> "Ignition (" + effect.duration() / 20.0 + "s)"; case FREEZE -> "Freezing";
            case STATUS -> effect.data() + " (" + effect.duration() / 20.0 + "s)"; case DAMAGE -> "Contact damage (" + effect.power() + ")"; case HEAL -> "Healing (" + effect.power() + ")";
            case TELEPORT -> "Teleport to the action's target. Requires a hit, a used block, or a broken block."; case LIGHTNING -> "Lightning"; case NATIVE -> NativeBehaviors.description(effect);
        }; lines.add(text + (effect.passive() ? " [equipped]" : " [impact]")); }
        for (AttributeEffect attribute : profile.attributes()) lines.add(attribute.attribute() + " " + attribute.amount()); return List.copyOf(lines); }
}
