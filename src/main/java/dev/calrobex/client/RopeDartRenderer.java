/*
 * Draws a thrown rope dart as a rope running from its owner's hand to the hook, with the dart
 * head's item model drawn at the hook. render builds the rope from 24 square-section segments
 * along a sagging curve. It then draws a head item turned toward the hook's motion and shifted by
 * a per-head pivot. The pivots sit in a static map that reload rebuilds from each head's model
 * JSON. headPivot falls back to no offset for any head that is missing from the map.
 */
package dev.calrobex.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calrobex.parts.RopeDartHook;
import dev.calrobex.parts.VisualParts;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.slf4j.LoggerFactory;

public final class RopeDartRenderer extends EntityRenderer<RopeDartHook> {
    public RopeDartRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(
            RopeDartHook hook,
            Frustum frustum,
            double x,
            double y,
            double z) {
        // The local player's own hook is drawn even when the frustum rejects it, because the rope
        // ends at that player's hand and can be on screen while the hook is not.
        return hook.getPlayerOwner() == Minecraft.getInstance().player || super.shouldRender(hook, frustum, x, y, z);
    }

    @Override
    public void render(
            RopeDartHook hook,
            float yaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        var owner = hook.getPlayerOwner();
        var weapon = hook.weapon();
        // Without an owner there is no hand to anchor to, and without a weapon there are no
        // colours, so nothing is drawn.
        if (owner == null || weapon.isEmpty()) {
            return;
        }
        Vec3 hookPosition = hook.getPosition(partialTick);
        // side is +1 for a right-handed owner and -1 for a left-handed one, which mirrors the
        // sideways offsets below.
        int side = owner.getMainArm() == HumanoidArm.RIGHT ? 1 : -1;
        Vec3 hand;
        // In first person the anchor is a point on the camera's near plane, so the rope seems to
        // leave the held item on screen. fovScale is 960/fov, so fov 70 gives about 13.7, and the
        // scale grows as the field of view narrows.
        if (owner == Minecraft.getInstance().player && entityRenderDispatcher.options.getCameraType().isFirstPerson()) {
            double fovScale = 960.0 / entityRenderDispatcher.options.fov().get();
            hand = owner.getEyePosition(partialTick).add(entityRenderDispatcher.camera.getNearPlane()
                    .getPointOnPlane(side * 0.525F, -0.1F).scale(fovScale));
        } else {
            // Other players, and the local player in third person, use a fixed offset beside and
            // below the eyes, turned by the owner's yaw after converting degrees to radians.
            hand = owner.getEyePosition(partialTick)
                    .add(new Vec3(-side * 0.35, -0.45, 0.4).yRot(-owner.getYRot() * Mth.PI / 180.0F));
        }
        // Vertices are offsets from the hook, since the entity pose is already at the hook. line
        // therefore runs from the hook (0) to the hand (1).
        Vec3 line = hand.subtract(hookPosition);
        var cord = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(hook)));
        // A shape name made of exactly three underscore-separated parts counts as braided: the
        // rope is thicker and alternates materials.
        boolean braided = VisualParts.shape(weapon.getItem()).split("_").length == 3;
        // In states 2 and 3, sag grows by 0.1 per block of slack (rope length minus straight
        // distance) and is capped at 0.6. For example, length 8 over distance 5 gives 0.3. Every
        // other state uses a fixed 0.15.
        double sag = hook.state() == 2 || hook.state() == 3
                ? Math.min(0.6, Math.max(0, hook.length() - line.length()) * 0.1)
                : 0.15;
        // These lines build a frame around the rope. A zero-length line falls back to straight up,
        // and a nearly vertical axis, whose cross product with up nearly vanishes, falls back to
        // the x axis for right.
        Vec3 axis = line.lengthSqr() > 0.0001 ? line.normalize() : new Vec3(0, 1, 0);
        Vec3 right = axis.cross(new Vec3(0, 1, 0)).normalize();
        if (right.lengthSqr() < 0.01) {
            right = new Vec3(1, 0, 0);
        }
        Vec3 up = axis.cross(right).normalize();
        double radius = braided ? 0.035 : 0.027;
        // The four corners of a square cross-section, listed in order around it, lie on the
        // diagonals of the right/up frame.
        Vec3[] ring = {
            right.add(up).scale(radius),
            right.subtract(up).scale(radius),
            right.add(up).scale(-radius),
            up.subtract(right).scale(radius),
        };
        int segments = 24;
        for (int i = 0; i < segments; i++) {
            double a = i / (double) segments;
            double b = (i + 1) / (double) segments;
            // Parabolic droop, deepest at the middle of the rope
            Vec3 from = line.scale(a).add(0, -4 * sag * a * (1 - a), 0);
            // The term 4·sag·t·(1−t) is zero at both ends and reaches sag at t = 0.5, so the rope
            // still meets the hand and the hook.
            Vec3 to = line.scale(b).add(0, -4 * sag * b * (1 - b), 0);
            // A braided rope switches material every two segments: segments 0–1 use material 1,
            // segments 2–3 use material 2, and so on.
            int material = braided && i % 4 >= 2 ? 2 : 1;
            for (int face = 0; face < 4; face++) {
                Vec3 corner = ring[face];
                Vec3 nextCorner = ring[(face + 1) % 4];
                // Each face's normal points outward through the middle of its edge pair.
                Vec3 normal = corner.add(nextCorner).normalize();
                // Palette index is material·3 + face%3. Faces 0–3 map to 0, 1, 2, 0, so the first
                // and last faces share a shade; material 2, face 1 gives index 7.
                int cordColor = MaterialPalette.color(weapon, material * 3 + face % 3);
                // Quad corners go round the face: u runs across the face and v runs along the
                // segment.
                ropeVertex(cord, pose, from.add(corner), normal, cordColor, light, 0, 0);
                ropeVertex(cord, pose, to.add(corner), normal, cordColor, light, 0, 1);
                ropeVertex(cord, pose, to.add(nextCorner), normal, cordColor, light, 1, 1);
                ropeVertex(cord, pose, from.add(nextCorner), normal, cordColor, light, 1, 0);
            }
        }
        // The head item takes the first underscore part of the weapon's shape and the weapon's
        // material in slot 0.
        ItemStack head = VisualParts.create(VisualParts.shape(weapon.getItem()).split("_")[0], List.of(VisualParts.material(weapon, 0)));
        pose.pushPose();
        // The head points along the hook's velocity. When the hook is nearly still, it points away
        // from the hand instead.
        Vec3 direction = hook.getDeltaMovement();
        if (direction.lengthSqr() < 0.0001) {
            direction = hookPosition.subtract(hand);
        }
        direction = direction.normalize();
        // This rotation maps the model's x=y diagonal onto the direction, so a head drawn along
        // that diagonal points where the hook is heading.
        pose.mulPose(new Quaternionf().rotationTo(0.70710677F, 0.70710677F, 0, (float) direction.x, (float) direction.y, (float) direction.z));
        pose.scale(0.8F, 0.8F, 0.8F);
        var model = Minecraft.getInstance().getItemRenderer().getModel(head, hook.level(), null, hook.getId());
        Vec3 pivot = headPivot(head);
        // The pivot moves the centre of the head's bounding box onto the block centre in x and y
        // before drawing.
        pose.translate(pivot.x, pivot.y, 0);
        Minecraft.getInstance()
                .getItemRenderer()
                .render(head, ItemDisplayContext.NONE, false, pose, buffers, light, OverlayTexture.NO_OVERLAY, model);
        pose.popPose();
        super.render(hook, yaw, partialTick, pose, buffers, light);
    }

    private static void ropeVertex(
            VertexConsumer cord,
            PoseStack pose,
            Vec3 position,
            Vec3 normal,
            int tint,
            int light,
            float u,
            float v) {
        // Position and normal both go through the current pose entry, and no overlay is applied.
        cord.addVertex(pose.last(), (float) position.x, (float) position.y, (float) position.z)
                .setColor(tint)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static Vec3 headPivot(ItemStack head) {
        String shape = VisualParts.shape(head.getItem());
        return PIVOTS.getOrDefault(shape, Vec3.ZERO);
    }

    /**
     * The map is shared by every render call, filled by reload, and read through headPivot.
     */
    private static final Map<String, Vec3> PIVOTS = new HashMap<>();

    public static void reload(ResourceManager resources) {
        // Clearing first drops entries for heads whose models no longer load.
        PIVOTS.clear();
        for (String head : VisualParts.ARROW_HEADS) {
            var resource = resources.getResource(
                    ResourceLocation.parse("calrobex:models/item/" + head + ".json"));
            // A head without a model resource keeps no entry and renders with a zero pivot.
            if (resource.isEmpty()) {
                continue;
            }
            try (var reader = resource.get().openAsReader()) {
                var model = JsonParser.parseReader(reader).getAsJsonObject();
                var elements = model.getAsJsonArray("elements");
                // Model coordinates are in sixteenths of a block, so (min+max)/32 is the box
                // centre in blocks. For example, x from 2 to 10 gives a centre of 0.375 and an
                // offset of 0.125. An empty elements array leaves the sentinels summing to zero,
                // which gives a pivot of (0.5, 0.5).
                double minX = 100, minY = 100, maxX = -100, maxY = -100;
                for (JsonElement raw : elements) {
                    var element = raw.getAsJsonObject();
                    var from = element.getAsJsonArray("from");
                    var to = element.getAsJsonArray("to");
                    minX = Math.min(minX, from.get(0).getAsDouble());
                    minY = Math.min(minY, from.get(1).getAsDouble());
                    maxX = Math.max(maxX, to.get(0).getAsDouble());
                    maxY = Math.max(maxY, to.get(1).getAsDouble());
                }
                // Offset that moves the centre of the model's bounding box to the block centre
                PIVOTS.put(head, new Vec3(0.5 - (minX + maxX) / 32.0, 0.5 - (minY + maxY) / 32.0, 0));
            } catch (IOException | RuntimeException exception) {
                // Missing arrays or non-numeric entries raise a runtime exception. It is logged
                // here, and the loop moves on to the next head without an entry.
                LoggerFactory.getLogger(RopeDartRenderer.class)
                        .warn("Could not load rope dart head alignment", exception);
            }
        }
    }

    @Override
    public ResourceLocation getTextureLocation(RopeDartHook hook) {
        // All rope colour comes from vertex tints, so a white texture passes the palette colours
        // through unchanged.
        return ResourceLocation.parse("calrobex:textures/item/parts/white.png");
    }
}
