// Stand-in for Minecraft's ItemCooldowns: only what calrobex calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item use cooldowns in ticks, counted by this object's own tick. */
public class ItemCooldowns {
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) {
        return getCooldownPercent(item, 0.0F) > 0.0F;
    }

    /** Share of the cooldown still to run, 1 just after it starts and 0 once over. */
    public float getCooldownPercent(Item item, float partialTick) {
        Cooldown cooldown = cooldowns.get(item);
        if (cooldown == null) return 0.0F;
        float total = cooldown.end - cooldown.start;
        float left = cooldown.end - (tickCount + partialTick);
        return Math.clamp(left / total, 0.0F, 1.0F);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown.end <= tickCount);
    }

    public void addCooldown(Item item, int ticks) {
        // Unlike Minecraft, this stub ignores a zero or negative length.
        if (ticks > 0) cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks));
    }

    private record Cooldown(int start, int end) {
    }
}
