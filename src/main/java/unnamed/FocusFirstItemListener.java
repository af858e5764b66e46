/*
 * Dismisses the dialog. When the pager is on its first page and the general fragment is available,
 * it also turns on ketone entry and moves focus and the soft keyboard to the ketones field.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

class FocusFirstItemListener implements DialogInterface.OnClickListener {
    final EditDiaryEntryFragment2 fragment;

    FocusFirstItemListener(EditDiaryEntryFragment2 editDiaryEntryFragment2) {
        this.fragment = editDiaryEntryFragment2;
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        dialog.dismiss();
        EditDiaryEntryFragment generalFragment = this.fragment.generalFragment.get();
        // get() may return null, and on any page but the first the dialog only closes; both checks
        // run before the view holder is touched.
        if (this.fragment.getCurrentPosition() == 0 && generalFragment != null) {
            EntryForm form = generalFragment.viewHolder;
            form.useKetones.setChecked(true);
            form.ketones.requestFocus();
            KeyboardUtils.showKeyboard(form.ketones);
        }
    }
}
