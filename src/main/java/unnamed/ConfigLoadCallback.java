/*
 * Handles the opened contents of a Drive file by applying its changes since the config's last
 * recorded change, then finishing the manager's current step through completeSimple with that
 * outcome. On an open failure it records an error with Drive's message and completes with false.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

class ConfigLoadCallback implements ResultCallback {
    final DriveSyncManager manager;
    final DiaryCountItem config;

    ConfigLoadCallback(DriveSyncManager driveSyncManager, DiaryCountItem diaryCountItem) {
        manager = driveSyncManager;
        config = diaryCountItem;
    }
    @Override
	public void onResult(Result result) {
        	onConfigContentsOpened((DriveApi.DriveContentsResult) result);
    }

    public void onConfigContentsOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            SyncResult syncResult = manager.applyChanges(result.getDriveContents(),
                    config.getLastChange(), true);

            // Only the success flag of the returned result decides the completion value; the rest
            // of the result is not used here.
            manager.completeSimple(syncResult.success);
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.completeSimple(false);
        }
    }
}
