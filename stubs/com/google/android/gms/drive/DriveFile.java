// Stand-in for com.google.android.gms.drive.DriveFile (play-services-drive 8.x): a file of the local App Folder.
// open() hands out a copy of its contents (empty in MODE_WRITE_ONLY) that commit() writes back.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.FileNotFoundException;
import java.io.IOException;

public final class DriveFile {
    public static final int MODE_READ_WRITE = 805306368;
    public static final int MODE_WRITE_ONLY = 536870912;

    private final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        try {
            if (!id.file.isFile()) throw new FileNotFoundException("Drive file not found: " + id.file.getName());
            return DriveApi.contentsResult(DriveApi.SUCCESS,
                    new DriveContents(client.getContext(), id.file, mode != MODE_WRITE_ONLY));
        } catch (IOException e) {
            return DriveApi.contentsResult(DriveApi.error(e), null);
        }
    }

    public interface DownloadProgressListener {
    }
}
