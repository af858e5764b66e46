/*
 * Export callback used for previews. It relays every event to the dialog fragment, and on
 * finishing or failure it first dismisses the non-cancelable progress dialog shown while the
 * preview is generated.
 */
package unnamed;

import android.app.ProgressDialog;
import android.support.annotation.NonNull;

class ExportProgressForwarder implements ExportCallback {
    final ExportDialogFragment owner;
    final ProgressDialog progressDialog;
    ExportProgressForwarder(ExportDialogFragment owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onCancelled() {
        owner.onCancelled();
    }

    @Override
    public void onFinished(@NonNull ExportRequest request) {
        progressDialog.dismiss();
        owner.onFinished(request);
    }

    @Override
    public void onProgress(float progress) {
        owner.onProgress(progress);
    }

    @Override
    public void onFailed() {
        progressDialog.dismiss();
        owner.onFailed();
    }
}
