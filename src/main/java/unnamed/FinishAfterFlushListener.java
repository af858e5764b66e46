/*
 * Dialog handler that calls BasisRateTest.cancelStored with the stored context and then finishes
 * the host activity with its exit transition; the pressed button is ignored.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

class FinishAfterFlushListener implements DialogInterface.OnClickListener {
    final Context context;
    final EditDiaryEntryFragment2 fragment;

    FinishAfterFlushListener(EditDiaryEntryFragment2 editDiaryEntryFragment2, Context context) {
        this.fragment = editDiaryEntryFragment2;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BasisRateTest.cancelStored(this.context);
        fragment.getActivity().supportFinishAfterTransition();
    }
}
