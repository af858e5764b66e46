/*
 * Completes a savepoint write using the manager's pendingResult. Success sets needsWrite, marks
 * the pending result successful and hands it to finishOrContinue. Failure goes to
 * failAndDiscardResult with a write error. A status that arrives when no result is pending has no
 * effect.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SavepointWriteCallback implements ResultCallback {
    final DriveSyncManager manager;

    SavepointWriteCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }

    @Override
    public void onResult(Result result) {
        onSavepointWritten((Status) result);
    }

    public void onSavepointWritten(Status status) {
        SyncResult syncResult = manager.pendingResult;
        if (syncResult != null) {
            if (status.isSuccess()) {
                manager.needsWrite = true;
                syncResult.success = true;
                manager.finishOrContinue(syncResult);
            } else {
                manager.failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES,
                        status.getStatusMessage());
            }
        }
    }
}
