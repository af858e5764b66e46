/*
 * Stores one card's options as text key/value pairs and converts them to and from the
 * "key=value,key=value" form. fromString parses the saved text, the a(...) setters store typed
 * values as text, and the b(...) getters parse that text back, returning the caller's default when
 * a key is missing or cannot be parsed. Keys and values must not contain "," for fromString to
 * read them back as one entry.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Options of a single card, saved as part of the layout string of a screen
 * ("viewName/key=value,key=value&gt;viewName...").
 */
public class CardConfiguration {
    public static final DetailLevel DEFAULT_DETAIL_LEVEL = DetailLevel.ALL;
    public static final ColorMode DEFAULT_COLORIZE_LEVEL = ColorMode.ALL_COLORS;

    private static final String ENTRY_SEPARATOR = ",";
    private static final String VALUE_SEPARATOR = "=";

    /**
     * A sorted map makes the written form independent of insertion order: setting "b" and then "a"
     * still writes "a=...,b=...".
     */
    private final TreeMap<String, String> values = new TreeMap<>();

    public CardConfiguration() {
    }

    @NonNull
    public static CardConfiguration fromString(@Nullable String options) {
        CardConfiguration configuration = new CardConfiguration();
        // A null or empty string gives an empty configuration.
        if (!TextUtils.isEmpty(options)) {
            for (String entry : options.split(ENTRY_SEPARATOR)) {
                int pos = entry.indexOf(VALUE_SEPARATOR);
                // Entries without "=" or with an empty key are skipped. The value is everything
                // after the first "=", so "k=a=b" stores "a=b" under k. When a key repeats, the
                // later entry wins.
                if (pos > 0) {
                    configuration.values.put(entry.substring(0, pos), entry.substring(pos + 1));
                }
            }
        }
        return configuration;
    }

    @NonNull
    public String toLayoutString() {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The separator goes only between entries, so an empty map gives "".
            if (s.length() > 0) {
                s.append(ENTRY_SEPARATOR);
            }
            s.append(entry.getKey()).append(VALUE_SEPARATOR).append(entry.getValue());
        }
        return s.toString();
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return b(key, defaultValue);
    }

    public boolean b(@NonNull String key, boolean defaultValue) {
        String value = values.get(key);
        // Stored text other than "true" (in any case) yields false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int b(@NonNull String key, int defaultValue) {
        String value = values.get(key);
        if (value != null) {
            // Unparsable text such as "abc" falls back to the default instead of throwing.
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public float b(@NonNull String key, float defaultValue) {
        String value = values.get(key);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public <E extends Enum<E>> E b(@NonNull String key, @NonNull E defaultValue) {
        String value = values.get(key);
        if (value != null) {
            try {
                // The stored text must match a constant name exactly. The enum class is taken from
                // the default value.
                return Enum.valueOf(defaultValue.getDeclaringClass(), value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return defaultValue;
    }

    public void a(@NonNull String key, boolean value) {
        values.put(key, String.valueOf(value));
    }

    public void a(@NonNull String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void a(@NonNull String key, float value) {
        values.put(key, String.valueOf(value));
    }

    public void a(@NonNull String key, @NonNull Enum<?> value) {
        values.put(key, value.name());
    }

    @Override
    public String toString() {
        return toLayoutString();
    }
}
