package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

/**
 * Stores the ID of the newly created remote lock file and validates the lock.
 *
 */
class LockFileResultCallback implements ResultCallback<DriveFolder.DriveFileResult>{
    final DriveSyncManager owner;

    LockFileResultCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        handleLockFileResult(result);
    }

    /**
     * Stores the Drive ID of a newly created lock file and then reads it back through
     * readFileForDownload. A failed status aborts the lock with FAILED_TO_CREATE_LOCK_FILE and the
     * status message. A result without a DriveFile aborts with the same code and a null message.
     */
    public void handleLockFileResult(@NonNull DriveFolder.DriveFileResult result) {
        if (!result.getStatus().isSuccess()) owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_LOCK_FILE, result.getStatus().getStatusMessage());
        else {
            DriveFile lockFile = result.getDriveFile();
            // A null DriveFile maps to a null ID, which the next line turns into abortLock.
            owner.lockFileId = lockFile == null ? null : lockFile.getDriveId();
            if (owner.lockFileId == null) owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_LOCK_FILE, null);
            else owner.readFileForDownload(owner.lockFileId);
        }
    }
}
