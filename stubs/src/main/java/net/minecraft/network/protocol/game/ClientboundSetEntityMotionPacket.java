// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: only what calrobex calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Tells the client an entity's motion; holds the entity id and motion at creation. */
public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) { this(entity.getId(), entity.getDeltaMovement()); }

    public ClientboundSetEntityMotionPacket(int id, Vec3 motion) {
        this.id = id;
        // Stored as given; the game clamps each axis to ±3.9 and keeps it in 1/8000 steps.
        this.motion = motion;
    }

    /** Host side: the motion carried. */
    public Vec3 motion() { return motion; }
}
