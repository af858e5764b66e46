// Stand-in for com.google.android.gms.drive.DriveFolder (play-services-drive 8.x): the local App Folder
// (<files dir>/drive-appfolder). createFile stores new contents under a fresh id; queryChildren lists the files
// whose metadata matches the query.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DriveFolder {
    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    /**
     * Unlike Google Play services, which uploads through the Drive service and reports back later,
     * this moves the contents into a UUID-named local file and returns a finished result.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        Status status = DriveApi.SUCCESS;
        DriveFile driveFile = null;
        try {
            File file = new File(folder, UUID.randomUUID().toString());
            contents.saveTo(file);
            changeSet.applyTo(file);
            driveFile = new DriveFile(new DriveId(file));
        } catch (IOException e) {
            status = DriveApi.error(e);
        }
        final Status resultStatus = status;
        final DriveFile resultFile = driveFile;
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return resultStatus;
            }

            @Override
            public DriveFile getDriveFile() {
                return resultFile;
            }
        });
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        Status status = DriveApi.SUCCESS;
        final List<Metadata> found = new ArrayList<>();
        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".properties") || !file.isFile()) continue;
                    Metadata metadata = Metadata.read(file);
                    // Only the title is compared, and only local files are searched.
                    if (query.matchesTitle(metadata.getTitle())) found.add(metadata);
                }
            }
        } catch (IOException e) {
            status = DriveApi.error(e);
        }
        final Status resultStatus = status;
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult() {
            @Override
            public Status getStatus() {
                return resultStatus;
            }

            @Override
            public MetadataBuffer getMetadataBuffer() {
                return new MetadataBuffer(found);
            }
        });
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }
}
