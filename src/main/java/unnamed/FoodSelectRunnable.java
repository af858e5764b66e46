/*
 * Deferred task that asks the activity to replace the shown fragment, using the food pager
 * fragment and selected item captured at construction.
 */
package unnamed;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.fragments.FoodPagerFragment;

public class FoodSelectRunnable implements Runnable {
    final MainActivity activity;
    final FoodPagerFragment fragment;
    final SelectableItem item;

    /**
     * The three values are fixed here and used unchanged when the task runs, however much later
     * that is.
     */
    public FoodSelectRunnable(MainActivity mainActivity, FoodPagerFragment fragment2, SelectableItem selectableItem) {
        this.activity = mainActivity;
        this.fragment = fragment2;
        this.item = selectableItem;
    }

    public void run() {
        MainActivity.replaceFragmentWithItem(activity, fragment, item);
    }
}
