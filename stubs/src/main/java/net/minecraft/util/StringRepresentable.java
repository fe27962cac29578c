// Stand-in for Minecraft's StringRepresentable: only what calrobex calls.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
