// Stand-in for NeoForge's FakePlayer: only what calrobex calls.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** A server player that no client drives: it does not tick, and nothing hurts it unless a subclass says so. */
public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
        this.connection = new ServerGamePacketListenerImpl(level.getServer(), this);
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) { return true; }

    @Override
    public boolean canHarmPlayer(Player player) { return false; }
}
