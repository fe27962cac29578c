// Stand-in for Minecraft's Enemy: only what calrobex calls.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
