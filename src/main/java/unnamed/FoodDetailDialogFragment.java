/*
 * Shows a food item's nutrients in an AlertDialog that wraps an ExpandableListView. onCreateDialog
 * reads the food from the "meal" Parcelable argument, builds the adapter through createAdapter and
 * puts it in the list. Subclasses supply the unit formatter, which getUnitFormatter creates once
 * and then reuses. While resumed, the fragment listens to the default shared preferences and
 * refreshes the adapter when the carbohydrate or energy unit setting changes.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;

import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.free.R;

public abstract class FoodDetailDialogFragment extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected FoodItem meal = null;
    protected NutrientListAdapter adapter = null;
    private DiaryUriProvider unitFormatter = null;

    /**
     * Throws if the arguments or the "meal" entry are missing, so onCreateDialog never goes on
     * without food data.
     */
    private void readMealArguments() {
        Bundle args = getArguments();
        if (args == null)
            throw new IllegalArgumentException("No food data given in EXTRA_MEAL");
        Meal meal = args.getParcelable("meal");
        if (meal == null)
            throw new IllegalArgumentException("No food data given in EXTRA_MEAL");
        this.meal = meal;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.readMealArguments();
        if (this.meal == null)
            throw new IllegalArgumentException("No valid food data given in EXTRA_MEAL");
        FragmentActivity activity = getActivity();
        // Kept in a field so onSharedPreferenceChanged can refresh this same adapter later.
        this.adapter = this.createAdapter(activity, this.meal);

        ExpandableListView listView = new ExpandableListView(activity);
        listView.setAdapter(this.adapter);
        // Hides the default expand/collapse arrow on group rows.
        listView.setGroupIndicator(null);

        return new AlertDialog.Builder(activity)
            .setTitle(R.string.nutrients)
            .setNegativeButton(R.string.close, null)
            .setView(listView)
            .create();
    }

    /**
     * Subclasses may override this; the default gets its formatter from getUnitFormatter, so
     * repeated calls share one instance.
     */
    protected NutrientListAdapter createAdapter(Context context, FoodItem meal) {
        return new NutrientListAdapter(context, meal, false, AttributeIds.colorValueGood, AttributeIds.colorValueBad,
                AttributeIds.colorValueVeryBad, 0, new UnitPreferences(context), this.getUnitFormatter()
        );
    }

    /**
     * Creates the formatter on the first call and returns the same instance afterwards.
     */
    final DiaryUriProvider getUnitFormatter() {
        DiaryUriProvider unitFormatter = this.unitFormatter;
        if (unitFormatter == null) {
            unitFormatter = this.createUnitFormatter();
            this.unitFormatter = unitFormatter;
        }
        return unitFormatter;
    }

    protected abstract DiaryUriProvider createUnitFormatter();

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the listener active only while the
        // fragment is resumed.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        NutrientListAdapter adapter = this.adapter;
        // The adapter is null until onCreateDialog runs; only the two unit keys trigger a redraw.
        if (adapter != null && (key.equals("default_carbohydrates_unit") || key.equals("default_energy_unit"))) {
            adapter.notifyDataSetChanged();
        }
    }
}
