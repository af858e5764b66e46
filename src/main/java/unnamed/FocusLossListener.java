/*
 * When the watched view loses focus, passes the stored EditText's current text to
 * EditMealFragment.access$2900, the same call EditorActionListener makes on an editor action.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

class FocusLossListener implements View.OnFocusChangeListener {
    final EditText editText;
    final EditMealFragment mealFragment;

    FocusLossListener(EditMealFragment editMealFragment, EditText editText) {
        this.mealFragment = editMealFragment;
        this.editText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus does nothing.
        if (!hasFocus) {
            EditMealFragment.access$2900(this.mealFragment, v.getContext(), this.editText.getText());
        }
    }
}
