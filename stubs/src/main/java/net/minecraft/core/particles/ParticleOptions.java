// Stand-in for Minecraft's ParticleOptions: only what calrobex calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
