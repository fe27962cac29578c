// Stand-in for Minecraft's CrossbowItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Plain crossbow: hold for the charge time, release to fire one bolt at full speed. */
public class CrossbowItem extends ProjectileWeaponItem {
    private static final int CHARGE_TICKS = 25;

    public CrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.getItemInHand(hand);
        if (player.getProjectile(crossbow).isEmpty()) return InteractionResultHolder.fail(crossbow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(crossbow);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        // Fires straight on release after the charge; vanilla only loads on release and fires on
        // the next use.
        if (!(user instanceof Player player) || getUseDuration(stack, user) - timeLeft < CHARGE_TICKS) return;
        var shots = draw(stack, player.getProjectile(stack), player);
        if (level instanceof ServerLevel server && !shots.isEmpty())
            shoot(server, player, player.getUsedItemHand(), stack, shots, 3.15F, 1.0F, true, null);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }

    @Override
    public boolean useOnRelease(ItemStack stack) {
        return true;
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }
}
