/*
 * Keeps one GoogleApiClient for Drive app-folder access and Plus sign-in per activity, and
 * rebuilds or drops it from the Drive sync settings on each connect call. Connection events go on
 * to the activity when it implements the matching Google interfaces. While a resolution or error
 * dialog is pending, the resolving flag blocks connect attempts and failure handling.
 * onActivityResult with code 1001 clears the flag, and so does dismissing either error dialog. The
 * host activity must forward its results here.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bralatia.diabetescoach.Settings;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.plus.Plus;

public class GoogleApiConnector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int REQUEST_RESOLVE_ERROR = 1001;

    @NonNull
    private final Activity activity;
    /**
     * Stored by connect and setRequestedMode and only returned by getRequestedMode; nothing in
     * this class acts on it.
     */
    private int requestedMode;
    /**
     * While set, connect skips apiClient.connect and onConnectionFailed ignores failures.
     */
    private boolean resolving = false;
    @Nullable
    GoogleApiClient apiClient;

    public GoogleApiConnector(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Nullable
    public GoogleApiClient getApiClient() {
        return this.apiClient;
    }

    public boolean isConnected() {
        return this.apiClient != null && this.apiClient.isConnected();
    }

    public boolean isConnecting() {
        return this.apiClient != null && this.apiClient.isConnecting();
    }

    /**
     * The client is rebuilt or dropped from settings first, so with sync disabled there is nothing
     * to connect.
     */
    public void connect(int requestedMode) {
        this.requestedMode = requestedMode;
        updateConnection();
        if (!resolving && this.apiClient != null) {
            this.apiClient.connect();
        }
    }

    public void setRequestedMode(int requestedMode) {
        this.requestedMode = requestedMode;
    }

    public int getRequestedMode() {
        return this.requestedMode;
    }

    /**
     * target runs after the client, if any, is disconnected, and also when there is no client.
     */
    public void disconnectThen(@NonNull Activity activity, @Nullable Runnable target) {
        DriveSyncManager.release(activity, new DisconnectRunnable(this, target));
    }

    /**
     * Any result for 1001 ends resolving, but only RESULT_OK retries, and only if the client is
     * neither connected nor connecting, to avoid a duplicate connect.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            this.resolving = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (this.apiClient != null && !this.apiClient.isConnecting() && !this.apiClient.isConnected()) {
                    this.apiClient.connect();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            ((GoogleApiClient.ConnectionCallbacks) this.activity).onConnected(bundle);
        }
    }

    @Override
    public void onConnectionSuspended(int code) {
        if (activity instanceof GoogleApiClient.ConnectionCallbacks) {
            ((GoogleApiClient.ConnectionCallbacks) this.activity).onConnectionSuspended(code);
        }
    }

    /**
     * With a resolution, starts the resolution activity and waits for onActivityResult; otherwise
     * shows an error dialog whose dismissal clears the flag. In both cases a listening activity
     * also gets the result.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!resolving) {
            if (result.hasResolution()) {
                try {
                    this.resolving = true;
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    if (this.apiClient != null) {
                        this.apiClient.connect();
                    }
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                if (activity instanceof FragmentActivity) {
                    // FragmentActivity hosts get an ErrorDialogFragment; other activities get the
                    // plain dialog from showErrorDialog.
                    showErrorFragment(((FragmentActivity)activity).getSupportFragmentManager(), result.getErrorCode());
                } else {
                    showErrorDialog(result.getErrorCode());
                }
                this.resolving = true;
            }

            if (this.activity instanceof GoogleApiClient.OnConnectionFailedListener) {
                ((GoogleApiClient.OnConnectionFailedListener) this.activity).onConnectionFailed(result);
            }
        }
    }

    private void showErrorFragment(@NonNull FragmentManager fm, int error) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one ErrorDialogFragment.onCreateDialog reads.
        args.putInt("dialog_error", error);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "errordialog");
    }

    private void showErrorDialog(int error) {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this.activity, error, REQUEST_RESOLVE_ERROR);
        // Without this listener, closing the dialog would leave resolving set and every later
        // failure would be ignored.
        dialog.setOnDismissListener(new ErrorDialogDismissListener(this));
        dialog.show();
    }

    /**
     * Builds the client once when sync is enabled or the finish flag is set, then clears that
     * flag. Example: with sync off and the finish flag on, the first connect builds and connects;
     * the next connect disconnects and discards the client.
     */
    private void updateConnection() {
        Settings settings = Settings.getInstance2(this.activity);
        if (settings.isDriveSyncEnabled() || settings.isDriveSyncEnabledToFinish()) {
            if (this.apiClient == null) {
                this.apiClient = new GoogleApiClient.Builder(this.activity, this, this)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_APPFOLDER)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .addScope(Plus.SCOPE_PLUS_PROFILE)
                        .build();
            }
            settings.setDriveSyncEnabledToFinish(false);
        } else {
            if (this.apiClient != null) {
                this.apiClient.disconnect();
                this.apiClient = null;
            }
        }
    }

    protected void clearResolutionFlag() {
        this.resolving = false;
    }
}
