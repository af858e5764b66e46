/*
 * Positive-button handler that asks the fragment to try saving, and does not close the dialog
 * itself.
 */
package unnamed;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final DialogShowListener owner;

    PositiveClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.fragment.trySave();
    }
}
