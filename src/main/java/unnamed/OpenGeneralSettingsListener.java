/*
 * Dialog click listener that launches SettingsActivity from the food categories fragment, using
 * the stored context to build the intent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.fragments.FoodCategoriesFragment;

/**
 * Listener that opens the general settings.
 */
public class OpenGeneralSettingsListener implements DialogInterface.OnClickListener {
    final FoodCategoriesFragment fragment;
    final Context context;

    public OpenGeneralSettingsListener(FoodCategoriesFragment fragment, Context context){
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The ":android:show_fragment" extra is the key PreferenceActivity reads to choose its
        // initial fragment; here it carries the general preference fragment's class name, and the
        // clicked button is ignored.
        fragment.startActivity(new Intent(context, SettingsActivity.class)
                .putExtra(":android:show_fragment", SettingsActivity.GeneralPreferenceFragment.class.getName()));
    }
}
