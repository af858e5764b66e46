// Stand-in for com.google.android.gms.drive.Metadata (play-services-drive 8.x): the title (and mime type) of a local
// App Folder file, stored in <id>.properties beside it.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class Metadata {
    private final File file;
    private final Properties properties = new Properties();

    private Metadata(File file) {
        this.file = file;
    }

    static File propertiesFile(File file) {
        return new File(file.getPath() + ".properties");
    }

    /**
     * Unlike Drive's metadata, this is read from the .properties file beside the local file;
     * without that file, all fields are unset.
     */
    static Metadata read(File file) throws IOException {
        Metadata metadata = new Metadata(file);
        File props = propertiesFile(file);
        if (props.isFile()) {
            try (InputStream in = new FileInputStream(props)) {
                metadata.properties.load(in);
            }
        }
        return metadata;
    }

    void update(String title, String mimeType) {
        if (title != null) properties.setProperty("title", title);
        if (mimeType != null) properties.setProperty("mimeType", mimeType);
    }

    void write() throws IOException {
        try (OutputStream out = new FileOutputStream(propertiesFile(file))) {
            properties.store(out, null);
        }
    }

    public String getTitle() {
        return properties.getProperty("title", "");
    }

    public DriveId getDriveId() {
        return new DriveId(file);
    }
}
