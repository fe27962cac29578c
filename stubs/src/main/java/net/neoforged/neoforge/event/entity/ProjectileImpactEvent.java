// Stand-in for NeoForge's ProjectileImpactEvent: only what calrobex calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a projectile hits something; cancelling stops the impact. */
public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    private final HitResult ray;
    private final Projectile projectile;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.projectile = projectile;
        this.ray = ray;
    }

    public HitResult getRayTraceResult() { return ray; }

    public Projectile getProjectile() { return projectile; }
}
