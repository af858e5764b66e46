/*
 * Cancel listener that resets the edit-meal fragment's dialog state whenever its dialog is
 * cancelled.
 */
package unnamed;

import android.content.DialogInterface;

class FragmentCancelListener implements DialogInterface.OnCancelListener {
    final EditMealFragment fragment;

    FragmentCancelListener(EditMealFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.resetDialogState();
    }
}
