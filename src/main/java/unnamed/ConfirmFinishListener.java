/*
 * Dialog click handler that closes the host activity with RESULT_OK, but only when the fragment's
 * checkBasisRateTest returns true; otherwise the click leaves the activity open.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class ConfirmFinishListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    ConfirmFinishListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.fragment.checkBasisRateTest()) {
            this.fragment.getActivity().setResult(Activity.RESULT_OK);
            this.fragment.getActivity().supportFinishAfterTransition();
        }
    }
}
