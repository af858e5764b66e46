/*
 * Dialog button listener that renames a stored favorite meal, found by its id, to the text in the
 * edit field.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;

class FavoriteMealSaveListener implements DialogInterface.OnClickListener {

    final HomeScreenFragment fragment;
    final Context context;
    final long id;
    final EditText text;
    final FavoriteMealsData favoriteMeals;

    FavoriteMealSaveListener(HomeScreenFragment fragment, Context context, long id, EditText text, FavoriteMealsData favoriteMeals) {
        this.fragment = fragment;
        this.context = context;
        this.id = id;
        this.text = text;
        this.favoriteMeals = favoriteMeals;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The note is updated only when the rename reports success, so a failed rename leaves the
        // shown name unchanged; the text is read at click time, not at construction.
        if (FavoriteMealNames.renameFavoriteMeal(context, this.id, this.text.getText()))
            this.favoriteMeals.setNote(this.text.getText());
    }
}
