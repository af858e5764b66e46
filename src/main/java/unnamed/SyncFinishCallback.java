/*
 * Ends a sync step from a Drive status. With a result pending, success sets needsWrite, marks that
 * result successful and completes with true; failure records a write error with Drive's message
 * and completes with false.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SyncFinishCallback implements ResultCallback {
    final DriveSyncManager manager;

    SyncFinishCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onSyncFinished((Status) result);
    }

    public void onSyncFinished(Status status) {
        SyncResult syncResult = manager.pendingResult;
        // With no pending result the status is dropped and completeSimple is not called.
        if (syncResult != null) {
            if (status.isSuccess()) {
                manager.needsWrite = true;
                syncResult.success = true;
                manager.completeSimple(true);
            } else {
                manager.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES,
                        status.getStatusMessage());
                manager.completeSimple(false);
            }
        }
    }
}
