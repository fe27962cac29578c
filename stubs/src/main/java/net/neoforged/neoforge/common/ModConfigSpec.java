// Stand-in for NeoForge's ModConfigSpec: only what calrobex calls.
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A set of named config values with defaults; values live in memory and can be set from a file. */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** Host side: path to value, in definition order. */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String translation;

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, translation);
            translation = null;
            values.put(path, value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String translation;
        private T value;

        ConfigValue(String path, T defaultValue, String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.translation = translation;
            this.value = defaultValue;
        }

        /**
         * Gives the default until set, unlike NeoForge, which throws before the config file is
         * loaded.
         */
        public T get() { return value; }

        public void set(T newValue) { value = newValue; }

        /** Host side: sets the value from its text form in a config file. */
        public void setFromText(String text) { throw new UnsupportedOperationException("No text form for " + path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String translation) {
            super(path, defaultValue, translation);
        }

        @Override
        public void setFromText(String text) { set(Boolean.parseBoolean(text.trim())); }
    }
}
