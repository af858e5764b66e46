// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics 8.x): the builders collect the
// hit's fields into the map that Tracker.send (a plain stand-in) drops.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * No builder sets the hit type &t; the library's builders put it into the map (event, exception or
 * screen view).
 */
public class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder(String category, String action) {
            map.put("&ec", category);
            map.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> map = new HashMap<>();

        public ExceptionBuilder setDescription(String description) {
            map.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            map.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
