package unnamed;

import android.content.DialogInterface;

class ResultCancelDialogListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    ResultCancelDialogListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().setResult(0);
        this.fragment.getActivity().supportFinishAfterTransition();
    }
}
