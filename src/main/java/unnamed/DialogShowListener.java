/*
 * Runs once the edit-food AlertDialog is shown and replaces each present button's click handler
 * with one that calls into the fragment. Positive tries to save, negative requests dismissal, and
 * neutral shows help. Replacing the View listeners keeps a press from closing the dialog by
 * default.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class DialogShowListener implements DialogInterface.OnShowListener {
    final EditFoodDialogFragmentBase fragment;
    final AlertDialog dialog;

    public DialogShowListener(EditFoodDialogFragmentBase fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public void onShow(DialogInterface dialogInterface) {
        // getButton gives null for buttons the dialog was built without, so each one is checked.
        Button button = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setOnClickListener(new PositiveClickListener(this));
        }

        button = this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setOnClickListener(new NegativeClickListener(this));
        }

        button = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (button != null) {
            button.setOnClickListener(new NeutralClickListener(this));
        }
    }
}
