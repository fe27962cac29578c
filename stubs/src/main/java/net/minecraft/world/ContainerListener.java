// Stand-in for Minecraft's ContainerListener: only what calrobex calls.
package net.minecraft.world;

public interface ContainerListener {
    void containerChanged(Container container);
}
