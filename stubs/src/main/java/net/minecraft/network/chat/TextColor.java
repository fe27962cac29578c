// Stand-in for Minecraft's TextColor: only what calrobex calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor()) : null;
    }

    public int getValue() { return value; }
}
