/*
 * Checks and reacts to edits on the app's settings screen. One listener method receives each
 * pending change and picks a branch by the preference's class and key. Returning false rejects the
 * change and keeps the stored value. Returning true lets Android persist it. Along the way the
 * branches refresh summaries, enable or disable dependent preferences, clamp blood sugar limits
 * and day-part boundaries, and rewrite per-day-part correction data. Day-boundary follow-up work
 * is posted to a Handler so that it runs only after the accepted value has been saved.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bralatia.base.preferences.TimePreference;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.InsulinFactorUnit;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.preferences.BloodsugarValuePreference;
import com.bralatia.diabetescoach.preferences.InsulinFactorDialogPreference;
import com.bralatia.diabetescoach.preferences.InsulinFactorPreference;

import java.text.DateFormat;
import java.util.Date;

/**
 * Every branch ends either in an early return or in the shared `return true` at the bottom, so
 * adding a key means adding one more `else if` before the final catch-all.
 */
final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this listener.
     * Runnables posted to it run after onPreferenceChange has returned and the preference has
     * stored its new value.
     */
    @NonNull
    private final Handler handler = new Handler();

    /**
     * While this method runs, the SharedPreferences still hold the old value of the preference
     * being changed. Several branches depend on that to compare the old value with the new one.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onPreferenceChange(@NonNull Preference pref, @NonNull Object value) {
        // Every branch parses this string form, so a Boolean value arrives here as "true" or
        // "false".
        final String newValue = value.toString();
        String key = pref.getKey();
        SharedPreferences sharedPreferences = pref.getSharedPreferences();
        final Context context = pref.getContext();

        // Apart from the theme branch and the rejected food-database cases, every ListPreference
        // key falls through to the shared summary update at the end of this block.
        if (pref instanceof ListPreference) {
            if ("food_database_source".equals(key)) {
                // Only "1" and "2" are checked. Any other value, such as "0", skips the checks
                // below and is accepted.
                int database_id = -1;
                if (Integer.toString(1).equals(newValue))
                    database_id = 1;
                else if (Integer.toString(2).equals(newValue))
                    database_id = 2;
                if (database_id > 0) {
                    if (database_id == 1)
                        if (!SettingsActivity.isNutratorFreeInstalled2(context)) {
                            // The result of this call is ignored. The selection is rejected
                            // because the matching app is not installed.
                            SettingsActivity.isNutratorFreeAvailable(context);
                            return false;
                        }
                    if (database_id == 2)
                        if (!SettingsActivity.isNutratorProInstalled(context)) {
                            SettingsActivity.isNutratorProAvailable(context);
                            return false;
                        }
                    // The chosen source's content provider is queried by its authority. Fewer than
                    // two rows counts as unusable, so the user sees a dialog, the list is set back
                    // to "0", and the pending selection is refused so that it cannot overwrite
                    // that "0".
                    if (EmptyCursors.query(context, Settings.getFoodProviderBySource(database_id).getAuthority()).getCount() < 2) {
                        BaseUtils.createDialogBuilder(context).setTitle(R.string.navigation_foods)
                                .setMessage(R.string.update_nutrator_to_reenable_as_food_db_source)
                                .setNegativeButton(android.R.string.ok, null).show();
                        ((ListPreference) pref).setValue(Integer.toString(0));
                        return false;
                    }
                }
            } else if ("theme".equals(key)) {
                Settings settings = Settings.getInstance2(context);
                // A theme that is not enabled is rejected. An accepted theme gets its own summary
                // and returns here, skipping the generic list-entry summary below.
                if (Settings2.isThemeEnabled(context, newValue)) {
                    pref.setSummary(Settings.getThemeSummaryFromResId(context,
                            settings.getThemeIdByName(newValue)));
                    return true;
                } else
                    return false;

            }
            // Twelve preferences, the four factors plus two corrections for each of the four day
            // parts, are editable only at FOUR_DAY_PARTS precision. Any other precision disables
            // them and enables the dialog preference instead.
            if ("insulin_factor_precision".equals(key)) {
                PreferenceManager manager = pref.getPreferenceManager();
                Preference factorMorning = manager.findPreference("insulin_factor_morning");
                Preference factorNoon = manager.findPreference("insulin_factor_noon");
                Preference factorEvening = manager.findPreference("insulin_factor_evening");
                Preference factorNight = manager.findPreference("insulin_factor_night");
                Preference correctionPerUnitMorning = manager.findPreference("bloodsugar_down_per_insulin_unit_morning");
                Preference correctionPerCarbsMorning = manager.findPreference("bloodsugar_up_per_carbohydrate_gram_morning");
                Preference correctionPerUnitNoon = manager.findPreference("bloodsugar_down_per_insulin_unit_noon");
                Preference correctionPerCarbsNoon = manager.findPreference("bloodsugar_up_per_carbohydrate_gram_noon");
                Preference correctionPerUnitEvening = manager.findPreference("bloodsugar_down_per_insulin_unit_evening");
                Preference correctionPerCarbsEvening = manager.findPreference("bloodsugar_up_per_carbohydrate_gram_evening");
                Preference correctionPerUnitNight = manager.findPreference("bloodsugar_down_per_insulin_unit_night");
                Preference correctionPerCarbsNight = manager.findPreference("bloodsugar_up_per_carbohydrate_gram_night");
                Preference[] precisionConstraintPreferences = new Preference[]{factorMorning, factorNoon, factorEvening, factorNight, correctionPerUnitMorning, correctionPerCarbsMorning, correctionPerUnitNoon, correctionPerCarbsNoon, correctionPerUnitEvening, correctionPerCarbsEvening, correctionPerUnitNight, correctionPerCarbsNight};
                TimeSlicing accuracy = Settings.parseInsulinFactorPrecision(newValue);
                boolean enableGenericInsulinFactors = (accuracy == TimeSlicing.FOUR_DAY_PARTS);
                for (Preference precisionConstraintPreference : precisionConstraintPreferences)
                    precisionConstraintPreference.setEnabled(enableGenericInsulinFactors);
                InsulinFactorDialogPreference insulinFactorDialog = (InsulinFactorDialogPreference) manager.findPreference("insulin_factors_in_dialog");
                // The dialog is told the slot count of every precision, even when it ends up
                // disabled.
                insulinFactorDialog.setDataPointCount(accuracy.slotsPerDay);
                insulinFactorDialog.setEnabled(!enableGenericInsulinFactors);
            } else if ("insulin_factor_input_type".equals(key)) {
                PreferenceManager manager = pref.getPreferenceManager();
                InsulinFactorPreference morning = (InsulinFactorPreference) manager.findPreference("insulin_factor_morning");
                InsulinFactorPreference noon = (InsulinFactorPreference) manager.findPreference("insulin_factor_noon");
                InsulinFactorPreference evening = (InsulinFactorPreference) manager.findPreference("insulin_factor_evening");
                InsulinFactorPreference night = (InsulinFactorPreference) manager.findPreference("insulin_factor_night");
                // All four factor preferences switch to the new input unit together, paired with
                // the carbohydrate unit currently held in Settings.
                InsulinFactorUnit unit = Settings.parseInsulinFactorUnit(newValue);
                CarbohydratesUnit carbohydratesUnit = Settings.getInstance2(context).getCarbohydratesUnit();
                morning.setUnits(unit, carbohydratesUnit);
                noon.setUnits(unit, carbohydratesUnit);
                evening.setUnits(unit, carbohydratesUnit);
                night.setUnits(unit, carbohydratesUnit);
            } else if ("unit_system".equals(key) || "nutrient_unit_system".equals(key)) {
                Preference unitSystemOptions = pref.getPreferenceManager().findPreference("unit_system_options");
                if (unitSystemOptions != null) {
                    Settings settings = Settings.getInstance2(context);
                    // The edited key is not stored yet, so its new value is parsed here while the
                    // other system is read from Settings. Enum valueOf throws for a string that is
                    // not a constant name. The options stay enabled if either system is non-SI.
                    boolean isNonSI = "unit_system".equals(key) ? UnitSystem.valueOf(newValue).isNonSi() : settings.getUnitSystem().isNonSi();
                    boolean isNonSINutrient = "nutrient_unit_system".equals(key) ? UnitSystem.valueOf(newValue).isNonSi() : settings.getNutrientUnitSystem().isNonSi();
                    unitSystemOptions.setEnabled(isNonSI || isNonSINutrient);
                }
            }
            ListPreference listPreference = (ListPreference) pref;
            // findIndexOfValue gives -1 for an unknown value, which clears the summary instead of
            // indexing out of range.
            int index = listPreference.findIndexOfValue(newValue);
            // Summaries are format strings, so % has to be escaped
            pref.setSummary((index < 0 ? null : listPreference.getEntries()[index].toString().replace("%", "%%")));
        } else if ("use_insulin_pump".equals(key)) {
            // The value is cast straight to Boolean. Pump supplies and diary entries are updated
            // only when the new state differs from the stored one, so re-selecting the current
            // state does nothing.
            boolean activated = (Boolean) value;
            if (activated != Settings.getInstance2(context).isUseInsulinPump()) {
                SupplyStock.updatePumpInsulin(context);
                DataProvider dataProvider = new DataProvider(context);
                DiaryEntry.updatePumpState(context, dataProvider, activated);
            }
        } else if ("bloodsugar_very_low".equals(key)
                || "bloodsugar_low".equals(key)
                || "bloodsugar_target".equals(key)
                || "bloodsugar_high".equals(key)
                || "bloodsugar_very_high".equals(key)) {
            // A string that cannot be parsed gives -1 and is rejected, as is any negative number.
            // Fractions are truncated, so "95.7" becomes 95.
            int intValue = (int) NumberParser.parseFloat(newValue, -1.0F);
            if (intValue < 0)
                return false;
            BloodSugarClassifier classifier = new BloodSugarClassifier(context);
            // Each limit is clamped between its neighbours so that very low ≤ low ≤ target ≤ high
            // ≤ very high holds. Example: with target 100 and very low 50, entering 120 for low
            // gives max(min(120, 100), 50) = 100.
            int newAlarmValue = "bloodsugar_very_low".equals(key) ? Math.min(intValue, (int) classifier.low) :
                    "bloodsugar_low".equals(key) ? Math.max(Math.min(intValue, (int) classifier.target), (int) classifier.veryLow) :
                            "bloodsugar_high".equals(key) ? Math.max(Math.min(intValue, (int) classifier.veryHigh), (int) classifier.target) :
                                    "bloodsugar_very_high".equals(key) ? Math.max(intValue, (int) classifier.high) :
                                            "bloodsugar_target".equals(key) ? Math.max((int) classifier.low, Math.min((int) classifier.high, intValue)) :
                                                    intValue;
            // A value that had to be clamped is refused. The allowed value is shown as extra
            // summary text instead, so the stored limits never break the ordering.
            if (newAlarmValue != intValue) {
                BloodsugarValuePreference bloodsugarPreference = (BloodsugarValuePreference) pref;
                bloodsugarPreference.setExtraSummary(Integer.toString(newAlarmValue));
                return false;
            }
        } else if ("replace_lancet_after_usages".equals(key) || "replace_insulin_pen_needle_after_usages".equals(key)) {
            // Starting at 0 means a non-numeric entry is rejected just like zero or a negative
            // count.
            int count = 0;
            try {
                count = Integer.parseInt(newValue);
            } catch (NumberFormatException ignored) {
            }
            if (count <= 0)
                return false;
            // getQuantityString uses count both to choose the plural form and as the format
            // argument.
            pref.setSummary(context.getResources().getQuantityString(R.plurals.pref_summary_replace_after_usages, count, count));
        } else if ("sync_enabled".equals(key)) {
            boolean nutratorFreeInstalled = SettingsActivity.isNutratorFreeInstalled2(context);
            boolean nutratorProInstalled = SettingsActivity.isNutratorProInstalled(context);
            final boolean isEnabled = (nutratorFreeInstalled || nutratorProInstalled);
            // The sync state is cleared on every accepted change, whether sync is being turned on
            // or off, but only while a Nutrator app is installed.
            if (isEnabled)
                NutratorSyncTask.clearSyncState(context, (Boolean) value,
                        nutratorFreeInstalled, nutratorProInstalled);
            // Sync can only be switched on while a Nutrator app is installed
            return isEnabled || !(Boolean) value;
        } else if ("user_body_size".equals(key)) {
            // Unparsable or non-positive input is still accepted and only shows the unconfigured
            // summary. For example, "180" is shown as "180 cm".
            int bodySize = -1;
            try {
                bodySize = Integer.parseInt(newValue);
            } catch (NumberFormatException ignored) {
            }
            pref.setSummary(bodySize <= 0 ? context.getString(R.string.pref_summary_unconfigured) :
                    Integer.toString(bodySize) + " cm");
        } else if ("user_birthday".equals(key)) {
            // The value is read as epoch milliseconds for Date. Text that cannot be parsed is
            // accepted early with the unconfigured summary. Non-positive numbers fall through to
            // the same summary below.
            long timestamp = -1;
            try {
                timestamp = Long.parseLong(newValue);
            } catch (NumberFormatException ignored) {
                pref.setSummary(R.string.pref_summary_unconfigured);
                return true;
            }
            pref.setSummary(timestamp <= 0 ? context.getString(R.string.pref_summary_unconfigured) :
                    DateFormat.getDateInstance().format(new Date(timestamp)));
        } else if ("google_login_enabled".equals(key)) {
            // Only switching login off matters here. The stored flags are still the old values, so
            // the dialog appears only if login and Drive sync were both on (missing keys count as
            // on). The last sync time is then reset to -1.
            if (value instanceof Boolean && !((Boolean) value)) {
                if (pref.getSharedPreferences().getBoolean("google_login_enabled", true)
                        && pref.getSharedPreferences().getBoolean("drive_sync_enabled", true)) {
                    // The dialog and the sync-time reset need the hosting SettingsActivity. In any
                    // other context the change is accepted with no side effect.
                    if (context instanceof SettingsActivity) {
                        Settings.getInstance2(context).setDriveLastSyncTime(-1L);
                        SettingsActivity.showSyncDisabledDialog((SettingsActivity) context,
                                pref.getPreferenceManager());
                    }
                }
            }
        } else if ("drive_sync_enabled".equals(key)) {
            // This fires when Drive sync goes from on to off, and it performs the same reset and
            // dialog as the login branch.
            if (value instanceof Boolean && !((Boolean) value) && pref.getSharedPreferences().
                    getBoolean("drive_sync_enabled", true)) {
                if (context instanceof SettingsActivity) {
                    Settings.getInstance2(context).setDriveLastSyncTime(-1L);
                    SettingsActivity.showSyncDisabledDialog((SettingsActivity) context,
                            pref.getPreferenceManager());
                }
            } else {
                // This also runs when sync is turned on, and when a false arrives while it is
                // already off. It rebinds the three restore buttons to the activity's connector.
                if (context instanceof SettingsActivity) {
                    SettingsActivity.bindRestoreButtons(context, ((SettingsActivity) context).getConnector(),
                            pref.getPreferenceManager().findPreference("restore_savepoint_button"),
                            pref.getPreferenceManager().findPreference("restore_savepoint_with_latest_changes_button"),
                            pref.getPreferenceManager().findPreference("restore_historic_savepoint_button"));
                }
            }
        } else if ("bloodsugar_down_per_insulin_unit_morning".equals(key)) {
            // The new value replaces only the offset field of the morning correction. Rate,
            // amount, start and duration are carried over. Nothing is stored unless the factor is
            // positive and differs from the saved offset.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadMorning(Settings.getInstance2(context));
                if (factor != data.offset)
                    SettingsActivity.storeMorningCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, factor, data.amount, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_down_per_insulin_unit_noon".equals(key)) {
            // Same as the morning branch, applied to the noon correction's offset.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadNoon(Settings.getInstance2(context));
                if (factor != data.offset)
                    SettingsActivity.storeNoonCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, factor, data.amount, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_down_per_insulin_unit_evening".equals(key)) {
            // Same as the morning branch, applied to the evening correction's offset.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadEvening(Settings.getInstance2(context));
                if (factor != data.offset)
                    SettingsActivity.storeEveningCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, factor, data.amount, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_down_per_insulin_unit_night".equals(key)) {
            // Same as the morning branch, applied to the night correction's offset.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadNight(Settings.getInstance2(context));
                if (factor != data.offset)
                    SettingsActivity.storeNightCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, factor, data.amount, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_up_per_carbohydrate_gram_morning".equals(key)) {
            // Carbohydrate rises replace the amount field, the third constructor argument, instead
            // of the offset. Everything else is kept from the loaded morning data.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadMorning(Settings.getInstance2(context));
                if (factor != data.amount)
                    SettingsActivity.storeMorningCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, data.offset, factor, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_up_per_carbohydrate_gram_noon".equals(key)) {
            // Same as the morning carbohydrate branch, applied to the noon correction's amount.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadNoon(Settings.getInstance2(context));
                if (factor != data.amount)
                    SettingsActivity.storeNoonCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, data.offset, factor, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_up_per_carbohydrate_gram_evening".equals(key)) {
            // Same as the morning carbohydrate branch, applied to the evening correction's amount.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadEvening(Settings.getInstance2(context));
                if (factor != data.amount)
                    SettingsActivity.storeEveningCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, data.offset, factor, data.startMinute(), data.durationMinutes()));
            }
        } else if ("bloodsugar_up_per_carbohydrate_gram_night".equals(key)) {
            // Same as the morning carbohydrate branch, applied to the night correction's amount.
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                DataProvider dataProvider = new DataProvider(context);
                BloodsugarCorrection.Data data = BloodsugarCorrection.loadNight(Settings.getInstance2(context));
                if (factor != data.amount)
                    SettingsActivity.storeNightCorrection(sharedPreferences, pref, new BloodsugarCorrection.Data(
                            data.rate, data.offset, factor, data.startMinute(), data.durationMinutes()));
            }
        } else if ("insulin_factor_morning".equals(key)) {
            InsulinFactorPreference preference = (InsulinFactorPreference) pref;
            // The day-part suffix is set before validation, so it is refreshed even when the value
            // is rejected.
            preference.setExtraSummary(SettingsActivity.formatDayPartSuffix(context, DayPart.MORNING));
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                // The stored string is still the previous factor, defaulting to "0". The
                // correction is rescaled only when the factor really changes. It is stored only if
                // scaleData alters the offset or the amount.
                if (factor != Settings2.parseFloat(sharedPreferences.getString("insulin_factor_morning", "0"), 0.0F)) {
                    BloodsugarCorrection.Data oldData = BloodsugarCorrection.loadMorning(Settings.getInstance2(context));
                    BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, oldData);
                    if (newData.offset != oldData.offset || newData.amount != oldData.amount)
                        SettingsActivity.storeMorningCorrection(sharedPreferences, pref, newData);
                }
            } else {
                // A zero, negative or unparsable factor is refused with a toast, and the previous
                // factor stays.
                Toast.makeText(context, R.string.toast_insulin_factor_cannot_be_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if ("insulin_factor_noon".equals(key)) {
            InsulinFactorPreference preference = (InsulinFactorPreference) pref;
            // Same flow as the morning factor, using the noon suffix, the stored noon factor and
            // the noon correction.
            preference.setExtraSummary(SettingsActivity.formatDayPartSuffix(context, DayPart.NOON));
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                if (factor != Settings2.parseFloat(sharedPreferences.getString("insulin_factor_noon", "0"), 0.0F)) {
                    BloodsugarCorrection.Data oldData = BloodsugarCorrection.loadNoon(Settings.getInstance2(context));
                    BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, oldData);
                    if (newData.offset != oldData.offset || newData.amount != oldData.amount)
                        SettingsActivity.storeNoonCorrection(sharedPreferences, pref, newData);
                }
            } else {
                Toast.makeText(context, R.string.toast_insulin_factor_cannot_be_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if ("insulin_factor_evening".equals(key)) {
            InsulinFactorPreference preference = (InsulinFactorPreference) pref;
            // Same flow as the morning factor, using the evening suffix, the stored evening factor
            // and the evening correction.
            preference.setExtraSummary(SettingsActivity.formatDayPartSuffix(context, DayPart.EVENING));
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                if (factor != Settings2.parseFloat(sharedPreferences.getString("insulin_factor_evening", "0"), 0.0F)) {
                    BloodsugarCorrection.Data oldData = BloodsugarCorrection.loadEvening(Settings.getInstance2(context));
                    BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, oldData);
                    if (newData.offset != oldData.offset || newData.amount != oldData.amount)
                        SettingsActivity.storeEveningCorrection(sharedPreferences, pref, newData);
                }
            } else {
                Toast.makeText(context, R.string.toast_insulin_factor_cannot_be_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if ("insulin_factor_night".equals(key)) {
            InsulinFactorPreference preference = (InsulinFactorPreference) pref;
            // Same flow as the morning factor, using the night suffix, the stored night factor and
            // the night correction.
            preference.setExtraSummary(SettingsActivity.formatDayPartSuffix(context, DayPart.NIGHT));
            float factor = Settings2.parseFloat(newValue, 0.0F);
            if (factor > 0) {
                if (factor != Settings2.parseFloat(sharedPreferences.getString("insulin_factor_night", "0"), 0.0F)) {
                    BloodsugarCorrection.Data oldData = BloodsugarCorrection.loadNight(Settings.getInstance2(context));
                    BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, oldData);
                    if (newData.offset != oldData.offset || newData.amount != oldData.amount)
                        SettingsActivity.storeNightCorrection(sharedPreferences, pref, newData);
                }
            } else {
                Toast.makeText(context, R.string.toast_insulin_factor_cannot_be_zero, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if ("day_begin_morning".equals(key)) {
            DayBoundaries day = DayBoundaries.get(context);
            int minutes = Settings2.parseInteger(newValue, 0);
            // Morning must start at or after 0 and before noon. An out-of-range entry is clamped
            // onto the preference and the change is refused. Example: with noon at 720, entering
            // 750 sets 720.
            if (minutes < 0 || minutes >= day.noon) {
                ((TimePreference) pref).setTime(Math.max(0, Math.min(day.noon, minutes)));
                return false;
            }
            // The update is posted rather than run now, so it sees the value after the preference
            // has persisted it.
            handler.post(new MorningNightUpdateRunnable(this, pref));
        } else if ("day_begin_noon".equals(key)) {
            DayBoundaries day = DayBoundaries.get(context);
            int minutes = Settings2.parseInteger(newValue, 0);
            // Noon must lie strictly between morning and evening. An entry equal to either bound
            // is also clamped to that bound and refused.
            if (minutes <= day.morning || minutes >= day.evening) {
                ((TimePreference) pref).setTime(Math.max(day.morning, Math.min(day.evening, minutes)));
                return false;
            }
            handler.post(new MorningNoonUpdateRunnable(this, pref));
        } else if ("day_begin_evening".equals(key)) {
            DayBoundaries day = DayBoundaries.get(context);
            int minutes = Settings2.parseInteger(newValue, 0);
            // Evening must lie strictly between noon and night, using the same clamp-and-refuse
            // rule.
            if (minutes <= day.noon || minutes >= day.night) {
                ((TimePreference) pref).setTime(Math.max(day.noon, Math.min(day.night, minutes)));
                return false;
            }
            handler.post(new NoonEveningUpdateRunnable(this, pref));
        } else if ("day_begin_night".equals(key)) {
            DayBoundaries day = DayBoundaries.get(context);
            int minutes = Settings2.parseInteger(newValue, 0);
            // Night has only a lower bound: it must be later than the start of evening.
            if (minutes <= day.evening) {
                ((TimePreference) pref).setTime(Math.max(day.evening, minutes));
                return false;
            }
            handler.post(new EveningNightUpdateRunnable(this, pref));
        } else if ("default_bloodsugar_unit".equals(key) || "default_carbohydrates_unit".equals(key) ||
                "default_energy_unit".equals(key) || "default_hba1c_unit".equals(key) ||
                "default_alcohol_level_unit".equals(key)) {
            // Settings2.reset() is called before the summary is updated, for each of the five
            // default-unit keys.
            Settings2.reset();
            pref.setSummary(newValue.replace("%", "%%"));
        } else {
            // Any other key, including Boolean switches that reach here as "true" or "false",
            // shows its raw value. The % sign is doubled because summaries are format strings.
            pref.setSummary(newValue.replace("%", "%%"));
        }
        // Accepting the change lets the preference persist the new value.
        return true;
    }
}
