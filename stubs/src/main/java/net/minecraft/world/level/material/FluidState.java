// Stand-in for Minecraft's FluidState: only what calrobex calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid at a block: its type and whether it is a source. */
public final class FluidState {
    private final Fluid type;
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !isEmpty();
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }

    /** The block that holds this fluid on its own: air for no fluid. */
    public BlockState createLegacyBlock() {
        // Minecraft sets the block's level from the fluid; here the default state is always given.
        return type == Fluids.WATER ? Blocks.WATER.defaultBlockState()
                : type == Fluids.LAVA ? Blocks.LAVA.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }
}
