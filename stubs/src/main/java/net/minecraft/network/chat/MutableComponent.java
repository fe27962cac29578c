// Stand-in for Minecraft's MutableComponent: only what calrobex calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal text, or a translation key with fallback and arguments; plus a style and siblings. */
public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literalOf(String text) { return new MutableComponent(text, null, null, new Object[0]); }

    static MutableComponent translatableOf(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args == null ? new Object[0] : args);
    }

    /** Host side: the translation key, or null for literal text. */
    public String translationKey() { return key; }

    public String getContentsString() {
        if (key == null) return literal;
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher matcher = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) replacement = "%";
            else {
                // Here %d works like %s and a missing argument becomes empty text; the game's
                // translation rejects both and then shows the whole translated string unformatted.
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public Style getStyle() { return style; }

    public List<Component> getSiblings() { return siblings; }

    public MutableComponent plainCopy() { return new MutableComponent(literal, key, fallback, args.clone()); }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent withStyle(Style added) { return setStyle(added.applyTo(style)); }

    public MutableComponent withStyle(ChatFormatting format) { return setStyle(style.applyFormat(format)); }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(literal, component.literal)
                && Objects.equals(key, component.key) && Objects.equals(fallback, component.fallback)
                && Arrays.equals(args, component.args) && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, fallback, Arrays.hashCode(args), style, siblings); }

    @Override
    public String toString() { return getString(); }
}
