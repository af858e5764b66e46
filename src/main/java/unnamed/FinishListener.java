/*
 * Finishes the fragment's host activity with its exit transition on any dialog button, without
 * saving the entry.
 */
package unnamed;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    FinishListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().supportFinishAfterTransition();
    }
}
