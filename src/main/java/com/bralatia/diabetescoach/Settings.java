/*
 * Holds the app's user settings on top of Settings2: it resolves theme names to style resources,
 * turns stored strings into enums and numbers with fallbacks, and maps blood sugar values to
 * display bands. Instance getters read keys through the inherited getPreferences(), while the
 * static getters take a Context and read PreferenceManager's default shared preferences. Many
 * readers fall back to a default when a key is missing. Several also remove or rewrite a stored
 * value that no longer parses, so the next read takes the default path directly. migrateSettings
 * upgrades stored data step by step from older settings versions to version 4. The theme
 * constants, the two name-to-style lookups and getThemeSummaryFromResId must stay in step with
 * each other and with the order of the theme summaries array.
 */
package com.bralatia.diabetescoach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.units.EnergyUnit;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;
import com.bralatia.diabetescoach.free.R;

import java.util.HashSet;
import java.util.Set;

import unnamed.Settings2;
import unnamed.BloodSugarClassifier;
import unnamed.DayBoundaries;
import unnamed.EmptyCursors;
import unnamed.FoodUris;
import unnamed.KetoneRanges;
import unnamed.ConflictResolution2;
import unnamed.TimeSlicing;
import unnamed.TouchHint;

/**
 * App-specific settings built on Settings2; getInstance keeps a single Settings in the inherited
 * static instance field and hands it back on later calls.
 */
public final class Settings extends Settings2 {

    /**
     * Each theme constant is fixed once, when the class is initialised, from the inherited
     * isKitKatWatch flag: if the flag is set the NoActionBar variant is stored, otherwise the
     * normal one. For example, patternedGlassTheme holds AppTheme_PatternedGlass_NoActionBar when
     * the flag is true and AppTheme_PatternedGlass when it is false.
     */
    public static final int patternedGlassTheme = isKitKatWatch ? R.style.AppTheme_PatternedGlass_NoActionBar : R.style.AppTheme_PatternedGlass;
    public static final int lightPatternedGlassTheme = isKitKatWatch ? R.style.AppTheme_Light_PatternedGlass_NoActionBar : R.style.AppTheme_Light_PatternedGlass;
    public static final int patternedGlassVariant1Theme = isKitKatWatch ? R.style.AppTheme_PatternedGlass_Variant1_NoActionBar : R.style.AppTheme_PatternedGlass_Variant1;
    public static final int lightPatternedGlassVariant1Theme = isKitKatWatch ? R.style.AppTheme_Light_PatternedGlass_Variant1_NoActionBar : R.style.AppTheme_Light_PatternedGlass_Variant1;
    public static final int patternedGlassVariant2Theme = isKitKatWatch ? R.style.AppTheme_PatternedGlass_Variant2_NoActionBar : R.style.AppTheme_PatternedGlass_Variant2;
    public static final int lightPatternedGlassVariant2Theme = isKitKatWatch ? R.style.AppTheme_Light_PatternedGlass_Variant2_NoActionBar : R.style.AppTheme_Light_PatternedGlass_Variant2;

    public static final int milkGlassTheme = isKitKatWatch ? R.style.AppTheme_MilkGlass_NoActionBar : R.style.AppTheme_MilkGlass;
    public static final int lightMilkGlassTheme = isKitKatWatch ? R.style.AppTheme_Light_MilkGlass_NoActionBar : R.style.AppTheme_Light_MilkGlass;
    public static final int blurTheme = isKitKatWatch ? R.style.AppTheme_Blur_NoActionBar : R.style.AppTheme_Blur;
    public static final int lightBlurTheme = isKitKatWatch ? R.style.AppTheme_Light_Blur_NoActionBar : R.style.AppTheme_Light_Blur;

    public static final int xrayTheme = isKitKatWatch ? R.style.AppTheme_XRay_NoActionBar : R.style.AppTheme_XRay;
    public static final int lightXrayTheme = isKitKatWatch ? R.style.AppTheme_Light_XRay_NoActionBar : R.style.AppTheme_Light_XRay;
    public static final int holoTheme = isKitKatWatch ? R.style.AppTheme_Simple_NoActionBar : R.style.AppTheme_Simple;
    public static final int lightHoloTheme = isKitKatWatch ? R.style.AppTheme_Light_Simple_NoActionBar : R.style.AppTheme_Light_Simple;
    /**
     * Alias of lightHoloTheme and the fallback in getThemeIdByName, so an unknown, disabled or
     * null theme name produces the light simple style.
     */
    public static final int defaultHoloTheme = lightHoloTheme;
    public static final int defaultActionBarTheme = isKitKatWatch ? R.style.AppTheme_NoActionBar : R.style.AppTheme_DefaultActionBar;
    public static final int lightDefaultActionBarTheme = isKitKatWatch ? R.style.AppTheme_Light_NoActionBar : R.style.AppTheme_Light_DefaultActionBar;
    /**
     * Returned by getDefaultActionBarTheme for a null theme name, so an unset theme gets the light
     * action bar style.
     */
    public static final int defaultTheme = lightDefaultActionBarTheme;

    /**
     * When isKitKatWatch is set, these two resolve to the same plain NoActionBar styles as
     * defaultActionBarTheme and lightDefaultActionBarTheme, so the two sets of constants cannot be
     * told apart in that case.
     */
    public static final int opaqueNavigationBarTheme = isKitKatWatch ? R.style.AppTheme_NoActionBar : R.style.AppTheme_OpaqueNavigationBar;
    public static final int lightOpaqueNavigationBarTheme = isKitKatWatch ? R.style.AppTheme_Light_NoActionBar : R.style.AppTheme_Light_OpaqueNavigationBar;
    /**
     * Fallback of getThemeStyleByName; unlike the styles picked there by name, it follows the
     * isKitKatWatch choice made above.
     */
    public static final int defaultOpaqueNavigationBarTheme = lightOpaqueNavigationBarTheme;


    /**
     * Value returned by getCurrentSettingsVersion. migrateSettings has steps for previous versions
     * below 2, 3 and 4, so any new migration step needs a matching increase of this number and a
     * new "previousVersion <" block.
     */
    private static final int version = 4;

    @NonNull
    public static Settings getInstance(@NonNull Context context) {
        // instanceof is false both for null and for an instance of another Settings2 subclass, so
        // either case replaces the shared field with a new Settings built from this context.
        if (!(instance instanceof Settings)) {
            instance = new Settings(context);
        }

        return (Settings) instance;
    }

    @NonNull
    public static Settings getInstance2(@NonNull Context context) {
        // Plain delegate to getInstance with the same caching behaviour.
        return getInstance(context);
    }

    public Settings(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getCurrentSettingsVersion() {
        return version;
    }

    @Override
    protected void migrateSettings(int previousVersion, int currentVersion) {
        // The blocks are independent ifs tested in rising order, so a store at version 1 runs all
        // three steps in sequence and one at version 3 runs only the last.
        if (previousVersion < 2) {
            //convert the stored insulin factors with the carbohydrates unit
            SharedPreferences preferences = getPreferences();
            // All four factors are read before any write, so no conversion depends on a value that
            // another conversion has already changed.
            String morningInsulinFactor = preferences.getString("insulin_factor_morning", null);
            String noonInsulinFactor = preferences.getString("insulin_factor_noon", null);
            String eveningInsulinFactor = preferences.getString("insulin_factor_evening", null);
            String nightInsulinFactor = preferences.getString("insulin_factor_night", null);
            SharedPreferences.Editor editor = preferences.edit();

            // The carbohydrates unit is read once and used for all four factors;
            // getCarbohydratesUnit falls back to BREAD_UNIT and removes an invalid stored unit.
            CarbohydratesUnit breadUnit = getCarbohydratesUnit();
            if (morningInsulinFactor != null) {
                // The stored string is passed to the inherited parseFloat together with 1f, and
                // the result goes through toCarbohydrateGrams with the current nutrient unit
                // system before it is written back as a string.
                float gramsInsulinFactor = parseFloat(morningInsulinFactor, 1f);
                float breadUnitInsulinFactor = (float)breadUnit.toCarbohydrateGrams(gramsInsulinFactor, 
                        getNutrientUnitSystem());
                // The shared editor is applied right after each put and once more at the end.
                // apply writes asynchronously, and because the same editor holds every pending
                // change, the end state is the same either way.
                editor.putString("insulin_factor_morning", Float.toString(breadUnitInsulinFactor))
                        .apply();
            }

            if (noonInsulinFactor != null) {
                float gramsInsulinFactor = parseFloat(noonInsulinFactor, 1f);
                float breadUnitInsulinFactor = (float)breadUnit.toCarbohydrateGrams(gramsInsulinFactor, 
                        getNutrientUnitSystem());
                editor.putString("insulin_factor_noon", Float.toString(breadUnitInsulinFactor))
                        .apply();
            }

            if (eveningInsulinFactor != null) {
                float gramsInsulinFactor = parseFloat(eveningInsulinFactor, 1f);
                float breadUnitInsulinFactor = (float)breadUnit.toCarbohydrateGrams(gramsInsulinFactor, 
                        getNutrientUnitSystem());
                editor.putString("insulin_factor_evening", Float.toString(breadUnitInsulinFactor))
                        .apply();
            }

            if (nightInsulinFactor != null) {
                float gramsInsulinFactor = parseFloat(nightInsulinFactor, 1f);
                float breadUnitInsulinFactor = (float)breadUnit.toCarbohydrateGrams(gramsInsulinFactor, 
                        getNutrientUnitSystem());
                editor.putString("insulin_factor_night", Float.toString(breadUnitInsulinFactor))
                        .apply();
            }

            // Also covers the case where none of the four keys existed, in which case the editor
            // holds no changes.
            editor.apply();
        }

        if (previousVersion < 3) {
            //insulin type 2 is stored as type 1
            long bolusType = getBolusInsulinType();
            long correctionType = getCorrectionInsulinType();
            long basisType = getBasisInsulinType();
            long pumpType = getPumpInsulinType();
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();

            // The types are stored as strings, so the replacement is written as the string "1".
            // Keys whose parsed type is anything other than 2 are left alone, and this includes
            // the 0 or 7 fallbacks for keys that are missing.
            if (bolusType == 2) {
                editor.putString("bolus_insulin_type", "1");
            }

            if (correctionType == 2) {
                editor.putString("correction_insulin_type", "1");
            }

            if (basisType == 2) {
                editor.putString("basis_insulin_type", "1");
            }

            if (pumpType == 2) {
                editor.putString("pump_insulin_type", "1");
            }

            editor.apply();
        }

        if (previousVersion < 4) {
            SharedPreferences preferences = getPreferences();

            //day part begins are converted from hours to minutes
            int morningHour = getIntPreference(preferences, "day_begin_morning", 6);
            int noonHour = getIntPreference(preferences, "day_begin_noon", 12);
            int eveningHour = getIntPreference(preferences, "day_begin_evening", 18);
            int nightHour = getIntPreference(preferences, "day_begin_night", 23);
            // Only values that can be hours are converted. If any of the four is 24 or more, for
            // instance one already stored in minutes, nothing is saved and the stored boundaries
            // stay as they are.
            if (morningHour < 24 && noonHour < 24 && eveningHour < 24 && nightHour < 24) {
                // Uses the inherited context field; the boundaries are built with null as the last
                // argument and persisted through their own save method, not through this class's
                // editor.
                new DayBoundaries(context, morningHour * 60, noonHour * 60, eveningHour * 60,
                        nightHour * 60, null).save(context);
            }
        }
    }

    @Override
    public int getTipsLevelLimit() {
        // Looks up the stored theme name and returns the dialog style for it, so a null or
        // ".light" name yields AppThemeLightDialog and any other name yields AppThemeDialog.
        String themeName = getPreferences().getString("theme", null);
        return getDialogTheme(themeName);
    }

    @Override
    public int getHintCount() {
        // Returns the action bar style for the stored theme name as chosen by
        // getDefaultActionBarTheme, which treats a null name as the light theme.
        String themeName = getPreferences().getString("theme", null);
        return getDefaultActionBarTheme(themeName);
    }

    @Override
    public int getThemeIdByName(@Nullable String themeName) {
        // The null or disabled check comes first, so equals is never called on null. Fourteen
        // names are recognised, each as a dark/light pair such as "blur" and "blur.light".
        // Matching is exact and case-sensitive, so "Blur" also falls through to defaultHoloTheme.
        // The matched constants carry the isKitKatWatch choice made at class initialisation.
        return themeName == null ||
                !isThemeEnabled(context, themeName) ?
                defaultHoloTheme : //unknown or disabled theme names use the default theme
                themeName.equals("patterned_glass") ? patternedGlassTheme :
                        themeName.equals("patterned_glass.light") ? lightPatternedGlassTheme :
                        themeName.equals("patterned_glass_variant1") ? patternedGlassVariant1Theme :
                                themeName.equals("patterned_glass_variant1.light") ? lightPatternedGlassVariant1Theme :
                                        themeName.equals("patterned_glass_variant2") ? patternedGlassVariant2Theme :
                                                themeName.equals("patterned_glass_variant2.light") ? lightPatternedGlassVariant2Theme :
                                                        themeName.equals("milk_glass") ? milkGlassTheme :
                                                                themeName.equals("milk_glass.light") ? lightMilkGlassTheme :
                                                                        themeName.equals("blur") ? blurTheme :
                                                                                themeName.equals("blur.light") ? lightBlurTheme :
                                                                                        themeName.equals("holo") ? holoTheme :
                                                                                                themeName.equals("holo.light") ? lightHoloTheme :
                                                                                                        themeName.equals("xray") ? xrayTheme :
                                                                                                                themeName.equals("xray.light") ? lightXrayTheme : defaultHoloTheme;
    }

    @Override
    public int getThemeStyleByName(@Nullable String themeName) {
        // Accepts the same fourteen names as getThemeIdByName but returns OpaqueNavigationBar
        // styles directly instead of the constants above, so these styles do not depend on
        // isKitKatWatch. Only the fallback does, through defaultOpaqueNavigationBarTheme.
        return themeName == null ||
                !isThemeEnabled(context, themeName) ?
                defaultOpaqueNavigationBarTheme :
                themeName.equals("patterned_glass") ? R.style.AppTheme_PatternedGlass_OpaqueNavigationBar :
                        themeName.equals("patterned_glass.light") ? R.style.AppTheme_Light_PatternedGlass_OpaqueNavigationBar :
                                themeName.equals("patterned_glass_variant1") ? R.style.AppTheme_PatternedGlass_Variant1_OpaqueNavigationBar :
                                        themeName.equals("patterned_glass_variant1.light") ? R.style.AppTheme_Light_PatternedGlass_Variant1_OpaqueNavigationBar :
                                                themeName.equals("patterned_glass_variant2") ? R.style.AppTheme_PatternedGlass_Variant2_OpaqueNavigationBar :
                                                        themeName.equals("patterned_glass_variant2.light") ? R.style.AppTheme_Light_PatternedGlass_Variant2_OpaqueNavigationBar :
                                                                themeName.equals("milk_glass") ? R.style.AppTheme_MilkGlass_OpaqueNavigationBar :
                                                                        themeName.equals("milk_glass.light") ? R.style.AppTheme_Light_MilkGlass_OpaqueNavigationBar :
                                                                                themeName.equals("blur") ? R.style.AppTheme_Blur_OpaqueNavigationBar :
                                                                                        themeName.equals("blur.light") ? R.style.AppTheme_Light_Blur_OpaqueNavigationBar :
                                                                                                themeName.equals("holo") ? R.style.AppTheme_Simple_OpaqueNavigationBar :
                                                                                                        themeName.equals("holo.light") ? R.style.AppTheme_Light_Simple_OpaqueNavigationBar :
                                                                                                                themeName.equals("xray") ? R.style.AppTheme_XRay_OpaqueNavigationBar :
                                                                                                                        themeName.equals("xray.light") ? R.style.AppTheme_Light_XRay_OpaqueNavigationBar :
                                                                                                                                defaultOpaqueNavigationBarTheme;
    }

    @Nullable
    public static String getThemeSummaryFromResId(@NonNull Context context, int resourceId) {
        String result = null;

        // The summaries array is expected to hold the dark theme summaries in its first half and
        // the light ones in its second half, in the order holo, blur, milk glass, patterned glass,
        // variant 1, variant 2, xray.
        String[] summaries = context.getResources().getStringArray(R.array.pref_summaries_theme);
        int summaryCount = summaries.length;
        int summaryIndex;
        // The ID is compared against the constants resolved at class initialisation, so an ID from
        // getThemeStyleByName does not match any of them unless it happens to equal one of these
        // styles.
        if (resourceId == patternedGlassTheme) {
            summaryIndex = 3;
        } else if (resourceId == lightPatternedGlassTheme) {
            // A light theme's index is its dark index plus half the array length. With 14
            // summaries, half is 7, so lightPatternedGlassTheme maps to 3 + 7 = 10. With an odd
            // length such as 13, the shift rounds half down to 6.
            summaryIndex = 3 + (summaryCount >> 1);
        } else if (resourceId == patternedGlassVariant1Theme) {
            summaryIndex = 4;
        } else if (resourceId == lightPatternedGlassVariant1Theme) {
            summaryIndex = 4 + (summaryCount >> 1);
        } else if (resourceId == patternedGlassVariant2Theme) {
            summaryIndex = 5;
        } else if (resourceId == lightPatternedGlassVariant2Theme) {
            summaryIndex = 5 + (summaryCount >> 1);
        } else if (resourceId == milkGlassTheme) {
            summaryIndex = 2;
        } else if (resourceId == lightMilkGlassTheme) {
            summaryIndex = 2 + (summaryCount >> 1);
        } else if (resourceId == blurTheme) {
            summaryIndex = 1;
        } else if (resourceId == lightBlurTheme) {
            summaryIndex = 1 + (summaryCount >> 1);
        } else if (resourceId == holoTheme) {
            summaryIndex = 0;
        } else if (resourceId == lightHoloTheme) {
            summaryIndex = 0 + (summaryCount >> 1);
        } else if (resourceId == xrayTheme) {
            summaryIndex = 6;
        } else if (resourceId == lightXrayTheme) {
            summaryIndex = 6 + (summaryCount >> 1);
        } else {
            // An ID that matches no theme constant is logged and gives null, because result is
            // still unset at this point.
            Log.e("Settings", "getThemeSummaryFromResId() Unexpected theme resource ID " + resourceId);
            return result;
        }

        // Guards against an array that is shorter than the offsets expect. For example, with 10
        // summaries, lightXrayTheme gives 6 + 5 = 11, which is logged and returns null instead of
        // throwing.
        if (summaryIndex >= summaryCount) {
            Log.e("Settings", "getThemeSummaryFromResId() Unexpected theme index " + summaryIndex +
                    " there are only " + summaryCount + " summaries in R.array.pref_summaries_theme");
        } else {
            result = summaries[summaryIndex];
        }

        return result;
    }

    public static int getDefaultActionBarTheme(@Nullable String themeName) {
        if (themeName == null) {
            return defaultTheme;
        } else {
            // Only the ".light" suffix is checked, so an unknown dark-looking name still gets the
            // dark action bar style, and "anything.light" gets the light one.
            return themeName.endsWith(".light") ? lightDefaultActionBarTheme : defaultActionBarTheme;
        }
    }

    public static int getDialogTheme(@Nullable String themeName) {
        // Null counts as light here too, which keeps this in step with getDefaultActionBarTheme
        // for an unset theme.
        if (themeName == null || themeName.endsWith(".light")) {
            return R.style.AppThemeLightDialog;
        } else {
            return R.style.AppThemeDialog;
        }
    }

    @NonNull
    public static InsulinFactorUnit parseInsulinFactorUnit(@NonNull String unit) {
        // TextUtils.isEmpty is true for both null and "", so either gives INSULIN_PER_CARBS_UNIT
        // despite the NonNull annotation.
        if (TextUtils.isEmpty(unit)) {
            return InsulinFactorUnit.INSULIN_PER_CARBS_UNIT;
        } else {
            try {
                // valueOf accepts only an exact enum constant name; any other text raises
                // IllegalArgumentException and falls back to the default.
                return InsulinFactorUnit.valueOf(unit);
            } catch (IllegalArgumentException ignore) {
                return InsulinFactorUnit.INSULIN_PER_CARBS_UNIT;
            }
        }
    }

    @NonNull
    public InsulinFactorUnit getInsulinFactorInputType() {
        SharedPreferences preferences = getPreferences();
        String insulinFactorInputType = preferences.getString("insulin_factor_input_type", null);

        // Same parsing rules as parseInsulinFactorUnit, applied to the stored input type.
        if (TextUtils.isEmpty(insulinFactorInputType)) {
            return InsulinFactorUnit.INSULIN_PER_CARBS_UNIT;
        } else {
            try {
                return InsulinFactorUnit.valueOf(insulinFactorInputType);
            } catch (IllegalArgumentException ignore) {
                // The unparseable value is removed so later reads take the empty-string path
                // without throwing again.
                preferences.edit().remove("insulin_factor_input_type").apply();
                return InsulinFactorUnit.INSULIN_PER_CARBS_UNIT;
            }
        }
    }

    @NonNull
    public static TimeSlicing parseInsulinFactorPrecision(@NonNull String timeSlicing) {
        // Null, "" or a name that is not a TimeSlicing constant all give FOUR_DAY_PARTS.
        if (TextUtils.isEmpty(timeSlicing)) {
            return TimeSlicing.FOUR_DAY_PARTS;
        } else {
            try {
                return TimeSlicing.valueOf(timeSlicing);
            } catch (IllegalArgumentException ignore) {
                return TimeSlicing.FOUR_DAY_PARTS;
            }
        }
    }

    @NonNull
    public TimeSlicing getInsulinFactorPrecision() {
        SharedPreferences preferences = getPreferences();
        String insulinFactorPrecision = preferences.getString("insulin_factor_precision", null);

        if (TextUtils.isEmpty(insulinFactorPrecision)) {
            return TimeSlicing.FOUR_DAY_PARTS;
        } else {
            try {
                // A stored name that no longer matches a constant is removed before the default is
                // returned, mirroring getInsulinFactorInputType.
                return TimeSlicing.valueOf(insulinFactorPrecision);
            } catch (IllegalArgumentException ignore) {
                preferences.edit().remove("insulin_factor_precision").apply();
                return TimeSlicing.FOUR_DAY_PARTS;
            }
        }
    }

    public boolean isChartTypeDistribution() {
        // Stored as an int instead of a boolean. Only 1 counts as true, so 0, an unset key or any
        // other number reads as false.
        return getPreferences().getInt("chart_type_distribution", 0) == 1;
    }

    public void setChartTypeDistribution(boolean chartTypeDistribution) {
        getPreferences().edit().putInt("chart_type_distribution", chartTypeDistribution ?
                1 : 0).apply();
    }

    public int getLastPrognosisSeries() {
        // When the key is unset the default is 1023; the getter returns whatever int the setter
        // last stored without checking it.
        return getPreferences().getInt("last_prognosis_series", 1023);
    }

    public void setLastPrognosisSeries(int lastPrognosisSeries) {
        getPreferences().edit().putInt("last_prognosis_series", lastPrognosisSeries).apply();
    }

    public int getLastPrognosisSeriesEdit() {
        // Kept under its own key, so the edit screen's selection is stored separately from
        // last_prognosis_series, with the same 1023 default.
        return getPreferences().getInt("last_prognosis_series_edit", 1023);
    }

    public void setLastPrognosisSeriesEdit(int lastPrognosisSeries) {
        getPreferences().edit().putInt("last_prognosis_series_edit", lastPrognosisSeries).apply();
    }

    public boolean isShowLegend() {
        // Legend, diary-entry chart and extra-information panels all default to shown until their
        // setters store false.
        return getPreferences().getBoolean("show_legend", true);
    }

    public void setShowLegend(boolean showLegend) {
        getPreferences().edit().putBoolean("show_legend", showLegend).apply();
    }

    public boolean isEditDiaryEntryShowChart() {
        return getPreferences().getBoolean("edit_diary_entry_show_chart", true);
    }

    public void setEditDiaryEntryShowChart(boolean editDiaryEntryShowChart) {
        getPreferences().edit().putBoolean("edit_diary_entry_show_chart", editDiaryEntryShowChart).apply();
    }

    public boolean isEditDiaryEntryShowMoreInformation() {
        return getPreferences().getBoolean("edit_diary_entry_show_more_information", true);
    }

    public void setEditDiaryEntryShowMoreInformation(boolean showMoreInformation) {
        getPreferences().edit().putBoolean("edit_diary_entry_show_more_information", showMoreInformation).apply();
    }

    public boolean isShowTodoDrawer() {
        // Read-only here; this class has no setter for show_todo_drawer.
        return getPreferences().getBoolean("show_todo_drawer", true);
    }

    public FoodUris getFoodDatabase() {
        // The source option is read with a default of -1 for an unset key, and
        // getFoodProviderBySource maps -1 to the same authority as 0.
        int option = getIntPreference(getPreferences(), "food_database_source", -1);
        // For any option other than 0, and only when a context is available, the chosen authority
        // is queried first. Because of this, every call for such an option runs a content query.
        if (option != 0 && context != null
                && EmptyCursors.query(context, getFoodProviderBySource(option).getAuthority()).getCount() < 2) {
            // If the chosen provider returns fewer than two rows, the app's own authority is used
            // instead. For example, option 2 with a provider that answers with one row resolves to
            // diabetesCoachAuthority.
            return FoodProvider.diabetesCoachAuthority;
        } else {
            // Reached for option 0, when context is null, or when the query returned at least two
            // rows.
            return getFoodProviderBySource(option);
        }
    }

    public static FoodUris getFoodProviderBySource(int source) {
        // 1 and 2 select the two external authorities; every other value, including -1 and 0,
        // selects the app's own authority.
        return source == 1 ? FoodProvider.nutratorFreeAuthority :
                (source == 2 ? FoodProvider.nutratorProAuthority : FoodProvider.diabetesCoachAuthority);
    }

    public int getFoodDatabaseSource() {
        return getIntPreference(getPreferences(), "food_database_source", -1);
    }

    public boolean usesSecondFoodDatabase() {
        // True only for source 2, matching the authority that getFoodProviderBySource returns for
        // 2.
        return getIntPreference(getPreferences(), "food_database_source", -1) == 2;
    }

    public boolean hasCustomFoodDatabase() {
        // Only the two external sources count as custom; 0, -1 and any other number do not.
        int option = getIntPreference(getPreferences(), "food_database_source", -1);
        return option == 1 || option == 2;
    }

    public static int getUserBodySize(@NonNull Context context) {
        // Reads PreferenceManager's default shared preferences of the given context instead of
        // getPreferences(), so it can be called without an instance.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String bodySize = preferences.getString("user_body_size", null);

        int result = -1;
        if (bodySize != null) {
            try {
                // The size is stored as a string and must be a whole number. For example, "175"
                // gives 175, while "175.5" or "abc" throws NumberFormatException and leaves the
                // result at -1.
                result = Integer.parseInt(bodySize);
            } catch (NumberFormatException ignore) {
            }
        }
        // -1 means the size is missing or could not be parsed.
        return result;
    }

    public static long getUserBirthday(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no birthday has been stored.
        return preferences.getLong("user_birthday", -1);
    }

    @NonNull
    private static String getHomeViewOrderKey(int orientation) {
        // Landscape gets the "_land" suffix and every other orientation, including
        // ORIENTATION_UNDEFINED, gets "_port". For example, landscape yields
        // "home_view_order_land".
        return "home_view_order" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
    }

    @NonNull
    private static String getStatisticsViewOrderKey(int orientation) {
        return "statistics_view_order" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
    }

    @NonNull
    private static String getStockViewOrderKey(int orientation) {
        return "stock_view_order" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
    }

    @NonNull
    private static String getConsumptionViewOrderKey(int orientation) {
        return "consumption_view_order" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "_land" : "_port");
    }

    /**
     * The current resource configuration picks both the key and the caller's default. In
     * landscape, for example, it reads home_view_order_land and falls back to defaultLandscape.
     */
    public String getHomeViewOrder(String defaultPortrait, String defaultLandscape) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String defaultValue = config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                defaultLandscape : defaultPortrait;
        return getPreferences().getString(getHomeViewOrderKey(config.orientation), defaultValue);
    }

    public String getStatisticsViewOrder(String defaultPortrait, String defaultLandscape) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String defaultValue = config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                defaultLandscape : defaultPortrait;
        return getPreferences().getString(getStatisticsViewOrderKey(config.orientation), defaultValue);
    }

    /**
     * Takes the orientation explicitly instead of reading the configuration, so a caller can store
     * the order for the orientation the device is not currently in.
     */
    public void setHomeViewOrder(String order, int orientation) {
        getPreferences().edit().putString(getHomeViewOrderKey(orientation), order).apply();
    }

    public void setStatisticsViewOrder(String order, int orientation) {
        getPreferences().edit().putString(getStatisticsViewOrderKey(orientation), order).apply();
    }

    /**
     * Same orientation handling as getHomeViewOrder, under the stock_view_order keys.
     */
    public String getStockViewOrder(String defaultPortrait, String defaultLandscape) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String defaultValue = config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                defaultLandscape : defaultPortrait;
        return getPreferences().getString(getStockViewOrderKey(config.orientation), defaultValue);
    }

    public void setStockViewOrder(String order, int orientation) {
        getPreferences().edit().putString(getStockViewOrderKey(orientation), order).apply();
    }

    /**
     * Same orientation handling as getHomeViewOrder, under the consumption_view_order keys.
     */
    public String getConsumptionViewOrder(String defaultPortrait, String defaultLandscape) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        String defaultValue = config.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                defaultLandscape : defaultPortrait;
        return getPreferences().getString(getConsumptionViewOrderKey(config.orientation), defaultValue);
    }

    public void setConsumptionViewOrder(String order, int orientation) {
        getPreferences().edit().putString(getConsumptionViewOrderKey(orientation), order).apply();
    }

    public static ConflictResolution2 getMergeStrategy(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mergeStrategy = preferences.getString("merge_strategy", null);

        // Null or "" gives UNDECIDED and leaves the preferences untouched.
        if (TextUtils.isEmpty(mergeStrategy)) {
            return ConflictResolution2.UNDECIDED;
        } else {
            try {
                // The fast path, used when the stored text is already a current
                // ConflictResolution2 name.
                return ConflictResolution2.valueOf(mergeStrategy);
            } catch (IllegalArgumentException ignore) {
                //older stored names are mapped to the current ones
                ConflictResolution2 resolution;
                // Two legacy names are translated to current constants. Each translation writes
                // the new name back, so the next call takes the valueOf path; any other unknown
                // text is removed and reads as UNDECIDED.
                switch (mergeStrategy) {
                    case "OVERWRITE_DIABETES_COACH_ENTRIES":
                        resolution = ConflictResolution2.OVERWRITE_OWN_ENTRIES;
                        preferences.edit().putString("merge_strategy", resolution.name()).apply();
                        break;

                    case "OVERWRITE_NUTRATOR_ENTRIES":
                        resolution = ConflictResolution2.OVERWRITE_EXTERNAL_ENTRIES;
                        preferences.edit().putString("merge_strategy", resolution.name()).apply();
                        break;

                    default:
                        resolution = ConflictResolution2.UNDECIDED;
                        preferences.edit().remove("merge_strategy").apply();
                        break;
                }
                return resolution;
            }
        }
    }

    public static boolean isSyncEnabled(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read through the context's default shared preferences, while setLastSyncTime and
        // clearLastSyncTime write through getPreferences().
        return preferences.getBoolean("sync_enabled", false);
    }

    public static long getLastSyncTime(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no sync time has been stored or after clearLastSyncTime.
        return preferences.getLong("last_sync_time", -1);
    }

    public void setLastSyncTime(long time) {
        getPreferences().edit().putLong("last_sync_time", time).apply();
    }

    /**
     * Removes the key instead of writing a value, so getLastSyncTime falls back to -1.
     */
    public void clearLastSyncTime() {
        getPreferences().edit().remove("last_sync_time").apply();
    }

    public static ConflictResolution2 getDriveMergeStrategy(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mergeStrategy = preferences.getString("drive_merge_strategy", null);

        // Same empty and invalid handling as getMergeStrategy, but without legacy-name
        // translation: any unknown value is removed and reads as UNDECIDED.
        if (TextUtils.isEmpty(mergeStrategy)) {
            return ConflictResolution2.UNDECIDED;
        } else {
            try {
                return ConflictResolution2.valueOf(mergeStrategy);
            } catch (IllegalArgumentException ignore) {
                preferences.edit().remove("drive_merge_strategy").apply();
                return ConflictResolution2.UNDECIDED;
            }
        }
    }

    public static long getDriveLastSyncTime(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 until setDriveLastSyncTime stores a time; kept under a separate key from
        // drive_last_drive_sync_time below.
        return preferences.getLong("drive_last_sync_time", -1);
    }

    public void setDriveLastSyncTime(long time) {
        getPreferences().edit().putLong("drive_last_sync_time", time).apply();
    }

    public static long getDriveLastDriveSyncTime(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("drive_last_drive_sync_time", -1);
    }

    public void setDriveLastDriveSyncTime(long time) {
        getPreferences().edit().putLong("drive_last_drive_sync_time", time).apply();
    }

    /**
     * Its reader is isDriveSyncEnabledToFinish, which defaults to false.
     */
    public void setDriveSyncEnabledToFinish(boolean enabled) {
        getPreferences().edit().putBoolean("drive_sync_enabled_to_finish", enabled).apply();
    }

    public static long getLastInsulinInPumpUpdate(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no update time has been stored yet.
        return preferences.getLong("last_insulin_in_pump_update", -1);
    }

    public void setLastInsulinInPumpUpdate(long time) {
        getPreferences().edit().putLong("last_insulin_in_pump_update", time).apply();
    }

    @SuppressLint("NewApi")
    public boolean hasShownHint(@NonNull TouchHint hint) {
        // String sets exist only from API 11 (HONEYCOMB), which is why the whole lookup is skipped
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences preferences = getPreferences();
            Set<String> shownHints;
            try {
                // getStringSet throws ClassCastException when the key holds a different type; the
                // key is then overwritten with an empty set, and the hint reads as not shown.
                shownHints = preferences.getStringSet("shown_hints", null);
            } catch (ClassCastException ignore) {
                shownHints = new HashSet<>(0);
                preferences.edit().putStringSet("shown_hints", shownHints).apply();
            }
            // A missing or empty set means no hint has been recorded yet, so the result is false.
            return shownHints != null &&
                    !shownHints.isEmpty() &&
                    shownHints.contains(hint.name());
        } else {
            // Below HONEYCOMB every hint counts as shown, so callers skip showing it.
            return true;
        }
    }

    @SuppressLint("NewApi")
    public void setHintShown(@NonNull TouchHint hint, boolean shown) {
        // On releases below HONEYCOMB this method does nothing, which matches hasShownHint
        // reporting every hint as shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences preferences = getPreferences();
            Set<String> shownHints = preferences.getStringSet("shown_hints", null);

            // Without a stored set, marking a hint as not shown has nothing to remove and returns
            // early without writing.
            if (shownHints == null) {
                if (shown) {
                    shownHints = new HashSet<>(1);
                } else {
                    return;
                }
            } else {
                //the returned set must not be modified, so work on a copy
                shownHints = new HashSet<>(shownHints);
            }

            if (shown) {
                // Adding a name that is already present or removing one that is absent leaves the
                // set unchanged, but the set is still written back.
                shownHints.add(hint.name());
            } else {
                shownHints.remove(hint.name());
            }

            preferences.edit().putStringSet("shown_hints", shownHints).apply();
        }
    }

    public boolean isFirstStartMessageLevelReached(int level) {
        // With nothing stored the level is 0, so any level of 0 or below counts as reached. For
        // example, if 2 is stored, level 2 is reached and level 3 is not.
        return getPreferences().getInt("first_start_message_level", 0) >= level;
    }

    public void setFirstStartMessageLevel(int level) {
        // Overwrites the stored level without comparing it to the old one, so a lower value moves
        // the level back.
        getPreferences().edit().putInt("first_start_message_level", level).apply();
    }

    public long getBolusInsulinType() {
        // The type is stored as a string and parsed as a long; a missing or unparseable value
        // gives 0.
        String type = getPreferences().getString("bolus_insulin_type", null);
        if (type == null) {
            return 0;
        } else {
            try {
                return Long.parseLong(type);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public boolean isUseCorrectionInsulin() {
        return getPreferences().getBoolean("use_correction_insulin", true);
    }

    public boolean isUseInsulinPump() {
        return getPreferences().getBoolean("use_insulin_pump", false);
    }

    public long getUseInsulinPumpLastModified() {
        return getPreferences().getLong("use_insulin_pump_last_modified", -1);
    }

    public void setUseInsulinPumpLastModified(long useInsulinPumpLastModified) {
        getPreferences().edit().putLong("use_insulin_pump_last_modified", useInsulinPumpLastModified).apply();
    }

    /**
     * Both values go into one editor and one apply, so the flag and its modification time are
     * written together.
     */
    public void setUseInsulinPump(boolean useInsulinPump, long useInsulinPumpLastModified) {
        getPreferences().edit().putBoolean("use_insulin_pump", useInsulinPump)
                .putLong("use_insulin_pump_last_modified", useInsulinPumpLastModified)
                .apply();
    }

    public long getPumpInsulinType() {
        // Same string-to-long parsing as getBolusInsulinType, with 0 for a missing or invalid
        // value.
        String type = getPreferences().getString("pump_insulin_type", null);
        if (type == null) {
            return 0;
        } else {
            try {
                return Long.parseLong(type);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public boolean isCorrectionAndBolusSharePen() {
        return getPreferences().getBoolean("correction_and_bolus_insulin_share_pen", true);
    }

    public long getCorrectionInsulinType() {
        // Sharing a pen is the default, and in that case the bolus type is returned and
        // correction_insulin_type is not read.
        if (isCorrectionAndBolusSharePen()) {
            return getBolusInsulinType();
        } else {
            String type = getPreferences().getString("correction_insulin_type", null);
            if (type == null) {
                return 0;
            } else {
                try {
                    return Long.parseLong(type);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
    }

    public long getBasisInsulinType() {
        String type = getPreferences().getString("basis_insulin_type", null);
        if (type == null) {
            // Unlike the other insulin types, which default to 0, the basis type defaults to 7
            // when it is missing or unparseable.
            return 7;
        } else {
            try {
                return Long.parseLong(type);
            } catch (NumberFormatException e) {
                return 7;
            }
        }
    }

    public boolean isRemindBasisInjection() {
        // A pump user gets no basis injection reminder, whatever remind_basis_injection holds.
        return getPreferences().getBoolean("remind_basis_injection", false)
                && !isUseInsulinPump();
    }

    @NonNull
    public BloodsugarUnit getBloodsugarUnit() {
        SharedPreferences preferences = getPreferences();
        // The default passed to getString is the enum name itself, so an unset key parses to
        // MILLI_GRAM_PER_DECILITER through the normal path.
        String bloodsugarUnit = preferences.getString("default_bloodsugar_unit", BloodsugarUnit.MILLI_GRAM_PER_DECILITER.name());
        try {
            return BloodsugarUnit.valueOf(bloodsugarUnit);
        } catch (Exception ignore) {
            preferences.edit().remove("default_bloodsugar_unit").apply();
            return BloodsugarUnit.MILLI_GRAM_PER_DECILITER;
        }
    }

    @NonNull
    public HbA1cUnit getHbA1cUnit() {
        SharedPreferences preferences = getPreferences();
        // Same pattern as getBloodsugarUnit with PERCENT as the default and as the recovery value.
        String hba1cUnit = preferences.getString("default_hba1c_unit", HbA1cUnit.PERCENT.name());
        try {
            return HbA1cUnit.valueOf(hba1cUnit);
        } catch (Exception ignore) {
            preferences.edit().remove("default_hba1c_unit").apply();
            return HbA1cUnit.PERCENT;
        }
    }

    @NonNull
    public EnergyUnit getEnergyUnit() {
        SharedPreferences preferences = getPreferences();
        // Same pattern with KILO_CALORIES as the default and as the recovery value.
        String energyUnit = preferences.getString("default_energy_unit", EnergyUnit.KILO_CALORIES.name());
        try {
            return EnergyUnit.valueOf(energyUnit);
        } catch (Exception ignore) {
            preferences.edit().remove("default_energy_unit").apply();
            return EnergyUnit.KILO_CALORIES;
        }
    }

    @NonNull
    public CarbohydratesUnit getCarbohydratesUnit() {
        SharedPreferences preferences = getPreferences();
        // Same pattern with BREAD_UNIT. migrateSettings relies on this method when it converts
        // stored insulin factors.
        String carbohydrate = preferences.getString("default_carbohydrates_unit", CarbohydratesUnit.BREAD_UNIT.name());
        try {
            return CarbohydratesUnit.valueOf(carbohydrate);
        } catch (Exception ignore) {
            preferences.edit().remove("default_carbohydrates_unit").apply();
            return CarbohydratesUnit.BREAD_UNIT;
        }
    }

    public static int getBloodsugarTextColorAttr(@NonNull BloodSugarClassifier classifier, int value) {
        // A negative value gets the neutral secondary text color. The remaining checks use strict
        // less-than in rising order, so a value equal to a limit falls into the next band up. For
        // example, if the limits were 50, 70, 140 and 180, a value of 140 would get colorTextHigh
        // and a value of 180 colorTextVeryHigh.
        if (value < 0) {
            return android.R.attr.textColorSecondary;
        } else if (value < classifier.veryLowLimit) {
            return R.attr.colorTextVeryLow;
        } else if (value < classifier.lowLimit) {
            return R.attr.colorTextLow;
        } else if (value < classifier.goodLimit) {
            return R.attr.colorTextGood;
        } else if (value < classifier.highLimit) {
            return R.attr.colorTextHigh;
        } else {
            return R.attr.colorTextVeryHigh;
        }
    }

    /**
     * Same bands as getBloodsugarTextColorAttr, but returns style attributes; a negative value
     * gets the plain unitValueViewStyle.
     */
    public static int getBloodsugarValueViewStyle(@NonNull BloodSugarClassifier classifier, int value) {
        if (value < 0) {
            return R.attr.unitValueViewStyle;
        } else if (value < classifier.veryLowLimit) {
            return R.attr.bloodsugarVeryLowValueViewStyle;
        } else if (value < classifier.lowLimit) {
            return R.attr.bloodsugarLowValueViewStyle;
        } else if (value < classifier.goodLimit) {
            return R.attr.bloodsugarGoodValueViewStyle;
        } else if (value < classifier.highLimit) {
            return R.attr.bloodsugarHighValueViewStyle;
        } else {
            return R.attr.bloodsugarVeryHighValueViewStyle;
        }
    }

    /**
     * Same bands again, returning fixed light color resources instead of theme attributes, so the
     * result does not follow the current theme.
     */
    public static int getBloodsugarTextColorRes(@NonNull BloodSugarClassifier classifier, int value) {
        if (value < 0) {
            return android.R.color.secondary_text_light;
        } else if (value < classifier.veryLowLimit) {
            return R.color.textVeryLowLight;
        } else if (value < classifier.lowLimit) {
            return R.color.textLowLight;
        } else if (value < classifier.goodLimit) {
            return R.color.textGoodLight;
        } else if (value < classifier.highLimit) {
            return R.color.textHighLight;
        } else {
            return R.color.textVeryHighLight;
        }
    }

    @NonNull
    public static String getBloodsugarHexColor(@NonNull BloodSugarClassifier classifier, int value) {
        // Returns six hex digits without a leading '#'. Negative values get their own string, very
        // low and very high share one string, and low and high share another.
        if (value < 0) {
            return "000000";
        } else if (value < classifier.veryLowLimit) {
            return "AA0000";
        } else if (value < classifier.lowLimit) {
            return "888800";
        } else if (value < classifier.goodLimit) {
            return "008800";
        } else if (value < classifier.highLimit) {
            return "888800";
        } else {
            return "AA0000";
        }
    }

    @NonNull
    public static String getBloodsugarHexColorByValue(@NonNull Context context, float bloodsugar) {
        // A new KetoneRanges is built from the context on each call. The float value is compared
        // against its veryLowLimit, lowLimit, highLimit and tooHighLimit, in that order, with
        // strict less-than.
        KetoneRanges classifier = new KetoneRanges(context);
        if (bloodsugar < 0) {
            return "000000";
        } else if (bloodsugar < classifier.veryLowLimit) {
            return "AA0000";
        } else if (bloodsugar < classifier.lowLimit) {
            return "888800";
        } else if (bloodsugar < classifier.highLimit) {
            // Values from lowLimit up to below highLimit get the middle string, so here highLimit
            // marks the top of that middle band and not the start of the high one.
            return "008800";
        } else if (bloodsugar < classifier.tooHighLimit) {
            return "888800";
        } else {
            return "AA0000";
        }
    }

    public boolean isDiaryGridEnabled(@NonNull Configuration configuration) {
        // The default depends on the orientation (on in landscape, off otherwise), and each
        // orientation keeps its own key.
        boolean defaultValue = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        String key = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                "diary_grid_enabled_landscape" : "diary_grid_enabled_portrait";
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void setDiaryGridEnabled(@NonNull Configuration configuration, boolean diaryGridEnabled) {
        String key = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                "diary_grid_enabled_landscape" : "diary_grid_enabled_portrait";
        getPreferences().edit().putBoolean(key, diaryGridEnabled).apply();
    }

    public boolean isDiaryListEverEnabledInPortrait() {
        return getPreferences().getBoolean("diary_list_ever_enabled_in_portrait", false);
    }

    /**
     * Only ever sets the flag to true; this class has no way to clear it.
     */
    public void setDiaryListEverEnabledInPortrait() {
        getPreferences().edit().putBoolean("diary_list_ever_enabled_in_portrait", true).apply();
    }

    public boolean isDynamicLayoutViewArrangementEnabled() {
        return getPreferences().getBoolean("dynamic_layout_view_arrangement_enabled", true);
    }

    public void setDynamicLayoutViewArrangementEnabled(boolean newValue) {
        getPreferences().edit().putBoolean("dynamic_layout_view_arrangement_enabled", newValue).apply();
    }

    @Override
    public boolean isAnalyticsEnabled() {
        // Analytics defaults to on until analytics_enabled is stored as false.
        return getPreferences().getBoolean("analytics_enabled", true);
    }

    public boolean isDriveSyncEnabled() {
        return getPreferences().getBoolean("drive_sync_enabled", false);
    }

    public boolean isDriveSyncEnabledToFinish() {
        return getPreferences().getBoolean("drive_sync_enabled_to_finish", false);
    }

    public void setDriveSyncEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("drive_sync_enabled", enabled);
        // Enabling drive sync also turns the login flag on. Disabling it leaves the login flag as
        // it was.
        if (enabled) {
            editor.putBoolean("google_login_enabled", enabled);
        }
        editor.apply();
    }

    public boolean isDynamicLayoutMultipleColumnsEnabled() {
        return getPreferences().getBoolean("dynamic_layout_multiple_columns_enabled", true);
    }

    public void setDynamicLayoutMultipleColumnsEnabled(boolean newValue) {
        getPreferences().edit().putBoolean("dynamic_layout_multiple_columns_enabled", newValue).apply();
    }

    public boolean isReminderSound() {
        // Reminder sound defaults to on, while vibration, notifications and the introduction
        // default to off.
        return getPreferences().getBoolean("reminder_sound", true);
    }

    public boolean isReminderVibrate() {
        return getPreferences().getBoolean("reminder_vibrate", false);
    }

    public boolean isNotificationEnabled() {
        return getPreferences().getBoolean("notification_enabled", false);
    }

    public boolean isIntroductionEnabled() {
        return getPreferences().getBoolean("introduction_enabled", false);
    }

    public void setIntroductionEnabled(boolean introductionEnabled) {
        getPreferences().edit().putBoolean("introduction_enabled", introductionEnabled).apply();
    }

    public boolean isShowCardInfoCard() {
        // The info card and the prompt about the external food database are shown until their
        // setters store false.
        return getPreferences().getBoolean("show_card_info_card", true);
    }

    public void setShowCardInfoCard(boolean showCardInfoCard) {
        getPreferences().edit().putBoolean("show_card_info_card", showCardInfoCard).apply();
    }

    public boolean isAskToUseNutrator() {
        return getPreferences().getBoolean("ask_to_use_nutrator", true);
    }

    public void setAskToUseNutrator(boolean askToUseNutrator) {
        getPreferences().edit().putBoolean("ask_to_use_nutrator", askToUseNutrator).apply();
    }
}
