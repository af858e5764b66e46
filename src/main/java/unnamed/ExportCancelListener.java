/*
 * Cancel button of the export dialog; it notifies the owner's listener, when present, that the
 * dialog was dismissed without an action.
 */
package unnamed;

import android.content.DialogInterface;

class ExportCancelListener implements DialogInterface.OnClickListener {
    final ExportDialogFragment owner;

    ExportCancelListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) owner.listener.onDismissed();
    }
}
