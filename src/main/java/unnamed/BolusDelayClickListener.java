/*
 * Forwards taps on the bolus delay view to the setup's fragment, which shows the bolus delay
 * picker.
 */
package unnamed;

import android.view.View;

class BolusDelayClickListener implements View.OnClickListener {

    BolusDelayClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showBolusDelayPicker();
    }

    final FormSetupRunnable setup;
}
