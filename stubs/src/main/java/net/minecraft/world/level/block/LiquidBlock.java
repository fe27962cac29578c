// Stand-in for Minecraft's LiquidBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A block filled with a fluid source (fluids do not flow in the stand-in). */
public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override protected MapCodec<LiquidBlock> codec() {
        return MapCodec.unit(this);
    }

    @Override protected FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }
}
