/*
 * Records the Drive ID of a newly created configuration file on the owning DriveSyncManager. If
 * the owner then reports through hasAllIds that every ID is present, processing resumes. A failed
 * status or a missing file clears state through clearAfterCreateFailure instead.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

/**
 * Stores the ID of the newly created remote configuration file.
 *
 */
class ConfigurationFileCallback implements ResultCallback<DriveFolder.DriveFileResult>{

    final DriveSyncManager owner;

    ConfigurationFileCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull DriveFolder.DriveFileResult result) {
        handleConfigurationFile(result);
    }

    public void handleConfigurationFile(@NonNull DriveFolder.DriveFileResult result) {
        if (result.getStatus().isSuccess()) {
            DriveFile configFile = result.getDriveFile();
            // A null DriveFile becomes a null ID, so the check below treats it as a failed create.
            owner.configFileId = configFile == null ? null : configFile.getDriveId();
            if (owner.configFileId == null) owner.clearAfterCreateFailure();
            else {
                owner.needsWrite = true;
                // Sets needsWrite before the hasAllIds check, so it is already set when
                // resumeProcessing runs.
                if (owner.hasAllIds()) owner.resumeProcessing();
            }
        }
        else owner.clearAfterCreateFailure();
    }
}
