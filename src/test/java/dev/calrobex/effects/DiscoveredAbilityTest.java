package dev.calrobex.effects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.Gear;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

class DiscoveredAbilityTest {
    /** Another mod, found through src/test/resources/META-INF/neoforge.mods.toml, with one item that sets what it hits alight. */
    @Mod("emberworks")
    public static final class EmberWorks {
        static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("emberworks");
        static final DeferredItem<Item> EMBER = ITEMS.register("ember", Ember::new);

        public EmberWorks(IEventBus bus) {
            ITEMS.register(bus);
        }
    }

    static final class Ember extends Item {
        Ember() {
            super(new Item.Properties());
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            target.igniteForSeconds(4.0F);
            return true;
        }
    }

    @Test
    void emberCodeGivesItsMaterialAFireAbilityThatJoiningPlayersLearnAndItsToolsUse() {
        var player = Host.player("Stoker");
        var target = Host.player("Kindling");
        assertTrue(BehaviorCatalog.descriptions(new ItemStack(EmberWorks.EMBER.get())).stream().anyMatch(line -> line.startsWith("Ignition (4.0s)")),
                "the catalog sent on joining describes the discovered ability");

        player.setPos(100.5, 64, 0.5);
        target.setPos(100.5, 64, 2.5);
        var sword = Gear.make(player, new BlockPos(100, 64, -3), "shortblade", EmberWorks.EMBER.get(), "toolhandle", Items.STICK);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        assertFalse(target.isOnFire());
        player.attack(target);
        assertTrue(target.isOnFire(), "a tool of that material sets its target alight");
    }
}
