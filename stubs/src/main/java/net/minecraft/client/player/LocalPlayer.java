// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by the keyboard input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;
    public final ClientPacketListener connection;
    public Input input;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /**
     * Reads the keys, slows movement while an item is in use, starts sprinting with the sprint key when
     * allowed, then moves as any living entity.
     */
    @Override
    public void aiStep() {
        input.tick(isShiftKeyDown(), 0.3F);
        setShiftKeyDown(input.shiftKeyDown);
        if (isUsingItem() && !isPassenger()) {
            input.leftImpulse *= 0.2F;
            input.forwardImpulse *= 0.2F;
        }
        if (!isSprinting() && input.hasForwardImpulse() && !isUsingItem() && canStartSprinting()
                && minecraft.options.keySprint.isDown())
            setSprinting(true);
        if (isSprinting() && !input.hasForwardImpulse()) setSprinting(false);
        xxa = input.leftImpulse;
        zza = input.forwardImpulse;
        setJumping(input.jumping);
        super.aiStep();
    }

    protected boolean canStartSprinting() {
        return !isSprinting() && input.hasForwardImpulse() && !isUsingItem() && !isFallFlying()
                && (getFoodData().getFoodLevel() > 6 || getAbilities().mayfly);
    }
}
