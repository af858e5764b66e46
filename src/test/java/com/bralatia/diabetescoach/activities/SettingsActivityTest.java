/*
 * Drives SettingsActivity under Robolectric and checks what ends up in the shared preferences or
 * in objects built from them. The tests open every settings header, follow a store-link header,
 * and work the Therapy and Appearance dialogs the way a user would. openPage starts the activity
 * directly on one page, and onlyFragment asserts that exactly one fragment is shown;
 * openFactorDialog builds on openPage. The diary database has no tables here, so some pages fail
 * while loading. The header test accepts such a failure only when it is a missing-table
 * SQLiteException.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.preferences.BloodsugarValuePreference;
import com.bralatia.diabetescoach.preferences.InsulinFactorPreference;
import com.bralatia.diabetescoach.preferences.ThemePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BloodSugarClassifier;
import unnamed.ProRestrictions;
import unnamed.Settings2;
import unnamed.ViewIds;

/** SettingsActivity's headers and pages; therapy values; the pro-only themes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** Settings keeps one instance per process; each test has a new Application, so start without it. */
    @Before
    public void forgetSettingsOfEarlierTests() {
        Settings2.reset();
    }


    /** Starts SettingsActivity on one page, as a header click does (EXTRA_SHOW_FRAGMENT). */
    static PreferenceFragment openPage(Class<? extends PreferenceFragment> page) {
        // The page is passed by class name, so the activity shows that fragment instead of the
        // header list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // onlyFragment asserts that exactly one fragment was added, and the cast fails if that
        // fragment is not a PreferenceFragment.
        return (PreferenceFragment) onlyFragment(activity);
    }

    static Fragment onlyFragment(SettingsActivity activity) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // A second fragment, such as a header list shown next to the page, would fail here.
        assertEquals(1, fragments.size());
        return fragments.get(0);
    }

    @Test
    public void eachHeaderOpensItsPage() {
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        Robolectric.buildActivity(SettingsActivity.class).setup().get().onBuildHeaders(headers);

        int pages = 0;
        List<String> stopped = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            PreferenceActivity.Header header = headers.get(i);
            // Headers without a fragment, such as links, open no page and are not counted.
            if (header.fragment == null) continue;
            // Each header gets a new activity, so its fragment manager holds only that header's
            // page when onlyFragment checks it.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            try {
                settings.onHeaderClick(header, i);
                // Runs the pending fragment transaction and then the main looper, so the page's
                // creation, and any exception it throws, happens inside this try.
                settings.getFragmentManager().executePendingTransactions();
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException e) {
                // pages that read the diary database's tables, which this build doesn't create, stop there
                Throwable cause = e;
                while (!(cause instanceof SQLiteException) && cause.getCause() != null) cause = cause.getCause();
                // Walks down the cause chain to the first SQLiteException. Any other failure, or
                // an SQLite error that is not a missing table, fails with the cause as the
                // message.
                assertTrue(String.valueOf(cause), cause instanceof SQLiteException && cause.getMessage().contains("no such table"));
                // Keeps only the part after '$', so SettingsActivity$UserDataPreferenceFragment is
                // recorded as UserDataPreferenceFragment.
                stopped.add(header.fragment.substring(header.fragment.indexOf('$') + 1));
                pages++;
                continue;
            }

            Fragment fragment = onlyFragment(settings);
            assertEquals(header.fragment, fragment.getClass().getName());
            assertTrue(header.fragment, ((PreferenceFragment) fragment).getPreferenceScreen().getPreferenceCount() > 0);
            pages++;
        }
        // The count includes pages that opened and pages that stopped at a missing table; the
        // stopped list below must match in header order.
        assertEquals(10, pages);
        // user data (weight), insulin and pump (insulin table), test reminders (last blood sugar), sync (entry count)
        assertEquals(Arrays.asList("UserDataPreferenceFragment", "InsulinPreferenceFragment", "InsulinPumpPreferenceFragment",
                "BloodsugarTestRemindersPreferenceFragment", "SyncAndDatabasePreferenceFragment"), stopped);
    }

    @Test
    public void headerWithAStoreLinkOpensTheStorePage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceActivity.Header store = new PreferenceActivity.Header();
        store.intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.bralatia.diabetescoach.pro"));
        settings.onHeaderClick(store, 0);
        // The header click must start an activity with the same data URI instead of opening a
        // page.
        assertEquals(store.intent.getDataString(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /** The pump page binds its switch to its summary listener; that alone is no change of the pump state. */
    @Test
    public void bindingThePumpSwitchRecordsNoPumpChange() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // The pump is already on before binding, so the bind reads an existing value rather than a
        // default.
        preferences.edit().putBoolean("use_insulin_pump", true).commit();
        android.preference.CheckBoxPreference pump = new android.preference.CheckBoxPreference(settings);
        pump.setKey("use_insulin_pump");
        SettingsActivity.bindPreferenceSummary(pump, settings);
        // The bind alone must not write a last-modified key.
        assertFalse(preferences.contains("use_insulin_pump_last_modified"));
    }

    @Test
    public void targetBloodsugarEnteredInMmolIsWhatTheSettingsReturn() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("default_bloodsugar_unit", BloodsugarUnit.MILLI_MOL_PER_LITER.name()).commit();
        PreferenceFragment therapy = openPage(SettingsActivity.TherapyPreferenceFragment.class);
        BloodsugarValuePreference target = (BloodsugarValuePreference) therapy.findPreference("bloodsugar_target");

        // Opens the edit dialog, types 6 in mmol/L and confirms; idling the main looper lets
        // queued work finish before the value is read.
        target.performClick(therapy.getPreferenceScreen());
        target.getEditText().setText("6");
        ((AlertDialog) target.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A new classifier reads the stored target, so this checks the stored value rather than
        // the field.
        float stored = new BloodSugarClassifier(therapy.getActivity()).targetLevel;
        // 6 * 18.0156 is about 108.09, and the stored target must be within 0.5 of that.
        assertEquals(6 * 18.0156f, stored, 0.5f);
    }

    @Test
    public void factorDialogRowsShowTheStoredFactors() {
        // The first row shows the first stored factor, formatted with two decimals.
        AlertDialog dialog = openFactorDialog();
        // the defaults: 1 IU per BU, as the summary's average says
        assertEquals("1.00", ((TextView) dialog.findViewById(R.id.insulin_factor)).getText().toString());
    }

    @Test
    public void factorDialogBarsFollowTheFactors() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("insulin_factor_precision", "PER_DAY_6").commit();
        PreferenceFragment therapy = openPage(SettingsActivity.TherapyPreferenceFragment.class);
        therapy.findPreference("insulin_factors_in_dialog").performClick(therapy.getPreferenceScreen());
        LinearLayout rows = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);

        // There are six factors, one per row, and the last and largest, 6.00, sets the full bar
        // width.
        String[] factors = {"0.50", "1.00", "1.50", "2.00", "3.00", "6.00"};
        for (int i = 0; i < factors.length; i++) {
            TextView factor = rows.getChildAt(i).findViewById(R.id.insulin_factor);
            factor.setText(factors[i]);
            // Each value is committed by the editor action, as the keyboard's next key would
            // commit it.
            factor.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        ShadowLooper.idleMainLooper();
        // Bar widths are read from the layout params of each row's value background.
        float full = rows.getChildAt(5).findViewById(R.id.valueBackground).getLayoutParams().width;
        assertTrue(full > 0);
        // Row 4 holds 3.00, half of 6.00, so its bar is half as wide; row 0 holds 0.50, one
        // twelfth of 6.00, so its bar is a twelfth as wide, each within 1 pixel.
        assertEquals(full / 2, rows.getChildAt(4).findViewById(R.id.valueBackground).getLayoutParams().width, 1);
        assertEquals(full / 12, rows.getChildAt(0).findViewById(R.id.valueBackground).getLayoutParams().width, 1);
    }

    @Test
    public void insulinFactorOfZeroIsRefused() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceFragment therapy = openPage(SettingsActivity.TherapyPreferenceFragment.class);
        InsulinFactorPreference noon = (InsulinFactorPreference) therapy.findPreference("insulin_factor_noon");
        // This is null when no noon factor was stored yet, and the refused entry must leave it
        // unchanged either way.
        String before = preferences.getString("insulin_factor_noon", null);

        noon.performClick(therapy.getPreferenceScreen());
        noon.getEditText().setText("0");
        ((AlertDialog) noon.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A zero factor is answered with this toast instead of being saved.
        assertEquals(therapy.getString(R.string.toast_insulin_factor_cannot_be_zero), ShadowToast.getTextOfLatestToast());
        assertEquals(before, preferences.getString("insulin_factor_noon", null));
    }

    @Test
    public void proThemeIsRefusedInTheFreeFlavor() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceFragment appearance = openPage(SettingsActivity.AppearancePreferenceFragment.class);
        ThemePreference theme = (ThemePreference) appearance.findPreference("theme");
        String before = preferences.getString("theme", null);

        theme.performClick(appearance.getPreferenceScreen());
        AlertDialog picker = (AlertDialog) theme.getDialog();
        // The theme list is a view inside the picker dialog, found by its id.
        ListView list = picker.findViewById(ViewIds.pref_theme_list);
        list.performItemClick(null, 1, 1); // "blur", listed in R.array.themes_disabled
        ShadowLooper.idleMainLooper();

        // Clicking a pro theme opens a second dialog, so the latest dialog must differ from the
        // picker.
        AlertDialog proDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(picker, proDialog);
        assertEquals(appearance.getString(R.string.dialog_message_pro_flavor_required_for_theme),
                shadowOf(proDialog).getMessage().toString());
        // The negative button is visible exactly when ProRestrictions.isLimited() is false.
        assertEquals(!ProRestrictions.isLimited(), proDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);

        // Confirming the picker after the refusal must not store the refused theme.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotEquals("blur", preferences.getString("theme", null));
        // The comparison is with the earlier value, which may be null if no theme was ever stored.
        assertEquals(before, preferences.getString("theme", null));
    }

    /** The Therapy page's insulin factor dialog, with six factors a day. */
    private static AlertDialog openFactorDialog() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("insulin_factor_precision", "PER_DAY_6").commit();
        PreferenceFragment therapy = openPage(SettingsActivity.TherapyPreferenceFragment.class);
        therapy.findPreference("insulin_factors_in_dialog").performClick(therapy.getPreferenceScreen());
        // After the click, the factor dialog is the newest alert dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The factor dialog's state, as a process recreation gives it back (through a Parcel), is taken again. */
    @Test
    public void factorDialogStateComesBackThroughAParcel() {
        AlertDialog dialog = openFactorDialog();
        TextView factor = dialog.findViewById(R.id.insulin_factor);
        // The value is changed and committed before the save, so the check below sees the saved
        // value and not the default 1.00.
        factor.setText("2.00");
        factor.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ShadowLooper.idleMainLooper();

        Parcel parcel = Parcel.obtain();
        // Writing the saved state out and reading it back means the restored Bundle holds no live
        // objects from the save.
        dialog.onSaveInstanceState().writeToParcel(parcel, 0);
        // Reading must start at position 0, where the writing began.
        parcel.setDataPosition(0);
        Bundle state = Bundle.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the Bundle has been created from it.
        parcel.recycle();
        // A Bundle read from a Parcel needs a class loader that knows the app's classes before
        // values of those classes can be read from it.
        state.setClassLoader(getClass().getClassLoader());
        dialog.onRestoreInstanceState(state);
        assertEquals("2.00", ((TextView) dialog.findViewById(R.id.insulin_factor)).getText().toString());
    }
}
