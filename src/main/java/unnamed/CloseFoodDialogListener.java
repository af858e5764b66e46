/*
 * Saves the edited diary entry when a dialog button is pressed; it acts the same as
 * CloseDialogListener and never looks at which button was chosen.
 */
package unnamed;

import android.content.DialogInterface;

class CloseFoodDialogListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    CloseFoodDialogListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.saveEntry();
    }
}
