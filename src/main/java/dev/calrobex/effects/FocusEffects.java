/*
 * Implements a wand casting system. Material tags are gathered from an item's focus part and
 * properties, and the matching rule with the highest priority names a spell. That spell is cast at
 * whatever the player's look ray hits. The two right-click listeners call use, which checks sneak,
 * cooldown, stun and hunger. Only on the server does it then build tags, select the rule, work out
 * power and aim, call cast, and finally charge cooldown, food exhaustion and durability. cast
 * records timed effects in three static weak maps: player fields, knockback anchors and armor
 * reductions. The entity tick handler refreshes or expires these entries every ten ticks, and they
 * are cleared when the server stops.
 */
package dev.calrobex.effects;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.analysis.MaterialIdentity;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.parts.PartDurability;
import dev.calrobex.parts.PartStats;
import dev.calrobex.parts.PartStyles;
import dev.calrobex.parts.VisualParts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "calrobex")
public final class FocusEffects {
	/**
	 * One spell choice: id is the case label in cast and the suffix of the tooltip key, priority
	 * decides among matching rules, wear scales durability loss and food exhaustion, and every tag
	 * in tags must be present for the rule to match. Several rules share an id with different tag
	 * sets, so different materials can reach the same spell at different priorities.
	 */
	public record Rule(String id, int priority, int wear, Set<String> tags) {
	}

	/**
	 * Set.of rejects duplicate elements with an IllegalArgumentException, so each rule must list
	 * distinct tags or class initialisation fails.
	 */
	private static Rule rule(String id, int priority, int wear, String... tags) {
		return new Rule(id, priority, wear, Set.of(tags));
	}

	/**
	 * List order only matters on priority ties, because Stream.max keeps the earlier element when
	 * two compare equal; with both unbreakable_source and sturdy present, barrier (79) is listed
	 * before fortify (79) and wins. The last rule, pulse, has no tags, so containsAll is true for
	 * every set and a rule is always found.
	 */
	private static final List<Rule> RULES = List.of(
			rule("platinum_extend", 99, 8, "platinum"),
			rule("ruby_transfer", 98, 6, "ruby"),
			rule("emerald_trade", 97, 6, "emerald"),
			rule("invar_clear", 96, 6, "invar"),
			rule("cobalt_repair", 94, 6, "cobalt"),
			rule("aluminum_items", 93, 4, "aluminum"),
			rule("salt_healing", 92, 6, "salt"),
			rule("dispel", 144, 8, "conductive", "warding"),
			rule("stasis", 139, 7, "elastic", "warding"),
			rule("hot_armor", 137, 8, "metallic", "heated"),
			rule("grapple", 136, 6, "fibrous", "windborne"),
			rule("sonar", 134, 6, "aquatic", "revealing"),
			rule("shelter", 133, 8, "crystalline", "sunfed"),
			rule("smoke", 132, 6, "powdery", "windborne"),
			rule("burning_blast", 150, 12, "explosive", "incendiary"),
			rule("frost_blast", 148, 12, "explosive", "freezing"),
			rule("poison_blast", 147, 12, "explosive", "venomous"),
			rule("storm", 145, 10, "sparking", "aquatic"),
			rule("gravity", 143, 9, "magnetic", "teleporting"),
			rule("mirror", 142, 8, "glass", "warding"),
			rule("thermal", 140, 8, "heated", "chilling"),
			rule("siphon", 135, 9, "venomous", "healing"),
			rule("bloom", 130, 8, "fertile", "aquatic"),
			rule("banish", 125, 7, "silvered", "soul_stride"),
			rule("garden", 122, 8, "fertile", "magnetic"),
			rule("prism", 120, 7, "glass", "crystalline"),
			rule("snare", 115, 6, "thorny", "webbed"),
			rule("spring_wind", 110, 5, "elastic", "windborne"),
			rule("chain", 105, 7, "magnetic", "sparking"),
			rule("blast", 100, 10, "explosive"),
			rule("blink", 95, 8, "teleporting"),
			rule("frost", 90, 6, "freezing"),
			rule("frost", 89, 6, "chilling"),
			rule("flame", 88, 6, "incendiary"),
			rule("flame", 87, 6, "heated"),
			rule("arc", 86, 6, "sparking"),
			rule("venom", 85, 6, "venomous"),
			rule("ward", 84, 6, "warding"),
			rule("mend", 83, 7, "healing"),
			rule("arcane", 82, 6, "arcane"),
			rule("hex", 81, 6, "status_inflicting"),
			rule("tide", 80, 5, "aquatic"),
			rule("cleanse", 78, 5, "antidote"),
			rule("mark", 76, 4, "revealing"),
			rule("mark", 75, 4, "luminous"),
			rule("haste", 74, 5, "energizing"),
			rule("spring", 72, 4, "bouncy"),
			rule("spring", 71, 4, "elastic"),
			rule("gust", 70, 4, "windborne"),
			rule("bind", 68, 4, "webbed"),
			rule("bind", 67, 4, "sticky"),
			rule("magnet", 66, 4, "magnetic"),
			rule("arc", 64, 5, "conductive"),
			rule("soul_walk", 89, 5, "soul_stride"),
			rule("deflect", 91, 6, "projectile_guard"),
			rule("charge", 87, 5, "signal_emitting"),
			rule("banish", 62, 5, "silvered"),
			rule("growth", 60, 5, "fertile"),
			rule("growth", 59, 5, "regrowth"),
			rule("solar", 58, 5, "sunfed"),
			rule("cushion", 56, 3, "cushioning"),
			rule("thaw", 54, 4, "coldproof"),
			rule("ward", 52, 5, "blastproof"),
			rule("warmth", 51, 4, "fire_resistant"),
			rule("weather", 50, 4, "weatherproof"),
			rule("bramble", 48, 5, "thorny"),
			rule("arcane", 46, 5, "enchanted"),
			rule("shard", 44, 4, "crystalline"),
			rule("barrier", 79, 9, "unbreakable_source"),
			rule("anchor", 80, 5, "braced"),
			rule("fortify", 79, 5, "sturdy"),
			rule("dash", 73, 4, "streamlined"),
			rule("grind", 71, 5, "abrasive"),
			rule("splinter", 63, 5, "shattering"),
			rule("splinter", 61, 5, "brittle"),
			rule("float", 55, 4, "buoyant"),
			rule("kindle", 33, 4, "flammable"),
			rule("drying", 57, 4, "water_sensitive"),
			rule("native", 23, 6, "native_ability"),
			rule("magnet", 42, 4, "metallic"),
			rule("stone", 40, 4, "stone"),
			rule("growth", 38, 4, "wood"),
			rule("bind", 36, 4, "fibrous"),
			rule("mend", 34, 5, "edible"),
			rule("growth", 32, 4, "organic"),
			rule("dust", 30, 3, "powdery"),
			rule("sponge", 28, 3, "porous"),
			rule("ward", 26, 4, "insulating"),
			rule("magnet", 24, 4, "mechanical"),
			rule("pulse", 0, 3));

	/**
	 * An area effect owned by one player: the dimension it lives in, its centre and radius, the
	 * game time it ends at, and whether it is a smoke field (blind enemies, hide owner) or a
	 * shelter (protect owner and allies).
	 */
	private record Field(net.minecraft.resources.ResourceKey<Level> dimension, Vec3 center, double radius, long until,
			boolean smoke) {
	}

	/**
	 * Each player owns at most one field; a new cast replaces the old entry. Weak keys let entries
	 * disappear once the player object is no longer referenced, and the tick handler removes
	 * expired ones.
	 */
	private static final Map<net.minecraft.server.level.ServerPlayer, Field> FIELDS = new WeakHashMap<>();
	/**
	 * Maps an entity to the game time at which its anchor knockback-resistance modifier must be
	 * removed by expire.
	 */
	private static final Map<LivingEntity, Long> ANCHORS = new WeakHashMap<>();
	/**
	 * Maps an entity to the game time at which its grind armor modifier must be removed.
	 */
	private static final Map<LivingEntity, Long> SCOURED = new WeakHashMap<>();
	/**
	 * Fixed modifier ids let cast remove an existing modifier before adding a new one and let
	 * expire remove it by id, so each entity carries at most one of each.
	 */
	private static final ResourceLocation ANCHOR = ResourceLocation.parse("calrobex:spell_anchor");
	private static final ResourceLocation GRIND = ResourceLocation.parse("calrobex:spell_grind");

	private FocusEffects() {
	}

	/**
	 * Called after every entity tick, but the work runs only when the entity's own tickCount is a
	 * multiple of 10, which spreads the checks across ticks. The 30-tick effects it grants outlast
	 * the 10-tick interval, so they stay unbroken while a target remains inside a field.
	 */
	@SubscribeEvent
	public static void fields(EntityTickEvent.Post event) {
		// Timer expiry runs for every living entity on the server, not only players, since grind
		// marks other mobs.
		if (event.getEntity() instanceof LivingEntity living
				&& !living.level().isClientSide && living.tickCount % 10 == 0) {
			expire(living, ANCHORS, ANCHOR, net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
			expire(living, SCOURED, GRIND, net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
		}
		// Only server-side players can own a field, so all other entities stop here.
		if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer actor) || actor.tickCount % 10 != 0)
			return;
		Field field = FIELDS.get(actor);
		if (field == null)
			return;
		ServerLevel level = actor.serverLevel();
		// A field ends when its time is reached, when the owner is in another dimension than the
		// field, or when the owner dies; the entry is dropped in each case.
		if (field.until() <= level.getGameTime() || !level.dimension().equals(field.dimension()) || !actor.isAlive()) {
			FIELDS.remove(actor);
			return;
		}
		// While the centre chunk is unloaded the pulse is skipped but the field is kept until its
		// time runs out.
		if (!level.hasChunkAt(BlockPos.containing(field.center()))) return;
		// The box around the centre is inflated to the radius, then the filter trims it to a
		// sphere; at most 16 entities are handled per pulse, in whatever order the level returns
		// them.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(field.center(), field.center()).inflate(field.radius()),
				other -> other.isAlive()
						&& other.distanceToSqr(field.center()) <= field.radius()
								* field.radius()).stream().limit(16).toList()) {
			// Line of sight is tested from the owner, not from the field centre, so targets the
			// owner cannot see get nothing.
			if (!actor.hasLineOfSight(target)) continue;
			// Smoke blinds enemies and makes the owner invisible while allies get nothing; a
			// shelter gives resistance and fire resistance to the owner and allies only, and only
			// while they are inside the radius.
			if (field.smoke()) {
				if (enemy(actor, target)) effect(target, MobEffects.BLINDNESS, 30, 0);
				else if (target == actor) effect(actor, MobEffects.INVISIBILITY, 30, 0);
			}
			else if (target == actor || actor.isAlliedTo(target)) {
				effect(target, MobEffects.DAMAGE_RESISTANCE, 30, 0);
				effect(target, MobEffects.FIRE_RESISTANCE, 30, 0);
			}
		}
		// Ten particles are spread across half the radius horizontally and 0.4 vertically, half a
		// block above the centre.
		level.sendParticles(field.smoke()
				? net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE
				: net.minecraft.core.particles.ParticleTypes.END_ROD,
				field.center().x, field.center().y + 0.5, field.center().z, 10, field.radius() * 0.5, 0.4,
				field.radius() * 0.5, 0.005);
	}

	/**
	 * The static maps live as long as the JVM, so they are emptied when a server stops, which
	 * keeps entries from one world out of the next one started in the same process.
	 */
	@SubscribeEvent
	public static void stopped(ServerStoppedEvent event) {
		FIELDS.clear();
		ANCHORS.clear();
		SCOURED.clear();
	}

	/**
	 * Removes an expired modifier. The condition reads as until == null || (time < until &&
	 * alive), so an entity with no timer is left alone, while a dead entity with a timer has its
	 * modifier removed at once, even if the time has not come.
	 */
	private static void expire(LivingEntity actor, Map<LivingEntity, Long> timers, ResourceLocation id,
			net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
		Long until = timers.get(actor);
		if (until == null || actor.level().getGameTime() < until
				&& actor.isAlive())
			return;
		net.minecraft.world.entity.ai.attributes.AttributeInstance instance = actor.getAttribute(attribute);
		if (instance != null) instance.removeModifier(id);
		timers.remove(actor);
	}

	/**
	 * A wand is recognised by the kind string that VisualParts reports for the item.
	 */
	public static boolean wand(ItemStack stack) {
		return VisualParts.kind(stack.getItem()).equals("wand");
	}

	/**
	 * Builds the tag set in stages. It starts from the stack's property flags, then adds words
	 * drawn from the focus material's potion effects, item tags and block tags. Next come derived
	 * tags (heated adds incendiary, chilling adds freezing), and last the tags set by property
	 * thresholds. LinkedHashSet keeps tags in insertion order and ignores duplicates.
	 */
	public static Set<String> tags(ItemStack stack) {
		Set<String> tags = new LinkedHashSet<>(PartStats.properties(stack).flags());
		List<ItemStack> parts = PartDurability.parts(stack);
		// The first listed part is treated as the focus; a stack with no parts is its own focus.
		ItemStack focus = parts.isEmpty() ? stack : parts.getFirst();
		ItemStack source = VisualParts.material(focus, 0);
		// An alloy is expanded into its source materials, so each source contributes tags
		// separately.
		List<ItemStack> sources = Alloys.isAlloy(source) ? Alloys.sources(source) : List.of(source);
		for (ItemStack material : sources) {
			if (material.isEmpty()) continue;
			// The word set is rebuilt for each material, so keyword matches from one source do not
			// combine with words from another.
			Set<String> words = new LinkedHashSet<>();
			PotionContents potion = material.get(DataComponents.POTION_CONTENTS);
			// Potion mapping: instant health or regeneration gives healing, poison or wither gives
			// venomous, haste gives energizing. Any other effect outside the beneficial category,
			// neutral ones included, gives status_inflicting. Remaining beneficial effects give
			// arcane.
			if (potion != null)
				for (MobEffectInstance effect : potion.getAllEffects())
					if (effect.getEffect().equals(MobEffects.HEAL) || effect.getEffect().equals(MobEffects.REGENERATION))
						tags.add("healing");
					else if (effect.getEffect().equals(MobEffects.POISON)
							|| effect.getEffect().equals(MobEffects.WITHER))
						tags.add("venomous");
					else if (effect.getEffect().equals(MobEffects.DIG_SPEED)) tags.add("energizing");
					else if (!effect.getEffect().value().isBeneficial()) tags.add("status_inflicting");
					else tags.add("arcane");
			// Only the path of each item tag is used, so the namespace never contributes words.
			material.getTags()
					.forEach(tag -> add(words, tag.location()
							.getPath()));
			// Block items also contribute their block's tags, so a placed-block material such as a
			// log matches the same keywords as its tag paths.
			if (material
					.getItem() instanceof
					net.minecraft.world.item.BlockItem block) {
				block.getBlock().builtInRegistryHolder().tags()
						.forEach(tag -> {
							add(words, tag.location().getPath());
						});
			}
			// Each keyword check adds one tag when the material's words match any listed word, so
			// one material can collect several tags at once.
			if (MaterialIdentity.has(words, "stone", "cobblestone", "rock", "brick",
					"obsidian", "deepslate", "basalt", "sandstone")) tags.add("stone");
			if (MaterialIdentity.has(words, "log", "wood", "plank", "bamboo", "wooden")) tags.add("wood");
			if (MaterialIdentity.has(words, "glass")) tags.add("glass");
			if (MaterialIdentity.has(words, "dye")) tags.add("revealing");
			if (MaterialIdentity.has(words, "coal", "fuel")) tags.add("heated");
			if (MaterialIdentity.has(words, "cloud", "wind")) tags.add("windborne");
			if (MaterialIdentity.has(words, "snow", "ice")) tags.add("chilling");
			if (MaterialIdentity.has(words, "flower", "crop", "sapling", "seed", "dirt",
					"fertilizer", "bone")) tags.add("fertile");
			if (MaterialIdentity.has(words, "magic", "arcane", "rune", "essence")) tags.add("arcane");
		}
		// These run after every source has been read, so heated or chilling from the property
		// flags also gain incendiary or freezing; coal, for example, ends with heated and
		// incendiary.
		if (tags.contains("heated")) tags.add("incendiary");
		if (tags.contains("chilling")) tags.add("freezing");
		// Thresholds on stack-wide properties: magic_emission at least 8 adds arcane,
		// magic_absorption at least 12 adds warding, and enchantment_value at least 22 adds
		// enchanted.
		MaterialProperties properties = PartStats.properties(stack);
		if (properties.get("magic_emission") >= 8) tags.add("arcane");
		if (properties.get("magic_absorption") >= 12) tags.add("warding");
		if (properties.get("enchantment_value") >= 22) tags.add("enchanted");
		return tags;
	}

	/**
	 * Tag paths about tool tiers, mining, dye groups, conversions and disassembly are ignored.
	 * Other paths are split on slash and underscore, and each piece is normalised, so a path like
	 * ingots/iron adds the normalised forms of ingots and iron.
	 */
	private static void add(Set<String> words, String path) {
		if (path.contains("mineable") || path.startsWith("incorrect_for_") || path.startsWith("needs_")
				|| path.startsWith("raw_materials/dyes/") || path.contains("_to_") || path.contains("_from_")
				|| path.contains("disassembler"))
			return;
		for (String word : path.split("[/_]"))
			words.add(MaterialIdentity.normalize(word));
	}

	/**
	 * Picks the highest-priority rule whose tags are all present, keeping the earliest listed on
	 * ties; it never throws, because pulse always matches.
	 */
	public static Rule selected(Set<String> tags) {
		return RULES.stream().filter(rule -> tags.containsAll(rule.tags()))
				.max(Comparator.comparingInt(Rule::priority)).orElseThrow();
	}

	/**
	 * The core is the focus part's tags, and combined adds the whole stack's tags. A multi-tag
	 * rule needs all of its tags in combined and at least one in the core; a single-tag rule needs
	 * its tag in the core. For example, conductive from the focus plus warding from elsewhere
	 * still allows dispel, but warding alone from a non-focus part cannot select ward. With no
	 * parts, core and combined are the same set.
	 */
	public static Rule selected(ItemStack stack) {
		List<ItemStack> parts = dev.calrobex.parts.PartDurability.parts(stack);
		Set<String> core = tags(parts.isEmpty() ? stack : parts.getFirst());
		LinkedHashSet<String> combined = new LinkedHashSet<>(tags(stack));
		combined.addAll(core);
		return RULES.stream().filter(rule -> combined.containsAll(rule.tags()))
				.filter(rule -> rule.tags().size() > 1
						? !java.util.Collections.disjoint(core, rule.tags())
						: core.containsAll(rule.tags()))
				.max(Comparator.comparingInt(Rule::priority)).orElseThrow();
	}

	/**
	 * power = focus_power × scaling factor × 1.3 + 0.3, clamped to 1.3..8. A stat of 2 with factor
	 * 1 gives 2.9; a stat of 0 gives 0.3, which is raised to 1.3.
	 */
	public static double power(ItemStack stack) {
		return Math.clamp(PartStyles.stat(stack, "focus_power")
				* MagicScaling.factor(MagicScaling.emission(stack)) * 1.3 + .3, 1.3, 8);
	}

	/**
	 * Shown only for wands and focus-shaped items: the selected spell name, a hint line (assemble
	 * for a loose focus, use for a wand), and, when expanded, a priority note plus one line per
	 * active modifier. Modifiers are read from the stack's own tags rather than the combined set
	 * used for selection.
	 */
	public static void tooltip(ItemStack stack, List<Component> lines, boolean expanded) {
		if (!wand(stack) && !VisualParts.shape(stack.getItem()).equals("focus"))
			return;
		Set<String> tags = tags(stack);
		lines.add(Component.translatable("focus.calrobex." + selected(stack).id())
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		if (!wand(stack))
			lines.add(Component.translatable("focus.calrobex.assemble").withStyle(ChatFormatting.GRAY));
		else
			lines.add(Component.translatable("focus.calrobex.use").withStyle(ChatFormatting.GRAY));
		if (expanded) {
			lines.add(Component.translatable("focus.calrobex.priority").withStyle(ChatFormatting.DARK_GRAY));
			for (String modifier : modifiers(tags))
				lines.add(Component.translatable("focus.calrobex.modifier." + modifier).withStyle(ChatFormatting.GREEN));
		}
	}

	/**
	 * Returns tooltip keys for tag combinations that cast and use also read: aquatic frost freezes
	 * harder, luminous with revealing doubles glowing, braced with warding raises absorption,
	 * sunfed with regrowth adds healing, fibrous with sticky strengthens slowness, conductive
	 * magnets pull the target, streamlined adds range, sturdy and elastic cut wear, and energizing
	 * shortens cooldown.
	 */
	private static List<String> modifiers(Set<String> tags) {
		List<String> result = new ArrayList<>();
		if (tags.contains("aquatic") && (tags.contains("chilling") || tags.contains("freezing")))
			result.add("wet_frost");
		if (tags.contains("luminous") && tags.contains("revealing")) result.add("lit_mark");
		if (tags.contains("braced") && tags.contains("warding")) result.add("braced_ward");
		if (tags.contains("sunfed") && tags.contains("regrowth")) result.add("sun_growth");
		if (tags.contains("fibrous") && tags.contains("sticky")) result.add("sticky_thread");
		if (tags.contains("conductive") && tags.contains("magnetic")) result.add("conductive_pull");
		if (tags.contains("streamlined")) result.add("streamlined");
		if (tags.contains("sturdy")) result.add("sturdy");
		if (tags.contains("elastic")) result.add("elastic");
		if (tags.contains("energizing")) result.add("energizing");
		return result;
	}

	/**
	 * Runs at the highest priority so the wand claims the right-click before other listeners.
	 * Cancelling with a set result stops the normal item use. Events already cancelled and
	 * sneaking players pass through untouched.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void item(PlayerInteractEvent.RightClickItem event) {
		if (!event.isCanceled()
				&& (wand(event.getItemStack()) && !event.getEntity().isShiftKeyDown())) {
			event.setCancellationResult(use(event.getEntity(), event.getHand()).getResult());
			event.setCanceled(true);
		}
	}

	/**
	 * Same as item, for right-clicks on blocks, so aiming at a block still casts unless the block
	 * offers a menu.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void block(PlayerInteractEvent.RightClickBlock event) {
		if (!event.isCanceled()
				&& (wand(event.getItemStack()) && !event.getEntity().isShiftKeyDown())) {
			// Blocks with a menu keep their normal interaction.
			if (event.getLevel().getBlockState(event.getPos())
					.getMenuProvider(event.getLevel(), event.getPos()) != null) return;
			event.setCancellationResult(use(event.getEntity(), event.getHand()).getResult());
			event.setCanceled(true);
		}
	}

	/**
	 * Check order matters. Sneaking passes; a cooldown or stun fails; food at 3 or below fails for
	 * players without infinite materials. The client then returns success without casting, and the
	 * server casts and charges the costs. Because cooldown is added only after a cast, a failed
	 * requirement check costs nothing.
	 */
	public static
			net.minecraft.world.InteractionResultHolder<
					ItemStack> use(net.minecraft.world.entity.player.Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player.isShiftKeyDown())
			return InteractionResultHolder.pass(stack);
		if (player.getCooldowns().isOnCooldown(stack.getItem())
				|| CombatStances.stunned(player))
			return InteractionResultHolder.fail(stack);
		if (!player.hasInfiniteMaterials() && player.getFoodData().getFoodLevel() <= 3) {
			if (!player.level().isClientSide)
				player.displayClientMessage(
						net.minecraft.network.chat.Component.translatable("focus.calrobex.hungry"), true);
			return net.minecraft.world.InteractionResultHolder.fail(stack);
		}
		// sidedSuccess with true yields SUCCESS on the client so the hand animates, while the
		// server path below ends with false, which yields CONSUME.
		if (!(player instanceof net.minecraft.server.level.ServerPlayer actor))
			return net.minecraft.world.InteractionResultHolder.sidedSuccess(stack, true);
		Set<String> tags = tags(stack);
		Rule rule = selected(stack);
		double power = power(stack);
		// Range is cast_range + 3, plus 3 more when streamlined, clamped to 9..40; a stat of 4
		// gives 7, which is raised to 9.
		double range = Math.clamp(PartStyles.stat(stack, "cast_range") + 3 + (tags.contains("streamlined") ? 3 : 0),
				9, 40);
		// Growth spells clip against block outlines, so the ray stops on crops and flowers that
		// have no collision box; other spells pass through them.
		Aim aim = aim(actor, range, Set.of("growth", "bloom", "garden").contains(rule.id()));
		// Blink needs a destination: an entity or a solid block hit; aiming at empty air fails
		// before any cost is paid.
		if (rule.id().equals("blink") && aim.target() == null
				&& aim.block().getType() != HitResult.Type.BLOCK) {
			actor.displayClientMessage(net.minecraft.network.chat.Component.translatable("focus.calrobex.requires.blink"),
					true);
			return net.minecraft.world.InteractionResultHolder.fail(stack);
		}
		if (!TagMaterialMechanics.canCast(actor, rule.id(), aim.target())) {
			actor.displayClientMessage(
					net.minecraft.network.chat.Component.translatable("focus.calrobex.requires." + rule.id()), true);
			return net.minecraft.world.InteractionResultHolder.fail(stack);
		}
		cast(actor, stack, rule, tags, aim, power);
		// Cooldown = ceil(cast_cooldown × 1.5 when priority ≥ 95 × 0.8 × 0.85 when energizing),
		// clamped to 8..160 ticks. A stat of 40 on dispel (144) with energizing gives 40 × 1.5 ×
		// 0.8 × 0.85 = 40.8, so 41.
		int cooldown = (int) Math.clamp(
				Math.ceil(PartStyles.stat(stack, "cast_cooldown")
						* (rule.priority() >= 95 ? 1.5 : 1) * .8
						* (tags.contains("energizing") ? .85 : 1)),
				8, 160);
		player.getCooldowns().addCooldown(stack.getItem(), cooldown);
		if (!player.hasInfiniteMaterials())
			player.causeFoodExhaustion((float) (.15 + rule.wear() * .035));
		// Durability loss = ceil(wear × 0.8 if sturdy × 0.9 if elastic), at least 1; wear 7 with
		// both gives 5.04, so 6.
		int wear = Math.max(1, (int) Math.ceil(rule.wear()
				* (tags.contains("sturdy") ? .8 : 1) * (tags.contains("elastic") ? .9 : 1)));
		// The equipment slot follows the hand, so breaking the wand plays the break effect for the
		// right slot.
		stack.hurtAndBreak(wear, player,
				hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
		player.swing(hand, true);
		return net.minecraft.world.InteractionResultHolder.sidedSuccess(stack, false);
	}

	/**
	 * The result of aiming: at is where the spell lands (the first entity hit, else the wall point
	 * or ray end), block is the raw block clip result, which may be a miss, and target is the
	 * entity hit, or null.
	 */
	private record Aim(Vec3 at, BlockHitResult block, LivingEntity target) {
	}

	/**
	 * Casts the look ray against blocks (ignoring fluids), then tests every living entity in the
	 * swept box. Each hitbox is widened by 0.15, and the closest intersection that lies nearer
	 * than the wall wins.
	 */
	private static Aim aim(net.minecraft.server.level.ServerPlayer actor, double range, boolean plants) {
		Vec3 start = actor.getEyePosition();
		Vec3 end = start.add(actor.getLookAngle().scale(range));
		BlockHitResult wall = actor.level()
				.clip(new net.minecraft.world.level.ClipContext(start, end,
						plants ? net.minecraft.world.level.ClipContext.Block.OUTLINE
								: net.minecraft.world.level.ClipContext.Block.COLLIDER,
						net.minecraft.world.level.ClipContext.Fluid.NONE, actor));
		// Starting from the wall distance means entities behind the first block are never chosen.
		double nearest = start.distanceTo(wall.getLocation());
		LivingEntity target = null;
		Vec3 at = wall.getLocation();
		for (LivingEntity entity : actor.level().getEntitiesOfClass(LivingEntity.class,
				actor.getBoundingBox().expandTowards(actor.getLookAngle().scale(range)).inflate(.5))) {
			if (entity == actor || !entity.isAlive()
					|| entity.isSpectator()) continue;
			Optional<Vec3> intersection = entity.getBoundingBox().inflate(.15).clip(start, end);
			if (intersection.isPresent() && start.distanceTo(intersection.get()) < nearest) {
				nearest = start.distanceTo(intersection.get());
				target = entity;
				at = intersection.get();
			}
		}
		return new Aim(at, wall, target);
	}

	/**
	 * An enemy is any other living, non-spectator entity not allied to the caster; players count
	 * only when the caster may harm them under PvP rules.
	 */
	private static boolean enemy(net.minecraft.world.entity.player.Player actor, LivingEntity target) {
		return target != actor && target.isAlive()
				&& !target.isSpectator()
				&& !actor.isAlliedTo(target)
				&& (!(target instanceof net.minecraft.world.entity.player.Player player) || actor.canHarmPlayer(
						player));
	}

	/**
	 * Enemies within the sphere around at that the caster can see, at most 12; visibility is from
	 * the caster, not from the point.
	 */
	private static List<LivingEntity> nearby(net.minecraft.server.level.ServerPlayer actor,
			Vec3 at, double radius) {
		return actor.serverLevel()
				.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius),
						other -> enemy(actor,
								other) && other.distanceToSqr(at) <= radius * radius
								&& actor.hasLineOfSight(other))
				.stream()
				.limit(12)
				.toList();
	}

	/**
	 * Adds velocity directed away from a point, with the vertical part raised to at least 0.1 so
	 * targets always lift a little. Server-side velocity changes on a player are not applied on
	 * the client unless a motion packet is sent, so one is sent explicitly.
	 */
	private static void push(LivingEntity target, Vec3 away, double strength) {
		Vec3 motion = target.position().subtract(away)
				.normalize()
				.scale(strength);
		target.setDeltaMovement(target.getDeltaMovement()
				.add(motion.x,
						Math.max(.1, motion.y),
						motion.z));
		target.hasImpulse = true;
		if (target instanceof net.minecraft.server.level.ServerPlayer player)
			player.connection
					.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
	}

	/**
	 * All spell effects are non-ambient with particles shown.
	 */
	private static void effect(LivingEntity target, Holder<MobEffect> effect, int ticks,
			int amplifier) {
		target.addEffect(new MobEffectInstance(effect, ticks, amplifier, false, true));
	}

	/**
	 * Shared numbers: radius = min(6, 2 + power × 0.5) and duration = 120 + power × 50 ticks, so
	 * power 2.9 gives radius 3.45 and 265 ticks. targets is gathered once around the aim point
	 * before the switch. hit is true only when the aimed entity is an enemy.
	 */
	private static void cast(net.minecraft.server.level.ServerPlayer actor, ItemStack stack,
			Rule rule, Set<String> tags, Aim aim, double power) {
		ServerLevel level = actor.serverLevel();
		double radius = Math.min(6, 2 + power * .5);
		int duration = (int) (120 + power * 50);
		LivingEntity target = aim.target();
		boolean hit = target != null && enemy(actor, target);
		List<LivingEntity> targets = nearby(actor, aim.at(), radius);
		switch (rule.id()) {
			case "native" -> {
				List<BehaviorResolver.Contribution> sources = BehaviorResolver
						.resolve(stack, level.getServer());
				// The trigger reflects the aim: an enemy hit acts as a melee hit, a block hit as
				// block use, and anything else as plain activation.
				BehaviorEvents.Trigger trigger = hit
						? BehaviorEvents.Trigger.MELEE_HIT
						: (aim.block().getType() == HitResult.Type.BLOCK
								? BehaviorEvents.Trigger.USE_BLOCK
								: BehaviorEvents.Trigger.ACTIVATE);
				BehaviorEvents.Context context = new BehaviorEvents.Context(
						level, actor, actor, target, aim.at(), trigger, stack, aim.block());
				BehaviorEvents.run(context, sources);
				// Passive native effects are re-run on the caster alone.
				List<BehaviorResolver.Contribution> passive = sources.stream()
						.map(source -> new BehaviorResolver.Contribution(source.material(),
								source.weight(),
								new BehaviorAnalysis.Profile(source.profile().effects()
										.stream()
										.filter(effect -> effect.kind() == BehaviorAnalysis.Kind.NATIVE
												&& effect.passive())
										.toList(),
										List.of())))
						.toList();
				// The passive pass has no target and centres on the caster, so passive native
				// effects apply to the caster alone.
				BehaviorEvents
						.run(new BehaviorEvents.Context(level, actor, actor, null,
								actor.position(), BehaviorEvents.Trigger.PASSIVE, stack),
								passive);
				effect(actor, MobEffects.ABSORPTION, duration, 0);
			}
			case "soul_walk" -> {
				effect(actor, MobEffects.MOVEMENT_SPEED, duration,
						power >= 4 ? 2 : 1);
				effect(actor, MobEffects.INVISIBILITY, duration, 0);
			}
			// A missing charge counts as full (100); each cast adds 25 + power × 6 capped at 100,
			// so 40 with power 2.9 becomes 82.4.
			case "charge" -> {
				net.minecraft.nbt.CompoundTag memory = actor.getPersistentData();
				double charge = memory.contains("calrobex:flight_charge")
						? memory.getDouble("calrobex:flight_charge")
						: 100;
				memory.putDouble("calrobex:flight_charge",
						Math.min(100, charge + 25 + power * 6));
				effect(actor, MobEffects.DIG_SPEED, duration, power >= 4 ? 1 : 0);
			}
			// Removing by id first is needed because adding a modifier whose id is already applied
			// throws. The amount is min(1, 0.6 + power × 0.08), full resistance from power 5. The
			// expiry is recorded only when the attribute exists.
			case "anchor" -> {
				net.minecraft.world.entity.ai.attributes.AttributeInstance resistance = actor
						.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE);
				if (resistance != null) {
					resistance.removeModifier(ANCHOR);
					resistance.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
							ANCHOR, Math.min(1, .6 + power * .08),
							net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
					ANCHORS.put(actor, level.getGameTime()
							+ duration);
				}
				effect(actor, MobEffects.DAMAGE_RESISTANCE, duration, 0);
			}
			// Barrier gives absorption III and resistance II; fortify gives absorption I, or II
			// from power 4, plus resistance I.
			case "fortify", "barrier" -> {
				boolean barrier = rule.id().equals("barrier");
				effect(actor, MobEffects.ABSORPTION, duration,
						barrier ? 2 : (power >= 4 ? 1 : 0));
				effect(actor, MobEffects.DAMAGE_RESISTANCE, duration,
						barrier ? 1 : 0);
			}
			// Launches along the horizontal look direction at 0.9 + min(0.8, power × 0.12) while
			// keeping a quarter of the current motion. Looking straight up or down leaves no
			// horizontal part, so only the 0.1 lift applies.
			case "dash" -> {
				Vec3 forward = actor.getLookAngle()
						.multiply(1, 0, 1)
						.normalize()
						.scale(.9 + Math.min(.8, power * .12));
				actor.setDeltaMovement(actor.getDeltaMovement()
						.scale(.25)
						.add(forward.x, .1, forward.z));
				actor.hasImpulse = true;
				actor.connection.send(
						new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(actor));
				effect(actor, MobEffects.SLOW_FALLING, 50, 0);
			}
			case "float" -> {
				// Levitation lasts 30 + power × 10 ticks, and the longer slow falling lets the
				// caster drift down afterwards.
				effect(actor, MobEffects.LEVITATION, (int) (30 + power * 10), 0);
				effect(actor, MobEffects.SLOW_FALLING, duration, 0);
			}
			// Lowers armor by min(8, 2 + power), for example 4.9 at power 2.9. The modifier is
			// replaced rather than stacked on recast, and its removal time is recorded in SCOURED.
			// Each target also takes 1 + power magic damage.
			case "grind" -> {
				for (LivingEntity other : targets) {
					net.minecraft.world.entity.ai.attributes.AttributeInstance armor = other
							.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR);
					if (armor != null) {
						armor.removeModifier(GRIND);
						armor.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
								GRIND, -Math.min(8, 2 + power),
								net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
						SCOURED.put(other, level.getGameTime() + duration);
					}
					other.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
				}
			}
			// Deals 2 + power × 1.4 damage, plus 2 more on frozen targets, and slows for half the
			// duration.
			case "splinter" -> {
				for (LivingEntity other : targets) {
					other.hurt(level.damageSources().indirectMagic(null, actor),
							(float) (2 + power * 1.4
									+ (other.getTicksFrozen() > 0 ? 2 : 0)));
					effect(other, MobEffects.MOVEMENT_SLOWDOWN, duration / 2, 0);
				}
			}
			// Fire is placed in the air block next to the hit face, within at most 2 blocks.
			case "kindle" -> {
				if (hit) {
					target.igniteForSeconds((float) (3 + power));
					target.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
				}
				if (aim.block().getType() == HitResult.Type.BLOCK)
					ignite(actor,
							Vec3.atCenterOf(aim.block()
									.getBlockPos()
									.relative(aim.block()
											.getDirection())),
							Math.min(2, radius));
			}
			// Clears the caster's own fire and fire blocks around the aim point. Targets standing
			// in water or rain take 3 + power × 1.5, and every target gets weakness.
			case "drying" -> {
				actor.clearFire();
				clearFire(actor, aim.at(), radius);
				for (LivingEntity other : targets) {
					if (other.isInWaterOrRain())
						other.hurt(level.damageSources().indirectMagic(null, actor), (float) (3 + power * 1.5));
					effect(other, MobEffects.WEAKNESS, duration, 0);
				}
			}
			// These material spells are handled entirely by TagMaterialMechanics, which also
			// vetted them in canCast.
			case "platinum_extend", "ruby_transfer", "emerald_trade", "invar_clear", "cobalt_repair",
					"aluminum_items", "salt_healing" -> TagMaterialMechanics
							.cast(actor, rule.id(), aim.at(), target, power);
			// Steals the first beneficial effect in the target's active-effect iteration order and
			// turns it into absorption for the caster; a target with none is weakened for half the
			// duration instead.
			case "dispel" -> {
				if (hit) {
					Optional<MobEffectInstance> stolen = target.getActiveEffects().stream()
							.filter(active -> active.getEffect().value().isBeneficial())
							.findFirst();
					if (stolen.isPresent()) {
						target.removeEffect(stolen.get().getEffect());
						effect(actor, MobEffects.ABSORPTION, duration, power >= 3 ? 1 : 0);
						beam(level, target.getEyePosition(), actor.getEyePosition(),
								net.minecraft.core.particles.ParticleTypes.ENCHANT);
					}
					else effect(target, MobEffects.WEAKNESS, duration / 2, 0);
				}
			}
			case "stasis" -> {
				if (hit) {
					// Levitation is capped at 80 ticks and slow falling at 160, while horizontal
					// motion is cut to a fifth.
					effect(target, MobEffects.LEVITATION, (int) Math.min(80, 25 + power * 12), 0);
					effect(target, MobEffects.SLOW_FALLING, (int) Math.min(160, 85 + power * 12), 0);
					target.setDeltaMovement(target.getDeltaMovement().multiply(.2, 1, .2));
					target.hasImpulse = true;
					if (target instanceof net.minecraft.server.level.ServerPlayer player)
						player.connection.send(
								new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
				}
			}
			case "hot_armor" -> {
				if (hit) {
					// The bonus is 20% of the target's armor value capped at 6, so armor 20 adds
					// 4; only armored targets are also set on fire and given mining fatigue.
					double armor = Math.min(6, target.getArmorValue() * .2);
					target.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power + armor));
					if (armor > 0) {
						target.igniteForSeconds((float) Math.min(6, power));
						effect(target, MobEffects.DIG_SLOWDOWN, duration, 0);
					}
				}
			}
			// Pulls only toward a solid block hit with no entity in the way that is more than 2
			// blocks away (squared distance 4). Upward pull is clamped to 0.65, and fall distance
			// is capped at 2 to soften the landing.
			case "grapple" -> {
				if (aim.target() == null && aim.block().getType() == HitResult.Type.BLOCK
						&& actor.distanceToSqr(aim.at()) > 4) {
					Vec3 pull = aim.at().subtract(actor.getEyePosition()).normalize()
							.scale(Math.min(1.2, .5 + power * .1));
					actor.setDeltaMovement(actor.getDeltaMovement().scale(.3)
							.add(pull.x, Math.clamp(pull.y, -.5, .65), pull.z));
					actor.fallDistance = Math.min(actor.fallDistance, 2);
					actor.hasImpulse = true;
					actor.connection
							.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(
									actor));
					beam(level, actor.getEyePosition(), aim.at(),
							net.minecraft.core.particles.ParticleTypes.CLOUD);
				}
			}
			case "sonar" -> {
				if (actor.isUnderWater()) effect(actor, MobEffects.CONDUIT_POWER, duration, 0);
				// The radius is min(12, 5 + power × 2) around the caster, and only enemies in
				// water or rain are revealed.
				for (LivingEntity other : nearby(actor, actor.position(), Math.min(12, 5 + power * 2))) {
					if (other.isInWaterOrRain()) {
						effect(other, MobEffects.GLOWING, duration, 0);
						beam(level, actor.getEyePosition(), other.getEyePosition(),
								net.minecraft.core.particles.ParticleTypes.BUBBLE);
					}
				}
			}
			// Field radius is min(5, 2 + power × 0.4); putting into FIELDS replaces any field the
			// caster already had.
			case "shelter", "smoke" -> {
				boolean smoke = rule.id().equals("smoke");
				// Shelter only forms in daylight under open sky.
				if (smoke || level.isDay() && level.canSeeSky(BlockPos.containing(aim.at())))
					FIELDS.put(actor, new Field(level.dimension(), aim.at(), Math.min(5, 2 + power * .4),
							level.getGameTime() + duration, smoke));
			}
			case "burning_blast", "frost_blast", "poison_blast", "blast" -> {
				// ExplosionInteraction.NONE keeps terrain intact. Radius is min(4, 1.2 + power ×
				// 0.5), 2.65 at power 2.9, and the caster is credited as the attacker.
				level.explode(null, level.damageSources().explosion(null, actor), null, aim.at(),
						(float) Math.min(4, 1.2 + power * .5), false,
						net.minecraft.world.level.Level.ExplosionInteraction.NONE);
				if (rule.id().equals("frost_blast")) {
					for (LivingEntity other : targets) {
						// Frozen ticks grow by 80 × power, capped at 300.
						other.setTicksFrozen(Math.min(300, other.getTicksFrozen() + (int) (80 * power)));
						effect(other, MobEffects.MOVEMENT_SLOWDOWN, duration, 1);
					}
				}
				if (rule.id().equals("poison_blast"))
					for (LivingEntity other : targets)
						effect(other, MobEffects.POISON, duration, 0);
				if (rule.id().equals("burning_blast"))
					ignite(actor, aim.at(), Math.min(3, radius));
			}
			case "blink" -> blink(actor, aim.at());
			case "gravity" -> {
				for (LivingEntity other : targets) {
					// Each target is drawn toward the aim point at 0.35 + power × 0.05 and slowed.
					other.setDeltaMovement(other.getDeltaMovement().add(aim.at().subtract(other.position())
							.normalize().scale(.35 + power * .05)));
					other.hasImpulse = true;
					effect(other, MobEffects.MOVEMENT_SLOWDOWN, duration, 1);
					if (other instanceof net.minecraft.server.level.ServerPlayer player)
						player.connection.send(
								new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
				}
			}
			// Reverses up to 12 visible projectiles near the caster that are moving and not
			// already the caster's, nudges them along the look direction, and makes the caster
			// their owner.
			case "mirror", "deflect" -> {
				int count = 0;
				for (net.minecraft.world.entity.projectile.Projectile projectile : level.getEntitiesOfClass(
						net.minecraft.world.entity.projectile.Projectile.class,
						actor.getBoundingBox().inflate(radius + 1))) {
					if (count >= 12) break;
					if (projectile.getOwner() == actor
							|| projectile.getDeltaMovement().lengthSqr() < .01
							|| !actor.hasLineOfSight(projectile))
						continue;
					projectile.setOwner(actor);
					projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-1)
							.add(actor.getLookAngle().scale(.2)));
					projectile.hasImpulse = true;
					count++;
				}
				if (rule.id().equals("mirror"))
					effect(actor, MobEffects.ABSORPTION, duration / 2, power >= 4 ? 1 : 0);
			}
			case "garden" -> {
				// When the hit block is not a crop but the one above it is, as with farmland under
				// a crop, the centre moves up so the 3×3 harvest covers the crop layer.
				BlockPos center = aim.block().getBlockPos();
				if (!(level.getBlockState(center)
						.getBlock() instanceof net.minecraft.world.level.block.CropBlock)
						&& level.getBlockState(center.above())
								.getBlock() instanceof net.minecraft.world.level.block.CropBlock)
					center = center.above();
				if (aim.block().getType() == HitResult.Type.BLOCK)
					for (int x = -1; x <= 1; x++)
						for (int z = -1; z <= 1; z++) {
							BlockPos pos = center.offset(x, 0, z);
							if (level.hasChunkAt(pos) && level.mayInteract(actor, pos)) {
								BlockState state = level.getBlockState(pos);
								// Only fully grown crops are broken, through the player's game
								// mode, so drops and break permissions follow normal player
								// breaking.
								if (state.getBlock() instanceof net.minecraft.world.level.block.CropBlock crop
										&& crop.isMaxAge(state))
									actor.gameMode.destroyBlock(pos);
							}
						}
				// Up to 32 drops around the aim point that are unclaimed or meant for the caster
				// and in view are flung toward the caster's eyes.
				for (net.minecraft.world.entity.item.ItemEntity drop : level.getEntitiesOfClass(
						net.minecraft.world.entity.item.ItemEntity.class,
						new AABB(aim.at(), aim.at()).inflate(radius)).stream().limit(32).toList()) {
					if ((drop.getTarget() == null || drop.getTarget().equals(actor.getUUID()))
							&& actor.hasLineOfSight(drop)) {
						drop.setDeltaMovement(actor.getEyePosition().subtract(drop.position()).normalize()
								.scale(.8));
						drop.hasImpulse = true;
					}
				}
				grow(actor, aim, 2, tags, power);
			}
			case "storm", "chain", "arc" -> {
				if (hit) {
					target.hurt(level.damageSources().indirectMagic(null, actor), (float) (2 + power * 1.6));
					effect(target, MobEffects.MOVEMENT_SLOWDOWN, 30, 0);
					// Extra jumps: arc gets 2 with magnetic and none otherwise, chain and storm
					// get 4. The post-decrement tests before counting down, so a limit of 2 hits
					// exactly two extra targets.
					int limit = rule.id().equals("arc") ? tags.contains("magnetic") ? 2 : 0 : 4;
					for (LivingEntity other : targets)
						if (other != target && limit-- > 0) {
							other.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
							effect(other, MobEffects.GLOWING, duration, 0);
							beam(level, target.getEyePosition(), other.getEyePosition(),
									net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK);
						}
					// Storm also pushes every entity in targets away from the caster, the primary
					// target included when it is in range.
					if (rule.id().equals("storm"))
						for (LivingEntity other : targets)
							push(other, actor.position(), .3 + power * .08);
				}
			}
			case "thermal" -> {
				for (LivingEntity other : targets) {
					// Stored cold and heat add to the damage: frozen ticks / 100 plus 2 when
					// burning, capped at 4. 140 frozen ticks while burning give 3.4. Both
					// conditions are then cleared.
					double existing = other.getTicksFrozen() / 100.0 + (other.isOnFire() ? 2 : 0);
					other.hurt(level.damageSources().indirectMagic(null, actor),
							(float) (2 + power + Math.min(4, existing)));
					other.clearFire();
					other.setTicksFrozen(0);
					effect(other, MobEffects.MOVEMENT_SLOWDOWN, duration, 1);
				}
			}
			case "siphon" -> {
				// Healing of min(3, power) happens only when the damage was actually applied.
				if (hit && target.hurt(level.damageSources().indirectMagic(null, actor), (float) (2 + power)))
					actor.heal((float) Math.min(3, power));
				if (hit)
					effect(target, MobEffects.WEAKNESS, duration, 0);
			}
			// Bloom grows in a radius of 3, growth in a radius of 2.
			case "bloom", "growth" -> grow(actor, aim, rule.id().equals("bloom") ? 3 : 2, tags, power);
			case "banish" -> {
				if (hit) {
					// Undead take 4 + power × 2 and are knocked back and weakened; other targets
					// take 1 + power. A miss grants the caster night vision.
					boolean undead = target.getType()
							.is(EntityTypeTags.UNDEAD);
					target.hurt(level.damageSources().indirectMagic(null, actor),
							(float) (undead ? 4 + power * 2 : 1 + power));
					if (undead) {
						push(target, actor.position(), .6);
						effect(target, MobEffects.WEAKNESS, duration, 1);
					}
				}
				else effect(actor, MobEffects.NIGHT_VISION, 220, 0);
			}
			case "prism", "shard", "arcane" -> {
				if (hit) {
					target.hurt(level.damageSources().indirectMagic(null, actor),
							(float) (2 + power * 1.5));
					if (rule.id().equals("prism")) {
						// Prism hits at most two targets other than the primary, each with a beam
						// from the impact point.
						int count = 0;
						for (LivingEntity other : targets)
							if (other != target && count++ < 2) {
								other.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
								beam(level, aim.at(), other.getEyePosition(),
										net.minecraft.core.particles.ParticleTypes.END_ROD);
							}
					}
					if (rule.id().equals("arcane"))
						effect(target, MobEffects.WEAKNESS, duration, 0);
				}
			}
			case "frost", "venom", "hex", "dust", "bind", "snare", "bramble" -> {
				for (LivingEntity other : targets) {
					// Slowness is level III for snare or for fibrous with sticky tags, otherwise
					// level II, applied to every target before the per-spell extras.
					int amplifier = (rule.id().equals("snare") || (tags.contains("fibrous") && tags.contains("sticky")))
							? 2
							: 1;
					effect(other, MobEffects.MOVEMENT_SLOWDOWN, duration, amplifier);
					if (rule.id().equals("frost")) {
						// Aquatic frost adds 1.5 times the freeze: power 2 gives 240 ticks, capped
						// at 300. Only the aimed target takes direct damage.
						other.setTicksFrozen(Math.min(300, other.getTicksFrozen()
								+ (int) (80 * power * (tags.contains("aquatic") ? 1.5 : 1))));
						if (hit && other == target)
							other.hurt(level.damageSources().indirectMagic(null, actor), (float) power);
					}
					if (rule.id().equals("hex"))
						effect(other, MobEffects.WEAKNESS, duration, 0);
					if (rule.id().equals("venom"))
						effect(other, MobEffects.POISON, duration, 0);
					if (rule.id().equals("dust"))
						effect(other, MobEffects.BLINDNESS, duration / 2, 0);
					if (rule.id().equals("snare") || rule.id().equals("bramble"))
						other.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
				}
			}
			case "flame" -> {
				if (hit) {
					target.igniteForSeconds((float) (2 + power));
					target.hurt(level.damageSources().indirectMagic(null, actor), (float) (1 + power));
				}
				if (aim.block().getType() == HitResult.Type.BLOCK)
					ignite(actor, Vec3.atCenterOf(aim.block().getBlockPos().relative(aim.block().getDirection())),
							1);
			}
			case "mend", "solar" -> {
				// Solar needs daylight and open sky above the caster; otherwise it grants night
				// vision, and break leaves the switch, so particles and sound still play.
				if (rule.id().equals("solar") && (!level.isDay() || !level.canSeeSky(actor.blockPosition()))) {
					effect(actor, MobEffects.NIGHT_VISION, 220, 0);
					break;
				}
				// Healing goes to an allied target or any aimed player, and otherwise to the
				// caster.
				LivingEntity recipient = target != null
						&& (actor.isAlliedTo(target) || target instanceof net.minecraft.world.entity.player.Player)
								? target
								: actor;
				recipient.heal((float) (1 + power));
				if (tags.contains("regrowth") && tags.contains("sunfed") && level.isDay())
					recipient.heal(1);
			}
			case "cleanse" -> {
				actor.removeEffect(MobEffects.POISON);
				actor.removeEffect(MobEffects.WITHER);
				actor.removeEffect(MobEffects.WEAKNESS);
				actor.clearFire();
				actor.setTicksFrozen(0);
				effect(actor, MobEffects.REGENERATION, duration, 0);
			}
			case "ward", "stone" -> {
				effect(actor, MobEffects.ABSORPTION, duration,
						(power >= 4 || (tags.contains("braced") && tags.contains("warding"))) ? 1 : 0);
				effect(actor, MobEffects.DAMAGE_RESISTANCE, (int) (80 + power * 30), 0);
				for (LivingEntity other : nearby(actor, actor.position(), radius))
					push(other, actor.position(), .35);
			}
			case "thaw" -> {
				actor.setTicksFrozen(0);
				effect(actor, MobEffects.DAMAGE_RESISTANCE, duration, 0);
			}
			case "warmth", "weather" -> {
				actor.clearFire();
				actor.setTicksFrozen(0);
				effect(actor, rule.id().equals("warmth") ? MobEffects.FIRE_RESISTANCE : MobEffects.WATER_BREATHING,
						duration, 0);
				if (rule.id().equals("weather"))
					effect(actor, MobEffects.SLOW_FALLING, duration, 0);
			}
			case "mark" -> {
				// Glowing lasts twice as long with luminous and revealing tags, and the caster
				// sees in the dark for 220 ticks longer than that.
				for (LivingEntity other : targets)
					effect(other, MobEffects.GLOWING,
							duration * (tags.contains("luminous") && tags.contains("revealing") ? 2 : 1),
							0);
				effect(actor, MobEffects.NIGHT_VISION, 220 + duration, 0);
			}
			case "haste" -> {
				effect(actor, MobEffects.DIG_SPEED, duration, power >= 4 ? 1 : 0);
				effect(actor, MobEffects.MOVEMENT_SPEED, duration, 0);
			}
			case "cushion" -> effect(actor, MobEffects.SLOW_FALLING, duration, 0);
			case "spring", "spring_wind" -> {
				// Horizontal speed scales with 0.6 + power × 0.12 and lift is 0.55 + min(0.4,
				// power × 0.08); fall distance resets so the jump cannot add fall damage.
				Vec3 velocity = actor.getLookAngle().multiply(.6 + power * .12, 0, .6 + power * .12);
				actor.setDeltaMovement(actor.getDeltaMovement().add(velocity.x, .55 + Math.min(.4, power * .08),
						velocity.z));
				actor.fallDistance = 0;
				actor.hasImpulse = true;
				actor.connection
						.send(new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(actor));
				effect(actor, MobEffects.SLOW_FALLING, rule.id().equals("spring_wind") ? duration : 40, 0);
			}
			case "magnet" -> {
				int collected = 0;
				for (net.minecraft.world.entity.item.ItemEntity drop : level.getEntitiesOfClass(
						net.minecraft.world.entity.item.ItemEntity.class,
						actor.getBoundingBox().inflate(4 + radius))) {
					// Pulls at most 64 drops that are unclaimed or meant for the caster and in
					// view; a conductive tag also drags an enemy target toward the caster.
					if (collected >= 64) break;
					if (drop.getTarget() != null && !drop.getTarget().equals(actor.getUUID()))
						continue;
					if (!actor.hasLineOfSight(drop)) continue;
					drop.setDeltaMovement(actor.getEyePosition().subtract(drop.position()).normalize()
							.scale(.6 + power * .08));
					drop.hasImpulse = true;
					collected++;
				}
				if (hit && tags.contains("conductive")) {
					target.setDeltaMovement(target.getDeltaMovement()
							.add(actor.position().subtract(target.position()).normalize().scale(.35)));
					target.hasImpulse = true;
					if (target instanceof net.minecraft.server.level.ServerPlayer player)
						player.connection.send(
								new net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket(player));
				}
			}
			case "tide", "sponge" -> {
				actor.clearFire();
				// Tide also gives water breathing and pushes nearby enemies while putting out
				// their fire; both spells douse fire blocks around the aim point.
				if (rule.id().equals("tide")) {
					effect(actor, MobEffects.WATER_BREATHING, duration, 0);
					for (LivingEntity other : targets) {
						other.clearFire();
						push(other, actor.position(), .45 + power * .08);
					}
				}
				clearFire(actor, aim.at(), radius);
			}
			case "gust", "pulse" -> {
				for (LivingEntity other : targets) {
					// Push strength is 0.3 + power × 0.1, and gust adds a brief lift on each
					// target plus slow falling for the caster.
					push(other, actor.position(), .3 + power * .1);
					if (rule.id().equals("gust"))
						effect(other, MobEffects.LEVITATION, 10, 0);
				}
				if (rule.id().equals("gust"))
					effect(actor, MobEffects.SLOW_FALLING, duration, 0);
			}
		}
		// Luminous with revealing tags adds long glowing to any enemy hit, whatever the spell.
		if (tags.contains("luminous") && tags.contains("revealing") && hit)
			effect(target, MobEffects.GLOWING, duration * 2, 0);
		net.minecraft.core.particles.SimpleParticleType particles = switch (rule.id()) {
			case "flame", "kindle", "burning_blast" -> net.minecraft.core.particles.ParticleTypes.FLAME;
			case "arc", "chain", "storm" -> net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK;
			case "growth", "bloom", "mend", "cleanse", "solar" -> net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER;
			case "frost", "tide", "sponge", "drying" -> net.minecraft.core.particles.ParticleTypes.SNOWFLAKE;
			case "soul_walk" -> net.minecraft.core.particles.ParticleTypes.SOUL;
			default -> net.minecraft.core.particles.ParticleTypes.END_ROD;
		};
		// Ray spells draw a particle beam from just in front of the caster's eyes to the impact
		// point.
		boolean ray = java.util.Set
				.of("flame", "kindle", "grind", "arc", "chain", "storm", "prism", "shard", "arcane")
				.contains(rule.id());
		// Self-targeted spells show their particles at the caster.
		boolean self = java.util.Set.of("cleanse", "ward", "stone", "thaw", "warmth", "weather", "haste", "cushion",
				"spring", "spring_wind", "magnet", "sonar", "solar", "mirror", "deflect",
				"cobalt_repair", "invar_clear", "emerald_trade", "anchor", "fortify", "barrier", "float",
				"dash",
				"soul_walk", "charge", "native")
				.contains(rule.id())
				|| (rule.id().equals("platinum_extend")
						&& (target == null || !actor.isAlliedTo(target) && !(target instanceof Player)))
				|| (rule.id().equals("mend")
						&& (target == null || !actor.isAlliedTo(target) && !(target instanceof Player)));
		// Self spells, and platinum_extend or mend without an allied or player target, show
		// particles at the caster's chest height instead of the aim point.
		Vec3 visualAt = self ? actor.position().add(0, 1, 0) : aim.at();
		if (ray) beam(level, actor.getEyePosition().add(actor.getLookAngle().scale(.5)), visualAt, particles);
		level.sendParticles(particles, visualAt.x, visualAt.y, visualAt.z, 12, .3, .3, .3, .02);
		// The chime's pitch varies randomly between 1.0 and 1.4.
		level.playSound(null, actor.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, actor.getSoundSource(), .6f,
				(float) (1 + level.random.nextDouble() * .4));
	}

	/**
	 * Draws count + 1 particles along the segment, two per block of length, at least 1 and at most
	 * 48. A 10-block beam gives 21 points, and beams beyond 24 blocks still span the full line but
	 * more sparsely.
	 */
	private static void beam(ServerLevel level, Vec3 from, Vec3 to,
			net.minecraft.core.particles.SimpleParticleType particles) {
		double length = Math.min(40, from.distanceTo(to));
		int count = Math.min(48, Math.max(1, (int) (length * 2)));
		for (int index = 0; index <= count; index++) {
			Vec3 at = from.lerp(to, (double) index / count);
			level.sendParticles(particles, at.x, at.y, at.z, 1, .015, .015, .015, 0);
		}
	}

	/**
	 * The direction is measured from the eyes but applied from the feet, and distance is capped at
	 * 24. Steps start 0.8 short of the target and fall back by 0.5 down to 1, so a target 10
	 * blocks away tries 9.2, 8.7, … 1.2. When no step fits, the caster stays put.
	 */
	private static void blink(net.minecraft.server.level.ServerPlayer actor, Vec3 at) {
		Vec3 start = actor.position();
		Vec3 direction = at.subtract(actor.getEyePosition());
		double distance = Math.min(24, direction.length());
		direction = direction.normalize();
		// Walk back from the farthest point until a free, dry spot is found.
		for (double step = Math.max(0, distance - .8); step >= 1; step -= .5) {
			Vec3 destination = start.add(direction.scale(step));
			BlockPos pos = BlockPos.containing(destination);
			// Steps in unloaded chunks, outside the world border, or where the body would leave
			// the build height are skipped.
			if (!actor.serverLevel().hasChunkAt(pos)
					|| !actor.serverLevel().getWorldBorder().isWithinBounds(pos) || destination.y < actor.level()
							.getMinBuildHeight()
					|| destination.y + actor.getBbHeight() >= actor.level()
							.getMaxBuildHeight())
				continue;
			AABB box = actor.getBoundingBox().move(destination.subtract(start));
			if (actor.serverLevel().noCollision(actor, box) && !actor.serverLevel().containsAnyLiquid(box)) {
				EntityTeleportEvent.EnderEntity event = new EntityTeleportEvent.EnderEntity(actor,
						destination.x, destination.y, destination.z);
				// The ender teleport event lets other listeners cancel the blink or move its
				// destination.
				if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
				actor.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
				actor.fallDistance = 0;
				effect(actor, MobEffects.SLOW_FALLING, 40, 0);
				return;
			}
		}
	}

	/**
	 * At most min(24, 4 + power × 3, plus 3 for sunfed in daytime) blocks change, so power 2.9
	 * allows 12. Candidates fill a (2r+1)×3×(2r+1) box, nearest first. Nothing happens unless a
	 * block was hit.
	 */
	private static void grow(net.minecraft.server.level.ServerPlayer actor, Aim aim, int radius,
			Set<String> tags, double power) {
		ServerLevel level = actor.serverLevel();
		BlockPos center = aim.block().getBlockPos();
		if (aim.block().getType() != HitResult.Type.BLOCK) return;
		int changed = 0;
		int limit = (int) Math.min(24,
				4 + power * 3 + (tags.contains("sunfed") && level.isDay() ? 3 : 0));
		List<BlockPos> positions = java.util.stream.StreamSupport.stream(BlockPos.betweenClosed(
				center.offset(-radius, -1, -radius),
				center.offset(radius, 1, radius)).spliterator(), false)
				.map(BlockPos::immutable)
				.sorted(Comparator.comparingDouble(pos -> pos.distSqr(center)))
				.toList();
		for (BlockPos pos : positions) {
			if (changed >= limit) break;
			if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)
					|| !level.mayInteract(actor, pos)) continue;
			BlockState state = level.getBlockState(pos);
			// With an aquatic tag, dry farmland is fully moistened instead of bonemealed, and that
			// counts toward the limit.
			if (tags.contains("aquatic") && state.getBlock() instanceof net.minecraft.world.level.block.FarmBlock
					&& state.getValue(net.minecraft.world.level.block.FarmBlock.MOISTURE) < 7) {
				level.setBlock(pos, state.setValue(net.minecraft.world.level.block.FarmBlock.MOISTURE, 7), Block.UPDATE_ALL);
				changed++;
			}
			else if (state.getBlock() instanceof BonemealableBlock growable
					&& growable.isValidBonemealTarget(level, pos, state)
					&& BoneMealItem.applyBonemeal(Items.BONE_MEAL.getDefaultInstance(), level, pos, actor)) {
				level.levelEvent(1505, pos, 0);
				changed++;
			}
		}
	}

	/**
	 * Sets enemies in the radius on fire for 6 seconds. It then places fire in up to 16 empty
	 * blocks within the sphere, where fire can survive and the caster may build.
	 */
	private static void ignite(net.minecraft.server.level.ServerPlayer actor, Vec3 at, double radius) {
		ServerLevel level = actor.serverLevel();
		for (LivingEntity target : nearby(actor, at, radius))
			target.igniteForSeconds(6);
		BlockPos center = BlockPos.containing(at);
		int reach = (int) Math.ceil(radius);
		int placed = 0;
		for (int x = -reach; x <= reach; x++)
			for (int y = -reach; y <= reach; y++)
				for (int z = -reach; z <= reach; z++) {
					BlockPos pos = center.offset(x, y, z);
					if (placed >= 16 || pos.distSqr(center) > radius * radius
							|| !level.hasChunkAt(pos)
							|| !level.getWorldBorder().isWithinBounds(pos)
							|| !level.mayInteract(actor, pos)
							|| !level.isEmptyBlock(pos))
						continue;
					var fire = net.minecraft.world.level.block.BaseFireBlock.getState(level, pos);
					if (!fire.canSurvive(level, pos)) continue;
					var snapshot = net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(),
							level, pos);
					// Placement goes through the block-place event so protection mods can veto it.
					if (net.neoforged.neoforge.event.EventHooks.onBlockPlace(actor, snapshot,
							net.minecraft.core.Direction.UP)) continue;
					level.setBlock(pos, fire, Block.UPDATE_ALL);
					placed++;
				}
	}

	/**
	 * Breaks at most 16 fire blocks in a square of the rounded-up radius and only one layer above
	 * and below the centre. Breaking goes through the caster's game mode, so refused breaks are
	 * not counted.
	 */
	private static void clearFire(net.minecraft.server.level.ServerPlayer actor, Vec3 at, double radius) {
		BlockPos center = BlockPos.containing(at);
		int reach = (int) Math.ceil(radius);
		int changed = 0;
		for (int x = -reach; x <= reach; x++)
			for (int y = -1; y <= 1; y++)
				for (int z = -reach; z <= reach; z++) {
					BlockPos pos = center.offset(x, y, z);
					if (changed >= 16 || !actor.serverLevel().hasChunkAt(pos)
							|| !actor.serverLevel().mayInteract(actor, pos))
						continue;
					if (actor.serverLevel().getBlockState(pos).is(net.minecraft.tags.BlockTags.FIRE)
							&& actor.gameMode.destroyBlock(pos))
						changed++;
				}
	}
}
