/*
 * Forwards taps on the temporary basis rate view to the setup's fragment, which opens the
 * temporary basis rate dialog.
 */
package unnamed;

import android.view.View;

class TemporaryBasisRateClickListener implements View.OnClickListener {

    TemporaryBasisRateClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showTemporaryBasisRateDialog();
    }

    final FormSetupRunnable setup;
}
