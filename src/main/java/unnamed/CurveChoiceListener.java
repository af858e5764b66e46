/*
 * Handles a multi-choice curve dialog. Each toggle records the new state in the shared checked
 * array, then shows or hides the curve whose id sits at the same index in curves.
 */
package unnamed;

import android.content.DialogInterface;

class CurveChoiceListener implements
        DialogInterface.OnMultiChoiceClickListener {

    CurveChoiceListener(EditDiaryEntryFragment fragment, boolean[] checked, int[] curves) {
        this.fragment = fragment;
        this.checked = checked;
        this.curves = curves;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
        fragment.setCurveVisible(curves[which], isChecked);
    }

    final EditDiaryEntryFragment fragment;
    final int[] curves;
    final boolean[] checked;
}
