/*
 * Records the Drive ID of a newly created diary_savepoint_next_historic file in the owner's
 * nextHistoricFileId. It resumes the owner's processing once hasAllIds holds. A failed status, or
 * a result without a DriveFile, calls clearAfterCreateFailure instead.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

/**
 * Stores the ID of the newly created remote next historic diary savepoint file.
 */
class DiarySavepointNextHistoricFileCallback implements ResultCallback<DriveFolder.DriveFileResult>{
    final DriveSyncManager owner;

    DiarySavepointNextHistoricFileCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        handleDiarySavepointNextHistoricFile(result);
    }

    public void handleDiarySavepointNextHistoricFile(@NonNull DriveFolder.DriveFileResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            DriveFile historic = result.getDriveFile();
            // A null DriveFile maps to a null ID, which the next check routes to
            // clearAfterCreateFailure.
            owner.nextHistoricFileId = historic == null ? null : historic.getDriveId();
            if (owner.nextHistoricFileId == null) owner.clearAfterCreateFailure();
            else {
                owner.needsWrite = true;
                // Every file-creation callback repeats this check, so the one that completes last
                // resumes processing.
                if (owner.hasAllIds()) owner.resumeProcessing();
            }
        }
    }
}
