/*
 * Draws material shields and bucklers held or shown in the world by stacking four textured layers,
 * each tinted with the MaterialPalette colour for its layer index. In the inventory it draws a
 * separate standalone icon model instead. The buckler mesh and the vanilla shield model are built
 * on first use and kept in fields until reset clears them.
 */
package dev.calrobex.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.calrobex.parts.VisualParts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ShieldModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class MaterialShieldRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Standalone models must be loaded by the model manager under these names before getModel can
     * return them.
     */
    public static final ModelResourceLocation ICON = ModelResourceLocation.standalone(ResourceLocation.parse("calrobex:item/shield_icon"));
    public static final ModelResourceLocation BUCKLER_ICON = ModelResourceLocation.standalone(ResourceLocation.parse("calrobex:item/buckler_icon"));
    private ShieldModel model;
    private ModelPart buckler;

    public MaterialShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /**
     * Drops the cached models so the next world render builds them again from the current entity
     * model layers.
     */
    public void reset() {
        model = null;
        buckler = null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (context == ItemDisplayContext.GUI) {
            pose.pushPose();
            // Moves the origin to the block centre before the icon model is drawn.
            pose.translate(0.5, 0.5, 0.5);
            Minecraft.getInstance().getItemRenderer().render(stack, context, false, pose, buffers, light, overlay, Minecraft.getInstance().getModelManager().getModel(VisualParts.shape(stack.getItem()).equals("buckler") ? BUCKLER_ICON : ICON));
            pose.popPose();
            return;
        }
        boolean small = VisualParts.shape(stack.getItem()).equals("buckler");
        // Plate 10x10x2 with a 2x6x3 grip behind it, mapped onto a 64x32 texture.
        if (small && buckler == null) {
            var mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("plate", CubeListBuilder.create().texOffs(0, 0).addBox(-5, -5, -2, 10, 10, 2), PartPose.ZERO);
            mesh.getRoot().addOrReplaceChild("grip", CubeListBuilder.create().texOffs(28, 0).addBox(-1, -3, 0, 2, 6, 3), PartPose.ZERO);
            buckler = LayerDefinition.create(mesh, 64, 32).bakeRoot();
        }
        if (model == null) model = new ShieldModel(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.SHIELD));
        pose.pushPose();
        // Flips Y and Z to match the orientation of entity models, as block entity renderers do.
        pose.scale(1, -1, -1);
        // Layers 0-2 use the first material's three shades and layer 9 is always black. Each layer
        // has its own texture file named by the layer number, drawn in this order.
        for (int layer : new int[]{0, 1, 2, 9}) {
            var type = RenderType.entityCutoutNoCull(ResourceLocation.parse("calrobex:textures/entity/" + (small ? "material_buckler_" : "material_shield_") + layer + ".png"));
            var consumer = ItemRenderer.getFoilBufferDirect(buffers, type, true, stack.hasFoil());
            // The palette colour is passed as the vertex tint, so each layer texture should be
            // greyscale for the shade to show true.
            if (small) buckler.render(pose, consumer, light, overlay, MaterialPalette.color(stack, layer));
            else model.renderToBuffer(pose, consumer, light, overlay, MaterialPalette.color(stack, layer));
        }
        pose.popPose();
    }
}
