/*
 * Forwards taps on the sports view to the setup's fragment, which then shows the sports picker.
 */
package unnamed;

import android.view.View;

class SportsClickListener implements View.OnClickListener {

    SportsClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        setup.fragment.showSportsPicker();
    }

    final FormSetupRunnable setup;
}
