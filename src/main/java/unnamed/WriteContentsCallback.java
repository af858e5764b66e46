/*
 * Writes local changes into opened Drive contents. On success the contents go to writeLocalChanges
 * with the stored flag and a success and a failure runnable, both of which end in
 * onPendingReadDone. An IOException thrown during that call, or a failed open, ends the pending
 * read as failed at once, after recording a write or open error.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

import java.io.IOException;

class WriteContentsCallback implements ResultCallback {
    final DriveSyncManager manager;
    final int pendingFlag;

    WriteContentsCallback(DriveSyncManager driveSyncManager, int flag) {
        manager = driveSyncManager;
        pendingFlag = flag;
    }
    @Override
	public void onResult(Result result) {
        onWriteContents((DriveApi.DriveContentsResult) result);
    }

    public void onWriteContents(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            try {
                // Both runnables receive this callback and reach the manager through
                // parent.manager.
                manager.writeLocalChanges(result.getDriveContents(),
                        pendingFlag,
                        new SuccessRunnable(this),
                        new FailureRunnable(this));
            } catch (IOException ex) {
                // discard is wrapped so an exception from it can't skip the error and completion
                // below.
                try {
                    result.getDriveContents().discard(manager.apiClient);
                } catch (Exception ignored) {}

                manager.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES,
                        ex.getLocalizedMessage());
                manager.onPendingReadDone(false);
            }
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.onPendingReadDone(false);
        }
    }
}
