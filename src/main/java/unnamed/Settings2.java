/*
 * Keeps the app's settings in the default SharedPreferences and builds the one shared instance by
 * reflection from a class name held in string resources, caching it in a static field until
 * reset() clears it. Subclasses supply the settings version, the migration step and the theme
 * lookups; the base constructor runs the version upgrade before anything else. It also tracks
 * rate-dialog launches, shown hints, tip counters, unit systems and display flags. The number
 * formats use Locale.US so that stored strings format and parse the same way on every device
 * locale.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class Settings2 {
	/**
	 * True only on API level 20 exactly, not on later levels.
	 */
	public static final boolean isKitKatWatch = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH;

	/**
	 * Grouping off and at least one integer digit, so 1234.5 formats as "1234.5" and 0.5 as "0.5".
	 * At most two fraction digits, so 3.14159 formats as "3.14".
	 */
	public final static NumberFormat decimalFormat = NumberFormat.getNumberInstance(Locale.US);
	static {
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMinimumIntegerDigits(1);
		decimalFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Backs formatFloat and parseFloat; six fraction digits keep more precision in stored float
	 * strings than decimalFormat does.
	 */
	public final static NumberFormat preciseFormat = NumberFormat.getNumberInstance(Locale.US);
	static {
		preciseFormat.setGroupingUsed(false);
		preciseFormat.setMinimumIntegerDigits(1);
		preciseFormat.setMaximumFractionDigits(6);
	}

	/**
	 * Set to parse only the integer part of its input; backs formatInteger and parseInteger.
	 */
	public final static NumberFormat integerFormat = NumberFormat.getIntegerInstance(Locale.US);
	static {
		integerFormat.setGroupingUsed(false);
		integerFormat.setMinimumIntegerDigits(1);
		integerFormat.setMaximumFractionDigits(0);
		integerFormat.setParseIntegerOnly(true);
	}

	public static String formatInteger(int value) {
		return integerFormat.format(value);
	}

	public static String formatFloat(float value) {
		return preciseFormat.format(value);
	}

	/**
	 * A null string returns defaultValue without calling NumberParser.
	 */
	public static int parseInteger(final String decimal, int defaultValue) {
		return decimal != null
				? NumberParser.parseInt(decimal, Settings2.integerFormat, defaultValue)
				: defaultValue;
	}

	public static float parseFloat(final String decimal, float defaultValue) {
		return decimal != null
				? NumberParser.parseFloat(decimal, Settings2.preciseFormat, defaultValue)
				: defaultValue;
	}

	public static Settings2 instance = null;

	/**
	 * Builds the instance on first call and returns the cached one afterwards, so the Context
	 * passed on later calls is ignored.
	 */
	public static Settings2 getInstance(Context context) {
		if (instance == null) {
			instance = createSettings(context);
		}
		return instance;
	}

	public static final Class<? extends Settings2> settingsClass = Settings2.class;

	/**
	 * The next getInstance call builds a fresh instance, which runs the version upgrade again.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Stays null until getPreferences first runs.
	 */
	protected SharedPreferences preferences;

	public final Context context;

	public Settings2(Context context) {
		this.context = context;
		// Calls the subclass's getCurrentSettingsVersion and possibly migrateSettings before the
		// subclass's own field initializers have run, so those overrides must not depend on
		// subclass fields.
		upgradeSettings(getCurrentSettingsVersion());
	}

	/**
	 * @return the current version of the settings
	 */
	protected abstract int getCurrentSettingsVersion();

	/**
	 * @param oldVersion the stored settings version before upgrading
	 * @param newVersion the current settings version
	 */
	protected abstract void migrateSettings(int oldVersion, int newVersion);

	public int getSettingsVersion() {
		// A missing key counts as version 1, so a fresh install with current version 3 migrates
		// from 1 to 3 on first construction.
		return getPreferences().getInt("settings_version", 1);
	}

	/**
	 * Only a higher newestVersion migrates; equal or lower does nothing. The version is written
	 * only after migrateSettings returns, so a migration that throws is retried on the next
	 * construction.
	 */
	public void upgradeSettings(int newestVersion) {
		int currentVersion = getSettingsVersion();
		if (newestVersion > currentVersion) {
			migrateSettings(currentVersion, newestVersion);
			getPreferences().edit().putInt("settings_version", newestVersion).apply();
		}
	}

	public void setLastStartedVersion(int lastStartedVersion) {
		getPreferences().edit().putInt("last_started_version", lastStartedVersion).apply();
	}

	public int getLastStartedVersion() {
		return getPreferences().getInt("last_started_version", 1);
	}

	public abstract int getThemeIdByName(String name);

	public abstract int getThemeStyleByName(String name);

	public static Settings2 createSettings(Context context) {
		// The resource must name a subclass with a public constructor taking a single Context;
		// that constructor then runs upgradeSettings.
		String className = context.getString(R.string.implementation_settings);

		try {
			Object object = context.getClassLoader().loadClass(className).getConstructor(Context.class).newInstance(context);
			if (object instanceof Settings2) {
				return (Settings2) object;
			} else {
				// This exception is caught by the general catch below and rethrown wrapped in the
				// "Error calling constructor" message, with this one as its cause.
				throw new IllegalStateException("Class " + className + " is not derived from com.example.base.Settings!");
			}
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException("Could not find public constructor with Context as argument in class " + className + "! Error: " + e.getMessage(), e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Could not find class " + className + "! Error: " + e.getMessage(), e);
		} catch (Exception e) {
			throw new IllegalStateException("Error calling constructor with Context argument of class " + className + "! Error: " + e.getMessage(), e);
		}
	}

	/**
	 * Records the current launch count and time as the baseline that later rate checks measure
	 * against. Missing counts read as 0.
	 */
	public void markRateLater() {
		SharedPreferences preferences = getPreferences();
		long launchCount = preferences.getLong("launch_count", 0);
		preferences.edit()
				.putLong("launch_count_rate_later", launchCount).putLong("date_rate_later", System.currentTimeMillis())
				.apply();
	}

	/**
	 * Increments the stored launch count on every call, so it should be called once per launch.
	 * With the opt-out flag set it returns RateDialogState.UNSET and stores nothing. For example,
	 * a stored launch_count of 9 yields a state with 10 and stores 10.
	 */
	public RateDialogState getRateState() {
		SharedPreferences preferences = getPreferences();

		boolean dontShowRateDialog = preferences.getBoolean("dont_show_again_rate_dialog", false);
		if (dontShowRateDialog) {
			return RateDialogState.UNSET;
		}

		SharedPreferences.Editor editor = preferences.edit();

		// launch count
		long launchCount = preferences.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		// date first launch
		long firstLaunchTime = preferences.getLong("launch_first", 0);
		// Zero means no first launch has been recorded, so the first call stamps the current time
		// and later calls keep it.
		if (firstLaunchTime == 0) {
			firstLaunchTime = System.currentTimeMillis();
			editor.putLong("launch_first", firstLaunchTime);
		}

		// rate later date and launch count if earlier rate later clicked
		long rateLaterLaunchCount = preferences.getLong("launch_count_rate_later", -1);
		// Stays 1 when no rate-later baseline exists; the launch count is then -1.
		long rateLaterTime = 1;
		if (rateLaterLaunchCount >= 0) {
			rateLaterTime = preferences.getLong("date_rate_later", -1);
		}
		// apply writes asynchronously, but the returned state uses the local values, so it does
		// not wait for the write.
		editor.apply();

		return new RateDialogState(launchCount, firstLaunchTime, rateLaterLaunchCount, rateLaterTime);
	}

	/**
	 * Dropping the rate-later keys means that passing false later starts again with no rate-later
	 * baseline.
	 */
	public void setDontShowRateDialog(boolean dontShow) {
		getPreferences().edit()
				.putBoolean("dont_show_again_rate_dialog", dontShow)
				.remove("date_rate_later")
				.remove("launch_count_rate_later")
				.apply();
	}

	public boolean shouldShowRateDialog() {
		return !getPreferences().getBoolean("dont_show_again_rate_dialog", false);
	}

	public SharedPreferences getPreferences() {
		// Copies the field into a local, fetches the default preferences once and caches them for
		// later calls.
		SharedPreferences preferences = this.preferences;
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			this.preferences = preferences;
		}
		return preferences;
	}

	public String getDefaultTheme() {
		return context.getString(R.string.default_theme_value);
	}

	public int getThemeId() {
		SharedPreferences preferences = getPreferences();
		// Null when no theme is stored; the subclass lookup receives that null.
		String themeName = preferences.getString("theme", null);
		return getThemeIdByName(themeName);
	}

	public int getThemeStyle() {
		SharedPreferences preferences = getPreferences();
		String themeName = preferences.getString("theme", null);
		return getThemeStyleByName(themeName);
	}

	public static boolean isLightTheme(String themeName) {
		// Null returns false; any name ending in ".light" returns true.
		return themeName != null && themeName.endsWith(".light");
	}

	public static boolean isValidTheme(Context context, String themeName) {
		boolean valid = false;
		// Linear scan of the allowed theme values; a null name never matches and gives false.
		for (String value : context.getResources().getStringArray(R.array.pref_values_theme)) {
			if (value.equals(themeName)) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	public static boolean isThemeEnabled(Context context, String themeName) {
		// A theme must appear in pref_values_theme and not in themes_disabled.
		if (!isValidTheme(context, themeName)) {
			return false;
		}
		// check that the theme is not disabled in the resources
		for (String disabledTheme : context.getResources().getStringArray(R.array.themes_disabled)) {
			if (disabledTheme.equals(themeName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Applies a changed preference to the activity.
	 *
	 * @return true if the key was handled
	 */
	@SuppressLint("NewApi")
	public boolean applyPreference(Activity activity, String key) {
		// key must not be null, because equals is called on it.
		if (key.equals("theme")) {
			// Sets the theme before recreating so that the recreated activity picks up the new
			// theme id.
			activity.setTheme(getThemeId());
			// recreate exists from Honeycomb on; older versions only show a toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				activity.recreate();
			} else {
				Toast.makeText(activity, R.string.toast_restart_app_to_use_new_theme, Toast.LENGTH_LONG).show();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads an int, falling back to a string value. A value stored as "42" makes getInt throw,
	 * then parses to 42. A value that is neither int nor string makes getString throw
	 * ClassCastException; the key is removed so that later reads return defaultValue directly.
	 */
	public static int getIntPreference(final SharedPreferences preferences, final String key, int defaultValue) {
		try {
			// try int first
			return preferences.getInt(key, defaultValue);
		} catch (Exception e) {
			try {
				// try as string
				String preferenceString = preferences.getString(key, formatInteger(defaultValue));
				return parseInteger(preferenceString, defaultValue);
			} catch (ClassCastException e1) {
				preferences.edit().remove(key).apply();
				return defaultValue;
			}
		}
	}

	/**
	 * Same fallback chain as getIntPreference for floats, using preciseFormat for the string form.
	 */
	public static float getFloatPreference(final SharedPreferences preferences, final String key, float defaultValue) {
		try {
			// try float first
			return preferences.getFloat(key, defaultValue);
		} catch (Exception e) {
			try {
				// try as string
				String preferenceString = preferences.getString(key, formatFloat(defaultValue));
				return parseFloat(preferenceString, defaultValue);
			} catch (ClassCastException e1) {
				preferences.edit().remove(key).apply();
				return defaultValue;
			}
		}
	}

	public abstract int getHintCount();

	@SuppressLint("NewApi")
	public boolean wasHintShown2(Hint hint) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences preferences = getPreferences();
			Set<String> shownHints;
			try {
				shownHints = preferences.getStringSet("shown_hints", null);
			} catch (ClassCastException e) {
				Log.e("Settings", "wasHintShown() Preference shown_hints expects a StringSet: " + e.getMessage());
				shownHints = new HashSet<String>(0);
				preferences.edit().putStringSet("shown_hints", shownHints).apply();
			}

			return shownHints != null && !shownHints.isEmpty() && shownHints.contains(hint.name());
		} else {
			// before Honeycomb every hint counts as shown
			return true;
		}
	}

	@SuppressLint("NewApi")
	public void setHintShown(Hint hint, boolean shown) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences preferences = getPreferences();
			Set<String> shownHints = preferences.getStringSet("shown_hints", null);
			if (shown) {
				if (shownHints == null) {
					shownHints = new HashSet<String>(1);
				} else {
					// the set returned by the preferences must not be modified in place
					shownHints = new HashSet<String>(shownHints);
				}
				shownHints.add(hint.name());
			} else if (shownHints != null) {
				shownHints = new HashSet<String>(shownHints);
				shownHints.remove(hint.name());
			} else {
				// nothing to remove
				return;
			}
			preferences.edit().putStringSet("shown_hints", shownHints).apply();
		}
	}

	public int getTipsLevel() {
		SharedPreferences preferences = getPreferences();
		// Defaults to 0 when no level has been stored.
		return preferences.getInt("show_tips_level", 0);
	}

	public void setTipsLevel(int level) {
		getPreferences().edit().putInt("show_tips_level", level).apply();
	}

	public abstract int getTipsLevelLimit();

	/**
	 * @return the stored count of tips not shown, after incrementing it
	 */
	public int incrementTipsNotShownCount() {
		SharedPreferences preferences = getPreferences();
		int timesShown = preferences.getInt("tips_not_shown_count", 0) + 1;
		preferences.edit().putInt("tips_not_shown_count", timesShown).apply();
		return timesShown;
	}

	public void resetTipsNotShownCount() {
		getPreferences().edit().remove("tips_not_shown_count").apply();
	}

	public UnitSystem getUnitSystem() {
		SharedPreferences preferences = getPreferences();
		// Stored names must match a UnitSystem constant exactly; any other string falls back to
		// SI.
		String unitSystemName = preferences.getString("unit_system", UnitSystem.SI.name());
		UnitSystem unitSystem;
		try {
			unitSystem = UnitSystem.valueOf(unitSystemName);
		} catch (IllegalArgumentException e) {
			// fall back to default
			unitSystem = UnitSystem.SI;
		}
		return unitSystem;
	}

	public UnitSystem getNutrientUnitSystem() {
		SharedPreferences preferences = getPreferences();
		// Uses its own key, independent of getUnitSystem, with the same SI fallback.
		String unitSystemName = preferences.getString("nutrient_unit_system", UnitSystem.SI.name());
		UnitSystem unitSystem;
		try {
			unitSystem = UnitSystem.valueOf(unitSystemName);
		} catch (IllegalArgumentException e) {
			// fall back to default
			unitSystem = UnitSystem.SI;
		}
		return unitSystem;
	}

	public boolean isNoAbbreviationDots() {
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean("no_abbreviation_dots", false);
	}

	public void setNoAbbreviationDots(boolean noAbbreviationDots) {
		getPreferences().edit().putBoolean("no_abbreviation_dots", noAbbreviationDots).apply();
	}

	public boolean isAllowFloatingPoint() {
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean("allow_floating_point", false);
	}

	public void setAllowFloatingPoint(boolean allowFloatingPoint) {
		getPreferences().edit().putBoolean("allow_floating_point", allowFloatingPoint).apply();
	}

	public boolean isPoundWeightNoAbbreviations() {
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean("pound_weight_no_abbreviations", false);
	}

	public void setPoundWeightNoAbbreviations(boolean poundWeightNoAbbreviations) {
		getPreferences().edit().putBoolean("pound_weight_no_abbreviations", poundWeightNoAbbreviations).apply();
	}

	public boolean isPoundWeightNoNames() {
		SharedPreferences preferences = getPreferences();
		return preferences.getBoolean("pound_weight_no_names", false);
	}

	public void setPoundWeightNoNames(boolean poundWeightNoNames) {
		getPreferences().edit().putBoolean("pound_weight_no_names", poundWeightNoNames).apply();
	}

	public int getFoodCategoryStyle() {
		SharedPreferences preferences = getPreferences();
		// Defaults to style 1 when nothing has been stored.
		return preferences.getInt("food_category_style", 1);
	}

	public void setFoodCategoryStyle(int foodCategoryStyle) {
		getPreferences().edit().putInt("food_category_style", foodCategoryStyle).apply();
	}

	public boolean isAnalyticsEnabled() {
		// Defaults to true, so analytics counts as enabled until the flag is stored as false.
		return getPreferences().getBoolean("analytics_enabled", true);
	}
}
