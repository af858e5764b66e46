/*
 * Handles the keyboard's Done action for the portion dialog: it applies the entered portion,
 * dismisses the dialog and reports the action as consumed. Any other action returns false, so it
 * is left to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DoneEditorActionListener implements TextView.OnEditorActionListener {
    final EditorActionAttacher attacher;

    DoneEditorActionListener(EditorActionAttacher editorActionAttacher) {
        this.attacher = editorActionAttacher;
    }

    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean z = false;
        if (i == EditorInfo.IME_ACTION_DONE) {
            this.attacher.dialog.applyPortion();
            this.attacher.dialog.dismiss();
            z = true;
        }
        return z;
    }
}
