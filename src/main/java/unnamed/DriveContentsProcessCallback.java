/*
 * Feeds freshly obtained Drive contents to the owner's synchronizeChanges. A failed request goes
 * to failAndDiscardResult with FAILED_TO_CREATE_EXTERNAL_FILES. A SyncException thrown while
 * synchronizing discards the contents, then hands the exception to handleOutOfSync.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class DriveContentsProcessCallback implements ResultCallback<DriveApi.DriveContentsResult> {
    final DriveSyncManager owner;

    DriveContentsProcessCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDriveContentsProcess(result);
    }

    public void handleDriveContentsProcess(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) owner.failAndDiscardResult(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES, result.getStatus().getStatusMessage());
        else {
            try {
                owner.synchronizeChanges(result.getDriveContents());
            } catch (SyncException ex) {
                // Any exception from discard is ignored, so handleOutOfSync is still reached with
                // the original SyncException.
                try {
                    result.getDriveContents().discard(owner.apiClient);
                } catch (Exception e) {
                }
                owner.handleOutOfSync(ex);
            }

        }
    }
}
