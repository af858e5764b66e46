/*
 * After the sync flag update, success marks needsWrite and continues by reading the next historic
 * file with argument 2, the same step taken for empty contents in DriveIdContentsCallback. Failure
 * records an open error and completes with false through completeWithFlag.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SyncFlagCallback implements ResultCallback {
    final DriveSyncManager manager;

    SyncFlagCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onSyncFlagSet((Status) result);
    }

    public void onSyncFlagSet(Status status) {
        if (status.isSuccess()) {
            manager.needsWrite = true;
            manager.readVersionedFile(manager.nextHistoricFileId, 2);
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    status.getStatusMessage());
            manager.completeWithFlag(false);
        }
    }
}
