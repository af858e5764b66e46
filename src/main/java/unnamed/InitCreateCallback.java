/*
 * Handles the result of creating the initial Drive file. Success marks the manager as needing a
 * write and enters the locked state directly. Failure aborts the lock attempt with a create error
 * and Drive's status message.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class InitCreateCallback implements ResultCallback {
    final DriveSyncManager manager;

    InitCreateCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onInitCreated((Status) result);
    }

    public void onInitCreated(Status status) {
        if (status.isSuccess()) {
            manager.needsWrite = true;
            manager.enterLocked();
        } else {
            manager.abortLock(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES,
                    status.getStatusMessage());
        }
    }
}
