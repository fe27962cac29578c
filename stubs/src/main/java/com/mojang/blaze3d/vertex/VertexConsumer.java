// Stand-in for Minecraft's VertexConsumer: only what calrobex calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setUv1(int u, int v);

    VertexConsumer setUv2(int u, int v);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(int argb) {
        return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
    }

    default VertexConsumer setOverlay(int packed) {
        return setUv1(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer setLight(int packed) {
        return setUv2(packed & 0xFFFF, packed >> 16 & 0xFFFF);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector4f position = pose.pose().transform(new Vector4f(x, y, z, 1));
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
        if (normal.lengthSquared() > 0) normal.normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
