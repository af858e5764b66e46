// Stand-in for com.google.android.gms.drive.DriveId (play-services-drive 8.x): names a file of the local App Folder.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }
}
