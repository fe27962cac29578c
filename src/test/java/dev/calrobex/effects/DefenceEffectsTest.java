/*
 * Checks silvered shield, buckler and blade effects against undead. A nested @Mod registers two
 * mob types built the same way; the test datapack tags only one as minecraft:undead, so each
 * undead bonus is checked against an untagged twin. spawn places a mob at y 64. raise equips and
 * uses an item, then ticks while it is held; DiscoveredAbilityTest reuses it.
 */
package dev.calrobex.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calrobex.Host;
import dev.calrobex.parts.Gear;
import dev.calrobex.parts.PartStats;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

class DefenceEffectsTest {
    /** A test mod with a mob type the test datapack tags minecraft:undead, and an untagged twin. */
    @Mod("graveyard")
    public static final class Graveyard {
        static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "graveyard");
        /**
         * Both types come from the same builder, so the tag is their only difference.
         */
        static final DeferredHolder<EntityType<?>, EntityType<Ghoul>> GHOUL = TYPES.register("ghoul", () -> type("ghoul"));
        static final DeferredHolder<EntityType<?>, EntityType<Ghoul>> SCARECROW = TYPES.register("scarecrow", () -> type("scarecrow"));

        /**
         * The register has to be attached to the mod bus, or the holders never resolve.
         */
        public Graveyard(IEventBus bus) {
            TYPES.register(bus);
        }

        static EntityType<Ghoul> type(String name) {
            // A monster-category type with the vanilla zombie's hitbox.
            return EntityType.Builder.<Ghoul>of(Ghoul::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("graveyard:" + name);
        }
    }

    /**
     * A plain Mob with no goals of its own, so it stands still and only reacts to what the tests
     * do.
     */
    static final class Ghoul extends Mob {
        Ghoul(EntityType<Ghoul> type, Level level) {
            super(type, level);
        }
    }

    static Ghoul spawn(EntityType<Ghoul> type, Level level, double x, double z) {
        var mob = type.create(level);
        mob.setPos(x, 64, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /** Raises the held item as the game does on a right click and holds it for the given ticks. */
    static void raise(ServerPlayer player, ItemStack stack, int ticks) {
        // The item must be in hand before useItem, which starts using what the hand holds.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItem(player, player.serverLevel(), stack, InteractionHand.MAIN_HAND);
        Host.server().tick(ticks);
    }

    @Test
    void materialShieldCapsWhatItBlocksWearsLessAndShovesUndeadWhileABucklerParries() {
        var player = Host.player("Warden");
        var level = player.serverLevel();
        player.setPos(320.5, 64, 0.5);
        var table = new BlockPos(320, 64, -3);
        var ghoul = spawn(Graveyard.GHOUL.get(), level, 320.5, 2.5);
        // The test datapack tags raw iron c:ingots/silver, so the shield is silvered.
        var shield = Gear.make(player, table, "shield", Items.RAW_IRON);
        double strength = PartStats.data(shield).getCompound("converted").getDouble("block_strength");
        // Vanilla shields block only after 5 ticks of use, so holding 6 ticks makes the block
        // active.
        raise(player, shield, 6);
        player.hurt(player.damageSources().mobAttack(ghoul), 30);
        // A raised silvered shield takes 15% off an undead's hit; the block stops at most 4 + 1.5 * strength.
        float incoming = 30 * 0.85F;
        // The hit is 30 reduced to 25.5, and the block stops at most 4 + 1.5 × strength. With
        // strength 2 that is 7 stopped, 18.5 through, and 1.5 health left.
        assertEquals(20 - (incoming - (4 + 1.5 * strength)), player.getHealth(), 1e-4);
        // Wear is 1 + floor(25.5 × clamp(8 / (4 + strength), 0.35, 1.5)). Strength 2 gives 1 + 34
        // = 35 and strength 8 gives 1 + 17 = 18, so a stronger shield wears less.
        assertEquals(1 + (int) (incoming * Math.clamp(8 / (4 + strength), .35, 1.5)), shield.getDamageValue(), "a strong shield wears less");
        assertEquals(0.6 / 2 + 0.5, ghoul.getDeltaMovement().z, 1e-6, "the undead is shoved 0.6 before the shield's own 0.5 push");

        player.stopUsingItem();
        // Clears the hurt cooldown the first hit set, or the next hit would be ignored.
        player.invulnerableTime = 0;
        var crow = spawn(Graveyard.SCARECROW.get(), level, 320.5, 2.5);
        // Six ticks of raising falls inside the buckler's parry window.
        raise(player, Gear.make(player, table, "buckler", Items.RAW_IRON), 6);
        player.hurt(player.damageSources().mobAttack(crow), 2);
        assertTrue(crow.hasEffect(MobEffects.WEAKNESS), "a buckler raised 5 to 11 ticks before the hit parries");
        // The riposte is stored as a game time that must still lie in the future.
        assertTrue(player.getPersistentData().getLong("calrobex:riposte") > level.getGameTime(), "and opens a riposte");
    }

    @Test
    void silveredBladeHitsUndeadAFifthHarder() {
        var player = Host.player("Hunter");
        var level = player.serverLevel();
        player.setPos(330.5, 64, 0.5);
        var ghoul = spawn(Graveyard.GHOUL.get(), level, 330.5, 2.5);
        var crow = spawn(Graveyard.SCARECROW.get(), level, 331.5, 2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, Gear.make(player, new BlockPos(330, 64, -3), "shortblade", Items.RAW_IRON, "toolhandle", Items.STICK));
        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        player.attack(ghoul);
        while (player.getAttackStrengthScale(0.5F) < 1) Host.server().tick();
        player.attack(crow);
        // The base damage is the held blade's attack damage attribute.
        float dealt = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        assertEquals(20 - dealt, crow.getHealth(), 1e-4);
        // For example, 6 damage leaves the scarecrow at 14 and the ghoul at 20 − 7.2 = 12.8.
        assertEquals(20 - dealt * 1.2, ghoul.getHealth(), 1e-4, "only the undead-tagged twin takes the silvered bonus");
    }
}
