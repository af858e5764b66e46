/*
 * Feeds opened Drive contents to applyRemoteChanges with the fixed arguments 1 and 0, and takes no
 * further step itself after that call. An open failure records an error with Drive's message and
 * resumes the manager's queue.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class OpenForSyncCallback implements ResultCallback {
    final DriveSyncManager manager;

    OpenForSyncCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onContentsOpened((DriveApi.DriveContentsResult) result);
    }

    public void onContentsOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            manager.applyRemoteChanges(result.getDriveContents(), 1, 0);
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.processQueue();
        }
    }
}
