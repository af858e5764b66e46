/*
 * Deferred task that passes the captured fragment to the activity's fragment-change handler when
 * it runs, so the call can be scheduled instead of made at once.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.bralatia.diabetescoach.activities.MainActivity;

public class FragmentShowRunnable implements Runnable {
    final MainActivity activity;
    final Fragment fragment;

    public FragmentShowRunnable(MainActivity mainActivity, Fragment fragment1) {
        this.activity = mainActivity;
        this.fragment = fragment1;
    }

    public void run() {
        activity.onFragmentChanged(fragment);
    }
}
