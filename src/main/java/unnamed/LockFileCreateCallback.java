/*
 * This is the second step of taking the sync lock. Once fresh Drive contents arrive, it creates a
 * pinned binary file titled lock in the app folder. The result goes to the owner's
 * lockFileCreatedCallback. Unlike the diary file creators, a failed contents request calls
 * abortLock with FAILED_TO_CREATE_EXTERNAL_FILES and the status message.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * Class handling the remote lock file creation request as a sync lock.
 *
 */
class LockFileCreateCallback implements ResultCallback<DriveApi.DriveContentsResult>{
    final DriveSyncManager owner;

    LockFileCreateCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleLockContents(result);
    }

    public void handleLockContents(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES, result.getStatus().getStatusMessage());
        else {
            // Returns without creating the lock file when ensureConnected reports false, so the
            // contents are left unused.
            if (!owner.ensureConnected()) return;
            MetadataChangeSet lockFileMetadata = new MetadataChangeSet.Builder()
                    .setTitle("lock")
                    .setPinned(true)
                    .setMimeType("application/octet-stream")
                    .build();
            // lockFileCreatedCallback receives the DriveFileResult and stores the new lock's ID.
            Drive.DriveApi.getAppFolder(owner.apiClient).createFile(owner.apiClient, lockFileMetadata, result.getDriveContents()).setResultCallback(owner.lockFileCreatedCallback);
        }
    }
}
