/*
 * Reacts to the status of creating the external files. Failure aborts the lock with
 * FAILED_TO_CREATE_EXTERNAL_FILES and a null message. Success marks the owner as needing a write,
 * then calls exitLocked.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Handles the status of creating the external files.
 */
class ExternalFilesCreatedCallback implements ResultCallback<Status> {
    final DriveSyncManager owner;

    ExternalFilesCreatedCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull Status status) {
        handleExternalFilesStatus(status);
    }

    public void handleExternalFilesStatus(@NonNull Status status) {
        if (!status.isSuccess()) owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES, null);
        else {
            // needsWrite is set before exitLocked, so that call already sees it as true.
            owner.needsWrite = true;
            owner.exitLocked();
        }
    }
}
