/*
 * Reads the query result and stores the Drive ID of each known remote file on the owner by title.
 * If the configuration, changes, savepoint, historic and next historic IDs are all set, it resumes
 * processing at once. Otherwise it starts one newDriveContents request for each missing file, each
 * routed to its own owner callback. The file-creation callbacks then record each ID and resume
 * only once hasAllIds holds. A failed query calls clearAfterCreateFailure.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;

/**
 * Class handling the remote sync file Query request
 *
 */
class SyncFileQueryCallback implements ResultCallback<DriveApi.MetadataBufferResult>{

    final DriveSyncManager owner;

    SyncFileQueryCallback(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull final DriveApi.MetadataBufferResult result) {
        handleSyncFileQuery(result);
    }

    public void handleSyncFileQuery(@NonNull final DriveApi.MetadataBufferResult result) {
        if (!result.getStatus().isSuccess()) owner.clearAfterCreateFailure();
        else {
            MetadataBuffer mb = result.getMetadataBuffer();
            for (Metadata md : mb) {
                String fileName = md.getTitle();
                // Titles outside these six cases match nothing and are ignored. A repeated title
                // overwrites the earlier ID, so the last one iterated wins.
                switch (fileName) {
                    case "configuration":
                        owner.configFileId = md.getDriveId();
                        break;
                    case "lock":
                        owner.lockFileId = md.getDriveId();
                        break;
                    case "diary_savepoint":
                        owner.savepointFileId = md.getDriveId();
                        break;
                    case "diary_changes":
                        owner.changesFileId = md.getDriveId();
                        break;
                    case "diary_savepoint_historic":
                        owner.historicFileId = md.getDriveId();
                        break;
                    case "diary_savepoint_next_historic":
                        owner.nextHistoricFileId = md.getDriveId();
                        break;
                }
            }
            // The buffer is released once the IDs are copied out, before any return, so both paths
            // below leave it released.
            mb.release();
            // All remote files already exist
            if (owner.configFileId != null && owner.changesFileId != null && owner.savepointFileId != null
                    && owner.historicFileId != null && owner.nextHistoricFileId != null) {
                // Returning here skips the creation requests, because nothing is missing.
                // lockFileId is not part of this check.
                owner.resumeProcessing();
                return;
            }
            // Returns without issuing any creation request when ensureConnected reports false. The
            // missing IDs then stay null.
            if (!owner.ensureConnected()) return;
            // Each missing file gets its own independent request, so several can be in flight at
            // once. Their callbacks may complete in any order.
            if (owner.configFileId == null) Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.headerOpenCallback);
            if (owner.savepointFileId == null) Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.savepointOpenCallback);
            if (owner.historicFileId == null) Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.historicOpenCallback);
            if (owner.nextHistoricFileId == null) Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.nextHistoricOpenCallback);
            // A missing diary_changes file is handled through the owner's configReadCallback.
            if (owner.changesFileId == null) Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.configReadCallback);
        }
    }
}
