/*
 * Shows the Google Play services error dialog for the code that
 * GoogleApiConnector.showErrorFragment stored under "dialog_error", and clears that connector's
 * resolving flag when dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GoogleApiAvailability;

public class ErrorDialogFragment extends DialogFragment {
    @Nullable GoogleApiConnector connector = null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement ConnectorProvider, or this cast throws
        // ClassCastException.
        this.connector = ((ConnectorProvider)getActivity()).getConnector();
    }
    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the error code and retrieve the appropriate dialog
        int errorCode = getArguments().getInt("dialog_error");
        // Request code 1001 is the same value as GoogleApiConnector.REQUEST_RESOLVE_ERROR, which
        // its onActivityResult checks.
        return GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), errorCode, 1001);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // connector stays null until onActivityCreated has run; without it the flag cannot be
        // cleared.
        if (this.connector != null) {
            this.connector.clearResolutionFlag();
        }
    }
}
