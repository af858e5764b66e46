/*
 * Handles a tap on a unit row in the portion picker. It centres that row with the flag set to true
 * and then rebuilds the picker's values for the unit at that position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bralatia.base.widgets.PickerListView;
import com.bralatia.base.widgets.PortionPicker;

public class PortionPickerItemClickListener implements AdapterView.OnItemClickListener {
    final PortionPicker picker;
    final PickerListView listView;

    public PortionPickerItemClickListener(PortionPicker portionPicker, PickerListView pickerListView) {
        this.picker = portionPicker;
        this.listView = pickerListView;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.listView.setCenterPosition(i, true);
        PortionUnitAdapter unitAdapter = this.picker.unitAdapter;
        // If the picker has no unit adapter, or the row holds no unit, it falls back to unit code
        // 0, so setupValues always gets a primitive.
        Integer unit = unitAdapter == null ? null : (Integer) unitAdapter.getItem(i);
        this.picker.setupValues(unit == null ? 0 : unit.intValue());
    }
}
