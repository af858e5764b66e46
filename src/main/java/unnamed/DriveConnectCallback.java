/*
 * When a sync manager is delivered, it is tied to the activity as listener, stored as the
 * activity's current sync task and asked to synchronize.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DriveConnectCallback implements BackupVisitor {
    final MainActivity activity;

    public DriveConnectCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onResult(@NonNull DriveSyncManager result) {
        // The listener is set before the request so results of that request can reach the
        // activity.
        result.setSyncListener(this.activity);
        this.activity.syncTask = result;
        result.requestSynchronize();
    }
}
