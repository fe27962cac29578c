// Stand-in for Minecraft's FormattedText: only what calrobex calls.
package net.minecraft.network.chat;

public interface FormattedText {

    String getString();

    static FormattedText of(String text) { return () -> text; }

    static FormattedText of(String text, Style style) { return Component.literal(text).withStyle(style); }
}
