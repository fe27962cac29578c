/*
 * Tests abilities the mod finds in another mod's items. A nested @Mod registers four items: three
 * override vanilla item hooks (hurtEnemy, inventoryTick) and the fourth is described only through
 * a registered BehaviorAnalysis adapter. Each test makes gear from one of these materials. It then
 * checks the resulting behaviour: a catalog line, ignition on hit, fire resistance kept up while a
 * shield is raised, the carried modifier absent in the hit callback, and an arrow that still hits
 * when its blast roll fails.
 */
package dev.calrobex.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.Gear;
import dev.calrobex.parts.RangedItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

class DiscoveredAbilityTest {
    /** Another mod, found through src/test/resources/META-INF/neoforge.mods.toml, with items whose code the analysis reads and an adapter of its own. */
    @Mod("emberworks")
    public static final class EmberWorks {
        static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("emberworks");
        static final DeferredItem<Item> EMBER = ITEMS.register("ember", Ember::new);
        static final DeferredItem<Item> SCALE = ITEMS.register("salamander_scale", Scale::new);
        static final DeferredItem<Item> CHARM = ITEMS.register("war_charm", Charm::new);
        /**
         * A plain item with no overrides, so its only described behaviour comes from the adapter.
         */
        static final DeferredItem<Item> SQUIB = ITEMS.register("damp_squib", () -> new Item(new Item.Properties()));

        public EmberWorks(IEventBus bus) {
            ITEMS.register(bus);
            // Its adapter reports the squib's blast, which never goes off.
            BehaviorAnalysis.registerAdapter(stack -> stack.is(SQUIB.get()) ? new BehaviorAnalysis.Profile(List.of(new BehaviorAnalysis.Effect(
                    BehaviorAnalysis.Kind.EXPLOSION, 2, 0, 0, "", 0, false, "Emberworks squib")), List.of()) : null);
        }
    }

    static final class Ember extends Item {
        Ember() {
            super(new Item.Properties());
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // Four seconds of fire, the value the catalog line "Ignition (4.0s)" carries.
            target.igniteForSeconds(4.0F);
            return true;
        }
    }

    /** Keeps its holder from burning while carried. */
    static final class Scale extends Item {
        Scale() {
            super(new Item.Properties());
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Every inventory tick renews 40 ticks of fire resistance on a living holder.
            if (entity instanceof LivingEntity holder) holder.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40));
        }
    }

    /** Strengthens its carrier's blows while carried; its hit code notes whether that strength is on the hitter. */
    static final class Charm extends Item {
        static final ResourceLocation MIGHT = ResourceLocation.fromNamespaceAndPath("emberworks", "might");
        /**
         * Static, so it records a call across all charm stacks and stays set between tests.
         */
        static boolean carried;
        /**
         * Stays null until hurtEnemy runs, then records whether the modifier was present at the
         * hit.
         */
        static Boolean mightyHit;

        Charm() {
            super(new Item.Properties());
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            var damage = entity instanceof LivingEntity holder ? holder.getAttribute(Attributes.ATTACK_DAMAGE) : null;
            // Vanilla throws on adding a modifier whose id is already applied, so the method
            // returns early once MIGHT is present.
            if (damage == null || damage.hasModifier(MIGHT)) return;
            damage.addTransientModifier(new AttributeModifier(MIGHT, 5, AttributeModifier.Operation.ADD_VALUE));
            carried = true;
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            mightyHit = attacker.getAttribute(Attributes.ATTACK_DAMAGE).hasModifier(MIGHT);
            return true;
        }
    }

    @Test
    void emberCodeGivesItsMaterialAFireAbilityThatJoiningPlayersLearnAndItsToolsUse() {
        var player = Host.player("Stoker");
        var target = Host.player("Kindling");
        // anyMatch with startsWith allows more text after the duration on the same line.
        assertTrue(BehaviorCatalog.descriptions(new ItemStack(EmberWorks.EMBER.get())).stream().anyMatch(line -> line.startsWith("Ignition (4.0s)")),
                "the catalog sent on joining describes the discovered ability");

        player.setPos(100.5, 64, 0.5);
        target.setPos(100.5, 64, 2.5);
        var sword = Gear.make(player, new BlockPos(100, 64, -3), "shortblade", EmberWorks.EMBER.get(), "toolhandle", Items.STICK);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        // The target must not already be burning, so the assertion below measures the hit.
        assertFalse(target.isOnFire());
        player.attack(target);
        assertTrue(target.isOnFire(), "a tool of that material sets its target alight");
    }

    @Test
    void scaleShieldKeepsItsCarriedFireResistanceOnEveryTickWhileRaised() {
        var player = Host.player("Salamander");
        player.setPos(110.5, 64, 0.5);
        var shield = Gear.make(player, new BlockPos(110, 64, -3), "shield", EmberWorks.SCALE.get());
        // Each round the block begins one tick later against the 4-tick refresh.
        for (int round = 0; round < 4; round++) {
            DefenceEffectsTest.raise(player, shield, 6);
            // For the 12 ticks after raising, fire resistance must be present at every tick.
            for (int tick = 0; tick < 12; tick++) {
                assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE), "the blocking grant renews before it lapses");
                Host.server().tick();
            }
            player.releaseUsingItem();
            // The pause grows from 8 to 11 ticks over the rounds.
            Host.server().tick(8 + round);
            assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE), "and lapses once lowered");
        }
    }

    @Test
    void theHitCallbackStartsWithoutTheModifierTheCarriedCallbackGaveThePhantom() {
        var player = Host.player("Duelist");
        var target = Host.player("Dummy");
        player.setPos(150.5, 64, 0.5);
        target.setPos(150.5, 64, 2.5);
        var charm = EmberWorks.CHARM.get();
        // Both parts are made from the charm, so the pick carries only its behaviour.
        player.setItemInHand(InteractionHand.MAIN_HAND, Gear.make(player, new BlockPos(150, 64, -3), "pickhead", charm, "toolhandle", charm));
        Host.server().tick(21);
        assertTrue(Charm.carried, "the carried callback ran on the phantom");
        player.attack(target);
        // assertEquals against false rather than assertFalse, so a null (hurtEnemy never ran)
        // fails too.
        assertEquals(false, Charm.mightyHit, "the phantom was reset in between");
    }

    @Test
    void squibArrowWhoseAdaptedBlastFailsItsRollStillHits() {
        var player = Host.player("Fusilier");
        var target = Host.player("Straw");
        player.setPos(130.5, 64, 0.5);
        target.setPos(130.5, 64, 4.5);
        var table = new BlockPos(130, 64, -3);
        var bow = Gear.make(player, table, "bowbody", Items.OAK_PLANKS, "bowstring", Items.STRING);
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        // The squib arrow in the inventory is the ammunition the bow draws.
        player.getInventory().add(Gear.make(player, table, "arrowhead", EmberWorks.SQUIB.get(), "arrowshaft", Items.STICK, "fletching", Items.FEATHER));
        player.gameMode.useItem(player, player.serverLevel(), bow, InteractionHand.MAIN_HAND);
        // One tick past the full draw time, so the shot is at full power.
        Host.server().tick(RangedItems.drawTicks(bow) + 1);
        player.releaseUsingItem();
        // Five ticks for the arrow to cover the four blocks to the target.
        Host.server().tick(5);
        assertTrue(target.getHealth() < 20, "the arrow deals its normal hit");
        assertEquals(1, target.getArrowCount(), "and lodges in the target");
    }
}
