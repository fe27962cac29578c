// Stand-in for Minecraft's StringSplitter: word wrapping by the font's widths.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final IntUnaryOperator widths;

    public StringSplitter(IntUnaryOperator widths) {
        this.widths = widths;
    }

    public float stringWidth(String text) {
        float width = 0;
        // Adds the width of every char, § formatting codes included, whereas the game's splitter
        // skips those codes when measuring.
        for (int i = 0; i < text.length(); i++) width += widths.applyAsInt(text.charAt(i));
        return width;
    }

    /** Breaks at spaces (or mid-word when a word alone is too wide) and at newlines. */
    public List<String> splitLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (stringWidth(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(line.toString());
                line.setLength(0);
                for (char c : word.toCharArray()) {
                    if (!line.isEmpty() && stringWidth(line.toString() + c) > maxWidth) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    line.append(c);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** Each line keeps the text's own style, filled in from the given one. */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        // Every line gets this one style, so styled parts inside the text are flattened, while the
        // game's splitter keeps each part's own style.
        Style lineStyle = text instanceof Component component ? component.getStyle().applyTo(style) : style;
        List<FormattedText> lines = new ArrayList<>();
        for (String line : splitLines(text.getString(), maxWidth)) lines.add(FormattedText.of(line, lineStyle));
        return lines;
    }
}
