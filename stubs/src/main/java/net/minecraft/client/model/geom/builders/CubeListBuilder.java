// Stand-in for Minecraft's CubeListBuilder: only what calrobex calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    /** A box in model pixels: origin, size, growth and texture offset. */
    public record Box(float x, float y, float z, float width, float height, float depth, float grow, int u, int v) {}

    private final List<Box> boxes = new ArrayList<>();
    private int u;
    private int v;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new Box(x, y, z, width, height, depth, 0, u, v));
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth,
            CubeDeformation deformation) {
        boxes.add(new Box(x, y, z, width, height, depth, deformation.grow(), u, v));
        return this;
    }

    public List<Box> getCubes() {
        return List.copyOf(boxes);
    }
}
