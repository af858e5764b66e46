/*
 * Forwards taps on the actions view to the setup's fragment, which then shows the actions picker.
 */
package unnamed;

import android.view.View;

class ActionsClickListener implements View.OnClickListener {

    ActionsClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showActionsPicker();
    }

    final FormSetupRunnable setup;
}
