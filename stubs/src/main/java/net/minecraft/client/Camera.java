// Stand-in for Minecraft's Camera: where the view is and which way it looks; no smoothing or collision.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final float NEAR = 0.05F;

    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private Vec3 forwards = new Vec3(0, 0, 1);
    private Vec3 up = new Vec3(0, 1, 0);
    private Vec3 left = new Vec3(1, 0, 0);
    private Entity entity;

    /** Host side: places the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        position = entity.getEyePosition(partialTick);
        setRotation(entity.getYRot(), entity.getXRot());
    }

    public void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        double yaw = Math.toRadians(-yRot);
        double pitch = Math.toRadians(xRot);
        forwards = new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        left = new Vec3(0, 1, 0).cross(forwards).normalize();
        up = forwards.cross(left).normalize();
    }

    /** The near clipping plane for the current field of view and window shape. */
    public NearPlane getNearPlane() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no client built, fov 70 and a 16:9 window are assumed; the real Camera reads the
        // running client.
        double fov = minecraft == null ? 70 : minecraft.options.fov().get();
        double aspect = minecraft == null ? 16 / 9.0
                : minecraft.getWindow().getWidth() / (double) minecraft.getWindow().getHeight();
        double halfHeight = Math.tan(Math.toRadians(fov) / 2) * NEAR;
        return new NearPlane(forwards.scale(NEAR), left.scale(halfHeight * aspect), up.scale(halfHeight));
    }

    public static final class NearPlane {
        private final Vec3 forward;
        private final Vec3 left;
        private final Vec3 up;

        NearPlane(Vec3 forward, Vec3 left, Vec3 up) {
            this.forward = forward;
            this.left = left;
            this.up = up;
        }

        /** A point on the plane; x runs to the right and y up, each from -1 to 1 across it. */
        public Vec3 getPointOnPlane(float x, float y) {
            return forward.add(up.scale(y)).subtract(left.scale(x));
        }
    }
}
