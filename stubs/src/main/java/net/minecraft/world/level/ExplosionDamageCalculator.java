// Stand-in for Minecraft's ExplosionDamageCalculator: only what calrobex calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Decides which blocks an explosion may break. */
public class ExplosionDamageCalculator {
    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        // Minecraft returns true here; this stub also refuses air and blocks whose resistance
        // reaches power times 3.
        return !state.isAir() && state.getBlock().getExplosionResistance() < power * 3.0F;
    }
}
