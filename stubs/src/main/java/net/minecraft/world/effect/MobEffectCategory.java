// Stand-in for Minecraft's MobEffectCategory: only what calrobex calls.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
