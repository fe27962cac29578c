/*
 * Hooks client setup into the mod event bus: colour tints, menu screens, extra shield models, item
 * model properties, entity renderers, item extensions and a resource reload listener. The shield
 * renderer is created lazily on first use and shared. The reload listener clears the palette,
 * rebuilds the arrow and rope dart lookups, and resets that renderer only if it exists.
 */
package dev.calrobex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.calrobex.effects.CombatStances;
import dev.calrobex.effects.IngredientBehaviors;
import dev.calrobex.parts.RangedItems;
import dev.calrobex.parts.RopeDarts;
import dev.calrobex.parts.VisualParts;
import dev.calrobex.table.CraftyTable;
import dev.calrobex.table.HotTable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = "calrobex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VisualPartClient {
    /**
     * Shared by the shield and the buckler, created the first time getCustomRenderer is called,
     * and reset on each resource reload.
     */
    private static MaterialShieldRenderer shieldRenderer;

    private VisualPartClient() {}

    @SubscribeEvent
    public static void colors(RegisterColorHandlersEvent.Item event) {
        // Every part item, plus the hot table's alloy, is tinted through MaterialPalette.color.
        VisualParts.PARTS.values().forEach(item -> event.register(MaterialPalette::color, item.get()));
        event.register(MaterialPalette::color, HotTable.ALLOY.get());
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(CraftyTable.MENU.get(), CraftyScreen::new);
        event.register(HotTable.MENU.get(), HotScreen::new);
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // These models are registered so they get baked even though no item model refers to them.
        event.register(MaterialShieldRenderer.ICON);
        event.register(MaterialShieldRenderer.BUCKLER_ICON);
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // enqueueWork runs the property registrations on the main thread after parallel setup.
        event.enqueueWork(() -> {
            for (var item : VisualParts.PARTS.values()) {
                var part = item.get();
                // deployed reads 1 while the holder is a player that RopeDarts.active reports as
                // having a dart out.
                if (part instanceof RopeDarts.RopeDartItem) {
                    ItemProperties.register(
                            part,
                            ResourceLocation.parse("calrobex:deployed"),
                            (held, level, owner, seed) ->
                            owner instanceof Player player && RopeDarts.active(player) != null ? 1 : 0);
                }
                // Only bows get the ammo and draw properties.
                if (!(part instanceof RangedItems.MaterialBow)) {
                    continue;
                }
                ItemProperties.register(part, ResourceLocation.parse("calrobex:ammo"), (held, level, owner, seed) -> {
                    // The stack and holder are recorded each time the property is evaluated,
                    // before the ammo shown for that stack is read.
                    BowAppearance.remember(held, owner);
                    return RangedItems.ammoModel(BowAppearance.ammo(held));
                });
                // pulling is 1 only while this exact stack is in use and
                // IngredientBehaviors.isEating is false for it.
                ItemProperties.register(
                        part,
                        ResourceLocation.withDefaultNamespace("pulling"),
                        (held, level, owner, seed) -> owner != null
                                        && owner.isUsingItem()
                                        && owner.getUseItem() == held
                                        && !IngredientBehaviors.isEating(held)
                                ? 1F
                                : 0F);
                // pull is elapsed use ticks divided by the bow's draw ticks, clamped to 0–1. For
                // example, 10 ticks into a 20-tick draw gives 0.5.
                ItemProperties.register(
                        part,
                        ResourceLocation.withDefaultNamespace("pull"),
                        (held, level, owner, seed) -> owner != null && owner.getUseItem() == held
                                ? Math.clamp(
                                        (held.getUseDuration(owner) - owner.getUseItemRemainingTicks())
                                                / (float) RangedItems.drawTicks(held),
                                        0F,
                                        1F)
                                : 0F);
            }
        });
        // Both the buckler and the shield report the vanilla blocking property as 1 while their
        // holder is using that stack.
        event.enqueueWork(() -> ItemProperties.register(
                VisualParts.PARTS.get("buckler").get(),
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, owner, seed) -> owner != null && owner.isUsingItem() && owner.getUseItem() == stack
                        ? 1F
                        : 0F));
        event.enqueueWork(() -> ItemProperties.register(
                VisualParts.PARTS.get("shield").get(),
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, owner, seed) -> owner != null && owner.isUsingItem() && owner.getUseItem() == stack
                        ? 1F
                        : 0F));
    }

    @SubscribeEvent
    public static void entities(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(RangedItems.ARROW.get(), MaterialArrowRenderer::new);
        event.registerEntityRenderer(RopeDarts.HOOK.get(), RopeDartRenderer::new);
    }

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent event) {
        IClientItemExtensions armor = new IClientItemExtensions() {
            @Override
            public int getArmorLayerTintColor(
                    ItemStack stack, LivingEntity entity, ArmorMaterial.Layer layer, int layerIndex, int fallback) {
                // Armour layer 3 takes palette slot 9, and every other layer uses its own index.
                return MaterialPalette.color(stack, layerIndex == 3 ? 9 : layerIndex);
            }
        };
        IClientItemExtensions stances = new IClientItemExtensions() {
            @Override
            public boolean applyForgeHandTransform(
                    PoseStack pose,
                    LocalPlayer player,
                    HumanoidArm arm,
                    ItemStack stack,
                    float partialTick,
                    float equipProcess,
                    float swingProcess) {
                // The custom hold is used only while a combat stance is active and the player is
                // using this stack. Returning false keeps the default hand transform.
                if (!CombatStances.active(player) || player.getUseItem() != stack) {
                    return false;
                }
                // side mirrors the offsets and roll for the left arm.
                int side = arm == HumanoidArm.RIGHT ? 1 : -1;
                String style = CombatStances.style(stack);
                if (style.equals("guard")) {
                    // The guard stance rolls the item 45° toward its side and tips it back 15°.
                    // equipProcess lowers it by 0.4 per unit while it is re-equipping.
                    pose.translate(side * 0.12, -0.10 - equipProcess * 0.4, -0.70);
                    pose.mulPose(Axis.ZP.rotationDegrees(side * 45F));
                    pose.mulPose(Axis.XP.rotationDegrees(-15F));
                    return true;
                }
                if (style.equals("point")) {
                    // The point stance pitches the item −110° about x.
                    pose.translate(side * 0.48, -0.35 - equipProcess * 0.4, -0.55);
                    pose.mulPose(Axis.XP.rotationDegrees(-110F));
                    return true;
                }
                return false;
            }
        };
        // Stance transforms are registered only for visual items whose assembled() is true.
        for (var item : VisualParts.PARTS.values()) {
            if (item.get() instanceof VisualParts.VisualItem visual && visual.assembled()) {
                event.registerItem(stances, item.get());
            }
        }
        for (String name : VisualParts.ARMOR) {
            event.registerItem(armor, VisualParts.PARTS.get(name).get());
        }
        // A single extension serves both the shield and the buckler, so both draw through the same
        // lazily created renderer.
        event.registerItem(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (shieldRenderer == null) {
                    shieldRenderer = new MaterialShieldRenderer();
                }
                return shieldRenderer;
            }
        }, VisualParts.PARTS.get("shield").get(), VisualParts.PARTS.get("buckler").get());
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) resources -> {
            // The palette is cleared before the renderers reload their lookups.
            MaterialPalette.clear();
            MaterialArrowRenderer.reload(resources);
            RopeDartRenderer.reload(resources);
            if (shieldRenderer != null) {
                shieldRenderer.reset();
            }
        });
    }
}
