/*
 * Records the Drive ID of a newly created diary_savepoint file on the owner. If hasAllIds then
 * holds, it resumes the owner's processing. A failed status, or a result without a DriveFile,
 * calls clearAfterCreateFailure instead.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

/**
 * Stores the ID of the newly created remote diary savepoint file.
 *
 */
class DiarySavepointFileCallback implements ResultCallback<DriveFolder.DriveFileResult>{

    final DriveSyncManager owner;

    DiarySavepointFileCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        handleDiarySavepointFile(result);
    }

    public void handleDiarySavepointFile(@NonNull DriveFolder.DriveFileResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            DriveFile savepoint = result.getDriveFile();
            // A null DriveFile maps to a null ID, which the next check routes to
            // clearAfterCreateFailure.
            owner.savepointFileId = savepoint == null ? null : savepoint.getDriveId();
            if (owner.savepointFileId == null) owner.clearAfterCreateFailure();
            else {
                owner.needsWrite = true;
                // Each create callback runs this same check, so only the create that finishes last
                // triggers resumeProcessing.
                if (owner.hasAllIds()) owner.resumeProcessing();
            }
        }
    }
}
