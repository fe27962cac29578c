// Stand-in for Minecraft's Goal: only what calrobex calls.
package net.minecraft.world.entity.ai.goal;

/** One behaviour a mob may run: it starts when it can be used and runs while it can continue. */
public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }
}
