// Stand-in for Minecraft's DoubleTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    /**
     * Always new; Minecraft reuses one tag for zero.
     */
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_DOUBLE; }

    public void write(DataOutput output) throws IOException { output.writeDouble(value); }
}
