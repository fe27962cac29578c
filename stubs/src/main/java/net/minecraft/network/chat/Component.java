// Stand-in for Minecraft's Component: only what calrobex calls.
package net.minecraft.network.chat;

import java.util.List;
import com.mojang.brigadier.Message;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** This component's own text (literal text or the translated key), without siblings. */
    String getContentsString();

    @Override
    default String getString() {
        StringBuilder builder = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) builder.append(sibling.getString());
        return builder.toString();
    }

    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        // Siblings are deep-copied here; the game's copy puts the same sibling components in a new
        // list.
        getSiblings().forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    static MutableComponent empty() { return MutableComponent.literalOf(""); }

    static MutableComponent literal(String text) { return MutableComponent.literalOf(text); }

    static MutableComponent translatable(String key) { return MutableComponent.translatableOf(key, null); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.translatableOf(key, null, args); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.translatableOf(key, fallback);
    }

}
