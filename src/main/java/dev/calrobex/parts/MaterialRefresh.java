/*
 * Recomputes stored material statistics on items whenever the server's material analysis revision
 * differs from the one stamped on the item, spreading the work over ticks. A player tick handler
 * walks the inventory plus any open container's slots, up to eight per other tick, and stops at
 * the first stack that refresh changes. Scan positions and failed stacks live in weak maps that
 * are emptied when the server stops. refresh either rebuilds an alloy's merged properties from its
 * sources, or rebuilds a part, arrow or assembled item from copies of its stored sources or parts.
 * It then copies components, durability ratio and attribute modifiers onto the existing stack and
 * stamps it with the revision.
 */
package dev.calrobex.parts;

import dev.calrobex.alloy.Alloys;
import dev.calrobex.analysis.MaterialAnalysis;
import dev.calrobex.analysis.MaterialProperties;
import dev.calrobex.analysis.MaterialTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "calrobex")
public final class MaterialRefresh {
  /**
   * Stores each player's scan cursor; weak keys let entries for gone players be collected.
   */
  private static final Map<ServerPlayer, Integer> POSITIONS = new WeakHashMap<>();
  /**
   * Holds stacks whose refresh threw, so they are skipped until the server stops; ItemStack does
   * not override equals, so each entry matches one stack object.
   */
  private static final Set<ItemStack> FAILED = Collections.newSetFromMap(new WeakHashMap<>());
  private static final String REVISION = "material_revision";

  private MaterialRefresh() {}

  @SubscribeEvent
  public static void tick(EntityTickEvent.Post event) {
    if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 2 != 0) {
      return;
    }
    // Scans up to eight slots every other tick, resuming where the previous scan stopped
    int inventory = player.getInventory().getContainerSize();
    // Indices below inventory are player inventory slots and the rest are open-menu slots.
    // Example: a 41-slot inventory with a 63-slot menu gives 104 indices, and a cursor at 100
    // scans 100–103 and then 0–3.
    int slots = inventory + (player.containerMenu != player.inventoryMenu ? player.containerMenu.slots.size() : 0);
    int position = POSITIONS.getOrDefault(player, 0);
    for (int scanned = 0; scanned < Math.min(8, slots); scanned++) {
      int index = Math.floorMod(position++, slots);
      ItemStack stack = index < inventory
          ? player.getInventory().getItem(index)
          : player.containerMenu.getSlot(index - inventory).getItem();
      if (index >= inventory && !player.containerMenu.getSlot(index - inventory).mayPlace(stack)) {
        continue;
      }
      if (FAILED.contains(stack)) {
        continue;
      }
      try {
        // Only one stack is rewritten per call; the cursor has already moved past it, so the next
        // scan resumes after it.
        if (refresh(stack, player.server)) {
          if (index < inventory) {
            player.getInventory().setChanged();
          } else {
            player.containerMenu.getSlot(index - inventory).setChanged();
          }
          break;
        }
      } catch (RuntimeException failure) {
        // Blacklisting logs each failing stack once instead of on every pass over it.
        FAILED.add(stack);
        LoggerFactory.getLogger(MaterialRefresh.class).warn(
            "Could not refresh material statistics for {}", stack.getItem(), failure);
      }
    }
    // Stored modulo the current slot count; floorMod on the next read re-wraps it anyway if the
    // count has changed.
    POSITIONS.put(player, Math.floorMod(position, slots));
  }

  @SubscribeEvent
  public static void stopped(ServerStoppedEvent event) {
    // Emptying both maps keeps entries from this server out of a later start in the same process.
    POSITIONS.clear();
    FAILED.clear();
  }

  /**
   * Returns true only when the stack was changed. It needs a non-empty alloy or material item
   * whose stored data has properties and an outdated revision.
   */
  public static boolean refresh(ItemStack stack, MinecraftServer server) {
    if (stack.isEmpty() || !Alloys.isAlloy(stack) && !VisualParts.isMaterialItem(stack.getItem())) {
      return false;
    }
    CompoundTag old = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    String key = Alloys.isAlloy(stack) ? "alloy" : "calrobex";
    CompoundTag data = old.getCompound(key);
    if (!data.contains("properties")) {
      return false;
    }
    String revision = MaterialAnalysis.get(server).revision;
    // Equal revisions end the work here, which stops the same stack from being rewritten on every
    // scan.
    if (revision.equals(data.getString(REVISION))) {
      return false;
    }
    if (Alloys.isAlloy(stack)) {
      List<ItemStack> materials = Alloys.sources(stack);
      if (materials.isEmpty()) {
        return false;
      }
      LinkedHashMap<String, Double> values = new LinkedHashMap<>();
      LinkedHashSet<String> flags = new LinkedHashSet<>();
      LinkedHashSet<String> common = new LinkedHashSet<>();
      boolean first = true;
      for (ItemStack source : materials) {
        MaterialProperties properties = MaterialProperties.of(source, server);
        // Each numeric property keeps the highest value among the sources, and every flag is
        // collected. Example: hardness 3 and 5 merge to 5.
        properties.values().forEach((name, value) -> values.merge(name, value, Math::max));
        flags.addAll(properties.flags());
        if (first) {
          common.addAll(properties.flags());
          first = false;
        } else {
          common.retainAll(properties.flags());
        }
      }
      // Weakness flags only carry over when every source material has them
      flags.removeIf(flag -> Set.of("powdery", "brittle", "shattering", "porous",
          "water_sensitive", "flammable").contains(flag) && !common.contains(flag));
      data.put("properties", new MaterialProperties(Map.copyOf(values), Set.copyOf(flags)).save());
      ListTag tags = new ListTag();
      materials.stream().flatMap(material -> MaterialTags.direct(material.getItem()).stream())
          .distinct().sorted().forEach(tagName -> tags.add(StringTag.valueOf(tagName)));
      data.put("tags", tags);
      data.putString(REVISION, revision);
      old.put(key, data);
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(old));
      return true;
    }
    // Parts and container sources are copies, and nested alloys are refreshed on those copies, so
    // the stack itself stays untouched until a valid fresh result exists.
    List<ItemStack> originalParts = PartDurability.parts(stack);
    ArrayList<ItemStack> sources = new ArrayList<>(stack.getOrDefault(DataComponents.CONTAINER,
            ItemContainerContents.EMPTY).stream()
        .map(ItemStack::copy).toList());
    for (ItemStack source : sources) {
      if (Alloys.isAlloy(source)) {
        refresh(source, server);
      }
    }
    ItemStack fresh;
    if (!originalParts.isEmpty()) {
      List<ItemStack> parts = originalParts.stream().map(ItemStack::copy).toList();
      for (ItemStack part : parts) {
        refresh(part, server);
      }
      fresh = PartStats.assemble(parts);
    } else if (stack.getItem() instanceof RangedItems.MaterialArrowItem) {
      // Example: the shape arrowhead_arrowshaft_fletching splits into three pieces and needs
      // exactly three sources, matched by position.
      String[] shapes = VisualParts.shape(stack.getItem()).split("_");
      if (shapes.length != sources.size()) {
        return false;
      }
      ArrayList<ItemStack> parts = new ArrayList<>();
      for (int index = 0; index < shapes.length; index++) {
        parts.add(PartStats.part(shapes[index], List.of(sources.get(index)),
            MaterialProperties.of(sources.get(index), server)));
      }
      fresh = PartStats.assemble(parts);
      if (data.contains("remaining_uses")) {
        // Keeps the fraction of uses left. Example: 4 of 8 uses with a new ammo_uses of 10 gives
        // ratio 0.5, and ceil(5.0) stores 5.
        double ratio = data.getInt("remaining_uses") /
            Math.max(1d, data.getCompound("converted").getDouble("ammo_uses"));
        CompoundTag updated = PartStats.data(fresh);
        updated.putInt("remaining_uses", (int) Math.ceil(
            updated.getCompound("converted").getDouble("ammo_uses") *
                Math.clamp(ratio, 0d, 1d)));
        PartStats.write(fresh, updated);
      }
    } else if (sources.isEmpty()) {
      return false;
    } else {
      String shape = VisualParts.shape(stack.getItem());
      // A wrapped handle with two sources is rebuilt from its stored units; any other part uses
      // all sources with the first source's properties.
      fresh = shape.equals("wrappedhandle") && sources.size() == 2
          ? WrappedHandles.create(sources.get(0), sources.get(1), data.getInt("units"), server)
          : PartStats.part(shape, sources,
              MaterialProperties.of(sources.getFirst(), server));
      if (data.contains("part_damage")) {
        // Damage carries over as a ratio capped below 1. Example: 30 of 60 with a new maximum of
        // 100 stores 50.
        double ratio = PartDurability.damage(stack) / Math.max(1d, PartDurability.maximum(stack));
        CompoundTag updated = PartStats.data(fresh);
        updated.putDouble("part_damage", Math.clamp(ratio, 0d, 0.999999d) *
            PartDurability.maximum(fresh));
        PartStats.write(fresh, updated);
      }
    }
    // A rebuild that is empty or yields a different item leaves the stack as it was.
    if (fresh.isEmpty() || fresh.getItem() != stack.getItem()) {
      return false;
    }
    CompoundTag calculated = PartStats.data(fresh);
    calculated.putString(REVISION, revision);
    old.put("calrobex", calculated);
    // The wear ratio is read before MAX_DAMAGE is copied, since the copy changes getMaxDamage.
    // Example: 50 of 200 gives 0.25, and a new maximum of 400 sets damage 100, capped at max − 1.
    double wear = stack.isDamageableItem()
        ? stack.getDamageValue() / (double) Math.max(1, stack.getMaxDamage()) : 0d;
    copy(stack, fresh, DataComponents.CONTAINER);
    copy(stack, fresh, VisualParts.TOOL_PARTS.get());
    copy(stack, fresh, DataComponents.TOOL);
    copy(stack, fresh, DataComponents.MAX_DAMAGE);
    copy(stack, fresh, DataComponents.FIRE_RESISTANT);
    // Keeps foreign attribute modifiers and replaces the mod's own with the recalculated ones
    ItemAttributeModifiers.Builder attributes = ItemAttributeModifiers.builder();
    stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
        .modifiers()
        .stream().filter(entry -> !entry.modifier().id().getNamespace().equals("calrobex"))
        .forEach(entry -> attributes.add(entry.attribute(), entry.modifier(), entry.slot()));
    fresh.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
        .modifiers()
        .forEach(entry -> attributes.add(entry.attribute(), entry.modifier(), entry.slot()));
    stack.set(DataComponents.ATTRIBUTE_MODIFIERS, attributes.build());
    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(old));
    // Assembled items take the fresh stack's damage directly, while other damageable items get the
    // saved wear ratio.
    if (!originalParts.isEmpty()) {
      copy(stack, fresh, DataComponents.DAMAGE);
    } else if (stack.isDamageableItem()) {
      stack.set(DataComponents.DAMAGE, (int) Math.min(stack.getMaxDamage() - 1,
          Math.round(wear * stack.getMaxDamage())));
    }
    return true;
  }

  /**
   * Mirrors one component from source onto target, removing it from target when source lacks it.
   */
  private static <T> void copy(ItemStack target, ItemStack source, DataComponentType<T> type) {
    T value = source.get(type);
    if (value == null) {
      target.remove(type);
    } else {
      target.set(type, value);
    }
  }
}
