/*
 * When a sync manager is delivered, it is asked to delete external files, and the outcome goes to
 * a SyncResultCallbackImpl that reports through this object's activity.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DriveSyncCallbackImpl implements BackupVisitor {
    /**
     * Package-visible so the result callback can reach the activity through this object.
     */
    final MainActivity activity;

    public DriveSyncCallbackImpl(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onResult(@NonNull DriveSyncManager manager) {
        manager.requestDeleteExternalFiles(new SyncResultCallbackImpl(this));
    }
}
