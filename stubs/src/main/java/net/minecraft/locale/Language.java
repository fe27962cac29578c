// Stand-in for Minecraft's Language: only what calrobex calls.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Translation table; the host fills it from the lang files it loads (host side: inject). */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    /**
     * Inject merges here; the game's inject replaces this instance.
     */
    public static Language getInstance() { return INSTANCE; }

    /** Host side: adds translations (e.g. from assets/<ns>/lang/en_us.json). */
    public static void inject(Map<String, String> translations) { INSTANCE.entries.putAll(translations); }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    public boolean has(String key) { return entries.containsKey(key); }
}
