/*
 * Scans the query result for an entry titled lock and stores its Drive ID on the owner. If no lock
 * ID is held afterwards, it requests new Drive contents handled by localWriteCallback. Otherwise
 * it reads the existing lock through readFileForDownload. A failed query aborts the lock with
 * FAILED_TO_CREATE_EXTERNAL_FILES and the status message.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;

/**
 * Class handling the Drive API Query Result
 *
 */
class LockFileQueryCallback implements ResultCallback<DriveApi.MetadataBufferResult>{
    final DriveSyncManager owner;

    LockFileQueryCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.MetadataBufferResult result) {
        handleLockQuery(result);
    }

    public void handleLockQuery(@NonNull DriveApi.MetadataBufferResult result) {
        if (!result.getStatus().isSuccess()) owner.abortLock(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES, result.getStatus().getStatusMessage());
        else {
            MetadataBuffer mb = result.getMetadataBuffer();
            for (Metadata md : mb) {
                // When several entries are titled lock, the last one iterated wins. Other titles
                // are skipped.
                if (md.getTitle().equals("lock")) owner.lockFileId = md.getDriveId();
            }
            // The buffer is released before the connection check, so it is released on the early
            // return as well.
            mb.release();
            if (!owner.ensureConnected()) return;
            if (owner.lockFileId == null) {
                Drive.DriveApi.newDriveContents(owner.apiClient)
                        .setResultCallback(owner.localWriteCallback);
            }
            else owner.readFileForDownload(owner.lockFileId);
        }
    }
}
