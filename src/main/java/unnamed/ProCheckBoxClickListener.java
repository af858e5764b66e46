/*
 * Click handler that opens the help subject given by the preference's infoText, using the clicked
 * view's context to reach HelpRegistry.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import com.bralatia.diabetescoach.preferences.ProCheckBoxPreference;

public class ProCheckBoxClickListener implements View.OnClickListener {

    final ProCheckBoxPreference preference;

    public ProCheckBoxClickListener(ProCheckBoxPreference preference) {
        this.preference = preference;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        HelpRegistry.openSubject(v.getContext(), preference.infoText);
    }
}
