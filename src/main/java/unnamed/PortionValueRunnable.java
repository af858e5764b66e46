/*
 * Re-centres the picker's value list on the position held by the given adapter.
 */
package unnamed;

import com.bralatia.base.widgets.PortionPicker;

public class PortionValueRunnable implements Runnable {
    final PortionPicker picker;
    final ValueListAdapter state;

    public PortionValueRunnable(PortionPicker portionPicker, ValueListAdapter valueListAdapter) {
        this.picker = portionPicker;
        this.state = valueListAdapter;
    }

    public void run() {
        // getPosition is read when run executes, so posting this after the adapter updates centres
        // the list on the current row. Passing false suppresses the flag that a tap sets.
        PortionPicker.valueListOf(this.picker).setCenterPosition(this.state.getPosition(), false);
    }
}
