/*
 * Dialog button listener that closes the edit-food dialog fragment and then runs its cancel
 * handling with the same dialog, dismissing first.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

public class CancelClickListener2 implements DialogInterface.OnClickListener {
    final EditFoodDialogFragmentBase fragment;

    public CancelClickListener2(EditFoodDialogFragmentBase fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.fragment.dismiss();
        this.fragment.onCancel(dialog);
    }
}
