/*
 * Meal variant of the food detail dialog: it takes its diary URI provider from the food database
 * in settings and builds its list adapter through the glucose chart factory.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.TrackingApplication;

public class MealDetailsFragment extends FoodDetailDialogFragment {

    @NonNull
    @Override
    protected DiaryUriProvider createUnitFormatter() {
        return Settings.getInstance2(getActivity()).getFoodDatabase();
    }

    @NonNull
    @Override
    protected NutrientListAdapter createAdapter(@NonNull Context context, @NonNull FoodItem mealItem) {
        return ChartFactory2.createGlucoseChart(context, mealItem, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TrackingApplication) getActivity().getApplication()).onSuccess(getActivity(), readMealArguments());
    }

    private String readMealArguments() {
        return "Meal details dialog";
    }

}
