/*
 * Mirrors the config-load handler but reports through completeConfig. Opened Drive contents are
 * passed to applyChanges with the config's last change stamp, and the returned success flag
 * becomes the completion value.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class ConfigUpdateCallback implements ResultCallback {
    final DriveSyncManager manager;
    final DiaryCountItem config;

    ConfigUpdateCallback(DriveSyncManager driveSyncManager, DiaryCountItem diaryCountItem) {
        manager = driveSyncManager;
        config = diaryCountItem;
    }
    @Override
	public void onResult(Result result) {
        	onConfigUpdateOpened((DriveApi.DriveContentsResult) result);
    }

    public void onConfigUpdateOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            SyncResult syncResult = manager.applyChanges(result.getDriveContents(),
                    config.getLastChange(), true);

            manager.completeConfig(syncResult.success);
        } else {
            // The error is recorded before completeConfig runs, so it is already in place when
            // completion happens.
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.completeConfig(false);
        }
    }
}
