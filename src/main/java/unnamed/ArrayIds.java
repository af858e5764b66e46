package unnamed;

import com.bralatia.diabetescoach.free.R;

public final class ArrayIds {
    public static final int food_traffic_light_symbols = R.array.food_traffic_light_symbols;
    public static final int pound_weight_unit_strings = R.array.pound_weight_unit_strings;
    public static final int pref_names_theme = R.array.pref_names_theme;
    public static final int pref_subtitles_theme = R.array.pref_subtitles_theme;
    public static final int pref_summaries_theme = R.array.pref_summaries_theme;
    public static final int pref_values_theme = R.array.pref_values_theme;
    public static final int themes_disabled = R.array.themes_disabled;
}
