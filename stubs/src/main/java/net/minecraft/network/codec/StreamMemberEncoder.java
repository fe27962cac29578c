// Stand-in for Minecraft's StreamMemberEncoder: only what calrobex calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
