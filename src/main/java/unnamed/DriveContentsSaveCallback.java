/*
 * On success, passes the opened contents to applyRemoteChanges with 0 and 3 as its other two
 * arguments.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * Handles opened Drive contents for writing; on failure records the error and aborts.
 *
 */
class DriveContentsSaveCallback implements ResultCallback<DriveApi.DriveContentsResult> {

    final DriveSyncManager owner;

    DriveContentsSaveCallback(@NonNull DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDriveContentsSave(result);
    }

    public void handleDriveContentsSave(@NonNull DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) owner.applyRemoteChanges(result.getDriveContents(), 0, 3);
        else {
            // The error is recorded before completeSimple(false) runs, so it is already set when
            // completion happens.
            owner.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, result.getStatus().getStatusMessage());
            owner.completeSimple(false);
        }
    }
}
