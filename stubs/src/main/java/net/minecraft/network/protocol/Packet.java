// Stand-in for Minecraft's Packet: only what calrobex calls.
package net.minecraft.network.protocol;

/** A message to one side; here packets are handed over in-process, not encoded. */
public interface Packet<T> {
}
