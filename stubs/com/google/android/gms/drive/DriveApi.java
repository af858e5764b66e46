// Stand-in for com.google.android.gms.drive.DriveApi (play-services-drive 8.x): a small working replacement that
// keeps the App Folder in context.getFilesDir()/drive-appfolder (file <id> holds the contents, <id>.properties
// the title and mime type). Results come through PendingResult (delivered on the main looper).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public final class DriveApi {
    static final Status SUCCESS = new Status(0, null);

    DriveApi() {
    }

    static File appFolder(GoogleApiClient client) {
        File folder = new File(client.getContext().getFilesDir(), "drive-appfolder");
        folder.mkdirs();
        return folder;
    }

    static Status error(Exception e) {
        // Status code 8 is INTERNAL_ERROR in Play services; every I/O failure reports it.
        return new Status(8, e.getLocalizedMessage());
    }

    static PendingResult<DriveContentsResult> contentsResult(final Status status, final DriveContents contents) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder(appFolder(client));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            return contentsResult(SUCCESS, new DriveContents(client.getContext(), null, false));
        } catch (IOException e) {
            return contentsResult(error(e), null);
        }
    }

    /** The files are local: there is nothing to synchronize, so this succeeds at once. */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<Status>(SUCCESS);
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
