/*
 * Reports the outcome of deleting external files. A short toast shows ready or error, and on
 * success the activity's sync error is cleared and the sync prompt shown again.
 */
package unnamed;

import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

class SyncResultCallbackImpl implements BooleanCallback {
    final DriveSyncCallbackImpl owner;

    SyncResultCallbackImpl(DriveSyncCallbackImpl driveSyncCallbackImpl) {
        owner = driveSyncCallbackImpl;
    }

    public void onComplete(boolean resetSuccess) {

        Toast.makeText(owner.activity, resetSuccess ? R.string.ready : R.string.title_error, Toast.LENGTH_SHORT).show();
        // On failure only the toast appears, and the stored sync error stays.
        if (resetSuccess) {
            owner.activity.syncError = null;
            owner.activity.showSyncPrompt();
        }
    }
}
