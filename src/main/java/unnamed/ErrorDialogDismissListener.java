/*
 * GoogleApiConnector.showErrorDialog attaches this listener, so dismissing the plain error dialog
 * clears the connector's resolving flag and later failures are handled again.
 */
package unnamed;

import android.content.DialogInterface;

class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
    final GoogleApiConnector owner;

    ErrorDialogDismissListener(GoogleApiConnector o){ this.owner = o; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.owner.clearResolutionFlag();
    }
}
