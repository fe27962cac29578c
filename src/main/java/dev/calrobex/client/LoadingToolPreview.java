/*
 * Draws a slowly turning, randomly assembled tool model behind the loading screen. render() starts
 * a new session whenever the loading start time changes. A session gathers multi-part tool shapes
 * from the part registry and uses every non-air item outside the mod's namespace as a material.
 * Elapsed time is cut into cycles of a hold followed by a half turn. Each new cycle builds a fresh
 * shape and material mix, bakes its model and measures its bounds so it can be centred and scaled
 * to fit. reset() drops everything, and the loading screen calls it when loading ends.
 */
package dev.calrobex.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.calrobex.parts.VisualParts;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class LoadingToolPreview {
    /**
     * Nanoseconds the model rests each cycle; TURN_NANOS is how long the half turn that follows
     * takes, making a 4.3 s cycle.
     */
    private static final long HOLD_NANOS = 2_500_000_000L;
    private static final long TURN_NANOS = 1_800_000_000L;
    private static List<String> shapes = List.of();
    private static List<Item> materials = List.of();
    private static ItemStack preview = ItemStack.EMPTY;
    private static BakedModel model;
    /**
     * Long.MIN_VALUE means no session yet, so the first render always starts one.
     */
    private static long session = Long.MIN_VALUE;
    private static long started;
    /**
     * -1 never equals a real cycle index, so a model is picked on the first frame of each session.
     */
    private static long lastCycle = -1;
    private static String lastShape = "";
    /**
     * Centre and largest extent of the current model's bounds, in model units; a model with no
     * quads falls back to centre 0.5 and span 1.
     */
    private static float centerX, centerY, centerZ, span = 1;

    private LoadingToolPreview() {}

    public static void reset() {
        preview = ItemStack.EMPTY;
        model = null;
        shapes = List.of();
        materials = List.of();
        session = Long.MIN_VALUE;
        lastCycle = -1;
        lastShape = "";
    }

    public static void render(GuiGraphics graphics, int width, int height, long loadingStarted) {
        if (session != loadingStarted) {
            reset();
            session = loadingStarted;
            started = System.nanoTime();
            // Keeps keys of two or more underscore-separated parts in which every part is a known
            // shape and none is armour, elytra, shield or buckler.
            shapes =
                    VisualParts.PARTS
                            .keySet()
                            .stream()
                            .filter(shape -> shape.split("_").length >= 2)
                            .filter(
                                    shape ->
                                            Arrays.stream(shape.split("_"))
                                                    .allMatch(VisualParts.SHAPES::contains))
                            .filter(
                                    shape ->
                                            Arrays.stream(shape.split("_"))
                                                    .noneMatch(
                                                            part ->
                                                                    VisualParts.ARMOR
                                                                                    .contains(part)
                                                                            || part.equals(
                                                                                    "elytra")
                                                                            || part.equals(
                                                                                    "shield")
                                                                            || part.equals("buckler")))
                            .toList();
            // Materials are every registered item except air and the mod's own items.
            materials =
                    BuiltInRegistries.ITEM
                            .stream()
                            .filter(item -> item != Items.AIR)
                            .filter(
                                    item ->
                                            !BuiltInRegistries.ITEM
                                                    .getKey(item)
                                                    .getNamespace()
                                                    .equals("calrobex"))
                            .toList();
        }
        // With either pool empty there is nothing to build, so nothing is drawn.
        if (shapes.isEmpty() || materials.isEmpty()) return;
        long elapsed = Math.max(0, System.nanoTime() - started);
        // At 5 s elapsed, 5 / 4.3 gives cycle 1, and the phase below is 0.7 s, still inside the
        // hold.
        long cycle = elapsed / (HOLD_NANOS + TURN_NANOS);
        if (cycle != lastCycle) {
            choosePreview();
            lastCycle = cycle;
        }
        long phase = elapsed % (HOLD_NANOS + TURN_NANOS);
        // turn stays 0 during the hold, then rises linearly to 1 over the turn; a phase of 3.4 s
        // gives (3.4 - 2.5) / 1.8 = 0.5.
        double turn = Math.clamp((phase - HOLD_NANOS) / (double) TURN_NANOS, 0, 1);
        // Cubic ease-in-out of the half turn
        double eased =
                turn < 0.5
                        ? 4 * turn * turn * turn
                        : 1 - Math.pow(-2 * turn + 2, 3) / 2;
        // Odd cycles start at 180 degrees, so each cycle continues from where the last one
        // stopped; cycle 1 at eased 0.5 is 270 degrees.
        float angle = (float) ((cycle % 2 + eased) * 180);
        // Fits the largest extent into 68% of the width or 72% of the height, whichever is
        // smaller; Y is scaled negatively because GUI Y grows downward.
        float size = Math.min(width * 0.68F, height * 0.72F) / span;
        // Flushing before and after confines the lighting switch below to this item's geometry
        // alone.
        graphics.flush();
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(width / 2.0, height / 2.0, 100);
        pose.scale(size, -size, size);
        pose.mulPose(Axis.YP.rotationDegrees(angle));
        // Together with the item renderer's own half-block offset, this places the measured centre
        // on the rotation axis.
        pose.translate(0.5 - centerX, 0.5 - centerY, 0.5 - centerZ);
        Lighting.setupForFlatItems();
        Minecraft.getInstance()
                .getItemRenderer()
                .render(
                        preview,
                        ItemDisplayContext.NONE,
                        false,
                        pose,
                        graphics.bufferSource(),
                        0xF000F0,
                        OverlayTexture.NO_OVERLAY,
                        model);
        graphics.flush();
        Lighting.setupFor3DItems();
        pose.popPose();
    }

    private static void choosePreview() {
        var random = ThreadLocalRandom.current();
        int index = random.nextInt(shapes.size());
        // Stepping to the next index avoids showing the same shape twice in a row when there is
        // more than one.
        if (shapes.size() > 1 && shapes.get(index).equals(lastShape))
            index = (index + 1) % shapes.size();
        lastShape = shapes.get(index);
        List<ItemStack> inputs =
                Arrays.stream(lastShape.split("_"))
                        .map(part -> new ItemStack(materials.get(random.nextInt(materials.size()))))
                        .toList();
        preview = VisualParts.create(lastShape, inputs);
        model = Minecraft.getInstance().getItemRenderer().getModel(preview, null, null, 0);
        float[] bounds =
                new float[] {
                    Float.POSITIVE_INFINITY,
                    Float.POSITIVE_INFINITY,
                    Float.POSITIVE_INFINITY,
                    Float.NEGATIVE_INFINITY,
                    Float.NEGATIVE_INFINITY,
                    Float.NEGATIVE_INFINITY
                };
        // Bounds cover every render pass, with both unculled quads and each face direction; the
        // fixed seed 42 makes any random quad choice repeatable.
        for (BakedModel pass : model.getRenderPasses(preview, false)) {
            include(bounds, pass.getQuads(null, null, RandomSource.create(42L)));
            for (Direction direction : Direction.values())
                include(bounds, pass.getQuads(null, direction, RandomSource.create(42L)));
        }
        // With no quads the minimum stays at +infinity, so the defaults are used.
        if (!Float.isFinite(bounds[0])) {
            centerX = centerY = centerZ = 0.5F;
            span = 1;
            return;
        }
        centerX = (bounds[0] + bounds[3]) / 2;
        centerY = (bounds[1] + bounds[4]) / 2;
        centerZ = (bounds[2] + bounds[5]) / 2;
        // Span is the largest of the three extents, with a floor of 0.1 so a flat or tiny model
        // can't inflate the scale without limit.
        span =
                Math.max(
                        0.1F,
                        Math.max(
                                bounds[5] - bounds[2],
                                Math.max(bounds[3] - bounds[0], bounds[4] - bounds[1])));
    }

    private static void include(float[] bounds, List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            int[] vertices = quad.getVertices();
            // Each quad holds four vertices in one int array; the first three ints of each vertex
            // are its x, y and z floats stored as raw bits.
            int stride = vertices.length / 4;
            for (int vertex = 0; vertex < 4; vertex++)
                for (int axis = 0; axis < 3; axis++) {
                    float position = Float.intBitsToFloat(vertices[vertex * stride + axis]);
                    bounds[axis] = Math.min(bounds[axis], position);
                    bounds[axis + 3] = Math.max(bounds[axis + 3], position);
                }
        }
    }
}
