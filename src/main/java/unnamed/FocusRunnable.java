/*
 * Runnable that marks the given view as focused through the fragment's setFocusState, so the call
 * can be queued for later.
 */
package unnamed;

import android.view.View;

class FocusRunnable implements Runnable {

    FocusRunnable(EditDiaryEntryFragment fragment, View focus) {
        this.fragment = fragment;
        this.view = focus;
    }

    @Override
    public void run() {
        fragment.setFocusState(view, true);
    }

    final EditDiaryEntryFragment fragment;
    final View view;
}
