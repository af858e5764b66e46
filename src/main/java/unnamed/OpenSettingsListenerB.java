/*
 * Dialog click listener holding a food categories fragment and a context; any button click calls
 * SettingsActivity.isNutratorProAvailable with that context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.fragments.FoodCategoriesFragment;

public class OpenSettingsListenerB implements DialogInterface.OnClickListener {
    final FoodCategoriesFragment fragment;
    final Context context;

    public OpenSettingsListenerB(FoodCategoriesFragment fragment, Context context){
        this.fragment = fragment;
        this.context = context;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The returned value is discarded, and the fragment field is unused here.
        SettingsActivity.isNutratorProAvailable(context);
    }
}
