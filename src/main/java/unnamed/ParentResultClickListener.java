/*
 * Reports result code 1 with no data to the fragment's parent; the parent must implement
 * ResultListener, or the cast throws.
 */
package unnamed;

import android.view.View;

class ParentResultClickListener implements View.OnClickListener {

    ParentResultClickListener(FormSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void onClick(View view) {
        ResultListener listener = (ResultListener) setup.fragment.getParentFragment();
        listener.onResult(1, null, true);
    }

    final FormSetupRunnable setup;
}
