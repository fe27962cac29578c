// Stand-in for Minecraft's DamageType: only what calrobex calls.
package net.minecraft.world.damagesource;

/**
 * Lacks Minecraft's scaling, effects and death message fields.
 */
public record DamageType(String msgId, float exhaustion) {
}
