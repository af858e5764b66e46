/*
 * Click handler installed on the dialog's neutral Preview button; it starts a preview export
 * through the owning fragment.
 */
package unnamed;

import android.view.View;

class PreviewButtonListener implements View.OnClickListener {
    final ExportDialogFragment owner;

    PreviewButtonListener(ExportDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.startExport();
    }
}
