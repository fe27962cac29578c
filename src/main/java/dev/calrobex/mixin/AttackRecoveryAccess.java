/*
 * Exposes read and write access to LivingEntity's attackStrengthTicker, the counter vanilla uses
 * for attack strength, as calrobex$getRecovery and calrobex$setRecovery.
 */
package dev.calrobex.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntity.class)
public interface AttackRecoveryAccess {
    @Accessor("attackStrengthTicker") int calrobex$getRecovery();
    @Accessor("attackStrengthTicker") void calrobex$setRecovery(int recovery);
}
