/*
 * Click handler bound to one table row that passes that row to the meal fragment's
 * onFavoriteRowClicked; the clicked view is not used.
 */
package unnamed;

import android.view.View;
import android.widget.TableRow;

class RowDeleteClickListener implements View.OnClickListener {
    final TableRow row;
    final EditMealFragment mealFragment;

    RowDeleteClickListener(EditMealFragment editMealFragment, TableRow tableRow) {
        this.mealFragment = editMealFragment;
        this.row = tableRow;
    }

    @Override
    public void onClick(View v) {
        this.mealFragment.onFavoriteRowClicked(this.row);
    }
}
