// Stand-in for Minecraft's Mob: only what calrobex calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

/** A living entity run by goals, with an attack target. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Calls registerGoals on every side; Minecraft's Mob registers goals only when the level
        // is not client-side.
        registerGoals();
    }

    protected void registerGoals() {
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide && isAlive()) {
            targetSelector.tick();
            goalSelector.tick();
        }
        super.aiStep();
    }

    /** Walks straight toward the point at the speed modifier (no path finding). */
    public void moveToward(double x, double y, double z, double speedModifier) {
        double dx = x - getX(), dz = z - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-4) return;
        double speed = getSpeed() * speedModifier;
        setDeltaMovement(dx / distance * speed, getDeltaMovement().y, dz / distance * speed);
        setYRot((float) (Math.atan2(dz, dx) * net.minecraft.util.Mth.RAD_TO_DEG) - 90.0F);
    }
}
