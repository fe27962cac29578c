// Stand-in for Minecraft's DiggerItem: only what calrobex calls.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** A mining tool: its tool component mines the given blocks at the tier's speed. */
public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, TagKey<Block> blocks, Properties properties) {
        super(tier, properties.component(DataComponents.TOOL, tier.createToolProperties(blocks)));
    }

    /** Main-hand damage (tier bonus plus the tool's own) and speed, relative to the player's bases. */
    public static ItemAttributeModifiers createAttributes(Tier tier, float damage, float speed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage + tier.getAttackDamageBonus(),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, speed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }

    /** Tools wear twice as fast when used as weapons. */
    @Override
    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.hurtAndBreak(2, attacker, EquipmentSlot.MAINHAND);
    }

    /**
     * Turns the clicked block into its mapped form and wears the tool by one. With needsAirAbove,
     * the top face must be clicked (not the bottom) and the block above must be empty.
     */
    static InteractionResult convertClickedBlock(UseOnContext context, Map<Block, Block> conversions, boolean needsAirAbove) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Block result = conversions.get(level.getBlockState(pos).getBlock());
        if (result == null) return InteractionResult.PASS;
        if (needsAirAbove && (context.getClickedFace() == Direction.DOWN || !level.isEmptyBlock(pos.above())))
            return InteractionResult.PASS;
        if (!level.isClientSide) {
            // No strip or till sound plays here, unlike Minecraft's axe and hoe.
            level.setBlock(pos, result.defaultBlockState(), 11);
            Player player = context.getPlayer();
            if (player != null)
                context.getItemInHand().hurtAndBreak(1, player,
                        context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
