/*
 * Forwards taps on the add-medicament button to the setup's fragment, which then opens the
 * add-medicament dialog.
 */
package unnamed;

import android.view.View;

class AddMedicamentClickListener implements View.OnClickListener {

    AddMedicamentClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showAddMedicamentDialog();
    }

    final FormSetupRunnable setup;
}
