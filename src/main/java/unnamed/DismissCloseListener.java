/*
 * Dismisses the dialog first and then saves the diary entry, whereas CloseDialogListener saves
 * without an explicit dismiss call.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

class DismissCloseListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    DismissCloseListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
        this.fragment.saveEntry();
    }
}
