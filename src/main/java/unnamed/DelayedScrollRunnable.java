/*
 * When run, scrolls the picker list back to its defaultCenterPosition. Posting it gives a delayed
 * return to the default row.
 */
package unnamed;

import com.bralatia.base.widgets.PickerListView;

public class DelayedScrollRunnable implements Runnable {
    final PickerListView listView;

    public DelayedScrollRunnable(PickerListView pickerListView) {
        this.listView = pickerListView;
    }

    public void run() {
        // The position is read when run executes, not when the runnable is built.
        this.listView.smoothScrollToPosition(this.listView.defaultCenterPosition, true, 500);
    }
}
