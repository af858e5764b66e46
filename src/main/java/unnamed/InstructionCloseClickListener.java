/*
 * Hides the form's instructions view and clears its focus state through the fragment; a form
 * without an instructions view ignores the tap.
 */
package unnamed;

import android.view.View;

class InstructionCloseClickListener implements View.OnClickListener {

    InstructionCloseClickListener(EditDiaryEntryFragment fragment, EntryForm form) {
        this.fragment = fragment;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        if (form.instructionsView != null) {
            form.instructionsView.setVisibility(View.GONE);
            fragment.setFocusState(form.instructionsView, false);
        }
    }

    final EditDiaryEntryFragment fragment;
    final EntryForm form;
}
