// Stand-in for Minecraft's Rarity: only what calrobex calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(name -> valueOf(name.toUpperCase(Locale.ROOT)),
            rarity -> rarity.name().toLowerCase(Locale.ROOT));
}
