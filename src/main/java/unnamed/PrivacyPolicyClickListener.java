/*
 * Opens the privacy policy page in a browser picker when the preference is clicked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

public class PrivacyPolicyClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{

    public PrivacyPolicyClickListener(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        // Uses the clicked preference's context, not the stored activity, to read resources and
        // start the chooser.
        Context context = preference.getContext();
        Uri uri = Uri.parse(context.getString(R.string.app_website_privacy_policy));
        // The page link comes from a string resource and is sent as a view intent typed text/html.
        // The chooser title comes from another string resource. Returning false leaves the click
        // unmarked as handled.
        context.startActivity(Intent.createChooser((new Intent("android.intent.action.VIEW")).setDataAndType(uri, "text/html"), context.getString(R.string.privacy_policy)));
        return false;
    }

    final SettingsActivity activity;
}
