/*
 * After the humanoid model has posed itself, points a player's main arm along the head's pitch
 * while CombatStances reports an active stance whose style for the item in use is "point". Other
 * entities and other styles keep the vanilla pose, and only the main arm's rotations are
 * overwritten.
 */
package dev.calrobex.mixin;

import dev.calrobex.effects.CombatStances;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class StanceArmPoseMixin {
    @Shadow @Final public ModelPart rightArm;
    @Shadow @Final public ModelPart leftArm;
    @Shadow @Final public ModelPart head;

    /**
     * Running at RETURN lets these rotations replace whatever the vanilla walk or swing animation
     * set on the arm for this frame.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void calrobex$point(LivingEntity entity, float walkAnimation, float walkAmount, float ageInTicks,
                                 float netHeadYaw, float headPitch, CallbackInfo callback) {
        if (!(entity instanceof Player player) || !CombatStances.active(player)) {
            return;
        }
        if (!CombatStances.style(player.getUseItem()).equals("point")) {
            return;
        }
        ModelPart arm = player.getMainArm() == HumanoidArm.RIGHT ? rightArm : leftArm;
        // Minus HALF_PI swings the arm straight forward, and adding the head pitch tilts it with
        // the look; a pitch of 0.3 gives about -1.27 radians.
        arm.xRot = -Mth.HALF_PI + head.xRot;
        // A 0.12 radian yaw offset from the head, negated for a right main arm so both sides are
        // mirrored.
        arm.yRot = head.yRot + (player.getMainArm() == HumanoidArm.RIGHT ? -0.12F : 0.12F);
        arm.zRot = 0.0F;
    }
}
