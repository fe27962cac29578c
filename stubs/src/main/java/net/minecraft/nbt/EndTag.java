// Stand-in for Minecraft's EndTag: only what calrobex calls.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    public byte getId() { return TAG_END; }

    public Tag copy() { return this; }

    public void write(DataOutput output) {
    }

    @Override
    public String toString() { return "END"; }
}
