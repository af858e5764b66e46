/*
 * Handles the cancel button by asking the fragment's entry host to finish editing with flags true
 * and false; with no host attached, the tap does nothing.
 */
package unnamed;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    CancelClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        EditDiaryEntryFragment2 parent = setup.fragment.getEntryHost();
        if (parent != null) {
            parent.finishEditing(true, false);
        }
    }

    final FormSetupRunnable setup;
}
