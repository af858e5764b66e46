/*
 * Opens the contents of a given Drive file and decides what to do with them. Contents of 0 or 1
 * byte are treated as empty: they are discarded and the manager reads its next historic file
 * instead. Larger contents are handed to writeFileContents together with the stored id. An open
 * failure records an error and completes with false through completeWithFlag.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveId;

class DriveIdContentsCallback implements ResultCallback {
    final DriveSyncManager manager;
    final DriveId id;

    DriveIdContentsCallback(DriveSyncManager driveSyncManager, DriveId driveId) {
        manager = driveSyncManager;
        id = driveId;
    }
    @Override
	public void onResult(Result result) {
        	onDriveContentsOpened((DriveApi.DriveContentsResult) result);
    }

    public void onDriveContentsOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            DriveContents driveContents = result.getDriveContents();

            // Example: a 1-byte file gives getStatSize() == 1, which takes this branch; a 2-byte
            // file goes to writeFileContents.
            if (driveContents.getParcelFileDescriptor().getStatSize() <= 1) {
                driveContents.discard(manager.apiClient);
                manager.readVersionedFile(manager.nextHistoricFileId, 2);
            } else {
                manager.writeFileContents(id, driveContents);
            }
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.completeWithFlag(false);
        }
    }
}
