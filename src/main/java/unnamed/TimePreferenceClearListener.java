/*
 * Passes -1 to the TimePreference's setTime each time the view it is attached to is clicked.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.preferences.TimePreference;

public class TimePreferenceClearListener implements View.OnClickListener {
    final TimePreference preference;
    public TimePreferenceClearListener(TimePreference preference) {
        super();
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.setTime(-1);
    }
}
