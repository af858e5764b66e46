/*
 * Finishes setting up a portion picker that is still hidden: it sizes the unit adapter's rows to
 * the unit list's height, brings the list to the picker's current unit and then makes the picker
 * visible. Once the picker is visible, further runs do nothing.
 */
package unnamed;

import android.view.View;

import com.bralatia.base.widgets.PickerListView;
import com.bralatia.base.widgets.PortionPicker;

public class PortionPickerLayoutRunnable implements Runnable {
    final PortionPicker picker;

    public PortionPickerLayoutRunnable(PortionPicker portionPicker) {
        this.picker = portionPicker;
    }

    public void run() {
        if (this.picker.getVisibility() != View.VISIBLE) {
            PortionUnitAdapter unitAdapter = this.picker.unitAdapter;
            PickerListView pickerListView = PortionPicker.unitListOf(this.picker);
            // Without an adapter the target position stays 0.
            int positionOfUnit = 0;
            if (unitAdapter != null) {
                unitAdapter.setUnitSpinnerHeight(pickerListView.getHeight());
                positionOfUnit = unitAdapter.getPositionOfUnit(PortionPicker.unitOf(this.picker));
            }
            // Both stored positions are reset to -1 before the list is repositioned.
            pickerListView.lastRequestedPosition = -1;
            pickerListView.pendingPosition = -1;
            int firstVisiblePosition = pickerListView.getFirstVisiblePosition();
            int lastVisiblePosition = pickerListView.getLastVisiblePosition();
            // Example: visible rows 3 to 7. A unit at position 9 is scrolled to the centre without
            // animation. A unit at 5 is clicked through child index 5 - 3 = 2.
            if (positionOfUnit < firstVisiblePosition || positionOfUnit > lastVisiblePosition) {
                pickerListView.setCenterPosition(positionOfUnit, false);
            } else {
                pickerListView.performItemClick(pickerListView.getChildAt(positionOfUnit - firstVisiblePosition), positionOfUnit, (long) positionOfUnit);
            }
            this.picker.setVisibility(View.VISIBLE);
        }
    }
}
