/*
 * Receives loaded Drive contents and passes them to the owner's synchronizeConfiguration2 on
 * success. On failure it calls failAndReset with FAILED_TO_READ_EXTERNAL_FILES and the status
 * message from the same result, so no contents are forwarded.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class DriveContentsLoadCallback implements ResultCallback<DriveApi.DriveContentsResult> {

    final DriveSyncManager owner;

    DriveContentsLoadCallback(@NonNull DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDriveContentsLoad(result);
    }

    public void handleDriveContentsLoad(@NonNull DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) owner.synchronizeConfiguration2(result.getDriveContents());
        else owner.failAndReset(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, result.getStatus().getStatusMessage());

    }
}
