// Stand-in for Minecraft's Style: only what calrobex calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and text decorations; null means "not set" (inherited). */
public record Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                    Boolean obfuscated) {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    public TextColor getColor() { return color; }

    public Style withColor(TextColor newColor) { return new Style(newColor, bold, italic, underlined, strikethrough, obfuscated); }

    public Style withColor(ChatFormatting format) { return withColor(format == null ? null : TextColor.fromLegacyFormat(format)); }

    public Style withBold(Boolean value) { return new Style(color, value, italic, underlined, strikethrough, obfuscated); }

    public Style withItalic(Boolean value) { return new Style(color, bold, value, underlined, strikethrough, obfuscated); }

    public Style withUnderlined(Boolean value) { return new Style(color, bold, italic, value, strikethrough, obfuscated); }

    public Style withStrikethrough(Boolean value) { return new Style(color, bold, italic, underlined, value, obfuscated); }

    public Style withObfuscated(Boolean value) { return new Style(color, bold, italic, underlined, strikethrough, value); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case OBFUSCATED -> withObfuscated(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    /** Fills what this style leaves unset from the given parent style. */
    public Style applyTo(Style parent) {
        // Merges only colour and the five decorations; the game's Style also carries click and
        // hover events, insertion text and font.
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }
}
