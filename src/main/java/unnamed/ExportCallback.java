/*
 * Reports export progress, then a finished, cancelled or failed outcome.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface ExportCallback {
    void onProgress(float progress);
    void onFinished(@NonNull ExportRequest request);
    void onCancelled();
    void onFailed();
}
