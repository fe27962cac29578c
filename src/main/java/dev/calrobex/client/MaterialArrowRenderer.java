/*
 * Renders a MaterialArrow entity as its appearance item, drawn twice at right angles to form a
 * cross that points along its flight. reload() reads per-shape pivot offsets and tilt angles from
 * the projectile_pivot.json resource into ALIGNMENTS. Shapes with no entry there use DEFAULT. When
 * the appearance is empty, only the base entity render runs.
 */
package dev.calrobex.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.calrobex.parts.MaterialArrow;
import dev.calrobex.parts.VisualParts;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

public final class MaterialArrowRenderer extends EntityRenderer<MaterialArrow> {
    /**
     * x and y are the pivot point inside the item model; angle is the tilt in degrees about Z that
     * lines the item up with the flight axis.
     */
    private record Alignment(double x, double y, float angle) {}

    /**
     * Used for any shape without an entry: no offset and a -45 degree tilt.
     */
    private static final Alignment DEFAULT = new Alignment(0, 0, -45F);
    private static final Map<String, Alignment> ALIGNMENTS = new HashMap<>();

    public static void reload(ResourceManager resources) {
        // Clearing first means a missing or broken file leaves no stale entries behind, and shapes
        // then fall back to DEFAULT.
        ALIGNMENTS.clear();
        Optional<Resource> resource =
                resources.getResource(
                        ResourceLocation.parse("calrobex:projectile_pivot.json"));
        if (resource.isEmpty()) return;
        try (BufferedReader reader = resource.get().openAsReader()) {
            JsonObject variants =
                    JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("variants");
            if (variants == null) return;
            variants.entrySet()
                    .forEach(
                            entry -> {
                                // A variant missing x, y or angle throws and is caught below;
                                // entries already added stay loaded.
                                JsonObject data = entry.getValue().getAsJsonObject();
                                ALIGNMENTS.put(
                                        entry.getKey(),
                                        new Alignment(
                                                data.get("x").getAsDouble(),
                                                data.get("y").getAsDouble(),
                                                data.get("angle").getAsFloat()));
                            });
        } catch (IOException | RuntimeException exception) {
            LoggerFactory.getLogger(MaterialArrowRenderer.class)
                    .warn("Could not load arrow rotation alignment", exception);
        }
    }

    public MaterialArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(
            MaterialArrow arrow,
            float yaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        if (!arrow.appearance().isEmpty()) {
            pose.pushPose();
            Vec3 velocity = arrow.getDeltaMovement();
            // Below a speed of 0.01 (1e-4 squared) the velocity direction is not used; instead the
            // yaw and pitch are interpolated for the partial tick.
            if (velocity.lengthSqr() > 1.0e-4) {
                Vec3 direction = velocity.normalize();
                // Turns the model's +X axis onto the normalised velocity direction.
                pose.mulPose(
                        new Quaternionf()
                                .rotationTo(
                                        1,
                                        0,
                                        0,
                                        (float) direction.x,
                                        (float) direction.y,
                                        (float) direction.z));
            } else {
                pose.mulPose(
                        Axis.YP.rotationDegrees(
                                Mth.rotLerp(partialTick, arrow.yRotO, arrow.getYRot()) - 90));
                pose.mulPose(
                        Axis.ZP.rotationDegrees(Mth.rotLerp(partialTick, arrow.xRotO, arrow.getXRot())));
            }
            // Every copy of the item is scaled to 90% of its size.
            pose.scale(0.9F, 0.9F, 0.9F);
            Alignment alignment = ALIGNMENTS.getOrDefault(VisualParts.shape(arrow.appearance().getItem()), DEFAULT);
            for (int side = 0; side < 2; side++) {
                pose.pushPose();
                // The second copy is turned 90 degrees about the arrow's length, so the arrow
                // keeps its shape from any side.
                pose.mulPose(Axis.XP.rotationDegrees(side * 90));
                pose.mulPose(Axis.ZP.rotationDegrees(alignment.angle()));
                // Moving by the negated pivot after the tilt makes the configured point sit on the
                // flight axis.
                pose.translate(-alignment.x(), -alignment.y(), 0);
                Minecraft.getInstance()
                        .getItemRenderer()
                        .renderStatic(
                                arrow.appearance(),
                                ItemDisplayContext.NONE,
                                light,
                                OverlayTexture.NO_OVERLAY,
                                pose,
                                buffers,
                                arrow.level(),
                                arrow.getId());
                pose.popPose();
            }
            pose.popPose();
        }
        // The base renderer is still called after the item has been drawn.
        super.render(arrow, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(MaterialArrow arrow) {
        return ResourceLocation.withDefaultNamespace("textures/entity/projectiles/arrow.png");
    }
}
