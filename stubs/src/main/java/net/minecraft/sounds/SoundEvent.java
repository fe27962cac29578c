// Stand-in for Minecraft's SoundEvent: only what calrobex calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location, float range) {
    /**
     * Fixes the range at 16; Minecraft leaves it unfixed and derives it from volume.
     */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) { return new SoundEvent(location, 16.0F); }
}
