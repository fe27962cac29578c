// Stand-in for Minecraft's BowItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

/** Draw while held, shoot an arrow on release with power from the draw time. */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        ItemStack ammo = player.getProjectile(stack);
        if (ammo.isEmpty()) return;
        int charge = EventHooks.onArrowLoose(stack, level, player, getUseDuration(stack, user) - timeLeft, true);
        if (charge < 0) return;
        float power = getPowerForTime(charge);
        if (power < 0.1F) return;
        List<ItemStack> shots = draw(stack, ammo, player);
        if (level instanceof ServerLevel server && !shots.isEmpty())
            shoot(server, player, player.getUsedItemHand(), stack, shots, power * 3.0F, 1.0F, power == 1.0F, null);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS,
                1.0F, 1.0F / (level.getRandom().nextFloat() * 0.4F + 1.2F) + power * 0.5F);
        player.awardStat(Stats.ITEM_USED.get(this));
    }

    /** Draw ticks to power: grows quadratically to 1 at 20 ticks. */
    public static float getPowerForTime(int ticks) {
        float seconds = ticks / 20.0F;
        return Math.min(1.0F, (seconds * seconds + seconds * 2.0F) / 3.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        // No NeoForge arrow-nock event fires here, so listeners cannot change or cancel the draw
        // as they can on NeoForge's bow.
        if (!player.hasInfiniteMaterials() && player.getProjectile(bow).isEmpty()) return InteractionResultHolder.fail(bow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(bow);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }
}
