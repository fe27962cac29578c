// Stand-in for Minecraft's Explosion: only what calrobex calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A plain explosion: every block in the sphere whose resistance the calculator lets through is
 * broken (unless the interaction keeps blocks), entities within twice the radius take damage
 * falling off with distance and are pushed away, and fire may be left on the broken ground.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator calculator;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource != null ? damageSource : level.damageSources().explosion(source, source);
        this.calculator = calculator != null ? calculator : new ExplosionDamageCalculator();
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    /** Finds the blocks to break and hurts and pushes the entities in reach. */
    public void explode() {
        BlockPos center = BlockPos.containing(x, y, z);
        int reach = (int) Math.ceil(radius);
        for (int dx = -reach; dx <= reach; dx++) for (int dy = -reach; dy <= reach; dy++) for (int dz = -reach; dz <= reach; dz++) {
            BlockPos pos = center.offset(dx, dy, dz);
            // Blocks are tested one by one here; Minecraft casts rays, so resistant blocks shield
            // those behind.
            if (pos.distToCenterSqr(x, y, z) <= radius * radius
                    && calculator.shouldBlockExplode(this, level, pos, level.getBlockState(pos), radius))
                toBlow.add(pos);
        }
        double diameter = radius * 2.0;
        Vec3 center3 = new Vec3(x, y, z);
        for (Entity entity : level.getEntities(source, new AABB(center3, center3).inflate(diameter + 1))) {
            double distance = Math.sqrt(entity.distanceToSqr(center3)) / diameter;
            if (distance > 1.0) continue;
            // No cover here; Minecraft scales impact by how much of the entity the blast can see.
            double impact = 1.0 - distance;
            entity.hurt(damageSource, (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0)));
            Vec3 away = entity.position().subtract(center3);
            if (away.lengthSqr() > 1.0E-6) entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(impact)));
        }
    }

    /** Breaks the found blocks and, for a fiery explosion, sets fire on a third of the cleared ground. */
    public void finalizeExplosion() {
        if (!interactsWithBlocks()) {
            toBlow.clear();
            return;
        }
        for (BlockPos pos : toBlow) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (fire) for (BlockPos pos : toBlow)
            if (level.random.nextInt(3) == 0 && level.isEmptyBlock(pos) && !level.isEmptyBlock(pos.below()))
                level.setBlock(pos, Blocks.FIRE.defaultBlockState(), 3);
    }

    public boolean interactsWithBlocks() {
        return blockInteraction != BlockInteraction.KEEP;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public Vec3 center() {
        return new Vec3(x, y, z);
    }

    public float radius() {
        return radius;
    }

    public enum BlockInteraction {
        KEEP,
        DESTROY,
        DESTROY_WITH_DECAY,
        TRIGGER_BLOCK
    }
}
