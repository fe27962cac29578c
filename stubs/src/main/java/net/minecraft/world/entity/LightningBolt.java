// Stand-in for Minecraft's LightningBolt: only what calrobex calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Strikes once on its first tick (entities within 3 blocks are hit), then fades. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer getCause() {
        return cause;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Strikes entities only on the first tick and lights no fire, whereas Minecraft's bolt
        // also sets blocks on fire.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel server) {
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(3.0, 3.0, 3.0).expandTowards(0.0, 3.0, 0.0),
                Entity::isAlive)) entity.thunderHit(server, this);
        }
        if (--life < 0) discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
