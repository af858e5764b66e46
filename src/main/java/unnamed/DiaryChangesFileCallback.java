/*
 * Handles the result of creating the remote diary changes file. On success it stores the file's
 * DriveId in the owner's changesFileId, sets needsWrite, and resumes processing once hasAllIds
 * reports true. A failed status or a missing file goes to clearAfterCreateFailure.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

/**
 * Stores the ID of the newly created remote diary changes file.
 *
 */
class DiaryChangesFileCallback implements ResultCallback<DriveFolder.DriveFileResult> {
    final DriveSyncManager owner;

    DiaryChangesFileCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        handleDiaryChangesFile(result);
    }

    public void handleDiaryChangesFile(@NonNull DriveFolder.DriveFileResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            DriveFile changes = result.getDriveFile();
            owner.changesFileId = changes == null ? null : changes.getDriveId();
            // A successful status that yields no file or no DriveId is still treated as a creation
            // failure.
            if (owner.changesFileId == null) owner.clearAfterCreateFailure();
            else {
                owner.needsWrite = true;
                if (owner.hasAllIds()) owner.resumeProcessing();
            }
        }
    }
}
