// Stand-in for com.google.android.gms.drive.MetadataChangeSet (play-services-drive 8.x): title and mime type are
// kept in the <id>.properties file beside the local App Folder file; pinning has no meaning locally.
package com.google.android.gms.drive;

import java.io.File;
import java.io.IOException;

public final class MetadataChangeSet {
    final String title;
    final String mimeType;

    MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    void applyTo(File file) throws IOException {
        Metadata metadata = Metadata.read(file);
        metadata.update(title, mimeType);
        metadata.write();
    }

    public static class Builder {
        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setPinned(boolean pinned) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
