/*
 * Keeps a checkbox in step with an edit field's text, and debounces the fragment's reload after
 * each edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;

class CheckOnTextChangeWatcher implements TextWatcher {

    CheckOnTextChangeWatcher(EditDiaryEntryFragment fragment, CompoundButton checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // empty
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (checkBox != null) {
            // The suppress flag is saved and restored, so listeners that check it ignore this
            // programmatic setChecked, and a suppression already set by an outer caller stays in
            // place.
            boolean suppressListeners = fragment.suppressListeners;
            fragment.suppressListeners = true;
            checkBox.setChecked(!TextUtils.isEmpty(s));
            fragment.suppressListeners = suppressListeners;
        }
        // The pending reload is removed before a new one is posted, so quick typing reloads only
        // once, 500 ms after the last edit.
        fragment.handler.removeCallbacks(fragment.reloadRunnable);
        fragment.handler.postDelayed(fragment.reloadRunnable, 500L);
    }

    final EditDiaryEntryFragment fragment;
    final CompoundButton checkBox;
}
