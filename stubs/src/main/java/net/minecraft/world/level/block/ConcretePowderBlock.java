// Stand-in for Minecraft's ConcretePowderBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/** Powder that hardens into its concrete block on touching water. */
public class ConcretePowderBlock extends FallingBlock {
    private final Block concrete;

    /**
     * Unlike Minecraft, nothing in this stub turns it into concrete.
     */
    public ConcretePowderBlock(Block concrete, Properties properties) {
        super(properties);
        this.concrete = concrete;
    }

    public Block concrete() {
        return concrete;
    }

    @Override protected MapCodec<ConcretePowderBlock> codec() {
        return MapCodec.unit(this);
    }
}
