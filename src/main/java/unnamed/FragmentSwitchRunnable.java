/*
 * Deferred task that passes a captured food pager fragment to the activity's fragment-change
 * handler, the same call FragmentShowRunnable makes, but typed to that fragment class.
 */
package unnamed;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.fragments.FoodPagerFragment;

public class FragmentSwitchRunnable implements Runnable {
    final MainActivity activity;
    final FoodPagerFragment fragment;

    public FragmentSwitchRunnable(MainActivity mainActivity, FoodPagerFragment foodPagerFragment) {
        this.activity = mainActivity;
        this.fragment = foodPagerFragment;
    }

    public void run() {
        this.activity.onFragmentChanged(fragment);
    }
}
