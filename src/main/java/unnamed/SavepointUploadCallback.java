/*
 * Completes a savepoint upload using the manager's pendingResult. Success marks needsWrite, sets
 * that result as successful and passes it to continueAfterResult; failure calls failAndReset with
 * a write error and Drive's message. If no result is pending when the status arrives, the status
 * is ignored.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SavepointUploadCallback implements ResultCallback {
    final DriveSyncManager manager;

    SavepointUploadCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onSavepointUploaded((Status) result);
    }

    public void onSavepointUploaded(Status status) {
        SyncResult syncResult = manager.pendingResult;
        if (syncResult != null) {
            if (status.isSuccess()) {
                manager.needsWrite = true;
                syncResult.success = true;
                manager.continueAfterResult(syncResult);
            } else {
                manager.failAndReset(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES,
                        status.getStatusMessage());
            }
        }
    }
}
