/*
 * Callback fired when the portion edit dialog confirms a picker's amounts and unit.
 */
package unnamed;

import com.bralatia.base.widgets.PortionPicker;

public interface PortionDialogCallback {
    void onPortionConfirmed(PortionEditDialog portionEditDialog, PortionPicker portionPicker, double d, double d2, int i);
}
