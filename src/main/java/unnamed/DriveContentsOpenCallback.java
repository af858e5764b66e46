/*
 * Handles contents opened for loading items. Success passes them to applyRemoteChanges, while
 * failure records FAILED_TO_OPEN_EXTERNAL_FILES with the status message.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

/**
 * Class handling the remote file request for loading the items.
 *
 */
class DriveContentsOpenCallback implements ResultCallback<DriveApi.DriveContentsResult>{
    final DriveSyncManager owner;
    /**
     * Picks the third argument of applyRemoteChanges: true sends 1, false sends 0.
     */
    final boolean merge;

    DriveContentsOpenCallback(DriveSyncManager owner, boolean merge) {
        this.owner = owner;
        this.merge = merge;
    }

    @Override
    public void onResult(@NonNull DriveApi.DriveContentsResult result) {
        handleDriveContentsOpen(result);
    }

    public void handleDriveContentsOpen(@NonNull DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            owner.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES, result.getStatus().getStatusMessage());
            // After recording the error, continues with processQueue rather than stopping the
            // owner.
            owner.processQueue();
        } else owner.applyRemoteChanges(result.getDriveContents(), 0, merge ? 1 : 0);
    }

}
