/*
 * Holds source Drive contents until a replacement file opens, then has the manager copy the source
 * into the replacement. If the replacement can't be opened, the held source is discarded, the
 * error is recorded and the manager's queue resumes.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

class ContentsReplaceCallback implements ResultCallback {
    final DriveSyncManager manager;
    final DriveContents contents;

    ContentsReplaceCallback(DriveSyncManager driveSyncManager, DriveContents driveContents) {
        manager = driveSyncManager;
        contents = driveContents;
    }
    @Override
	public void onResult(Result result) {
        	onReplacementOpened((DriveApi.DriveContentsResult) result);
    }

    public void onReplacementOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            manager.copyFileContents(contents, result.getDriveContents());
        } else {
            // No copy will consume the source now, so it is discarded here, closing it without
            // committing anything.
            contents.discard(manager.apiClient);
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.processQueue();
        }
    }
}
