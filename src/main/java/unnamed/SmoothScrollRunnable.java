/*
 * Scrolls a picker list so that a position sits a given pixel offset from the top.
 */
package unnamed;

import com.bralatia.base.widgets.PickerListView;

public class SmoothScrollRunnable implements Runnable {
    final PickerListView listView;
    final int duration;
    final int position;
    final int offset;

    public SmoothScrollRunnable(PickerListView pickerListView, int i, int i2, int i3) {
        this.listView = pickerListView;
        this.duration = i;
        this.position = i2;
        this.offset = i3;
    }

    public void run() {
        // A positive duration is used as given. Zero or a negative value falls back to the
        // two-argument overload, which uses the platform's default scroll timing.
        if (this.duration > 0) {
            this.listView.smoothScrollToPositionFromTop(this.position, this.offset, this.duration);
        } else {
            this.listView.smoothScrollToPositionFromTop(this.position, this.offset);
        }
    }
}
