/*
 * On any editor action from a text field, passes the field's context and its current text to
 * EditMealFragment.access$2900.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final EditMealFragment mealFragment;

    EditorActionListener(EditMealFragment editMealFragment) {
        this.mealFragment = editMealFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        EditMealFragment.access$2900(this.mealFragment, v.getContext(), v.getText());
        // Returning false lets the default handling of the keyboard action still run.
        return false;
    }
}
