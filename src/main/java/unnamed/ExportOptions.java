/*
 * Carries the fixed settings of one export or import run: the action, file format, flag bits,
 * target file, overwrite choice and an id range from startId to endId. ExportRequest wraps it, and
 * code such as ExportChoiceListener reads the format and range through these getters. Every field
 * is final and set once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;

public class ExportOptions {
    /**
     * context is package-visible and has no getter, unlike the other fields.
     */
    @NonNull
    final Context context;
    private final ExportAction action;
    private final FileFormat format;
    private final int flags;
    private final File file;
    private final boolean overwrite;
    private final long startId;
    private final long endId;

    public ExportOptions(@NonNull Context context, ExportAction action, FileFormat format, int flags, File file,
                         boolean overwrite, long startId, long endId) {
        this.context = context;
        this.action = action;
        this.format = format;
        this.flags = flags;
        this.file = file;
        this.overwrite = overwrite;
        this.startId = startId;
        this.endId = endId;
    }

    public ExportAction getAction(){ return this.action; }

    public FileFormat getFormat() {
        return format;
    }

    public int getFlags(){ return this.flags; }

    public File getFile(){ return this.file; }

    public boolean isOverwrite(){ return this.overwrite; }

    public long getStartId(){ return this.startId; }

    public long getEndId(){ return this.endId; }
}
