// Stand-in for Minecraft's StringTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    public byte getId() { return TAG_STRING; }

    public Tag copy() { return this; }

    public void write(DataOutput output) throws IOException { output.writeUTF(value); }

    @Override
    public String getAsString() { return value; }

    /**
     * Always double-quoted, unlike the game, which may pick single quotes.
     */
    @Override
    public String toString() { return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
}
