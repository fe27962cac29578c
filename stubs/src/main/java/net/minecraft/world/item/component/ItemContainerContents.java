// Stand-in for Minecraft's ItemContainerContents: only what calrobex calls.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Items kept in a stack (by copy); trailing empty slots are dropped. Compared by value. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());
    /** [{"slot": n, "item": stack}] for the non-empty slots. */
    public static final Codec<ItemContainerContents> CODEC = Codec.of((contents, ops) -> {
        JsonArray slots = new JsonArray();
        for (int i = 0; i < contents.items.size(); i++) {
            if (contents.items.get(i).isEmpty()) continue;
            JsonObject slot = new JsonObject();
            slot.addProperty("slot", i);
            slot.add("item", ItemStack.CODEC.encodeJson(contents.items.get(i), ops));
            slots.add(slot);
        }
        return slots;
    }, (json, ops) -> {
        List<ItemStack> stacks = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            // Slot numbers are not range-checked in this stub: a negative one throws at set and a
            // large one pads the list to that size, whereas Minecraft's codec accepts only 0 to
            // 255.
            int slot = element.getAsJsonObject().get("slot").getAsInt();
            while (stacks.size() <= slot) stacks.add(ItemStack.EMPTY);
            stacks.set(slot, ItemStack.CODEC.decodeJson(element.getAsJsonObject().get("item"), ops));
        }
        return fromItems(stacks);
    });
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = StreamCodec.of(
            (buffer, contents) -> {
                buffer.writeVarInt(contents.items.size());
                for (ItemStack stack : contents.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
            }, buffer -> {
                // The count has no upper bound here, unlike Minecraft, whose stream codec reads at
                // most 256 stacks.
                int size = buffer.readVarInt();
                List<ItemStack> stacks = new ArrayList<>(size);
                for (int i = 0; i < size; i++) stacks.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
                return fromItems(stacks);
            });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> stacks) {
        int size = stacks.size();
        while (size > 0 && stacks.get(size - 1).isEmpty()) size--;
        if (size == 0) return EMPTY;
        List<ItemStack> copies = new ArrayList<>(size);
        for (int i = 0; i < size; i++) copies.add(stacks.get(i).copy());
        return new ItemContainerContents(List.copyOf(copies));
    }

    public int getSlots() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return items.get(slot).copy();
    }

    public Stream<ItemStack> stream() {
        return items.stream().map(ItemStack::copy);
    }

    /** Host side: the stored stacks themselves (not copies), for codecs. */
    public List<ItemStack> items() {
        return items;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || other instanceof ItemContainerContents contents && ItemStack.listMatches(items, contents.items);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashStackList(items);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
