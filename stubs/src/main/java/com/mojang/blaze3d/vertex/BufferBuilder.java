// Stand-in for Minecraft's BufferBuilder: keeps every vertex it is given so a test can read the geometry back.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    /** One finished vertex; colour is ARGB, overlay and light are packed (u | v << 16). */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {}

    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z, u, v, normalX, normalY, normalZ;
    private int color = -1, overlay, light;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        finish();
        building = true;
        this.x = x;
        this.y = y;
        this.z = z;
        // Elements left unset default to white and zeros here; the game's BufferBuilder throws
        // when a vertex misses a format element.
        color = -1;
        u = v = normalX = normalY = normalZ = 0;
        overlay = light = 0;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        overlay = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        light = u & 0xFFFF | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        normalX = x;
        normalY = y;
        normalZ = z;
        return this;
    }

    private void finish() {
        if (building) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ));
        building = false;
    }

    /** Every vertex given so far, the one being built included. */
    public List<Vertex> vertices() {
        finish();
        return List.copyOf(vertices);
    }

    public void clear() {
        building = false;
        vertices.clear();
    }
}
