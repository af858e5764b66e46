/*
 * Builds a NutrientListAdapter for one food item, passing a false flag and three theme color
 * attributes for good, bad and very bad values.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

public final class ChartFactory2 {

    public static NutrientListAdapter createGlucoseChart(@NonNull Context context,
                                                         @NonNull FoodItem item, int startPrecision){
        // Each call creates a fresh DataProvider and reads the food database from
        // Settings.getInstance2, while startPrecision passes through unchanged.
        return new NutrientListAdapter(context, item, false, R.attr.colorValueGood, R.attr.colorValueBad,
                R.attr.colorValueVeryBad, startPrecision,
                new DataProvider(context), Settings.getInstance2(context).getFoodDatabase());
    }
}
