/*
 * Callbacks through which the export dialog reports dismissal, progress, the chosen action and a
 * reset.
 */
package unnamed;

public interface ExportDialogListener {
    void onDismissed();
    void onProgress(float progress);
    void onAction(int action);
    void onReset();
}
