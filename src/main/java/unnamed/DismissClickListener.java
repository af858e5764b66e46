/*
 * Click handler that dismisses the owning TipsDialogFragment2 whenever its view is clicked.
 */
package unnamed;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final TipsDialogFragment2 owner;

    DismissClickListener(TipsDialogFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
    }
}
