// Stand-in for Minecraft's BlockParticleOption: only what calrobex calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {

    public BlockState getState() { return state; }
}
