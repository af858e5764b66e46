/*
 * Checks three settings actions under Robolectric. The translation page's request must start a
 * chooser around an email intent, and the chosen language must be kept. The analytics switch is
 * seen through a shadow of GoogleAnalytics that records the opt-out the app sets. The info button
 * of a pro-only checkbox preference must start the help subject activity. Pages are opened with
 * SettingsActivityTest.openPage, and each test starts with the settings singleton reset.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bralatia.base.preferences.LanguagePreference;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.preferences.ProCheckBoxPreference;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

import unnamed.Settings2;

/** The translation request, the analytics opt-out, the info button of a pro-only checkbox preference. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsRequestsTest.RecordingGoogleAnalytics.class)
public class SettingsRequestsTest {
    /** Keeps the last opt-out the app set (the GoogleAnalytics stand-in drops it). */
    @Implements(GoogleAnalytics.class)
    public static class RecordingGoogleAnalytics {
        /**
         * Static, so it keeps its value from one test to the next; it stays null until the app
         * calls setAppOptOut.
         */
        static Boolean optOut;

        @Implementation
        protected void setAppOptOut(boolean value) {
            optOut = value;
        }
    }

    /**
     * This is Robolectric's application for the current test, which the analytics test casts to
     * TrackingApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetSettingsOfEarlierTests() {
        Settings2.reset();
    }

    @Test
    public void translationRequestOpensAnEmailToTheAppAddressForTheChosenLanguage() {
        PreferenceFragment page = SettingsActivityTest.openPage(SettingsActivity.TranslationPreferenceFragment.class);
        LanguagePreference language = (LanguagePreference) page.findPreference("translation_target_language");
        // selectLanguage returns true when the language is found and chosen.
        assertTrue(language.selectLanguage("de"));

        page.findPreference("translation_submit_request").performClick(page.getPreferenceScreen());

        Intent chooser = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes to exactly one address, the app's own.
        assertEquals(Arrays.asList(app.getString(R.string.app_email)), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // For the app address e and the language de, the subject is "[e-Translation de]".
        assertEquals("[" + app.getString(R.string.app_email) + "-Translation de]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
        // The body names the language by its display name in the default locale.
        assertTrue(text, text.contains(java.util.Locale.GERMAN.getDisplayName()));
        assertTrue(text, text.contains("[REPLACE_WITH_YOUR_GOOGLE_ACCOUNT@gmail.com]")); // no Google account signed in
    }

    @Test
    public void chosenTranslationLanguageIsStillChosenWhenThePageOpensAgain() {
        PreferenceFragment page = SettingsActivityTest.openPage(SettingsActivity.TranslationPreferenceFragment.class);
        assertTrue(((LanguagePreference) page.findPreference("translation_target_language")).selectLanguage("de"));

        // A second, new activity on the same page must read the earlier choice back from storage.
        page = SettingsActivityTest.openPage(SettingsActivity.TranslationPreferenceFragment.class);
        LanguagePreference language = (LanguagePreference) page.findPreference("translation_target_language");
        assertEquals("de", language.getSelectedLocale().getLocale().getLanguage());
    }

    @Test
    public void analyticsTurnedOffOptsTheTrackerOut() {
        TrackingApplication tracking = (TrackingApplication) app;
        tracking.getDefaultTracker();
        // The first tracker call sets the opt-out to false, since analytics is on while the
        // preference is missing.
        assertEquals(Boolean.FALSE, RecordingGoogleAnalytics.optOut); // on by default

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("analytics_enabled", false).commit();
        // Asking for the tracker again after the preference changed applies the new value.
        assertNotNull(tracking.getDefaultTracker());
        assertEquals(Boolean.TRUE, RecordingGoogleAnalytics.optOut);
    }

    // no preference XML of the first commit declares a ProCheckBoxPreference; it is built here as an XML one is,
    // and bound to a row that holds its info button (R.id.preferenceInfoButton).
    @Test
    public void proCheckBoxInfoButtonOpensItsHelpSubject() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ProCheckBoxPreference preference = new ProCheckBoxPreference(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.infoText, "backup").build());
        FrameLayout row = new FrameLayout(activity);
        ImageButton info = new ImageButton(activity);
        info.setId(R.id.preferenceInfoButton);
        row.addView(info);

        // Binding the preference to the row finds the info button by its id and sets it up.
        preference.getView(row, null);
        assertFalse(info.isFocusable());
        info.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpSubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The infoText attribute, backup, is passed on as the item_id extra.
        assertEquals("backup", intent.getStringExtra("item_id"));
        HelpSubjectDetailActivity detail = Robolectric.buildActivity(HelpSubjectDetailActivity.class, intent).setup().get();
        // The detail activity stays open, which shows it found a subject for that id.
        assertFalse(detail.isFinishing());
    }
}
