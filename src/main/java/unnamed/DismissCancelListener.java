/*
 * Negative button of the clear-database confirmation; it only tells the dialog's listener, if one
 * is set, that the dialog was dismissed.
 */
package unnamed;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnClickListener {
    final ExportDialogFragment owner;

    DismissCancelListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) owner.listener.onDismissed();
    }
}
