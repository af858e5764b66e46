/*
 * Passes opened Drive contents to parseChangesHeader, then asks the manager to go on if all
 * headers are loaded. The order matters: the check runs only after this file's header has been
 * parsed. An open failure records an error with Drive's message and resumes the manager's queue.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class OpenForLoadCallback implements ResultCallback {
    final DriveSyncManager manager;

    OpenForLoadCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }

    @Override
    public void onResult(Result result) {
        onContentsLoaded((DriveApi.DriveContentsResult) result);
    }

    public void onContentsLoaded(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            manager.parseChangesHeader(result.getDriveContents());
            manager.processIfHeadersLoaded();
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.processQueue();
        }
    }
}
