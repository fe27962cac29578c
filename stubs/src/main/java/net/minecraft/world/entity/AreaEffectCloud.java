// Stand-in for Minecraft's AreaEffectCloud: only what calrobex calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** A lingering cloud: after its wait time, every 5 ticks gives its effects to living entities within its radius. */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private int duration = 600;
    private int waitTime = 20;
    private int reapplicationDelay = 20;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    public List<MobEffectInstance> getEffects() {
        return effects;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime || tickCount % 5 != 0) return;
        victims.entrySet().removeIf(entry -> tickCount >= entry.getValue());
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius))) {
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            // Minecraft also skips entities that can't be affected by potions or by any of the
            // cloud's effects; this stub doesn't check either.
            if (victims.containsKey(target) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(target, tickCount + reapplicationDelay);
            for (MobEffectInstance effect : effects) {
                if (effect.getEffect().value().isInstantenous()) {
                    effect.getEffect().value().applyInstantenousEffect(this, owner, target, effect.getAmplifier(), 0.5);
                } else {
                    target.addEffect(new MobEffectInstance(effect.getEffect(), Math.max(1, effect.getDuration() / 4), effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible()), this);
                }
            }
        }
    }

    /**
     * Only duration, wait time and radius are saved; Minecraft also saves the age, owner, effects
     * and reapplication delay, so a cloud reloaded in this stub has no effects.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Duration", duration);
        tag.putInt("WaitTime", waitTime);
        tag.putDouble("Radius", radius);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        duration = tag.getInt("Duration");
        waitTime = tag.getInt("WaitTime");
        radius = (float) tag.getDouble("Radius");
    }
}
