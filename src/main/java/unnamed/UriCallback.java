package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Called when the lock file, written with this device's id, has been committed: the lock file is
 * read again to check that this device holds the lock.
 */
class UriCallback implements ResultCallback<Status> {
    final DriveSyncManager owner;

    UriCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull Status status) {
        if (!status.isSuccess() || owner.lockFileId == null) {
            owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_LOCK_FILE, status.getStatusMessage());
        } else {
            owner.readFileForDownload(owner.lockFileId);
        }
    }
}
