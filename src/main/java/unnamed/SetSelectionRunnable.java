/*
 * Deferred scroll for a picker list: it places the item at position offset pixels below the top of
 * the list, then turns a touch-scroll state into fling.
 */
package unnamed;

import android.widget.AbsListView;

import com.bralatia.base.widgets.PickerListView;

public class SetSelectionRunnable implements Runnable {
    final PickerListView listView;
    final int position;
    final int offset;

    public SetSelectionRunnable(PickerListView pickerListView, int i, int i2) {
        this.listView = pickerListView;
        this.position = i;
        this.offset = i2;
    }

    public void run() {
        this.listView.setSelectionFromTop(this.position, this.offset);
        // Only a touch-scroll state is changed. An idle or fling state is left as it is.
        if (PickerListView.getScrollState(this.listView) == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            PickerListView.setScrollState(this.listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }
    }
}
