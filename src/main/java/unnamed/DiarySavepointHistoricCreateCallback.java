/*
 * This is the second step of creating the remote diary_savepoint_historic file. Once fresh Drive
 * contents arrive, it builds pinned binary metadata with that title and creates the file in the
 * app folder. The result goes to the owner's historicCreatedCallback. A failed contents request
 * clears state through clearAfterCreateFailure.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * This class encapsulates the remote diary savepoint_historic file
 * creation request.
 *
 */
class DiarySavepointHistoricCreateCallback implements ResultCallback<DriveApi.DriveContentsResult>{

    final DriveSyncManager owner;

    DiarySavepointHistoricCreateCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDiarySavepointHistoricCreate(result);
    }

    public void handleDiarySavepointHistoricCreate(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            // Returns without creating the file when ensureConnected reports false, so the
            // obtained contents are left unused.
            if (!owner.ensureConnected()) return;
            MetadataChangeSet changeset = new MetadataChangeSet.Builder()
                    .setTitle("diary_savepoint_historic")
                    .setPinned(true)
                    .setMimeType("application/octet-stream")
                    .build();
            // The created file's ID is not stored here. historicCreatedCallback receives the
            // DriveFileResult and records it.
            Drive.DriveApi.getAppFolder(owner.apiClient).createFile(owner.apiClient, changeset, result.getDriveContents()).setResultCallback(owner.historicCreatedCallback);
        }
    }
}
