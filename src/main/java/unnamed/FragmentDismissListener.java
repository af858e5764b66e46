/*
 * Dismiss listener that resets the edit-meal fragment's dialog state whenever its dialog is
 * dismissed.
 */
package unnamed;

import android.content.DialogInterface;

class FragmentDismissListener implements DialogInterface.OnDismissListener {
    final EditMealFragment fragment;

    FragmentDismissListener(EditMealFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.resetDialogState();
    }
}
