/*
 * Neutral-button handler that shows the fragment's help without dismissing the dialog.
 */
package unnamed;

import android.view.View;

class NeutralClickListener implements View.OnClickListener {
    final DialogShowListener owner;

    NeutralClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.fragment.showHelp();
    }
}
