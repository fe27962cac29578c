// Stand-in for Minecraft's Unit: only what calrobex calls.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
