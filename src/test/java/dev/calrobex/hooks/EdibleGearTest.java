/*
 * Tests how food-made gear behaves: a tool or armor piece whose materials are edible can be eaten,
 * and it tempts animals that like those materials. Each test builds real gear through Gear.make at
 * its own table position and then drives it with server ticks. The first test starts eating with
 * sneak + use and checks the result twice: once stopped early and once run to the end. The second
 * test spawns the Grazer near the player and reads its tempt goal while the player holds, clears
 * and then wears apple-made gear.
 */
package dev.calrobex.hooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.mixin.CropBlockAccess;
import dev.calrobex.parts.Gear;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

/** J14: tools made from food are eaten with sneak + use, and animals follow gear made from their food. */
class EdibleGearTest {
    /** An animal as the game makes one: it registers a tempt goal for the food it likes (apples). */
    static final class Grazer extends PathfinderMob {
        /**
         * The entity type is built once and shared by every Grazer; its 0.9 × 1.4 size gives the
         * mob a real hitbox for the tempt goal's player search.
         */
        static final EntityType<Grazer> TYPE = EntityType.Builder.<Grazer>of(Grazer::new, MobCategory.CREATURE).sized(0.9F, 1.4F).build("grazer");
        TemptGoal tempt;

        Grazer(EntityType<Grazer> type, Level level) {
            super(type, level);
        }

        @Override
        protected void registerGoals() {
            // Only apples tempt this mob, so any tempting in the tests has to come from gear whose
            // materials include apple; the false flag means player movement does not scare it off.
            tempt = new TemptGoal(this, 1.0, stack -> stack.is(Items.APPLE), false);
            goalSelector.addGoal(3, tempt);
        }
    }

    @Test
    void sneakUseEatsAFoodToolWhoseFoodComesFromItsMaterials() {
        var player = Host.player("Nibbler");
        var level = player.serverLevel();
        // The head and handle are both food, so the tool's food component is built from the two
        // materials together.
        var shovel = Gear.make(player, new BlockPos(200, 64, -3), "shovelhead", Items.APPLE, "toolhandle", Items.BREAD);
        player.setItemInHand(InteractionHand.MAIN_HAND, shovel);
        // A food level of 6 is below full, so eating is allowed and any nutrition gained shows up
        // as a rise from 6.
        player.getFoodData().setFoodLevel(6);
        player.setShiftKeyDown(true);

        player.gameMode.useItem(player, level, shovel, InteractionHand.MAIN_HAND);
        var food = shovel.get(DataComponents.FOOD);
        assertTrue(player.isUsingItem() && food != null, "sneak + use starts eating the tool");
        assertEquals(UseAnim.EAT, shovel.getUseAnimation());
        // The use duration is read from the tool's own food component, not from a fixed eating
        // time.
        assertEquals(food.eatDurationTicks(), shovel.getUseDuration(player));

        // Five ticks is shorter than the eat duration, so releasing here interrupts the meal.
        Host.server().tick(5);
        player.releaseUsingItem();
        assertEquals(6, player.getFoodData().getFoodLevel(), "stopping early feeds nothing");
        assertFalse(IngredientBehaviors.isEating(shovel), "stopping ends the eating mark");

        player.gameMode.useItem(player, level, shovel, InteractionHand.MAIN_HAND);
        // One tick more than the eat duration lets the use finish on the server.
        Host.server().tick(food.eatDurationTicks() + 1);
        assertFalse(player.isUsingItem());
        // With nutrition 4, for example, the level goes from 6 to 10.
        assertEquals(6 + food.nutrition(), player.getFoodData().getFoodLevel(), "finishing feeds the tool's food");
    }

    @Test
    void animalsFollowHeldOrWornGearMadeFromTheirFood() {
        var player = Host.player("Shepherd");
        player.setPos(210, 64, 0);
        var grazer = new Grazer(Grazer.TYPE, player.level());
        // The grazer stands six blocks along +z from the player, close enough for the tempt goal
        // to find them.
        grazer.setPos(210, 64, 6);
        player.level().addFreshEntity(grazer);
        Host.server().tick();
        assertFalse(grazer.tempt.isRunning(), "nothing it likes in sight");

        // Only the head is apple; the stick handle shows that one edible material is enough.
        var knife = Gear.make(player, new BlockPos(210, 64, -3), "shovelhead", Items.APPLE, "toolhandle", Items.STICK);
        player.setItemInHand(InteractionHand.MAIN_HAND, knife);
        Host.server().tick();
        assertTrue(grazer.tempt.isRunning(), "held gear made of apple tempts");
        // The player is at z 0 and the grazer at z 6, so moving toward the player makes the z
        // motion negative.
        assertTrue(grazer.getDeltaMovement().z < 0, "and the animal walks toward the player");

        // Emptying the hand first makes sure the later tempt comes from the helmet alone.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.server().tick();
        assertFalse(grazer.tempt.isRunning());
        player.setItemSlot(EquipmentSlot.HEAD, Gear.make(player, new BlockPos(210, 64, -5), "helmet", Items.APPLE));
        Host.server().tick();
        assertTrue(grazer.tempt.isRunning(), "worn gear tempts too");
        // Removing the grazer keeps it from acting in tests that run later in the same level.
        grazer.discard();

        // A crop gives its seed through the accessor the ingredient walk uses.
        var crop = new CropBlock(BlockBehaviour.Properties.of()) {
            @Override
            protected ItemLike getBaseSeedId() {
                return Items.APPLE;
            }
        };
        assertSame(Items.APPLE, ((CropBlockAccess) crop).cacophonicGear$seed());
    }
}
