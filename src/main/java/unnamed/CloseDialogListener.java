/*
 * Dialog button handler that saves the diary entry through the fragment's saveEntry, whichever
 * button was pressed, since the button id is ignored.
 */
package unnamed;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    CloseDialogListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.saveEntry();
    }
}
