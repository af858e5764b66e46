/*
 * Forwards taps on the basis rate view to the setup's fragment, which shows the basis rate picker.
 */
package unnamed;

import android.view.View;

class BasisRateClickListener implements View.OnClickListener {

    BasisRateClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showBasisRatePicker();
    }

    final FormSetupRunnable setup;
}
