/*
 * Handles the save button by asking the fragment's entry host to run its basis rate test check;
 * with no host attached, the tap does nothing.
 */
package unnamed;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

    SaveClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        EditDiaryEntryFragment2 parent = setup.fragment.getEntryHost();
        if (parent != null) {
            parent.checkBasisRateTest();
        }
    }

    final FormSetupRunnable setup;
}
