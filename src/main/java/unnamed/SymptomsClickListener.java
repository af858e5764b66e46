/*
 * Forwards taps on the symptoms view to the setup's fragment, which then shows the symptoms
 * picker.
 */
package unnamed;

import android.view.View;

class SymptomsClickListener implements View.OnClickListener {

    SymptomsClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showSymptomsPicker();
    }

    final FormSetupRunnable setup;
}
