// Stand-in for Minecraft's Font: fixed glyph widths; drawing records the text into a BufferSource's log.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(Font::glyphWidth);

    /** Advance of one character in pixels, spacing included, close to the default font. */
    private static int glyphWidth(int c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 't', 'I', '[', ']', '(', ')', '"', '*' -> 4;
            case 'f', 'k', '<', '>', '{', '}' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    /** Text colours given without alpha are drawn opaque. */
    public static int opaque(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public int width(String text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += glyphWidth(text.charAt(i));
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /**
     * Draws no glyphs, unlike Minecraft's Font; it only logs the text's box when given a
     * BufferSource, and ignores mode, background colour and light.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        color = opaque(color);
        int width = width(text);
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            Vector3f from = pose.transformPosition(new Vector3f(x, y, 0));
            Vector3f to = pose.transformPosition(new Vector3f(x + width, y + lineHeight, 0));
            source.record(new GuiGraphics.Drawn("text", from.x, from.y, to.x, to.y, color, text, null, null));
        }
        return (int) x + width + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedText text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // A component's own colour wins over the default, as formatted text is drawn.
        if (text instanceof Component component && component.getStyle().getColor() != null)
            color = color & 0xFF000000 | component.getStyle().getColor().getValue();
        return drawInBatch(text.getString(), x, y, color, dropShadow, pose, buffers, mode, backgroundColor,
                packedLight);
    }
}
