/*
 * Click handler that opens the privacy policy page, whose address comes from a string resource, as
 * a text/html view intent wrapped in a chooser titled with the privacy policy label.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.bralatia.diabetescoach.activities.SettingsActivity.UserDataPreferenceFragment;
import com.bralatia.diabetescoach.free.R;

public class PrivacyPolicyClickListener2 implements Preference.OnPreferenceClickListener {
    final UserDataPreferenceFragment fragment;

    public PrivacyPolicyClickListener2(UserDataPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference's own context starts the activity, so the stored fragment is not needed
        // for the click.
        Context context = preference.getContext();
        Uri uri = Uri.parse(context.getString(R.string.app_website_privacy_policy));
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/html"), context.getString(R.string.privacy_policy)));
        // Returning false reports the click as unhandled, so the preference's default click
        // handling still runs.
        return false;
    }
}
