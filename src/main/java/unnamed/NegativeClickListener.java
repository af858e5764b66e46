/*
 * Negative-button handler that lets the fragment decide whether the dialog closes, rather than
 * closing it here.
 */
package unnamed;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final DialogShowListener owner;

    NegativeClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.fragment.requestDismiss(this.owner.dialog);
    }
}
