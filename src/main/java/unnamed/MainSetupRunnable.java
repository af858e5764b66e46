/*
 * Setup task for the activity's navigation drawer and related state. It binds the drawer profile
 * view and keeps its background, attaches the navigation manager as the drawer list's adapter and
 * refreshes the profile. It then reselects the current navigation item, refreshes the basis rate
 * test notification, starts listening for preference changes, rebuilds the options menu and clears
 * a cache.
 */
package unnamed;

import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

public class MainSetupRunnable implements Runnable {
    final MainActivity activity;

    public MainSetupRunnable(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        // The profile view has to be found before its background is read on the next line; if it
        // is missing, getBackground fails.
        MainActivity.setProfileView(activity, activity.findViewById(R.id.drawer_top_account_info));
        MainActivity.setAccountDrawable(activity, MainActivity.getProfileView(activity).getBackground());

        if (MainActivity.getDrawerList(activity) != null)
            MainActivity.getDrawerList(activity).setAdapter(MainActivity.getNavigationManager(activity));

        activity.updateDrawerProfile();

        // The manager's current selection is looked up again; this step is skipped when there is
        // no manager.
        if (MainActivity.getNavigationManager(activity) != null) {
            activity.getNavigationItem(MainActivity.getNavigationManager(activity).getSelectedId());
        }

        // Update the basis rate test notification
        BasisRateTest.updateNotification(activity, BasisRateTest.load(activity));

        // Listen to any changes of the preferences
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(activity);
        activity.supportInvalidateOptionsMenu();
        MainActivity.clearCache(activity);
    }
}
