// Stand-in for Minecraft's FallingBlock: only what calrobex calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

/** A block that falls when unsupported (falling is physics, which the stand-in does not run). */
public abstract class FallingBlock extends Block {
    protected FallingBlock(Properties properties) {
        super(properties);
    }

    @Override protected abstract MapCodec<? extends FallingBlock> codec();
}
