/*
 * Click handler for one table row that hands the row to the meal fragment's onRemoveRowClicked;
 * the clicked view itself is not used.
 */
package unnamed;

import android.view.View;
import android.widget.TableRow;

class RowEditClickListener implements View.OnClickListener {
    final TableRow row;
    final EditMealFragment mealFragment;

    RowEditClickListener(EditMealFragment editMealFragment, TableRow tableRow) {
        this.mealFragment = editMealFragment;
        this.row = tableRow;
    }

    @Override
    public void onClick(View v) {
        this.mealFragment.onRemoveRowClicked(this.row);
    }
}
