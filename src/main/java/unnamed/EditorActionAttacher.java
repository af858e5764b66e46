/*
 * Runs later than the dialog setup to hook a done-action listener onto the picker's edit field,
 * which may not exist when the dialog is first built.
 */
package unnamed;

import android.widget.TextView;

import com.bralatia.base.widgets.PortionPicker;

class EditorActionAttacher implements Runnable {
    final PortionEditDialog dialog;
    final PortionPicker picker;

    EditorActionAttacher(PortionEditDialog portionEditDialog, PortionPicker portionPicker) {
        this.dialog = portionEditDialog;
        this.picker = portionPicker;
    }

    public void run() {
        TextView editField = this.picker.getEditField();
        if (editField != null) {
            // The listener receives this runnable, which gives it access to both the dialog and
            // the picker. If there is no edit field, nothing is attached.
            editField.setOnEditorActionListener(new DoneEditorActionListener(this));
        }
    }
}
