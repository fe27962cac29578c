// Stand-in for Minecraft's TemptGoal: only what calrobex calls.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The mob follows the nearest player within 10 blocks holding an item it likes. */
public class TemptGoal extends Goal {
    private static final double RANGE = 10.0;
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final Predicate<ItemStack> items;
    protected Player player;

    /**
     * canScare is ignored here. Unlike the game's goal, there is no calm-down delay after stop, so
     * canUse can choose a player again on the very next tick.
     */
    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
    }

    @Override
    public boolean canUse() {
        player = null;
        double best = RANGE * RANGE;
        for (Player candidate : mob.level().players()) {
            double distance = mob.distanceToSqr(candidate);
            if (distance <= best && candidate.isAlive() && !candidate.isSpectator() && shouldFollow(candidate)) {
                best = distance;
                player = candidate;
            }
        }
        return player != null;
    }

    private boolean shouldFollow(LivingEntity entity) {
        return items.test(entity.getMainHandItem()) || items.test(entity.getOffhandItem());
    }

    @Override
    public void stop() {
        player = null;
    }

    @Override
    public void tick() {
        if (player == null) return;
        if (mob.distanceToSqr(player) < 6.25) mob.setDeltaMovement(0.0, mob.getDeltaMovement().y, 0.0);
        else mob.moveToward(player.getX(), player.getY(), player.getZ(), speedModifier);
    }

    public boolean isRunning() {
        return player != null;
    }
}
