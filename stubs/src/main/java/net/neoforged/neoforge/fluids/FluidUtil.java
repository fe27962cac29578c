// Stand-in for NeoForge's FluidUtil: only what calrobex calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;

public final class FluidUtil {
    /** One bucket, in millibuckets. */
    public static final int BUCKET_VOLUME = 1000;

    private FluidUtil() {
    }

    /** The fluid an item holds; here a filled bucket holds one bucket of its fluid. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        // Only buckets count here; NeoForge asks any item's fluid handler.
        if (!container.isEmpty() && container.getItem() instanceof BucketItem bucket) {
            FluidStack contained = new FluidStack(bucket.getFluid(), BUCKET_VOLUME);
            if (!contained.isEmpty()) return Optional.of(contained);
        }
        return Optional.empty();
    }
}
