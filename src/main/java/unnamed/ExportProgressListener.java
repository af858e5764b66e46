package unnamed;

/**
 * Receives the progress of an export, in hundredths of a percent (0 to 10000).
 */
public interface ExportProgressListener {
    void onProgress(int progress);
}
