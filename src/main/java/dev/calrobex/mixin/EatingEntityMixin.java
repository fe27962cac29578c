/*
 * Keeps IngredientBehaviors' eating state in step with a living entity's item use. Ending item use
 * clears the state, and an eating item never counts as blocking. On the client, a change to the
 * synced living-entity flags either clears the state or, for a sneaking entity using an edible
 * ToolItem, starts it.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.parts.ToolItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class EatingEntityMixin {
	/**
	 * Shadowed so the sync hook can recognize updates to the byte flags that carry the using-item
	 * state.
	 */
	@Shadow @Final private static EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS;

	@Inject(method = "stopUsingItem", at = @At("HEAD"))
	private void cacophonicGear$stop(CallbackInfo result) {
		IngredientBehaviors.stopEating(((LivingEntity) (Object) this).getUseItem());
	}
	@Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$notBlocking(CallbackInfoReturnable<Boolean> result) {
		// Forcing false keeps an edible tool that is being eaten from acting as a shield at the
		// same time.
		if (IngredientBehaviors.isEating(((LivingEntity) (Object) this).getUseItem())) result.setReturnValue(false);
	}
	@Inject(method = "onSyncedDataUpdated", at = @At("HEAD"))
	private void cacophonicGear$sync(EntityDataAccessor<?> accessor, CallbackInfo result) {
		LivingEntity entity = (LivingEntity) (Object) this;
		// Only the client reacts here, and only to updates of the living-entity flags key.
		if (!entity.level().isClientSide || !DATA_LIVING_ENTITY_FLAGS.equals(accessor)) return;
		if (!entity.isUsingItem()) { IngredientBehaviors.stopEating(entity.getUseItem()); return; }
		ItemStack stack = entity.getItemInHand(entity.getUsedItemHand());
		// Sneaking plus a ToolItem with a food component matches the condition under which
		// EdibleGearMixin starts eating.
		if (entity.isShiftKeyDown() && stack.getItem() instanceof ToolItem && stack.has(DataComponents.FOOD))
			IngredientBehaviors.startEating(stack);
	}
}
