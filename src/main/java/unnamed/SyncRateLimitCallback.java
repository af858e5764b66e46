package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Settings;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Handles the status of a Drive sync request; a failure is reported as the sync rate limit being reached.
 */
class SyncRateLimitCallback implements ResultCallback<Status> {
    final DriveSyncManager owner;

    SyncRateLimitCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull Status status) {
        handleSyncRateStatus(status);
    }

    public void handleSyncRateStatus(@NonNull Status status) {
        if (status.isSuccess()) {
            Settings.getInstance2(owner.context).setDriveLastDriveSyncTime(System.currentTimeMillis());
            owner.processQueue();
        } else {
            owner.setError(SyncErrorCode.DRIVE_SYNC_RATE_LIMIT_REACHED, status.getStatusMessage());
            owner.resumeFromCurrent();
        }
    }
}
