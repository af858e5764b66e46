/*
 * Builds an email asking to join translation of the app into the language picked in a
 * LanguagePreference, and opens a chooser to send it. The recipient and the subject tag come from
 * the app_email string resource. The body includes the Google account name when the activity's
 * connector has an API client that returns one. The click counts as handled only when a locale is
 * selected.
 */
package unnamed;

import android.preference.Preference;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;

import com.bralatia.base.preferences.LanguagePreference;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/*
 * Create intent to translate DiabetesCoach into the selected language
 */

public final class TranslateRequestListener implements Preference.OnPreferenceClickListener {

    final LanguagePreference preference;
    final SettingsActivity activity;

    public TranslateRequestListener(LanguagePreference preference, SettingsActivity activity) {
        this.preference = preference;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference item) {

        // Stays false when no locale is selected, so the click is reported as unhandled and no
        // intent is started.
        boolean result = false;

        LanguageInfo localeInfo = preference.getSelectedLocale();

        if (localeInfo != null) {

            // Only the language code, such as "de", goes into the subject, while the body uses the
            // locale's full display name.
            String language = localeInfo.getLocale().getLanguage();

            GoogleApiClient googleApiClient = activity.getConnector().getApiClient();
            String gmailAccount = googleApiClient == null ? null : Plus.AccountApi.getAccountName(googleApiClient);
            // An empty or missing account name, including the case of no API client, is replaced
            // by placeholder text for the user to replace.
            if (TextUtils.isEmpty(gmailAccount)) {
                gmailAccount = "[REPLACE_WITH_YOUR_GOOGLE_ACCOUNT@gmail.com]";
            }

            ShareCompat.IntentBuilder.from(activity)
                    .setType("plain/text")
                    .setSubject("[" + activity.getString(R.string.app_email) + "-Translation " + language + "]")
                    .setText("I want to translate DiabetesCoach into " + localeInfo.getLocale().getDisplayName() + ", please invite me (Google account: " + gmailAccount + ") to translate using the Google Translator Toolkit")
                    .addEmailTo(activity.getString(R.string.app_email))
                    .startChooser();

            result = true;
        }

        return result;
    }
}
