package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

class DoneEditorActionListener implements TextView.OnEditorActionListener {
    final EditorActionAttacher attacher;

    DoneEditorActionListener(EditorActionAttacher editorActionAttacher) {
        this.attacher = editorActionAttacher;
    }

    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean z = false;
        if (i == 6) {
            this.attacher.dialog.applyPortion();
            this.attacher.dialog.dismiss();
            z = true;
        }
        return z;
    }
}
