// Stand-in for Minecraft's ModelPart: a posed tree of boxes; render emits each box face as four vertices.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = yScale = zScale = 1;
    }

    /**
     * Empty here: the game's ModelPart keeps this pose as its initial pose so it can be reset
     * later.
     */
    public void setInitialPose(PartPose pose) {
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public void copyFrom(ModelPart other) {
        loadPose(other.storePose());
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        if (!skipDraw) for (Cube cube : cubes) cube.emit(pose.last(), consumer, light, overlay, color);
        for (ModelPart child : children.values()) child.render(pose, consumer, light, overlay, color);
        pose.popPose();
    }

    /** An axis-aligned box in model pixels, with its texture offset as a fraction of the texture. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u, float v) {
        private static final float[][][] FACES = {
            {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, -1, 0}},
            {{0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}, {0, 1, 0}},
            {{1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {0, 0, -1}},
            {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}, {0, 0, 1}},
            {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {-1, 0, 0}},
            {{1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 0}},
        };

        void emit(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, int color) {
            for (float[][] face : FACES) {
                float[] normal = face[4];
                for (int i = 0; i < 4; i++) {
                    float[] corner = face[i];
                    // Every vertex gets the same UV, the box's texture offset, whereas the game's
                    // cubes map each face onto its own texture rectangle.
                    consumer.addVertex(pose, (corner[0] == 0 ? minX : maxX) / 16, (corner[1] == 0 ? minY : maxY) / 16,
                                    (corner[2] == 0 ? minZ : maxZ) / 16)
                            .setColor(color)
                            .setUv(u, v)
                            .setOverlay(overlay)
                            .setLight(light)
                            .setNormal(pose, normal[0], normal[1], normal[2]);
                }
            }
        }
    }
}
