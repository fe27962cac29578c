/*
 * Lets ToolItem stacks be eaten while the player sneaks: use checks for food and starts eating.
 * While IngredientBehaviors reports the stack as eating, the animation, duration, release,
 * per-tick and finish hooks switch to food behavior. The eating flag is set before startUsingItem
 * and cleared when use does not take the stack or when eating finishes, so the other hooks change
 * behavior only during an actual meal.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.parts.ToolItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public abstract class EdibleGearMixin {
	@Inject(method = "use", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$eat(Level level, Player player, InteractionHand hand,
		CallbackInfoReturnable<InteractionResultHolder<ItemStack>> result) {
		ItemStack stack = (ItemStack) (Object) this;
		// Non-tool items and non-sneaking use fall through to normal item use.
		if (!(stack.getItem() instanceof ToolItem) || !player.isShiftKeyDown()) return;
		// The server refreshes the food data through updateFood before it is read; the client
		// reads whatever it already has.
		if (!level.isClientSide) IngredientBehaviors.updateFood(stack);
		FoodProperties food = stack.getFoodProperties(player);
		// With no food, the tool's own use runs instead.
		if (food == null) return;
		// A player who cannot eat this food gets a fail result rather than the tool's own use.
		if (!player.canEat(food.canAlwaysEat())) { result.setReturnValue(InteractionResultHolder.fail(stack)); return; }
		// The flag is set before startUsingItem because starting use queries getUseDuration, which
		// must already return the eating duration.
		IngredientBehaviors.startEating(stack);
		player.startUsingItem(hand);
		// If use did not start with this stack, the flag is cleared so the stack is not left
		// marked as eating.
		if (player.getUseItem() != stack) IngredientBehaviors.stopEating(stack);
		result.setReturnValue(InteractionResultHolder.consume(stack));
	}

	@Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$eatOnBlock(UseOnContext context,
		CallbackInfoReturnable<InteractionResult> result) {
		ItemStack stack = (ItemStack) (Object) this;
		if (!(stack.getItem() instanceof ToolItem) || context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()) return;
		if (!context.getLevel().isClientSide) IngredientBehaviors.updateFood(stack);
		// Returning PASS for an edible tool skips its block action, so the interaction falls
		// through to use, where eating starts.
		if (stack.has(DataComponents.FOOD)) result.setReturnValue(InteractionResult.PASS);
	}

	@Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$animation(CallbackInfoReturnable<UseAnim> result) {
		if (IngredientBehaviors.isEating((ItemStack) (Object) this)) result.setReturnValue(UseAnim.EAT);
	}

	@Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$duration(LivingEntity entity,
		CallbackInfoReturnable<Integer> result) {
		ItemStack stack = (ItemStack) (Object) this;
		if (!IngredientBehaviors.isEating(stack)) return;
		FoodProperties food = stack.getFoodProperties(entity);
		// Without food the vanilla duration is kept.
		if (food != null) result.setReturnValue(food.eatDurationTicks());
	}

	@Inject(method = "useOnRelease", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$finishEating(CallbackInfoReturnable<Boolean> result) {
		// Reporting false lets the item complete when the use timer runs out, as food does, rather
		// than acting on release.
		if (IngredientBehaviors.isEating((ItemStack) (Object) this)) result.setReturnValue(false);
	}

	@Inject(method = "onUseTick", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$skipWeaponTick(Level level, LivingEntity entity, int remaining,
		CallbackInfo result) {
		// Suppresses the tool's own per-tick use behavior while eating.
		if (IngredientBehaviors.isEating((ItemStack) (Object) this)) result.cancel();
	}

	@Inject(method = "finishUsingItem", at = @At("HEAD"), cancellable = true)
	private void cacophonicGear$finish(Level level, LivingEntity entity,
		CallbackInfoReturnable<ItemStack> result) {
		ItemStack stack = (ItemStack) (Object) this;
		if (!IngredientBehaviors.isEating(stack)) return;
		// The flag is cleared before eat runs, because eat may shrink or replace the stack.
		IngredientBehaviors.stopEating(stack);
		FoodProperties food = stack.getFoodProperties(entity);
		if (food != null) result.setReturnValue(entity.eat(level, stack, food));
	}

}
