// Stand-in for Minecraft's DataSlot: only what calrobex calls.
package net.minecraft.world.inventory;

/** One tracked int of a menu; remembers the last value it reported as changed. */
public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    public static DataSlot forContainer(ContainerData data, int id) {
        return new DataSlot() {
            @Override public int get() { return data.get(id); }
            @Override public void set(int value) { data.set(id, value); }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }

    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
