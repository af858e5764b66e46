// Stand-in for com.google.android.gms.drive.DriveContents (play-services-drive 8.x): a temporary copy of a local
// App Folder file (in the cache dir), opened read-write through a ParcelFileDescriptor; commit() writes it back,
// discard() drops it.
package com.google.android.gms.drive;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class DriveContents {
    private final File target;
    private final File temp;
    private final ParcelFileDescriptor descriptor;

    DriveContents(Context context, File target, boolean withData) throws IOException {
        this.target = target;
        this.temp = File.createTempFile("drive-contents", null, context.getCacheDir());
        if (withData) Files.copy(target.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        this.descriptor = ParcelFileDescriptor.open(temp, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return descriptor;
    }

    public OutputStream getOutputStream() {
        return new FileOutputStream(descriptor.getFileDescriptor());
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
        if (target == null) {
            discard(client);
            return new PendingResult<Status>(new Status(8, "New contents are committed through DriveFolder.createFile"));
        }
        try {
            saveTo(target);
            if (changeSet != null) changeSet.applyTo(target);
            return new PendingResult<Status>(DriveApi.SUCCESS);
        } catch (IOException e) {
            return new PendingResult<Status>(DriveApi.error(e));
        }
    }

    public void discard(GoogleApiClient client) {
        close();
        temp.delete();
    }

    /** Closes the descriptor and moves the written data to the given file. */
    void saveTo(File file) throws IOException {
        close();
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void close() {
        try {
            descriptor.close();
        } catch (IOException | RuntimeException ignored) {
            // the app may already have closed the descriptor through a stream; on Java 17 without
            // --add-opens java.base/java.io, Robolectric fails after it has closed the file
        }
    }
}
