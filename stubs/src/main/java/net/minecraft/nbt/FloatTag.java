// Stand-in for Minecraft's FloatTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    /**
     * Always new; Minecraft reuses one tag for zero.
     */
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    public Number getAsNumber() { return value; }

    public byte getId() { return TAG_FLOAT; }

    public void write(DataOutput output) throws IOException { output.writeFloat(value); }
}
