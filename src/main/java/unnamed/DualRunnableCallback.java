/*
 * Turns a Drive status into one of two optional actions. Success marks the manager as needing a
 * write and then runs onSuccess; failure runs onFailure. Either runnable may be null, in which
 * case that outcome takes no further action.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class DualRunnableCallback implements ResultCallback {
    final DriveSyncManager manager;
    final Runnable onSuccess;
    final Runnable onFailure;

    DualRunnableCallback(DriveSyncManager driveSyncManager, Runnable successCallback,
            Runnable failureCallback) {
        manager = driveSyncManager;
        onSuccess = successCallback;
        onFailure = failureCallback;
    }
    @Override
	public void onResult(Result result) {
        	onStatusResult((Status) result);
    }

    public void onStatusResult(Status status) {
        if (status.isSuccess()) {
            // Set before onSuccess runs, so the success action already sees the flag.
            manager.needsWrite = true;

            if (onSuccess != null) {
                onSuccess.run();
            }
        } else if (onFailure != null) {
            // A failure leaves needsWrite unchanged.
            onFailure.run();
        }
    }
}
