// Stand-in for Minecraft's SimpleContainerData: only what calrobex calls.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] values;

    public SimpleContainerData(int count) {
        values = new int[count];
    }

    @Override public int get(int id) { return values[id]; }

    @Override public void set(int id, int value) { values[id] = value; }

    @Override public int getCount() { return values.length; }
}
