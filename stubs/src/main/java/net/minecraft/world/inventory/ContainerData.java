// Stand-in for Minecraft's ContainerData: only what calrobex calls.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int id);

    void set(int id, int value);

    int getCount();
}
