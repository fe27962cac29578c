// Stand-in for Minecraft's ItemRenderer: picks an item's model (with its overrides) and writes its quads, tinted
// by the item colours, into the buffers; custom-renderer models go to the item's BlockEntityWithoutLevelRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;

public class ItemRenderer {
    /** One item drawn, with the pose it was drawn at; kept so a test can read it back. */
    public record Rendered(ItemStack stack, ItemDisplayContext context, Matrix4f pose, int light, int overlay,
                           BakedModel model) {}

    private final ModelManager modelManager;
    private final ItemColors itemColors;
    private final BlockEntityWithoutLevelRenderer blockEntityRenderer;
    private final List<Rendered> rendered = new ArrayList<>();

    public ItemRenderer(ModelManager modelManager, ItemColors itemColors,
            BlockEntityWithoutLevelRenderer blockEntityRenderer) {
        this.modelManager = modelManager;
        this.itemColors = itemColors;
        this.blockEntityRenderer = blockEntityRenderer;
    }

    /** The item's model, switched to the last override whose property thresholds the stack meets. */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        BakedModel model = modelManager.getModel(ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        if (!(model instanceof SimpleBakedModel simple)) return model;
        ClientLevel clientLevel = level instanceof ClientLevel client ? client : null;
        List<SimpleBakedModel.Override> overrides = simple.overrides();
        for (int i = overrides.size() - 1; i >= 0; i--) {
            boolean matches = true;
            for (var predicate : overrides.get(i).predicates().entrySet()) {
                ItemPropertyFunction property = ItemProperties.getProperty(stack, predicate.getKey());
                float value = property == null ? Float.NEGATIVE_INFINITY
                        : property.call(stack, clientLevel, entity, seed);
                if (value < predicate.getValue()) matches = false;
            }
            if (matches) return modelManager.getModel(overrides.get(i).model());
        }
        return model;
    }

    /**
     * leftHand is ignored and the model's display transform for the context is never applied,
     * whereas Minecraft transforms the pose by context and hand before drawing.
     */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay, BakedModel model) {
        if (stack.isEmpty()) return;
        rendered.add(new Rendered(stack, context, new Matrix4f(pose.last().pose()), light, overlay, model));
        pose.pushPose();
        // Models span 0..1; the draw is centred on the pose's origin.
        pose.translate(-0.5F, -0.5F, -0.5F);
        if (model.isCustomRenderer()) {
            IClientItemExtensions.of(stack).getCustomRenderer()
                    .renderByItem(stack, context, pose, buffers, light, overlay);
        } else {
            // Always this one render type on the block atlas, whereas Minecraft picks the render
            // type from the model and stack.
            RenderType type = RenderType.itemEntityTranslucentCull(TextureAtlasSprite.BLOCK_ATLAS);
            VertexConsumer consumer = getFoilBufferDirect(buffers, type, true, stack.hasFoil());
            for (BakedModel pass : model.getRenderPasses(stack, true)) {
                for (Direction side : Direction.values())
                    renderQuads(pose, consumer, pass.getQuads(null, side, RandomSource.create(42L)), stack, light, overlay);
                renderQuads(pose, consumer, pass.getQuads(null, null, RandomSource.create(42L)), stack, light, overlay);
            }
        }
        pose.popPose();
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
            MultiBufferSource buffers, Level level, int seed) {
        render(stack, context, false, pose, buffers, light, overlay, getModel(stack, level, null, seed));
    }

    private void renderQuads(PoseStack pose, VertexConsumer consumer, List<BakedQuad> quads, ItemStack stack,
            int light, int overlay) {
        for (BakedQuad quad : quads) {
            int color = quad.isTinted() ? itemColors.getColor(stack, quad.getTintIndex()) : -1;
            int[] data = quad.getVertices();
            int stride = data.length / 4;
            var normal = quad.getDirection() == null ? null : quad.getDirection().getNormal();
            for (int vertex = 0; vertex < 4; vertex++) {
                int at = vertex * stride;
                consumer.addVertex(pose.last(), Float.intBitsToFloat(data[at]), Float.intBitsToFloat(data[at + 1]),
                                Float.intBitsToFloat(data[at + 2]))
                        .setColor(color)
                        .setUv(Float.intBitsToFloat(data[at + 4]), Float.intBitsToFloat(data[at + 5]))
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(pose.last(), normal == null ? 0 : normal.getX(), normal == null ? 1 : normal.getY(),
                                normal == null ? 0 : normal.getZ());
            }
        }
    }

    /** The buffer for the render type, also written to the glint buffer when the stack shines. */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType type, boolean noEntity,
            boolean withGlint) {
        VertexConsumer base = buffers.getBuffer(type);
        if (!withGlint) return base;
        VertexConsumer glint = buffers.getBuffer(noEntity ? RenderType.glint() : RenderType.entityGlintDirect());
        return new Both(glint, base);
    }

    public BlockEntityWithoutLevelRenderer getBlockEntityRenderer() {
        return blockEntityRenderer;
    }

    /** Host side: every item drawn since the last clear. */
    public List<Rendered> rendered() {
        return Collections.unmodifiableList(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }

    private record Both(VertexConsumer first, VertexConsumer second) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            first.addVertex(x, y, z);
            second.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            first.setColor(red, green, blue, alpha);
            second.setColor(red, green, blue, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            first.setUv(u, v);
            second.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            first.setUv1(u, v);
            second.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            first.setUv2(u, v);
            second.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            first.setNormal(x, y, z);
            second.setNormal(x, y, z);
            return this;
        }
    }
}
