/*
 * Passes downloaded Drive contents to readHeader, tagged with the flag given at construction, then
 * asks the manager to go on if all headers are loaded. The flag is forwarded unchanged, so
 * instances differ only in the value they carry. An open failure records an error with Drive's
 * message and resumes the manager's queue instead of reading anything.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class OpenForDownloadCallback implements ResultCallback {
    final DriveSyncManager manager;
    final int pendingFlag;

    OpenForDownloadCallback(DriveSyncManager driveSyncManager, int flag) {
        manager = driveSyncManager;
        pendingFlag = flag;
    }

    @Override
    public void onResult(Result result) {
        onContentsDownloaded((DriveApi.DriveContentsResult) result);
    }

    public void onContentsDownloaded(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            manager.readHeader(result.getDriveContents(), pendingFlag);
            manager.processIfHeadersLoaded();
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.processQueue();
        }
    }
}
