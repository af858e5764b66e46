/*
 * This is the second step of creating the remote diary_changes file. Once the owner supplies fresh
 * Drive contents, it builds pinned binary metadata titled diary_changes and creates the file in
 * the app folder. The result goes to the owner's changesCreatedCallback. A failed contents request
 * clears state through clearAfterCreateFailure.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * This class encapsulates the remote diary changes file creation request.
 *
 */
class DiaryChangesCreateCallback implements ResultCallback<DriveApi.DriveContentsResult>{
    final DriveSyncManager owner;

    DiaryChangesCreateCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDiaryChangesCreate(result);
    }

    public void handleDiaryChangesCreate(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            // Returns without creating the file when ensureConnected reports false, so the
            // contents are left unused.
            if (!owner.ensureConnected()) return;
            MetadataChangeSet changeset = new MetadataChangeSet.Builder()
                    .setTitle("diary_changes")
                    .setPinned(true)
                    .setMimeType("application/octet-stream")
                    .build();
            // The owner's single apiClient serves both the app-folder lookup and the createFile
            // call. The file's ID is stored later, by changesCreatedCallback.
            Drive.DriveApi.getAppFolder(owner.apiClient).createFile(owner.apiClient, changeset, result.getDriveContents()).setResultCallback(owner.changesCreatedCallback);
        }
    }
}
