// Stand-in for Minecraft's BlockSource: only what calrobex calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The dispenser that is firing: where it is, its state and its block entity. */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
    public Vec3 center() { return pos.getCenter(); }
}
