/*
 * Dialog click handler that ignores which button was pressed; it sets RESULT_CANCELED on the host
 * activity before finishing it, so the caller receives the cancel.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

class ResultCancelDialogListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    ResultCancelDialogListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().setResult(Activity.RESULT_CANCELED);
        this.fragment.getActivity().supportFinishAfterTransition();
    }
}
