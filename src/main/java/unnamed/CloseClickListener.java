/*
 * Finishes the activity hosting the alarm fragment, running its exit transition when one is set.
 */
package unnamed;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AlarmFragment fragment;

    CloseClickListener(AlarmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().supportFinishAfterTransition();
    }
}
