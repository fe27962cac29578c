// Stand-in for Minecraft's Input: the movement the player is asking for this tick.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean slow, float slowFactor) {}

    public boolean hasForwardImpulse() {
        return forwardImpulse > 1.0E-5F;
    }
}
