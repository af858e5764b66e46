/*
 * This is the second step of creating the remote diary_savepoint file. Once fresh Drive contents
 * arrive, it builds pinned binary metadata titled diary_savepoint and creates the file in the app
 * folder. The outcome goes to the owner's savepointCreatedCallback. A failed contents request
 * clears state through clearAfterCreateFailure.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * This class encapsulates the remote diary savepoint file creation request.
 *
 */
class DiarySavepointCreateCallback implements ResultCallback<DriveApi.DriveContentsResult>{
    final DriveSyncManager owner;

    DiarySavepointCreateCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDiarySavepointCreate(result);
    }

    public void handleDiarySavepointCreate(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            // Returns without creating the file when ensureConnected reports false, so the
            // obtained contents are left unused.
            if (!owner.ensureConnected()) return;
            MetadataChangeSet contentChangeSet = new MetadataChangeSet.Builder()
                    .setTitle("diary_savepoint")
                    .setPinned(true)
                    .setMimeType("application/octet-stream")
                    .build();
            // The created file's ID is not stored here. savepointCreatedCallback receives the
            // DriveFileResult and records it.
            Drive.DriveApi.getAppFolder(owner.apiClient)
                    .createFile(owner.apiClient, contentChangeSet, result.getDriveContents())
                    .setResultCallback(owner.savepointCreatedCallback);
        }
    }
}
